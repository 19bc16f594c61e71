package coins.navigator.canvas;

import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Keeps one diagram node per key in nodeMap. A key is a CoinsItem, a connected literal value, or a
 * Node. getInstance returns whichever controller was constructed last.
 */
public class CanvasController implements Initializable {

    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles.Bundle");

    private static CanvasController instance;

    @FXML
    public StackPane stackPane;
    @FXML
    public Pane canvas;
    @FXML
    public Button clearButton;
    
    DiagramNode selectedNode;
    
    private Map<Object, DiagramNode> nodeMap;

    /**
     * Returns the singleton instance of the canvas controller.
     */
    public static CanvasController getInstance() {
        return instance;
    }

    public CanvasController() {
        // Each new controller replaces the static instance, so the canvas classes always talk to
        // the most recently built one.
        instance = this;
        nodeMap = new HashMap<>();
    }

    @FXML
    public void handleClearButtonAction(ActionEvent event) {
        canvas.getChildren().clear();
        // The canvas and the map are cleared together so that no key is left pointing at a node
        // that is no longer drawn.
        nodeMap.clear();
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    public void showSelectedObject() {
        // Requires a selected tree item. With no selection, getSelectedItem is null and the
        // getValue call throws.
        CoinsItem coinsItem = ObjectTreeTabController.getInstance().objectTreeView.
                getSelectionModel().getSelectedItem().getValue();
        System.out.println(ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().
                getSelectedItem().getValue());
        // The tree root is never drawn. Returning before the deselect below leaves the current
        // selection unchanged.
        if (coinsItem.equals(ObjectTreeTabController.getInstance().objectTreeView.getRoot().getValue())) {
            return;
        }
        if (selectedNode != null) {
            selectedNode.select(false);
        }

        if (coinsItem instanceof CoinsItem) {
            selectedNode = nodeMap.get(coinsItem);
            // If the object can not be found in the map, then it is not visible on the canvas.
            if (selectedNode == null) {
                // Items first shown from the tree always appear at (100, 100).
                selectedNode = new DiagramNode(canvas, coinsItem, 100, 100);
                // Registering the node lets a later selection of the same item reuse it instead of
                // drawing a second copy.
                nodeMap.put(coinsItem, selectedNode);
            }
            // The label is refreshed even for an existing node, so it picks up the item's current
            // toString.
            selectedNode.setLabelText(coinsItem.toString());
            selectedNode.select(true);
        }
    }
    
    void showConnectedObject(String relationLabel, String inverseRelationLabel, CoinsItem connectedItem, CoinsObjectItem objectItem) {

        // objectItem must already be on the canvas. Its node supplies the position and is the
        // start of the new edge.
        DiagramNode objectNode = nodeMap.get(objectItem);
        
        DiagramNode connectedNode = nodeMap.get(connectedItem);
        // If the object can not be found in the map, then it is not visible on the canvas.
        if (connectedNode == null) {
            // The new node is placed 100 px right of and below the object's current position. For
            // example, layout 50 plus translate 30 gives x = 180.
            connectedNode = new DiagramNode(canvas, connectedItem, 
                objectNode.getLayoutX() + objectNode.getTranslateX() + 100, 
                objectNode.getLayoutY() + objectNode.getTranslateY() + 100);
            nodeMap.put(connectedItem, connectedNode);
        }
        DiagramEdge diagramEdge = new DiagramEdge(canvas, relationLabel, inverseRelationLabel, objectNode, connectedNode);
        if (connectedItem instanceof CoinsObjectItem &&
               (((CoinsObjectItem)connectedItem).isEntityProperty() || ((CoinsObjectItem)connectedItem).isContainsRelation())) {
            
            diagramEdge.setCollapsed(false);
        }
    }
    
    void showConnectedValue(String relationLabel, Object connectedValue, CoinsObjectItem objectItem) {
        DiagramNode objectNode = nodeMap.get(objectItem);
        // Each call draws a fresh node for the value. put replaces any earlier entry under an
        // equal key, so removeNode only reaches the newest node.
        DiagramNode connectedNode = new DiagramNode(canvas, connectedValue, 
            objectNode.getLayoutX() + objectNode.getTranslateX() + 100, 
            objectNode.getLayoutY() + objectNode.getTranslateY() + 100);
        nodeMap.put(connectedValue, connectedNode);
        // A null inverse text means this edge never offers the invert menu item.
        new DiagramEdge(canvas, relationLabel, null, objectNode, connectedNode);
    }

    /**
     * Removes a node from the nodeMap and from the diagram as well as its
     * connected edges and the connected value nodes.
     *
     * @param obsoleteItem The object (a CoinsItem or a XML schema type) of the
     * node to be removed.
     */
    void removeNode(Object obsoleteItem) {
        // remove the node from the diagram and the map
        DiagramNode obsoleteNode = nodeMap.get(obsoleteItem);
        // Sometimes a circle, representing a connected value or an object in a
        // property concept, is passed, so no need to remove from the canvas, 
        // only from the node map.
        if (obsoleteNode != null) {
            // Remove the edges connected to the node that is going to be removed 
            // from the diagram.
            // If the end node does not represent a coins item, then it represents
            // a connected value, so that node needs to be removed completely.
            List<DiagramEdge> relations = obsoleteNode.getRelations();
            for (DiagramEdge relation: relations) {
                canvas.getChildren().remove(relation);
                DiagramNode endNode = relation.getEndNode();
                // An end node without a coins item shows a connected value. It has no other use,
                // so it is removed together with the edge.
                if (endNode.getCoinsItem() == null) {
                    canvas.getChildren().remove(endNode);
                    nodeMap.values().remove(endNode);
                }
            }
            canvas.getChildren().remove(obsoleteNode);
        }
        // The edge's remove action passes the DiagramNode itself as the key. Such a key is not
        // found in the map, so it is taken off the canvas directly and its value entry dropped.
        if (obsoleteItem instanceof Node) {
            canvas.getChildren().remove(obsoleteItem);
            nodeMap.values().remove(obsoleteItem);
        }
        // The map entry is removed whether or not a node was found.
        nodeMap.remove(obsoleteItem);
    }

    /**
     * Marks the node for a CoinsItem as selected.
     *
     * @param item The CoinsItem represented by the node to select.
     */
    void selectNode(CoinsItem item) {
        if (selectedNode != null) {
            selectedNode.select(false);
        }
        // Keeps the object tree selection in step with the canvas by selecting the item's URI.
        ObjectTreeTabController.getInstance().selectUri(item.getUri());
        selectedNode = nodeMap.get(item);
        if (selectedNode != null) {
            selectedNode.select(true);
        }
    }

    /**
     * Returns the node map.
     *
     * @return The node map.
     */
    Map<Object, DiagramNode> getNodeMap() {
        return nodeMap;
    }

    /**
     * Collapse a property concept or a container-part relation, i.e. instead
     * of the property concept view the hasProperties, propertyBelongsTo and
     * datatypeValue or objectValue relations, the resource concept and the 
     * connected object or value are shown.
     * 
     * Steps: 
     * - Filter out the relations connected to the property concept 
     *   (hasProperties and propertyBelongsTo), i.e. the relations linking the 
     *   property concept to the resource concept and to the object value.
     * - Redirect the hasProperties and propertyBelongsTo relations to the
     *   connected object or value, except for the previously filtered out 
     *   relations.
     * - remove the property concept node, but not the nodes connected to it.
     * 
     * @param coinsObjectItem The property concept or contains relation to collapse.
     */
    void collapseRelation(CoinsObjectItem coinsObjectItem) {
        
        // The property or contains relation must currently have a node in the map.
        DiagramNode toBeCollapsedNode = nodeMap.get(coinsObjectItem);
        if (coinsObjectItem.isEntityProperty()) {
            Object value = null;
            if (coinsObjectItem.isSimpleProperty()) {
                value = coinsObjectItem.asSimpleProperty().getDatatypeValue();
            } else if (coinsObjectItem.isComplexProperty()) {
                value = coinsObjectItem.asComplexProperty().getObjectValue();
            }
            List<CoinsObjectItem> startNodes = new ArrayList<>();
            List<CoinsObjectItem> ownersList = coinsObjectItem.asEntityProperty().getPropertyBelongsTo();
            List<DiagramEdge> relations = toBeCollapsedNode.getRelations();
            for (DiagramEdge relation : relations) {
                // Edges to an owner node record that owner as a start point for the replacement
                // edge. Each edge is handled once because of the continue.
                if (ownersList.contains(relation.getStartNode().getCoinsObjectItem())) {
                    startNodes.add((CoinsObjectItem) relation.getStartNode().getItem());
                    canvas.getChildren().remove(relation);
                    continue;
                } else if (ownersList.contains(relation.getEndNode().getCoinsObjectItem())) {
                    startNodes.add((CoinsObjectItem) relation.getEndNode().getItem());
                    canvas.getChildren().remove(relation);
                    continue;
                } 
                // Edges to the value node are dropped. The loops below rebuild one collapsed edge
                // per owner instead.
                if (relation.getStartNode().getItem().equals(value)) {
                    canvas.getChildren().remove(relation);
                    continue;
                } else if (relation.getEndNode().getItem().equals(value)) {
                    canvas.getChildren().remove(relation);
                }
            }
            // For each node that is connected to the value create a new relation 
            // between the fromNodes and the value, with as label the collapsed property.
            for (CoinsObjectItem startNode : startNodes) {
                // Each edge runs from an owner to the value node and is labelled with the
                // property. The collapsed object is kept so objectifyRelation can restore the
                // property node.
                DiagramEdge diagramEdge = new DiagramEdge(canvas, coinsObjectItem.toString(),
                        null, nodeMap.get(startNode), nodeMap.get(value));
                diagramEdge.setCollapsed(true);
                diagramEdge.setCollapsedObject(coinsObjectItem);
                
            }
            // Only the property node goes. The owner and value nodes stay on the canvas.
            canvas.getChildren().remove(toBeCollapsedNode);
            nodeMap.remove(coinsObjectItem);
        } else if (coinsObjectItem.isContainsRelation()) {
            CoinsObjectItem assembly = coinsObjectItem.
                asContainsRelation().getHasAssembly();
            CoinsObjectItem part = coinsObjectItem.
                asContainsRelation().getHasPart();
            // The relation node and its value edges are removed first. The assembly and part nodes
            // must still be in the map for the new edge.
            removeNode(coinsObjectItem);
            DiagramEdge diagramEdge = new DiagramEdge(canvas, coinsObjectItem.toString(),
                    null, nodeMap.get(assembly), nodeMap.get(part));
            diagramEdge.setCollapsed(true);
            diagramEdge.setCollapsedObject(coinsObjectItem);
        }
    }
    
    /**
     * Replaces a collapsed relation by a node for the collapsed coins object,
     * connected by edges to the start and end nodes of the relation.
     * @param relation The collapsed relation.
     */
    void objectifyRelation(DiagramEdge relation) {
        DiagramNode startNode = relation.getStartNode();
        // Detaching from both nodes stops their moves from updating this edge.
        startNode.removeRelation(relation);
        DiagramNode endNode = relation.getEndNode();
        endNode.removeRelation(relation);
        canvas.getChildren().remove(relation);
        CoinsObjectItem collapsedObject = relation.getCollapsedObject();
        // Place the new node in the middle of the deleted relation.
        double centerX = (startNode.getLayoutX() + startNode.getTranslateX() + 
                endNode.getLayoutX() + endNode.getTranslateX()) / 2;
        double centerY = (startNode.getLayoutY() + startNode.getTranslateY() + 
                endNode.getLayoutY() + endNode.getTranslateY()) / 2;
        DiagramNode objectifiedNode = nodeMap.get(collapsedObject);
        // A property with two owners leaves two collapsed edges; the second one reuses the node
        // that objectifying the first one drew.
        if (objectifiedNode == null) {
            objectifiedNode = new DiagramNode(canvas, collapsedObject, 
                    centerX, centerY);
            nodeMap.put(collapsedObject, objectifiedNode);
        }
        DiagramEdge beforeEdge = null, afterEdge = null;
        // The type of the collapsed object decides which labelled pair of edges restores the
        // original structure.
        if (collapsedObject.isSimpleProperty()) {
            beforeEdge = new DiagramEdge(canvas, BUNDLE.getString("lbl_hasProperties"), 
                    BUNDLE.getString("lbl_propertyBelongsTo"), startNode, objectifiedNode);
            afterEdge = new DiagramEdge(canvas, BUNDLE.getString("lbl_datatypeValue"),
                    null, objectifiedNode, endNode);
        } else if (collapsedObject.isComplexProperty()) {
            beforeEdge = new DiagramEdge(canvas, BUNDLE.getString("lbl_hasProperties"), 
                    BUNDLE.getString("lbl_propertyBelongsTo"), startNode, objectifiedNode);
            afterEdge = new DiagramEdge(canvas, BUNDLE.getString("lbl_objectValue"),
                    null, objectifiedNode, endNode);
        } else if (collapsedObject.isContainsRelation()) {
            beforeEdge = new DiagramEdge(canvas, BUNDLE.getString("lbl_hasContainsRelation"), 
                    BUNDLE.getString("lbl_hasAssembly"), startNode, objectifiedNode);
            afterEdge = new DiagramEdge(canvas, BUNDLE.getString("lbl_hasPart"),
                    BUNDLE.getString("lbl_partOf"), objectifiedNode, endNode);
        }
    }
    
    void invertRelation(DiagramEdge relation) {
        DiagramNode startNode = relation.getStartNode();
        startNode.removeRelation(relation);
        DiagramNode endNode = relation.getEndNode();
        endNode.removeRelation(relation);
        canvas.getChildren().remove(relation);
        String inverseText = relation.getInverseRelationText();
        String relationText = relation.getRelationText();
        // Direction and texts are swapped, so the new edge carries the old text as its inverse and
        // can be inverted back.
        new DiagramEdge(canvas, inverseText, relationText, endNode, startNode);
    }
}
