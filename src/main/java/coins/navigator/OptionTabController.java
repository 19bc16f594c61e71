/*
 * Shows and edits the application's folder options: the container folder, the temporary zip and
 * library folders used by FileManager, and the check-for-updates flag. initialize fills the
 * controls from user Preferences, falling back to defaults. Each chooser or reset button writes
 * the new value to Preferences at once and, for the two temporary folders, also to FileManager's
 * static paths. refresh, called when the tab is selected, enables each reset button only when its
 * value differs from the default. Other controllers use getInstance, whose instance is set by the
 * constructor, and getContainerFolder.
 */
package coins.navigator;

import coins.navigator.common.FxmlController;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;

import nl.coinsweb.sdk.FileManager;

/**
 * The controller of the option tab.
 */
public class OptionTabController extends FxmlController {
    /**
     * Defaults for the temporary folders: shown when no preference is stored, written back by the
     * reset buttons, and compared as absolute paths to decide whether reset is enabled.
     */
    private static final File TEMP_ZIP_PATH = new File("C:\\tmp\\coinscontainers");
    private static final File TEMP_LIB_PATH = new File("C:\\tmp\\coinsgloballibraries");
    private static ResourceBundle resources;
    private static OptionTabController instance;
    /**
     * Static and assigned in initialize, so every handler that stores a preference needs
     * initialize to have run first; values in this per-user node persist between runs.
     */
    private static Preferences prefs;

    public static OptionTabController getInstance() {
        return instance;
    }

    @FXML // auto-injected from FXML
    private TextField containerFolderTextField;

    @FXML // auto-injected from FXML
    private Button resetContainerFolderButton;

    @FXML // auto-injected from FXML
    private TextField tempZipPathTextField;

    @FXML // auto-injected from FXML
    private Button tempZipPathChooserButton;

    @FXML // auto-injected from FXML
    private Button resetZipPathChooserButton;

    @FXML // auto-injected from FXML
    private TextField libFolderTextField;

    @FXML // auto-injected from FXML
    private Button libFolderChooserButton;

    @FXML // auto-injected from FXML
    private Button resetLibFolderChooserButton;

    @FXML // auto-injected from FXML
    private CheckBox checkForUpdatesCheckBox;

    @FXML // auto-injected from FXML
    private TextField releaseDateTextField;

    public OptionTabController() {
        instance = this;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.resources = resources;

        // Read out preferences or use defaults
        prefs = Preferences.userNodeForPackage(COINS20Navigator.class);
        if (!COINS20Navigator.CONTAINER_FOLDER.exists()) {
            // mkdir creates only the last path element, so the folder stays missing if its parent
            // does not exist.
            COINS20Navigator.CONTAINER_FOLDER.mkdir();
        }
        // A stored preference takes precedence over each default. A stored temporary folder is
        // handed to FileManager too; where none is stored, FileManager keeps its own default.
        containerFolderTextField.setText(prefs.get("container_path", COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath()));
        tempZipPathTextField.setText(prefs.get("zip_path", TEMP_ZIP_PATH.toPath().toString()));
        libFolderTextField.setText(prefs.get("lib_path", TEMP_LIB_PATH.toPath().toString()));
        // Reading again with a null default tells a stored value apart from the fallback the text
        // field shows.
        String storedZipPath = prefs.get("zip_path", null);
        if (storedZipPath != null) {
            FileManager.TEMP_ZIP_PATH = new File(storedZipPath).toPath();
        }
        String storedLibPath = prefs.get("lib_path", null);
        if (storedLibPath != null) {
            FileManager.TEMP_LIB_PATH = new File(storedLibPath).toPath();
        }
        // With nothing stored, update checks start enabled.
        checkForUpdatesCheckBox.setSelected(prefs.getBoolean("check_for_updates", true));
        releaseDateTextField.setText(resources.getString("RELEASE_DATE"));
    }

    @FXML
    private void handleContainerFolderChooserButtonAction(ActionEvent event) {
        DirectoryChooser chooser = new DirectoryChooser();
        // The chooser always opens in the default container folder, not in the one currently
        // chosen.
        chooser.setInitialDirectory(COINS20Navigator.CONTAINER_FOLDER);
        chooser.setTitle(resources.getString("lbl_ContainerFolder"));
        // A cancelled dialog returns null and leaves the preference, the field and the button
        // unchanged.
        File containerFolder = chooser.showDialog(COINS20Navigator.navigator.getStage().getOwner());
        if (containerFolder != null) {
            prefs.put("container_path", containerFolder.toPath().toString());
            containerFolderTextField.setText(containerFolder.toString());
            // Choosing the default folder itself disables reset, because the absolute paths are
            // then equal.
            resetContainerFolderButton.setDisable(containerFolder.getAbsolutePath().equals(COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath()));
        }
    }

    @FXML
    private void handleResetContainerFolderButtonAction(ActionEvent event) {
        // Reset stores the default value rather than removing the key, so a stored value then
        // always exists.
        prefs.put("container_path", COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath());
        containerFolderTextField.setText(COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath());
        // The text was just set to the default, so this always disables the button.
        resetContainerFolderButton.setDisable(containerFolderTextField.getText().equals(COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath()));
    }

    @FXML
    private void handleTempZipPathChooserButtonAction(ActionEvent event) {
        DirectoryChooser chooser = new DirectoryChooser();
        // When the default folder does not exist, the dialog opens in its platform default.
        if (TEMP_ZIP_PATH.isDirectory()) {
            chooser.setInitialDirectory(TEMP_ZIP_PATH);
        }
        chooser.setTitle(resources.getString("lbl_TempZipPath"));
        File tempZipPathFolder = chooser.showDialog(COINS20Navigator.navigator.getStage().getOwner());
        if (tempZipPathFolder != null) {
            prefs.put("zip_path", tempZipPathFolder.toPath().toString());
            // The choice takes effect in FileManager at once as well as being persisted.
            FileManager.TEMP_ZIP_PATH = tempZipPathFolder.toPath();
            tempZipPathTextField.setText(FileManager.TEMP_ZIP_PATH.toString());
            resetZipPathChooserButton.setDisable(FileManager.TEMP_ZIP_PATH.toAbsolutePath().equals(TEMP_ZIP_PATH.toPath().toAbsolutePath()));
        }
    }

    @FXML
    private void handleResetZipPathChooserButtonAction(ActionEvent event) {
        prefs.put("zip_path", TEMP_ZIP_PATH.toPath().toString());
        FileManager.TEMP_ZIP_PATH = TEMP_ZIP_PATH.toPath();
        tempZipPathTextField.setText(TEMP_ZIP_PATH.getAbsolutePath());
        // FileManager now holds the default, so this always disables the button.
        resetZipPathChooserButton.setDisable(FileManager.TEMP_ZIP_PATH.toAbsolutePath().equals(TEMP_ZIP_PATH.toPath().toAbsolutePath()));
    }

    @FXML
    private void handleLibFolderChooserButtonAction(ActionEvent event) {
        DirectoryChooser chooser = new DirectoryChooser();
        if (TEMP_LIB_PATH.isDirectory()) {
            chooser.setInitialDirectory(TEMP_LIB_PATH);
        }
        chooser.setTitle(resources.getString("lbl_TempLibPath"));
        File tempLibPathFolder = chooser.showDialog(COINS20Navigator.navigator.getStage().getOwner());
        if (tempLibPathFolder != null) {
            prefs.put("lib_path", tempLibPathFolder.toPath().toString());
            FileManager.TEMP_LIB_PATH = tempLibPathFolder.toPath();
            libFolderTextField.setText(FileManager.TEMP_LIB_PATH.toString());
            // As with the zip folder, choosing the default disables reset.
            resetLibFolderChooserButton.setDisable(FileManager.TEMP_LIB_PATH.toAbsolutePath().equals(TEMP_LIB_PATH.toPath().toAbsolutePath()));
        }
    }

    @FXML
    private void handleResetLibFolderChooserButtonAction(ActionEvent event) {
        prefs.put("lib_path", TEMP_LIB_PATH.toPath().toString());
        FileManager.TEMP_LIB_PATH = TEMP_LIB_PATH.toPath();
        libFolderTextField.setText(TEMP_LIB_PATH.getAbsolutePath());
        resetLibFolderChooserButton.setDisable(FileManager.TEMP_LIB_PATH.toAbsolutePath().equals(TEMP_LIB_PATH.toPath().toAbsolutePath()));
    }

    @FXML
    private void handleCleanUpButtonAction(ActionEvent event) {
        FileManager.destroyAll();
    }

    @FXML
    private void handleCheckForUpdatesCheckBoxAction(ActionEvent event) {
        // Each toggle is stored at once; no apply step exists.
        prefs.putBoolean("check_for_updates", checkForUpdatesCheckBox.isSelected());
    }

    /**
     * Called whenever the options tab is selected. Each reset button is enabled only when its
     * current value differs from the default. A null FileManager path means no folder was stored
     * or chosen, so the text field is compared instead.
     */
    void refresh() {
        resetContainerFolderButton.setDisable(containerFolderTextField.getText().equals(COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath()));
        if (FileManager.TEMP_ZIP_PATH != null) {
            resetZipPathChooserButton.setDisable(FileManager.TEMP_ZIP_PATH.toAbsolutePath().equals(TEMP_ZIP_PATH.toPath().toAbsolutePath()));
        } else {
            // No FileManager path means the field still shows TEMP_ZIP_PATH, so the paths match
            // and reset stays disabled.
            resetZipPathChooserButton.setDisable(new File(tempZipPathTextField.getText()).getAbsolutePath().equals(TEMP_ZIP_PATH.getAbsolutePath()));
        }
        if (FileManager.TEMP_LIB_PATH != null) {
            resetLibFolderChooserButton.setDisable(FileManager.TEMP_LIB_PATH.toAbsolutePath().equals(TEMP_LIB_PATH.toPath().toAbsolutePath()));
        } else {
            resetLibFolderChooserButton.setDisable(new File(libFolderTextField.getText()).getAbsolutePath().equals(TEMP_LIB_PATH.getAbsolutePath()));
        }
    }

    /**
     * Builds a File from whatever text the field holds; nothing checks that it exists, so callers
     * test isDirectory before using it.
     */
    File getContainerFolder() {
        return new File(containerFolderTextField.getText());
    }
}
