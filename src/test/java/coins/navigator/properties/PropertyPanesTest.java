/*
 * Tests the simple, complex, static and dynamic property panes on one container made once for the
 * class. Each test creates objects with containerObject, shows one with showObject, fills or picks
 * values in controls looked up by id, and fires buttons. It then checks the result through the
 * item's typed views such as asEntity or asSimpleProperty. cell reads an editor by its grid
 * position, fillSimpleProperty drives the new simple property form and hands back its unfired
 * Create button, and cataloguePart writes a dynamic type with a cardinality restriction straight
 * into the model so the dynamic pane has a row. Since the container is shared, every test uses
 * names of its own.
 */
package coins.navigator.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.COINS20Navigator;
import coins.navigator.NavigatorTest;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;
import coins.navigator.properties.ComplexPropertiesPaneController.ComplexPropertiesTableRow;
import coins.navigator.properties.DynamicPropertiesPaneController.DynamicPropertiesTableRow;
import coins.navigator.properties.DynamicPropertiesPaneController.ValueTableRow;
import coins.navigator.properties.SimplePropertiesPaneController.SimplePropertiesTableRow;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 25-28, 35 and the jump from a connection to its object, through the Properties tab. */
class PropertyPanesTest extends NavigatorTest {

    @BeforeAll
    static void container() throws Exception {
        newContainer("http://example.org/panes/properties.rdf");
    }

    private static Node simplePane() {
        return ObjectTreeTabController.getInstance().simplePropertiesPane;
    }

    private static Node complexPane() {
        return ObjectTreeTabController.getInstance().complexPropertiesPane;
    }

    private static Node entityPropertyPane() {
        return StaticPropertiesPaneController.getInstance().entityPropertyPane;
    }

    /** The editor the pane put into the given cell of its grid. */
    private static Node cell(Node pane, int column, int row) {
        // cell is also used on the entity property pane, so that pane must hold a grid with this
        // id as well.
        GridPane grid = find(pane, "newSimplePropertyGridPane");
        for (Node child : grid.getChildren()) {
            // GridPane gives null for an index never set, which it lays out as 0, so null is read
            // as 0 here.
            Integer c = GridPane.getColumnIndex(child);
            Integer r = GridPane.getRowIndex(child);
            if ((c == null ? 0 : c) == column && (r == null ? 0 : r) == row) {
                // The first child at that cell, in child order, is returned; null when the cell is
                // empty.
                return child;
            }
        }
        return null;
    }

    /** Opens the new simple property form and fills in name, type and value. */
    private static Button fillSimpleProperty(String name, int type, Object value) {
        Node pane = simplePane();
        ToggleButton toggle = find(pane, "newSimplePropertyToggleButton");
        // The toggle is fired only when off, so repeated calls reuse the open form instead of
        // closing it.
        if (!toggle.isSelected()) {
            toggle.fire();
        }
        // Styles are applied before the type and name controls are looked up and set.
        pane.applyCss();
        ComboBox<?> types = find(pane, "simplePropertyTypeComboBox");
        // The type is chosen by index; the cases below map 0 to Boolean, 1 to DateTime, 2 to
        // Float, 3 to Integer, 4 to String and 5 to Uri.
        types.getSelectionModel().select(type);
        ((TextField) find(pane, "propertyNameTextField")).setText(name);
        // The value editor sits at column 1, row 2, and its kind follows the chosen type, so the
        // value is cast to Boolean, LocalDate or String to match; a value of the wrong class
        // throws ClassCastException.
        Node editor = cell(pane, 1, 2);
        if (editor instanceof CheckBox) {
            ((CheckBox) editor).setSelected((Boolean) value);
        } else if (editor instanceof DatePicker) {
            ((DatePicker) editor).setValue((LocalDate) value);
        } else {
            ((TextField) editor).setText((String) value);
        }
        // The button is returned unfired so a caller can either fire it or check whether it is
        // disabled.
        return find(pane, "createPropertyButton");
    }

    @Test
    void job25SimplePropertiesAreCreatedAddedAndRemoved() throws Exception {
        CoinsObjectItem entity = fx(() -> containerObject("Object", "Pump 25"));
        CoinsObjectItem spare = fx(() -> containerObject("StringProperty", "Spare 25"));
        run(() -> showObject(entity, 1));
        // Each row holds a name, a type index and a value in the form its editor takes.
        Object[][] cases = {{"flag", 0, true}, {"when", 1, LocalDate.of(2024, 5, 1)}, {"f", 2, "1.5"},
                {"i", 3, "42"}, {"s", 4, "text"}, {"u", 5, "http://example.org/x"}};
        for (Object[] c : cases) {
            // Each property is filled and created in its own run, reusing the open form.
            run(() -> fillSimpleProperty((String) c[0], (Integer) c[1], c[2]).fire());
        }
        Map<String, String> shown = new HashMap<>();
        run(() -> {
            TableView<SimplePropertiesTableRow> table = find(simplePane(), "simplePropertiesTableView");
            for (SimplePropertiesTableRow row : table.getItems()) {
                // The map key is the shown name; the value is the type and the shown value joined
                // by a space.
                shown.put(row.getSimplePropertyName(), row.getSimplePropertyType() + " " + row.getSimplePropertyValue());
            }
        });
        // "when" shows its date only as an xsd:dateTime value (the date picker gives a LocalDate).
        assertEquals(Map.of("flag", "BooleanProperty true", "when", "DateTimeProperty 2024-05-01",
                "f", "FloatProperty 1.5", "i", "IntegerProperty 42", "s", "StringProperty text",
                "u", "UriProperty http://example.org/x"), shown);

        run(() -> {
            ComboBox<CoinsObjectItem> existing = find(simplePane(), "addSimplePropertyComboBox");
            // The spare is an existing string property, added rather than created.
            existing.setValue(spare);
            ((Button) find(simplePane(), "addSimplePropertyButton")).fire();
        });
        assertTrue(fx(() -> entity.asEntity().getSimpleProperties().contains(spare)));
        run(() -> {
            TableView<SimplePropertiesTableRow> table = find(simplePane(), "simplePropertiesTableView");
            // The last row is selected, which the test takes to be the spare added just before.
            table.getSelectionModel().select(table.getItems().size() - 1);
            ((Button) find(simplePane(), "removeSimplePropertyButton")).fire();
        });
        assertFalse(fx(() -> entity.asEntity().getSimpleProperties().contains(spare)));
        // Six are left: the six created above.
        assertEquals(6, (int) fx(() -> entity.asEntity().getSimpleProperties().size()));
    }

    @Test
    void createStaysDisabledOnEmptyNameOrBadValue() throws Exception {
        run(() -> showObject(containerObject("Object", "Pump 25b"), 1));
        // Bad input: an empty name, a float with a comma and a letter, a decimal for an integer, a
        // URI with a space, and no date; the value's text is the failure message.
        Object[][] bad = {{"", 4, "text"}, {"f", 2, "1,5x"}, {"i", 3, "1.5"}, {"u", 5, "a b"}, {"d", 1, null}};
        for (Object[] c : bad) {
            assertTrue(fx(() -> fillSimpleProperty((String) c[0], (Integer) c[1], c[2]).isDisabled()), "" + c[2]);
        }
        // The same open form turns Create on once a valid URI is entered, so the earlier failures
        // came from the bad values.
        assertFalse(fx(() -> fillSimpleProperty("u", 5, "http://example.org/ok").isDisabled()));
        // The complex pane: a picked value does not enable Create while the name is empty.
        CoinsObjectItem value = fx(() -> containerObject("ComplexPropertyValue", "Value 26b"));
        run(() -> showObject(containerObject("Object", "Pump 26b"), 1));
        // The complex form is opened, the first type chosen and a value picked, leaving only the
        // name empty.
        assertTrue(fx(() -> {
            ((ToggleButton) find(complexPane(), "newComplexPropertyToggleButton")).fire();
            complexPane().applyCss();
            ((ComboBox<?>) find(complexPane(), "complexPropertyTypeComboBox")).getSelectionModel().select(0);
            ((TextField) find(complexPane(), "propertyNameTextField")).setText("");
            ((ComboBox<CoinsObjectItem>) find(complexPane(), "valueComboBox")).setValue(value);
            return ((Button) find(complexPane(), "createComplexPropertyButton")).isDisabled();
        }));
    }

    @Test
    void job26ComplexPropertiesAreCreatedAddedAndRemoved() throws Exception {
        CoinsObjectItem entity = fx(() -> containerObject("Object", "Pump 26"));
        CoinsObjectItem[] values = fx(() -> new CoinsObjectItem[] {containerObject("ComplexPropertyValue", "Value 26"),
                containerObject("InternalDocumentReference", "Doc 26"), containerObject("CartesianLocator", "Locator 26"),
                containerObject("ShapeRepresentation", "Shape 26")});
        String[] types = {"ComplexProperty", "DocumentProperty", "LocatorProperty", "ShapeRepresentationProperty"};
        CoinsObjectItem spare = fx(() -> containerObject("ComplexProperty", "Spare 26"));
        run(() -> showObject(entity, 1));
        for (int i = 0; i < 4; i++) {
            // The loop index is copied into a local the lambda can capture, since i keeps
            // changing.
            int type = i;
            run(() -> {
                Node pane = complexPane();
                ((ToggleButton) find(pane, "newComplexPropertyToggleButton")).fire();
                pane.applyCss();
                ((ComboBox<?>) find(pane, "complexPropertyTypeComboBox")).getSelectionModel().select(type);
                ((TextField) find(pane, "propertyNameTextField")).setText(types[type]);
                ((ComboBox<CoinsObjectItem>) find(pane, "valueComboBox")).setValue(values[type]);
                Button create = find(pane, "createComplexPropertyButton");
                assertFalse(create.isDisabled());
                create.fire();
            });
        }
        Map<String, String> stored = new HashMap<>();
        run(() -> {
            for (CoinsObjectItem property : entity.asEntity().getComplexProperties()) {
                String name = property.getName();
                // Each entry holds whether the property's classes include the cbim class of its
                // own name, then the name of its object value, so "DocumentProperty" gives "true
                // Doc 26".
                stored.put(name, property.getClassUriSet().contains(CBIM + name) + " " + property.asComplexProperty().getObjectValue().getName());
            }
        });
        assertEquals(Map.of("ComplexProperty", "true Value 26", "DocumentProperty", "true Doc 26",
                "LocatorProperty", "true Locator 26", "ShapeRepresentationProperty", "true Shape 26"), stored);

        run(() -> {
            ((ComboBox<CoinsObjectItem>) find(complexPane(), "addComplexPropertyComboBox")).setValue(spare);
            ((Button) find(complexPane(), "addComplexPropertyButton")).fire();
        });
        assertTrue(fx(() -> entity.asEntity().getComplexProperties().contains(spare)));
        run(() -> {
            TableView<ComplexPropertiesTableRow> table = find(complexPane(), "complexPropertiesTableView");
            // The spare row is found by identity; if no row matches, nothing is selected before
            // Remove fires.
            table.getItems().stream().filter(row -> row.getComplexProperty() == spare).findFirst()
                    .ifPresent(row -> table.getSelectionModel().select(row));
            ((Button) find(complexPane(), "removeComplexPropertyButton")).fire();
        });
        assertFalse(fx(() -> entity.asEntity().getComplexProperties().contains(spare)));
    }

    @Test
    void job27DatatypeValueUnitAndObjectValueAreSet() throws Exception {
        // A float property without a value: Done stays off until a number is typed.
        CoinsObjectItem length = fx(() -> containerObject("FloatProperty", "Length 27"));
        run(() -> showObject(length, 1));
        run(() -> {
            // The first fire enters edit mode; with the value field empty the button is disabled,
            // and typing a number enables it so the second fire commits.
            ToggleButton change = find(entityPropertyPane(), "datatypeValueChangeButton");
            change.fire();
            assertTrue(change.isDisabled());
            ((TextField) cell(entityPropertyPane(), 1, 0)).setText("2.5");
            change.fire();
        });
        // The value is read back as a Float, 2.5f.
        assertEquals(2.5f, fx(() -> length.asSimpleProperty().getDatatypeValue()));

        CoinsObjectItem count = fx(() -> containerObject("IntegerProperty", "Count 27"));
        // The integer starts at 3, so the edit replaces a value instead of setting the first one.
        run(() -> count.asSimpleProperty().setDatatypeValue(3));
        run(() -> showObject(count, 1));
        Node pane = entityPropertyPane();
        ToggleButton change = fx(() -> find(pane, "datatypeValueChangeButton"));
        run(() -> {
            change.fire();
            TextField editor = (TextField) cell(pane, 1, 0);
            editor.setText("7x");
            // A non-number such as "7x" disables the button; "7" enables it again.
            assertTrue(change.isDisabled());
            editor.setText("7");
            change.fire();
        });
        assertEquals(7, fx(() -> count.asSimpleProperty().getDatatypeValue()));

        CoinsObjectItem unit = fx(() -> {
            ComboBox<CoinsObjectItem> units = find(pane, "unitComboBox");
            assertTrue(units.isVisible());
            // The first unit offered is picked, whichever it is, and the property's unit must then
            // carry the same URI.
            CoinsObjectItem first = units.getItems().get(0);
            units.setValue(first);
            return first;
        });
        assertEquals(unit.getUri(), fx(() -> count.asNumericProperty().getUnit().getUri()));

        CoinsObjectItem complex = fx(() -> containerObject("ComplexProperty", "Link 27"));
        CoinsObjectItem value = fx(() -> containerObject("ComplexPropertyValue", "Value 27"));
        run(() -> showObject(complex, 1));
        // The object value combo box lies in the same entity property pane, so pane is reused.
        run(() -> ((ComboBox<CoinsObjectItem>) find(pane, "objectValueComboBox")).setValue(value));
        assertSame(value, fx(() -> complex.asComplexProperty().getObjectValue()));
    }

    @Test
    void pickingAnotherPropertyDuringABooleanEditLeavesEditMode() throws Exception {
        CoinsObjectItem flag = fx(() -> containerObject("BooleanProperty", "Flag 27b"));
        CoinsObjectItem text = fx(() -> containerObject("StringProperty", "Text 27b"));
        run(() -> text.asSimpleProperty().setDatatypeValue("a"));
        run(() -> showObject(flag, 1));
        Node pane = entityPropertyPane();
        ToggleButton change = fx(() -> find(pane, "datatypeValueChangeButton"));
        // Edit mode is entered on the boolean property before another property is shown.
        run(change::fire);
        run(() -> showObject(text, 1));
        run(() -> {
            // The text property's value is shown in the editor cell; firing then enters edit mode
            // afresh, so typing and a second fire store "b".
            assertEquals("a", ((TextField) cell(pane, 1, 0)).getText());
            change.fire();
            ((TextField) cell(pane, 1, 0)).setText("b");
            change.fire();
        });
        assertEquals("b", fx(() -> text.asSimpleProperty().getDatatypeValue()));
    }

    @Test
    void job28PropertyOwnersAreAddedAndRemoved() throws Exception {
        CoinsObjectItem first = fx(() -> containerObject("Object", "Owner 28a"));
        CoinsObjectItem second = fx(() -> containerObject("Object", "Owner 28b"));
        CoinsObjectItem label = fx(() -> containerObject("StringProperty", "Label 28"));
        CoinsObjectItem other = fx(() -> containerObject("StringProperty", "Other 28"));
        // The label starts out owned by first alone.
        run(() -> first.asEntity().addSimpleProperty(label));
        run(() -> showObject(label, 1));
        Node pane = entityPropertyPane();
        run(() -> {
            ((ComboBox<CoinsObjectItem>) find(pane, "propertyBelongsToComboBox")).setValue(second);
            ((Button) find(pane, "propertyBelongsToAddButton")).fire();
            ((ListView<CoinsObjectItem>) find(pane, "propertyBelongsToListView")).getSelectionModel().select(first);
            ((Button) find(pane, "propertyBelongsToRemoveButton")).fire();
        });
        assertEquals(List.of(second), fx(() -> label.asEntityProperty().getPropertyBelongsTo()));
        // Removing an owner also takes the label out of that owner's simple properties.
        assertFalse(fx(() -> first.asEntity().getSimpleProperties().contains(label)));
        assertEquals(List.of(second), fx(() -> ((ListView<CoinsObjectItem>) find(pane, "propertyBelongsToListView")).getItems()));
        // An owner picked but not added does not enable Remove on the next property clicked, where no row is selected.
        run(() -> showObject(other, 1));
        assertTrue(fx(() -> {
            ((ComboBox<CoinsObjectItem>) find(pane, "propertyBelongsToComboBox")).setValue(first);
            ObjectTreeTabController tree = ObjectTreeTabController.getInstance();
            // The label is selected again through its tree item, found by its URI in treeUriMap.
            tree.objectTreeView.getSelectionModel().select(tree.treeUriMap.get(label.getUri()));
            return find(pane, "propertyBelongsToRemoveButton").isDisabled();
        }));
    }

    /**
     * A catalogue part of a new dynamic type ns#type (a subclass of CataloguePart) whose property
     * ns#hasType, labelled "has type", takes exactly one Object; the part holds one value.
     */
    private static CoinsObjectItem cataloguePart(String type, CoinsObjectItem value) throws Exception {
        CoinsObjectItem part = fx(() -> containerObject("Object", type + " part"));
        run(() -> {
            // The type and its property are written into the model for the container's instance
            // namespace.
            String ns = COINS20Navigator.getCoinsContainer().getInstanceNamespace();
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel(ns);
            OntClass dynamicType = model.createClass(ns + type);
            dynamicType.addSuperClass(model.getResource(CBIM + "CataloguePart"));
            ObjectProperty property = model.createObjectProperty(ns + "has" + type);
            property.addLabel("has " + type, "en");
            property.addDomain(dynamicType);
            property.addRange(model.getResource(CBIM + "Object"));
            // A cardinality restriction of 1 with no URI is an anonymous superclass; the dynamic
            // pane shows it as a minimum and a maximum of 1.
            dynamicType.addSuperClass(model.createCardinalityRestriction(null, property, 1));
            // The part is given the new type and flagged as a catalogue part, then gets its one
            // value.
            part.getCoinsObject().addType(ns + type);
            part.setCataloguePart(true);
            part.addObjectPropertyValue(CoinsPropertyItem.getItem(property), value);
        });
        run(() -> showObject(part, 1));
        return part;
    }

    /** Selects the dynamic property row "has type" and gives its min, max and value type. */
    private static List<String> selectDynamicProperty(String type) throws Exception {
        return fx(() -> {
            // Rows are matched by label text, so the label written in cataloguePart must equal
            // "has " plus the type.
            TableView<DynamicPropertiesTableRow> table = find(ObjectTreeTabController.getInstance().dynamicPropertiesPane, "dynamicPropertiesTableView");
            for (DynamicPropertiesTableRow r : table.getItems()) {
                if (("has " + type).equals(r.getDynamicPropertyName())) {
                    // Selecting the row is a side effect that stays in place for the pickValue
                    // calls that follow.
                    table.getSelectionModel().select(r);
                    return List.of(r.getMinCardinality(), r.getMaxCardinality(), r.getValueType());
                }
            }
            // An empty list means no row carried the label.
            return List.of();
        });
    }

    /** Picks a value in a row of the values table, as its combo box cell commits it; gives the rows. */
    @SuppressWarnings("unchecked")
    private static List<String> pickValue(int row, CoinsObjectItem value) throws Exception {
        return fx(() -> {
            TableView<ValueTableRow> table = find(ObjectTreeTabController.getInstance().dynamicPropertiesPane, "dynamicPropertyValuesTableView");
            // Column 0 is taken as the value column.
            TableColumn<ValueTableRow, CoinsObjectItem> column = (TableColumn<ValueTableRow, CoinsObjectItem>) table.getColumns().get(0);
            // A commit event for the given row and column is fired on the column, where a cell's
            // commit would send it, and the rows are read back after the handlers have run.
            Event.fireEvent(column, new TableColumn.CellEditEvent<>(table, new TablePosition<>(table, row, column),
                    TableColumn.editCommitEvent(), value));
            return table.getItems().stream().map(r -> r.getValue().toString()).toList();
        });
    }

    private static Set<CoinsObjectItem> values(CoinsObjectItem part, String type) throws Exception {
        // The values are copied into a set, so order and duplicates play no part in the
        // comparison.
        return fx(() -> Set.copyOf(part.getObjectPropertyValue(CoinsPropertyItem.getItem(
                COINS20Navigator.getCoinsContainer().getInstanceNamespace() + "has" + type))));
    }

    @Test
    void ownersOfAPropertyOutsideTheContainerCannotBeRemoved() throws Exception {
        CoinsObjectItem owner = fx(() -> containerObject("Object", "Owner 28c"));
        CoinsObjectItem foreign = fx(() -> {
            // The property's URI lies outside the container's namespace, yet it is flagged as a
            // container object and given an owner.
            CoinsObjectItem item = CoinsClassItem.getItem(CBIM + "StringProperty").newInstance("http://example.org/library#label.0");
            item.setCoinsContainerObject(true);
            owner.asEntity().addSimpleProperty(item);
            return item;
        });
        run(() -> showObject(foreign, 1));
        assertTrue(fx(() -> {
            ((ListView<CoinsObjectItem>) find(entityPropertyPane(), "propertyBelongsToListView")).getSelectionModel().select(owner);
            // Even with the owner row selected, Remove stays disabled for this property.
            return ((Button) find(entityPropertyPane(), "propertyBelongsToRemoveButton")).isDisabled();
        }));
    }

    @Test
    void job35DynamicPropertiesShowRowsAndTakeValues() throws Exception {
        CoinsObjectItem motorA = fx(() -> containerObject("Object", "Motor A"));
        CoinsObjectItem motorB = fx(() -> containerObject("Object", "Motor B"));
        CoinsObjectItem pump = cataloguePart("Pump", motorA);
        // Min and max are both "1" from the restriction, and the value type is the text of the
        // Object class item.
        assertEquals(List.of("1", "1", CoinsClassItem.getItem(CBIM + "Object").toString()), selectDynamicProperty("Pump"));
        // The last row is the "Select value" row: a value picked there is added.
        assertEquals(List.of("Motor A", "Motor B", "Select value"), pickValue(1, motorB));
        assertEquals(Set.of(motorA, motorB), values(pump, "Pump"));
    }

    @Test
    void pickingAnotherValueInAFilledRowReplacesIt() throws Exception {
        CoinsObjectItem motorC = fx(() -> containerObject("Object", "Motor C"));
        CoinsObjectItem motorD = fx(() -> containerObject("Object", "Motor D"));
        CoinsObjectItem fan = cataloguePart("Fan", motorC);
        selectDynamicProperty("Fan");
        // Row 0 already holds Motor C, so the pick replaces it and only Motor D remains.
        assertEquals(List.of("Motor D", "Select value"), pickValue(0, motorD));
        assertEquals(Set.of(motorD), values(fan, "Fan"));
    }

    @Test
    void linkButtonJumpsToAnUnnamedObject() throws Exception {
        // The object is created with a null name.
        CoinsObjectItem unnamed = fx(() -> containerObject("Object", null));
        CoinsObjectItem connection = fx(() -> containerObject("Connection", "Link 30"));
        run(() -> connection.asConnection().addHasConnectedObjects(unnamed));
        run(() -> showObject(connection, 1));
        // Firing the link button must select the unnamed object in the object tree, read back as
        // the value of the selected tree item.
        run(() -> ((Button) find(StaticPropertiesPaneController.getInstance().connectionPane, "object1LinkButton")).fire());
        assertSame(unnamed, fx(() -> ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().getSelectedItem().getValue()));
    }
}
