/*
 * Covers types from an imported SE library and the panes of contains relations and their groups.
 * The SE test builds the library in one container, exports it, copies its RDF out of the .ccr zip
 * and imports it into new containers with importSe; newSpace then creates a Space entity through
 * the New entity dialog and returns its tree item. The other tests create assemblies, parts,
 * relations and groups, show one on subtab 1, set combo boxes or lists in its pane and check the
 * links through the item API. UI actions are wrapped in run, and values the test needs are read
 * back through fx.
 */
package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.se.SeObjectItem;
import coins.navigator.properties.StaticPropertiesPaneController;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

import org.junit.jupiter.api.Test;

/** SE types in the New entity dialog and the object tree; the contains relation (group) panes. */
class OwnClassesTest extends NavigatorTest {

    /**
     * Namespace ending in #; the container in the SE test uses the same URI without it.
     */
    private static final String SE = "http://www.coinsweb.nl/SE.rdf#";

    @Test
    void entityOfAnSeTypeIsCreatedAndShownUnderItsType() throws Exception {
        // A container in the SE namespace holding an SE class, exported, then added as a library
        // model the way the Models tab does it (its file chooser can't be clicked).
        File dir = Files.createTempDirectory("se").toFile();
        // The export is written into the temporary directory under this name.
        File ccrFile = new File(dir, "SE.ccr");
        // The container URI equals the SE namespace without the #, so the Space class made in its
        // model has an SE URI.
        newContainer("http://www.coinsweb.nl/SE.rdf");
        run(() -> {
            OntModel se = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            se.createClass(SE + "Space").addSuperClass(se.getResource(CBIM + "Object"));
            COINS20Navigator.getCoinsContainer().export(ccrFile.getPath());
        });
        File rdfFile = new File(dir, "SE");
        try (ZipFile zip = new ZipFile(ccrFile)) {
            // Takes the first file under bim/ that is not under bim/repository/ and copies it out
            // as the library file SE.
            ZipEntry entry = zip.stream().filter(e -> e.getName().startsWith("bim/") && !e.isDirectory()
                    && !e.getName().startsWith("bim/repository/")).findFirst().get();
            try (InputStream in = zip.getInputStream(entry)) {
                Files.copy(in, rdfFile.toPath());
            }
        }
        // A new container that imports the SE library.
        importSe("http://example.org/house.rdf", rdfFile);

        TreeItem<CoinsItem> selected = newSpace("Kitchen");
        CoinsObjectItem kitchen = (CoinsObjectItem) selected.getValue();
        assertTrue(kitchen instanceof SeObjectItem);
        assertEquals("Kitchen", kitchen.getName());
        // The new entity sits in the folder of the SE Space class.
        assertEquals(SE + "Space", selected.getParent().getValue().getUri());
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        assertTrue(ccr.getJenaOntModel().contains(ccr.getJenaOntModel().getResource(kitchen.getUri()), RDF.type,
                ccr.getJenaOntModel().getResource(SE + "Space")));
        // A second refresh keeps the one SE item for the URI.
        run(() -> ObjectTreeTabController.getInstance().refresh());
        // After the refresh, getItem returns the same instance for the URI, not a second item.
        assertSame(kitchen, CoinsObjectItem.getItem(kitchen.getUri()));
        // Its next version is made through its SE static type.
        CoinsObjectItem next = fx(() -> kitchen.createNextTrunkVersion());
        assertTrue(next instanceof SeObjectItem);
        assertEquals(SE + "Space", next.getStaticType());

        // A next container whose SE library makes Space a person: its Space entity is a cbim:Person, not read
        // from the previous container's Space.
        File personSpace = new File(dir, "SE-person");
        // A minimal RDF/XML library in which Space is a subclass of cbim:Person. Imported into a
        // new container, it must make the Lobby entity a cbim:Person, so the superclass comes from
        // the current container's library and not from the one imported earlier.
        Files.writeString(personSpace.toPath(), "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
                + " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#' xmlns:owl='http://www.w3.org/2002/07/owl#'>"
                + "<owl:Ontology rdf:about='http://www.coinsweb.nl/SE.rdf'/><owl:Class rdf:about='" + SE + "Space'>"
                + "<rdfs:subClassOf rdf:resource='" + CBIM + "Person'/></owl:Class></rdf:RDF>");
        importSe("http://example.org/office.rdf", personSpace);
        CoinsObjectItem lobby = (CoinsObjectItem) newSpace("Lobby").getValue();
        OntModel office = COINS20Navigator.getCoinsContainer().getJenaOntModel();
        assertTrue(office.contains(office.getResource(lobby.getUri()), RDF.type, office.getResource(CBIM + "Person")));
    }

    /** A new container with the SE library file added the way the Models tab does it (its file chooser can't be clicked). */
    private static void importSe(String containerUri, File seFile) throws Exception {
        // Each import goes into a new container, so the earlier import is not in its model.
        newContainer(containerUri);
        run(() -> {
            COINS20Navigator.getCoinsContainer().addImport(seFile.getAbsolutePath(), SE, true, true, true);
            // The four tabs are refreshed, models, classes, properties and then objects, so the
            // New entity dialog and the object tree offer the SE classes.
            ContainerTabModelsController.getInstance().refresh();
            ClassTreeTabController.getInstance().refresh();
            PropertyTreeTabController.getInstance().refresh();
            ObjectTreeTabController.getInstance().refresh();
        });
    }

    /** Makes a named entity of SE Space in the New entity dialog and returns its selected tree item. */
    private static TreeItem<CoinsItem> newSpace(String name) throws Exception {
        run(() -> ObjectTreeTabController.getInstance().newEntityButton.fire());
        // The dialog opened by the button is found by its title key.
        Parent dialog = dialog("lbl_NewEntityDialog");
        run(() -> {
            ComboBox<CoinsClassItem> staticType = find(dialog, "staticTypeCBox");
            // The SE Space class is picked by URI from the types the dialog offers; get throws if
            // it is not among them.
            staticType.setValue(staticType.getItems().stream()
                    .filter(c -> c.getUri().equals(SE + "Space")).findFirst().get());
            ((TextField) find(dialog, "entityNameField")).setText(name);
            ((Button) find(dialog, "createEntityButton")).fire();
        });
        // The created entity is the tree's selection, so its item is returned.
        return fx(() -> ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().getSelectedItem());
    }

    /**
     * The relation starts linked both ways, wall as its assembly and brick as its part. Its pane
     * shows both, expanded; setting roof and tile must move each link, leaving wall and brick with
     * no relation.
     */
    @Test
    void containsRelationShowsAndChangesItsAssemblyAndPart() throws Exception {
        newContainer("http://example.org/wall.rdf");
        CoinsObjectItem[] items = fx(() -> new CoinsObjectItem[] {
                containerObject("Assembly", "Wall"), containerObject("Assembly", "Roof"), containerObject("Part", "Brick"),
                containerObject("Part", "Tile"), containerObject("ContainsRelation", "Wall.<contains>.Brick") });
        CoinsObjectItem wall = items[0], roof = items[1], brick = items[2], tile = items[3], relation = items[4];
        run(() -> {
            relation.asContainsRelation().setHasAssembly(wall);
            brick.asPart().addPartOf(relation);
        });

        TitledPane pane = fx(() -> {
            showObject(relation, 1);
            return StaticPropertiesPaneController.getInstance().containsRelationPane;
        });
        ComboBox<CoinsObjectItem> assembly = fx(() -> find(pane, "assemblyComboBox"));
        ComboBox<CoinsObjectItem> part = fx(() -> find(pane, "partComboBox"));
        assertTrue(fx(() -> pane.isVisible() && pane.isExpanded()));
        assertSame(wall, fx(() -> assembly.getValue()));
        assertSame(brick, fx(() -> part.getValue()));

        run(() -> {
            assembly.setValue(roof);
            part.setValue(tile);
        });
        assertSame(roof, relation.asContainsRelation().getHasAssembly());
        assertTrue(wall.asAssembly().getHasContainsRelation().isEmpty());
        assertSame(tile, relation.asContainsRelation().getHasPart());
        assertTrue(brick.asPart().partOf().isEmpty());
    }

    /**
     * Setting the group pane's assembly combo writes the group's belongsToAssembly.
     */
    @Test
    void groupGetsItsAssemblySet() throws Exception {
        newContainer("http://example.org/group.rdf");
        CoinsObjectItem[] items = fx(() -> new CoinsObjectItem[] {
                containerObject("Assembly", "Wall"), containerObject("ContainsRelationGroup", "Layers") });
        CoinsObjectItem wall = items[0], group = items[1];

        TitledPane pane = fx(() -> {
            showObject(group, 1);
            return StaticPropertiesPaneController.getInstance().containsRelationGroupPane;
        });
        ComboBox<CoinsObjectItem> assembly = fx(() -> find(pane, "assemblyComboBox"));
        run(() -> assembly.setValue(wall));
        assertEquals(wall.getUri(), group.asContainsRelationGroup().getBelongsToAssembly().getUri());
    }

    /**
     * Choosing a group for a relation that has an assembly also sets the group's belongsToAssembly
     * to that assembly.
     */
    @Test
    void choosingAGroupTiesItToTheRelationsAssembly() throws Exception {
        newContainer("http://example.org/grouping.rdf");
        CoinsObjectItem[] items = fx(() -> new CoinsObjectItem[] {
                containerObject("Assembly", "Wall"), containerObject("ContainsRelation", "Wall.<contains>.Brick"),
                containerObject("ContainsRelationGroup", "Layers") });
        CoinsObjectItem wall = items[0], relation = items[1], group = items[2];
        run(() -> relation.asContainsRelation().setHasAssembly(wall));

        TitledPane pane = fx(() -> {
            showObject(relation, 1);
            return StaticPropertiesPaneController.getInstance().containsRelationPane;
        });
        ComboBox<CoinsObjectItem> groupComboBox = fx(() -> find(pane, "groupComboBox"));
        run(() -> groupComboBox.setValue(group));
        assertSame(group, relation.asContainsRelation().getGroupedBy());
        assertEquals(wall.getUri(), group.asContainsRelationGroup().getBelongsToAssembly().getUri());
    }

    /**
     * The relation first is linked to the group both by groupedBy and by a direct groups triple,
     * yet the list shows it once. Adding second through the combo sets its groupedBy and appends
     * it after first.
     */
    @Test
    void groupListsEachRelationOnceAndAddsOne() throws Exception {
        newContainer("http://example.org/layers.rdf");
        CoinsObjectItem[] items = fx(() -> new CoinsObjectItem[] {
                containerObject("ContainsRelation", "first"), containerObject("ContainsRelation", "second"),
                containerObject("ContainsRelationGroup", "Layers") });
        CoinsObjectItem first = items[0], second = items[1], group = items[2];
        run(() -> {
            // Linked both ways, so getGroups returns it twice.
            first.asContainsRelation().setGroupedBy(group);
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            // The extra triple written straight into the model gives the group the duplicate link.
            model.add(model.getResource(group.getUri()), model.getProperty(CBIM + "groups"), model.getResource(first.getUri()));
        });

        TitledPane pane = fx(() -> {
            showObject(group, 1);
            return StaticPropertiesPaneController.getInstance().containsRelationGroupPane;
        });
        ListView<CoinsObjectItem> relations = fx(() -> find(pane, "relationsListView"));
        assertEquals(List.of(first), fx(() -> List.copyOf(relations.getItems())));
        ComboBox<CoinsObjectItem> relationsComboBox = fx(() -> find(pane, "relationsComboBox"));
        run(() -> {
            relationsComboBox.setValue(second);
            ((Button) find(pane, "addRelationButton")).fire();
        });
        assertSame(group, second.asContainsRelation().getGroupedBy());
        assertEquals(List.of(first, second), fx(() -> List.copyOf(relations.getItems())));
    }
}
