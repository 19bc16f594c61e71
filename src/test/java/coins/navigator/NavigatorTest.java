package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the navigator once per test run, as a user does, on a real Stage (under Xvfb), and runs
 * test steps on the JavaFX thread. The update check is switched off for the start and put back.
 * The shared steps below (pick a tab, find a control, open a tree, make and show an object) are called on the
 * JavaFX thread; dialog(..) is called from the test thread.
 */
public abstract class NavigatorTest {

    protected static final String CBIM = CoinsItem.CBIM20;

    private static boolean started;

    /** Whether New subclass and Delete (buttons and menu items) were off on the Classes tab as the window opened, before any container. */
    protected static boolean classEditsOffAtStart;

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
                ClassTreeTabController classes = ClassTreeTabController.getInstance();
                classEditsOffAtStart = classes.newSubclassButton.isDisabled() && find(mainTabs(), "deleteSubClassButton").isDisabled()
                        && classes.classTreeView.getContextMenu().getItems().stream().allMatch(MenuItem::isDisable);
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

    protected static TabPane mainTabs() {
        return (TabPane) ((BorderPane) COINS20Navigator.navigator.getStage().getScene().getRoot()).getCenter();
    }

    /** Selects the main tab with this text and returns its content, laid out with skins. */
    protected static Node tab(String text) {
        Tab tab = mainTabs().getTabs().stream().filter(each -> each.getText().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no tab " + text));
        mainTabs().getSelectionModel().select(tab);
        Parent root = COINS20Navigator.navigator.getStage().getScene().getRoot();
        root.applyCss();
        root.layout();
        return tab.getContent();
    }

    /** The Objects tab's content, shown, with its inner tab (0 object, 1 properties, 2 canvas) selected. */
    protected static SplitPane showObjectsTab(int innerTab) {
        SplitPane objects = (SplitPane) tab("Objects");
        ((TabPane) objects.getItems().get(1)).getSelectionModel().select(innerTab);
        objects.applyCss();
        objects.layout();
        return objects;
    }

    /** Refreshes the object tree, clicks the object's leaf and shows it on the given inner tab. */
    protected static SplitPane showObject(CoinsObjectItem item, int innerTab) {
        ObjectTreeTabController tree = ObjectTreeTabController.getInstance();
        tree.refresh();
        tree.objectTreeView.getSelectionModel().select(tree.treeUriMap.get(item.getUri()));
        return showObjectsTab(innerTab);
    }

    /** A control below scope, found by its fx:id. */
    @SuppressWarnings("unchecked")
    protected static <T extends Node> T find(Node scope, String id) {
        scope.applyCss();
        T control = (T) scope.lookup("#" + id);
        assertNotNull(control, id);
        return control;
    }

    /** Expands the tree (lazily loaded) below parent, as a user does, until the item with this URI shows. */
    protected static <T extends CoinsItem> TreeItem<T> open(TreeItem<T> parent, String uri) {
        parent.setExpanded(true);
        for (TreeItem<T> child : new ArrayList<>(parent.getChildren())) {
            if (child.getValue() != null && uri.equals(child.getValue().getUri())) {
                return child;
            }
        }
        for (TreeItem<T> child : new ArrayList<>(parent.getChildren())) {
            TreeItem<T> found = open(child, uri);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A named container object of a cbim class, made as the New entity dialog makes one. */
    protected static CoinsObjectItem containerObject(String cbimClass, String name) {
        CoinsObjectItem item = CoinsClassItem.getItem(CBIM + cbimClass).newInstance(COINS20Navigator.getNewUri());
        item.setCoinsContainerObject(true);
        item.setName(name);
        return item;
    }

    /** The root of the showing dialog whose title is the bundle's text for the key. */
    protected static Parent dialog(String titleKey) throws Exception {
        String title = COINS20Navigator.BUNDLE.getString(titleKey);
        return fx(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage stage && stage.isShowing() && title.equals(stage.getTitle())) {
                    return stage.getScene().getRoot();
                }
            }
            throw new AssertionError("no dialog " + title);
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
