/*
 * Shows a vector item's x, y and z coordinates in three text fields and writes user edits back to
 * that item. setVector fills the fields with the inSetVector flag raised, so the text listeners
 * ignore those programmatic changes. After initialize attaches the listeners, each edit that
 * parses as a float is stored on the current item. The constructor records the most recently
 * created controller as the instance that getInstance returns.
 */
package coins.navigator.properties;

import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class VectorPaneController extends FxmlController {

	private static VectorPaneController instance;
	
	/**
	 * Get the one and only controller instance.
	 * 
	 * @return the instance
	 */
	public static VectorPaneController getInstance() {
		return instance;
	}
	
	
	/**
	 * Constructor. Stores this as the controller instance.
	 */
	public VectorPaneController() {
		instance = this;
	}

	/** Instance of the resource bundle (set by {@link #initialize(URL, ResourceBundle)}*/
	private static ResourceBundle resources;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		VectorPaneController.resources = resources;
		// Listeners are attached only here, so the text fields react to edits only after
		// initialize has run.
		xCoordinateTextField.textProperty().addListener(xCoordinateTextFieldChangeListener);
		yCoordinateTextField.textProperty().addListener(yCoordinateTextFieldChangeListener);
		zCoordinateTextField.textProperty().addListener(zCoordinateTextFieldChangeListener);
	}

	/** Suppresses the change listeners while the fields are filled by {@link #setVector(CoinsObjectItem)} */
	private boolean inSetVector = false;
	
	private CoinsObjectItem vectorItem;
	
	@FXML
	private TextField xCoordinateTextField;
	private final ChangeListener xCoordinateTextFieldChangeListener = (observable, oldValue, newValue) -> {
		if(!inSetVector) {
			try {
				// The field's whole current text is parsed, so partial input such as "-" or an
				// empty field throws and leaves the item's coordinate unchanged.
				float xCoordinate = Float.parseFloat(xCoordinateTextField .getText());
				vectorItem.asVectorItem().setXCoordinate(xCoordinate);
			} catch (NumberFormatException e) {}
		}
	};
	
	@FXML
	private TextField yCoordinateTextField;
	private final ChangeListener yCoordinateTextFieldChangeListener = (observable, oldValue, newValue) -> {
		if(!inSetVector) {
			try {
				float yCoordinate = Float.parseFloat(yCoordinateTextField .getText());
				vectorItem.asVectorItem().setYCoordinate(yCoordinate);
			} catch (NumberFormatException e) {}
				
		}
	};
	
	@FXML
	private TextField zCoordinateTextField;
	private final ChangeListener zCoordinateTextFieldChangeListener = (observable, oldValue, newValue) -> {
		if(!inSetVector) {
			try {
				float zCoordinate = Float.parseFloat(zCoordinateTextField .getText());
				vectorItem.asVectorItem().setZCoordinate(zCoordinate);
			} catch (NumberFormatException e) {}
				
		}
		
	};
	
	/**
	 * Sets the controls according to the given object item.
	 * 
	 * @param vectorItem
	 */
	public void setVector(CoinsObjectItem vectorItem) {
		// Raised before any setText so the listeners skip these changes instead of writing the
		// loaded values straight back to the item.
		inSetVector = true;
		this.vectorItem = vectorItem;
		Float xCoordinate = vectorItem.asVectorItem().getXCoordinate();
		// The ternary keeps a missing coordinate as null rather than the text "null" that
		// String.valueOf would give; 1.5f becomes "1.5".
		xCoordinateTextField.setText(xCoordinate != null ? String.valueOf(xCoordinate) : null);
		Float yCoordinate = vectorItem.asVectorItem().getYCoordinate();
		yCoordinateTextField.setText(yCoordinate != null ? String.valueOf(yCoordinate) : null);
		Float zCoordinate = vectorItem.asVectorItem().getZCoordinate();
		zCoordinateTextField.setText(zCoordinate != null ? String.valueOf(zCoordinate) : null);
		// Relies on StaticPropertiesPaneController already existing, since its instance is fetched
		// here.
		StaticPropertiesPaneController.getInstance().vectorPane.setExpanded(true);
		inSetVector = false;
	}
}
