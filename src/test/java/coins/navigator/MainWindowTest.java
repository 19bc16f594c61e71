/*
 * Tests that drive the navigator's main window through the helpers of NavigatorTest: the start-up
 * update check, the Options tab, import and export, and the Container tab. Each test step runs on
 * the JavaFX thread. The tests share the application's user Preferences node and FileManager's
 * static temporary paths, so each test saves what it changes and restores it in a finally block.
 * The update check reads from a local HttpServer, and its alerts are closed by a task queued
 * before the check starts. Native file choosers are answered by an AWT Robot thread while the main
 * stage is hidden, and the Import button's background work is awaited by polling the scene cursor.
 */
package coins.navigator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import nl.coinsweb.cbim.Person;
import nl.coinsweb.sdk.FileManager;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;
import nl.coinsweb.sdk.jena.JenaModelFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start and update check, the Options tab, import and export, the Container tab. */
class MainWindowTest extends NavigatorTest {

    /**
     * The same node the navigator itself reads, so values written here change its behaviour;
     * putBack restores the earlier values.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(COINS20Navigator.class);

    /**
     * JUnit makes a new folder for each test and deletes it afterwards; it holds the exported
     * containers and the attached note, and it serves as the "chosen" folder.
     */
    @TempDir
    Path dir;

    @Test
    void windowOpensWithItsTabs() throws Exception {
        // Both the showing check and the tab read happen on the JavaFX thread; a failed assertion
        // inside the callable comes back out of fx as the failure of the future.
        List<String> tabs = fx(() -> {
            assertTrue(COINS20Navigator.navigator.getStage().isShowing());
            return mainTabs().getTabs().stream().map(tab -> tab.getText()).collect(Collectors.toList());
        });
        // The comparison is exact, so both the tab titles and their order are checked.
        assertEquals(List.of("Options", "Container", "Classes", "Properties", "Objects"), tabs);
    }

    /**
     * Each call runs the real check against a served index, and the check's alert texts are
     * compared in turn.
     */
    @Test
    void updateCheckNamesOnlyANewerReleaseReportsAFailedReadAndCanBeSwitchedOff() throws Exception {
        // Holds the body to serve; null makes the handler answer 404.
        AtomicReference<String> index = new AtomicReference<>();
        // Counts the hits so the last assertion can show that a switched-off check sends no
        // request: five checks run with the option on, and the sixth runs with it off.
        AtomicInteger requests = new AtomicInteger();
        // The expected alert texts name localhost:8765, so the check reads from this fixed
        // loopback port; a backlog of 0 lets the system choose the queue length.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        site.createContext("/release-index.txt", exchange -> {
            requests.incrementAndGet();
            // For the empty index the length is 0, which HttpServer treats as a chunked body, so
            // an empty 200 response still arrives.
            byte[] body = index.get() != null ? index.get().getBytes(UTF_8) : new byte[0];
            exchange.sendResponseHeaders(index.get() != null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        // Null when the key was never set, which putBack turns back into a removal.
        String before = PREFS.get("check_for_updates", null);
        try {
            PREFS.putBoolean("check_for_updates", true);
            index.set("2099-01-01 navigator-2099.zip\n");
            // The alert joins the server address with the file name that follows the space on the
            // first line.
            assertEquals(List.of("A newer release is available:\nhttp://localhost:8765/navigator-2099.zip"), alertsOfUpdateCheck());
            index.set("2000-01-01 navigator-2000.zip\n");
            // A release dated earlier shows nothing.
            assertEquals(List.of(), alertsOfUpdateCheck());
            index.set(null); // a failed read shows an error and the start goes on
            // On a 404 the alert text is just the index URL.
            assertEquals(List.of("http://localhost:8765/release-index.txt"), alertsOfUpdateCheck());
            index.set("garbage\n"); // so do a first line without a space and an empty index
            // With no space the whole line is parsed as a date, so the parse error quotes it; the
            // empty index below gives an empty quoted string.
            assertEquals(List.of("Unparseable date: \"garbage\""), alertsOfUpdateCheck());
            index.set("");
            assertEquals(List.of("Unparseable date: \"\""), alertsOfUpdateCheck());
            PREFS.putBoolean("check_for_updates", false);
            assertEquals(List.of(), alertsOfUpdateCheck());
            // Five requests for the five checks made with the option on; the sixth, with it off,
            // adds none.
            assertEquals(5, requests.get());
        } finally {
            // A delay of 0 frees the port at once for later runs.
            site.stop(0);
            putBack("check_for_updates", before);
        }
    }

    /** Runs the start-up update check and closes (and returns the texts of) the alerts it shows. */
    private static List<String> alertsOfUpdateCheck() throws Exception {
        // checkForUpdates is private, so it is reached by reflection and made accessible first.
        Method check = COINS20Navigator.class.getDeclaredMethod("checkForUpdates", String.class);
        check.setAccessible(true);
        List<String> shown = new ArrayList<>();
        run(() -> {
            // Queued before the check, this task runs in the nested event loop that the alert's
            // showAndWait starts, so the check can return; with no alert it runs afterwards and
            // finds nothing.
            Platform.runLater(() -> closeAlerts(shown)); // runs inside the alert's showAndWait
            try {
                check.invoke(COINS20Navigator.navigator, COINS20Navigator.RELEASE_DATE);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // A second pass, after the check has returned, closes and records any dialog still
        // showing, so none stays open into later tests.
        run(() -> closeAlerts(shown));
        return shown;
    }

    /**
     * Only windows whose scene root is a DialogPane are alert windows; the main stage, whose root
     * is a BorderPane, is skipped.
     */
    private static void closeAlerts(List<String> shown) {
        // The list is copied because closing a window removes it from Window.getWindows during the
        // loop.
        for (Window window : new ArrayList<>(Window.getWindows())) {
            if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                shown.add(((DialogPane) window.getScene().getRoot()).getContentText());
                ((Stage) window).close();
            }
        }
    }

    /**
     * Walks the Options tab: folder Reset buttons, a simulated restart, Clean up, and the
     * update-check box.
     */
    @Test
    void optionsKeepFoldersResetThemCleanUpAndSwitchTheUpdateCheck() throws Exception {
        // A container is needed for the attachment folder that Clean up must remove later.
        newContainer("http://example.org/options/model.rdf");
        String[] keys = {"container_path", "zip_path", "lib_path", "check_for_updates"};
        List<String> before = new ArrayList<>();
        for (String key : keys) {
            before.add(PREFS.get(key, null));
        }
        // Static paths shared with every other test; they are put back in the finally block.
        Path zipPath = FileManager.TEMP_ZIP_PATH;
        Path libPath = FileManager.TEMP_LIB_PATH;
        try {
            run(() -> {
                Node options = tab("Options");
                TextField containerFolder = find(options, "containerFolderTextField");
                Button resetContainerFolder = find(options, "resetContainerFolderButton");
                Button resetZipPath = find(options, "resetZipPathChooserButton");
                String defaultFolder = COINS20Navigator.CONTAINER_FOLDER.getAbsolutePath();
                // What the choosers leave behind when another folder is picked:
                containerFolder.setText(dir.toString());
                FileManager.TEMP_ZIP_PATH = dir;
                // Leaving the Options tab and selecting it again, as a user would, comes before
                // each check of the Reset buttons.
                tab("Container");
                tab("Options");
                assertFalse(resetContainerFolder.isDisabled());
                assertFalse(resetZipPath.isDisabled());
                assertEquals(dir.toFile(), OptionTabController.getInstance().getContainerFolder());
                // At the default library folder, as shown at start with no folder chosen yet, Reset is off.
                TextField libFolder = find(options, "libFolderTextField");
                String shownLibFolder = libFolder.getText();
                // With no temporary library path and the default text shown, Reset must stay off.
                FileManager.TEMP_LIB_PATH = null;
                libFolder.setText("C:\\tmp\\coinsgloballibraries");
                tab("Container");
                tab("Options");
                assertTrue(((Button) find(options, "resetLibFolderChooserButton")).isDisabled());
                // Puts back the text shown before, so later steps see the tab as it was.
                libFolder.setText(shownLibFolder);

                resetContainerFolder.fire();
                resetZipPath.fire();
                assertEquals(defaultFolder, containerFolder.getText());
                assertEquals(defaultFolder, PREFS.get("container_path", null));
                assertTrue(resetContainerFolder.isDisabled());
                // Resetting the temporary zip folder stores the default both in Preferences and in
                // FileManager.
                assertEquals("C:\\tmp\\coinscontainers", PREFS.get("zip_path", null));
                assertEquals(Paths.get("C:\\tmp\\coinscontainers"), FileManager.TEMP_ZIP_PATH);
                assertTrue(resetZipPath.isDisabled());
                // A restart: the stored temporary folder goes to FileManager, none stored keeps its default.
                PREFS.put("zip_path", dir.toString());
                PREFS.remove("lib_path");
                FileManager.TEMP_ZIP_PATH = null;
                FileManager.TEMP_LIB_PATH = null;
                OptionTabController.getInstance().initialize(null, COINS20Navigator.BUNDLE);
                tab("Container");
                tab("Options");
                assertEquals(dir, FileManager.TEMP_ZIP_PATH);
                assertNull(FileManager.TEMP_LIB_PATH);
                assertTrue(resetContainerFolder.isDisabled());

                // Put back before Clean up, so Clean up runs with the original temporary folder
                // and not with dir.
                FileManager.TEMP_ZIP_PATH = zipPath;
                // Only the attachment's parent folder is created, so the check can see Clean up
                // remove it.
                File document = COINS20Navigator.getCoinsContainer().getAttachment("x");
                document.getParentFile().mkdirs();
                assertTrue(document.getParentFile().exists());
                ((Button) options.lookupAll(".button").stream()
                        .filter(node -> "Clean up".equals(((Button) node).getText())).findFirst().get()).fire();
                assertFalse(document.getParentFile().exists());

                CheckBox checkForUpdates = find(options, "checkForUpdatesCheckBox");
                boolean on = checkForUpdates.isSelected();
                checkForUpdates.fire();
                // The default given is the old state, so a missing key would also fail this
                // assertion.
                assertEquals(!on, PREFS.getBoolean("check_for_updates", on));
            });
            // "..." opens its chooser though the default start folders don't exist.
            fireAndEscape(fx(() -> find(tab("Options"), "tempZipPathChooserButton")));
            fireAndEscape(fx(() -> find(tab("Options"), "libFolderChooserButton")));
        } finally {
            // Always restored, even when an assertion above failed.
            FileManager.TEMP_ZIP_PATH = zipPath;
            FileManager.TEMP_LIB_PATH = libPath;
            for (int i = 0; i < keys.length; i++) {
                putBack(keys[i], before.get(i));
            }
        }
    }

    private static void fireAndEscape(Button button) throws Exception {
        fireAndChoose(button, null);
    }

    /**
     * Fires a button on the JavaFX thread and closes the native chooser it opens with Escape, or picks a file with
     * ctrl+L, ctrl+A, ctrl+V of its path and Return, keys typed by AWT's robot from this thread
     * (the JavaFX thread waits in the chooser). With no window manager the keys reach the chooser only while the
     * main window, which holds the keyboard, is hidden.
     */
    private static void fireAndChoose(Button button, File file) throws Exception {
        // Keys come from a separate thread, because the JavaFX thread is blocked inside the
        // chooser.
        java.awt.Robot keys = new java.awt.Robot();
        // Set once the button's fire returns, which happens only after the chooser has closed.
        AtomicBoolean closed = new AtomicBoolean();
        Thread escape = new Thread(() -> {
            while (!closed.get()) {
                // Half a second gives the chooser time to open; the loop repeats, so a key that
                // arrives too early is sent again.
                keys.delay(500);
                keys.mouseMove(5, 5);
                if (file == null) {
                    type(keys, java.awt.event.KeyEvent.VK_ESCAPE);
                } else if (!closed.get()) {
                    keys.setAutoDelay(20);
                    // A further second lets the chooser take the keyboard before the key sequence
                    // starts.
                    keys.delay(1000);
                    type(keys, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_L);
                    // Selects whatever the location field already holds, so the paste replaces it
                    // instead of adding to it.
                    type(keys, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_A);
                    type(keys, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_V);
                    keys.delay(300);
                    type(keys, java.awt.event.KeyEvent.VK_ENTER);
                    // Up to 50 × 100 ms = 5 s with no keys, so nothing reaches what the choice
                    // opens; if the chooser is still open after that, the outer loop types the
                    // path again.
                    for (int wait = 0; wait < 50 && !closed.get(); wait++) { // no keys for what the choice opens
                        keys.delay(100);
                    }
                }
            }
        });
        // The clipboard is filled before the chooser opens, so ctrl+V pastes the whole path at
        // once.
        if (file != null) { // pasted whole, as typing races the chooser's completion
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(file.getAbsolutePath()), null);
        }
        run(() -> COINS20Navigator.navigator.getStage().hide());
        escape.start();
        try {
            // Blocks until fire returns, that is, until the chooser is answered; fx gives up after
            // 60 seconds.
            run(button::fire);
        } finally {
            closed.set(true);
            // Joining before the stage is shown again keeps any late key from reaching the main
            // window.
            escape.join();
            run(() -> COINS20Navigator.navigator.getStage().show());
        }
    }

    /** Presses the keys in turn and lets them go in reverse. */
    private static void type(java.awt.Robot keys, int... codes) {
        // With (CONTROL, L), Control goes down, then L, then L comes up, then Control, so the
        // modifier is held for the whole chord.
        for (int code : codes) {
            keys.keyPress(code);
        }
        for (int i = codes.length - 1; i >= 0; i--) {
            keys.keyRelease(codes[i]);
        }
    }

    /** Waits until the import that the Import button started is over, closing (and keeping the texts of) its alerts. */
    private static List<String> alertsOfImport() throws Exception {
        List<String> shown = new ArrayList<>();
        // Polls every 100 ms, up to 300 times (30 s), while the wait cursor shows, closing and
        // recording alerts on each pass.
        for (int i = 0; i < 300 && fx(() -> {
            closeAlerts(shown);
            return COINS20Navigator.navigator.getStage().getScene().getCursor() == Cursor.WAIT;
        }); i++) {
            Thread.sleep(100);
        }
        // Fails if the 30 seconds ran out with the wait cursor still showing.
        assertEquals(Cursor.DEFAULT, fx(() -> COINS20Navigator.navigator.getStage().getScene().getCursor()));
        assertFalse(fx(() -> find(COINS20Navigator.navigator.getStage().getScene().getRoot(), "progressBar").isVisible()));
        return shown;
    }

    private static void putBack(String key, String value) {
        // Null means the key was absent before the test, so it is removed rather than stored.
        if (value == null) {
            PREFS.remove(key);
        } else {
            PREFS.put(key, value);
        }
    }

    /**
     * Builds and exports a container, imports it, checks the Container and Classes tabs, then
     * checks the export of the imported container.
     */
    @Test
    void importedContainerShowsOnTheContainerTabAndExportsAgain() throws Exception {
        String ns = "http://example.org/import/house.rdf#";
        File made = dir.resolve("house.ccr").toFile();
        // 1536 zero bytes, which the documents table must show as "1536 (1.5 KB)" (1536 / 1024 =
        // 1.5).
        Path note = Files.write(dir.resolve("note.txt"), new byte[1536]);
        newContainer("http://example.org/import/house.rdf");
        String id = fx(() -> {
            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
            OntModel model = ccr.getJenaOntModel();
            new Person(ccr, ns + "maker");
            new nl.coinsweb.cbim.Object(ccr, ns + "wall.0");
            model.createClass(ns + "WallTypeA").addSuperClass(model.getResource(CBIM + "Object"));
            // The creator is set on the model resource, which is the namespace without the
            // trailing '#'.
            model.getResource("http://example.org/import/house.rdf")
                    .addProperty(model.getProperty(CBIM + "creator"), model.getResource(ns + "maker"));
            ccr.addAttachment(note.toString());
            ccr.export(made.getPath()); // what Export does with the chosen file
            // Returned so it can be compared with the Container tab after the import.
            return ccr.getContainerId();
        });
        // The import replaces the container built above, so every later check reads the imported
        // copy.
        importContainer(made);
        File again = dir.resolve("again.ccr").toFile();
        run(() -> {
            Node container = tab("Container");
            assertEquals(id, ((TextField) find(container, "containerIdTextField")).getText());
            assertEquals(ns + "maker", ((TextField) find(container, "creatorTextField")).getText());
            // open expands the lazily loaded tree until the class shows.
            assertTrue(open(ClassTreeTabController.getInstance().classTreeView.getRoot(), ns + "WallTypeA") != null);
            TableView<ContainerTabModelsController.ModelTableRow> models = find(container, "modelTableView");
            // The container's own namespace comes first, then cbim and units; the next line reads
            // the cbim row at index 1.
            assertEquals(List.of(ns, CBIM, "http://www.coinsweb.nl/units-2.0.rdf#"),
                    models.getItems().stream().map(row -> row.getNameSpace()).collect(Collectors.toList()));
            assertEquals("cbim:", models.getItems().get(1).getNameSpaceTag());
            models.getSelectionModel().select(0);
            // Selecting row 0 fills the namespace field with the model URI, without the '#'.
            assertEquals("http://example.org/import/house.rdf", ((TextField) find(container, "nameSpaceTextField")).getText());
            TableView<ContainerTabModelsController.ImportedModel> imports = find(container, "ontologyTableView");
            assertEquals(List.of("http://www.coinsweb.nl/cbim-2.0.rdf", "http://www.coinsweb.nl/units-2.0.rdf"),
                    imports.getItems().stream().map(row -> row.getImportedModelUri()).collect(Collectors.toList()));
            TableView<ContainerTabDocumentsController.DocumentTableRow> documents = find(container, "documentTableView");
            assertEquals(1, documents.getItems().size());
            assertEquals("note.txt", documents.getItems().get(0).getName());
            assertEquals("1536 (1.5 KB)", documents.getItems().get(0).getSize());
            assertTrue(COINS20Navigator.getCoinsContainer().getJenaOntModel().contains(
                    COINS20Navigator.getCoinsContainer().getJenaOntModel().getResource(ns + "wall.0"), RDF.type));
            COINS20Navigator.getCoinsContainer().export(again.getPath());
        });
        // The exported zip holds attachments under doc/ and the model under bim/, in a file named
        // after the model URI's last segment.
        try (ZipFile zip = new ZipFile(again)) {
            assertEquals(1536, zip.getEntry("doc/note.txt").getSize());
            Model content = ModelFactory.createDefaultModel();
            content.read(zip.getInputStream(zip.getEntry("bim/house.rdf")), null);
            assertTrue(content.contains(content.getResource(ns + "wall.0"), RDF.type, content.getResource(CBIM + "Object")));
        }
        // Importing again keeps one document rather than two, which shows the table is cleared
        // before it is filled.
        importContainer(again); // the documents table is filled anew
        assertEquals(1, fx(() -> ((TableView<?>) find(tab("Container"), "documentTableView")).getItems().size()));
        // A container without creator and own class shows neither of the previous one's.
        File bare = dir.resolve("bare.ccr").toFile();
        // Made and exported directly, apart from the navigator's own container.
        new JenaCoinsContainer(new JenaModelFactory(), "http://example.org/import/bare.rdf").export(bare.getPath());
        importContainer(bare);
        assertEquals("", fx(() -> ((TextField) find(tab("Container"), "creatorTextField")).getText()));
        assertNull(fx(() -> open(ClassTreeTabController.getInstance().classTreeView.getRoot(), ns + "WallTypeA")));
    }

    /**
     * Uses the real Import button and chooser and checks that every UI change it causes happens on
     * the JavaFX thread.
     */
    @Test
    void importButtonRefreshesTheTabsOnTheFxThreadAndReportsAFailedImport() throws Exception {
        String ns = "http://example.org/button/shed.rdf#";
        File shed = dir.resolve("shed.ccr").toFile();
        // A text file, so opening it as a zip fails.
        File corrupt = Files.write(dir.resolve("corrupt.ccr"), "no zip".getBytes(UTF_8)).toFile();
        newContainer("http://example.org/button/shed.rdf");
        String id = fx(() -> {
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            model.createClass(ns + "ShedType").addSuperClass(model.getResource(CBIM + "Object"));
            COINS20Navigator.getCoinsContainer().export(shed.getPath());
            return COINS20Navigator.getCoinsContainer().getContainerId();
        });
        // A different container is open before the import, so the id and the class tree must
        // visibly change.
        newContainer("http://example.org/button/before.rdf");
        List<String> offThread = new CopyOnWriteArrayList<>();
        // Records each observed property that changes off the JavaFX thread; an empty list
        // afterwards shows that all changes ran there.
        ChangeListener<Object> onFxThread = (value, was, is) -> {
            if (!Platform.isFxApplicationThread()) {
                offThread.add(value.toString());
            }
        };
        ClassTreeTabController classes = ClassTreeTabController.getInstance();
        TextField containerFolder = fx(() -> find(tab("Options"), "containerFolderTextField"));
        TextField containerId = fx(() -> find(tab("Container"), "containerIdTextField"));
        ProgressBar progress = fx(() -> find(COINS20Navigator.navigator.getStage().getScene().getRoot(), "progressBar"));
        String folder = fx(containerFolder::getText);
        try {
            run(() -> {
                // A selection is made first, so the tree refresh after the import changes the
                // observed selection property.
                classes.classTreeView.getSelectionModel().select(open(classes.classTreeView.getRoot(), CBIM + "Object"));
                classes.classTreeView.getSelectionModel().selectedItemProperty().addListener(onFxThread);
                containerId.textProperty().addListener(onFxThread);
                progress.progressProperty().addListener(onFxThread);
                // The chooser must still open when the stored start folder does not exist.
                containerFolder.setText(dir.resolve("gone").toString()); // a chosen folder that is gone since
            });
            fireAndChoose(MainFrameController.getInstance().importModelButton, shed);
            assertEquals(List.of(), alertsOfImport());
            // Empty when the tree selection, container id and progress property were all changed
            // on the JavaFX thread.
            assertEquals(List.of(), offThread);
            assertEquals(id, fx(containerId::getText));
            assertTrue(fx(() -> open(classes.classTreeView.getRoot(), ns + "ShedType")) != null);
            // A file that is no container: the wait ends, and the failure shows.
            fireAndChoose(MainFrameController.getInstance().importModelButton, corrupt);
            List<String> alerts = alertsOfImport();
            assertEquals(1, alerts.size());
            // The text comes from the zip reader's failure; passing the alert as the message shows
            // it if the check fails.
            assertTrue(alerts.get(0).contains("zip END header not found"), alerts.get(0));
        } finally {
            // Removes the listeners and restores the folder, so later tests neither trigger nor
            // see them.
            run(() -> {
                classes.classTreeView.getSelectionModel().selectedItemProperty().removeListener(onFxThread);
                containerId.textProperty().removeListener(onFxThread);
                progress.progressProperty().removeListener(onFxThread);
                containerFolder.setText(folder);
            });
        }
    }

    /**
     * Adds a model from another container, then tries a damaged container and checks that nothing
     * is added.
     */
    @Test
    void libraryModelFromAnotherContainerJoinsTheModels() throws Exception {
        String libraryNs = "http://example.org/library/parts.rdf#";
        // Made and exported directly, so only its file reaches the navigator, through the chooser.
        JenaCoinsContainer other = new JenaCoinsContainer(new JenaModelFactory(), "http://example.org/library/parts.rdf");
        other.getJenaOntModel().createClass(libraryNs + "Beam");
        File otherFile = dir.resolve("parts.ccr").toFile();
        other.export(otherFile.getPath());
        newContainer("http://example.org/library/user.rdf");
        // Add model: its chooser picks the container, whose first bim/ file joins under that container's namespace.
        fireAndChoose(fx(() -> find(tab("Container"), "addModelButton")), otherFile);
        run(() -> {
            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
            Node container = tab("Container");
            TableView<ContainerTabModelsController.ModelTableRow> models = find(container, "modelTableView");
            assertTrue(models.getItems().stream().anyMatch(row -> row.getNameSpace().equals(libraryNs)));
            models.getSelectionModel().select(0);
            TableView<ContainerTabModelsController.ImportedModel> imports = find(container, "ontologyTableView");
            assertTrue(imports.getItems().stream().anyMatch(row -> row.getImportedModelUri().equals("http://example.org/library/parts.rdf")));
            // The class from the other container is now part of the open model and appears in the
            // class tree.
            assertTrue(ccr.getJenaOntModel().contains(ccr.getJenaOntModel().getResource(libraryNs + "Beam"), RDF.type, OWL.Class));
            assertTrue(open(ClassTreeTabController.getInstance().classTreeView.getRoot(), libraryNs + "Beam") != null);
        });
        // Add model with a container whose model entry fails its CRC check when read: no model is added.
        File broken = dir.resolve("broken.ccr").toFile();
        new JenaCoinsContainer(new JenaModelFactory(), "http://example.org/library/broken.rdf").export(broken.getPath());
        byte[] bytes = Files.readAllBytes(broken.toPath());
        // The bound keeps i + 4 inside the array.
        for (int i = 0; i < bytes.length - 4; i++) {
            // The CRC-32 follows this four-byte ZIP signature, so flipping the low bit of its
            // first byte makes the stored CRC differ from the data; the break limits the change to
            // the first entry.
            if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 7 && bytes[i + 3] == 8) { // the first entry's data descriptor
                bytes[i + 4] ^= 1;
                break;
            }
        }
        Files.write(broken.toPath(), bytes);
        fireAndChoose(fx(() -> find(tab("Container"), "addModelButton")), broken);
        List<String> names = new ArrayList<>();
        // listModelNames returns an iterator, which is drained into a list on the JavaFX thread.
        fx(() -> COINS20Navigator.getCoinsContainer().listModelNames()).forEachRemaining(names::add);
        // Model names carry the trailing '#', so this is the name the damaged model would have
        // had.
        assertFalse(names.contains("http://example.org/library/broken.rdf#"), names.toString());
    }
}
