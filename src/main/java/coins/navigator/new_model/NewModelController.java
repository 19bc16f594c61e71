/*
 * Drives the new-model dialog. Two key filters limit which characters can be typed into the name
 * and namespace fields. Text listeners rebuild the model URI as namespace + name + ".rdf" and
 * enable the create button only while a name is present. The create button runs createModel with
 * that URI on a daemon thread. On success the dialog closes, model-dependent buttons in other
 * panes are enabled and the class, property, object and container views are refreshed; on failure
 * the cursors are restored and an alert is shown.
 */
package coins.navigator.new_model;

import coins.navigator.COINS20Navigator;
import coins.navigator.ClassTreeTabController;
import coins.navigator.ContainerTabController;
import coins.navigator.MainFrameController;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.PropertyTreeTabController;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class NewModelController extends FxmlController {

    @FXML private GridPane newModelPane;
    @FXML private Button createButton;
    @FXML private TextField modelUriField;
    @FXML private TextField modelNameField;

    /**
     * Assigned in an instance initializer but invoked only after FXML injection, once initialize
     * has registered it. For example, namespace "ns/" and name "house" give the URI
     * "ns/house.rdf". An empty name disables the create button.
     */
    private final ChangeListener modelNameFieldListener;
    {
        modelNameFieldListener = (observable, oldValue, newValue) -> {
            modelUriField.setText(this.nameSpaceField.getText() + modelNameField.getText() + ".rdf");
            createButton.setDisable(modelNameField.getText().length() == 0);
        };
    }

    @FXML private TextField nameSpaceField;

    /**
     * Rebuilds the URI the same way but leaves the create button alone, since the button depends
     * only on the model name.
     */
    private final ChangeListener nameSpaceFieldListener = (observable, oldValue, newValue) -> modelUriField.setText(nameSpaceField.getText() + modelNameField.getText() + ".rdf");

    @FXML
    private void handleCancelButtonAction(ActionEvent event) {
        hideWindow(event);
    }

    @FXML
    private void handleCreateButtonAction(ActionEvent event) {
        // call() runs on a background thread. succeeded() and failed() run on the JavaFX
        // application thread, which is why the controls are only touched there, and the wait
        // cursors are set here, before the task starts.
        NewModel.getInstance().getScene().setCursor(Cursor.WAIT);
        COINS20Navigator.navigator.getStage().getScene().setCursor(Cursor.WAIT);
        Task task = new Task() {

            @Override
            protected Integer call()
                throws Exception {
                // create a new CoinsModel
                COINS20Navigator.navigator.createModel(modelUriField.getText());
                // The Integer result is never read; only whether call() returns or throws matters.
                return 0;
            }

            @Override
            protected void failed() {
                super.failed();
                System.err.println("Create new model task failed!");
                // The dialog stays open with its cursors restored, and the error is shown.
                NewModel.getInstance().getScene().setCursor(Cursor.DEFAULT);
                COINS20Navigator.navigator.getStage().getScene().setCursor(Cursor.DEFAULT);
                // String.valueOf turns a null exception message into the text "null", so the alert
                // never receives a null string.
                new Alert(Alert.AlertType.ERROR, String.valueOf(getException().getMessage())).showAndWait();
            }

            @Override
            protected void succeeded() {
                super.succeeded();
                System.err.println("Create new model task succeeded.");
                // The dialog's own cursor is not reset here, because its window is closed.
                hideWindow(event);

                // These controls are enabled only once a model exists.
                ObjectTreeTabController.getInstance().createMenuItem.setDisable(false);
                ObjectTreeTabController.getInstance().newEntityButton.setDisable(false);
                MainFrameController.getInstance().exportModelButton.setDisable(false);
                COINS20Navigator.navigator.getStage().getScene().setCursor(Cursor.DEFAULT);
                // update panes
                ContainerTabController.getInstance().refresh();
                // Each tree's selection is cleared before its refresh, so the rebuilt views start
                // with nothing selected.
                ClassTreeTabController.getInstance().classTreeView.getSelectionModel().clearSelection();
                ClassTreeTabController.getInstance().refresh();
                PropertyTreeTabController.getInstance().propertyTreeView.getSelectionModel().clearSelection();
                PropertyTreeTabController.getInstance().refresh();
                ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().clearSelection();
                ObjectTreeTabController.getInstance().refresh();
            }
        };
        Thread th = new Thread(task);
        // As a daemon, the worker thread does not keep the JVM alive if the application exits
        // while the model is being created.
        th.setDaemon(true);
        th.start();
    }

    @FXML
    private void handleModelNameFieldKeyTyped(KeyEvent event) {
        String c = event.getCharacter();
        // Letters, digits and the characters / _ . - pass through. For any other character the
        // event is consumed, so it is not inserted, unless the key code is BACK_SPACE, ESCAPE or
        // ENTER. For example, "a" is accepted and a space is dropped.
        if (!c.matches("[A-Za-z0-9]") && !c.matches("[/_.-]")) {
            switch (event.getCode()) {
                case BACK_SPACE:
                    break;
                case ESCAPE:
                    break;
                case ENTER:
                    break;
                default:
                    event.consume();
                    break;
            }
        }
    }

    /**
     * Applies the same character rule as the model name field.
     */
    @FXML
    private void handleNameSpaceFieldKeyTyped(KeyEvent event) {
        String c = event.getCharacter();
        if (!c.matches("[A-Za-z0-9]") && !c.matches("[/_.-]")) {
            switch (event.getCode()) {
                case BACK_SPACE:
                    break;
                case ESCAPE:
                    break;
                case ENTER:
                    break;
                default:
                    event.consume();
                    break;
            }
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Listeners are attached here, after the @FXML fields are injected, because both listeners
        // read and write those fields.
        modelNameField.textProperty().addListener(modelNameFieldListener);
        nameSpaceField.textProperty().addListener(nameSpaceFieldListener);
    }
}
