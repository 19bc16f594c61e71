package coins.navigator.new_restriction;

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

/**
 * Dialog for creating a new restriction.
 */
public class NewRestriction extends NavigatorPane {

   private static NewRestriction instance = null;
   /**
    * Holds a reference for the dialog stage.
    */
   private Stage stage = null;

   /**
    * @return the instance of the NewRestriction class
    */
   public static NewRestriction getInstance() {
      return instance;
   }

   /**
    * Constructor.
    *
    * @param owner window
    */
   public NewRestriction(Window owner) {
      initialise(owner);
   }

   /**
    * Loads the dialog content and shows it as a modal window of the owner.
    */
   private void initialise(Window owner) {
      // The instance is set before the FXML is loaded, so getInstance already returns this dialog
      // while the controller is built and initialised during the load.
      instance = this;

      stage = new Stage();
         try {
             // FXMLLoader.load builds the controller and runs its initialize before any of the
             // stage setup below.
             Parent root = FXMLLoader.load(getClass().getResource("NewRestriction.fxml"), bundle);
             stage.getIcons().add(icon);
             Scene scene = new Scene(root);
             stage.setScene(scene);
             stage.setTitle(bundle.getString("lbl_NewRestrictionDialog"));
             // Modality and owner must be set before the stage is first shown, because JavaFX
             // rejects both once it is visible.
             stage.initModality(Modality.WINDOW_MODAL);
             stage.initOwner(owner);
             stage.show();
             
             
             
         } catch (IOException ex) {
             // On a load failure the error is only logged and the constructor still returns; the
             // stage is never shown.
             Logger.getLogger(NewRestriction.class.getName()).log(Level.SEVERE, null, ex);
         }
        
   }
}
