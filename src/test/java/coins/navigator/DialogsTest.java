package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import jfxtras.scene.control.LocalDateTimePicker;

import org.junit.jupiter.api.Test;

/**
 * The five dialogs (jobs 1, 10, 13, 16, 20), each opened from its control in the main window,
 * filled as a user does and confirmed with Create.
 */
class DialogsTest extends NavigatorTest {

    static final String CBIM = "http://www.coinsweb.nl/cbim-2.0.rdf#";

    /** The showing dialog whose title is the bundle's text for the key. */
    static Parent dialog(String key) throws Exception {
        String title = COINS20Navigator.BUNDLE.getString(key);
        return fx(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage stage && stage.isShowing() && title.equals(stage.getTitle())) {
                    return stage.getScene().getRoot();
                }
            }
            throw new AssertionError("no dialog " + title);
        });
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(Parent root, String id) {
        return (T) Objects.requireNonNull(root.lookup("#" + id), id);
    }

    /** The button (or toggle) with this text below root. */
    static ButtonBase button(Parent root, String text) {
        for (Node child : root.getChildrenUnmodifiable()) {
            if (child instanceof ButtonBase button && text.equals(((Labeled) button).getText())) {
                return button;
            }
            if (child instanceof Parent parent) {
                ButtonBase found = button(parent, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Expands the tree below item, as a user does, until the item with this URI shows. */
    static <T extends CoinsItem> TreeItem<T> find(TreeItem<T> item, String uri) {
        item.setExpanded(true);
        for (TreeItem<T> child : new ArrayList<>(item.getChildren())) {
            if (child.getValue() != null && uri.equals(child.getValue().getUri())) {
                return child;
            }
        }
        for (TreeItem<T> child : new ArrayList<>(item.getChildren())) {
            TreeItem<T> found = find(child, uri);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !fx(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(fx(condition));
    }

    static OntModel instanceModel() {
        return COINS20Navigator.getCoinsContainer().getJenaOntModel(
            COINS20Navigator.getCoinsContainer().getInstanceNamespace());
    }

    static Property cbim(String name) {
        return instanceModel().getProperty(CBIM + name);
    }

    /** A class of the container's own namespace under cbim:CataloguePart, put in as a library would. */
    static String cataloguePart(String localId) throws Exception {
        String uri = COINS20Navigator.getCoinsContainer().getInstanceNamespace() + localId;
        run(() -> {
            OntModel model = instanceModel();
            model.add(model.createClass(uri), RDFS.subClassOf, model.getResource(CBIM + "CataloguePart"));
            ClassTreeTabController.getInstance().refresh();
        });
        return uri;
    }

    /** A person to pick as creator. */
    static CoinsObjectItem person(String name) throws Exception {
        return fx(() -> {
            CoinsObjectItem person = CoinsClassItem.getItem(CBIM + "Person").newInstance(COINS20Navigator.getNewUri());
            person.setName(name);
            return person;
        });
    }

    static void selectClass(String uri) throws Exception {
        run(() -> {
            ClassTreeTabController tab = ClassTreeTabController.getInstance();
            tab.classTreeView.getSelectionModel().select(find(tab.classTreeView.getRoot(), uri));
        });
    }

    @Test
    void newModelDialogMakesAnEmptyContainerThatEveryTabShows() throws Exception {
        Parent main = fx(() -> COINS20Navigator.navigator.getStage().getScene().getRoot());
        run(() -> button(main, "New").fire());
        Parent dialog = dialog("lbl_NewModelDialog");
        TextField nameSpace = node(dialog, "nameSpaceField");
        TextField name = node(dialog, "modelNameField");
        ButtonBase create = node(dialog, "createButton");
        run(() -> {
            nameSpace.setText("http://example.org/dialogs/");
            // A typed ":" is swallowed.
            nameSpace.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, ":", "", KeyCode.UNDEFINED, false, false, false, false));
        });
        assertEquals("http://example.org/dialogs/", fx(nameSpace::getText));
        assertTrue(fx(create::isDisabled));
        run(() -> name.setText("house"));
        assertEquals("http://example.org/dialogs/house.rdf", fx(() -> ((TextField) node(dialog, "modelUriField")).getText()));
        assertFalse(fx(create::isDisabled));
        run(create::fire);
        waitUntil(() -> !dialog.getScene().getWindow().isShowing());

        assertEquals("http://example.org/dialogs/house.rdf#", COINS20Navigator.getCoinsContainer().getInstanceNamespace());
        assertFalse(fx(() -> ObjectTreeTabController.getInstance().newEntityButton.isDisabled()));
        assertFalse(fx(() -> MainFrameController.getInstance().exportModelButton.isDisabled()));
        assertTrue(fx(() -> ((TableView<ContainerTabModelsController.ModelTableRow>) node(main, "modelTableView")).getItems()
            .stream().anyMatch(row -> row.getNameSpace().equals("http://example.org/dialogs/house.rdf#"))));
        assertNotNull(fx(() -> find(ClassTreeTabController.getInstance().classTreeView.getRoot(), CBIM + "Object")));
        assertNotNull(fx(() -> find(PropertyTreeTabController.getInstance().propertyTreeView.getRoot(), CBIM + "hasConnections")));
        assertTrue(fx(() -> ObjectTreeTabController.getInstance().getRoot().getChildren().isEmpty()));
    }
}
