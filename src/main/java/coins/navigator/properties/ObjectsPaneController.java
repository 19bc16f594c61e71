/*
 * Edits the two object slots of a connection object. setConnection loads a connection and fills
 * both combo boxes with every Object item. It labels the slots From/To for a directed connection
 * and Object/Object otherwise, and copies the current endpoints into object1Value and
 * object2Value. While it runs, the inSetConnection flag keeps the combo action handler from
 * writing back to the model. After that, each combo change removes the slot's old object and
 * stores the new one on the connection. The clear buttons empty a slot through that same handler,
 * and the link buttons jump the object tree to the slot's object.
 */
package coins.navigator.properties;

import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

@SuppressWarnings({"unchecked", "unused"})
public class ObjectsPaneController extends FxmlController {
    // Last constructed controller, returned by getInstance so other controllers can call
    // setConnection on it.
    private static ObjectsPaneController instance;
    // Connection being edited; null until setConnection runs, and the combo handler dereferences
    // it without a check.
    private CoinsObjectItem objectItem;
    @FXML
    private Label object1Label;
    @FXML
    private ComboBox<CoinsObjectItem> object1ComboBox;
    // object1Value and object2Value hold what the model currently stores for each slot, so the
    // handler can remove the old object before storing a replacement.
    private CoinsObjectItem object1Value;
    @FXML
    private Button clearObject1ComboBoxButton;
    @FXML
    private Button object1LinkButton;
    @FXML
    private Label object2Label;
    @FXML
    private ComboBox<CoinsObjectItem> object2ComboBox;
    private CoinsObjectItem object2Value;
    @FXML
    private Button clearObject2ComboBoxButton;
    @FXML
    private Button object2LinkButton;
    private ResourceBundle resources;

    public static ObjectsPaneController getInstance() {
        return instance;
    }

    public ObjectsPaneController() {
        instance = this;
    }

    @FXML
    private void handleLinkButtonAction(ActionEvent event) {
        // Both link buttons share this handler; the event source picks the slot whose object URI
        // is selected in the object tree.
        Button sourceButton = (Button) event.getSource();
        if (sourceButton == object1LinkButton) {
            ObjectTreeTabController.getInstance().selectUri(object1Value.getUri());
        } else if (sourceButton == object2LinkButton) {
            ObjectTreeTabController.getInstance().selectUri(object2Value.getUri());
        }
    }

    @FXML
    private void handleClearObjectComboBoxButtonAction(ActionEvent event) {
        // Any source other than the first clear button is treated as the second. Setting the value
        // to null fires the combo box's action, so handleObjectComboBoxAction drops the old object
        // from the model and updates the button states.
        Button sourceButton = (Button) event.getSource();
        if (sourceButton == clearObject1ComboBoxButton) {
            object1ComboBox.setValue(null);
            object1LinkButton.setDisable(true);
        } else {
            object2ComboBox.setValue(null);
            object2LinkButton.setDisable(true);
        }
    }

    @FXML
    private void handleObjectComboBoxAction(ActionEvent event) {
        // setConnection clears items and calls setValue, which fires this action; returning here
        // keeps that load from removing and re-adding the connection's own objects.
        if (inSetConnection) {
            return;
        }
        ComboBox<CoinsObjectItem> sourceComboBox = (ComboBox<CoinsObjectItem>) event.getSource();
        CoinsObjectItem newValue = sourceComboBox.getValue();
        if (sourceComboBox == object1ComboBox) {
            // The previous object is removed from the connected objects for directed and
            // undirected connections alike, before the new choice is applied.
            if (object1Value != null) {
                objectItem.asConnection().removeHasConnectedObjects(object1Value);
            }
            object1Value = newValue;
            // A directed connection stores slot 1 as its from-object even when newValue is null;
            // an undirected one only gains an entry for a non-null choice, so clearing a slot just
            // drops the old entry.
            if (objectItem.isDirectedConnection()) {
                objectItem.asDirectedConnection().setFromObject(newValue);
            } else if (newValue != null) {
                objectItem.asConnection().addHasConnectedObjects(newValue);
            }
        } else {
            if (object2Value != null) {
                objectItem.asConnection().removeHasConnectedObjects(object2Value);
            }
            object2Value = newValue;
            if (objectItem.isDirectedConnection()) {
                objectItem.asDirectedConnection().setToObject(newValue);
            } else if (newValue != null) {
                objectItem.asConnection().addHasConnectedObjects(newValue);
            }
        }
        // The link buttons stay disabled while their slot is empty because the link handler reads
        // the slot value's URI.
        clearObject1ComboBoxButton.setDisable(object1Value == null);
        clearObject2ComboBoxButton.setDisable(object2Value == null);
        object1LinkButton.setDisable(object1Value == null);
        object2LinkButton.setDisable(object2Value == null);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Kept for setConnection, which reads the slot label texts from it, so setConnection must
        // run after FXML loading.
        this.resources = resources;
    }

    // Suppresses combo box action handling while the panes are being filled
    private boolean inSetConnection = false;

    public void setConnection(CoinsObjectItem objectItem) {
        inSetConnection = true;
        this.objectItem = objectItem;
        // Makes the connection section of the static properties pane visible each time a
        // connection is loaded.
        StaticPropertiesPaneController.getInstance().connectionPane.setVisible(true);
        object1Value = null;
        object1ComboBox.getItems().clear();
        object2Value = null;
        object2ComboBox.getItems().clear();
        // Both slots offer the same full list of Object instances.
        ObservableList<CoinsObjectItem> objectItems = CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Object"));
        object1ComboBox.getItems().addAll(objectItems);
        object2ComboBox.getItems().addAll(objectItems);
        if (objectItem.isDirectedConnection()) {
            CoinsObjectItem.DirectedConnectionItem directedConnectionItem = objectItem.asDirectedConnection();
            object1Label.setText(resources.getString("lbl_FromObject"));
            object1Value = directedConnectionItem.getFromObject();
            object1ComboBox.setValue(object1Value);
            object2Label.setText(resources.getString("lbl_ToObject"));
            object2Value = directedConnectionItem.getToObject();
            object2ComboBox.setValue(object2Value);
        } else if (objectItem.isConnection()) {
            CoinsObjectItem.ConnectionItem connectionItem = objectItem.asConnection();
            object1Label.setText(resources.getString("lbl_Object"));
            object2Label.setText(resources.getString("lbl_Object"));
            // Only the first two connected objects are shown: with one, slot 2 stays empty; with
            // three or more, the rest do not appear in this pane.
            List<CoinsObjectItem> hasConnectedObjects = connectionItem.getHasConnectedObjects();
            if (hasConnectedObjects.size() > 0) {
                object1Value = hasConnectedObjects.get(0);
                object1ComboBox.setValue(object1Value);
            }
            if (hasConnectedObjects.size() > 1) {
                object2Value = hasConnectedObjects.get(1);
                object2ComboBox.setValue(object2Value);
            }
        }
        clearObject1ComboBoxButton.setDisable(object1Value == null);
        clearObject2ComboBoxButton.setDisable(object2Value == null);
        object1LinkButton.setDisable(object1Value == null);
        object2LinkButton.setDisable(object2Value == null);
        inSetConnection = false;
    }
}
