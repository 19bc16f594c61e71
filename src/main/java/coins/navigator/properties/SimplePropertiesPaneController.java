/*
 * Shows an entity's simple properties in a three-column table and edits that list. setObject loads
 * the entity, making each attached property a row and leaving the add combo box with only
 * SimpleProperty objects not yet attached. The add and remove buttons attach or detach existing
 * properties, each change updating the entity, the table and the combo box together. A toggle
 * opens a form where the chosen type swaps in a matching value editor whose listeners set
 * hasValidValue. The create button is enabled only when that flag is set and a name is typed;
 * creating builds a new property object, attaches it and closes the form.
 */
package coins.navigator.properties;

import coins.navigator.COINS20Navigator;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;

@SuppressWarnings({"unchecked", "unused"})
public class SimplePropertiesPaneController extends FxmlController {
    // Static copy of the bundle passed to initialize; the type list and the editor prompt texts
    // are read from it.
    private static ResourceBundle resources;
    // Last constructed controller, returned by getInstance.
    private static SimplePropertiesPaneController instance;
    private CoinsObjectItem objectItem;
    @FXML
    private TableView<SimplePropertiesTableRow> simplePropertiesTableView;
    // Built in the constructor before FXML injection; it reads the table only when the selection
    // changes, by which time the injected fields are set.
    private final ChangeListener simplePropertiesTableViewChangeListener;
    @FXML
    private TableColumn simplePropertyNameTableColumn;
    @FXML
    private TableColumn simplePropertyTypeTableColumn;
    @FXML
    private TableColumn simplePropertyValueTableColumn;
    @FXML
    private ToggleButton newSimplePropertyToggleButton;
    @FXML
    private TitledPane newSimplePropertyTitledPane;
    @FXML
    private TextField propertyNameTextField;
    // Re-checks the create button on each name edit with the same rule the value editors use: name
    // non-empty and hasValidValue.
    private final ChangeListener<String> propertyNameTextFieldChangeListener;
    @FXML
    private Button createPropertyButton;
    @FXML
    private GridPane newSimplePropertyGridPane;
    @FXML
    private ComboBox simplePropertyTypeComboBox;
    // Current value editor in the form, placed at column 1, row 2 of the grid; it is replaced
    // whenever the type changes and cast by the create handler according to the selected type
    // index.
    @FXML
    private Node valueEditor;
    // Shared by the editor listeners and the name listener; true only while the current editor
    // holds a value the create handler can store.
    private boolean hasValidValue = false;
    @FXML
    private ComboBox<CoinsObjectItem> addSimplePropertyComboBox;
    @FXML
    private Button addSimplePropertyButton;
    @FXML
    private Button removeSimplePropertyButton;

    public void setObject(CoinsObjectItem objectItem) {
        this.objectItem = objectItem;
        addSimplePropertyComboBox.getItems().clear();
        // The combo box first gets every SimpleProperty object, then the loop removes each one
        // already attached, so a property cannot be attached twice from it.
        ObservableList<CoinsObjectItem> simplePropertyItems = CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#SimpleProperty"));
        addSimplePropertyComboBox.getItems().addAll(simplePropertyItems);
        simplePropertiesTableView.getItems().clear();
        simplePropertiesTableView.refresh();
        // asEntity is called without a check, so objectItem is expected to be an entity.
        List<CoinsObjectItem> simpleProperties = objectItem.asEntity().getSimpleProperties();
        for (CoinsObjectItem propertyItem : simpleProperties) {
            simplePropertiesTableView.getItems().add(new SimplePropertiesTableRow(propertyItem));
            addSimplePropertyComboBox.getItems().remove(propertyItem);
        }
        // The pane in the object tree opens only when the entity has at least one simple property.
        ObjectTreeTabController.getInstance().simplePropertiesPane.setExpanded(!simpleProperties.isEmpty());
    }

    public static SimplePropertiesPaneController getInstance() {
        return instance;
    }

    public SimplePropertiesPaneController() {
        propertyNameTextFieldChangeListener = (observable, oldValue, newValue) -> createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()) || !hasValidValue);
        simplePropertiesTableViewChangeListener = (observable, oldValue, newValue) -> {
            SimplePropertiesTableRow selectedItem = simplePropertiesTableView.getSelectionModel().getSelectedItem();
            removeSimplePropertyButton.setDisable(selectedItem == null);
        };
        instance = this;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        SimplePropertiesPaneController.resources = resources;
        // Disables the remove button whenever no row is selected, so the remove handler can rely
        // on a selection.
        simplePropertiesTableView.getSelectionModel().selectedItemProperty().addListener(simplePropertiesTableViewChangeListener);
        simplePropertiesTableView.setRowFactory(tableView -> {
            TableRow<SimplePropertiesTableRow> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Double-clicking a filled row selects that property's URI in the object tree;
                // clicks on empty filler rows are ignored.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    SimplePropertiesTableRow rowData = row.getItem();
                    ObjectTreeTabController.getInstance().selectUri(rowData.getCoinsObjectItem().getUri());
                }
            });
            return row;
        });
        // PropertyValueFactory looks up getters on SimplePropertiesTableRow by these names, e.g.
        // "simplePropertyName" resolves to getSimplePropertyName, so renaming a getter empties its
        // column.
        simplePropertyNameTableColumn.setCellValueFactory(new PropertyValueFactory<>("simplePropertyName"));
        // Each of the three columns takes a third of the table width and follows it on resize.
        simplePropertyNameTableColumn.prefWidthProperty().bind(simplePropertiesTableView.widthProperty().divide(3));
        simplePropertyTypeTableColumn.setCellValueFactory(new PropertyValueFactory<>("simplePropertyType"));
        simplePropertyTypeTableColumn.prefWidthProperty().bind(simplePropertiesTableView.widthProperty().divide(3));
        simplePropertyValueTableColumn.setCellValueFactory(new PropertyValueFactory<>("simplePropertyValue"));
        simplePropertyValueTableColumn.prefWidthProperty().bind(simplePropertiesTableView.widthProperty().divide(3));
        ObservableList<String> simplePropertyTypes = FXCollections.observableArrayList();
        // The order of this list is the index used by both switch statements below: 0 Boolean, 1
        // DateTime, 2 Float, 3 Integer, 4 String, 5 URI; adding or reordering entries requires
        // changing both switches.
        simplePropertyTypes.setAll(resources.getString("lbl_BooleanProperty"), resources.getString("lbl_DateTimeProperty"), resources.getString("lbl_FloatProperty"), resources.getString("lbl_IntegerProperty"), resources.getString("lbl_StringProperty"), resources.getString("lbl_UriProperty"));
        simplePropertyTypeComboBox.setItems(simplePropertyTypes);
        simplePropertyTypeComboBox.getSelectionModel().select(4); // StringProperty
        propertyNameTextField.textProperty().addListener(propertyNameTextFieldChangeListener);
        ((TextField) valueEditor).textProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                hasValidValue = !((TextField) valueEditor).getText().isEmpty();
                createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()) || !hasValidValue);
            }
        });
    }

    @FXML
    private void handleNewSimplePropertyToggleButtonAction(ActionEvent event) {
        // Visibility and expansion both follow the toggle, so the create handler's fire() on the
        // toggle also hides the form.
        newSimplePropertyTitledPane.setVisible(newSimplePropertyToggleButton.isSelected());
        newSimplePropertyTitledPane.setExpanded(newSimplePropertyToggleButton.isSelected());
    }

    @FXML
    private void handleSimplePropertyTypeComboBoxAction(ActionEvent event) {
        // The old editor is taken off the grid before the new one is placed in the same cell.
        if (valueEditor != null) {
            newSimplePropertyGridPane.getChildren().remove(valueEditor);
        }
        switch (simplePropertyTypeComboBox.getSelectionModel().getSelectedIndex()) {
            case 0:
                valueEditor = new CheckBox();
                // A check box counts as valid at once. The date picker and the text editors below
                // start invalid until a date is picked or something is typed.
                hasValidValue = true;
                break;
            case 1:
                valueEditor = new DatePicker();
                hasValidValue = false;
                ((DatePicker) valueEditor).valueProperty().addListener((observable, oldValue, newValue) -> {
                    // A picked date makes the value valid; clearing the picker gives null and
                    // makes it invalid again.
                    hasValidValue = newValue != null;
                    createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()) || !hasValidValue);
                });
                break;
            case 2:
                valueEditor = new TextField();
                hasValidValue = false;
                ((TextField) valueEditor).setPromptText(resources.getString("lbl_EnterFloatNumber"));
                ((TextField) valueEditor).textProperty().addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        ((TextField) valueEditor).setStyle("-fx-text-fill: black");
                        try {
                            // Only whether the text parses matters: "2.5" or "1e3" is valid, while
                            // "" or "abc" throws, turns the text red and disables create. On
                            // success only the name still gates the button, since hasValidValue
                            // was just set.
                            Float.parseFloat(((TextField) valueEditor).getText());
                            hasValidValue = true;
                            createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()));
                        } catch (NumberFormatException e) {
                            ((TextField) valueEditor).setStyle("-fx-text-fill: red");
                            hasValidValue = false;
                            createPropertyButton.setDisable(true);
                        }
                    }
                });
                break;
            case 3:
                valueEditor = new TextField();
                hasValidValue = false;
                ((TextField) valueEditor).setPromptText(resources.getString("lbl_EnterIntegerNumber"));
                ((TextField) valueEditor).textProperty().addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        ((TextField) valueEditor).setStyle("-fx-text-fill: black");
                        try {
                            // "42" is valid; "4.2" and values beyond the int range such as
                            // "3000000000" throw, so they are marked red and block creation.
                            Integer.parseInt(((TextField) valueEditor).getText());
                            hasValidValue = true;
                            createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()));
                        } catch (NumberFormatException e) {
                            ((TextField) valueEditor).setStyle("-fx-text-fill: red");
                            hasValidValue = false;
                            createPropertyButton.setDisable(true);
                        }
                    }
                });
                break;
            case 4:
                valueEditor = new TextField();
                hasValidValue = false;
                ((TextField) valueEditor).setPromptText(resources.getString("lbl_EnterText"));
                ((TextField) valueEditor).textProperty().addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        // Any non-empty text is a valid string value.
                        hasValidValue = !((TextField) valueEditor).getText().isEmpty();
                        createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()) || !hasValidValue);
                    }
                });
                break;
            case 5:
                valueEditor = new TextField();
                hasValidValue = false;
                ((TextField) valueEditor).setPromptText(resources.getString("lbl_EnterUri"));
                ((TextField) valueEditor).textProperty().addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        ((TextField) valueEditor).setStyle("-fx-text-fill: black");
                        try {
                            // The text must parse as a java.net.URI; text containing a space, e.g.
                            // "a b", throws URISyntaxException and is marked invalid.
                            new URI(((TextField) valueEditor).getText());
                            hasValidValue = true;
                            createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()));
                        } catch (URISyntaxException e) {
                            ((TextField) valueEditor).setStyle("-fx-text-fill: red");
                            hasValidValue = false;
                            createPropertyButton.setDisable(true);
                        }
                    }
                });
                break;
        }
        // Re-evaluates the button with the new editor's starting flag, so a name already typed
        // still counts after the switch.
        createPropertyButton.setDisable((propertyNameTextField.getText().isEmpty()) || !hasValidValue);
        newSimplePropertyGridPane.add(valueEditor, 1, 2);
    }

    @FXML
    private void handleCreateSimplePropertyButtonAction(ActionEvent event) {
        CoinsObjectItem newPropertyObjectItem = null;
        // Each new property gets a fresh URI from COINS20Navigator.getNewUri before its class is
        // chosen.
        String newUri = COINS20Navigator.getNewUri();
        // Uses the same type index as the editor switch, so each cast of valueEditor matches the
        // editor built for that index.
        switch (simplePropertyTypeComboBox.getSelectionModel().getSelectedIndex()) {
            case 0:
                newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty").newInstance(newUri);
                newPropertyObjectItem.asSimpleProperty().setDatatypeValue(((CheckBox) valueEditor).isSelected());
                break;
            case 1:
                newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty").newInstance(newUri);
                LocalDate date = ((DatePicker) valueEditor).getValue();
                // Only a day is picked, so the stored date-time is midnight at the start of that
                // day; a null date is passed through as null.
                newPropertyObjectItem.asSimpleProperty().setDatatypeValue(date != null ? date.atStartOfDay() : null);
                break;
            case 2:
                newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty").newInstance(newUri);
                String floatAsString = ((TextField) valueEditor).getText();
                // The button is enabled only after the float editor's listener parsed this text
                // and set hasValidValue, so this parse repeats a check that already passed; the
                // same holds for the integer case.
                newPropertyObjectItem.asSimpleProperty().setDatatypeValue(Float.parseFloat(floatAsString));
                break;
            case 3:
                newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty").newInstance(newUri);
                String integerAsString = ((TextField) valueEditor).getText();
                newPropertyObjectItem.asSimpleProperty().setDatatypeValue(Integer.parseInt(integerAsString));
                break;
            case 4:
                newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty").newInstance(newUri);
                newPropertyObjectItem.asSimpleProperty().setDatatypeValue(((TextField) valueEditor).getText());
                break;
            case 5:
                newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty").newInstance(newUri);
                newPropertyObjectItem.asSimpleProperty().setDatatypeValue(((TextField) valueEditor).getText());
                break;
        }
        // Null only if no type index matched; then nothing is created, but the form still closes.
        if (newPropertyObjectItem != null) {
            newPropertyObjectItem.setName(propertyNameTextField.getText());
            newPropertyObjectItem.setCreationDate(LocalDateTime.now());
            newPropertyObjectItem.setCoinsContainerObject(true);
            objectItem.asEntity().addSimpleProperty(newPropertyObjectItem);
            // The table rows are not changed in this handler; the object tree is refreshed
            // instead.
            ObjectTreeTabController.getInstance().refresh();
        }
        // Firing the toggle flips its selection and runs its action handler, which hides and
        // collapses the form.
        newSimplePropertyToggleButton.fire();
    }

    @FXML
    private void handleAddSimplePropertyComboBoxAction(ActionEvent event) {
        // The add button is enabled only while a property is chosen, so the add handler gets a
        // non-null value.
        addSimplePropertyButton.setDisable(addSimplePropertyComboBox.getValue() == null);
    }

    @FXML
    private void handleAddSimplePropertyButtonAction(ActionEvent event) {
        CoinsObjectItem value = addSimplePropertyComboBox.getValue();
        // The entity, the table and the combo box are updated together. Setting the combo value to
        // null fires this combo's action, which disables the add button again.
        objectItem.asEntity().addSimpleProperty(value);
        simplePropertiesTableView.getItems().add(new SimplePropertiesTableRow(value));
        addSimplePropertyComboBox.setValue(null);
        addSimplePropertyComboBox.getItems().remove(value);
    }

    @FXML
    private void handleRemoveSimplePropertyButtonAction(ActionEvent event) {
        SimplePropertiesTableRow selectedItem = simplePropertiesTableView.getSelectionModel().getSelectedItem();
        simplePropertiesTableView.getItems().remove(selectedItem);
        // The removed property goes back into the combo box so it can be attached again, then is
        // detached from the entity.
        addSimplePropertyComboBox.getItems().add(selectedItem.getCoinsObjectItem());
        CoinsObjectItem coinsObjectItem = selectedItem.getCoinsObjectItem();
        objectItem.asEntity().removeHasProperties(coinsObjectItem);
    }

    // Read-only row model wrapping one simple property; the table columns read its getters by
    // name.
    public static class SimplePropertiesTableRow {
        private final SimpleObjectProperty<CoinsObjectItem> simpleProperty;

        public SimplePropertiesTableRow(CoinsObjectItem simpleProperty) {
            this.simpleProperty = new SimpleObjectProperty<>(simpleProperty);
        }

        public String getSimplePropertyName() {
            return simpleProperty.get().getName();
        }

        public String getSimplePropertyType() {
            String classUri = simpleProperty.get().asSimpleProperty().getPropertyType();
            // Shows the part of the class URI after '#', e.g. "...#FloatProperty" gives
            // "FloatProperty"; without a '#', indexOf returns -1 and the whole URI is shown.
            return classUri.substring(classUri.indexOf('#') + 1);
        }

        public String getSimplePropertyValue() {
            Object datatypeValue = simpleProperty.get().asSimpleProperty().getDatatypeValueLexical();
            // A null lexical value yields a null cell value, which the table shows as an empty
            // cell.
            return datatypeValue != null ? datatypeValue.toString() : null;
        }

        /**
         * Private, yet reachable from the enclosing controller, which uses it for double-click
         * navigation and for removal.
         */
        private CoinsObjectItem getCoinsObjectItem() {
            return simpleProperty.get();
        }
    }
}
