package coins.navigator.properties;

import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;
import coins.navigator.decompositions.ContainsRelationGroupPaneController;
import coins.navigator.decompositions.ContainsRelationPaneController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;

/**
 * Sub-controller an segment controller of {@link coins.navigator.ObjectTreeTabController}.
 * Responsible for displaying a static properties part of the {@link coins.navigator.ObjectTreeTabController} as a stack pane and dispatching clicked object in the tree choice box to the corresponding sub-pane in order to display the object.
 */
public class StaticPropertiesPaneController extends FxmlController {
	
	private CoinsObjectItem selectedObjectItem;
	
	/**
	 * Shows the sub-pane that matches the item's kind and hands the item to that pane's
	 * controller. The tests run in order and the first match wins, so an item that passes several
	 * tests gets the earlier pane. A null item throws here.
	 */
	public void setObject(CoinsObjectItem objectItem) {
		this.selectedObjectItem = objectItem;
		if(objectItem.isDocumentReference()) {
			activatePane(documentReferencePane);
			DocumentReferencePaneController.getInstance().setDocumentReference(selectedObjectItem);
		} else if(objectItem.isCartesianLocator()) {
			activatePane(cartesianLocatorPane);
			CartesianLocatorPaneController.getInstance().setCartesianLocator(objectItem);
		} else if(objectItem.isVector()) {
			activatePane(vectorPane);
			VectorPaneController.getInstance().setVector(objectItem);
		} else if(objectItem.isConnection()) {
			activatePane(connectionPane);
			ObjectsPaneController.getInstance().setConnection(objectItem);
		} else if(objectItem.isComplexProperty()) {
			// This test comes before isEntityProperty, but both branches open the same pane with
			// the same call, so swapping them changes nothing.
			activatePane(entityPropertyPane);
			EntityPropertyPaneController.getInstance().setEntityProperty(objectItem);
		} else if(objectItem.isEntityProperty()) {
			activatePane(entityPropertyPane);
			EntityPropertyPaneController.getInstance().setEntityProperty(objectItem);
		} else if(objectItem.isObject()) {
			activatePane(objectPane);
			ConnectionsPaneController.getInstance().setObject(objectItem);
		} else if(objectItem.isContainsRelation()) {
			activatePane(containsRelationPane);
			ContainsRelationPaneController.getInstance().setObject(objectItem);
		} else if(objectItem.isContainsRelationGroup()) {
			activatePane(containsRelationGroupPane);
			ContainsRelationGroupPaneController.getInstance().setObject(objectItem);
		} else {
			// No kind matched: the whole properties pane is collapsed and disabled. The sub-panes
			// keep their previous state, and selectedObjectItem still holds this unmatched item.
			ObjectTreeTabController.getInstance().staticPropertiesPane.setExpanded(false);
			ObjectTreeTabController.getInstance().staticPropertiesPane.setDisable(true);
		}
	}
	
	/**
	 * Collapses and hides all eight sub-panes, then shows only the given one, so at most one
	 * sub-pane is ever visible. The outer pane is re-enabled because the fallback branch of
	 * setObject may have disabled it.
	 */
	private void activatePane(TitledPane activePane) {
		documentReferencePane.setExpanded(false);
		cartesianLocatorPane.setExpanded(false);
		vectorPane.setExpanded(false);
		entityPropertyPane.setExpanded(false);
		connectionPane.setExpanded(false);
		objectPane.setExpanded(false);
		containsRelationPane.setExpanded(false);
		containsRelationGroupPane.setExpanded(false);
		
		documentReferencePane.setVisible(false);
		cartesianLocatorPane.setVisible(false);
		vectorPane.setVisible(false);
		entityPropertyPane.setVisible(false);
		connectionPane.setVisible(false);
		objectPane.setVisible(false);
		containsRelationPane.setVisible(false);
		containsRelationGroupPane.setVisible(false);
		
		ObjectTreeTabController.getInstance().staticPropertiesPane.setDisable(false);		
		ObjectTreeTabController.getInstance().staticPropertiesPane.setExpanded(true);
		
		// Done last so the reset above does not hide the pane that was just chosen.
		activePane.setVisible(true);
		activePane.setExpanded(true);
	}
	
	// Sub-panes:
	/** Reference to the {@code DocumentReferencePane} fx:id */
	@FXML
	public TitledPane documentReferencePane;

	/** Reference to the {@code CartesianLocatorPane) fx:id */
	@FXML
	public TitledPane cartesianLocatorPane;
	
	/** Reference to the {@code VectorPane} fx:id */
	@FXML
	public TitledPane vectorPane;

	/** Reference to the {@code EntityPropertyRepresentationPane) fx:id */
	@FXML
	public TitledPane entityPropertyPane;

	/** Reference to the {@code ConnectionRepresentationPane) fx:id */
	@FXML
	public TitledPane connectionPane;
	
	/** Reference to the {@code ObjectRepresentationPane} fx:id */
	@FXML
	public TitledPane objectPane;

	/** Reference to the {@code ContainsRelationRepresentationPane} fx:id */
	@FXML
	public TitledPane containsRelationPane;

	/** Reference to the {@code ContainsRelationRepresentationPane} fx:id */
	@FXML
	public TitledPane containsRelationGroupPane;
	
	/** Prompt item shown when no value is selected */
	private static CoinsObjectItem promptItem = new CoinsObjectItem("Select value");

	/** Instance of the resource bundle (set by {@link #initialize(URL, ResourceBundle)}*/
	private static ResourceBundle resources;
	
	/**
	 * The bundle is kept in a static field, so the last controller initialised sets it for all.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		StaticPropertiesPaneController.resources = resources;
	}

	private static StaticPropertiesPaneController instance;
	
	/**
	 * Get the one and only controller instance.
	 * 
	 * @return the instance
	 */
	public static StaticPropertiesPaneController getInstance() {
		return instance;
	}
	
	/**
	 * Constructor. Stores this as the controller instance.
	 */
	public StaticPropertiesPaneController() {
		// The last instance created replaces any earlier one. getInstance returns null until FXML
		// loading has built this controller.
		instance = this;
	}

}
