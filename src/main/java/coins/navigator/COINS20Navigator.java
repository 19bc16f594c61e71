/*
 * Starts the JavaFX desktop application and holds the state shared across it: the active COINS
 * container `ccr`, the model factory and the `navigator` handle to the running instance. `start`
 * checks for a newer release, loads `MainFrame.fxml` with `BUNDLE`, shows the window and closes
 * any splash screen. `createModel` and `importModel` replace the active container and clear
 * `CoinsItem`'s items. `getNewUri` builds URIs from that container's instance namespace, so one of
 * the two must run first. `checkForUpdates` downloads the release index and compares its first
 * date with `RELEASE_DATE`.
 */
package coins.navigator;

import coins.navigator.common.CoinsItem;

import com.hp.hpl.jena.ontology.OntModel;

import java.awt.SplashScreen;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;
import nl.coinsweb.sdk.jena.JenaModelFactory;

public class COINS20Navigator extends Application {

    /**
     * Loaded during class initialization; `ResourceBundle.getBundle` and `getString` throw
     * `MissingResourceException` if the bundle or either key is absent, so the class fails to
     * load.
     */
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles.Bundle");
    public static final String RELEASE_DATE = BUNDLE.getString("RELEASE_DATE");
    public static final String NAVIGATOR_RELEASE_SITE = BUNDLE.getString("NAVIGATOR_RELEASE_SITE");
    
    /**
     * Set in `start`; controllers reach the stage through it, for example as the owner of the file
     * chooser when a model is added.
     */
    public static COINS20Navigator navigator;
    
    public static final File CONTAINER_FOLDER = new File("Containers");
    
    // stage
    private Stage stage;
    
    // Jena
    private static JenaModelFactory factory = new JenaModelFactory();
    
    // Active COINS Container
    private static JenaCoinsContainer ccr;
    
    
    //Models
    private final Map<String, OntModel> modelMap = new HashMap<String, OntModel>();
    
    
    /**
     * @return the stage
     */
    public Stage getStage() {
        return stage;
    }
    
    /**
     * @return the coinsContainer
     */
    public static JenaCoinsContainer getCoinsContainer() {
        // Null until `createModel` or `importModel` has run.
        return ccr;
    }
    
    
    @Override
    public void start(Stage stage) throws Exception {
        
        System.out.println("java version: " + System.getProperty("java.version"));
        System.out.println("javafx version: " + System.getProperty("javafx.version"));
        
        // Runs before the window exists and before `navigator` is set. Any alert it raises blocks
        // `start` through `showAndWait` until the user dismisses it.
        checkForUpdates(RELEASE_DATE);
        
        // Assigned before the FXML load, so objects created during the load can already reach this
        // instance.
        navigator = this;
        
        this.stage = stage;
        // Passing `BUNDLE` lets the FXML resolve its localized text. Loading it constructs the
        // controllers, which register themselves as their static instances.
        Parent root = FXMLLoader.load(getClass().getResource("MainFrame.fxml"), BUNDLE);
               
        Scene scene = new Scene(root, 1024, 800);
        this.stage.setTitle("COINS Navigator 2.0");
        Image icon16 = new Image(getClass().getResourceAsStream("images/coins-logo-16.png"));
        Image icon32 = new Image(getClass().getResourceAsStream("images/coins-logo-32.png"));
        this.stage.getIcons().addAll(icon16, icon32);
        this.stage.setScene(scene);
        this.stage.show();
        
        // Close splashscreen
        final SplashScreen splash = SplashScreen.getSplashScreen();
        // `getSplashScreen` returns null when the JVM was started without a splash image.
        if (splash != null) {
            System.out.println("Closing splashscreen...");
            splash.close();
        }
    
    }

    /**
     * Launches the application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
    
    public void createModel(String modelUri) {
        // The previous container is dropped; only the newest one is reachable through
        // `getCoinsContainer`.
        ccr = new JenaCoinsContainer(factory, modelUri);
        CoinsItem.clearItems();
        
    }
    
    public void importModel(File containerFile) {
        // Loads the container from the file's absolute path and then prints every model name it
        // holds to standard output.
        ccr = new JenaCoinsContainer(factory, containerFile.getAbsolutePath(), "http://temporary.namespace");
        CoinsItem.clearItems();
        
        Iterator<String> listModelNames = ccr.getCoinsModel().listModelNames();
        while (listModelNames.hasNext()) {
            System.out.println(listModelNames.next());
        }

    }

    public static String getNewUri() {
        // Throws NullPointerException if no container is active. With instance namespace `ns#`,
        // the result is `ns#_` followed by a random UUID and `.0`.
        return ccr.getInstanceNamespace() + "_" + UUID.randomUUID().toString() + ".0";
    }
    
    public static String getNewUri(String localId, String versionNumber) {
        
        // With localId `wall` and versionNumber `2`, the result is the namespace plus `wall.2`; an
        // empty versionNumber gives the namespace plus `wall`.
        return ccr.getInstanceNamespace() + localId + (versionNumber.length() > 0 ? "." + versionNumber : "");
    }
    
    public Map<String, OntModel> getModelMap() {
        return modelMap;
    }
    
    
    private void checkForUpdates(String releaseDateString) {
        
        // The preference defaults to true, so the network check runs unless a user has stored
        // false.
        final boolean checkForUpdates = Preferences.userNodeForPackage(COINS20Navigator.class).getBoolean("check_for_updates", true);
        if (!checkForUpdates)
            return;
        
        try {
            
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            
            // `RELEASE_DATE` must be in yyyy-MM-dd form; otherwise ParseException goes to the
            // error alert below.
            final Date releaseDate = dateFormat.parse(releaseDateString);
            
            // Check availability of release notes
            final URL releaseIndex = new URL(NAVIGATOR_RELEASE_SITE + "release-index.txt");
            final URLConnection connection = releaseIndex.openConnection();
            
            final InputStream inputStream = connection.getInputStream();
            
            // Temp java file to prevent reading input stream twice
            final File tempIndexFile = File.createTempFile("release-index", "tmp");
            // A failed read below leaves the file, so it goes at exit at the latest.
            tempIndexFile.deleteOnExit();
            final FileOutputStream outputStream = new FileOutputStream(tempIndexFile);
            
            // Copies in 1 KB chunks until `read` returns -1. The finally block closes both streams
            // even if a read or write fails.
            byte[] buffer = new byte[1024];
            int numRead;
            try {
                do {
                    numRead = inputStream.read(buffer);
                    if (numRead != -1) {
                        outputStream.write(buffer, 0, numRead);
                    }
                } while (numRead != -1);
            } finally {
                inputStream.close();
                outputStream.close();
            }
             
            final BufferedReader reader = new BufferedReader(new FileReader(tempIndexFile));
            // An empty index reads as an empty line. A line without a space is all date and no
            // file name; a date that does not parse leads to the error alert below.
            final String line = Objects.toString(reader.readLine(), "");
            final int indexOfSpace = line.indexOf(' ');
            // The line is split at its first space: `<yyyy-MM-dd> setup.zip` yields the date part
            // and `setup.zip`, which is later appended to the site URL in the alert.
            final String lastReleaseDateString = indexOfSpace >= 0 ? line.substring(0, indexOfSpace) : line;
            final String releaseFileName = indexOfSpace >= 0 ? line.substring(indexOfSpace + 1) : "";
            
            reader.close();
            
            tempIndexFile.delete();
            
            final Date lastReleaseDate = dateFormat.parse(lastReleaseDateString);
            
            // Only a strictly later date triggers the notice; an equal date shows nothing.
            if (lastReleaseDate.after(releaseDate)) {
                
                // New COINS Navigator version found
                final Alert alert = new Alert(Alert.AlertType.INFORMATION,
                BUNDLE.getString("msg_NewerReleaseAvailable") + "\n"
                + NAVIGATOR_RELEASE_SITE + releaseFileName);
                alert.setHeaderText("COINS Navigator release");
                alert.showAndWait();
                     
            }
            
        } catch (ParseException ex) {
            // Each failure, including an unreachable site, is logged and shown as an error alert,
            // and `start` then carries on. Users without network access see this alert on every
            // start unless the preference is false.
            Logger.getLogger(COINS20Navigator.class.getName()).log(Level.SEVERE, null, ex);
                Alert alert = new Alert(Alert.AlertType.ERROR, ex.getMessage());
                alert.showAndWait();
        } catch (MalformedURLException ex) {
            Logger.getLogger(COINS20Navigator.class.getName()).log(Level.SEVERE, null, ex);
                Alert alert = new Alert(Alert.AlertType.ERROR, ex.getMessage());
                alert.showAndWait();
        } catch (IOException ex) {
            Logger.getLogger(COINS20Navigator.class.getName()).log(Level.SEVERE, null, ex);
                Alert alert = new Alert(Alert.AlertType.ERROR, ex.getMessage());
                alert.showAndWait();
        }
        
    }
    
}
