package coins.navigator.canvas;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * The visualisation of a connected edge in a graph. Visualises relations,
 * contained relations and property concepts, i.e. hasProperties,
 * propertyBelongsTo, datatypeValue and objectValue. It consists of a line, a
 * circle at the end node, and a label. An edge has a start node and an end node.
 */
public class DiagramEdge extends Group {

    // Text in edges
    private static final Font LABEL_FONT = Font.font("Arial", 10);
    private static final Color ENTERED_STROKE = Color.YELLOW;
    private static final double ENTERED_STROKE_WIDTH = 4.0;
    private static final Color EXITED_STROKE = Color.BLACK;
    private static final double EXITED_STROKE_WIDTH = 1.0;
    /**
     * Radius of the marker drawn where the line meets the end node.
     */
    private static final double RADIUS = 5;

    private final Pane canvas;
    private final DiagramNode startNode;
    private final DiagramNode endNode;
    private final Line line;
    private final Circle endCircle;
    private final Text label;
    /**
     * Half the node sizes as measured at construction. They are used for every later move of this
     * edge.
     */
    private final double startNodeOffsetX, startNodeOffsetY;
    private final double endNodeOffsetX, endNodeOffsetY;
    private final double labelOffsetX;
    private final String relationText;
    private final String inverseRelationText;
    private CoinsObjectItem collapsedObject;
    private boolean collapsed;

    public CoinsObjectItem getCollapsedObject() {
        return collapsedObject;
    }

    public void setCollapsedObject(CoinsObjectItem collapsedObject) {
        this.collapsedObject = collapsedObject;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Constructor for diagram edges connecting diagram nodes.
     *
     * @param canvas The pane on which to draw the edge.
     * @param relationText The text for the label.
     * @param inverseRelationText The text of the inverse relation, or null.
     * @param startNode The start node.
     * @param endNode The end node.
     */
    public DiagramEdge(Pane canvas, String relationText, String inverseRelationText, DiagramNode startNode, DiagramNode endNode) {
        this.canvas = canvas;
        this.canvas.getChildren().add(0, this); // add the edge at the beginning of the list so it is drawn below the nodes
        this.startNode = startNode;
        this.endNode = endNode;
        this.relationText = relationText;
        this.inverseRelationText = inverseRelationText;
        // Half the node size, to connect the line to the centre of the node
        startNodeOffsetX = startNode.getWidth() / 2;
        startNodeOffsetY = startNode.getHeight() / 2;
        endNodeOffsetX = endNode.getWidth() / 2;
        endNodeOffsetY = endNode.getHeight() / 2;
        //Create the line
        line = new Line(startNode.getLayoutX() + startNode.getTranslateX() + startNodeOffsetX,
                startNode.getLayoutY() + startNode.getTranslateY() + startNodeOffsetY,
                endNode.getLayoutX() + endNode.getTranslateX() + endNodeOffsetX,
                endNode.getLayoutY() + endNode.getTranslateY() + endNodeOffsetY);
        endCircle = new Circle(RADIUS, Color.BLACK);
        positionCircle(endNode, endCircle);
        label = new Text(relationText);
        label.setFont(LABEL_FONT);
        label.setTextAlignment(TextAlignment.CENTER);
        label.setTextOrigin(VPos.CENTER);
        // Wrapping at 80 caps the label width, so the centring offset stays at most 40. For
        // example, a 60 px label at midpoint x = 150 starts at x = 120.
        label.setWrappingWidth(80);
        // Calculate the text offset to center the text on the line.
        labelOffsetX = label.getLayoutBounds().getWidth() / 2;
        label.setX((line.getStartX() + line.getEndX()) / 2 - labelOffsetX);
        label.setY((line.getStartY() + line.getEndY()) / 2);
        // The line is added first, so the label and the circle paint over it.
        getChildren().addAll(line, label, endCircle);

        // Add the edge to the start and end nodes
        startNode.addRelation(this);
        endNode.addRelation(this);

        // The line is widened and recoloured while hovered, and reset on exit.
        setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent t) {
                line.setStrokeWidth(ENTERED_STROKE_WIDTH);
                line.setStroke(ENTERED_STROKE);
            }
        });

        setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent t) {
                line.setStrokeWidth(EXITED_STROKE_WIDTH);
                line.setStroke(EXITED_STROKE);
            }
        });
        this.setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
            @Override
            public void handle(ContextMenuEvent event) {

                ContextMenu contextMenu = new ContextMenu();
                MenuItem removeMenuItem = new MenuItem(DiagramNode.BUNDLE.getString("lbl_Remove"));
                removeMenuItem.setOnAction(actionEvent -> {
                        // Both nodes drop the edge before it leaves the canvas. An end node that
                        // is neither an object nor a class shows a value, so it is removed as
                        // well.
                        startNode.removeRelation(DiagramEdge.this);
                        endNode.removeRelation(DiagramEdge.this);
                        canvas.getChildren().remove(DiagramEdge.this);
                        if (! (endNode.getItem() instanceof CoinsObjectItem || 
                                endNode.getItem() instanceof CoinsClassItem)) {
                            CanvasController.getInstance().removeNode(endNode);
                        }                        
                });
                contextMenu.getItems().addAll(removeMenuItem);
                // Collapsed edges offer objectify. Other edges offer invert only when an inverse
                // text exists. An edge never offers both.
                if (DiagramEdge.this.isCollapsed()) {
                    contextMenu.getItems().add(new SeparatorMenuItem());
                    MenuItem objectifyMenuItem = new MenuItem(DiagramNode.BUNDLE.getString("lbl_ObjectifyRelation"));
                    contextMenu.getItems().add(objectifyMenuItem);
                    objectifyMenuItem.setOnAction(actionEvent -> {
                        CanvasController.getInstance().objectifyRelation(DiagramEdge.this);
                    });
                } else if (DiagramEdge.this.getInverseRelationText() != null) {
                    contextMenu.getItems().add(new SeparatorMenuItem());
                    MenuItem invertMenuItem = new MenuItem(DiagramNode.BUNDLE.getString("lbl_InvertRelation"));
                    contextMenu.getItems().add(invertMenuItem);
                    invertMenuItem.setOnAction(actionEvent -> {
                        CanvasController.getInstance().invertRelation(DiagramEdge.this);
                    });
                }
                // A new menu is built on every request, so its items match the edge's current
                // collapsed state.
                contextMenu.show(DiagramEdge.this,
                    event.getScreenX(),
                    event.getScreenY() );
            }
        });
    }

    /**
     * Moves a node and the edge connected to it. Called by the node that is
     * being moved.
     *
     * @param node The moved node.
     */
    void moveNode(DiagramNode node) {
        // For an edge from a node to itself, both points move.
        if (node.equals(startNode)) {
            line.setStartX(startNode.getLayoutX() + startNodeOffsetX + startNode.getTranslateX());
            line.setStartY(startNode.getLayoutY() + startNodeOffsetY + startNode.getTranslateY());
        }
        if (node.equals(endNode)) {
            line.setEndX(endNode.getLayoutX() + endNodeOffsetX + endNode.getTranslateX());
            line.setEndY(endNode.getLayoutY() + endNodeOffsetY + endNode.getTranslateY());
        }
        // Reposition the label.
        label.setX((line.getStartX() + line.getEndX()) / 2 - labelOffsetX);
        label.setY((line.getStartY() + line.getEndY()) / 2);
        // The line's angle changes with every move, so the marker is placed again each time.
        positionCircle(endNode, endCircle);
    }

    /**
     * Returns the start node.
     *
     * @return The start node.
     */
    DiagramNode getStartNode() {
        return startNode;
    }

    /**
     * Returns the end node.
     *
     * @return The end node.
     */
    DiagramNode getEndNode() {
        return endNode;
    }

    /**
     * Scratch shapes reused across positionCircle calls.
     */
    private Line contourSegment, lineCopy;
    private Shape intersect;

    /**
     * Positions the circle where the edge line crosses one of the contour
     * lines of the node. The centre of the first intersection found is taken
     * as the new position of the circle.
     *
     * @param node The node on whose contour the circle is placed.
     * @param circle The circle to position.
     */
    private void positionCircle(DiagramNode node, Circle circle) {
        for (Line contourLine : node.getContourLines()) {
            contourSegment = new Line(node.getLayoutX() + node.getTranslateX() + contourLine.getStartX(), 
                    node.getLayoutY() + node.getTranslateY() + contourLine.getStartY(), 
                    endNode.getLayoutX() + endNode.getTranslateX() + contourLine.getEndX(), 
                    endNode.getLayoutY() + endNode.getTranslateY() + contourLine.getEndY());
            lineCopy = new Line(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY());
            // Path.intersect gives the overlap of the edge line with one contour segment.
            intersect = Path.intersect(lineCopy, contourSegment);
            // An empty intersection has bounds of width -1. Any other width means the two lines
            // cross.
            if (intersect.getBoundsInLocal().getWidth() != -1) {
                Bounds layoutBounds = intersect.getLayoutBounds();
                // The marker sits at the centre of the overlap's bounds.
                circle.setCenterX((layoutBounds.getMinX() + layoutBounds.getMaxX()) / 2);
                circle.setCenterY((layoutBounds.getMinY() + layoutBounds.getMaxY()) / 2);
                // The first crossing in contour order wins. If none is found, the circle keeps its
                // previous centre, which is (0, 0) for a new circle.
                break;
            }
        }
    }

    /**
     * Lets a node re-place the marker without moving the line.
     */
    void moveCircle() {
        positionCircle(endNode, endCircle);
    }

    String getRelationText() {
        // Returns the label's text, which is the relationText given at construction.
        return label.getText();
    }

    String getInverseRelationText() {
        return inverseRelationText;
    }
}
