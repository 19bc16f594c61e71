/*
 * Opens a window-modal dialog, owned by the given window, whose content is loaded from
 * NewEntity.fxml with the inherited resource bundle and icon. The object records itself in a
 * static field and keeps the class item to preselect as the new entity's static type. The
 * controller that runs during loading reads both back through getInstance and getStaticType.
 */
package coins.navigator.new_entity;

import coins.navigator.common.CoinsClassItem;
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

public class NewEntity extends NavigatorPane {

    /**
     * Holds the most recently constructed dialog; each construction overwrites it.
     */
    private static NewEntity instance;
    private Stage                   stage;

    public static NewEntity getInstance() {
        return instance;
    }

    private CoinsClassItem      staticTypeClassItem;

    public CoinsClassItem getStaticType() {
        return (staticTypeClassItem);
    }
    
    public NewEntity(Window owner) {
        // Without an explicit type, the cbim Object class item is preselected.
        staticTypeClassItem = CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Object");
        initialise(owner);
    }
    
    public NewEntity(Window owner, CoinsClassItem staticTypeClassItem) {
        this.staticTypeClassItem = staticTypeClassItem;
        initialise(owner);
    }
    
    private void initialise(Window owner) {
        
        // Must be set before the FXML is loaded, because loading runs the controller's initialize,
        // which reads the static type through getInstance.
        instance = this;
        
        stage = new Stage();
        
        try {
            Parent root = FXMLLoader.load(getClass().getResource("NewEntity.fxml"), bundle);
            stage.getIcons().add(icon);
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.setTitle(bundle.getString("lbl_NewEntityDialog"));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(owner);
            stage.show();
        } catch (IOException ex) {
            // A failed load is only logged, and the stage is then never shown.
            Logger.getLogger(NewEntity.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
