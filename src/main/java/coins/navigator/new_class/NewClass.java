package coins.navigator.new_class;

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

/**
 * Dialog window for creating a new class
 */
public class NewClass extends NavigatorPane {
   /**
    * The stage to open
    */
   public Stage stage = new Stage();

   /**
    * Creates a new NewClass instance
    * 
    * @param owner
    *           The instance to display the new instance of NewClass instance
    *           over
    */
   public NewClass(Window owner) {
      try {
         // The FXML text keys are looked up in bundle. An IOException skips every step below, so
         // no window is shown.
         Parent root = FXMLLoader.<Parent>load(getClass().getResource("NewClass.fxml"), bundle);
         stage.getIcons().add(icon);
         Scene scene = new Scene(root);
         stage.setScene(scene);
         stage.setTitle(bundle.getString("lbl_NewClassDialog"));
         // Modality and owner have to be set before show(). A window-modal stage blocks input only
         // to its owner window and that window's ancestors.
         stage.initModality(Modality.WINDOW_MODAL);
         stage.initOwner(owner);
         stage.show();
      } catch (IOException ex) {
         Logger.getLogger(NewEntity.class.getName()).log(Level.SEVERE, null, ex);
      } // try
   } // NewClass(Window owner)
} // class NewClass
