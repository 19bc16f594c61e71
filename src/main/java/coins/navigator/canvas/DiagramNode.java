/*
 * Draws one diagram node as a JavaFX Group on a Pane, with a rounded rectangle, a centred label, a
 * facet-letter text and four invisible contour lines. A CoinsItem (class or object) gets a fixed
 * 100 by 50 box, and any other value gets a 100 by 25 box that grows to fit its wrapped label. The
 * constructor adds the node to the canvas itself and installs mouse handlers for hover stroke,
 * dragging, selecting and a context menu. Dragging changes only the translate and reports each
 * move to every DiagramEdge registered through addRelation. The same relations list lets
 * isRelationVisible disable menu entries whose relation is already drawn, and enabled entries ask
 * CanvasController to show the related item.
 */
package coins.navigator.canvas;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Class representing an object node in the CanvasController. An object node can
 * be a Class node (the class it self), a Property node (data or object) or any
 * COINS data object.
 */
public class DiagramNode extends Group {
    /**
     * Loaded once when the class initialises and used for every menu caption and relation text;
     * ResourceBundle.getString throws MissingResourceException for an absent key, so the menu
     * fails to build if a label key is missing.
     */
    public final static ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles.Bundle");

    /**
     * Fixed size of a diagram node.
     */
    public final static double NODE_HEIGHT = 50, NODE_WIDTH = 100;

    /**
     * Fixed size of a value node.
     */
    public final static double VALUE_HEIGHT = 25, VALUE_WIDTH = 100;

    /**
     * Fonts used by object and class nodes.
     */
    private final static Font OBJECT_FONT = Font.font("Arial", 10), CLASS_FONT = Font.font("Arial", FontWeight.BOLD, 10);

    /**
     * Gold marks class nodes, aquamarine object nodes, light salmon entity properties and contains
     * relations, and light yellow value nodes; select(false) repeats the same choice for CoinsItem
     * nodes.
     */
    private final static Color CLASS_FILL = Color.GOLD, NODE_FILL = Color.AQUAMARINE, VALUE_FILL = Color.LIGHTYELLOW, RELATION_FILL = Color.LIGHTSALMON;

    /**
     * Stroke colours of selected and unselected nodes.
     */
    private final static Color SELECTED_STROKE = Color.BLUE, UNSELECTED_STROKE = Color.BLACK;

    /**
     * Hover stroke set on mouse enter; on exit it is replaced by the selected or unselected
     * stroke, depending on CanvasController's selected node.
     */
    private final static Color ENTERED_STROKE = Color.YELLOW;

    /**
     * Stroke widths of entered, selected and unselected nodes.
     */
    private final static double ENTERED_STROKE_WIDTH = 4, SELECTED_STROKE_WIDTH = 4, UNSELECTED_STROKE_WIDTH = 1;

    /**
     * Canvas containing this node.
     */
    private final Pane canvas;

    /**
     * Rectangle for this node, which is drawn on the canvas controller.
     */
    private final Rectangle rect;
    /**
     * Holds the top, right, bottom and left sides, in that order, sized from the initial
     * rectangle; a value node whose rectangle grows to fit its label keeps lines at VALUE_HEIGHT.
     */
    private final List<Line> contourLines;

    /**
     * Label which name is drawn on the node.
     */
    private final Text label, facets;

    /**
     * Mouse coordinates.
     */
    private double orgSceneX, orgSceneY;
    /**
     * Translation of the node when the mouse was pressed; the drag handler adds the scene offset
     * to it, so the node keeps the point where it was grabbed.
     */
    private double orgTranslateX, orgTranslateY;

    /**
     * List of relation (as edges) entering and leaving this node.
     */
    private List<DiagramEdge> relations;

    /**
     * COINS item represented by this node; coinsObjectItem is only set when
     * the item is an object item.
     */
    private CoinsObjectItem coinsObjectItem;
    /**
     * Set for every CoinsItem node, while valueItem is set for every other node, so exactly one of
     * the two is non-null and getItem returns that one.
     */
    private CoinsItem coinsItem;

    /**
     * Plain value shown by a value node; it is only used through toString and getItem.
     */
    private Object valueItem;

    /**
     * Returns null for a value node.
     */
    public CoinsItem getCoinsItem() {
        return coinsItem;
    }

    /**
     * The item must be non-null, because both branches call toString on it. x and y become the
     * layout position, and later drags only add translation on top of it.
     */
    public DiagramNode(Pane canvas, Object item, double x, double y) {
        this.canvas = canvas;
        this.canvas.getChildren().add(this);
        // Any CoinsItem becomes a full node; everything else falls through to the smaller
        // value-node branch.
        if (item instanceof CoinsItem) {
            coinsItem = (CoinsItem) item;
            if (coinsItem instanceof CoinsObjectItem) {
                coinsObjectItem = (CoinsObjectItem) coinsItem;
            }

            // Create rectangle
            rect = new Rectangle(NODE_WIDTH, NODE_HEIGHT);
            rect.setArcHeight(5);
            rect.setArcWidth(10);
            rect.setStroke(UNSELECTED_STROKE);
            // Entity properties and contains relations are objects drawn in relation colour, other
            // objects in node colour, and non-object CoinsItems (class items) in class colour.
            if (coinsObjectItem != null && (coinsObjectItem.isEntityProperty() || coinsObjectItem.isContainsRelation()))
                rect.setFill(RELATION_FILL);
            else if (coinsObjectItem != null)
                rect.setFill(NODE_FILL);
            else
                rect.setFill(CLASS_FILL);

            // Contour lines match the fixed 100 by 50 box.
            contourLines = createContourLines(NODE_WIDTH, NODE_HEIGHT);

            label = new Text(item.toString());
            if (coinsObjectItem != null) {
                label.setFont(OBJECT_FONT);

                // The static type is fetched once for the null check, and the label then becomes
                // two lines, e.g. name A with type B gives "A\n[B]".
                CoinsClassItem staticTypeClassItem = coinsObjectItem.getStaticTypeClassItem();
                if(staticTypeClassItem != null) {
                    label.setText(item.toString() + "\n[" + coinsObjectItem.getStaticTypeClassItem().toString() + "]");
                }
            } else
                // Class node
                label.setFont(CLASS_FONT);
            // CENTER origin means the y translation below marks the middle of the text rather than
            // its baseline.
            label.setTextOrigin(VPos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);
            // Wrapping at 90 leaves a 5 pixel margin on each side; the label is wrapped before it
            // is measured, so xOffset uses the wrapped width, e.g. a 60 pixel wide label gives
            // (100 - 60) / 2 = 20.
            label.setWrappingWidth(NODE_WIDTH - 10);
            double xOffset = (NODE_WIDTH - label.getLayoutBounds().getWidth()) / 2;
            label.setTranslateX(xOffset);
            // Half of NODE_HEIGHT (25) puts the middle of the label at the vertical middle of the
            // box.
            label.setTranslateY(NODE_HEIGHT / 2);

            // Facet letters use the bold class font and sit with their bottom edge at (5, 45), the
            // lower left corner inside the box.
            facets = new Text();
            facets.setFont(CLASS_FONT);
            facets.setTextOrigin(VPos.BOTTOM);
            facets.setTextAlignment(TextAlignment.LEFT);
            facets.setTranslateX(5);
            facets.setTranslateY(NODE_HEIGHT - 5);
            // The facets Text must exist before this call, because setFacets writes into it.
            setFacets();

            // Only CoinsItem nodes select on click; value nodes get no click handler.
            setOnMouseClicked(event -> CanvasController.getInstance().selectNode(coinsItem));
        } else {
            // Value branch: the item is kept as an Object, and coinsItem and coinsObjectItem stay
            // null.
            valueItem = item;

            // Create rectangle
            rect = new Rectangle(VALUE_WIDTH, VALUE_HEIGHT);
            // Half the arc height of a full node, since the box is half as tall.
            rect.setArcHeight(2.5);
            rect.setArcWidth(10);
            rect.setStroke(UNSELECTED_STROKE);
            rect.setFill(VALUE_FILL);
            contourLines = createContourLines(VALUE_WIDTH, VALUE_HEIGHT);
            label = new Text(valueItem.toString());
            label.setFont(OBJECT_FONT);
            label.setTextOrigin(VPos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);
            label.setWrappingWidth(VALUE_WIDTH - 10);
            // The label is wrapped at 90 before it is measured, so the height counts every wrapped
            // line; e.g. text measuring 40 pixels grows the rectangle from 25 to 40, and the
            // contour lines stay at 25.
            double height = label.getBoundsInLocal().getHeight();
            if (height > VALUE_HEIGHT)
                rect.setHeight(height);
            double xOffset = (VALUE_WIDTH - label.getLayoutBounds().getWidth()) / 2;
            label.setTranslateX(xOffset);
            // The text origin is CENTER, so half the rectangle height puts the label's middle at
            // the middle of the rectangle, grown or not.
            label.setTranslateY(rect.getHeight() / 2);

            // An empty Text keeps the shared addAll below valid for value nodes, which show no
            // facets.
            facets = new Text();
        }

        // Create connection list
        relations = new ArrayList<>();

        // Add retangle and labeltext to this node
        getChildren().addAll(rect, label, facets, contourLines.get(0), contourLines.get(1), contourLines.get(2), contourLines.get(3));

        // Place node
        setLayoutX(x);
        // Screen placement is layout plus translate; layout stays at x, y while the drag handler
        // changes only translate.
        setLayoutY(y);

        // Hover overrides both stroke colour and width, whether or not the node is selected.
        setOnMouseEntered(event -> {
            rect.setStrokeWidth(ENTERED_STROKE_WIDTH);
            rect.setStroke(ENTERED_STROKE);
        });

        // Identity with CanvasController's selectedNode decides which stroke to restore; fill is
        // never touched by hover.
        setOnMouseExited(event -> {
            if (this.equals(CanvasController.getInstance().selectedNode)) {
                rect.setStroke(SELECTED_STROKE);
                rect.setStrokeWidth(SELECTED_STROKE_WIDTH);
            } else {
                rect.setStroke(UNSELECTED_STROKE);
                rect.setStrokeWidth(UNSELECTED_STROKE_WIDTH);
            }
        });

        // Re-adding moves the node to the end of the canvas child list, the last place painted,
        // and the node keeps the same parent.
        setOnMousePressed(event -> {
            // Remove and add this node in order for it to be drawn on top of
            // its relations
            canvas.getChildren().remove(this);
            canvas.getChildren().add(this);

            // Scene coordinates are used so the offset does not depend on the node's own moving
            // coordinate system.
            orgSceneX = event.getSceneX();
            orgSceneY = event.getSceneY();
            // The source is this node, because the handler is installed on it, so the cast to
            // Group holds.
            orgTranslateX = ((Group) event.getSource()).getTranslateX();
            orgTranslateY = ((Group) event.getSource()).getTranslateY();
        });

        // moveCircle runs once per edge when the button is released, after the node has reached
        // its final place.
        setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                moveCircles();
            }

            private void moveCircles() {
                for (DiagramEdge relation : relations)
                    relation.moveCircle();
            }
        });

        setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {

                // Offsets are measured from the press point, not from the previous drag event,
                // e.g. pressed at scene x 200 with translateX 30 and dragged to 250 gives
                // translateX 30 + 50 = 80.
                double offsetX = t.getSceneX() - orgSceneX;
                double offsetY = t.getSceneY() - orgSceneY;
                double newTranslateX = orgTranslateX + offsetX;
                double newTranslateY = orgTranslateY + offsetY;

                ((Group) t.getSource()).setTranslateX(newTranslateX);
                ((Group) t.getSource()).setTranslateY(newTranslateY);

                // Edges are told on every drag event, so they follow the node while it moves.
                moveRelations();
            }

            private void moveRelations() {
                for (DiagramEdge relation : relations)
                    relation.moveNode(DiagramNode.this);
            }
        });

        // The menu is rebuilt on each request, so enabled states reflect the edges that exist at
        // that moment; a value node gets an empty menu.
        setOnContextMenuRequested(event -> {
            ContextMenu contextMenu = new ContextMenu();

            // Remove is offered for class and object nodes; getItem passes the CoinsItem to
            // CanvasController.removeNode.
            if (coinsItem != null) {
                MenuItem removeMenuItem = new MenuItem(BUNDLE.getString("lbl_Remove"));
                removeMenuItem.setOnAction(event1 -> CanvasController.getInstance().removeNode(getItem()));
                contextMenu.getItems().add(removeMenuItem);
            }

            // All further entries need an object item, so class nodes show only Remove.
            if (coinsObjectItem != null) {

                contextMenu.getItems().add(new SeparatorMenuItem());

                // Entity
                addMenu(contextMenu, BUNDLE.getString("lbl_SimpleProperties"), BUNDLE.getString("lbl_hasProperties"), BUNDLE.getString("lbl_propertyBelongsTo"), coinsObjectItem.asEntity().getSimpleProperties());
                addMenu(contextMenu, BUNDLE.getString("lbl_ComplexProperties"), BUNDLE.getString("lbl_hasProperties"), BUNDLE.getString("lbl_propertyBelongsTo"), coinsObjectItem.asEntity().getComplexProperties());

                // Catalogue part
                if (coinsObjectItem.isCataloguePart()) {

                    // add all dynamic properties values
                    List<CoinsObjectItem> allPropertyValues = new ArrayList<>();
                    // Values of every dynamic property of every dynamic type are flattened into
                    // one list; a value reached through two properties appears twice.
                    List<CoinsClassItem> dynamicTypes = coinsObjectItem.asCataloguePart().getDynamicTypes();
                    for (CoinsClassItem dynamicType : dynamicTypes) {
                        List<CoinsPropertyItem> dynamicProperties = coinsObjectItem.asCataloguePart().getDynamicProperties(dynamicType);
                        for (CoinsPropertyItem dynamicProperty : dynamicProperties)
                            allPropertyValues.addAll(coinsObjectItem.asCataloguePart().getDynamicPropertyValues(dynamicProperty));
                    }

                    addMenu(contextMenu, BUNDLE.getString("lbl_DynamicProperties"), BUNDLE.getString("lbl_hasProperties"), BUNDLE.getString("lbl_propertyBelongsTo"), allPropertyValues);
                }

                // Assembly
                if (coinsObjectItem.isAssembly()) {
                    // Assembly lists its contains relations; the inverse text links each back
                    // through lbl_hasAssembly.
                    addMenu(contextMenu, BUNDLE.getString("lbl_Parts"), BUNDLE.getString("lbl_hasContainsRelation"), BUNDLE.getString("lbl_hasAssembly"), coinsObjectItem.asAssembly().getHasContainsRelation());
                }

                // Part
                if (coinsObjectItem.isPart())
                    addMenu(contextMenu, BUNDLE.getString("lbl_Assemblies"), BUNDLE.getString("lbl_partOf"), BUNDLE.getString("lbl_hasPart"), coinsObjectItem.asPart().partOf());

                // Contains relation
                if (coinsObjectItem.isContainsRelation()) {
                    // Each single-object getter may return null, which gives a disabled item
                    // instead of skipping it.
                    addMenuItem(contextMenu, BUNDLE.getString("lbl_hasPart"), BUNDLE.getString("lbl_hasPart"), BUNDLE.getString("lbl_partOf"), coinsObjectItem.asContainsRelation().getHasPart());
                    addMenuItem(contextMenu, BUNDLE.getString("lbl_hasAssembly"), BUNDLE.getString("lbl_hasAssembly"), BUNDLE.getString("lbl_hasContainsRelation"), coinsObjectItem.asContainsRelation().getHasAssembly());
                    // The group link of a contains relation uses lbl_groupedBy outward and
                    // lbl_groups as inverse, the mirror of the group menu below.
                    addMenuItem(contextMenu, BUNDLE.getString("lbl_groupedBy"), BUNDLE.getString("lbl_groupedBy"), BUNDLE.getString("lbl_groups"), coinsObjectItem.asContainsRelation().getGroupedBy());
                }
                // Contains relation group
                if (coinsObjectItem.isContainsRelationGroup()) {
                    // The inverse lbl_groupedBy mirrors the single groupedBy item offered on a
                    // contains relation.
                    addMenu(contextMenu, BUNDLE.getString("lbl_Groups"), BUNDLE.getString("lbl_groups"), BUNDLE.getString("lbl_groupedBy"), coinsObjectItem.asContainsRelationGroup().getGroups());
                }

                // Objects
                if (coinsObjectItem.isObject())
                    addMenu(contextMenu, BUNDLE.getString("lbl_Connections"), BUNDLE.getString("lbl_hasConnections"), BUNDLE.getString("lbl_hasConnectedObjects"), coinsObjectItem.asObject().getHasConnections());

                // Directed Connections / Connection
                if (coinsObjectItem.isDirectedConnection()) {
                    // A directed connection shows only its from and to objects; the else-if means
                    // it never gets the plain connected-objects list.
                    addMenuItem(contextMenu, BUNDLE.getString("lbl_fromObject"), BUNDLE.getString("lbl_fromObject"), BUNDLE.getString("lbl_hasConnectedObjects"), coinsObjectItem.asDirectedConnection().getFromObject());
                    addMenuItem(contextMenu, BUNDLE.getString("lbl_toObject"), BUNDLE.getString("lbl_toObject"), BUNDLE.getString("lbl_hasConnectedObjects"), coinsObjectItem.asDirectedConnection().getToObject());
                } else if (coinsObjectItem.isConnection())
                    addMenu(contextMenu, BUNDLE.getString("lbl_hasConnectedObjects"), BUNDLE.getString("lbl_hasConnectedObjects"), BUNDLE.getString("lbl_hasConnections"), coinsObjectItem.asConnection().getHasConnectedObjects());

                // Properties
                if (coinsObjectItem.isEntityProperty()) {
                    // Owners come first; the value entries below pass a null inverse text, so no
                    // inverse relation label is given for them.
                    addMenu(contextMenu, BUNDLE.getString("lbl_Owners"), BUNDLE.getString("lbl_propertyBelongsTo"), BUNDLE.getString("lbl_hasProperties"), coinsObjectItem.asEntityProperty().getPropertyBelongsTo());
                    if (coinsObjectItem.isSimpleProperty()) {
                        // The datatype value may be a literal rather than a CoinsItem, in which
                        // case addMenuItem routes it to showConnectedValue.
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_datatypeValue"), BUNDLE.getString("lbl_datatypeValue"), null, coinsObjectItem.asSimpleProperty().getDatatypeValue());
                        if (coinsObjectItem.isNumericProperty()) {
                            // The unit is optional, and with no unit no entry appears at all,
                            // unlike the null case of addMenuItem.
                            CoinsObjectItem unit = coinsObjectItem.asNumericProperty().getUnit();
                            if(unit != null)
                                addMenuItem(contextMenu, BUNDLE.getString("lbl_unit"), BUNDLE.getString("lbl_unit"), null, unit);
                        }
                    }
                    else if (coinsObjectItem.isComplexProperty())
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_objectValue"), BUNDLE.getString("lbl_objectValue"), null, coinsObjectItem.asComplexProperty().getObjectValue());
                }

                // Collapse to relation
                if (coinsObjectItem.isEntityProperty() || coinsObjectItem.isConnection() || coinsObjectItem.isContainsRelation()) {
                    // Collapse is offered only for the relation-like objects, and starts disabled
                    // until both ends are found on the canvas.
                    contextMenu.getItems().add(new SeparatorMenuItem());

                    MenuItem collapseMenuItem = new MenuItem(BUNDLE.getString("lbl_CollapseToRelation"));
                    collapseMenuItem.setDisable(true);

                    if (coinsObjectItem.isEntityProperty()) {
                        // The first stage needs at least one owner joined to this node by an edge;
                        // the loop stops at the first visible one.
                        List<CoinsObjectItem> propertyBelongsToList = coinsObjectItem.asSimpleProperty().getPropertyBelongsTo();
                        for (CoinsObjectItem owner : propertyBelongsToList) {
                            if (isRelationVisible(owner)) {
                                collapseMenuItem.setDisable(false);
                                break;
                            }
                        }
                        // The second stage also needs the value drawn, e.g. a visible owner with a
                        // null value leaves the item disabled.
                        if (!collapseMenuItem.isDisable()) {
                            if (coinsObjectItem.isSimpleProperty()) {
                                Object datatypeValue = coinsObjectItem.asSimpleProperty().getDatatypeValue();
                                collapseMenuItem.setDisable(datatypeValue == null || !isRelationVisible(datatypeValue));
                            } else if (coinsObjectItem.isComplexProperty()) {
                                Object objectValue = coinsObjectItem.asComplexProperty().getObjectValue();
                                collapseMenuItem.setDisable(objectValue == null || !isRelationVisible(objectValue));
                            }
                            // The action is attached only when both checks pass, so a disabled
                            // item has no handler.
                            if (!collapseMenuItem.isDisable())
                                collapseMenuItem.setOnAction(event1 -> CanvasController.getInstance().collapseRelation(coinsObjectItem));
                        }
                    } else if (coinsObjectItem.isContainsRelation()) {
                        // Both the assembly and the part must be non-null and joined to this node
                        // by edges before collapse is enabled.
                        CoinsObjectItem assembly = coinsObjectItem.asContainsRelation().getHasAssembly();
                        CoinsObjectItem part = coinsObjectItem.asContainsRelation().getHasPart();
                        if (assembly != null && part != null && isRelationVisible(assembly) && isRelationVisible(part)) {
                            collapseMenuItem.setOnAction(event1 -> CanvasController.getInstance().collapseRelation(coinsObjectItem));
                            collapseMenuItem.setDisable(false);
                        }
                    }

                    // The collapse item is added even when disabled, so the option stays visible.
                    contextMenu.getItems().add(collapseMenuItem);
                }

                // Complex property values
                if (coinsObjectItem.isComplexPropertyValue()) {
                    // Document fields are shown for every document reference, followed by either a
                    // URI (external) or a file path (internal) and, when secured, algorithm and
                    // checksum.
                    if (coinsObjectItem.isDocumentReference()) {
                        CoinsObjectItem.DocumentReferenceItem documentReference = coinsObjectItem.asDocumentReference();
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_documentFragment"), BUNDLE.getString("lbl_documentFragment"), null, documentReference.getDocumentFragment());
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_documentMimeType"), BUNDLE.getString("lbl_documentMimeType"), null, documentReference.getDocumentMimeType());
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_documentType"), BUNDLE.getString("lbl_documentType"), null, documentReference.getDocumentType());
                        if (coinsObjectItem.isExternalDocumentReference()) {
                            CoinsObjectItem.ExternalDocumentReferenceItem externalDocumentReference = coinsObjectItem.asExternalDocumentReference();
                            addMenuItem(contextMenu, BUNDLE.getString("lbl_documentUri"), BUNDLE.getString("lbl_documentUri"), null, externalDocumentReference.getDocumentUri());
                        } else if (coinsObjectItem.isInternalDocumentReference()) {
                            CoinsObjectItem.InternalDocumentReferenceItem internalDocumentReference = coinsObjectItem.asInternalDocumentReference();
                            addMenuItem(contextMenu, BUNDLE.getString("lbl_filePath"), BUNDLE.getString("lbl_filePath"), null, internalDocumentReference.getFilePath());
                        }
                        if (coinsObjectItem.isSecuredDocumentReference()) {
                            CoinsObjectItem.SecuredDocumentReferenceItem securedDocumentReference = coinsObjectItem.asSecuredDocumentReference();
                            addMenuItem(contextMenu, BUNDLE.getString("lbl_algorithm"), BUNDLE.getString("lbl_algorithm"), null, securedDocumentReference.getAlgorithm());
                            addMenuItem(contextMenu, BUNDLE.getString("lbl_checksum"), BUNDLE.getString("lbl_checksum"), null, securedDocumentReference.getChecksum());
                        }
                    }
                    // Locator fields are single items, each disabled when its getter returns null.
                    if (coinsObjectItem.isCartesianLocator()) {
                        CoinsObjectItem.CartesianLocatorItem cartesianLocatorItem = coinsObjectItem.asCartesianLocator();
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_translation"), BUNDLE.getString("lbl_translation"), null, cartesianLocatorItem.getTranslation());
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_primaryOrientation"), BUNDLE.getString("lbl_primaryOrientation"), null, cartesianLocatorItem.getPrimaryOrientation());
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_secondaryOrientation"), BUNDLE.getString("lbl_secondaryOrientation"), null, cartesianLocatorItem.getSecondaryOrientation());
                    }
                    // Captions use the long coordinate keys, while the relation texts use the
                    // short lbl_x, lbl_y and lbl_z keys.
                    if (coinsObjectItem.isVector()) {
                        CoinsObjectItem.VectorItem vectorItem = coinsObjectItem.asVectorItem();
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_XCoordinate"), BUNDLE.getString("lbl_x"), null, vectorItem.getXCoordinate());
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_YCoordinate"), BUNDLE.getString("lbl_y"), null, vectorItem.getYCoordinate());
                        addMenuItem(contextMenu, BUNDLE.getString("lbl_ZCoordinate"), BUNDLE.getString("lbl_z"), null, vectorItem.getZCoordinate());
                    }
                }

                // Separators split the menu into type, creator and version sections.
                contextMenu.getItems().add(new SeparatorMenuItem());

                // The static type may be null, which leaves a disabled entry; dynamic types are
                // added only for catalogue parts.
                addMenuItem(contextMenu, BUNDLE.getString("lbl_StaticType"), BUNDLE.getString("lbl_rdfType"), null, coinsObjectItem.getStaticTypeClassItem());
                if (coinsObjectItem.isCataloguePart())
                    addMenu(contextMenu, BUNDLE.getString("lbl_DynamicTypes"), BUNDLE.getString("lbl_rdfType"), null, coinsObjectItem.asCataloguePart().getDynamicTypes());

                contextMenu.getItems().add(new SeparatorMenuItem());

                // Creator is navigated with lbl_creator as relation text and no inverse.
                addMenuItem(contextMenu, BUNDLE.getString("lbl_creator"), BUNDLE.getString("lbl_creator"), null, coinsObjectItem.getCreator());

                contextMenu.getItems().add(new SeparatorMenuItem());

                // The next trunk version, if any, can be opened as a connected object.
                addMenuItem(contextMenu, BUNDLE.getString("lbl_nextVersion"), BUNDLE.getString("lbl_nextVersion"), null, coinsObjectItem.getNextTrunkVersion());
            }

            // The menu is anchored to this node at the screen point of the request.
            contextMenu.show(DiagramNode.this, event.getScreenX(), event.getScreenY());
        });
    }

    /**
     * Width of the rectangle, always 100 for both kinds.
     */
    public double getWidth() {
        return rect.getWidth();
    }

    /**
     * Rectangle height: 50 for full nodes, 25 or more for value nodes that grew to fit their
     * label.
     */
    public double getHeight() {
        return rect.getHeight();
    }

    /**
     * Edges register here so drags can move them and isRelationVisible can find them; the list is
     * an ArrayList, so a repeated add is kept twice.
     */
    public void addRelation(DiagramEdge relation) {
        relations.add(relation);
    }

    /**
     * List.remove takes out only the first matching entry.
     */
    public void removeRelation(DiagramEdge relation) {
        relations.remove(relation);
    }

    /**
     * Returns the live list, so callers that change it change this node's edges.
     */
    public List<DiagramEdge> getRelations() {
        return relations;
    }

    /**
     * Selecting only changes the stroke, while deselecting also reapplies the fill chosen by item
     * kind.
     */
    public void select(boolean selected) {
        if (selected) {
            rect.setStroke(SELECTED_STROKE);
            rect.setStrokeWidth(SELECTED_STROKE_WIDTH);
        } else {
            rect.setStroke(UNSELECTED_STROKE);
            rect.setStrokeWidth(UNSELECTED_STROKE_WIDTH);

            // The same rule as in the constructor applies; coinsObjectItem is null both for class
            // nodes and for value nodes.
            if (coinsObjectItem != null && (coinsObjectItem.isEntityProperty() || coinsObjectItem.isContainsRelation()))
                rect.setFill(RELATION_FILL);
            else if (coinsObjectItem != null)
                rect.setFill(NODE_FILL);
            else
                rect.setFill(CLASS_FILL);
        }
    }

    /**
     * Returns true if a relation between this node and the other CoinsObject
     * node is shown on the CanvasController.
     */
    private boolean isRelationVisible(Object objectItem) {
        // Check all existing relations
        DiagramNode objectNode = CanvasController.getInstance().getNodeMap().get(objectItem);
        // Only an item with a node in CanvasController's node map can have a visible relation;
        // each edge is then checked in both directions, comparing nodes by reference.
        if (objectNode != null) {
            for (DiagramEdge relation : relations) {
                if (relation.getStartNode() == this && relation.getEndNode() == objectNode)
                    return true;
                else if (relation.getEndNode() == this && relation.getStartNode() == objectNode)
                    return true;
            }
        }
        // Also reached when the item has no node on the canvas.
        return false;
    }

    /**
     * CoinsObjectItem and CoinsClassItem are checked by node. Any other value is checked only by
     * relation text, so one edge of this node with equal text counts as shown for every value
     * under that text.
     */
    private boolean isRelationVisible(String relationText, Object objectItem) {

        if (objectItem instanceof CoinsObjectItem) {
            // Check all existing relations
            return isRelationVisible(objectItem);
        } else if (objectItem instanceof CoinsClassItem) {
            return isRelationVisible(objectItem);
        } else {
            // check the relation texts of the edges of this node
            for (DiagramEdge relation : relations) {
                System.out.println("[" + relation.getRelationText() + "] [" + objectItem.toString() + "] [" + relation.getStartNode().getItem() + "] [" + relation.getEndNode().getItem() + "]");
                // Each edge's own text is the receiver of equals, so a null relationText never
                // matches.
                if (relation.getRelationText().equals(relationText))
                    return true;
            }
            return false;
        }
    }

    /**
     * Add a menu to the context menu.
     */
    private void addMenu(ContextMenu contextMenu, String menuText, String relationText, String inverseRelationText, List<? extends CoinsItem> relatedObjects) {
        // create a menu
        Menu menu = new Menu(menuText);
        // The submenu is added before it is filled, so it is always present even when disabled.
        contextMenu.getItems().add(menu);

        // fill the menu
        for (CoinsItem relatedObject : relatedObjects) {
            // Null entries are skipped but still count for the isEmpty test at the end, so a list
            // holding only nulls leaves an enabled, empty submenu.
            if (relatedObject != null) {
                // Object items are listed by getName, and other items by toString.
                MenuItem menuItem = null;
                if (relatedObject instanceof CoinsObjectItem)
                    menuItem = new MenuItem(((CoinsObjectItem) relatedObject).getName());
                else
                    menuItem = new MenuItem(relatedObject.toString());

                menu.getItems().add(menuItem);
                boolean relationVisible = isRelationVisible(relationText, relatedObject);
                // A relation already drawn disables its entry and attaches no handler.
                menuItem.setDisable(relationVisible);

                if (!relationVisible) {
                    if (relatedObject instanceof CoinsObjectItem) {
                        String relationLabel = relationText;
                        // For a catalogue part the related object's dynamic property name becomes
                        // the relation label, falling back to relationText when no name is found.
                        if (coinsObjectItem.isCataloguePart()) {
                            String dynamicPropertyName = coinsObjectItem.asCataloguePart().getDynamicPropertyName((CoinsObjectItem) relatedObject);
                            relationLabel = dynamicPropertyName != null ? dynamicPropertyName : relationText;
                        }

                        // Copied into a local so the lambda captures a value that is not
                        // reassigned.
                        String finalRelationLabel = relationLabel;
                        menuItem.setOnAction(event -> CanvasController.getInstance().showConnectedObject(finalRelationLabel, inverseRelationText, (CoinsObjectItem) relatedObject, coinsObjectItem));
                    } else if (relatedObject instanceof CoinsClassItem) {
                        // Class items keep the plain relationText, with no dynamic-property
                        // lookup.
                        menuItem.setOnAction(event -> CanvasController.getInstance().showConnectedObject(relationText, inverseRelationText, (CoinsClassItem) relatedObject, coinsObjectItem));
                    }
                }
            }
        }
        // Only an empty list disables the submenu, even when every entry in it is disabled.
        menu.setDisable(relatedObjects.isEmpty());  // if the menu is empty, it is disabled
    }

    /**
     * Add a menu item to the context menu; it is disabled when relatedObject
     * is null or its relation is already shown.
     */
    private void addMenuItem(ContextMenu contextMenu, String menuItemText, String relationText, String inverseRelationText, Object relatedObject) {
        // The item is added in every case; the null test disables it, and for non-null objects the
        // visibility test below decides instead.
        MenuItem menuItem = new MenuItem(menuItemText);
        menuItem.setDisable(relatedObject == null);
        contextMenu.getItems().add(menuItem);

        if (relatedObject != null) {
            // Reached only for a non-null object, whose disabled state now depends only on whether
            // its relation is shown.
            boolean relationVisible = isRelationVisible(relationText, relatedObject);
            menuItem.setDisable(relationVisible);

            if (!relationVisible) {
                // Object and class items open as nodes with an inverse text, while any other value
                // goes to showConnectedValue, which takes no inverse text.
                if (relatedObject instanceof CoinsObjectItem)
                    menuItem.setOnAction(event -> CanvasController.getInstance().showConnectedObject(relationText, inverseRelationText, (CoinsObjectItem) relatedObject, coinsObjectItem));
                else if (relatedObject instanceof CoinsClassItem)
                    menuItem.setOnAction(event -> CanvasController.getInstance().showConnectedObject(relationText, inverseRelationText, (CoinsClassItem) relatedObject, coinsObjectItem));
                else
                    menuItem.setOnAction(event -> CanvasController.getInstance().showConnectedValue(relationText, relatedObject, coinsObjectItem));
            }
        }
    }

    /**
     * Package-level access to the box, whose size may differ from the node constants for value
     * nodes.
     */
    Rectangle getRectangle() {
        return rect;
    }

    /**
     * Package-level, read-only view of the four contour lines in top, right, bottom, left order.
     */
    Iterable<Line> getContourLines() {
        return contourLines;
    }

    // create the contour lines of the diagram node
    private List<Line> createContourLines(double nodeWidth, double nodeHeight) {
        // invisible lines along the four sides of the node
        Line topBound = new Line(0, 0, nodeWidth, 0);
        topBound.setVisible(false);
        Line rightBound = new Line(nodeWidth, 0, nodeWidth, nodeHeight);
        rightBound.setVisible(false);
        Line bottomBound = new Line(nodeWidth, nodeHeight, 0, nodeHeight);
        bottomBound.setVisible(false);
        Line leftBound = new Line(0, nodeHeight, 0, 0);
        leftBound.setVisible(false);

        // The order is relied on, because the constructor adds the lines to the group by index 0
        // to 3.
        List<Line> tmpContourLines = new ArrayList<>();
        tmpContourLines.add(topBound);
        tmpContourLines.add(rightBound);
        tmpContourLines.add(bottomBound);
        tmpContourLines.add(leftBound);

        return tmpContourLines;
    }

    /**
     * Null for class nodes and value nodes.
     */
    public CoinsObjectItem getCoinsObjectItem() {
        return coinsObjectItem;
    }

    /**
     * Null for every CoinsItem node.
     */
    public Object getValueItem() {
        return valueItem;
    }

    /**
     * Returns the CoinsItem when set, otherwise the value; this is the key passed to
     * CanvasController.removeNode.
     */
    public Object getItem() {
        return coinsItem != null ? coinsItem : valueItem;
    }

    /**
     * The new text replaces the whole label, including any static-type line, and the facet letters
     * are recomputed afterwards.
     */
    public void setLabelText(String labelText) {
        label.setText(labelText);
        setFacets();
    }

    /**
     * Cleared first, so repeated calls rebuild the letters instead of piling them up.
     */
    private void setFacets() {
        facets.setText("");

        if (coinsObjectItem != null) {
            if (coinsObjectItem.isAssembly()) {
                // Letters follow a fixed order A, P, C, E, S and later ones append, e.g. an
                // assembly that is also a part shows "AP".
                facets.setText("A");
            }
            if (coinsObjectItem.isPart()) {
                facets.setText(facets.getText() + "P");
            }
            if (coinsObjectItem.isCataloguePart()) {
                facets.setText(facets.getText() + "C");
            }
            if (coinsObjectItem.isExpiredEntity()) {
                facets.setText(facets.getText() + "E");
            }
            if (coinsObjectItem.isShapeRepresentation()) {
                facets.setText(facets.getText() + "S");
            }
        } else {
            // Any CoinsItem that is not an object item is cast to a class item here; class items
            // have no E (expired) letter.
            CoinsClassItem coinsClassItem = (CoinsClassItem) coinsItem;
            if (coinsClassItem.isAssembly()) {
                facets.setText("A");
            }
            if (coinsClassItem.isPart()) {
                facets.setText(facets.getText() + "P");
            }
            if (coinsClassItem.isCataloguePart()) {
                facets.setText(facets.getText() + "C");
            }
            if (coinsClassItem.isShapeRepresentation()) {
                facets.setText(facets.getText() + "S");
            }
        }
    }
}
