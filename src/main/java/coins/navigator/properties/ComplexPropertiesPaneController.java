/*
 * Edits the complex properties of one selected entity, shown in a three-column table with an add
 * picker and a form for creating a new property. setObject must run before any add, create or
 * remove handler, because those all act on the stored entity; it fills the table with the entity's
 * properties and fills the add picker with every known complex property not already attached. The
 * add and remove handlers move one item at a time between the picker and the table while updating
 * the entity, so the two lists stay disjoint. The create form builds a new property of the chosen
 * type, attaches it to the entity and refreshes the object tree.
 */
package coins.navigator.properties;

import coins.navigator.COINS20Navigator;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;

public class ComplexPropertiesPaneController extends FxmlController {

	//region --- Fields ---
	private CoinsObjectItem objectItem;
	private boolean inSetObject = false;
	//endregion


	//region --- Public methods ---
	public void setObject(CoinsObjectItem objectItem) {
		inSetObject = true;
		this.objectItem = objectItem;
		// The picker is refilled from scratch each time, so properties attached to an earlier
		// entity reappear here for the new one.
		addComplexPropertyComboBox.getItems().clear();
		ObservableList<CoinsObjectItem> complexPropertyItems = CoinsObjectItem.getItems(
				CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty"));
		addComplexPropertyComboBox.getItems().addAll(complexPropertyItems);

		complexPropertiesTableView.getItems().clear();
		complexPropertiesTableView.refresh();
		List<CoinsObjectItem> complexProperties = objectItem.asEntity().getComplexProperties();
		for (CoinsObjectItem propertyItem : complexProperties) {
			// Removing each attached property from the picker keeps it from being offered twice; a
			// property not in the picker list is simply not removed.
			addComplexPropertyComboBox.getItems().remove(propertyItem);
			complexPropertiesTableView.getItems().add(new ComplexPropertiesTableRow(propertyItem));
		}

		// The pane opens only when there is something to show, e.g. an entity with zero properties
		// leaves it collapsed.
		ObjectTreeTabController.getInstance().complexPropertiesPane.setExpanded(!complexProperties.isEmpty());
		inSetObject = false;
	}
	//endregion


	//region --- Singleton ---
	private static ResourceBundle resources;
	private static ComplexPropertiesPaneController instance;


	public static ComplexPropertiesPaneController getInstance() {
		return instance;
	}


	/**
	 * The constructor records itself so other controllers can reach the FXML-created instance
	 * through getInstance; a later construction replaces the earlier one.
	 */
	public ComplexPropertiesPaneController() {
		instance = this;
	}
	//endregion


	//region --- Methods ---
	public void initialize(URL location, ResourceBundle resources) {
		ComplexPropertiesPaneController.resources = resources;
		// The selection listener keeps the remove button enabled only while a row is selected,
		// which handleRemoveComplexPropertyButtonAction relies on.
		complexPropertiesTableView.getSelectionModel().selectedItemProperty().addListener(complexPropertiesTableViewChangeListener);

		// The factory name resolves to the row's getComplexProperty getter; the type and value
		// columns map the same way to getComplexPropertyType and getComplexPropertyValue.
		complexPropertyNameTableColumn.setCellValueFactory(new PropertyValueFactory<>("complexProperty"));
		// Each of the three columns is bound to a third of the table width, so they resize
		// together with the table.
		complexPropertyNameTableColumn.prefWidthProperty().bind(complexPropertiesTableView.widthProperty().divide(3));
		complexPropertyNameTableColumn.setCellFactory(column -> {
			ComplexPropertiesTableCell cell = new ComplexPropertiesTableCell();
			cell.setOnMouseClicked(event -> {
				// A double-click on a filled cell with a non-null item jumps to that property in
				// the object tree by its URI.
				if (event.getClickCount() == 2 && !cell.isEmpty()) {
					CoinsObjectItem item = cell.getItem();
					if (item != null) {
						ObjectTreeTabController.getInstance().selectUri(item.getUri());
					}
				}
			});
			return cell;
		});

		complexPropertyTypeTableColumn.setCellValueFactory(new PropertyValueFactory<>("complexPropertyType"));
		complexPropertyTypeTableColumn.prefWidthProperty().bind(complexPropertiesTableView.widthProperty().divide(3));

		complexPropertyValueTableColumn.setCellValueFactory(new PropertyValueFactory<>("complexPropertyValue"));
		complexPropertyValueTableColumn.prefWidthProperty().bind(complexPropertiesTableView.widthProperty().divide(3));
		complexPropertyValueTableColumn.setCellFactory(column -> {
			ComplexPropertiesTableCell cell = new ComplexPropertiesTableCell();
			cell.setOnMouseClicked(event -> {
				if (event.getClickCount() == 2 && !cell.isEmpty()) {
					CoinsObjectItem item = cell.getItem();    // TODO: Display proper dialog instead of using the object tree viewer!
					if (item != null) {
						ObjectTreeTabController.getInstance().selectUri(item.getUri());
					}
				}
			});
			return cell;
		});

		// The order of these four classes matters: the create handler and the type handler both
		// pick a class by this list's selected index, 0 to 3.
		ObservableList<CoinsClassItem> complexPropertyTypes = FXCollections.observableArrayList();
			complexPropertyTypes.setAll(
					CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty"),
					CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty"),
					CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty"),
					CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty"));
		complexPropertyTypeComboBox.setItems(complexPropertyTypes);
		complexPropertyTypeComboBox.getSelectionModel().select(4);

		propertyNameTextField.textProperty().addListener(propertyNameTextFieldChangeListener);
	}
	//endregion


	//region --- Event handling ---
	//region ---- Components ----
	@FXML
	private TableView<ComplexPropertiesTableRow> complexPropertiesTableView;
	@FXML
	private TableColumn<ComplexPropertiesTableRow, CoinsObjectItem> complexPropertyNameTableColumn;
	@FXML
	private TableColumn complexPropertyTypeTableColumn;
	@FXML
	private TableColumn<ComplexPropertiesTableRow, CoinsObjectItem> complexPropertyValueTableColumn;
	@FXML
	private ToggleButton newComplexPropertyToggleButton;
	@FXML
	private TitledPane newComplexPropertyTitledPane;
	@FXML
	private TextField propertyNameTextField;
	@FXML
	private Button createComplexPropertyButton;
	@FXML
	private ComboBox complexPropertyTypeComboBox;
	@FXML
	private ComboBox<CoinsObjectItem> valueComboBox;

	@FXML
	private ComboBox<CoinsObjectItem> addComplexPropertyComboBox;
	@FXML
	private Button addComplexPropertyButton;
	@FXML
	private Button removeComplexPropertyButton;
	//endregion


	//region ---- Event handling ---

	//region ----- complexPropertiesTableView -----
	private final ChangeListener complexPropertiesTableViewChangeListener = (observable, oldValue, newValue) -> {
		ComplexPropertiesTableRow selectedItem = complexPropertiesTableView.getSelectionModel().getSelectedItem();
		removeComplexPropertyButton.setDisable(selectedItem == null);
	};

	/**
	 * Shows an item by its toString text, and blanks the cell when it is empty or holds null so
	 * reused cells never keep stale text.
	 */
	static class ComplexPropertiesTableCell extends TableCell<ComplexPropertiesTableRow, CoinsObjectItem> {

		@Override
		protected void updateItem(CoinsObjectItem item, boolean empty) {
			super.updateItem(item, empty);

			if (!empty) {
				setText(item != null ? item.toString() : null);
			} else {
				setText(null);
			}
		}
	}
//endregion
//endregion


	@FXML
	private void handleNewComplexPropertyToggleButtonAction(ActionEvent event) {
		// The creation form is shown and opened only while the toggle is selected, and hidden
		// again when it is not.
		newComplexPropertyTitledPane.setVisible(newComplexPropertyToggleButton.isSelected());
		newComplexPropertyTitledPane.setExpanded(newComplexPropertyToggleButton.isSelected());
	}


	//region ---- newComplexPropertyTitledPane's event handling ----
	private final ChangeListener<String> propertyNameTextFieldChangeListener = (observable, oldValue, newValue) -> {
		// Create stays disabled until there is both a name and a picked value; e.g. typing a name
		// before choosing a value leaves it disabled.
		createComplexPropertyButton.setDisable(propertyNameTextField.getText().isEmpty() || !this.hasValidValue);
	};


	/**
	 * Set by any value pick and reset whenever the property type changes, so a value chosen for
	 * one type never carries over to another.
	 */
	private boolean hasValidValue = false;


	@FXML
	private void handleValueComboBoxAction(ActionEvent event) {
		hasValidValue = true;
		createComplexPropertyButton.setDisable(propertyNameTextField.getText().isEmpty() || !hasValidValue);
	}


	@FXML
	private void handleComplexPropertyTypeComboBoxAction(ActionEvent event) {
		// Clearing the value list and the flag forces the user to choose a value that matches the
		// newly chosen type.
		valueComboBox.getItems().clear();
		hasValidValue = false;
		// Index 1 offers document references, 2 cartesian locators, 3 shape representations; index
		// 0 and any other index fall to plain complex property values.
		switch (complexPropertyTypeComboBox.getSelectionModel().getSelectedIndex()) {
			case 1 -> valueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference")));
			case 2 -> valueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator")));
			case 3 -> valueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation")));
			default -> valueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue")));
		}

		createComplexPropertyButton.setDisable(propertyNameTextField.getText().isEmpty() || !hasValidValue);
	}


	@FXML
	private void handleCreateComplexPropertyButtonAction(ActionEvent event) {
		// Determine complex property type based on the selected index in the property type combo box
		CoinsObjectItem newPropertyObjectItem = null;
		String newUri = COINS20Navigator.getNewUri();
		// Each index creates an instance of the matching class from the type list under a fresh
		// URI and stores the chosen value as its object value; an index outside 0 to 3 leaves the
		// item null.
		switch (complexPropertyTypeComboBox.getSelectionModel().getSelectedIndex()) {
			case 0:
				newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty").newInstance(newUri);
				newPropertyObjectItem.asComplexProperty().setObjectValue(valueComboBox.getSelectionModel().getSelectedItem());
				break;
			case 1:
				newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty").newInstance(newUri);
				newPropertyObjectItem.asComplexProperty().setObjectValue(valueComboBox.getSelectionModel().getSelectedItem());
				break;
			case 2:
				newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty").newInstance(newUri);
				newPropertyObjectItem.asComplexProperty().setObjectValue(valueComboBox.getSelectionModel().getSelectedItem());
				break;
			case 3:
				newPropertyObjectItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty").newInstance(newUri);
				newPropertyObjectItem.asComplexProperty().setObjectValue(valueComboBox.getSelectionModel().getSelectedItem());
				break;
		}

		// Only a created item is named, stamped with the current time, flagged as a container
		// object and attached to the entity before the tree refresh.
		if (newPropertyObjectItem != null) {
			newPropertyObjectItem.setName(propertyNameTextField.getText());
			newPropertyObjectItem.setCreationDate(LocalDateTime.now());
			newPropertyObjectItem.setCoinsContainerObject(true);

			objectItem.asEntity().addComplexProperty(newPropertyObjectItem);
			ObjectTreeTabController.getInstance().refresh();
		}

		// Firing the toggle flips its selection and runs its handler, which hides and collapses
		// the form; this happens even when nothing was created.
		newComplexPropertyToggleButton.fire();
	}
	//endregion
	//endregion


	@FXML
	private void handleAddComplexPropertyComboBoxAction(ActionEvent event) {
		// The add button is enabled only while a property is picked.
		addComplexPropertyButton.setDisable(addComplexPropertyComboBox.getValue() == null);
	}


	@FXML
	private void handleAddComplexPropertyButtonAction(ActionEvent event) {
		CoinsObjectItem value = addComplexPropertyComboBox.getValue();
		// The picked property is attached to the entity and shown in the table at once, without
		// rebuilding the table through setObject.
		objectItem.asEntity().addComplexProperty(value);
		complexPropertiesTableView.getItems().add(new ComplexPropertiesTableRow(value));

		// Resetting the value fires the picker's action handler, which disables the add button
		// again; the property then leaves the picker so it cannot be added twice.
		addComplexPropertyComboBox.setValue(null);
		addComplexPropertyComboBox.getItems().remove(value);
	}


	@FXML
	private void handleRemoveComplexPropertyButtonAction(ActionEvent event) {
		// The remove button is enabled only while a row is selected, so a selection exists here.
		ComplexPropertiesTableRow selectedItem = complexPropertiesTableView.getSelectionModel().getSelectedItem();
		complexPropertiesTableView.getItems().remove(selectedItem);

		CoinsObjectItem coinsObjectItem = selectedItem.getComplexProperty();
		// The property goes back into the picker so it can be added again, then is detached from
		// the entity.
		addComplexPropertyComboBox.getItems().add(coinsObjectItem);
		objectItem.asEntity().removeHasProperties(coinsObjectItem);
	}
	//endregion


	//region --- ComplexPropertiesTableRow ---
	public static class ComplexPropertiesTableRow {

		/**
		 * Holds the property row by row; the getters below read through it on each call.
		 */
		private final SimpleObjectProperty<CoinsObjectItem> complexProperty;


		public ComplexPropertiesTableRow(CoinsObjectItem complexProperty) {
			this.complexProperty = new SimpleObjectProperty<>(complexProperty);
		}


		public CoinsObjectItem getComplexProperty(){
			return complexProperty.get();
		}


		public String getComplexPropertyType() {
			// The type text comes from the property's own type class, or is null when it has no
			// type.
			CoinsClassItem propertyType = complexProperty.get().asComplexProperty().getPropertyType();
			return propertyType != null ? propertyType.toString() : null;
		}


		public CoinsObjectItem getComplexPropertyValue() {
			// Only the object value is read, so the value column shows an object item.
			return complexProperty.get().asComplexProperty().getObjectValue();    // TODO: Deal with other property value types
		}
	}
	//endregion
}
