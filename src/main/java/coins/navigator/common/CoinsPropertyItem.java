/*
 * Wraps RDF properties of the loaded container as cached items, one per URI, held in a shared
 * static map that each constructor call fills. The super property, domain, range, labels and
 * comments are read lazily on first access from the ontology model for the property's namespace,
 * or from the instance namespace model when that namespace has none. The setters write straight
 * into that model and update the cached fields. The sub-property tree is kept only in memory
 * through addSubProperty, and delete drops the item from the map and its statements from the
 * instance model.
 */
package coins.navigator.common;

import coins.navigator.COINS20Navigator;
import coins.navigator.ContainerTabModelsController;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class CoinsPropertyItem extends CoinsItem {
    /**
     * Registry keyed by URI; a later constructor call with the same URI replaces the earlier item
     * here.
     */
    protected static Map<String, CoinsPropertyItem> itemMap = new HashMap<>();
    /**
     * Orders by the prefixed name from toString, ignoring case.
     */
    private static Comparator<CoinsPropertyItem> coinsPropertyItemSorter = (o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString());

    /**
     * Copies the registry values at call time into a new list and returns a sorted view of that
     * copy, so items registered later are not in it.
     */
    public static ObservableList<CoinsPropertyItem> getItems() {
        ObservableList<CoinsPropertyItem> itemList = FXCollections.observableArrayList();
        itemList.addAll(itemMap.values());
        return itemList.sorted(coinsPropertyItemSorter);
    }

    /**
     * Holds every descendant from the in-memory tree built with addSubProperty, but not
     * superProperty itself.
     */
    public static ObservableList<CoinsPropertyItem> getItems(CoinsPropertyItem superProperty) {
        ObservableList<CoinsPropertyItem> itemList = FXCollections.observableArrayList();
        itemList.addAll(superProperty.listAllSubProperties());
        return itemList.sorted(coinsPropertyItemSorter);
    }

    public static boolean contains(String uri) {
        return itemMap.get(uri) != null;
    }

    /**
     * Only looks up: a null or unknown URI gives null and nothing is created.
     */
    public static CoinsPropertyItem getItem(String uri) {
        CoinsPropertyItem item = null;
        if (uri != null) {
            item = itemMap.get(uri);
        }
        return item;
    }

    /**
     * Creates and registers a missing item, so a second call with the same URI returns the same
     * object.
     */
    public static CoinsPropertyItem getItem(Resource propertyResource) {
        CoinsPropertyItem item = null;
        if (propertyResource != null) {
            item = itemMap.get(propertyResource.getURI());
            if (item == null) {
                item = new CoinsPropertyItem(propertyResource);
            }
        }
        return item;
    }

    private final Resource propertyResource;
    private Resource subPropertyOfResource;
    private Resource domainResource;
    private Resource rangeResource;
    private boolean rootProperty;
    private Map<String, String> labelMap;
    private Map<String, String> commentMap;
    private List<CoinsPropertyItem> subProperties;

    public CoinsPropertyItem(Resource ontResource) {
        propertyResource = ontResource;
        rootProperty = true;
        labelMap = new HashMap<>();
        commentMap = new HashMap<>();
        subProperties = new ArrayList<>();
        itemMap.put(ontResource.getURI(), this);
    }

    /**
     * Registers under the OWL.ObjectProperty URI, replacing any item already stored under that
     * key.
     */
    public CoinsPropertyItem() {
        this(OWL.ObjectProperty);
        rootProperty = false;
    }

    @Override
    public String toString() {
        if (getUri() != null) {
            String nameSpace = getNamespace() + "#";
            try {
                return ContainerTabModelsController.getInstance().getNameSpaceTag(nameSpace) + getLocalId();
            } catch (Exception ex) {
                Logger.getLogger(CoinsClassItem.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The URI itself when the tag lookup fails, so the sorter always has a text to compare.
        return getUri();
    }

    public Resource getPropertyResource() {
        return propertyResource;
    }

    @Override
    public String getUri() {
        return propertyResource.getURI();
    }

    public boolean isRootProperty() {
        return rootProperty;
    }

    public void setRootProperty(boolean isRootProperty) {
        rootProperty = isRootProperty;
    }

    @Override
    public String getNamespace() {
        // Without a '#' the namespace is empty and getLocalId gives the whole URI.
        return getUri().substring(0, Math.max(getUri().indexOf('#'), 0));
    }

    @Override
    public String getLocalId() {
        return getUri().substring(getUri().indexOf('#') + 1);
    }

    /**
     * The key is used as given, while initialise stores lowercase two-letter keys, so "EN" or
     * "en-GB" find nothing.
     */
    public String getLabel(String language) {
        if (!initialised) {
            initialise();
        }
        return labelMap.get(language);
    }

    public void setLabel(String label, String language) {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        OntModel ontModel = ccr.getJenaOntModel(propertyResource.getNameSpace());
        if (ontModel == null) {
            // A namespace with no model of its own falls back to the instance namespace model, as in initialise.
            ontModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        }
        // Only the first statement whose tag equals language exactly, case included, is removed;
        // other labels stay.
        StmtIterator labelIter = ontModel.listStatements(propertyResource, RDFS.label, (String) null);
        while (labelIter.hasNext()) {
            Statement stmnt = labelIter.next();
            String lang = stmnt.getLanguage();
            if (language.equals(lang)) {
                ontModel.remove(stmnt);
                break;
            }
        }
        Literal literal = ontModel.createLiteral(label, language);
        ontModel.add(ontModel.createStatement(propertyResource, RDFS.label, literal));
        // The cache key is lowercased but not cut to two letters, and because initialise is not
        // called here, a later first read reloads every label from the model.
        labelMap.put(language.toLowerCase(), literal.getString());
    }

    public String getComment(String language) {
        if (!initialised) {
            initialise();
        }
        return commentMap.get(language);
    }

    /**
     * Same steps as setLabel, applied to rdfs:comment.
     */
    public void setComment(String comment, String language) {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        OntModel ontModel = ccr.getJenaOntModel(propertyResource.getNameSpace());
        if (ontModel == null) {
            // A namespace with no model of its own falls back to the instance namespace model, as in initialise.
            ontModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        }
        StmtIterator commentIter = ontModel.listStatements(propertyResource, RDFS.comment, (String) null);
        while (commentIter.hasNext()) {
            Statement stmnt = commentIter.next();
            String lang = stmnt.getLanguage();
            if (language.equals(lang)) {
                ontModel.remove(stmnt);
                break;
            }
        }
        Literal literal = ontModel.createLiteral(comment, language);
        ontModel.add(ontModel.createStatement(propertyResource, RDFS.comment, literal));
        commentMap.put(language.toLowerCase(), literal.getString());
    }

    /**
     * Set after the first initialise whether or not a container or model was found, so a call made
     * before one exists is not retried.
     */
    boolean initialised = false;

    private void initialise() {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        if (ccr != null) {
            OntModel ontModel = ccr.getJenaOntModel(propertyResource.getNameSpace());
            if (ontModel == null) {
                ontModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
            }
            if (ontModel != null) {
                // The asserted super property is read from the base model: an inferring model also
                // holds p subPropertyOf p and the inherited ones.
                Statement subPropertyOfStmnt = ontModel.getBaseModel().getProperty(propertyResource, RDFS.subPropertyOf);
                if (subPropertyOfStmnt != null) {
                    subPropertyOfResource = subPropertyOfStmnt.getObject().asResource();
                }
                // If several domains are stated, Jena's getProperty returns just one of them.
                Statement domainStmnt = ontModel.getProperty(propertyResource, RDFS.domain);
                if (domainStmnt != null) {
                    domainResource = domainStmnt.getObject().asResource();
                }
                Statement rangeStmnt = ontModel.getProperty(propertyResource, RDFS.range);
                if (rangeStmnt != null) {
                    rangeResource = rangeStmnt.getObject().asResource();
                }
                List<Statement> labelList = ontModel.listStatements(propertyResource, RDFS.label, (String) null).toList();
                for (Statement labelStatement : labelList) {
                    String language = labelStatement.getLanguage();
                    // An untagged literal counts as "en" and "en-GB" becomes "en"; a later
                    // statement with the same key overwrites an earlier one.
                    if (language == null || language.length() == 0) {
                        language = "en";
                    } else {
                        language = language.substring(0, 2);
                    }
                    Literal literal = labelStatement.getLiteral();
                    labelMap.put(language.toLowerCase(), literal.getString());
                }
                List<Statement> commentList = ontModel.listStatements(propertyResource, RDFS.comment, (String) null).toList();
                for (Statement commentStatement : commentList) {
                    String language = commentStatement.getLanguage();
                    if (language == null || language.length() == 0) {
                        language = "en";
                    } else {
                        language = language.substring(0, 2);
                    }
                    Literal literal = commentStatement.getLiteral();
                    commentMap.put(language.toLowerCase(), literal.getString());
                }
            }
        }
        initialised = true;
    }

    //<editor-fold defaultstate="collapsed" desc="Sub Property">
    public CoinsPropertyItem getSubpropertyOf() {
        if (!initialised) {
            initialise();
        }
        if (subPropertyOfResource != null) {
            // Gives only a registered item; a super property with no item in the registry yields
            // null.
            return getItem(subPropertyOfResource.getURI());
        }
        return null;
    }

    /**
     * Every asserted super property is removed before at most one is added, and passing null just
     * clears it; the parent's in-memory subProperties list is not changed.
     */
    public void setSubpropertyOf(CoinsPropertyItem subPropertyOf) {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        OntModel ontModel = ccr.getJenaOntModel(propertyResource.getNameSpace());
        if (ontModel == null) {
            ontModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        }
        if (ontModel != null) {
            ontModel.removeAll(propertyResource, RDFS.subPropertyOf, (RDFNode) null);
            subPropertyOfResource = null;
            if (subPropertyOf != null) {
                subPropertyOfResource = ontModel.getResource(subPropertyOf.getUri());
                ontModel.add(ontModel.createStatement(propertyResource, RDFS.subPropertyOf, subPropertyOfResource));
            }
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Domain">
    public CoinsClassItem getDomain() {
        if (!initialised) {
            initialise();
        }
        if (domainResource != null) {
            // The class item comes from CoinsClassItem.getItem for the stored URI.
            return CoinsClassItem.getItem(domainResource.getURI());
        }
        return null;
    }

    /**
     * Replaces every rdfs:domain statement of this property with at most one, as setSubpropertyOf
     * does; null clears it.
     */
    public void setDomain(CoinsClassItem domain) {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        OntModel ontModel = ccr.getJenaOntModel(propertyResource.getNameSpace());
        if (ontModel == null) {
            ontModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        }
        if (ontModel != null) {
            ontModel.removeAll(propertyResource, RDFS.domain, (RDFNode) null);
            domainResource = null;
            if (domain != null) {
                domainResource = ontModel.getResource(domain.getUri());
                ontModel.add(ontModel.createStatement(propertyResource, RDFS.domain, domainResource));
            }
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Range">
    public CoinsClassItem getRange() {
        if (!initialised) {
            initialise();
        }
        if (rangeResource != null) {
            return CoinsClassItem.getItem(rangeResource.getURI());
        }
        return null;
    }

    /**
     * Same replace pattern as setDomain, for rdfs:range.
     */
    public void setRange(CoinsClassItem range) {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        OntModel ontModel = ccr.getJenaOntModel(propertyResource.getNameSpace());
        if (ontModel == null) {
            ontModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        }
        if (ontModel != null) {
            ontModel.removeAll(propertyResource, RDFS.range, (RDFNode) null);
            rangeResource = null;
            if (range != null) {
                rangeResource = ontModel.getResource(range.getUri());
                ontModel.add(ontModel.createStatement(propertyResource, RDFS.range, rangeResource));
            }
        }
    }
//</editor-fold>

    public void addSubProperty(CoinsPropertyItem subProperty) {
        // No duplicate check: adding the same child twice lists it twice.
        subProperties.add(subProperty);
    }

    public List<CoinsPropertyItem> listSubProperties() {
        // Returns the live list, so changes made by the caller change this item's children.
        return subProperties;
    }

    public void resetSubProperties() {
        subProperties.clear();
    }

    /**
     * Depth-first, each child before its own descendants: A with children B and C, and B with
     * child D, gives [B, D, C]; the links must not form a cycle.
     */
    public List<CoinsPropertyItem> listAllSubProperties() {
        List<CoinsPropertyItem> allSubProperties = new ArrayList<>();
        for (CoinsPropertyItem subProperty : subProperties) {
            allSubProperties.add(subProperty);
            allSubProperties.addAll(subProperty.listAllSubProperties());
        }
        return allSubProperties;
    }

    /**
     * remove property from the container
     */
    public void delete() {
        // Only the registry and the instance namespace model are touched; parents still holding
        // this item in their subProperties lists keep it.
        itemMap.remove(getUri());
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        Model jenaModel = ccr.getJenaModel(ccr.getInstanceNamespace());
        // remove the statements where this property is the predicate.
        jenaModel.removeAll(null, (Property) propertyResource, (RDFNode) null);
        // remove the statements where this property is an object.
        jenaModel.removeAll(null, null, jenaModel.getResource(getUri()));
        // remove the statements where this property is a subject.
        jenaModel.removeAll(jenaModel.getResource(getUri()), null, (RDFNode) null);
    }
}
