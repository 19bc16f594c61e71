/*
 * Builds and shows a window-modal dialog whose scene is loaded from NewModel.fxml with the
 * inherited bundle and icon. Each construction also stores the new object in a static field, so
 * the dialog's controller can reach its scene through getInstance.
 */
package coins.navigator.new_model;

import coins.navigator.common.NavigatorPane;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class NewModel extends NavigatorPane {
    /**
     * Holds the most recently constructed dialog and is null until the first construction. It is
     * set even when loading the FXML fails.
     */
    private static NewModel instance;
    private Stage stage;
    /**
     * Stays null when FXMLLoader.load throws, because it is assigned only after the load succeeds.
     */
    private Scene scene;

    public static NewModel getInstance() {
        return instance;
    }

    public Stage getStage() {
        return stage;
    }

    public Scene getScene() {
        return scene;
    }

    public NewModel(Window owner) {
        NewModel.instance = this;
        stage = new Stage();

        try {
            Parent root = FXMLLoader.load(getClass().getResource("NewModel.fxml"),
                bundle);
            stage.getIcons().add(icon);
            scene = new Scene(root);
            stage.setScene(scene);
            stage.setTitle(bundle.getString("lbl_NewModelDialog"));
            // JavaFX allows modality and owner to be set only before the stage is first shown, so
            // both calls must stay ahead of show().
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(owner);
            stage.show();
        } catch (IOException ex) {
            // On an IOException the error is logged, no window appears, and the constructor still
            // returns normally.
            Logger.getLogger(NewModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
