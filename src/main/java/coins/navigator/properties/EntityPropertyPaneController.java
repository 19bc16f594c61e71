/*
 * Edits which entities an entity property belongs to, using a list of current owners and a combo
 * box of remaining editable entities with add and remove buttons. setEntityProperty fills both
 * controls, sets the enabled state of the controls from editability, and hands the property to the
 * datatype or object value pane depending on whether it is simple or complex. Add and remove move
 * one item between the list and the combo box while updating the property itself, so an entity
 * sits in only one of the two. Double-clicking an owner selects it in the object tree.
 */
package coins.navigator.properties;

import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;

public class EntityPropertyPaneController extends FxmlController
{
	// The reference to this controller
	private static EntityPropertyPaneController instance;
	// The reference to the resources
	private static ResourceBundle resources;

	@FXML
	private BorderPane datatypeValuePane;

	@FXML
	private ListView<CoinsObjectItem> propertyBelongsToListView;
	/**
	 * The remove button is enabled only while a row in the list is selected and the property is editable.
	 */
	private final ChangeListener propertyBelongsToListViewChangeListener = new ChangeListener()
	{
		@Override
		public void changed(ObservableValue observable, Object oldValue, Object newValue)
		{
			CoinsObjectItem selectedItem = propertyBelongsToListView.getSelectionModel().getSelectedItem();
			propertyBelongsToRemoveButton.setDisable(selectedItem == null || !entityPropertyItem.isEditable());
		}
	};
	@FXML
	private ComboBox<CoinsObjectItem> propertyBelongsToComboBox;
	@FXML
	private Button propertyBelongsToAddButton;
	@FXML
	private Button propertyBelongsToRemoveButton;

	@FXML
	public TitledPane objectValuePane;
	private CoinsObjectItem entityPropertyItem;

	public static EntityPropertyPaneController getInstance()
	{
		return instance;
	}

	public EntityPropertyPaneController()
	{
		instance = this;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		EntityPropertyPaneController.resources = resources;
		propertyBelongsToListView.getSelectionModel().selectedItemProperty().addListener(propertyBelongsToListViewChangeListener);
		// Each list cell gets its own click handler; a double click on a non-empty cell selects
		// that entity's URI in the object tree.
		propertyBelongsToListView.setCellFactory((listView) ->
		{
			CoinsObjectItemCell coinsObjectItemCell = new CoinsObjectItemCell();
			coinsObjectItemCell.setOnMouseClicked((event) ->
			{
				if (event.getClickCount() == 2 && !coinsObjectItemCell.isEmpty())
				{
					CoinsObjectItem coinsObjectItem = coinsObjectItemCell.getItem();
					ObjectTreeTabController.getInstance().selectUri(coinsObjectItem.getUri());
				}
			});
			return coinsObjectItemCell;
		});
	}

	@FXML
	private void handlePropertyBelongsToComboBoxAction(ActionEvent event)
	{
		// Also runs when the value is reset to null after an add, which disables the add button
		// again.
		propertyBelongsToAddButton.setDisable(propertyBelongsToComboBox.getValue() == null);
	}

	@FXML
	private void handlePropertyBelongsToAddButtonAction(ActionEvent event)
	{
		CoinsObjectItem value = propertyBelongsToComboBox.getValue();
		// The property is updated before the list and combo box, so the display follows the stored
		// change.
		entityPropertyItem.asEntityProperty().addPropertyBelongsTo(value);
		propertyBelongsToListView.getItems().add(value);
		propertyBelongsToComboBox.getItems().remove(value);
		propertyBelongsToComboBox.setValue(null);
	}

	@FXML
	private void handlePropertyBelongsToRemoveButtonAction(ActionEvent event)
	{
		CoinsObjectItem value = propertyBelongsToListView.getSelectionModel().getSelectedItem();
		entityPropertyItem.asEntityProperty().removePropertyBelongsTo(value);
		propertyBelongsToComboBox.getItems().add(value);
		// Re-sorting puts the returned entity back in its place by the items' natural ordering.
		propertyBelongsToComboBox.getItems().setAll(propertyBelongsToComboBox.getItems().sorted());
		propertyBelongsToListView.getItems().remove(value);
		propertyBelongsToListView.refresh();
	}

	private boolean inSetEntityProperty = false;

	/**
	 * entityPropertyItem is assigned before the list is cleared, because clearing can change the
	 * selection and fire the listener that reads it.
	 */
	public void setEntityProperty(CoinsObjectItem entityPropertyItem)
	{
		inSetEntityProperty = true;
		this.entityPropertyItem = entityPropertyItem;
		boolean isEditable = entityPropertyItem.isEditable();
		propertyBelongsToComboBox.setDisable(!isEditable);
		propertyBelongsToAddButton.setDisable(!isEditable || propertyBelongsToComboBox.getValue() == null);
		propertyBelongsToRemoveButton.setDisable(!isEditable || propertyBelongsToListView.getSelectionModel().getSelectedItem() == null);
		propertyBelongsToListView.getItems().clear();
		List<CoinsObjectItem> propertyBelongsToItems;
		propertyBelongsToItems = entityPropertyItem.asEntityProperty().getPropertyBelongsTo();
		propertyBelongsToListView.getItems().addAll(propertyBelongsToItems);
		// When the entity-property view lists no owners and the property is a string property, the
		// owners are read through its simple-property view instead.
		if (propertyBelongsToItems.isEmpty() && entityPropertyItem.isStringProperty())
		{
			propertyBelongsToItems = entityPropertyItem.asSimpleProperty().getPropertyBelongsTo();
			propertyBelongsToListView.getItems().addAll(propertyBelongsToItems);
		}
		propertyBelongsToComboBox.getItems().clear();
		// Candidates are all items of the Entity class that are editable and not already owners.
		ObservableList<CoinsObjectItem> entityItems = CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Entity"));
		for (CoinsObjectItem entityItem : entityItems)
		{
			if (!propertyBelongsToListView.getItems().contains(entityItem) && entityItem.isEditable())
			{
				propertyBelongsToComboBox.getItems().add(entityItem);
			}
		}
		//sort
		propertyBelongsToComboBox.getItems().setAll(propertyBelongsToComboBox.getItems().sorted());
		// Both sub-panes are hidden first, so a property that is neither simple nor complex shows
		// neither.
		datatypeValuePane.setVisible(false);
		objectValuePane.setVisible(false);
		if (entityPropertyItem.isSimpleProperty())
		{
			objectValuePane.setVisible(false);
			datatypeValuePane.setVisible(true);
			DatatypeValuePaneController.getInstance().setSimpleProperty(entityPropertyItem);
		}
		else if (entityPropertyItem.isComplexProperty())
		{
			datatypeValuePane.setVisible(false);
			objectValuePane.setVisible(true);
			ObjectValuePaneController.getInstance().setComplexProperty(entityPropertyItem);
		}
		inSetEntityProperty = false;
	}

	/**
	 * Setting the text to null for empty cells clears text left over when a cell is reused.
	 */
	static class CoinsObjectItemCell extends ListCell<CoinsObjectItem>
	{
		@Override
		protected void updateItem(CoinsObjectItem item, boolean empty)
		{
			super.updateItem(item, empty);
			setText(item != null ? item.toString() : null);
		}
	}
}
