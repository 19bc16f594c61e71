/*
 * Drives the Objects tab: each test creates objects in a new container, selects them in the object
 * tree, works the controls of the header, static property and decomposition panes by their ids,
 * and then checks the triples in the container's Jena model or the item API. The helpers tree and
 * model look up the tree controller singleton and the current container's model on every call, so
 * they follow the container the last newContainer call made. The helper has turns a subject, a
 * property URI and an object into one contains query, and click, mouse and clickDay fire mouse
 * events at controls the way a user would.
 */
package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.decompositions.DecompositionsPaneController.AssembliesTableRow;
import coins.navigator.decompositions.DecompositionsPaneController.PartsTableRow;
import coins.navigator.properties.ConnectionsPaneController.ConnectionsTableRow;
import coins.navigator.properties.StaticPropertiesPaneController;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.time.LocalDateTime;
import java.util.UUID;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import jfxtras.scene.control.LocalDateTimePicker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Objects tab: tree, object header, facets, versions, static property panes, decompositions (jobs 19, 21-24, 29, 30, 34, 37, 38). */
public class ObjectsTest extends NavigatorTest {

    /**
     * The container URI carries a random UUID, so it differs for every test and the objects one
     * test creates are not in the model the next one queries.
     */
    @BeforeEach
    void container() throws Exception {
        newContainer("http://example.com/objects-" + UUID.randomUUID() + ".rdf");
    }

    /**
     * The singleton controller of the object tree tab, so the tests read and select in the same
     * tree the UI shows.
     */
    static ObjectTreeTabController tree() {
        return ObjectTreeTabController.getInstance();
    }

    /**
     * Looked up on each call rather than kept, because a container made later by newContainer
     * replaces the one current before it.
     */
    static Model model() {
        return COINS20Navigator.getCoinsContainer().getJenaOntModel();
    }

    /**
     * Asks the current model for one triple. A null property means rdf:type, so has(x, null, CBIM
     * + "Assembly") asks whether x is typed cbim:Assembly. The object may be a CoinsObjectItem,
     * whose URI is used, or a URI String; any other value gives a null node, which Jena's contains
     * takes as a wildcard, so the call is then true when the subject has any value for that
     * property.
     */
    static boolean has(CoinsObjectItem subject, String property, Object object) {
        Model model = model();
        RDFNode node = object instanceof CoinsObjectItem item ? model.getResource(item.getUri())
                : object instanceof String uri ? model.getResource(uri) : null;
        return model.contains(model.getResource(subject.getUri()), property == null ? RDF.type : model.getProperty(property), node);
    }

    /**
     * Reads the value of the tree's current selection and casts it; it throws if nothing is
     * selected or if the selected value is not an object item, such as a type folder.
     */
    public static CoinsObjectItem selected() {
        return (CoinsObjectItem) tree().objectTreeView.getSelectionModel().getSelectedItem().getValue();
    }

    /**
     * For controls whose handlers react to a mouse click rather than to an action event.
     */
    public static void click(Node node) {
        mouse(node, MouseEvent.MOUSE_CLICKED);
    }

    /**
     * The event sits at (0, 0) with click count 1, the primary button down, no modifier keys,
     * marked as synthesized, not still since press and with no pick result. It is dispatched
     * straight to the node, so no hit test or on-screen position is needed.
     */
    static void mouse(Node node, EventType<MouseEvent> type) {
        Event.fireEvent(node, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** Expands the date pane and clicks the day with this number in the month the picker shows, as the mouse does. */
    static void clickDay(TitledPane pane, String day) {
        // The pane is expanded and its CSS applied so the picker's skin and its .day-button nodes
        // exist for lookupAll before the next layout pass.
        pane.setExpanded(true);
        pane.applyCss();
        // Only visible buttons count, so hidden cells of the calendar grid with the same text are
        // skipped; orElseThrow fails the test if the month on show has no such day.
        Node button = pane.lookupAll(".day-button").stream()
                .filter(each -> each.isVisible() && day.equals(((ToggleButton) each).getText())).findFirst().orElseThrow();
        // A release and then a click, the order a real mouse produces, so a handler on either
        // event sees the choice.
        mouse(button, MouseEvent.MOUSE_RELEASED);
        click(button);
    }

    /**
     * Two objects of different static types must land in separate folders, each found in
     * treeUriMap by its class URI, with the Object folder directly below the root and each object
     * only in its own folder. The header on subtab 0 shows the URI, static type and name; subtab 1
     * shows the object pane and hides the connection pane for a plain Object; subtab 2 draws the
     * object on the canvas as a DiagramNode holding the same item instance.
     */
    @Test
    void job19_objectsAreListedInFoldersPerStaticTypeAndShownWhenSelected() throws Exception {
        run(() -> {
            CoinsObjectItem bridge = containerObject("Object", "Bridge");
            CoinsObjectItem alice = containerObject("Person", "Alice");
            tree().refresh();
            TreeItem<CoinsItem> objectFolder = tree().treeUriMap.get(CBIM + "Object");
            TreeItem<CoinsItem> personFolder = tree().treeUriMap.get(CBIM + "Person");
            assertSame(tree().getRoot(), objectFolder.getParent());
            assertTrue(objectFolder.getChildren().stream().anyMatch(leaf -> leaf.getValue() == bridge));
            assertTrue(personFolder.getChildren().stream().anyMatch(leaf -> leaf.getValue() == alice));
            assertFalse(objectFolder.getChildren().stream().anyMatch(leaf -> leaf.getValue() == alice));

            SplitPane root = showObject(bridge, 0);
            assertEquals(bridge.getUri(), ((TextField) find(root, "uriTextField")).getText());
            assertEquals(CBIM + "Object", ((TextField) find(root, "staticTypeField")).getText());
            assertEquals("Bridge", ((TextField) find(root, "nameTextField")).getText());

            showObjectsTab(1);
            assertTrue(StaticPropertiesPaneController.getInstance().objectPane.isVisible());
            assertFalse(StaticPropertiesPaneController.getInstance().connectionPane.isVisible());

            showObjectsTab(2);
            assertTrue(coins.navigator.canvas.CanvasController.getInstance().canvas.getChildren().stream()
                    .anyMatch(child -> child instanceof coins.navigator.canvas.DiagramNode diagramNode && diagramNode.getItem() == bridge));
        });
    }

    /**
     * The object is created as a cbim:CataloguePart and also typed with a subclass of it, so the
     * tree files it under that subclass's folder. Its header then shows it, and a name typed in
     * the field is written to the item at once, with no separate save step.
     */
    @Test
    void job19_aCataloguePartWithoutStaticTypeIsShownAndEditedUnderItsDynamicType() throws Exception {
        run(() -> {
            String ns = COINS20Navigator.getCoinsContainer().getInstanceNamespace();
            // Brick is created in the container's own model as a subclass of cbim:CataloguePart,
            // giving the object a dynamic type the tree can use as its folder.
            COINS20Navigator.getCoinsContainer().getJenaOntModel().createClass(ns + "Brick").addSuperClass(model().getResource(CBIM + "CataloguePart"));
            CoinsObjectItem brick = CoinsClassItem.getItem(CBIM + "CataloguePart").newInstance(COINS20Navigator.getNewUri());
            brick.getCoinsObject().addType(ns + "Brick");
            brick.setCoinsContainerObject(true);
            brick.setName("Loose brick");
            tree().refresh();
            // The container is new and holds no other Brick, so the first child of the Brick
            // folder is this object.
            tree().objectTreeView.getSelectionModel().select(tree().treeUriMap.get(ns + "Brick").getChildren().get(0));
            SplitPane root = showObjectsTab(0);
            assertEquals(brick.getUri(), ((TextField) find(root, "uriTextField")).getText());
            assertEquals("Loose brick", ((TextField) find(root, "nameTextField")).getText());
            ((TextField) find(root, "nameTextField")).setText("Brick B");
            assertEquals("Brick B", brick.getName());
        });
    }

    /**
     * Deletion must remove the object's statements in both directions, its tree leaf and the
     * header values, while leaving the object that pointed at it in place.
     */
    @Test
    void job21_deletingAnEntityRemovesItsStatementsAndLeaf() throws Exception {
        run(() -> {
            CoinsObjectItem doomed = containerObject("Object", "Doomed");
            CoinsObjectItem keeper = containerObject("Object", "Keeper");
            // The link from keeper makes doomed the object of a triple, so the later check on
            // statements pointing at doomed has something to catch.
            keeper.asObject().addHasConnections(doomed);
            SplitPane root = showObject(doomed, 0);
            ((Button) find(root, "deleteEntityButton")).fire();
            Resource resource = model().getResource(doomed.getUri());
            // The cast to RDFNode picks the listStatements(Resource, Property, RDFNode) overload;
            // each null there matches any value.
            assertFalse(model().listStatements(resource, null, (RDFNode) null).hasNext());
            assertFalse(model().listStatements(null, null, resource).hasNext());
            assertTrue(tree().getRoot().getChildren().stream().flatMap(folder -> folder.getChildren().stream())
                    .noneMatch(leaf -> leaf.getValue() == doomed));
            assertEquals("", ((TextField) find(root, "uriTextField")).getText());
            assertEquals("Keeper", keeper.getName());
        });
    }

    /**
     * Every header control is set through the UI and then read back through the item and the
     * model, including the creator and modifier links to two Person objects and the label of the
     * tree leaf.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job22_editingTheHeaderWritesNameUserIdDescriptionDatesCreatorAndModifier() throws Exception {
        run(() -> {
            CoinsObjectItem object = containerObject("Object", "Old name");
            CoinsObjectItem alice = containerObject("Person", "Alice");
            CoinsObjectItem bob = containerObject("Person", "Bob");
            SplitPane root = showObject(object, 0);
            ((TextField) find(root, "nameTextField")).setText("New name");
            ((TextField) find(root, "userIdTextField")).setText("U-7");
            ((TextArea) find(root, "descriptionTextArea")).setText("A description");
            ((TextField) find(root, "userIdTextField")).setText("");
            LocalDateTime created = LocalDateTime.of(2020, 3, 4, 5, 6);
            ((LocalDateTimePicker) find(root, "creationDatePicker")).setLocalDateTime(created.withDayOfMonth(1));
            clickDay(find(root, "creationDateTitledPane"), "4");
            LocalDateTime modified = LocalDateTime.of(2021, 7, 8, 9, 10);
            ((LocalDateTimePicker) find(root, "modificationDatePicker")).setLocalDateTime(modified.withDayOfMonth(1));
            // The same steps for the modification date: 2021-07-01 09:10 is shown, then day 8
            // gives 2021-07-08 09:10, equal to modified.
            clickDay(find(root, "modificationDateTitledPane"), "8");
            ((ComboBox<CoinsObjectItem>) find(root, "creatorComboBox")).setValue(alice);
            ((ComboBox<CoinsObjectItem>) find(root, "modifierComboBox")).setValue(bob);

            assertEquals("New name", object.getName());
            assertNull(object.getUserID());
            assertEquals("A description", object.getDescription());
            assertEquals(created, object.getCreationDate());
            assertEquals("2020-03-04", ((TitledPane) find(root, "creationDateTitledPane")).getText());
            assertEquals(modified, object.getModificationDate());
            assertTrue(has(object, CBIM + "creator", alice));
            assertTrue(has(object, CBIM + "modifier", bob));
            // The selected leaf's label, taken from its value's toString, follows the new name.
            assertEquals("New name", tree().objectTreeView.getSelectionModel().getSelectedItem().getValue().toString());
        });
    }

    /**
     * Each facet box toggles one rdf:type: firing the assembly box twice adds and then removes
     * cbim:Assembly, while the Part type set in between stays.
     */
    @Test
    void job23_facetBoxesAddAndRemoveTheFacetTypes() throws Exception {
        run(() -> {
            CoinsObjectItem object = containerObject("Object", "Faceted");
            SplitPane root = showObject(object, 0);
            CheckBox assembly = find(root, "assemblyCheckBox");
            CheckBox part = find(root, "partCheckBox");
            assembly.fire();
            part.fire();
            assertTrue(has(object, null, CBIM + "Assembly"));
            assertTrue(has(object, null, CBIM + "Part"));
            assembly.fire();
            assertFalse(has(object, null, CBIM + "Assembly"));
            assertTrue(object.isPart());
        });
    }

    /**
     * The next-version button stays hidden until the object is typed ExpiredEntity. Creating the
     * next version keeps the selection on the first object; the copy keeps the name but not the
     * expired type. The link button then selects the next version, and neither the link nor a
     * later tree refresh adds a second nextTrunkVersion to the first object.
     */
    @Test
    void job24_expiringAnObjectOffersItsNextVersionAndLinksToIt() throws Exception {
        run(() -> {
            CoinsObjectItem first = containerObject("Object", "Versioned");
            SplitPane root = showObject(first, 0);
            Button createNext = find(root, "createNextVersionButton");
            assertFalse(createNext.isVisible());
            ((CheckBox) find(root, "expiredEntityCheckBox")).fire();
            assertTrue(has(first, null, CBIM + "ExpiredEntity"));
            assertTrue(createNext.isVisible());
            createNext.fire();
            assertSame(first, selected());

            // The pattern only matches a ".0" at the very end, so a URI ending in pump.0 becomes
            // pump.1; a URI not ending in .0 stays as it is and the assertion that follows fails.
            String nextUri = first.getUri().replaceAll("\\.0$", ".1");
            CoinsObjectItem next = first.getNextTrunkVersion();
            assertEquals(nextUri, next.getUri());
            assertEquals("Versioned", next.getName());
            assertFalse(next.isExpiredEntity());

            // The first object is shown again; root is reused because the header fields are looked
            // up in the same split pane, which now also shows the next version field.
            showObject(first, 0);
            assertTrue(((TextField) find(root, "nextVersionTextField")).isVisible());
            ((Button) find(root, "linkToNextVersionButton")).fire();
            assertSame(next, selected());
            // Guards against the link writing a nextTrunkVersion onto the next version that points
            // at itself.
            assertFalse(has(next, CBIM + "nextTrunkVersion", next), "the link copies no version onto the next one");
            tree().refresh(); // as an edit of the new version does, e.g. a new simple property
            assertSame(next, selected());
            // Exactly one nextTrunkVersion leaves the first object after the link was followed and
            // the tree refreshed.
            assertEquals(1, model().listStatements(model().getResource(first.getUri()),
                    model().getProperty(CBIM + "nextTrunkVersion"), (RDFNode) null).toList().size());
        });
    }

    /**
     * The connection joint already links pipe. Adding it to pump through the combo writes pump
     * hasConnections joint and takes joint out of the choices; removing the table row drops only
     * pump's link and leaves the connection's own end in place.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job29_connectionsAreAddedToAndRemovedFromAnObject() throws Exception {
        run(() -> {
            CoinsObjectItem pump = containerObject("Object", "Pump");
            CoinsObjectItem pipe = containerObject("Object", "Pipe");
            CoinsObjectItem joint = containerObject("Connection", "Joint");
            joint.asConnection().addHasConnectedObjects(pipe);
            showObject(pump, 1);
            Node pane = StaticPropertiesPaneController.getInstance().objectPane;
            ComboBox<CoinsObjectItem> connections = find(pane, "connectionsComboBox");
            assertTrue(connections.getItems().contains(joint));
            connections.setValue(joint);
            ((Button) find(pane, "addConnectionButton")).fire();
            assertTrue(has(pump, CBIM + "hasConnections", joint));
            assertFalse(connections.getItems().contains(joint));
            TableView<ConnectionsTableRow> table = find(pane, "connectionsTableView");
            // The row shows the object at the other end of the connection, pipe, not the
            // connection itself.
            assertSame(pipe, table.getItems().get(0).getObjectItem());
            table.getSelectionModel().select(0);
            ((Button) find(pane, "removeConnectionButton")).fire();
            assertFalse(has(pump, CBIM + "hasConnections", joint));
            assertTrue(has(joint, CBIM + "hasConnectedObjects", pipe));
        });
    }

    /**
     * A plain Connection writes both ends as hasConnectedObjects, and clearing end one removes
     * only that end. A DirectedConnection uses the same pane with end one relabelled as its from
     * object and writes fromObject and toObject. End b is expired beforehand and is still accepted
     * as an end; its link button selects it in the tree.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job30_aConnectionsEndsAreSetClearedAndFollowed() throws Exception {
        run(() -> {
            CoinsObjectItem a = containerObject("Object", "End A");
            CoinsObjectItem b = containerObject("Object", "End B");
            CoinsObjectItem link = containerObject("Connection", "Link");
            CoinsObjectItem flow = containerObject("DirectedConnection", "Flow");
            b.setExpiredEntity(true);
            showObject(link, 1);
            // The same pane serves both connections, so the combos one and two found here are
            // reused once flow is shown.
            Node pane = StaticPropertiesPaneController.getInstance().connectionPane;
            assertTrue(pane.isVisible());
            ComboBox<CoinsObjectItem> one = find(pane, "object1ComboBox");
            ComboBox<CoinsObjectItem> two = find(pane, "object2ComboBox");
            one.setValue(a);
            two.setValue(b);
            assertTrue(has(link, CBIM + "hasConnectedObjects", a) && has(link, CBIM + "hasConnectedObjects", b));
            ((Button) find(pane, "clearObject1ComboBoxButton")).fire();
            assertFalse(has(link, CBIM + "hasConnectedObjects", a));
            assertTrue(has(link, CBIM + "hasConnectedObjects", b));

            showObject(flow, 1);
            // The label is compared with the resource bundle text, so the check does not depend on
            // which locale the bundle resolves to.
            assertEquals(COINS20Navigator.BUNDLE.getString("lbl_FromObject"), ((Label) find(pane, "object1Label")).getText());
            one.setValue(a);
            two.setValue(b);
            assertTrue(has(flow, CBIM + "fromObject", a) && has(flow, CBIM + "toObject", b));
            ((Button) find(pane, "clearObject1ComboBoxButton")).fire();
            assertFalse(has(flow, CBIM + "fromObject", a));
            ((Button) find(pane, "object2LinkButton")).fire();
            assertSame(b, selected());
        });
    }

    /**
     * The locator's three combos write translation, primaryOrientation and secondaryOrientation,
     * and one vector may fill two roles. Vector coordinates are read from text as floats: 1.5
     * gives 1.5f and -2 gives -2f.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job34_locatorVectorsAndVectorCoordinatesAreWritten() throws Exception {
        run(() -> {
            CoinsObjectItem locator = containerObject("CartesianLocator", "Placement");
            CoinsObjectItem origin = containerObject("Vector", "Origin");
            CoinsObjectItem axis = containerObject("Vector", "Axis");
            showObject(locator, 1);
            Node pane = StaticPropertiesPaneController.getInstance().cartesianLocatorPane;
            assertTrue(pane.isVisible());
            ((ComboBox<CoinsObjectItem>) find(pane, "translationComboBox")).setValue(origin);
            ((ComboBox<CoinsObjectItem>) find(pane, "primaryOrientationComboBox")).setValue(axis);
            ((ComboBox<CoinsObjectItem>) find(pane, "secondaryOrientationComboBox")).setValue(origin);
            assertTrue(has(locator, CBIM + "translation", origin));
            assertTrue(has(locator, CBIM + "primaryOrientation", axis));
            assertTrue(has(locator, CBIM + "secondaryOrientation", origin));

            showObject(axis, 1);
            Node vectorPane = StaticPropertiesPaneController.getInstance().vectorPane;
            ((TextField) find(vectorPane, "xCoordinateTextField")).setText("1.5");
            ((TextField) find(vectorPane, "yCoordinateTextField")).setText("-2");
            ((TextField) find(vectorPane, "zCoordinateTextField")).setText("3");
            ((TextField) find(vectorPane, "zCoordinateTextField")).setText("3x");
            assertEquals(1.5f, axis.asVectorItem().getXCoordinate());
            assertEquals(-2f, axis.asVectorItem().getYCoordinate());
            assertEquals(3f, axis.asVectorItem().getZCoordinate());
        });
    }

    /**
     * From the assembly side, the add button stays disabled until a part is picked; adding creates
     * a contains relation with the assembly as hasAssembly and the part partOf it, named
     * assembly.<contains>.part, and takes the part out of the choices. Removing the row unlinks
     * both directions. From the part side, adding an assembly creates a relation the same way, and
     * removing it unlinks both directions as well.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job37_partsAndAssembliesAreLinkedAndUnlinkedThroughContainsRelations() throws Exception {
        run(() -> {
            CoinsObjectItem wall = containerObject("Object", "Wall");
            wall.setAssembly(true);
            CoinsObjectItem brick = containerObject("Object", "Brick");
            brick.setPart(true);
            showObject(wall, 1);
            Node pane = tree().decompositionsPane;
            assertTrue(find(pane, "addPartButton").isDisabled(), "nothing picked");
            ((ComboBox<CoinsObjectItem>) find(pane, "partsComboBox")).setValue(brick);
            ((Button) find(pane, "addPartButton")).fire();
            // The brick is new, so the relation the add button just made is its only partOf value.
            CoinsObjectItem relation = brick.asPart().partOf().get(0);
            assertTrue(has(relation, CBIM + "hasAssembly", wall));
            assertFalse(((ComboBox<CoinsObjectItem>) find(pane, "partsComboBox")).getItems().contains(brick));
            assertEquals("Wall.<contains>.Brick", relation.getName());
            TableView<PartsTableRow> parts = find(pane, "partsTableView");
            assertSame(brick, parts.getItems().get(0).getPartItem());
            parts.getSelectionModel().select(0);
            ((Button) find(pane, "removePartButton")).fire();
            assertFalse(has(relation, CBIM + "hasAssembly", wall));
            assertFalse(has(brick, CBIM + "partOf", relation));

            CoinsObjectItem tower = containerObject("Object", "Tower");
            tower.setAssembly(true);
            showObject(brick, 1);
            assertTrue(find(pane, "addAssemblyButton").isDisabled(), "nothing picked");
            ((ComboBox<CoinsObjectItem>) find(pane, "assembliesComboBox")).setValue(tower);
            ((Button) find(pane, "addAssemblyButton")).fire();
            CoinsObjectItem towerRelation = tower.asAssembly().getHasContainsRelation().get(0);
            assertTrue(has(brick, CBIM + "partOf", towerRelation));
            TableView<AssembliesTableRow> assemblies = find(pane, "assembliesTableView");
            // The row is picked by its relation rather than by index, so the check does not rest
            // on the order of the assemblies table.
            assemblies.getSelectionModel().select(assemblies.getItems().stream()
                    .filter(row -> row.getContainsRelationItem() == towerRelation).findFirst().orElseThrow());
            ((Button) find(pane, "removeAssemblyButton")).fire();
            assertFalse(has(brick, CBIM + "partOf", towerRelation));
            assertFalse(has(towerRelation, CBIM + "hasAssembly", tower));
        });
    }

    /**
     * Two parts are added, then the first row is removed; the second row's cells then hold no data
     * and must not keep the name they showed.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job37_aRemovedPartLeavesNoNameInTheEmptiedRow() throws Exception {
        // fx returns the created item, which the run block below captures.
        CoinsObjectItem wall = fx(() -> containerObject("Object", "Short wall"));
        run(() -> {
            wall.setAssembly(true);
            CoinsObjectItem[] parts = {containerObject("Object", "Brick"), containerObject("Object", "Block")};
            for (CoinsObjectItem part : parts) {
                part.setPart(true);
            }
            showObject(wall, 1);
            for (CoinsObjectItem part : parts) {
                ((ComboBox<CoinsObjectItem>) find(tree().decompositionsPane, "partsComboBox")).setValue(part);
                ((Button) find(tree().decompositionsPane, "addPartButton")).fire();
            }
        });
        Thread.sleep(300); // the table draws both rows
        run(() -> {
            TableView<PartsTableRow> parts = find(tree().decompositionsPane, "partsTableView");
            parts.getSelectionModel().select(0);
            ((Button) find(tree().decompositionsPane, "removePartButton")).fire();
        });
        Thread.sleep(300); // the table draws the one row left
        // Removing Brick moves Block to row 0, and the cells of row 1 become empty. Each empty
        // cell must have null text, so none of them still shows Block.
        assertTrue(fx(() -> ((Node) find(tree().decompositionsPane, "partsTableView")).lookupAll(".table-cell").stream()
                .noneMatch(cell -> ((TableCell<?, ?>) cell).isEmpty() && ((TableCell<?, ?>) cell).getText() != null)));
    }

    /**
     * With grouping enabled, the third column of the parts table is visible and edits through a
     * combo cell. Picking a group for the relation writes groupedBy and ties the group to the wall
     * through belongsToAssembly; picking another group moves the relation there and takes it out
     * of the first group's groups.
     */
    @Test
    @SuppressWarnings("unchecked")
    void job38_aContainsRelationIsGroupedFromTheGroupedByColumn() throws Exception {
        run(() -> {
            CoinsObjectItem wall = containerObject("Object", "Grouped wall");
            wall.setAssembly(true);
            CoinsObjectItem brick = containerObject("Object", "Grouped brick");
            brick.setPart(true);
            CoinsObjectItem course = containerObject("ContainsRelationGroup", "Course");
            CoinsObjectItem nextCourse = containerObject("ContainsRelationGroup", "Next course");
            showObject(wall, 1);
            Node pane = tree().decompositionsPane;
            ((ComboBox<CoinsObjectItem>) find(pane, "partsComboBox")).setValue(brick);
            ((Button) find(pane, "addPartButton")).fire();
            ((CheckBox) find(pane, "enableGroupingCheckBox")).fire();
            TableView<PartsTableRow> parts = find(pane, "partsTableView");
            // The grouped-by column is taken as the third column of the parts table.
            TableColumn<PartsTableRow, CoinsObjectItem> groupedBy = (TableColumn<PartsTableRow, CoinsObjectItem>) parts.getColumns().get(2);
            assertTrue(groupedBy.isVisible());
            assertTrue(groupedBy.getCellFactory().call(groupedBy) instanceof ComboBoxTableCell);
            // A commit event built by hand for row 0 with the value course reaches the column's
            // edit commit handler the way an edit in the combo cell would.
            Event.fireEvent(groupedBy, new TableColumn.CellEditEvent<>(parts, new TablePosition<>(parts, 0, groupedBy),
                    TableColumn.editCommitEvent(), course));
            CoinsObjectItem relation = brick.asPart().partOf().get(0);
            assertTrue(has(relation, CBIM + "groupedBy", course));
            assertTrue(has(course, CBIM + "belongsToAssembly", wall));
            Event.fireEvent(groupedBy, new TableColumn.CellEditEvent<>(parts, new TablePosition<>(parts, 0, groupedBy),
                    TableColumn.editCommitEvent(), nextCourse));
            assertTrue(has(relation, CBIM + "groupedBy", nextCourse));
            assertFalse(course.asContainsRelationGroup().getGroups().contains(relation));
        });
    }

    /**
     * An object whose URI lies outside the instance namespace is still shown, but its header is
     * read only: the name cannot be edited, and delete, the expired box and the date pane are
     * disabled.
     */
    @Test
    void objectsOutsideTheInstanceNamespaceAreShownReadOnly() throws Exception {
        run(() -> {
            CoinsObjectItem foreign = CoinsClassItem.getItem(CBIM + "Object").newInstance("http://other.example.com/library#pump.0");
            foreign.setCoinsContainerObject(true);
            foreign.setName("Library pump");
            // Marked expired so that the hidden next-version button shows the read-only state and
            // not just an unexpired object.
            foreign.setExpiredEntity(true);
            SplitPane root = showObject(foreign, 0);
            assertEquals("Library pump", ((TextField) find(root, "nameTextField")).getText());
            assertFalse(((TextField) find(root, "nameTextField")).isEditable());
            assertTrue(find(root, "deleteEntityButton").isDisabled());
            assertTrue(find(root, "expiredEntityCheckBox").isDisabled());
            assertFalse(find(root, "createNextVersionButton").isVisible());
            assertTrue(find(root, "creationDateTitledPane").isDisabled());
        });
    }
}
