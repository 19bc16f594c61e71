package coins.navigator.properties;

import coins.navigator.COINS20Navigator;
import coins.navigator.NavigatorTest;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/** Steps shared by the property pane tests: make objects as the program does and show them. */
abstract class PaneTest extends NavigatorTest {

    static final String CBIM = "http://www.coinsweb.nl/cbim-2.0.rdf#";

    /** A new container object of a cbim class, named unless the name is null. */
    static CoinsObjectItem item(String cbimClass, String name) throws Exception {
        return fx(() -> {
            CoinsObjectItem item = CoinsClassItem.getItem(CBIM + cbimClass).newInstance(COINS20Navigator.getNewUri());
            if (name != null) {
                item.setName(name);
            }
            item.setCoinsContainerObject(true);
            return item;
        });
    }

    /** Refreshes the object tree, selects the object by URI and opens its Properties tab. */
    static void show(CoinsObjectItem item) throws Exception {
        run(() -> {
            ObjectTreeTabController tree = ObjectTreeTabController.getInstance();
            tree.refresh();
            tree.selectUri(item.getUri());
            Node root = tree.objectTreeView.getScene().getRoot();
            for (Node node : root.lookupAll(".tab-pane")) {
                for (Tab tab : ((TabPane) node).getTabs()) {
                    if ("propertiesTab".equals(tab.getId())
                            || (tab.getContent() != null && tab.getContent().lookup("#objectTreeView") != null)) {
                        ((TabPane) node).getSelectionModel().select(tab);
                    }
                }
            }
            root.applyCss();
        });
    }

    /** A control of the included pane, found by its fx:id. */
    @SuppressWarnings("unchecked")
    static <T> T node(Node pane, String id) {
        return (T) pane.lookup("#" + id);
    }
}
