/*
 * Tests the diagram canvas of the Objects tab through CanvasController. Each test gets an empty
 * container, creates objects and relations in it, shows one object, and then changes the diagram
 * only by firing context-menu items reached with menuItem, as a right click would. Nodes are found
 * through the controller's node map keyed by item, and edges by their relation text among the
 * canvas children. Every menu and relation text comes from the application bundle, so the
 * assertions follow the shown language.
 */
package coins.navigator.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.COINS20Navigator;
import coins.navigator.NavigatorTest;
import coins.navigator.ObjectsTest;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The canvas of the Objects tab (jobs 39, 40). */
class CanvasTest extends NavigatorTest {

    @BeforeEach
    void container() throws Exception {
        // A random UUID gives every test a container URI of its own, made before each test.
        newContainer("http://example.com/canvas-" + UUID.randomUUID() + ".rdf");
    }

    static String text(String key) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key, so a
        // renamed key fails the test here.
        return COINS20Navigator.BUNDLE.getString(key);
    }

    static DiagramNode diagramNode(Object item) {
        // Null when the item has no node on the canvas; the tests rely on this to see that a node
        // was removed.
        return CanvasController.getInstance().getNodeMap().get(item);
    }

    static List<DiagramEdge> edges() {
        return CanvasController.getInstance().canvas.getChildren().stream()
                .filter(child -> child instanceof DiagramEdge).map(child -> (DiagramEdge) child).collect(Collectors.toList());
    }

    static DiagramEdge edge(String relationText) {
        // Only the first edge with the text is returned, or null when none matches.
        return edges().stream().filter(edge -> edge.getRelationText().equals(relationText)).findFirst().orElse(null);
    }

    static List<String> texts(DiagramNode node) {
        // Only direct Text children count, in child order.
        return node.getChildren().stream().filter(child -> child instanceof Text).map(child -> ((Text) child).getText())
                .collect(Collectors.toList());
    }

    /** Opens the context menu of a node or edge, as a right click does, and returns the item at the path of texts. */
    static MenuItem menuItem(Node owner, String... path) {
        // The request is fired at coordinates 0,0 on the owner; the menu it opens is then found
        // among the showing windows, and orElseThrow fails when none opened.
        Event.fireEvent(owner, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, false, null));
        ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(window -> window instanceof ContextMenu && window.isShowing())
                .findFirst().orElseThrow();
        // Once hidden the menu still holds its items, and hiding it means a later call finds only
        // the menu that call opened.
        menu.hide();
        List<MenuItem> items = menu.getItems();
        MenuItem found = null;
        // Each text is matched at the current level; a Menu moves the search into its submenu,
        // while a plain item keeps the same level for the next text. An unmatched text throws an
        // AssertionError naming it, and an empty path returns null.
        for (String text : path) {
            found = items.stream().filter(item -> text.equals(item.getText())).findFirst().orElseThrow(() -> new AssertionError(text));
            if (found instanceof Menu submenu) {
                items = submenu.getItems();
            }
        }
        return found;
    }

    @Test
    void job39_theSelectionIsDrawnWithItsFacetsAndRelatedObjectsComeFromTheNodeMenu() throws Exception {
        run(() -> {
            CoinsObjectItem tower = containerObject("Object", "Tower");
            tower.setAssembly(true);
            tower.setPart(true);
            CoinsObjectItem link = containerObject("Connection", "Link");
            // The link is put into the data before the tower is shown, so it is offered in the
            // node's connections menu.
            tower.asObject().addHasConnections(link);
            showObject(tower, 2);
            DiagramNode towerNode = diagramNode(tower);
            // The node's texts must include its name and the text for the assembly and part flags;
            // the whole list serves as the failure message.
            assertTrue(texts(towerNode).containsAll(List.of("Tower", "AP")), texts(towerNode).toString());

            menuItem(towerNode, text("lbl_Connections"), "Link").fire();
            DiagramNode linkNode = diagramNode(link);
            // A node for a related object shows its name, a line break, and its class item in
            // brackets.
            assertTrue(texts(linkNode).contains("Link\n[" + CoinsClassItem.getItem(CoinsItem.CONNECTION) + "]"));
            DiagramEdge edge = edge(text("lbl_hasConnections"));
            assertSame(towerNode, edge.getStartNode());
            assertSame(linkNode, edge.getEndNode());
            // Once the link is on the canvas, the same menu entry is disabled.
            assertTrue(menuItem(towerNode, text("lbl_Connections"), "Link").isDisable());

            menuItem(towerNode, text("lbl_StaticType")).fire();
            // Firing the static type entry adds a node for the tower's class and an rdf type edge.
            assertNotNull(diagramNode(tower.getStaticTypeClassItem()));
            assertNotNull(edge(text("lbl_rdfType")));

            // Clicking a canvas node selects its object, as ObjectsTest.selected reports.
            ObjectsTest.click(linkNode);
            assertSame(link, ObjectsTest.selected());
        });
    }

    @Test
    void job40_nodesAndEdgesAreCollapsedObjectifiedInvertedRemovedAndCleared() throws Exception {
        run(() -> {
            CoinsObjectItem wall = containerObject("Object", "Wall");
            wall.setAssembly(true);
            CoinsObjectItem brick = containerObject("Object", "Brick");
            brick.setPart(true);
            CoinsObjectItem relation = containerObject("ContainsRelation", "Wall holds brick");
            // The relation names the wall as its assembly and the brick as part of it, so wall and
            // brick are linked only through the relation.
            relation.asContainsRelation().setHasAssembly(wall);
            brick.asPart().addPartOf(relation);
            showObject(wall, 2);
            // Clearing and showing again starts from the wall node alone, so the edge count below
            // comes only from the two menu steps.
            CanvasController.getInstance().clearButton.fire();
            CanvasController.getInstance().showSelectedObject();
            menuItem(diagramNode(wall), text("lbl_Parts"), "Wall holds brick").fire();
            menuItem(diagramNode(relation), text("lbl_hasPart")).fire();
            // One edge comes from the Parts step and one from the hasPart step.
            assertEquals(2, edges().size());

            // Collapsing removes the relation node and replaces its two edges with one collapsed
            // edge running from wall to brick.
            menuItem(diagramNode(relation), text("lbl_CollapseToRelation")).fire();
            assertNull(diagramNode(relation));
            assertEquals(1, edges().size());
            DiagramEdge collapsed = edges().get(0);
            assertTrue(collapsed.isCollapsed());
            assertSame(diagramNode(wall), collapsed.getStartNode());
            assertSame(diagramNode(brick), collapsed.getEndNode());

            // Objectifying brings the relation node back, with the hasPart edge starting from it
            // again.
            menuItem(collapsed, text("lbl_ObjectifyRelation")).fire();
            assertNotNull(diagramNode(relation));
            assertSame(diagramNode(relation), edge(text("lbl_hasPart")).getStartNode());

            // Inverting swaps the hasPart edge for a partOf edge that starts at the brick.
            menuItem(edge(text("lbl_hasPart")), text("lbl_InvertRelation")).fire();
            assertNull(edge(text("lbl_hasPart")));
            DiagramEdge inverted = edge(text("lbl_partOf"));
            assertSame(diagramNode(brick), inverted.getStartNode());

            menuItem(inverted, text("lbl_Remove")).fire();
            assertNull(edge(text("lbl_partOf")));
            menuItem(diagramNode(brick), text("lbl_Remove")).fire();
            assertNull(diagramNode(brick));
            assertTrue(CanvasController.getInstance().canvas.getChildren().stream().noneMatch(child -> child instanceof DiagramNode node && node.getItem() == brick));
            // Removing the edge and the node changes only the diagram: in the data the brick is
            // still part of the relation.
            assertTrue(brick.asPart().partOf().contains(relation));

            assertNotNull(diagramNode(wall));
            // Clearing removes every child, the remaining wall node included.
            CanvasController.getInstance().clearButton.fire();
            assertTrue(CanvasController.getInstance().canvas.getChildren().isEmpty());
        });
    }
}
