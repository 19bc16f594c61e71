/*
 * Drives the main window: it creates new models, imports a container file on a background thread,
 * exports the current container, and refreshes the options tab when that tab is selected. An
 * import runs a JavaFX Task that loads the file, then refreshes the container, class, property and
 * object tabs one after another, and reports its progress and messages to the bar and label on
 * this frame. Other controllers and the task reach this one through the static instance set by the
 * constructor. The static resource bundle must be set by initialize before any handler reads a
 * label from it.
 */
package coins.navigator;

import coins.navigator.common.FxmlController;
import coins.navigator.new_model.NewModel;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.stage.FileChooser;

/**
 * The controller of the main frame containing a tab with the options, a tab with the container tree, ...
 */
public class MainFrameController extends FxmlController {
    private static MainFrameController instance; // singleton pattern

    /**
     * Holds the most recent NewModel; each press of the new-model button replaces it with a new
     * one bound to the window of the button that raised the event.
     */
    private NewModel newModel;

    @FXML
    public Button importModelButton;

    @FXML
    public Button exportModelButton;

    @FXML // auto-injected from FXML
    private ProgressBar progressBar;

    @FXML // auto-injected from FXML
    private Label progressMessageLabel;

    @FXML
    private Tab optionsTab;

    /**
     * Static, yet assigned through the instance in initialize; every handler's label lookup
     * depends on initialize having run first.
     */
    private static ResourceBundle resources;

    public static MainFrameController getInstance() {
        return instance;
    }

    /**
     * The FXML loader builds this controller, so getInstance returns null until the frame has been
     * loaded.
     */
    public MainFrameController() {
        instance = this;
    }

    @FXML
    private void handleNewModelButtonAction(ActionEvent event) {
        // create a NewModel
        newModel = new NewModel(((Node) event.getSource()).getScene().getWindow());
    }

    @FXML
    private void handleImportModelButtonAction(ActionEvent event) {
        // Grab .ccr or .zip container file
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(resources.getString("lbl_ImportContainer"));
        // getContainerFolder turns the options tab's text into a File. isDirectory is false when
        // that path is missing or is a plain file, and then the dialog opens in its platform
        // default folder.
        File containerFolder = OptionTabController.getInstance().getContainerFolder();
        if (containerFolder.isDirectory()) {
            fileChooser.setInitialDirectory(containerFolder);
        }
        // The dialog opens in the folder shown on the options tab, where it exists, and lists
        // only .ccr and .zip files.
        FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter(resources.getString("lbl_ContainerFiles"), "*.ccr", "*.zip");
        fileChooser.getExtensionFilters().addAll(extensionFilter);
        // showOpenDialog blocks until the user closes it and returns null on cancel, in which case
        // nothing is imported.
        final File containerFile = fileChooser.showOpenDialog(COINS20Navigator.navigator.getStage());
        if (containerFile != null) {
            // The wait cursor and progress widgets stay visible until succeeded() or failed() resets
            // them.
            COINS20Navigator.navigator.getStage().getScene().setCursor(Cursor.WAIT);
            progressBar.setVisible(true);
            progressBar.setProgress(0);
            progressMessageLabel.setVisible(true);
            progressMessageLabel.setText("");
            // call() runs on the "ImportTask" thread while succeeded() and failed() run on the
            // JavaFX application thread; call() hands each step that changes controls to that
            // thread and waits for it. Progress goes up in fifths: 0.2 after the import, then
            // 0.4, 0.6, 0.8 and 1.0 after each tab refresh.
            Task importTask = new Task() {
                @Override
                protected Integer call() throws Exception {
                    updateMessage("Importing container file...");
                    // Loads the file on the worker thread; any exception it throws ends call() and
                    // leads to failed().
                    COINS20Navigator.navigator.importModel(containerFile);

                    updateProgress(0.2, 1.0);

                    updateMessage("Loading repository...");
                    // Each refresh is awaited before the next progress step, so the tabs are
                    // refreshed strictly in this order and the bar moves only after a tab has
                    // finished.
                    onFxThread(() -> ContainerTabController.getInstance().refresh());
                    updateProgress(0.4, 1.0);

                    // Clearing and refreshing are separate awaited steps, so each tree's refresh
                    // starts only after its selection has been cleared.
                    onFxThread(() -> ClassTreeTabController.getInstance().classTreeView.getSelectionModel().clearSelection());
                    updateMessage("Loading classes...");
                    onFxThread(() -> ClassTreeTabController.getInstance().refresh());
                    updateProgress(0.6, 1.0);

                    onFxThread(() -> PropertyTreeTabController.getInstance().propertyTreeView.getSelectionModel().clearSelection());
                    updateMessage("Loading properties...");
                    onFxThread(() -> PropertyTreeTabController.getInstance().refresh());
                    updateProgress(0.8, 1.0);

                    onFxThread(() -> ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().clearSelection());
                    updateMessage("Loading objects...");
                    onFxThread(() -> ObjectTreeTabController.getInstance().refresh());
                    updateProgress(1, 1.0);

                    return 0;
                }

                /** Runs a step that changes controls on the JavaFX application thread and waits for it. */
                private void onFxThread(Runnable step) throws Exception {
                    // FutureTask.get rethrows a failure of the step as an ExecutionException, so a
                    // failing refresh fails the whole task. This must only be called off the
                    // JavaFX thread; called on that thread, get would wait for a step queued
                    // behind itself.
                    FutureTask<Void> stepTask = new FutureTask<>(step, null);
                    Platform.runLater(stepTask);
                    stepTask.get();
                }

                @Override
                protected void failed() {
                    super.failed();
                    Throwable ex = getException();
                    // Logs the exception message, or a fallback text when no exception was
                    // recorded.
                    System.err.println(ex != null ? ex.getMessage() : " Import new model task failed!");
                    // As after success, the progress widgets and the wait cursor go, and the
                    // failure is shown.
                    progressBar.setVisible(false);
                    progressMessageLabel.setVisible(false);
                    COINS20Navigator.navigator.getStage().getScene().setCursor(Cursor.DEFAULT);
                    Alert alert = new Alert(Alert.AlertType.ERROR, ex != null ? ex.getMessage() : "Import new model task failed!");
                    alert.showAndWait();
                }

                @Override
                protected void succeeded() {
                    super.succeeded();
                    // Only a successful import enables the new-entity controls and the export
                    // button; a failed import leaves them as they were.
                    ObjectTreeTabController.getInstance().createMenuItem.setDisable(false);
                    ObjectTreeTabController.getInstance().newEntityButton.setDisable(false);
                    MainFrameController.getInstance().exportModelButton.setDisable(false);
                    progressBar.setVisible(false);
                    progressMessageLabel.setVisible(false);
                    COINS20Navigator.navigator.getStage().getScene().setCursor(Cursor.DEFAULT);
                }

                @Override
                protected void updateMessage(String message) {
                    super.updateMessage(message);
                }

                @Override
                protected void updateProgress(double workDone, double max) {
                    super.updateProgress(workDone, max);
                    // The bar is not bound to the task's progress property, so each value is
                    // pushed on the JavaFX thread. workDone is used unscaled, which equals the
                    // task's fraction only because every call passes a max of 1.0; for example
                    // updateProgress(0.6, 1.0) shows 0.6.
                    Platform.runLater(() -> progressBar.setProgress(workDone));
                }
            };
            // Task publishes message changes on the JavaFX thread, so this listener may touch the
            // label directly; closely spaced messages can be merged, and only the latest one is
            // shown.
            importTask.messageProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    progressMessageLabel.setText(newValue);
                }
            });
            // Runs on a plain thread named "ImportTask" so that the task's work stays off the
            // JavaFX thread.
            Thread thread = new Thread(importTask);
            thread.setName("ImportTask");
            thread.start();
        }
    }

    @FXML
    private void handleExportModelButtonAction(ActionEvent event) {
        // Grab container filename
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(resources.getString("lbl_ExportContainer"));
        File containerFolder = OptionTabController.getInstance().getContainerFolder();
        if (containerFolder.isDirectory()) {
            fileChooser.setInitialDirectory(containerFolder);
        }
        FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter(resources.getString("lbl_ContainerFiles"), "*.ccr", "*.zip");
        fileChooser.getExtensionFilters().addAll(extensionFilter);
        // The file name is used exactly as chosen; the extension filter limits only which files
        // are listed.
        final File containerFile = fileChooser.showSaveDialog(COINS20Navigator.navigator.getStage());
        if (containerFile != null) {
            String containerFilePath = containerFile.getAbsolutePath();
            // Export to chosen filename
            COINS20Navigator.getCoinsContainer().export(containerFilePath);
        }
    }

    @FXML
    private void handleTabSelectionChange(Event event) {
        // refresh the options upon selection of the options tab
        EventTarget target = event.getTarget();
        // Any other tab being the event target does nothing.
        if (target.equals(optionsTab)) {
            OptionTabController.getInstance().refresh();
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.resources = resources;
    }
}
