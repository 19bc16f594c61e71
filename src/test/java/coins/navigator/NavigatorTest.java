package coins.navigator;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the navigator once per test run, as a user does, on a real Stage (under Xvfb), and runs
 * test steps on the JavaFX thread. The update check is switched off for the start and put back.
 */
public abstract class NavigatorTest {

    private static boolean started;

    @BeforeAll
    static void startNavigator() throws Exception {
        if (started) {
            return;
        }
        started = true;
        Platform.setImplicitExit(false);
        CompletableFuture<Void> up = new CompletableFuture<>();
        Platform.startup(() -> up.complete(null));
        up.get(30, TimeUnit.SECONDS);
        Preferences prefs = Preferences.userNodeForPackage(COINS20Navigator.class);
        String before = prefs.get("check_for_updates", null);
        prefs.putBoolean("check_for_updates", false);
        try {
            fx(() -> {
                new COINS20Navigator().start(new Stage());
                return null;
            });
        } finally {
            if (before == null) {
                prefs.remove("check_for_updates");
            } else {
                prefs.put("check_for_updates", before);
            }
        }
    }

    /** Runs a step on the JavaFX thread and waits for its result. */
    protected static <T> T fx(Callable<T> step) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Runs a step on the JavaFX thread and waits for it. */
    protected static void run(Runnable step) throws Exception {
        fx(() -> {
            step.run();
            return null;
        });
    }

    /** Creates a new container as the New model dialog does, and refreshes the tabs. */
    protected static void newContainer(String modelUri) throws Exception {
        run(() -> {
            COINS20Navigator.navigator.createModel(modelUri);
            refreshAll();
        });
    }

    /** Imports a container as the Import button's task does (the file chooser can't be clicked). */
    protected static void importContainer(File file) throws Exception {
        run(() -> {
            COINS20Navigator.navigator.importModel(file);
            refreshAll();
        });
    }

    private static void refreshAll() {
        ContainerTabController.getInstance().refresh();
        ClassTreeTabController.getInstance().classTreeView.getSelectionModel().clearSelection();
        ClassTreeTabController.getInstance().refresh();
        PropertyTreeTabController.getInstance().propertyTreeView.getSelectionModel().clearSelection();
        PropertyTreeTabController.getInstance().refresh();
        ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().clearSelection();
        ObjectTreeTabController.getInstance().refresh();
        ObjectTreeTabController.getInstance().newEntityButton.setDisable(false);
        MainFrameController.getInstance().exportModelButton.setDisable(false);
    }
}
