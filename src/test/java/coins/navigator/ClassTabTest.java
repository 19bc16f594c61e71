/*
 * UI tests for the Classes tab, run against a container built in code. newClassContainer writes a
 * small class hierarchy into the container's own model and refreshes the class and property trees.
 * Each test then selects a class with select and drives the tab's controls, found by their fx:id
 * with find. It checks both what the tab shows and the triples in the Jena model. Each test passes
 * its own name to newClassContainer, so the tests use different namespaces. Model changes and
 * control actions are made inside run blocks.
 */
package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

import org.junit.jupiter.api.Test;

/** The Classes tab: browse, delete a class and a restriction, edit super-types. */
class ClassTabTest extends NavigatorTest {

    /** A container whose own model holds Element (with a restriction), Wall under it (labels, a restriction, a property) and a catalogue part Brick. */
    private static String newClassContainer(String name) throws Exception {
        String ns = "http://example.org/" + name + "/model.rdf#";
        newContainer("http://example.org/" + name + "/model.rdf");
        run(() -> {
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            // Setting this literal to true on Element and Wall is what makes the extendable check
            // box show as selected.
            com.hp.hpl.jena.rdf.model.Property extendable = model.getProperty(CBIM + "isClassExtendable");
            OntClass element = model.createClass(ns + "Element");
            element.addSuperClass(model.getResource(CBIM + "Object"));
            element.addLiteral(extendable, true);
            // Element's allValuesFrom restriction on cbim:hasProperties reaches Wall only as an
            // inherited restriction.
            element.addSuperClass(model.createAllValuesFromRestriction(null, model.getProperty(CBIM + "hasProperties"),
                    model.getResource(CBIM + "StringProperty")));
            OntClass wall = model.createClass(ns + "Wall");
            wall.addSuperClass(element);
            wall.addLiteral(extendable, true);
            // A label and a comment in each of two languages let the tests switch the shown
            // language.
            wall.addLabel("Wall", "en");
            wall.addLabel("Muur", "nl");
            wall.addComment("A wall", "en");
            wall.addComment("Een muur", "nl");
            ObjectProperty hasLayer = model.createObjectProperty(ns + "hasLayer");
            hasLayer.addDomain(wall);
            hasLayer.addRange(element);
            // Wall's own someValuesFrom restriction on hasLayer is the only row in the
            // restrictions table while inherited rows are hidden. hasLayer, with Wall as its
            // domain, is Wall's only own property.
            wall.addSuperClass(model.createSomeValuesFromRestriction(null, hasLayer, element));
            // Brick sits under cbim:CataloguePart, outside the Element branch, so tests can add it
            // as a dynamic type.
            model.createClass(ns + "Brick").addSuperClass(model.getResource(CBIM + "CataloguePart"));
            // Both trees are refreshed so that the classes and the property created above appear.
            ClassTreeTabController.getInstance().refresh();
            PropertyTreeTabController.getInstance().refresh();
        });
        return ns;
    }

    /** Selects the class in the tree, with the Class tab showing in English. */
    private static TreeView<CoinsClassItem> select(Node classes, String uri) {
        ((TabPane) ((SplitPane) classes).getItems().get(1)).getSelectionModel().select(0);
        TreeView<CoinsClassItem> tree = find(classes, "classTreeView");
        // open returns the tree item for the URI, or null when it is absent, as the assertNull
        // calls below rely on.
        TreeItem<CoinsClassItem> item = open(tree.getRoot(), uri);
        tree.getSelectionModel().select(item);
        ((ComboBox<String>) find(classes, "labelComboBox")).setValue("en");
        ((ComboBox<String>) find(classes, "commentComboBox")).setValue("en");
        return tree;
    }

    /**
     * A property row gives its property whatever column is asked for. A restriction row gives its
     * type for "type" and its on-property for anything else. The values are sorted so that the
     * assertions do not depend on table order.
     */
    private static List<String> column(TableView<?> table, String column) {
        return table.getItems().stream().map(row -> row instanceof ClassTreeTabController.PropertyRow
                ? ((ClassTreeTabController.PropertyRow) row).getProperty()
                : column.equals("type") ? ((ClassTreeTabController.RestrictionRow) row).getRestrictionType()
                : ((ClassTreeTabController.RestrictionRow) row).getOnProperty()).sorted().collect(Collectors.toList());
    }

    @Test
    void selectedClassShowsDetailsLabelsPropertiesAndRestrictions() throws Exception {
        String ns = newClassContainer("browse");
        run(() -> {
            Node classes = tab("Classes");
            select(classes, ns + "Wall");
            assertEquals(ns + "Wall", ((TextField) find(classes, "uriTextField")).getText());
            assertEquals("Wall", ((TextField) find(classes, "localIdTextField")).getText());
            // Selected because of the isClassExtendable literal set on Wall.
            assertTrue(((CheckBox) find(classes, "extendableCheckBox")).isSelected());
            assertEquals("Wall", ((TextField) find(classes, "nameTextField")).getText());
            assertEquals("A wall", ((TextArea) find(classes, "descriptionTextArea")).getText());
            ((ComboBox<String>) find(classes, "labelComboBox")).setValue("nl");
            ((ComboBox<String>) find(classes, "commentComboBox")).setValue("nl");
            // After switching both combo boxes to "nl", the Dutch label and comment are shown.
            assertEquals("Muur", ((TextField) find(classes, "nameTextField")).getText());
            assertEquals("Een muur", ((TextArea) find(classes, "descriptionTextArea")).getText());

            TabPane details = (TabPane) ((SplitPane) classes).getItems().get(1);
            TableView<?> properties = find(classes, "classPropertiesTableView");
            // Tab 1 holds the properties table and tab 2 the restrictions table.
            details.getSelectionModel().select(1);
            // Only hasLayer, with Wall as its domain, is shown while inherited properties are
            // hidden.
            assertEquals(List.of(":hasLayer"), column(properties, "property"));
            ((CheckBox) find(classes, "showInheritedPropertiesCheckBox")).fire();
            // fire toggles the check box on, and inherited properties such as cbim:creator join
            // the list. containsAll is used because the full inherited list is longer.
            assertTrue(column(properties, "property").containsAll(List.of(":hasLayer", "cbim:creator")));

            TableView<?> restrictions = find(classes, "classRestrictionsTableView");
            details.getSelectionModel().select(2);
            assertEquals(List.of(":hasLayer"), column(restrictions, "onProperty"));
            assertEquals(List.of("someValuesFrom"), column(restrictions, "type"));
            CheckBox inherited = find(classes, "showInheritedRestrictionsCheckBox");
            inherited.fire();
            // With inherited rows shown, Element's hasProperties restriction is added; the list is
            // sorted.
            assertEquals(List.of(":hasLayer", "cbim:hasProperties"), column(restrictions, "onProperty"));
            // Leaves the check box off again and the class details tab showing.
            inherited.fire();
            details.getSelectionModel().select(0);
        });
    }

    @Test
    void ownRestrictionAndClassCanBeDeleted() throws Exception {
        String ns = newClassContainer("delete");
        run(() -> {
            // Wall's own graph, fetched by namespace, lets the test check the stored triples
            // directly.
            Model own = COINS20Navigator.getCoinsContainer().getJenaModel(ns);
            Node classes = tab("Classes");
            TreeView<CoinsClassItem> tree = select(classes, ns + "Wall");
            TabPane details = (TabPane) ((SplitPane) classes).getItems().get(1);
            details.getSelectionModel().select(2);
            TableView<?> restrictions = find(classes, "classRestrictionsTableView");
            // Wall's own restriction is the only row shown, so row 0 is the one deleted.
            restrictions.getSelectionModel().select(0);
            Restriction restriction = ((ClassTreeTabController.RestrictionRow) restrictions.getItems().get(0)).getRestriction();
            ((Button) find(classes, "deleteRestrictionButton")).fire();
            assertTrue(restrictions.getItems().isEmpty());
            // Both the subClassOf link and the restriction's own triples are gone.
            assertFalse(own.contains(own.getResource(ns + "Wall"), RDFS.subClassOf, restriction));
            assertFalse(own.contains(restriction, null, (RDFNode) null));
            details.getSelectionModel().select(0);

            // The class delete button acts on the tree's selection, which must still be Wall.
            assertEquals(ns + "Wall", tree.getSelectionModel().getSelectedItem().getValue().getUri());
            ((Button) find(classes, "deleteSubClassButton")).fire();
            // No triple in the own graph keeps Wall as subject or as object.
            assertFalse(own.contains(own.getResource(ns + "Wall"), null, (RDFNode) null));
            assertFalse(own.contains(null, null, own.getResource(ns + "Wall")));
            // Wall has left the tree, and its superclass Element remains.
            assertNull(open(tree.getRoot(), ns + "Wall"));
            assertTrue(open(tree.getRoot(), ns + "Element") != null);
        });
    }

    @Test
    void restrictionOnAnAnonymousRangeShowsAndDeleteIsOffOnceTheSelectionIsCleared() throws Exception {
        String ns = newClassContainer("anonymous");
        run(() -> {
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            // The union of two property classes gives the restriction an anonymous range.
            RDFNode[] operands = { model.getResource(CBIM + "StringProperty"), model.getResource(CBIM + "FloatProperty") };
            model.getOntClass(ns + "Brick").addSuperClass(model.createSomeValuesFromRestriction(null,
                    model.getProperty(CBIM + "hasProperties"), model.createUnionClass(null, model.createList(operands))));
            Node classes = tab("Classes");
            select(classes, ns + "Brick");
            TabPane details = (TabPane) ((SplitPane) classes).getItems().get(1);
            details.getSelectionModel().select(2);
            TableView<?> restrictions = find(classes, "classRestrictionsTableView");
            // The row still shows its property and its type although the range has no URI.
            assertEquals(List.of("cbim:hasProperties"), column(restrictions, "onProperty"));
            assertEquals(List.of("someValuesFrom"), column(restrictions, "type"));
            details.getSelectionModel().select(0);
        });
        newContainer("http://example.org/anonymous/next.rdf"); // as New or Import, which clear the tree's selection
        run(() -> {
            Button delete = find(tab("Classes"), "deleteSubClassButton");
            // With no class selected, the delete button must be disabled.
            assertTrue(delete.isDisabled());
            delete.fire();
        });
    }

    @Test
    void superTypesOfAnOwnClassCanBeEdited() throws Exception {
        String ns = newClassContainer("types");
        run(() -> {
            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
            OntModel model = ccr.getJenaOntModel();
            Node classes = tab("Classes");
            select(classes, ns + "Element");
            // Element is an own class, so its assembly check box is editable.
            CheckBox assembly = find(classes, "assemblyCheckBox");
            assertFalse(assembly.isDisabled());
            assembly.fire();
            // Toggling the box on adds subClassOf cbim:Assembly to Element, and toggling it off
            // removes it.
            assertTrue(model.contains(model.getResource(ns + "Element"), RDFS.subClassOf, model.getResource(CBIM + "Assembly")));
            assembly.fire();
            assertFalse(model.contains(model.getResource(ns + "Element"), RDFS.subClassOf, model.getResource(CBIM + "Assembly")));

            ComboBox<CoinsClassItem> dynamicType = find(classes, "dynamicTypeCBox");
            Button add = find(classes, "addDynamicTypeButton");
            // Picking a class in the combo box enables the add button.
            dynamicType.setValue(CoinsClassItem.getItem(ns + "Brick"));
            assertFalse(add.isDisabled());
            add.fire();
            assertTrue(model.contains(model.getResource(ns + "Element"), RDFS.subClassOf, model.getResource(ns + "Brick")));
            // Selecting again reloads the dynamic types list, which now includes Brick.
            select(classes, ns + "Element");
            ListView<CoinsClassItem> dynamicTypes = find(classes, "dynamicTypesListView");
            dynamicTypes.getSelectionModel().select(CoinsClassItem.getItem(ns + "Brick"));
            ((Button) find(classes, "removeDynamicTypeButton")).fire();
            assertFalse(model.contains(model.getResource(ns + "Element"), RDFS.subClassOf, model.getResource(ns + "Brick")));
            TreeView<CoinsClassItem> tree = find(classes, "classTreeView");
            // Element is no longer a child of Brick in the tree.
            assertNull(open(open(tree.getRoot(), ns + "Brick"), ns + "Element"));
            select(classes, ns + "Element");
            assertFalse(dynamicTypes.getItems().contains(CoinsClassItem.getItem(ns + "Brick")));

            // A class under the catalogue part Brick alone has no static type; Brick still shows as its dynamic type.
            model.createClass(ns + "Tile").addSuperClass(model.getResource(ns + "Brick"));
            // The tree is refreshed because Tile was created after it was built.
            ClassTreeTabController.getInstance().refresh();
            select(classes, ns + "Tile");
            // Brick is Tile's only dynamic type.
            assertEquals(List.of(CoinsClassItem.getItem(ns + "Brick")), dynamicTypes.getItems());
        });
    }

    @Test
    void selectingAClassKeepsTheInheritedTypesOfItsObjects() throws Exception {
        String ns = newClassContainer("superclasses");
        // Selecting Wall lists its direct superclasses; an object typed Wall still gets cbim:Object from its indirect ones.
        run(() -> {
            select(tab("Classes"), ns + "Wall");
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            // The individual is typed Wall and cbim:CoinsContainerObject, and cbim:Object reaches
            // it only through Element.
            model.createIndividual(ns + "wall_1", model.getResource(ns + "Wall")).addRDFType(model.getResource(CBIM + "CoinsContainerObject"));
            ObjectTreeTabController.getInstance().refresh();
            // Its static type is cbim:Object, found through Wall's indirect superclasses.
            assertEquals(CBIM + "Object", CoinsObjectItem.getItem(ns + "wall_1").getStaticType());
            // treeUriMap maps a URI to its tree item, and the parent is the cbim:Object folder.
            assertEquals(CBIM + "Object", ObjectTreeTabController.getInstance().treeUriMap.get(ns + "wall_1").getParent().getValue().getUri());
        });
    }
}
