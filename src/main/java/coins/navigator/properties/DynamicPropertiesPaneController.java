/*
 * Shows the dynamic properties of a selected catalogue part in one table, and the object's values
 * for the selected property in a second table. setObject fills the property table from every
 * dynamic type of the object. Selecting a property row triggers the change listener, which fills
 * the values table with one row per existing value plus a trailing prompt row. It also sets the
 * value column's combo box to the items of that property's range. Committing an edit goes through
 * ValueTableRow.setValue, which writes to the object, and the listener and edit handler both read
 * the selectedObjectItem last set by setObject.
 */
package coins.navigator.properties;

import coins.navigator.COINS20Navigator;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;
import coins.navigator.common.FxmlController;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Restriction;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

public class DynamicPropertiesPaneController extends FxmlController
{
	private CoinsObjectItem selectedObjectItem;
	private DynamicPropertiesTableRow selectedPropertyRow;
	/**
	 * Shared placeholder value for the last row of the values table; rows are told apart from
	 * filled rows by identity (==), not by equals.
	 */
	private static CoinsObjectItem promptItem = new CoinsObjectItem("Select value");

	// The reference to the resources
	private static ResourceBundle resources;

	private static DynamicPropertiesPaneController instance;

	@FXML
	private TableView<DynamicPropertiesTableRow> dynamicPropertiesTableView;
	/**
	 * Rebuilds the values table whenever the property selection changes, including when it becomes
	 * empty.
	 */
	private final ChangeListener dynamicPropertiesTableViewChangeListener = (ChangeListener<DynamicPropertiesTableRow>) (ObservableValue<? extends DynamicPropertiesTableRow> observable, DynamicPropertiesTableRow oldValue, DynamicPropertiesTableRow newValue) ->
	{
		selectedPropertyRow = dynamicPropertiesTableView.getSelectionModel().getSelectedItem();
		this.dynamicPropertyValuesTableView.setVisible(selectedPropertyRow != null);
		// Clearing first keeps rows of the previously selected property from staying behind; with
		// no selection the table ends up hidden and empty.
		this.dynamicPropertyValuesTableView.getItems().clear();
		if (selectedPropertyRow != null)
		{
			CoinsPropertyItem selectedPropertyItem = selectedPropertyRow.getPropertyItem();
			// Property rows exist only after setObject, so selectedObjectItem is set by the time a
			// row can be selected.
			List<CoinsObjectItem> objectPropertyValueList = selectedObjectItem.getObjectPropertyValue(selectedPropertyItem);
			for (CoinsObjectItem objectItem : objectPropertyValueList)
			{
				this.dynamicPropertyValuesTableView.getItems().add(new ValueTableRow(selectedObjectItem, selectedPropertyRow, objectItem));
			}
			// The prompt row always comes after the existing values, so a property with 2 values
			// shows 3 rows.
			this.dynamicPropertyValuesTableView.getItems().add(new ValueTableRow(selectedObjectItem, selectedPropertyRow, promptItem));
			CoinsClassItem range = selectedPropertyItem.getRange();
			ObservableList<CoinsObjectItem> cbValues = CoinsObjectItem.getItems(range);
			// The cell factory is replaced on each selection, so the combo box choices for every
			// row follow the range of the currently selected property.
			this.dynamicPropertyValueTableColumn.setCellFactory(ComboBoxTableCell.forTableColumn(cbValues));

		}
	};
	@FXML
	private TableColumn dynamicPropertyNameTableColumn;
	@FXML
	private TableColumn dynamicPropertyMinCardTableColumn;
	@FXML
	private TableColumn dynamicPropertyMaxCardTableColumn;
	@FXML
	private TableColumn dynamicPropertyValueTypeTableColumn;
	@FXML
	private TableView<ValueTableRow> dynamicPropertyValuesTableView;
	@FXML
	private TableColumn<ValueTableRow, CoinsObjectItem> dynamicPropertyValueTableColumn;
	@FXML
	private TableColumn<ValueTableRow, String> dynamicPropertyLiteralValueTableColumn;

	/**
	 * Replaces all property rows for the given object; an object that is not a catalogue part
	 * leaves the table empty.
	 */
	public void setObject(CoinsObjectItem objectItem)
	{
		selectedObjectItem = objectItem;
		dynamicPropertiesTableView.getItems().clear();
		if (selectedObjectItem.isCataloguePart())
		{
			List<CoinsClassItem> dynamicTypesList = selectedObjectItem.asCataloguePart().getDynamicTypes();
			for (CoinsClassItem classItem : dynamicTypesList)
			{
				List<CoinsPropertyItem> dynamicPropertiesList = selectedObjectItem.asCataloguePart().getDynamicProperties(classItem);
				for (CoinsPropertyItem propertyItem : dynamicPropertiesList)
				{
					dynamicPropertiesTableView.getItems().add(new DynamicPropertiesTableRow(classItem, propertyItem));
				}
			}
		}
		// The pane is expanded only when at least one row was added, for example 2 dynamic types
		// with 3 properties each give 6 rows and an expanded pane.
		ObjectTreeTabController.getInstance().dynamicPropertiesPane.setExpanded(!dynamicPropertiesTableView.getItems().isEmpty());
	}

	// A row in the dynamicPropertiesTableView: a dynamic property of one of the dynamic types of the selected object
	public static class DynamicPropertiesTableRow
	{
		// The variables that hold the values for the properties
		private final SimpleObjectProperty<CoinsClassItem> classItem;
		private final SimpleObjectProperty<CoinsPropertyItem> propertyItem;

		private DynamicPropertiesTableRow(CoinsClassItem classItem, CoinsPropertyItem propertyItem)
		{
			this.classItem = new SimpleObjectProperty<>(classItem);
			this.propertyItem = new SimpleObjectProperty<>(propertyItem);
		}

		private CoinsPropertyItem getPropertyItem()
		{
			return propertyItem.get();
		}

		public String getDynamicPropertyName()
		{
			return propertyItem.get().getLabel("en");
		}

		/**
		 * Scans the class's restrictions and returns the first exact or minimum cardinality found
		 * on this property. An exact cardinality of 2 yields "2" here and in getMaxCardinality,
		 * while a maximum-only restriction is skipped and the scan goes on.
		 */
		public String getMinCardinality()
		{
			List<Restriction> restrictionsList = classItem.get().listRestrictions(true);
			for (Restriction restriction : restrictionsList)
			{
				CoinsPropertyItem onPropertyItem = CoinsPropertyItem.getItem(restriction.getOnProperty());
				if (onPropertyItem.equals(propertyItem.get()))
				{
					if (restriction.isCardinalityRestriction())
					{
						return String.valueOf(restriction.asCardinalityRestriction().getCardinality());
					}
					else if (restriction.isMinCardinalityRestriction())
					{
						return String.valueOf(restriction.asMinCardinalityRestriction().getMinCardinality());
					}
				}
			}
			return "0";
		}

		public String getMaxCardinality()
		{
			List<Restriction> restrictionsList = classItem.get().listRestrictions(true);
			for (Restriction restriction : restrictionsList)
			{
				CoinsPropertyItem onPropertyItem = CoinsPropertyItem.getItem(restriction.getOnProperty());
				if (onPropertyItem.equals(propertyItem.get()))
				{
					if (restriction.isCardinalityRestriction())
					{
						return String.valueOf(restriction.asCardinalityRestriction().getCardinality());
					}
					else if (restriction.isMaxCardinalityRestriction())
					{
						return String.valueOf(restriction.asMaxCardinalityRestriction().getMaxCardinality());
					}
				}
			}
			// Shown when no exact or maximum cardinality restriction targets this property.
			return "n";
		}

		public String getValueType()
		{
			return propertyItem.get().getRange().toString();
		}
	}

	/**
	 * One row of the values table, tying a value to the object and property row it belongs to;
	 * getValue and setValue back the value column.
	 */
	public static class ValueTableRow
	{
		private DynamicPropertiesTableRow propertyRow;
		private CoinsObjectItem objectItem;
		private CoinsObjectItem valueObjectItem;

		public ValueTableRow(CoinsObjectItem selectedObjectItem, DynamicPropertiesTableRow selectedPropertyRow, CoinsObjectItem valueObjectItem)
		{
			objectItem = selectedObjectItem;
			propertyRow = selectedPropertyRow;
			this.valueObjectItem = valueObjectItem;
		}

		public CoinsObjectItem getValue()
		{
			return valueObjectItem;
		}

		/**
		 * A prompt row has no stored triple yet, so only filled rows remove their old value before
		 * the new one is added.
		 */
		public void setValue(CoinsObjectItem valueItem)
		{
			// A value picked in a filled row replaces that row's value.
			if (valueObjectItem != promptItem)
			{
				// The old triple is found by the URIs of the object, the property and the current
				// value in the model for the object's namespace.
				OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel(objectItem.getNamespace());
				model.remove(model.getResource(objectItem.getUri()), model.getProperty(propertyRow.getPropertyItem().getUri()), model.getResource(valueObjectItem.getUri()));
			}
			valueObjectItem = valueItem;
			objectItem.addObjectPropertyValue(propertyRow.getPropertyItem(), valueItem);
		}

		/**
		 * Returns the lexical datatype value only when the value wraps a COINS object that is a
		 * simple property; otherwise null, which leaves the cell blank.
		 */
		public String getLiteralValue()
		{
			CoinsObjectItem valueItem = this.getValue();
			if (valueItem.getCoinsObject() != null && valueItem.isSimpleProperty())
			{
				return valueItem.asSimpleProperty().getDatatypeValueLexical();
			}
			return null;
		}
	}

	public static DynamicPropertiesPaneController getInstance()
	{
		return instance;
	}

	/**
	 * Each construction overwrites the static instance, so getInstance returns the most recently
	 * created controller.
	 */
	public DynamicPropertiesPaneController()
	{
		instance = this;
	}

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		DynamicPropertiesPaneController.resources = resources;
		dynamicPropertiesTableView.getSelectionModel().selectedItemProperty().addListener(dynamicPropertiesTableViewChangeListener);
		// Each PropertyValueFactory name is resolved by JavaFX to a getter on the row, so
		// "dynamicPropertyName" calls getDynamicPropertyName.
		dynamicPropertyNameTableColumn.setCellValueFactory(new PropertyValueFactory("dynamicPropertyName"));
		dynamicPropertyMinCardTableColumn.setCellValueFactory(new PropertyValueFactory("minCardinality"));
		dynamicPropertyMaxCardTableColumn.setCellValueFactory(new PropertyValueFactory("maxCardinality"));
		dynamicPropertyValueTypeTableColumn.setCellValueFactory(new PropertyValueFactory("valueType"));
		dynamicPropertyValueTableColumn.setCellValueFactory(new PropertyValueFactory("value"));
		dynamicPropertyValueTableColumn.setOnEditCommit((TableColumn.CellEditEvent<ValueTableRow, CoinsObjectItem> event)
				->
		{
			ValueTableRow rowValue = event.getRowValue();
			// This must be read before setValue, because afterwards the row no longer holds
			// promptItem and the new prompt row would never be added.
			boolean promptRow = rowValue.getValue() == promptItem;
			rowValue.setValue(event.getNewValue());
			// A commit in the prompt row appends a new prompt row, and refresh redraws the edited
			// row with its new value.
			if (promptRow)
				dynamicPropertyValuesTableView.getItems().add(new ValueTableRow(selectedObjectItem, selectedPropertyRow, promptItem));
			dynamicPropertyValuesTableView.refresh();
		}
		);
		dynamicPropertyLiteralValueTableColumn.setCellValueFactory(new PropertyValueFactory("literalValue"));
	}
}
