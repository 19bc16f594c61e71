/*
 * Exercises the Properties tab against a live Jena ontology model. Each test builds its own
 * container with newPropertyContainer, which writes two classes and two object properties straight
 * into the model and then refreshes the class and property trees. A property is picked with
 * select, the tab's controls are read or changed, and the assertions look at RDF statements in the
 * model. A combo box, text field or button change is therefore expected to reach the model at
 * once, with no separate save step. Each test passes a different name, so the namespaces never
 * overlap.
 */
package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsPropertyItem;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;

/** The Properties tab: browse, edit super property, domain and range, delete an own property. */
class PropertyTabTest extends NavigatorTest {

    /** A container whose own model holds classes Wall and Element and properties hasLayer (labelled, under cbim:hasConnections) and hasCoat. */
    private static String newPropertyContainer(String name) throws Exception {
        // The namespace ends in '#' so local names are appended directly; the container itself is
        // created on the same URI without the '#'.
        String ns = "http://example.org/" + name + "/model.rdf#";
        newContainer("http://example.org/" + name + "/model.rdf");
        run(() -> {
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            OntClass element = model.createClass(ns + "Element");
            // Element sits under the cbim Object class and Wall under Element, giving hasLayer a
            // domain and a range that are distinct classes of the container.
            element.addSuperClass(model.getResource(CBIM + "Object"));
            OntClass wall = model.createClass(ns + "Wall");
            wall.addSuperClass(element);
            ObjectProperty hasLayer = model.createObjectProperty(ns + "hasLayer");
            hasLayer.addDomain(wall);
            hasLayer.addRange(element);
            hasLayer.addLabel("has layer", "en");
            hasLayer.addComment("A layer of the wall", "en");
            // This super property is what the first test expects the super-property combo box to
            // show before any change.
            hasLayer.addSuperProperty(model.getProperty(CBIM + "hasConnections"));
            // hasCoat gets only a domain: it is the second property that the first test switches
            // to, and the one the delete test removes.
            model.createObjectProperty(ns + "hasCoat").addDomain(wall);
            // The refreshes come after every statement is written, so both trees are built from
            // the finished model.
            ClassTreeTabController.getInstance().refresh();
            PropertyTreeTabController.getInstance().refresh();
        });
        return ns;
    }

    /**
     * Looks up the tree on the Properties tab, selects the item that open finds for the URI under
     * the root, and returns the tree so a caller can search it again after a change.
     */
    private static TreeView<CoinsPropertyItem> select(String uri) {
        TreeView<CoinsPropertyItem> tree = find(tab("Properties"), "propertyTreeView");
        tree.getSelectionModel().select(open(tree.getRoot(), uri));
        tab("Properties");
        return tree;
    }

    @Test
    void selectedPropertyShowsDetailsAndTakesNewSuperPropertyDomainAndRange() throws Exception {
        String ns = newPropertyContainer("properties");
        run(() -> {
            // Statements are checked in the model for the test's own namespace, where the
            // properties were created.
            Model own = COINS20Navigator.getCoinsContainer().getJenaModel(ns);
            Resource hasLayer = own.getResource(ns + "hasLayer");
            select(ns + "hasLayer");
            Node properties = tab("Properties");
            assertEquals(ns + "hasLayer", ((TextField) find(properties, "uriTextField")).getText());
            assertEquals("hasLayer", ((TextField) find(properties, "localIdTextField")).getText());
            assertEquals("has layer", ((TextField) find(properties, "nameTextField")).getText());
            assertEquals("A layer of the wall", ((TextArea) find(properties, "descriptionTextArea")).getText());
            ComboBox<CoinsPropertyItem> superProperty = find(properties, "superPropertyTypeComboBox");
            ComboBox<CoinsClassItem> domain = find(properties, "domainClassComboBox");
            ComboBox<CoinsClassItem> range = find(properties, "rangeClassComboBox");
            assertTrue(superProperty.isVisible() && !superProperty.isDisabled());
            assertEquals(CBIM + "hasConnections", superProperty.getValue().getUri());
            assertEquals(ns + "Wall", domain.getValue().getUri());
            assertEquals(ns + "Element", range.getValue().getUri());

            // Each setValue is checked against the model straight away, so the combo box must
            // write on change.
            superProperty.setValue(CoinsPropertyItem.getItem(CBIM + "hasProperties"));
            assertTrue(own.contains(hasLayer, RDFS.subPropertyOf, own.getResource(CBIM + "hasProperties")));
            domain.setValue(CoinsClassItem.getItem(ns + "Element"));
            assertTrue(own.contains(hasLayer, RDFS.domain, own.getResource(ns + "Element")));
            // The domain is replaced, not added: after Element is picked, the earlier Wall domain
            // must be gone.
            assertFalse(own.contains(hasLayer, RDFS.domain, own.getResource(ns + "Wall")));
            range.setValue(CoinsClassItem.getItem(ns + "Wall"));
            assertTrue(own.contains(hasLayer, RDFS.range, own.getResource(ns + "Wall")));
            assertFalse(own.contains(hasLayer, RDFS.range, own.getResource(ns + "Element")));

            // Cleared, they leave the model and show as none when the property is selected again.
            superProperty.setValue(null);
            domain.setValue(null);
            range.setValue(null);
            // A null object is a wildcard here, so the assertion fails if hasLayer keeps any super
            // property, domain or range at all.
            assertFalse(own.contains(hasLayer, RDFS.subPropertyOf, (RDFNode) null) || own.contains(hasLayer, RDFS.domain, (RDFNode) null)
                    || own.contains(hasLayer, RDFS.range, (RDFNode) null));
            // Selecting another property and coming back makes the pane read hasLayer again, so
            // the nulls checked below reflect the model and not what the combo boxes were last set
            // to.
            select(ns + "hasCoat");
            select(ns + "hasLayer");
            assertNull(superProperty.getValue());
            assertNull(domain.getValue());
            assertNull(range.getValue());
        });
    }

    @Test
    void propertiesWithUnusualLocalNamesShowAndTakeLabelCommentAndDomain() throws Exception {
        String ns = newPropertyContainer("unusual");
        String noHash = ns.replace('#', '/') + "hasColour";
        run(() -> {
            // A local name starting with a digit ("3dShape": its RDF namespace ends in "#3", with no model) and a URI without '#'.
            OntModel model = COINS20Navigator.getCoinsContainer().getJenaOntModel();
            model.createObjectProperty(ns + "3dShape");
            model.createObjectProperty(noHash);
            PropertyTreeTabController.getInstance().refresh();
            // The URI without '#' only has to appear in the tree; it is not selected or edited.
            assertTrue(open(((TreeView<CoinsPropertyItem>) find(tab("Properties"), "propertyTreeView")).getRoot(), noHash) != null);
            select(ns + "3dShape");
            Node properties = tab("Properties");
            ((TextField) find(properties, "nameTextField")).setText("3D shape");
            ((TextArea) find(properties, "descriptionTextArea")).setText("The shape in 3D");
            Resource shape = model.getResource(ns + "3dShape");
            // The typed text carries no language, yet the label and comment are expected as
            // literals tagged "en".
            assertTrue(model.contains(shape, RDFS.label, model.createLiteral("3D shape", "en")));
            assertTrue(model.contains(shape, RDFS.comment, model.createLiteral("The shape in 3D", "en")));
            ((ComboBox<CoinsClassItem>) find(properties, "domainClassComboBox")).setValue(CoinsClassItem.getItem(ns + "Wall"));
            // The domain combo box has to work for the property whose local name starts with a
            // digit just as it does for hasLayer.
            assertTrue(model.contains(shape, RDFS.domain, model.getResource(ns + "Wall")));
        });
    }

    @Test
    void ownPropertyCanBeDeleted() throws Exception {
        String ns = newPropertyContainer("deleteproperty");
        run(() -> {
            Model own = COINS20Navigator.getCoinsContainer().getJenaModel(ns);
            TreeView<CoinsPropertyItem> tree = select(ns + "hasCoat");
            // The delete button is enabled for a property defined in the container's own model.
            Button delete = find(tab("Properties"), "deleteSubpropertyButton");
            assertFalse(delete.isDisabled());
            delete.fire();
            // With null wildcards for predicate and object, this checks that no statement with
            // hasCoat as its subject remains.
            assertFalse(own.contains(own.getResource(ns + "hasCoat"), null, (RDFNode) null));
            // The deleted property is gone from the tree while hasLayer stays.
            assertNull(open(tree.getRoot(), ns + "hasCoat"));
            assertTrue(open(tree.getRoot(), ns + "hasLayer") != null);
        });
    }
}
