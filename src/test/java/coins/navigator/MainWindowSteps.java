package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import coins.navigator.common.CoinsItem;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;

/** Steps a user takes in the main window: pick a tab, find a control on it, open a tree down to an item. */
abstract class MainWindowSteps extends NavigatorTest {

    static final String CBIM = "http://www.coinsweb.nl/cbim-2.0.rdf#";

    static TabPane mainTabs() {
        return (TabPane) ((BorderPane) COINS20Navigator.navigator.getStage().getScene().getRoot()).getCenter();
    }

    /** Selects the main tab with this text (on the FX thread) and returns its content, laid out with skins. */
    static Node tab(String text) {
        for (Tab tab : mainTabs().getTabs()) {
            if (tab.getText().equals(text)) {
                mainTabs().getSelectionModel().select(tab);
                Parent root = COINS20Navigator.navigator.getStage().getScene().getRoot();
                root.applyCss();
                root.layout();
                return tab.getContent();
            }
        }
        throw new AssertionError("no tab " + text);
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Node scope, String id) {
        T control = (T) scope.lookup("#" + id);
        assertNotNull(control, id);
        return control;
    }

    /** Expands the tree (lazily loaded) from parent down until the item with this URI shows. */
    static <T extends CoinsItem> TreeItem<T> open(TreeItem<T> parent, String uri) {
        parent.setExpanded(true);
        for (TreeItem<T> child : parent.getChildren()) {
            if (uri.equals(child.getValue().getUri())) {
                return child;
            }
        }
        for (TreeItem<T> child : parent.getChildren()) {
            TreeItem<T> found = child.isLeaf() ? null : open(child, uri);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
