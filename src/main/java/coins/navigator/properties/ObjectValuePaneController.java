/*
 * Shows the object value of a complex property, as read-only text when the property is not
 * editable or as a combo box otherwise. setComplexProperty fills the combo box with items of a
 * class chosen by the kind of property, selects the current value, and expands the object value
 * pane of EntityPropertyPaneController. The combo action handler writes the chosen value back to
 * the property, but skips the write while setComplexProperty is running.
 */
package coins.navigator.properties;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class ObjectValuePaneController extends FxmlController
{
	// The reference to this controller
	private static ObjectValuePaneController instance;
	// The reference to the resources
	private static ResourceBundle resources;

	@FXML
	private TextField objectValueTextField;

	@FXML
	private ComboBox<CoinsObjectItem> objectValueComboBox;

	private CoinsObjectItem objectItem;

	public static ObjectValuePaneController getInstance()
	{
		return instance;
	}

	public ObjectValuePaneController()
	{
		instance = this;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		ObjectValuePaneController.resources = resources;
	}

	@FXML
	private void handleObjectValueComboBoxAction(ActionEvent event)
	{
		// Selecting the current value in setComplexProperty fires this action, and the flag stops
		// that from writing the unchanged value back.
		if (!inSetComplexProperty)
		{
			objectItem.asComplexProperty().setObjectValue(objectValueComboBox.getValue());
		}
	}

	private boolean inSetComplexProperty = false;

	public void setComplexProperty(CoinsObjectItem objectItem)
	{
		inSetComplexProperty = true;
		this.objectItem = objectItem;
		EntityPropertyPaneController.getInstance().objectValuePane.setExpanded(true);
		CoinsObjectItem objectValue = objectItem.asComplexProperty().getObjectValue();
		boolean isEditable = objectItem.isEditable();
		objectValueTextField.setVisible(!isEditable);
		objectValueComboBox.setVisible(isEditable);
		// Only one candidate class is used; the checks run in order, so the first matching kind
		// wins and any other complex property falls back to ComplexPropertyValue.
		if (objectItem.isEditable())
		{
			objectValueComboBox.getItems().clear();
			if (objectItem.isDocumentProperty())
			{
				objectValueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference")));
			}
			else if (objectItem.isLocatorProperty())
			{
				objectValueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Locator")));
			}
			else if (objectItem.isShapeRepresentationProperty())
			{
				objectValueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation")));
			}
			else
			{
				objectValueComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue")));
			}
			objectValueComboBox.setValue(objectValue);
		}
		else
		{
			// A property with no object value shows an empty text field.
			objectValueTextField.setText(objectValue != null ? objectValue.toString() : null);
		}
		inSetComplexProperty = false;
	}
}
