/*
 * Builds and shows a window-modal dialog whose scene is loaded from NewProperty.fxml with the
 * inherited bundle and icon, owned by the given window. Unlike NewModel, it keeps no static
 * reference and exposes no stage or scene.
 */
package coins.navigator.new_property;

import coins.navigator.common.NavigatorPane;
import coins.navigator.new_entity.NewEntity;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class NewProperty extends NavigatorPane {
    private Stage stage;

    public NewProperty(Window owner) {
        stage = new Stage();

        try {
            Parent root = FXMLLoader.load(getClass().getResource("NewProperty.fxml"),
                bundle);
            stage.getIcons().add(icon);

            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setTitle(bundle.getString("lbl_NewPropertyDialog"));
            // Modality and owner are set before show(), as JavaFX requires.
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(owner);
            stage.show();
        } catch (IOException ex) {
            // A load failure is logged under the NewEntity class name and no dialog is shown.
            Logger.getLogger(NewEntity.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
