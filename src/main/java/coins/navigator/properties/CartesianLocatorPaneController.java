package coins.navigator.properties;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;

/**
 * Controller for the cartesian locator pane. Each FXML load publishes itself as the shared
 * instance that other panes reach through getInstance.
 */
public class CartesianLocatorPaneController extends FxmlController {

	//region --- Singleton ---
	private static CartesianLocatorPaneController instance;


	public static CartesianLocatorPaneController getInstance() {
		return instance;
	}


	public CartesianLocatorPaneController() {
		// Each construction replaces the shared instance; getInstance returns null until the first
		// one is built.
		instance = this;
	}
	//endregion


	//region --- Fields ---
	private static ResourceBundle resources;
	//endregion


	//region --- Methods ---
	public void initialize(URL location, ResourceBundle resources) {
		// Held statically, so the bundle of the most recently initialized instance is the one
		// kept.
		CartesianLocatorPaneController.resources = resources;
	}


	private CoinsObjectItem cartesianLocatorItem;
	private boolean inSetCartesianLocator = false;
	//endregion


	//region --- Event handling ---
	//region ---- cartesianLocatorBorderPane's components ----
	@FXML
	private BorderPane cartesianLocatorBorderPane;
	//endregion


	//region ---- cartesianLocatorTitledPane's components ----
	@FXML
	private ComboBox<CoinsObjectItem> translationComboBox;
	@FXML
	private ComboBox<CoinsObjectItem> primaryOrientationComboBox;
	@FXML
	private ComboBox<CoinsObjectItem> secondaryOrientationComboBox;
	//endregion


	//region ---- cartesianLocatorTitledPane's event handlers ----
	public void setCartesianLocator(CoinsObjectItem cartesianLocatorItem) {
		// Clearing, refilling and setting the combo boxes below fires their action handlers. This
		// flag makes those handlers return early so loading does not write the shown values back
		// into the locator. It must stay set until the last setValue.
		inSetCartesianLocator = true;

		this.cartesianLocatorItem = cartesianLocatorItem;

		cartesianLocatorBorderPane.setVisible(true);
		// One shared vector list fills all three boxes, so any vector can be chosen as translation
		// or either orientation.
		ObservableList<CoinsObjectItem> vectorItems = CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Vector"));

		translationComboBox.getItems().clear();
		translationComboBox.getItems().addAll(vectorItems);

		primaryOrientationComboBox.getItems().clear();
		primaryOrientationComboBox.getItems().addAll(vectorItems);

		secondaryOrientationComboBox.getItems().clear();
		secondaryOrientationComboBox.getItems().addAll(vectorItems);

		// Set current translation property value
		CoinsObjectItem translationItem = cartesianLocatorItem.asCartesianLocator().getTranslation();   // TODO: Check if value is a valid item in the list above, if not throw an exception because the item is incomplete (add to list or remove)!
		translationComboBox.setValue(translationItem);

		// Set current primary orientation property value
		CoinsObjectItem primaryOrientationItem = cartesianLocatorItem.asCartesianLocator().getPrimaryOrientation();   // TODO: Check if value is a valid item in the list above, if not throw an exception because the item is incomplete (add to list or remove)!
		primaryOrientationComboBox.setValue(primaryOrientationItem);

		CoinsObjectItem secondaryOrientationItem = cartesianLocatorItem.asCartesianLocator().getSecondaryOrientation();   // TODO: Check if value is a valid item in the list above, if not throw an exception because the item is incomplete (add to list or remove)!
		secondaryOrientationComboBox.setValue(secondaryOrientationItem);

		// Opens this pane inside the static properties pane once the values are loaded.
		StaticPropertiesPaneController.getInstance().cartesianLocatorPane.setExpanded(true);
		inSetCartesianLocator = false;
	}


	@FXML
	private void handleTranslationComboBoxAction(ActionEvent event) {
		if (inSetCartesianLocator) return;

		// Relies on setCartesianLocator having run first; before that cartesianLocatorItem is
		// null.
		cartesianLocatorItem.asCartesianLocator().setTranslation(translationComboBox.getValue());
	}


	@FXML
	private void handlePrimaryOrientationComboBoxAction(ActionEvent event) {
		if (inSetCartesianLocator) return;

		cartesianLocatorItem.asCartesianLocator().setPrimaryOrientation(primaryOrientationComboBox.getValue());
	}


	@FXML
	private void handleSecondaryOrientationComboBoxAction(ActionEvent event) {
		if (inSetCartesianLocator) return;

		cartesianLocatorItem.asCartesianLocator().setSecondaryOrientation(secondaryOrientationComboBox.getValue());
	}
	//endregion
	//endregion
}
