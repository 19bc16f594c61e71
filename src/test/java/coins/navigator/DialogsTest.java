/*
 * Drives five creation dialogs of the navigator end to end: each test makes a fresh container,
 * opens a dialog from the control a user would click, fills its fields, fires Create and then
 * checks the triples written to the container's instance Jena model and the state of the trees,
 * tables and buttons. Static helpers find buttons by their text, poll a condition, add own classes
 * or persons to the instance model and read restrictions back as strings. Every model check goes
 * through instanceModel(), which looks up the current container on each call, so a check made
 * after a new container is created sees that container.
 */
package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.OWL2;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.stage.Window;

import jfxtras.scene.control.LocalDateTimePicker;

import nl.coinsweb.sdk.FileManager;

import org.junit.jupiter.api.Test;

/**
 * The five dialogs (jobs 1, 10, 13, 16, 20), each opened from its control in the main window,
 * filled as a user does and confirmed with Create.
 */
@SuppressWarnings("unchecked")
class DialogsTest extends NavigatorTest {

    /** The button (or toggle) with this text below root. */
    static ButtonBase button(Parent root, String text) {
        // Depth-first search over the child list: a node's own descendants are searched before its
        // later siblings, so when several buttons share a text, the first one in that order wins.
        for (Node child : root.getChildrenUnmodifiable()) {
            // The Labeled cast always holds, since every ButtonBase is a Labeled; a button whose
            // text is null never matches, while a null text argument throws.
            if (child instanceof ButtonBase button && text.equals(((Labeled) button).getText())) {
                return button;
            }
            if (child instanceof Parent parent) {
                ButtonBase found = button(parent, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no button below root has the text; callers such as button(main,
        // "New").fire() then fail with a NullPointerException.
        return null;
    }

    /**
     * Polls up to 300 times with 100 ms sleeps, about 30 seconds in all. It then asserts the
     * condition once more, so a condition that never turns true fails the test instead of hanging
     * it.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The loop stops as soon as the condition returns true; otherwise it sleeps and tries
        // again.
        for (int i = 0; i < 300 && !fx(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(fx(condition));
    }

    /**
     * Fetches the container and its instance namespace anew on each call, so after a new container
     * is made this returns the new model, not an earlier one.
     */
    static OntModel instanceModel() {
        return COINS20Navigator.getCoinsContainer().getJenaOntModel(
            COINS20Navigator.getCoinsContainer().getInstanceNamespace());
    }

    /**
     * The property URI is CBIM followed by the name. Jena's getProperty gives a Property even when
     * no triple uses it, so the lookup alone does not fail.
     */
    static Property cbim(String name) {
        return instanceModel().getProperty(CBIM + name);
    }

    /** A person to pick as creator. */
    static CoinsObjectItem person(String name) throws Exception {
        // The instance creation and setName run together in one fx call, and the new item is
        // returned to the test for the creator combo boxes.
        return fx(() -> {
            // The person is made as an instance of the cbim Person class item, under a URI from
            // getNewUri.
            CoinsObjectItem person = CoinsClassItem.getItem(CBIM + "Person").newInstance(COINS20Navigator.getNewUri());
            person.setName(name);
            return person;
        });
    }

    /**
     * Walks the class tree to the URI with open(...) and selects it; newSubclassButton and the
     * restriction toggle buttons then act on this selection.
     */
    static void selectClass(String uri) throws Exception {
        run(() -> {
            ClassTreeTabController tab = ClassTreeTabController.getInstance();
            tab.classTreeView.getSelectionModel().select(open(tab.classTreeView.getRoot(), uri));
        });
    }

    /** A class of the container's own namespace under a cbim class, as a user made it before. */
    static String ownClass(String localId, String cbimSuperClass) throws Exception {
        String uri = COINS20Navigator.getCoinsContainer().getInstanceNamespace() + localId;
        run(() -> {
            OntModel model = instanceModel();
            // createClass adds the rdf:type owl:Class triple, and add links the class as
            // rdfs:subClassOf the cbim class; both go straight into the model.
            model.add(model.createClass(uri), RDFS.subClassOf, model.getResource(CBIM + cbimSuperClass));
            // The tree is refreshed after the triples are written, because the model was edited
            // directly rather than through the tree.
            ClassTreeTabController.getInstance().refresh();
        });
        return uri;
    }

    /** Selects the tab with this fx:id in the first tab pane below root that has it. */
    static void selectTab(Parent root, String id) {
        // lookupAll(".tab-pane") matches by style class, so nested tab panes are searched too; the
        // first tab in lookup order whose id matches is selected.
        for (Node node : root.lookupAll(".tab-pane")) {
            for (Tab tab : ((TabPane) node).getTabs()) {
                if (id.equals(tab.getId())) {
                    ((TabPane) node).getSelectionModel().select(tab);
                    return;
                }
            }
        }
        // A wrong id fails the test here instead of silently leaving the previous tab selected.
        throw new AssertionError("no tab " + id);
    }

    @Test
    void newModelDialogMakesAnEmptyContainerThatEveryTabShows() throws Exception {
        // The main window's root serves for button lookups by text and for the cursor checks.
        Parent main = fx(() -> COINS20Navigator.navigator.getStage().getScene().getRoot());
        // A previous container with an own class and a selected object.
        newContainer("http://example.org/dialogs/previous.rdf");
        // The own class and the shown object let the final checks prove that the new container
        // drops both.
        String wallTypeA = ownClass("WallTypeA", "Object");
        run(() -> showObject(containerObject("Object", "Old wall"), 0));
        run(() -> {
            // As at start, before any container exists.
            ObjectTreeTabController.getInstance().newEntityButton.setDisable(true);
            MainFrameController.getInstance().exportModelButton.setDisable(true);
            button(main, "New").fire();
        });
        Parent dialog = dialog("lbl_NewModelDialog");
        TextField nameSpace = find(dialog, "nameSpaceField");
        TextField name = find(dialog, "modelNameField");
        ButtonBase create = find(dialog, "createButton");
        run(() -> nameSpace.setText("http://example.org/dialogs/"));
        // With only the namespace typed, Create stays disabled; typing the model name enables it.
        assertTrue(fx(create::isDisabled));
        run(() -> name.setText("house"));
        assertEquals("http://example.org/dialogs/house.rdf", fx(() -> ((TextField) find(dialog, "modelUriField")).getText()));
        assertFalse(fx(create::isDisabled));

        // With a temporary container folder that can't be made, Create fails: the cursors come back, the
        // error shows and the dialog stays open for another try.
        Path before = FileManager.TEMP_ZIP_PATH;
        // A regular file is used as a parent folder, so resolving "containers" below it names a
        // folder that can't be created.
        Path blocked = Files.createTempFile("navigator", ".txt");
        // This is a static field, so the changed path holds for the whole JVM until the finally
        // block restores it.
        FileManager.TEMP_ZIP_PATH = blocked.resolve("containers");
        try {
            run(create::fire);
            // The window with a DialogPane root is the error alert that the failed Create shows.
            waitUntil(() -> Window.getWindows().stream().anyMatch(window -> window.getScene().getRoot() instanceof DialogPane));
        } finally {
            // Restoring the path and deleting the file in finally keeps later tests on the real
            // folder even when the wait fails.
            FileManager.TEMP_ZIP_PATH = before;
            Files.delete(blocked);
        }
        run(() -> {
            assertEquals(Cursor.DEFAULT, main.getScene().getCursor());
            assertEquals(Cursor.DEFAULT, dialog.getScene().getCursor());
            assertTrue(dialog.getScene().getWindow().isShowing());
            // A copy of the window list is iterated, because firing OK closes the alert and so
            // changes Window.getWindows() during the loop.
            for (Window window : List.copyOf(Window.getWindows())) {
                if (window.getScene().getRoot() instanceof DialogPane pane) {
                    ((ButtonBase) pane.lookupButton(ButtonType.OK)).fire();
                }
            }
        });
        // The failed Create left the previous container in place.
        assertEquals("http://example.org/dialogs/previous.rdf#", COINS20Navigator.getCoinsContainer().getInstanceNamespace());

        run(create::fire);
        // The second Create, with the real temp path, closes the dialog; waiting for its window to
        // hide shows that it finished.
        waitUntil(() -> !dialog.getScene().getWindow().isShowing());

        // The new instance namespace is the model URI plus "#".
        assertEquals("http://example.org/dialogs/house.rdf#", COINS20Navigator.getCoinsContainer().getInstanceNamespace());
        assertEquals(COINS20Navigator.getCoinsContainer().getContainerId(), fx(() -> ((TextField) find(main, "containerIdTextField")).getText()));
        assertFalse(fx(() -> ObjectTreeTabController.getInstance().newEntityButton.isDisabled()));
        assertFalse(fx(() -> MainFrameController.getInstance().exportModelButton.isDisabled()));
        // The container tab's model table lists the new model by namespace.
        assertTrue(fx(() -> ((TableView<ContainerTabModelsController.ModelTableRow>) find(main, "modelTableView")).getItems()
            .stream().anyMatch(row -> row.getNameSpace().equals("http://example.org/dialogs/house.rdf#"))));
        // The class and property trees show the cbim classes and properties, while the object tree
        // is empty, the previous own class is gone and no object stays selected.
        assertNotNull(fx(() -> open(ClassTreeTabController.getInstance().classTreeView.getRoot(), CBIM + "Object")));
        assertNotNull(fx(() -> open(PropertyTreeTabController.getInstance().propertyTreeView.getRoot(), CBIM + "hasConnections")));
        assertTrue(fx(() -> ObjectTreeTabController.getInstance().getRoot().getChildren().isEmpty()));
        assertNull(fx(() -> open(ClassTreeTabController.getInstance().classTreeView.getRoot(), wallTypeA)));
        assertNull(fx(() -> ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().getSelectedItem()));
    }

    @Test
    void newClassDialogMakesASubclassWithItsDetails() throws Exception {
        assertTrue(classEditsOffAtStart, "no New subclass or Delete before a container");
        newContainer("http://example.org/dialogs/classes.rdf");
        String ns = COINS20Navigator.getCoinsContainer().getInstanceNamespace();
        String pump = ownClass("Pump", "CataloguePart");
        CoinsObjectItem creator = person("Ann");
        selectClass(CBIM + "Object");
        // Opens the class dialog for a subclass of the selected cbim Object.
        run(() -> ClassTreeTabController.getInstance().newSubclassButton.fire());
        Parent dialog = dialog("lbl_NewClassDialog");
        run(() -> {
            ((ButtonBase) find(dialog, "guidToggleButton")).fire();
            ((TextField) find(dialog, "localIdTextField")).setText("Valve");
            ((TextField) find(dialog, "versionIdTextField")).setText("2");
            ((CheckBox) find(dialog, "abstractCheckBox")).setSelected(true);
            ((ComboBox<CoinsClassItem>) find(dialog, "dynamicTypeCBox")).setValue(CoinsClassItem.getItem(pump));
            ((ButtonBase) find(dialog, "addDynamicTypeButton")).fire();
            ((CheckBox) find(dialog, "assemblyCheckBox")).setSelected(true);
            TextField name = find(dialog, "classNameField");
            TextArea description = find(dialog, "descriptionTextArea");
            // These texts are typed while the language combo boxes still show their first
            // language; the checks below expect them as "en" literals.
            name.setText("Valve");
            description.setText("Shuts a pipe");
            ((ComboBox<String>) find(dialog, "labelComboBox")).setValue("nl");
            ((ComboBox<String>) find(dialog, "commentComboBox")).setValue("nl");
            // After both combos switch to "nl", the same fields take the Dutch texts. The checks
            // expect both the "en" and the "nl" literals, so the switch keeps the earlier text
            // rather than overwriting it.
            name.setText("Klep");
            description.setText("Sluit een buis");
            ((DatePicker) find(dialog, "creationDatePicker")).setValue(LocalDate.of(2020, 5, 17));
            ((ComboBox<CoinsObjectItem>) find(dialog, "creatorCBox")).setValue(creator);
            button(dialog, "Create").fire();
        });

        OntModel model = instanceModel();
        Resource valve = model.getResource(ns + "Valve");
        assertTrue(model.contains(valve, RDF.type, OWL.Class));
        // Three superclasses: the selected parent Object, the dynamic type Pump added with
        // addDynamicTypeButton, and Assembly from the assembly check box.
        for (String superClass : List.of(CBIM + "Object", pump, CBIM + "Assembly")) {
            assertTrue(model.contains(valve, RDFS.subClassOf, model.getResource(superClass)), superClass);
        }
        assertTrue(model.contains(valve, RDFS.label, model.createLiteral("Valve", "en")));
        assertTrue(model.contains(valve, RDFS.label, model.createLiteral("Klep", "nl")));
        assertTrue(model.contains(valve, RDFS.comment, model.createLiteral("Shuts a pipe", "en")));
        assertTrue(model.contains(valve, RDFS.comment, model.createLiteral("Sluit een buis", "nl")));
        // The version field is stored as the string "2", and the abstract box as isClassAbstract;
        // isClassExtendable is expected true although no field for it was set here.
        assertEquals("2", valve.getProperty(cbim("classVersionID")).getString());
        assertTrue(valve.getProperty(cbim("isClassAbstract")).getBoolean());
        assertTrue(valve.getProperty(cbim("isClassExtendable")).getBoolean());
        // Only the date prefix is compared, so the lexical form may carry more after "2020-05-17".
        assertTrue(valve.getProperty(cbim("classCreationDate")).getLiteral().getLexicalForm().startsWith("2020-05-17"));
        assertEquals(creator.getUri(), valve.getProperty(cbim("classCreator")).getResource().getURI());
        assertNotNull(fx(() -> open(ClassTreeTabController.getInstance().classTreeView.getRoot(), ns + "Valve")));

        // Opened again (the dialog is reused) under Valve: an empty form that offers the classes made since.
        String pipe = ownClass("Pipe", "CataloguePart");
        // The dialog is opened a second time, now under the new Valve class.
        selectClass(ns + "Valve");
        run(() -> ClassTreeTabController.getInstance().newSubclassButton.fire());
        run(() -> {
            // The reused dialog comes back with an empty name and description.
            assertEquals("", ((TextField) find(dialog, "classNameField")).getText());
            assertEquals("", ((TextArea) find(dialog, "descriptionTextArea")).getText());
            List<CoinsClassItem> staticTypes = ((ComboBox<CoinsClassItem>) find(dialog, "staticTypeCBox")).getItems();
            // Valve is offered as a static type, and comparing the list's size with a HashSet of
            // it shows that no entry appears twice.
            assertTrue(staticTypes.contains(CoinsClassItem.getItem(ns + "Valve")) && new HashSet<>(staticTypes).size() == staticTypes.size());
            // Pipe, made after the dialog was first shown, is offered as a dynamic type.
            assertTrue(((ComboBox<CoinsClassItem>) find(dialog, "dynamicTypeCBox")).getItems().contains(CoinsClassItem.getItem(pipe)));
            // Its marker boxes are a form for the new class: clicks leave the parent Valve as it is.
            ((CheckBox) find(dialog, "assemblyCheckBox")).fire();
            ((CheckBox) find(dialog, "partCheckBox")).fire();
            // The clicks on the marker boxes leave Valve as it was: still an Assembly, and not a
            // Part.
            assertTrue(model.contains(valve, RDFS.subClassOf, model.getResource(CBIM + "Assembly")));
            assertFalse(model.contains(valve, RDFS.subClassOf, model.getResource(CBIM + "Part")));
            ((TextField) find(dialog, "localIdTextField")).setText("Gate");
            button(dialog, "Create").fire();
        });
        // Gate takes Part from the partCheckBox click, while Valve still does not.
        assertTrue(model.contains(model.getResource(ns + "Gate"), RDFS.subClassOf, model.getResource(CBIM + "Part")));
        assertFalse(model.contains(valve, RDFS.subClassOf, model.getResource(CBIM + "Part")));

        // The Classes tab last showed Valve's types (Pump), then the Restrictions tab: a dynamic type added
        // in the dialog under Object writes none of them to Object; a cleared creation date writes no date.
        Parent main = fx(() -> COINS20Navigator.navigator.getStage().getScene().getRoot());
        // Valve is selected first, so the Classes tab shows its types; then the Restrictions tab
        // is chosen before Object is selected.
        selectClass(ns + "Valve");
        run(() -> selectTab(main, "restrictionsTab"));
        selectClass(CBIM + "Object");
        run(() -> ClassTreeTabController.getInstance().newSubclassButton.fire());
        run(() -> {
            ((ComboBox<CoinsClassItem>) find(dialog, "dynamicTypeCBox")).setValue(CoinsClassItem.getItem(pipe));
            ((ButtonBase) find(dialog, "addDynamicTypeButton")).fire();
            ((TextField) find(dialog, "localIdTextField")).setText("Tap");
            ((DatePicker) find(dialog, "creationDatePicker")).setValue(null);
            button(dialog, "Create").fire();
            // The Classes tab is selected again after the dialog has closed.
            selectTab(main, "classTab");
        });
        // Object does not become a subclass of Pump, the type the Classes tab last showed for
        // Valve.
        assertFalse(model.contains(model.getResource(CBIM + "Object"), RDFS.subClassOf, model.getResource(pump)));
        Resource tap = model.getResource(ns + "Tap");
        assertTrue(model.contains(tap, RDFS.subClassOf, model.getResource(pipe)));
        // The cleared date picker writes no classCreationDate triple at all.
        assertFalse(tap.hasProperty(cbim("classCreationDate")));
        assertFalse(fx(() -> dialog.getScene().getWindow().isShowing()));
    }

    @Test
    void newRestrictionDialogMakesEveryTypeAndEditsOne() throws Exception {
        newContainer("http://example.org/dialogs/restrictions.rdf");
        String valve = ownClass("Valve", "Object");
        // A Connection instance whose URI later serves as the hasValue target.
        CoinsObjectItem link = fx(() -> CoinsClassItem.getItem(CBIM + "Connection").newInstance(COINS20Navigator.getNewUri()));
        selectClass(valve);
        ClassTreeTabController tab = ClassTreeTabController.getInstance();
        Parent main = fx(() -> COINS20Navigator.navigator.getStage().getScene().getRoot());
        run(() -> selectTab(main, "restrictionsTab"));
        CoinsClassItem directed = CoinsClassItem.getItem(CBIM + "DirectedConnection");
        // One round per restriction type index; as the final set shows, the order is all values,
        // cardinality, has value, max, min and some values.
        for (int type = 0; type < 6; type++) {
            // The lambda needs an effectively final copy of the loop variable.
            final int index = type;
            run(tab.createRestrictionToggleButton::fire);
            Parent dialog = dialog("lbl_NewRestrictionDialog");
            run(() -> {
                ButtonBase create = find(dialog, "createRestrictionButton");
                TextField editor = find(dialog, "restrictionValueEditor");
                ((ComboBox<CoinsPropertyItem>) find(dialog, "restrictionPropertyComboBox"))
                    .setValue(CoinsPropertyItem.getItem(CBIM + "hasConnections"));
                ((ComboBox<String>) find(dialog, "restrictionTypeComboBox")).getSelectionModel().select(index);
                // Only indices 3 and 4, max and min, start with "1" in the value editor, so Create
                // is enabled for them at once; every other type first needs a class, a number or
                // an object.
                assertEquals(index != 3 && index != 4, create.isDisabled(), "only max and min come with a value, 1");
                switch (index) {
                    case 0 -> ((ComboBox<CoinsClassItem>) find(dialog, "allValuesFromComboBox")).setValue(directed);
                    case 1 -> {
                        // Text that is not a number keeps Create disabled; the next line's "3"
                        // enables it.
                        editor.setText("x");
                        assertTrue(create.isDisabled(), "a cardinality must be a number");
                        editor.setText("3");
                    }
                    case 2 -> ((ComboBox<CoinsObjectItem>) find(dialog, "hasValueComboBox")).setValue(CoinsObjectItem.getItem(link.getUri()));
                    // Max keeps the "1" that the editor was filled with.
                    case 3 -> assertEquals("1", editor.getText());
                    case 4 -> editor.setText("2");
                    default -> ((ComboBox<CoinsClassItem>) find(dialog, "someValuesFromComboBox")).setValue(directed);
                }
                assertFalse(create.isDisabled());
                create.fire();
            });
        }
        // Each string comes from restrictions(valve), which formats one anonymous superclass of
        // Valve.
        assertEquals(Set.of("all " + directed.getUri(), "card 3", "has " + link.getUri(), "max 1", "min 2",
            "some " + directed.getUri()), restrictions(valve));

        TableView<?> table = fx(() -> find(main, "classRestrictionsTableView"));
        run(() -> {
            for (Object row : table.getItems()) {
                // Selects the one cardinality row, "card 3", before opening the dialog in edit
                // mode.
                if (((ClassTreeTabController.RestrictionRow) row).getRestriction().isCardinalityRestriction()) {
                    ((TableView<Object>) table).getSelectionModel().select(row);
                }
            }
            tab.editRestrictionToggleButton.fire();
        });
        Parent dialog = dialog("lbl_NewRestrictionDialog");
        run(() -> {
            TextField editor = find(dialog, "restrictionValueEditor");
            // The edit dialog is filled with the stored 3. After 5 is set, the set holds "card 5"
            // in place of "card 3", so editing replaces the restriction instead of adding one.
            assertEquals("3", editor.getText());
            editor.setText("5");
            ((ButtonBase) find(dialog, "createRestrictionButton")).fire();
        });
        assertEquals(Set.of("all " + directed.getUri(), "card 5", "has " + link.getUri(), "max 1", "min 2",
            "some " + directed.getUri()), restrictions(valve));

        // A value picked for one type doesn't count for another; a new property takes the picked value
        // away and offers its own range.
        run(tab.createRestrictionToggleButton::fire);
        Parent switched = dialog("lbl_NewRestrictionDialog");
        run(() -> {
            ButtonBase create = find(switched, "createRestrictionButton");
            ComboBox<CoinsPropertyItem> property = find(switched, "restrictionPropertyComboBox");
            ComboBox<String> type = find(switched, "restrictionTypeComboBox");
            ComboBox<CoinsClassItem> allValuesFrom = find(switched, "allValuesFromComboBox");
            property.setValue(CoinsPropertyItem.getItem(CBIM + "hasConnections"));
            type.getSelectionModel().select(0);
            allValuesFrom.setValue(directed);
            assertFalse(create.isDisabled());
            // Switching to cardinality doesn't count the class picked for allValuesFrom, so Create
            // turns disabled.
            type.getSelectionModel().select(1);
            assertTrue(create.isDisabled(), "no cardinality yet");
            type.getSelectionModel().select(0);
            allValuesFrom.setValue(directed);
            // Changing the property to hasProperties clears the picked DirectedConnection and
            // replaces the list with classes such as StringProperty.
            property.setValue(CoinsPropertyItem.getItem(CBIM + "hasProperties"));
            assertTrue(create.isDisabled(), "the picked connection is no entity property");
            assertNull(allValuesFrom.getValue());
            assertFalse(allValuesFrom.getItems().contains(directed));
            assertTrue(allValuesFrom.getItems().contains(CoinsClassItem.getItem(CBIM + "StringProperty")));
            // Cancel writes nothing: the set checked later gains only the edited qualified
            // restriction.
            button(switched, "Cancel").fire();
        });

        // A qualified cardinality (none of the six types) opens for editing with no type chosen, and is replaced.
        run(() -> {
            OntModel model = instanceModel();
            // The restriction is a blank node, as restrictions() expects when it reads only
            // anonymous superclasses.
            Resource qualified = model.createResource();
            model.add(qualified, RDF.type, OWL.Restriction);
            model.add(qualified, OWL.onProperty, model.getResource(CBIM + "hasConnections"));
            // qualifiedCardinality with onClass is none of the dialog's six types, so its table
            // row reports the type "qualifiedRestriction".
            model.add(qualified, OWL2.qualifiedCardinality, model.createTypedLiteral(2));
            model.add(qualified, OWL2.onClass, model.getResource(directed.getUri()));
            model.add(model.getResource(valve), RDFS.subClassOf, qualified);
            // The class item's cached restrictions are cleared so the refresh reads the
            // restriction that was just added instead of a cached list.
            CoinsClassItem.getItem(valve).clearCashedRestrictions();
            tab.refresh();
            for (Object row : table.getItems()) {
                if (((ClassTreeTabController.RestrictionRow) row).getRestrictionType().equals("qualifiedRestriction")) {
                    ((TableView<Object>) table).getSelectionModel().select(row);
                }
            }
            tab.editRestrictionToggleButton.fire();
        });
        Parent qualified = dialog("lbl_NewRestrictionDialog");
        run(() -> {
            assertEquals(CBIM + "hasConnections", ((ComboBox<CoinsPropertyItem>) find(qualified, "restrictionPropertyComboBox")).getValue().getUri());
            ComboBox<String> type = find(qualified, "restrictionTypeComboBox");
            // The dialog opens with no type chosen, because the restriction matches none of the
            // six.
            assertNull(type.getValue());
            type.getSelectionModel().select(1);
            ((TextField) find(qualified, "restrictionValueEditor")).setText("4");
            ((ButtonBase) find(qualified, "createRestrictionButton")).fire();
        });
        // "card 4" replaces the qualified restriction and "card 5" remains, giving seven strings.
        assertEquals(Set.of("all " + directed.getUri(), "card 5", "card 4", "has " + link.getUri(), "max 1", "min 2",
            "some " + directed.getUri()), restrictions(valve));
        // The Classes tab is selected again at the end.
        run(() -> selectTab(main, "classTab"));
    }

    /** The class's own restrictions on hasConnections, as "type value". */
    static Set<String> restrictions(String classUri) {
        // Only anonymous superclasses are read, so named ones such as the cbim Object are skipped;
        // each one must be on hasConnections or the assertEquals fails the test.
        OntModel model = instanceModel();
        Set<String> found = new HashSet<>();
        model.listObjectsOfProperty(model.getResource(classUri), RDFS.subClassOf).forEachRemaining(node -> {
            if (node.isAnon()) {
                Restriction r = node.as(Restriction.class);
                assertEquals(CBIM + "hasConnections", r.getOnProperty().getURI());
                // The ternary chain tests the types in order, and anything that matches none of
                // the first five is read as some values from; e.g. an exact cardinality of 3 gives
                // "card 3". Being a set, two equal restrictions collapse into one string.
                found.add(r.isAllValuesFromRestriction() ? "all " + r.asAllValuesFromRestriction().getAllValuesFrom().getURI()
                    : r.isCardinalityRestriction() ? "card " + r.asCardinalityRestriction().getCardinality()
                    : r.isHasValueRestriction() ? "has " + r.asHasValueRestriction().getHasValue().asResource().getURI()
                    : r.isMaxCardinalityRestriction() ? "max " + r.asMaxCardinalityRestriction().getMaxCardinality()
                    : r.isMinCardinalityRestriction() ? "min " + r.asMinCardinalityRestriction().getMinCardinality()
                    : "some " + r.asSomeValuesFromRestriction().getSomeValuesFrom().getURI());
            }
        });
        return found;
    }

    @Test
    void newPropertyDialogMakesASubProperty() throws Exception {
        newContainer("http://example.org/dialogs/properties.rdf");
        String ns = COINS20Navigator.getCoinsContainer().getInstanceNamespace();
        String valve = ownClass("Valve", "Object");
        PropertyTreeTabController tab = PropertyTreeTabController.getInstance();
        run(() -> {
            // The property tree is refreshed before hasConnections is looked up and selected in
            // it.
            tab.refresh();
            tab.propertyTreeView.getSelectionModel().select(open(tab.propertyTreeView.getRoot(), CBIM + "hasConnections"));
            tab.newSubpropertyButton.fire();
        });
        Parent dialog = dialog("lbl_NewPropertyDialog");
        run(() -> {
            ((ButtonBase) find(dialog, "guidToggleButton")).fire();
            ((TextField) find(dialog, "localIdTextField")).setText("hasValveLinks");
            ((ComboBox<CoinsClassItem>) find(dialog, "domainClassComboBox")).setValue(CoinsClassItem.getItem(valve));
            // The range is left as shown, hasConnections' own.
            TextField name = find(dialog, "propertyNameField");
            TextArea description = find(dialog, "descriptionTextArea");
            // As in the class dialog, English texts go first, then the combos switch to "nl" and
            // the Dutch texts follow; both languages are expected as literals.
            name.setText("valve links");
            description.setText("Links of a valve");
            ((ComboBox<String>) find(dialog, "labelComboBox")).setValue("nl");
            ((ComboBox<String>) find(dialog, "commentComboBox")).setValue("nl");
            name.setText("klepverbindingen");
            description.setText("Verbindingen van een klep");
            ((ButtonBase) find(dialog, "createPropertyButton")).fire();
        });

        OntModel model = instanceModel();
        Resource property = model.getResource(ns + "hasValveLinks");
        assertTrue(model.contains(property, RDF.type, OWL.ObjectProperty));
        assertTrue(model.contains(property, RDFS.subPropertyOf, model.getResource(CBIM + "hasConnections")));
        assertTrue(model.contains(property, RDFS.domain, model.getResource(valve)));
        // The range was left untouched, so it stays Connection, hasConnections' own range.
        assertTrue(model.contains(property, RDFS.range, model.getResource(CBIM + "Connection")));
        assertTrue(model.contains(property, RDFS.label, model.createLiteral("valve links", "en")));
        assertTrue(model.contains(property, RDFS.label, model.createLiteral("klepverbindingen", "nl")));
        assertTrue(model.contains(property, RDFS.comment, model.createLiteral("Links of a valve", "en")));
        assertTrue(model.contains(property, RDFS.comment, model.createLiteral("Verbindingen van een klep", "nl")));
        // The new property shows in the tree as a child of hasConnections.
        assertNotNull(fx(() -> open(open(tab.propertyTreeView.getRoot(), CBIM + "hasConnections"), ns + "hasValveLinks")));
        // The new-subproperty toggle ends unselected after Create.
        assertFalse(fx(tab.newSubpropertyButton::isSelected));

        // Again, with both languages switched to Dutch and back and nothing typed: the property is made whole,
        // with the domain shown, hasConnections' own.
        run(() -> {
            tab.propertyTreeView.getSelectionModel().select(open(tab.propertyTreeView.getRoot(), CBIM + "hasConnections"));
            tab.newSubpropertyButton.fire();
        });
        Parent again = dialog("lbl_NewPropertyDialog");
        // The local id was never typed here, so the one the dialog filled in is read back from the
        // field after Create.
        String made = fx(() -> {
            for (String language : List.of("labelComboBox", "commentComboBox")) {
                ((ComboBox<String>) find(again, language)).setValue("nl");
                ((ComboBox<String>) find(again, language)).setValue("en");
            }
            ((ButtonBase) find(again, "createPropertyButton")).fire();
            return ((TextField) find(again, "localIdTextField")).getText();
        });
        // With no domain picked, the domain is Object.
        assertTrue(model.contains(model.getResource(ns + made), RDFS.domain, model.getResource(CBIM + "Object")));
    }

    @Test
    void newEntityDialogMakesAnObjectAndAConnection() throws Exception {
        newContainer("http://example.org/dialogs/entities.rdf");
        String ns = COINS20Navigator.getCoinsContainer().getInstanceNamespace();
        String pump = ownClass("Pump", "CataloguePart");
        CoinsObjectItem creator = person("Ann");
        ObjectTreeTabController tab = ObjectTreeTabController.getInstance();
        run(tab.newEntityButton::fire);
        Parent dialog = dialog("lbl_NewEntityDialog");
        run(() -> {
            ButtonBase create = find(dialog, "createEntityButton");
            ((ButtonBase) find(dialog, "guidToggleButton")).fire();
            ((TextField) find(dialog, "localIdTextField")).setText("valve");
            ((TextField) find(dialog, "versionIdTextField")).setText("3");
            ((ComboBox<CoinsClassItem>) find(dialog, "staticTypeCBox")).setValue(CoinsClassItem.getItem(CBIM + "Object"));
            ((ComboBox<CoinsClassItem>) find(dialog, "dynamicTypeCBox")).setValue(CoinsClassItem.getItem(pump));
            ((ButtonBase) find(dialog, "addDynamicTypeButton")).fire();
            ((CheckBox) find(dialog, "assemblyCheckBox")).setSelected(true);
            ((CheckBox) find(dialog, "partCheckBox")).setSelected(true);
            ((TextField) find(dialog, "entityUserIdField")).setText("V-1");
            ((TextArea) find(dialog, "descriptionTextArea")).setText("Main valve");
            ((LocalDateTimePicker) find(dialog, "creationDatePicker")).setLocalDateTime(LocalDateTime.of(2021, 3, 4, 5, 6));
            // The date pane is expanded without animation, and CSS and layout are applied at once,
            // so the bounds check sees the expanded size; Create must still end within the scene's
            // height.
            TitledPane date = find(dialog, "creationDateTitledPane");
            date.setAnimated(false);
            date.setExpanded(true);
            dialog.applyCss();
            dialog.layout();
            assertTrue(create.localToScene(create.getLayoutBounds()).getMaxY() <= dialog.getScene().getHeight(), "Create in reach");
            ((ComboBox<CoinsObjectItem>) find(dialog, "creatorCBox")).setValue(creator);
            // Everything else is filled in, so the missing name alone keeps Create disabled.
            assertTrue(create.isDisabled(), "no name yet");
            ((TextField) find(dialog, "entityNameField")).setText("Valve 1");
            assertFalse(create.isDisabled());
            create.fire();
        });

        OntModel model = instanceModel();
        // The URI is the local id, a dot and the version id: "valve" and "3" give "valve.3".
        Resource valve = model.getResource(ns + "valve.3");
        // Five types: the static Object, the dynamic Pump, Assembly and Part from the two check
        // boxes, and CoinsContainerObject, which no field of the dialog sets.
        for (String type : List.of(CBIM + "Object", pump, CBIM + "Assembly", CBIM + "Part", CBIM + "CoinsContainerObject")) {
            assertTrue(model.contains(valve, RDF.type, model.getResource(type)), type);
        }
        assertEquals("Valve 1", valve.getProperty(cbim("name")).getString());
        assertEquals("V-1", valve.getProperty(cbim("userID")).getString());
        assertEquals("Main valve", valve.getProperty(cbim("description")).getString());
        assertTrue(valve.getProperty(cbim("creationDate")).getLiteral().getLexicalForm().startsWith("2021-03-04"));
        assertEquals(creator.getUri(), valve.getProperty(cbim("creator")).getResource().getURI());
        // The new object ends up selected in the object tree.
        assertEquals(ns + "valve.3", fx(() -> tab.objectTreeView.getSelectionModel().getSelectedItem().getValue().getUri()));

        // From the selected object's Connections pane: a new connection.
        Parent main = fx(() -> COINS20Navigator.navigator.getStage().getScene().getRoot());
        // The "New connection" button is found by its text anywhere in the main window; it sits in
        // the selected object's Connections pane.
        run(() -> button(main, "New connection").fire());
        Parent connectionDialog = dialog("lbl_NewEntityDialog");
        run(() -> {
            // In the connection dialog the static type comes preselected as Connection.
            assertEquals(CBIM + "Connection", ((ComboBox<CoinsClassItem>) find(connectionDialog, "staticTypeCBox")).getValue().getUri());
            ((TextField) find(connectionDialog, "entityNameField")).setText("Valve link");
            ((ButtonBase) find(connectionDialog, "createEntityButton")).fire();
        });
        // The link's URI is read from the object tree's selection, since the dialog chose it.
        Resource link = fx(() -> model.getResource(tab.objectTreeView.getSelectionModel().getSelectedItem().getValue().getUri()));
        assertTrue(model.contains(link, RDF.type, model.getResource(CBIM + "Connection")));
        assertEquals("Valve link", link.getProperty(cbim("name")).getString());
    }
}
