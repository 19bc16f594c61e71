package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import java.util.Objects;
import java.util.UUID;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import jfxtras.scene.control.LocalDateTimePicker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Objects tab: tree, object header, facets, versions, static property panes, decompositions (jobs 19, 21-24, 29, 30, 34, 37, 38). */
public class ObjectsTest extends NavigatorTest {

    static final String CBIM = CoinsItem.CBIM20;

    @BeforeEach
    void container() throws Exception {
        newContainer("http://example.com/objects-" + UUID.randomUUID() + ".rdf");
    }

    static ObjectTreeTabController tree() {
        return ObjectTreeTabController.getInstance();
    }

    /** A named container object of a cbim class, made as the New entity dialog makes one. */
    public static CoinsObjectItem entity(String className, String name) {
        CoinsObjectItem item = CoinsClassItem.getItem(CBIM + className).newInstance(COINS20Navigator.getNewUri());
        item.setCoinsContainerObject(true);
        item.setName(name);
        return item;
    }

    /** The Objects tab's content, shown, with its inner tab (0 object, 1 properties, 2 canvas) selected. */
    public static SplitPane objects(int innerTab) {
        TabPane main = (TabPane) ((BorderPane) COINS20Navigator.navigator.getStage().getScene().getRoot()).getCenter();
        Tab objectsTab = main.getTabs().stream().filter(tab -> "Objects".equals(tab.getText())).findFirst().orElseThrow();
        main.getSelectionModel().select(objectsTab);
        SplitPane root = (SplitPane) objectsTab.getContent();
        ((TabPane) root.getItems().get(1)).getSelectionModel().select(innerTab);
        root.applyCss();
        root.layout();
        return root;
    }

    /** Refreshes the tree and clicks the object's leaf, on the given inner tab. */
    public static SplitPane show(CoinsObjectItem item, int innerTab) {
        tree().refresh();
        tree().objectTreeView.getSelectionModel().select(tree().treeUriMap.get(item.getUri()));
        return objects(innerTab);
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Node root, String id) {
        root.applyCss();
        return (T) Objects.requireNonNull(root.lookup("#" + id), id);
    }

    static Model model() {
        return COINS20Navigator.getCoinsContainer().getJenaOntModel();
    }

    static boolean has(CoinsObjectItem subject, String property, Object object) {
        Model model = model();
        RDFNode node = object instanceof CoinsObjectItem item ? model.getResource(item.getUri())
                : object instanceof String uri ? model.getResource(uri) : null;
        return model.contains(model.getResource(subject.getUri()), property == null ? RDF.type : model.getProperty(property), node);
    }

    public static CoinsObjectItem selected() {
        return (CoinsObjectItem) tree().objectTreeView.getSelectionModel().getSelectedItem().getValue();
    }

    public static void click(Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    @Test
    void job19_objectsAreListedInFoldersPerStaticTypeAndShownWhenSelected() throws Exception {
        run(() -> {
            CoinsObjectItem bridge = entity("Object", "Bridge");
            CoinsObjectItem alice = entity("Person", "Alice");
            tree().refresh();
            TreeItem<CoinsItem> objectFolder = tree().treeUriMap.get(CBIM + "Object");
            TreeItem<CoinsItem> personFolder = tree().treeUriMap.get(CBIM + "Person");
            assertSame(tree().getRoot(), objectFolder.getParent());
            assertTrue(objectFolder.getChildren().stream().anyMatch(leaf -> leaf.getValue() == bridge));
            assertTrue(personFolder.getChildren().stream().anyMatch(leaf -> leaf.getValue() == alice));
            assertFalse(objectFolder.getChildren().stream().anyMatch(leaf -> leaf.getValue() == alice));

            SplitPane root = show(bridge, 0);
            assertEquals(bridge.getUri(), ((TextField) node(root, "uriTextField")).getText());
            assertEquals(CBIM + "Object", ((TextField) node(root, "staticTypeField")).getText());
            assertEquals("Bridge", ((TextField) node(root, "nameTextField")).getText());

            objects(1);
            assertTrue(StaticPropertiesPaneController.getInstance().objectPane.isVisible());
            assertFalse(StaticPropertiesPaneController.getInstance().connectionPane.isVisible());

            objects(2);
            assertTrue(coins.navigator.canvas.CanvasController.getInstance().canvas.getChildren().stream()
                    .anyMatch(child -> child instanceof coins.navigator.canvas.DiagramNode diagramNode && diagramNode.getItem() == bridge));
        });
    }

    @Test
    void job21_deletingAnEntityRemovesItsStatementsAndLeaf() throws Exception {
        run(() -> {
            CoinsObjectItem doomed = entity("Object", "Doomed");
            CoinsObjectItem keeper = entity("Object", "Keeper");
            keeper.asObject().addHasConnections(doomed);
            SplitPane root = show(doomed, 0);
            ((Button) node(root, "deleteEntityButton")).fire();
            Resource resource = model().getResource(doomed.getUri());
            assertFalse(model().listStatements(resource, null, (RDFNode) null).hasNext());
            assertFalse(model().listStatements(null, null, resource).hasNext());
            assertTrue(tree().getRoot().getChildren().stream().flatMap(folder -> folder.getChildren().stream())
                    .noneMatch(leaf -> leaf.getValue() == doomed));
            assertEquals("Keeper", keeper.getName());
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void job22_editingTheHeaderWritesNameUserIdDescriptionDatesCreatorAndModifier() throws Exception {
        run(() -> {
            CoinsObjectItem object = entity("Object", "Old name");
            CoinsObjectItem alice = entity("Person", "Alice");
            CoinsObjectItem bob = entity("Person", "Bob");
            SplitPane root = show(object, 0);
            ((TextField) node(root, "nameTextField")).setText("New name");
            ((TextField) node(root, "userIdTextField")).setText("U-7");
            ((TextArea) node(root, "descriptionTextArea")).setText("A description");
            ((TextField) node(root, "userIdTextField")).setText("");
            LocalDateTime created = LocalDateTime.of(2020, 3, 4, 5, 6);
            LocalDateTimePicker creationDatePicker = node(root, "creationDatePicker");
            creationDatePicker.setLocalDateTime(created);
            click(creationDatePicker);
            LocalDateTime modified = LocalDateTime.of(2021, 7, 8, 9, 10);
            LocalDateTimePicker modificationDatePicker = node(root, "modificationDatePicker");
            modificationDatePicker.setLocalDateTime(modified);
            click(modificationDatePicker);
            ((ComboBox<CoinsObjectItem>) node(root, "creatorComboBox")).setValue(alice);
            ((ComboBox<CoinsObjectItem>) node(root, "modifierComboBox")).setValue(bob);

            assertEquals("New name", object.getName());
            assertNull(object.getUserID());
            assertEquals("A description", object.getDescription());
            assertEquals(created, object.getCreationDate());
            assertEquals(modified, object.getModificationDate());
            assertTrue(has(object, CBIM + "creator", alice));
            assertTrue(has(object, CBIM + "modifier", bob));
            assertEquals("New name", tree().objectTreeView.getSelectionModel().getSelectedItem().getValue().toString());
        });
    }

    @Test
    void job23_facetBoxesAddAndRemoveTheFacetTypes() throws Exception {
        run(() -> {
            CoinsObjectItem object = entity("Object", "Faceted");
            SplitPane root = show(object, 0);
            CheckBox assembly = node(root, "assemblyCheckBox");
            CheckBox part = node(root, "partCheckBox");
            assembly.fire();
            part.fire();
            assertTrue(has(object, null, CBIM + "Assembly"));
            assertTrue(has(object, null, CBIM + "Part"));
            assembly.fire();
            assertFalse(has(object, null, CBIM + "Assembly"));
            assertTrue(object.isPart());
        });
    }

    @Test
    void job24_expiringAnObjectOffersItsNextVersionAndLinksToIt() throws Exception {
        run(() -> {
            CoinsObjectItem first = entity("Object", "Versioned");
            SplitPane root = show(first, 0);
            Button createNext = node(root, "createNextVersionButton");
            assertFalse(createNext.isVisible());
            ((CheckBox) node(root, "expiredEntityCheckBox")).fire();
            assertTrue(has(first, null, CBIM + "ExpiredEntity"));
            assertTrue(createNext.isVisible());
            createNext.fire();

            String nextUri = first.getUri().replaceAll("\\.0$", ".1");
            CoinsObjectItem next = first.getNextTrunkVersion();
            assertEquals(nextUri, next.getUri());
            assertEquals("Versioned", next.getName());
            assertFalse(next.isExpiredEntity());

            show(first, 0);
            assertTrue(((TextField) node(root, "nextVersionTextField")).isVisible());
            ((Button) node(root, "linkToNextVersionButton")).fire();
            assertSame(next, selected());
            assertEquals(1, model().listStatements(model().getResource(first.getUri()),
                    model().getProperty(CBIM + "nextTrunkVersion"), (RDFNode) null).toList().size());
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void job29_connectionsAreAddedToAndRemovedFromAnObject() throws Exception {
        run(() -> {
            CoinsObjectItem pump = entity("Object", "Pump");
            CoinsObjectItem pipe = entity("Object", "Pipe");
            CoinsObjectItem joint = entity("Connection", "Joint");
            joint.asConnection().addHasConnectedObjects(pipe);
            show(pump, 1);
            Node pane = StaticPropertiesPaneController.getInstance().objectPane;
            ComboBox<CoinsObjectItem> connections = node(pane, "connectionsComboBox");
            assertTrue(connections.getItems().contains(joint));
            connections.setValue(joint);
            ((Button) node(pane, "addConnectionButton")).fire();
            assertTrue(has(pump, CBIM + "hasConnections", joint));
            assertFalse(connections.getItems().contains(joint));
            TableView<ConnectionsTableRow> table = node(pane, "connectionsTableView");
            assertSame(pipe, table.getItems().get(0).getObjectItem());
            table.getSelectionModel().select(0);
            ((Button) node(pane, "removeConnectionButton")).fire();
            assertFalse(has(pump, CBIM + "hasConnections", joint));
            assertTrue(has(joint, CBIM + "hasConnectedObjects", pipe));
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void job30_aConnectionsEndsAreSetClearedAndFollowed() throws Exception {
        run(() -> {
            CoinsObjectItem a = entity("Object", "End A");
            CoinsObjectItem b = entity("Object", "End B");
            CoinsObjectItem link = entity("Connection", "Link");
            CoinsObjectItem flow = entity("DirectedConnection", "Flow");
            b.setExpiredEntity(true);
            show(link, 1);
            Node pane = StaticPropertiesPaneController.getInstance().connectionPane;
            assertTrue(pane.isVisible());
            ComboBox<CoinsObjectItem> one = node(pane, "object1ComboBox");
            ComboBox<CoinsObjectItem> two = node(pane, "object2ComboBox");
            one.setValue(a);
            two.setValue(b);
            assertTrue(has(link, CBIM + "hasConnectedObjects", a) && has(link, CBIM + "hasConnectedObjects", b));
            ((Button) node(pane, "clearObject1ComboBoxButton")).fire();
            assertFalse(has(link, CBIM + "hasConnectedObjects", a));
            assertTrue(has(link, CBIM + "hasConnectedObjects", b));

            show(flow, 1);
            assertEquals(COINS20Navigator.BUNDLE.getString("lbl_FromObject"), ((Label) node(pane, "object1Label")).getText());
            one.setValue(a);
            two.setValue(b);
            assertTrue(has(flow, CBIM + "fromObject", a) && has(flow, CBIM + "toObject", b));
            ((Button) node(pane, "object2LinkButton")).fire();
            assertSame(b, selected());
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void job34_locatorVectorsAndVectorCoordinatesAreWritten() throws Exception {
        run(() -> {
            CoinsObjectItem locator = entity("CartesianLocator", "Placement");
            CoinsObjectItem origin = entity("Vector", "Origin");
            CoinsObjectItem axis = entity("Vector", "Axis");
            show(locator, 1);
            Node pane = StaticPropertiesPaneController.getInstance().cartesianLocatorPane;
            assertTrue(pane.isVisible());
            ((ComboBox<CoinsObjectItem>) node(pane, "translationComboBox")).setValue(origin);
            ((ComboBox<CoinsObjectItem>) node(pane, "primaryOrientationComboBox")).setValue(axis);
            ((ComboBox<CoinsObjectItem>) node(pane, "secondaryOrientationComboBox")).setValue(origin);
            assertTrue(has(locator, CBIM + "translation", origin));
            assertTrue(has(locator, CBIM + "primaryOrientation", axis));
            assertTrue(has(locator, CBIM + "secondaryOrientation", origin));

            show(axis, 1);
            Node vectorPane = StaticPropertiesPaneController.getInstance().vectorPane;
            ((TextField) node(vectorPane, "xCoordinateTextField")).setText("1.5");
            ((TextField) node(vectorPane, "yCoordinateTextField")).setText("-2");
            ((TextField) node(vectorPane, "zCoordinateTextField")).setText("3");
            ((TextField) node(vectorPane, "zCoordinateTextField")).setText("3x");
            assertEquals(1.5f, axis.asVectorItem().getXCoordinate());
            assertEquals(-2f, axis.asVectorItem().getYCoordinate());
            assertEquals(3f, axis.asVectorItem().getZCoordinate());
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void job37_partsAndAssembliesAreLinkedAndUnlinkedThroughContainsRelations() throws Exception {
        run(() -> {
            CoinsObjectItem wall = entity("Object", "Wall");
            wall.setAssembly(true);
            CoinsObjectItem brick = entity("Object", "Brick");
            brick.setPart(true);
            show(wall, 1);
            Node pane = tree().decompositionsPane;
            ((ComboBox<CoinsObjectItem>) node(pane, "partsComboBox")).setValue(brick);
            ((Button) node(pane, "addPartButton")).fire();
            CoinsObjectItem relation = brick.asPart().partOf().get(0);
            assertTrue(has(relation, CBIM + "hasAssembly", wall));
            assertFalse(((ComboBox<CoinsObjectItem>) node(pane, "partsComboBox")).getItems().contains(brick));
            assertEquals("Wall.<contains>.Brick", relation.getName());
            TableView<PartsTableRow> parts = node(pane, "partsTableView");
            assertSame(brick, parts.getItems().get(0).getPartItem());
            parts.getSelectionModel().select(0);
            ((Button) node(pane, "removePartButton")).fire();
            assertFalse(has(relation, CBIM + "hasAssembly", wall));

            CoinsObjectItem tower = entity("Object", "Tower");
            tower.setAssembly(true);
            show(brick, 1);
            ((ComboBox<CoinsObjectItem>) node(pane, "assembliesComboBox")).setValue(tower);
            ((Button) node(pane, "addAssemblyButton")).fire();
            CoinsObjectItem towerRelation = tower.asAssembly().getHasContainsRelation().get(0);
            assertTrue(has(brick, CBIM + "partOf", towerRelation));
            TableView<AssembliesTableRow> assemblies = node(pane, "assembliesTableView");
            assemblies.getSelectionModel().select(assemblies.getItems().stream()
                    .filter(row -> row.getContainsRelationItem() == towerRelation).findFirst().orElseThrow());
            ((Button) node(pane, "removeAssemblyButton")).fire();
            assertFalse(has(brick, CBIM + "partOf", towerRelation));
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void job38_aContainsRelationIsGroupedFromTheGroupedByColumn() throws Exception {
        run(() -> {
            CoinsObjectItem wall = entity("Object", "Grouped wall");
            wall.setAssembly(true);
            CoinsObjectItem brick = entity("Object", "Grouped brick");
            brick.setPart(true);
            CoinsObjectItem course = entity("ContainsRelationGroup", "Course");
            show(wall, 1);
            Node pane = tree().decompositionsPane;
            ((ComboBox<CoinsObjectItem>) node(pane, "partsComboBox")).setValue(brick);
            ((Button) node(pane, "addPartButton")).fire();
            ((CheckBox) node(pane, "enableGroupingCheckBox")).fire();
            TableView<PartsTableRow> parts = node(pane, "partsTableView");
            TableColumn<PartsTableRow, CoinsObjectItem> groupedBy = (TableColumn<PartsTableRow, CoinsObjectItem>) parts.getColumns().get(2);
            assertTrue(groupedBy.isVisible());
            assertTrue(groupedBy.getCellFactory().call(groupedBy) instanceof ComboBoxTableCell);
            Event.fireEvent(groupedBy, new TableColumn.CellEditEvent<>(parts, new TablePosition<>(parts, 0, groupedBy),
                    TableColumn.editCommitEvent(), course));
            CoinsObjectItem relation = brick.asPart().partOf().get(0);
            assertTrue(has(relation, CBIM + "groupedBy", course));
            assertTrue(has(course, CBIM + "belongsToAssembly", wall));
        });
    }

    @Test
    void objectsOutsideTheInstanceNamespaceAreShownReadOnly() throws Exception {
        run(() -> {
            CoinsObjectItem foreign = CoinsClassItem.getItem(CBIM + "Object").newInstance("http://other.example.com/library#pump.0");
            foreign.setCoinsContainerObject(true);
            foreign.setName("Library pump");
            foreign.setExpiredEntity(true);
            SplitPane root = show(foreign, 0);
            assertEquals("Library pump", ((TextField) node(root, "nameTextField")).getText());
            assertFalse(((TextField) node(root, "nameTextField")).isEditable());
            assertTrue(node(root, "deleteEntityButton").isDisabled());
            assertTrue(node(root, "expiredEntityCheckBox").isDisabled());
            assertFalse(node(root, "createNextVersionButton").isVisible());
            assertTrue(node(root, "creationDateTitledPane").isDisabled());
        });
    }
}
