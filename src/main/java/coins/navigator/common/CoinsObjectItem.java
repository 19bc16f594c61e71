/*
 * Wraps individuals of an RDF container model as navigator items, keeping one CoinsObjectItem per
 * URI in a static cache and reading and writing their cbim properties directly as Jena statements.
 * Each item resolves its Jena model and resource once, in parse, and then builds a cached set of
 * class URIs (its direct rdf:type classes plus their superclasses). The is* predicates,
 * getStaticType and getItems(type) all consult that set, and every setter that adds or removes a
 * type clears it. The inner classes are typed views returned by the as* methods: they hold no
 * state of their own and act on the enclosing item's resource and model. They mostly read a link
 * in both directions, a forward property from this resource and its inverse pointing at it, but
 * write only the forward one. Related items are found through the same static cache, so an
 * individual must have been registered through getItem(AbstractCoinsObject) before a lookup by its
 * URI can return it.
 */
package coins.navigator.common;

import coins.navigator.COINS20Navigator;
import coins.navigator.ContainerTabModelsController;
import coins.navigator.ObjectTreeTabController;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import nl.coinsweb.cbim.StringProperty;
import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.RuntimeCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * List deduplication with contains throughout this class relies on the cache handing back the same
 * instance for a given URI.
 */
public class CoinsObjectItem extends CoinsItem
{
    /**
     * Static cache from full URI to item, shared by the whole application.
     * getItem(AbstractCoinsObject) fills it, deleteItem drops one entry, and a lookup by URI
     * returns null for any URI that was never registered.
     */
    protected static Map<String, CoinsObjectItem> itemMap = new HashMap<>();
    
    /**
     * Orders items by their display text, ignoring case. toString reads the name, user ID and
     * namespace tags from the model, so every comparison queries the model again.
     */
    private static Comparator<CoinsObjectItem> coinsObjectItemSorter = (o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString());
    
    /**
     * This individual's node in jenaOntModel, set by parse. It is null when no model was found or
     * the item was built without an SDK object.
     */
    private Resource resource;
    
    /**
     * Model holding this individual, chosen in parse from the URI's namespace; all the inner views
     * read and write through it.
     */
    private OntModel jenaOntModel;
    /**
     * SDK object backing the item. It is null for items made by the name-only constructor; in that
     * case getUri returns null and no model is resolved.
     */
    protected AbstractCoinsObject coinsObject;
    /**
     * Optional label given at creation; toString uses it only when no cbim:name statement is
     * present.
     */
    protected String itemName;
    
    /**
     * Lazily built set of this item's class URIs, superclasses included. Null means it has not
     * been built yet, and every type setter resets it to null so that the next getClassUriSet call
     * rebuilds it.
     */
    private Set<String> classUriSet;
    
    // -----------------------------------------------------------------
    
    public static ObservableList<CoinsObjectItem> getItems()
    {
        // Copies the current cache values into a fresh list and returns a sorted view of it.
        // Callers therefore get a snapshot: items cached later do not appear in a list already
        // returned.
        ObservableList<CoinsObjectItem> itemList = 
                FXCollections.observableArrayList();

        itemList.addAll(itemMap.values());
        return itemList.sorted(coinsObjectItemSorter);
    }

    // -----------------------------------------------------------------
    
    public static ObservableList<CoinsObjectItem> getItems(CoinsClassItem type)
    {
        ObservableList<CoinsObjectItem> itemList = 
                FXCollections.observableArrayList();

        // Filters the sorted snapshot, so the result keeps the case-insensitive display order.
        ObservableList<CoinsObjectItem> items = getItems();
        for(CoinsObjectItem objectItem : items)
        {
            Set<String> classUriSet = objectItem.getClassUriSet();
            // For the cbim classes listed below, membership is decided by the is* predicates
            // rather than by a plain set lookup, which widens or narrows the test. Connection also
            // accepts DirectedConnection individuals, and Entity requires container-object or
            // catalogue-part status. Example: an individual typed only cbim:DirectedConnection is
            // listed when Connection is asked for.
            switch(type.getUri())
            {
                case "http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty":
                    if(objectItem.isComplexProperty())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue":
                    if(objectItem.isComplexPropertyValue())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#Connection":
                    if(objectItem.isConnection())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference":
                    if(objectItem.isDocumentReference())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                // Entity is decided by isEntity. An individual whose class set contains
                // cbim:Entity, but which is neither a container object nor a catalogue part, is
                // therefore left out.
                case "http://www.coinsweb.nl/cbim-2.0.rdf#Entity":
                    if(objectItem.isEntity())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#EntityProperty":
                    if(objectItem.isEntityProperty())
                    {
                        itemList.add(objectItem);
                    }
                    break;
            
                case "http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference":
                    if(objectItem.isExternalDocumentReference())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference":
                    if(objectItem.isInternalDocumentReference())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#Locator":
                    if(objectItem.isLocator())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                 
                // Party matches only Organisation and Person individuals, through isParty, and not
                // a Party URI found in the class set.
                case "http://www.coinsweb.nl/cbim-2.0.rdf#Party":
                    if(objectItem.isParty())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference":
                    if(objectItem.isSecuredExternalDocumentReference())
                    {
                        itemList.add(objectItem);
                    }
                    break;   
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference":
                    if(objectItem.isSecuredInternalDocumentReference())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                    
                case "http://www.coinsweb.nl/cbim-2.0.rdf#SimpleProperty":
                    if(objectItem.isSimpleProperty())
                    {
                        itemList.add(objectItem);
                    }
                    break;
                 
                // Any other class, including user-defined ones, is matched against the class set.
                // Because that set includes superclasses, asking for a superclass also lists the
                // instances of its subclasses.
                default:
                    if(classUriSet.contains(type.getUri()))
                    {
                        itemList.add(objectItem);
                    }
                    break;
            }
        }

        return itemList;
    }
    
    // -----------------------------------------------------------------

    public static CoinsObjectItem getItem(String uri)
    {
        // Pure lookup: it never creates an item, unlike the overload that takes an SDK object, and
        // it returns null for an unknown URI.
        return itemMap.get(uri);
    }

    // -----------------------------------------------------------------

    public static CoinsObjectItem getItem(AbstractCoinsObject individual)
    {
        // Get-or-create: a null individual yields null. Otherwise the item cached for the
        // individual's URI is reused, or a new one is built and stored under that URI; building it
        // resolves its model in parse.
        CoinsObjectItem item = null;
        if(individual != null) {
            String uri = individual.getUri();
            
            item = CoinsObjectItem.getItem(uri);
            if(item == null) {
                item = new CoinsObjectItem(individual);
                itemMap.put(uri, item);
            }
        }
        
        return item;
    }

    // -----------------------------------------------------------------

    public static void deleteItem(String uri)
    {
        // The URI must be in the cache, because the item's SDK object performs the removal. The
        // model is cleared first and the cache entry removed next, and the tree is refreshed last,
        // so the refreshed view no longer finds the individual or its item.
        CoinsObjectItem item = getItem(uri);
        
        // Remove all statements with this item from the model:
        item.getCoinsObject().removeIndividualAndProperties();
        
        // Remove the item from the cache:
        itemMap.remove(uri);
        
        // Refresh tree view after deleting an item:
        ObjectTreeTabController.getInstance().refresh();
    }

    // -----------------------------------------------------------------
    
    public Set<String> getClassUriSet()
    {
        // Built once per reset. With no SDK object or no resolved resource the set stays empty,
        // and that empty set is cached too until a type setter clears it.
        if(classUriSet == null)
        {
            classUriSet = new HashSet<>();
            if(coinsObject != null)
            {
                // Collected as class items first, so a class reached both directly and through
                // another type is counted once.
                Set<CoinsClassItem> listAllSuperClasses = new HashSet<>();
                if(resource != null)
                {
                    // Only rdf:type statements stated for this resource are read; blank-node and
                    // literal objects are skipped below.
                    StmtIterator typeStatements =
                            jenaOntModel.listStatements(resource, RDF.type,
                                    (RDFNode) null);
                    while(typeStatements.hasNext())
                    {
                        Statement nextTypeStatement = typeStatements.next();
                        RDFNode rdfNode = nextTypeStatement.getObject();
                        if(rdfNode.isResource())
                        {
                            Resource typeResource = rdfNode.asResource();
                            // Anonymous class expressions have no URI and cannot be looked up as
                            // class items, so they add nothing to the set.
                            if(!typeResource.isAnon())
                            {
                                String typeResourceUri = typeResource.getURI();
                                
                                // Add the class to the set:
                                CoinsClassItem classItem = CoinsClassItem.getItem(typeResourceUri);
                                listAllSuperClasses.add(classItem);
                                
                                // The false flag is passed to listSuperClasses unchanged, and
                                // whatever classes it returns are merged with the direct type.
                                // Example: a type Pump whose superclass list holds cbim:Object
                                // gives a set with both of those URIs.
                                List<CoinsClassItem> listSuperClasses = classItem.listSuperClasses(false);
                                listAllSuperClasses.addAll(listSuperClasses);
                            }
                        }
                    }
                    
                    for(CoinsClassItem classItem : listAllSuperClasses)
                    {
                        classUriSet.add(classItem.getUri());
                    }
                }
            }
        }
        
        return classUriSet;
    }
    
    // -----------------------------------------------------------------

    public String getStaticType()
    {
        final String STATIC_TYPE;
        
        // Picks a single cbim class by testing a fixed list in order and returning the first one
        // present.
        Set<String> classUriSet = getClassUriSet();
        if(classUriSet != null)
        {
            // Where a subclass and its parent are both listed, the subclass is tested first, so
            // the most specific class wins. Example: if the set holds both DirectedConnection and
            // Connection, the DirectedConnection test runs first and is returned. The same applies
            // to SecuredExternalDocumentReference before ExternalDocumentReference. When no listed
            // class is present, the result is null; an individual typed only with a user class
            // outside this list is one such case.
            if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#DirectedConnection"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#DirectedConnection";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#Connection"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#Connection";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelation"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelation";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelationGroup"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelationGroup";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#Locator"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#Locator";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#Object"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#Object";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#Organisation"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#Organisation";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#Person"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#Person";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#Vector"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#Vector";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference";
            }
            else if(classUriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue"))
            {
                STATIC_TYPE = "http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue";
            }
            else {
                STATIC_TYPE = null;
            }
        }
        else {
            STATIC_TYPE = null;
        }
        
        return STATIC_TYPE;
    }
    
    // -----------------------------------------------------------------

    public CoinsClassItem getStaticTypeClassItem()
    {
        // Turns the static type URI into its class item, or null when getStaticType finds nothing.
        // createNextTrunkVersion creates the new version through this class item.
        String staticType = getStaticType();
        if(staticType != null) {
            return CoinsClassItem.getItem(staticType);
        }
        return null;
    }
    
    // -----------------------------------------------------------------
    
    public List<CoinsObjectItem> getObjectPropertyValue(CoinsPropertyItem propertyItem)
    {
        // Lists every value of the given property on this resource, in model order. Each value
        // must be a resource, and a value whose URI is not in the item cache adds a null entry.
        List<CoinsObjectItem> objectValueList = new ArrayList<>();
                
        StmtIterator propertyStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty(propertyItem.getUri()), (RDFNode) null);
        while(propertyStatements.hasNext())
        {
            Resource objectResource = propertyStatements.next().getObject().asResource();            
            objectValueList.add(CoinsObjectItem.getItem(objectResource.getURI()));
        }
        
        return objectValueList;
    }

    // -----------------------------------------------------------------
    
    public void addObjectPropertyValue(CoinsPropertyItem propertyItem, CoinsObjectItem objectItem)
    {
        // Writes one forward statement from this resource to the other item's resource and removes
        // nothing first, so values accumulate. Adding a triple that already exists leaves the
        // model as it was, because a model is a set of statements.
        Resource objectResource = jenaOntModel.getResource(objectItem.getUri());
        if(objectResource != null) {
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty(propertyItem.getUri()),
                            objectResource));
        }
    }

    // -----------------------------------------------------------------
        
    public class EntityItem
    {
        /**
         * Removes the ownership link in both directions, the forward hasProperties and the inverse
         * propertyBelongsTo, so neither route reports the property any more. Links made through
         * sub-properties of hasProperties are left in place; a null argument does nothing.
         */
        public void removeHasProperties(CoinsObjectItem coinsObjectItem)
        {
            if (coinsObjectItem != null) {
                jenaOntModel.remove(
                        resource, 
                        jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"), 
                        jenaOntModel.getResource(coinsObjectItem.getUri()));
                jenaOntModel.remove(
                        jenaOntModel.getResource(coinsObjectItem.getUri()), 
                        jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#propertyBelongsTo"), 
                        resource);
            }
        }
        
        public List<CoinsObjectItem> getSimpleProperties()
        {
            // Gathers simple properties from three routes, in this order: direct hasProperties,
            // every sub-property of hasProperties, and individuals pointing back at this one with
            // propertyBelongsTo. Each candidate is kept once, at its first position, and
            // candidates that are not simple properties are skipped. Every linked URI must be in
            // the item cache.
            List<CoinsObjectItem> simpleProperties = new ArrayList<>();
            
            // hasProperties and/or propertyBelongsTo:
            StmtIterator hasPropertiesStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"), (RDFNode) null);
            while(hasPropertiesStatements.hasNext())
            {
                Statement nextHasPropertiesStatement = hasPropertiesStatements.next();
                Resource nextHasPropertiesResource = (Resource) nextHasPropertiesStatement.getObject();
                CoinsObjectItem nextHasPropertiesItem = CoinsObjectItem.getItem(nextHasPropertiesResource.getURI());
                
                if(nextHasPropertiesItem.isSimpleProperty() && !simpleProperties.contains(nextHasPropertiesItem))
                {
                    simpleProperties.add(nextHasPropertiesItem);
                }
            }
            
            // hasProperties (sub properties):
            CoinsPropertyItem hasPropertiesPropertyItem = CoinsPropertyItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties");
            // Sub-property links are checked as well, so a property attached with a more specific
            // predicate than hasProperties is still found.
            List<CoinsPropertyItem> listAllSubProperties = hasPropertiesPropertyItem.listAllSubProperties();
            for(CoinsPropertyItem propertyItem : listAllSubProperties)
            {
                hasPropertiesStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty(propertyItem.getUri()), (RDFNode) null);
                while(hasPropertiesStatements.hasNext())
                {
                    
                    Statement nextHasPropertiesStatement = hasPropertiesStatements.next();
                    Resource nextHasPropertiesResource = (Resource) nextHasPropertiesStatement.getObject();                    
                    CoinsObjectItem nextHasPropertiesItem = CoinsObjectItem.getItem(nextHasPropertiesResource.getURI());
                    
                    if(nextHasPropertiesItem.isSimpleProperty() && !simpleProperties.contains(nextHasPropertiesItem))
                    {
                        simpleProperties.add(nextHasPropertiesItem);
                    }
                }
            }
            
            // propertyBelongsTo:
            StmtIterator propertiesBelongsToStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#propertyBelongsTo"), resource);
            // The inverse route: for each propertyBelongsTo statement naming this resource, the
            // statement's subject is the property.
            while(propertiesBelongsToStatements.hasNext())
            {
                Statement nextPropertiesBelongsToStatement = propertiesBelongsToStatements.next();
                Resource nextPropertiesBelongsToResource = nextPropertiesBelongsToStatement.getSubject();
                CoinsObjectItem nextPropertiesBelongsToItem = CoinsObjectItem.getItem(nextPropertiesBelongsToResource.getURI());
                
                if(nextPropertiesBelongsToItem.isSimpleProperty() && 
                        !simpleProperties.contains(nextPropertiesBelongsToItem))
                {
                    simpleProperties.add(nextPropertiesBelongsToItem);                            
                }     
            }
            
            return simpleProperties;
        }
        
        public void addSimpleProperty(CoinsObjectItem simpleProperty)
        {
            // Writes only the forward hasProperties link and adds no inverse propertyBelongsTo
            // statement; getSimpleProperties finds the property through either one.
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"), 
                            jenaOntModel.getResource(simpleProperty.getUri())));
        }
        
        public List<CoinsObjectItem> getComplexProperties()
        {
            // Uses the same three routes as getSimpleProperties, but only the propertyBelongsTo
            // pass skips items already collected. A complex property linked both by hasProperties
            // and by one of its sub-properties is therefore listed twice.
            List<CoinsObjectItem> complexProperties = new ArrayList<>();
            
            StmtIterator hasPropertiesStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"), (RDFNode) null);
            while(hasPropertiesStatements.hasNext())
            {
                Statement nextHasPropertiesStatement = hasPropertiesStatements.next();
                Resource nextHasPropertiesResource = (Resource) nextHasPropertiesStatement.getObject();                
                CoinsObjectItem item = CoinsObjectItem.getItem(nextHasPropertiesResource.getURI());
                if(item.isComplexProperty())
                {
                    complexProperties.add(item);
                }
            }
            
            // hasProperties (sub properties):
            CoinsPropertyItem hasPropertiesPropertyItem = CoinsPropertyItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties");
            List<CoinsPropertyItem> listAllSubProperties = hasPropertiesPropertyItem.listAllSubProperties();
            for(CoinsPropertyItem propertyItem : listAllSubProperties)
            {
                hasPropertiesStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty(propertyItem.getUri()), (RDFNode) null);
                while(hasPropertiesStatements.hasNext())
                {
                    Statement nextHasPropertiesStatement = hasPropertiesStatements.next();
                    Resource nextHasPropertiesResource = (Resource) nextHasPropertiesStatement.getObject();                    
                    CoinsObjectItem nextHasPropertiesItem = CoinsObjectItem.getItem(nextHasPropertiesResource.getURI());
                    
                    if(nextHasPropertiesItem.isComplexProperty())
                    {
                        complexProperties.add(nextHasPropertiesItem);
                    }
                }
            }
            
            StmtIterator hasPropertyBelongsToStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#propertyBelongsTo"), resource);
            while(hasPropertyBelongsToStatements.hasNext())
            {
                Statement nextHasPropertyBelongsToStatement = hasPropertyBelongsToStatements.next();
                Resource nextHasPropertyBelongsToResource = nextHasPropertyBelongsToStatement.getSubject();
                CoinsObjectItem nextHasPropertyBelongsToItem = CoinsObjectItem.getItem(nextHasPropertyBelongsToResource.getURI());
                if(nextHasPropertyBelongsToItem.isComplexProperty())
                {
                    if(!complexProperties.contains(nextHasPropertyBelongsToItem))
                    {
                        complexProperties.add(nextHasPropertyBelongsToItem);
                    }
                }
            }
            
            return complexProperties;
        }
        
        public void addComplexProperty(CoinsObjectItem complexProperty)
        {
            // Forward hasProperties only; getComplexProperties finds the link through its first
            // pass.
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"), 
                            jenaOntModel.getResource(complexProperty.getUri())));
        }
    }
    
    /**
     * A simple-property view that adds a unit link; the datatype value and owner methods come from
     * SimplePropertyItem and EntityPropertyItem.
     */
    public class NumericPropertyItem extends SimplePropertyItem
    {
        public CoinsObjectItem getUnit()
        {
            // Returns the item for the first unit value found, or null when there is none. The
            // unit value must be a resource.
            StmtIterator unitStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#unit"), (RDFNode) null);
            if(unitStatements.hasNext())
            {
                Statement nextUnitStatement = unitStatements.next();
                Resource nextUnitResource = (Resource) nextUnitStatement.getObject();
                return CoinsObjectItem.getItem(nextUnitResource.getURI());
            }
            else {
                return null;
            }
        }
        
        public void setUnit(CoinsObjectItem unitItem)
        {
            // Every existing unit statement is removed before the add, so at most one remains;
            // passing null just clears the unit.
            jenaOntModel.removeAll(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#unit"), (RDFNode) null);
            if(unitItem != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource,
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#unit"),
                                jenaOntModel.getResource(unitItem.getUri())));
            }
        }
    }
    
    // -----------------------------------------------------------------
    
    public class ObjectItem
    {   
        public List<CoinsObjectItem> getHasConnections()
        {
            // Merges connections from six links. Three are forward links from this object:
            // hasConnections, hasIncomingConnections and hasOutgoingConnections. The other three
            // are connections whose hasConnectedObjects, fromObject or toObject point at it. URIs
            // missing from the cache are skipped, and nothing is deduplicated, so a connection
            // reached through two of these links appears twice.
            List<CoinsObjectItem> connections = new ArrayList<>();
            
            // hasConnections:
            StmtIterator hasConnectionsStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnections"), (RDFNode) null);
            while(hasConnectionsStatements.hasNext())
            {
                Statement nextConnectionStatement = hasConnectionsStatements.next();
                Resource nextConnectionResource = (Resource) nextConnectionStatement.getObject();
                CoinsObjectItem connectionItem = CoinsObjectItem.getItem(nextConnectionResource.getURI());
                if(connectionItem != null) {
                    connections.add(connectionItem);
                }
            }
            
            // hasIncomingConnections:
            StmtIterator hasIncomingConnectionsStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasIncomingConnections"), (RDFNode) null);
            while(hasIncomingConnectionsStatements.hasNext())
            {
                Statement nextConnectionStatement = hasIncomingConnectionsStatements.next();
                Resource nextConnectionResource = (Resource) nextConnectionStatement.getObject();
                CoinsObjectItem connectionItem = CoinsObjectItem.getItem(nextConnectionResource.getURI());
                if(connectionItem != null) {
                    connections.add(connectionItem);
                }
            }
            
            // hasOutgoingConnections:
            StmtIterator hasOutgoingConnectionsStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasOutgoingConnections"), (RDFNode) null);
            while(hasOutgoingConnectionsStatements.hasNext())
            {
                Statement nextConnectionStatement = hasOutgoingConnectionsStatements.next();
                Resource nextConnectionResource = (Resource) nextConnectionStatement.getObject();
                CoinsObjectItem connectionItem = CoinsObjectItem.getItem(nextConnectionResource.getURI());
                if(connectionItem != null) {
                    connections.add(connectionItem);
                }    
            }
            
            // hasConnectedObjects:
            StmtIterator hasConnectedObjectsStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnectedObjects"), resource);
            // The inverse lookups take the statement's subject, which is the connection, rather
            // than its object.
            while(hasConnectedObjectsStatements.hasNext())
            {
                Statement nextConnectionStatement = hasConnectedObjectsStatements.next();
                Resource nextConnectionResource = nextConnectionStatement.getSubject();
                CoinsObjectItem connectionItem = CoinsObjectItem.getItem(nextConnectionResource.getURI());
                if(connectionItem != null) {
                    connections.add(connectionItem);
                }
            }
            
            // fromObject:
            StmtIterator fromObjectStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#fromObject"), resource);
            while(fromObjectStatements.hasNext())
            {
                Statement nextConnectionStatement = fromObjectStatements.next();
                Resource nextConnectionResource = nextConnectionStatement.getSubject();
                CoinsObjectItem connectionItem = CoinsObjectItem.getItem(nextConnectionResource.getURI());
                if(connectionItem != null) {
                    connections.add(connectionItem);
                }
            }
            
            // toObject:
            StmtIterator toObjectStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#toObject"), resource);
            while(toObjectStatements.hasNext())
            {
                Statement nextConnectionStatement = toObjectStatements.next();
                Resource nextConnectionResource = nextConnectionStatement.getSubject();
                CoinsObjectItem connectionItem = CoinsObjectItem.getItem(nextConnectionResource.getURI());
                if(connectionItem != null) {
                    connections.add(connectionItem);
                }
            }
            
            return connections;
        } 
        
        public void addHasConnections(CoinsObjectItem connection)
        {
            // Writes only this object's hasConnections link; getHasConnections also reports
            // connections that point back through hasConnectedObjects, fromObject or toObject.
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnections"), 
                            jenaOntModel.getResource(connection.getUri())));
        }
        
        public void removeHasConnections(CoinsObjectItem connection)
        {
            // Removes the link in both directions: this object's hasConnections to the connection,
            // and the connection's hasConnectedObjects back to this object. An exact triple occurs
            // at most once in a model, so taking the first match removes it completely. Links
            // through hasIncomingConnections, hasOutgoingConnections, fromObject and toObject are
            // left.
            StmtIterator hasConnectionsStatements = 
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnections"), jenaOntModel.getResource(connection.getUri()));
            if(hasConnectionsStatements.hasNext()) {
                Statement statement = hasConnectionsStatements.next();
                jenaOntModel.remove(statement);
            }
            StmtIterator hasConnectedObjectsStatements = 
                    jenaOntModel.listStatements(jenaOntModel.getResource(connection.getUri()), jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnectedObjects"), resource);
            if(hasConnectedObjectsStatements.hasNext()) {
                Statement statement = hasConnectedObjectsStatements.next();
                jenaOntModel.remove(statement);
            }
        }
    }
    
    // -----------------------------------------------------------------
    
    public class CataloguePartItem
    {
        /**
         * Returns the strict subclasses of CataloguePart among this item's classes, in no fixed
         * order since they pass through a HashSet. Every class URI must contain '#', as the
         * namespace is the text up to it: "ns#Pump" gives "ns#".
         */
        public List<CoinsClassItem> getDynamicTypes()
        {
            Set<CoinsClassItem> dynamicTypesSet = new HashSet<>();
           
            // Create the dynamic types list:
            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
            Iterator<String> classUriIterator = getClassUriSet().iterator();
            while(classUriIterator.hasNext())
            {
                String nextClassUri = classUriIterator.next();
                
                // The '#' is kept in the namespace because container models are looked up by that
                // form, as in parse.
                String namespace = nextClassUri.substring(0, nextClassUri.indexOf('#') + 1);
                // This local variable shadows the field, so the class lookups run in the model for
                // the class's own namespace and not in the model holding the individual. A
                // namespace with no model in the container is skipped.
                OntModel jenaOntModel = ccr.getJenaOntModel(namespace);
                if(jenaOntModel != null)
                {
                    OntClass ontClass = jenaOntModel.getOntClass(nextClassUri);
                    
                    OntClass cataloguePartClass = jenaOntModel.getOntClass("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
                    
                    // Only strict subclasses of CataloguePart are dynamic types:
                    if(ontClass != null && cataloguePartClass != null && !ontClass.equals(cataloguePartClass))
                    {
                        // hasSuperClass is called without the direct flag, so the test is not
                        // restricted to direct superclasses.
                        boolean isSubClassOfCataloguePart = ontClass.hasSuperClass(cataloguePartClass);
                        if(isSubClassOfCataloguePart)
                        {
                            CoinsClassItem classItem = CoinsClassItem.getItem(nextClassUri);
                            dynamicTypesSet.add(classItem);
                        }
                    }
                }
            }
            return new ArrayList<>(dynamicTypesSet);
        }
        
        public List<CoinsPropertyItem> getDynamicProperties(CoinsClassItem dynamicType)
        {
            // The true flag is passed to listPropertyItems unchanged; the list comes from the
            // class definition, not from this individual's statements.
            return dynamicType.listPropertyItems(true);
        }
        
        public List<CoinsObjectItem> getDynamicPropertyValues(CoinsPropertyItem coinsPropertyItem)
        {
            // Collects the values of one dynamic property on this part. The values must be
            // resources, and values whose URIs are not cached are skipped.
            List<CoinsObjectItem> propertyValues = new ArrayList<>();
            
            StmtIterator hasDynamicPropertiesStatements = 
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty(coinsPropertyItem.getUri()), (RDFNode) null);
            while(hasDynamicPropertiesStatements.hasNext())
            {
                RDFNode rdfNode = hasDynamicPropertiesStatements.next().getObject();
                CoinsObjectItem propertyValueItem = CoinsObjectItem.getItem(rdfNode.asResource().getURI());
                if(propertyValueItem != null)
                {
                    propertyValues.add(propertyValueItem);
                }
            }
            
            return propertyValues;
        }
        
        public String getDynamicPropertyName(CoinsObjectItem propertyValueObject)
        {
            // Takes the first statement whose predicate links this resource to the given value,
            // and shows that predicate as a namespace tag plus its local name. Example: a cbim
            // predicate ending in #height gives the cbim tag followed by height. Returns null when
            // no statement links the two.
            StmtIterator statementsIterator = jenaOntModel.listStatements(resource, (Property) null, propertyValueObject.resource);
            if(statementsIterator.hasNext()) 
            {
                // Get the statement that specifies the dynamic property name/URI:
                Statement statement = statementsIterator.nextStatement();
                Property predicate = statement.getPredicate();
                String nameSpaceTag = ContainerTabModelsController.getInstance().getNameSpaceTag(predicate.getNameSpace());
                return nameSpaceTag + predicate.getLocalName();
            }
            else {
                return null;
            }            
        }
    }
    
    // -----------------------------------------------------------------
    
    public class ConnectionItem extends EntityItem
    {
        /**
         * Returns forward hasConnectedObjects values, followed by objects whose hasConnections
         * point at this connection. Unlike ObjectItem.getHasConnections, uncached URIs are not
         * filtered out here, so they add null entries, and duplicates are kept.
         */
        public List<CoinsObjectItem> getHasConnectedObjects()
        {
            List<CoinsObjectItem> objects = new ArrayList<>();
            
            // hasConnectedObjects:
            StmtIterator hasConnectedObjectsStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnectedObjects"), (RDFNode) null);
            while(hasConnectedObjectsStatements.hasNext())
            {
                Statement nextObjectStatement = hasConnectedObjectsStatements.next();
                Resource nextObjectResource = (Resource) nextObjectStatement.getObject();
                CoinsObjectItem objectItem = CoinsObjectItem.getItem(nextObjectResource.getURI());
                objects.add(objectItem);
            }
            
            StmtIterator hasConnectionsStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnections"), resource);
            while(hasConnectionsStatements.hasNext())
            {
                Statement nextObjectStatement = hasConnectionsStatements.next();
                Resource nextSubjectResource = nextObjectStatement.getSubject();
                CoinsObjectItem objectItem = CoinsObjectItem.getItem(nextSubjectResource.getURI());
                objects.add(objectItem);
            }
            
            return objects;
        }
        
        public void removeHasConnectedObjects(CoinsObjectItem objectValue)
        {
            // Removes both directions of the link: this connection's hasConnectedObjects to the
            // object, and the object's hasConnections back to this connection.
            StmtIterator hasConnectedObjectsStatements = 
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnectedObjects"), jenaOntModel.getResource(objectValue.getUri()));
            if(hasConnectedObjectsStatements.hasNext()) {
                Statement statement = hasConnectedObjectsStatements.next();
                jenaOntModel.remove(statement);
            }
            
            StmtIterator hasConnectionsStatements = 
                    jenaOntModel.listStatements(jenaOntModel.getResource(objectValue.getUri()), jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnections"), resource);
            if(hasConnectionsStatements.hasNext()) {
                Statement statement = hasConnectionsStatements.next();
                jenaOntModel.remove(statement);
            }
        }
        
        public void addHasConnectedObjects(CoinsObjectItem newValue)
        {
            // Forward hasConnectedObjects only; getHasConnectedObjects also sees objects linked
            // through their own hasConnections.
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasConnectedObjects"),
                            jenaOntModel.getResource(newValue.getUri())));
        }
    }
    
    // --------------------------------------------------------------------
    
    public class DirectedConnectionItem extends ConnectionItem
    {
        /**
         * Reads only the forward fromObject link and returns its first value, or null. The inverse
         * direction is not consulted here, although ObjectItem.getHasConnections uses it to find
         * connections.
         */
        public CoinsObjectItem getFromObject()
        {
            // fromObject:
            StmtIterator fromObjectStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#fromObject"), (RDFNode) null);
            if(fromObjectStatements.hasNext())
            {
                Statement nextObjectStatement = fromObjectStatements.next();
                Resource nextObjectResource = (Resource) nextObjectStatement.getObject();
                return CoinsObjectItem.getItem(nextObjectResource.getURI());
            }
            else {
                return null;
            }
        }
        
        /**
         * Mirror of getFromObject for toObject: first forward value or null.
         */
        public CoinsObjectItem getToObject()
        {
            // toObject:
            StmtIterator toObjectStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#toObject"), (RDFNode) null);
            if(toObjectStatements.hasNext())
            {
                Statement nextObjectStatement = toObjectStatements.next();
                Resource nextObjectResource = (Resource) nextObjectStatement.getObject();
                return CoinsObjectItem.getItem(nextObjectResource.getURI());
            }
            else {
                return null;
            }
        }
        
        public void setFromObject(CoinsObjectItem newValue)
        {
            // Removes every fromObject statement before linking the new value. The value's
            // resource, as resolved by its own parse, is used directly; null leaves the connection
            // with no from object.
            jenaOntModel.removeAll(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#fromObject"), (RDFNode) null);
            
            if(newValue != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#fromObject"), 
                                newValue.resource));
            }
        }
        
        public void setToObject(CoinsObjectItem newValue)
        {
            // Same replace-then-link steps as setFromObject, for toObject.
            jenaOntModel.removeAll(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#toObject"), (RDFNode) null);
            
            if(newValue != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#toObject"), 
                                newValue.resource));
            }            
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class ContainsRelationItem extends EntityItem
    {
        public CoinsObjectItem getGroupedBy()
        {
            // Looks for the forward groupedBy link first, then falls back to a group whose groups
            // link points at this relation. Either way one item is returned, or null when neither
            // link exists.
            StmtIterator groupedByStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groupedBy"), (RDFNode) null);
            if(groupedByStatements.hasNext())
            {
                Statement nextGroupedByStatement = groupedByStatements.next();
                Resource nextGroupedByResource = (Resource) nextGroupedByStatement.getObject();
                return CoinsObjectItem.getItem(nextGroupedByResource.getURI());
            }
            
            StmtIterator groupsStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groups"), resource);
            if(groupsStatements.hasNext())
            {
                Statement nextGroupsStatement = groupsStatements.next();
                Resource nextGroupsResource = nextGroupsStatement.getSubject();
                return CoinsObjectItem.getItem(nextGroupsResource.getURI());
            }
            return null;
        }
        
        public CoinsObjectItem getHasAssembly()
        {
            // Forward hasAssembly first, then an assembly whose hasContainsRelation points here;
            // only the first match is returned.
            StmtIterator hasAssemblyStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasAssembly"), (RDFNode) null);
            if(hasAssemblyStatements.hasNext())
            {
                Statement nextHasAssemblyStatement = hasAssemblyStatements.next();
                Resource nextHasAssemblyResource = (Resource) nextHasAssemblyStatement.getObject();
                return CoinsObjectItem.getItem(nextHasAssemblyResource.getURI());
            }
            
            StmtIterator hasContainsRelationStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasContainsRelation"), resource);
            if(hasContainsRelationStatements.hasNext())
            {
                Statement nextHasContainsRelationStatement = hasContainsRelationStatements.next();
                Resource nextHasContainsRelationResource = nextHasContainsRelationStatement.getSubject();
                return CoinsObjectItem.getItem(nextHasContainsRelationResource.getURI());
            }
            return null;
        }
        
        public CoinsObjectItem getHasPart()
        {
            // Forward hasPart first, then a part whose partOf points here; only the first match is
            // returned.
            StmtIterator hasPartStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasPart"), (RDFNode) null);
            if(hasPartStatements.hasNext())
            {
                Statement nextHasPartStatement = hasPartStatements.next();
                Resource nextHasPartResource = (Resource) nextHasPartStatement.getObject();
                return CoinsObjectItem.getItem(nextHasPartResource.getURI());
            }
            
            StmtIterator partOfStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#partOf"), resource);
            if(partOfStatements.hasNext())
            {
                Statement nextPartOfStatement = partOfStatements.next();
                Resource nextPartOfResource = nextPartOfStatement.getSubject();
                return CoinsObjectItem.getItem(nextPartOfResource.getURI());
            }
            return null;
        }
        
        public void setHasAssembly(CoinsObjectItem assembly)
        {
            // Adds a hasAssembly link without removing existing ones, and null adds nothing. When
            // several links exist, getHasAssembly returns only the first one the model lists.
            if(assembly != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasAssembly"), 
                                jenaOntModel.getResource(assembly.getUri())));
            }
        }
        
        public void setHasPart(CoinsObjectItem part)
        {
            // Adds a hasPart link without removing earlier ones; getHasPart returns only the first
            // one listed.
            if(part != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasPart"), 
                                jenaOntModel.getResource(part.getUri())));
            }
        }
        
        /**
         * Removes every existing groupedBy link and every group's groups link back, so the new
         * group replaces the old one, then writes the forward link only. The group must not be
         * null.
         */
        public void setGroupedBy(CoinsObjectItem group)
        {
            jenaOntModel.removeAll(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groupedBy"), (RDFNode) null);
            jenaOntModel.removeAll((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groups"), resource);
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource, 
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groupedBy"), 
                            jenaOntModel.getResource(group.getUri())));
        }
    }
    
    // -------------------------------------------------------------------
    
    public class ContainsRelationGroupItem extends EntityItem
    {
        public RuntimeCoinsObject getBelongsToAssembly()
        {
            // Returns the SDK individual from the container's model rather than a cached navigator
            // item; only the first forward belongsToAssembly value is read, and null is returned
            // when there is none.
            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
            
            StmtIterator belongsToAssemblyStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#belongsToAssembly"), (RDFNode) null);
            if(belongsToAssemblyStatements.hasNext())
            {
                Statement nextBelongsToAssemblyStatement = belongsToAssemblyStatements.next();
                Resource nextBelongsToAssemblyResource = (Resource) nextBelongsToAssemblyStatement.getObject();
                return ccr.getCoinsModel().getIndividual(nextBelongsToAssemblyResource.getURI());
            }
            return null;
        }
        
        public void setBelongsToAssembly(CoinsObjectItem coinsObjectItem)
        {
            // Removes every belongsToAssembly statement first, so at most one link remains; null
            // only clears.
            jenaOntModel.removeAll(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#belongsToAssembly"), (RDFNode) null);
            
            if(coinsObjectItem != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#belongsToAssembly"), 
                                jenaOntModel.getResource(coinsObjectItem.getUri())));
            }
        }
        
        public List<CoinsObjectItem> getGroups()
        {
            // Forward groups values followed by relations whose groupedBy points at this group.
            // Duplicates are kept, and uncached URIs add null entries.
            List<CoinsObjectItem> containsRelations = new ArrayList<>();
            
            // groups:
            StmtIterator groupsStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groups"), (RDFNode) null);
            while(groupsStatements.hasNext())
            {
                Statement nextGroupStatement = groupsStatements.next();
                Resource nextGroupResource = (Resource) nextGroupStatement.getObject();
                CoinsObjectItem containsRelationItem = CoinsObjectItem.getItem(nextGroupResource.getURI());
                containsRelations.add(containsRelationItem);
            }
            
            // groupedBy:
            StmtIterator groupedByStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#groupedBy"), resource);
            while(groupedByStatements.hasNext())
            {   
                Statement nextGroupedBystatement = groupedByStatements.next();
                Resource nextGroupedByResource = nextGroupedBystatement.getSubject();
                CoinsObjectItem containsRelationItem = CoinsObjectItem.getItem(nextGroupedByResource.getURI());
                containsRelations.add(containsRelationItem);
            }
            
            return containsRelations;
        }   
    }
    
    // ---------------------------------------------------------------------
    
    public class DocumentReferenceItem extends EntityItem
    {
        protected CoinsObjectItem getDocumentReferenceFeature(String feature)
        {
            // Shared reader for the document reference features. It returns the item for the first
            // value of the given predicate, which must be a resource, or null when the feature is
            // unset. The value is normally the StringProperty created by
            // setDocumentReferenceFeature.
            StmtIterator featureStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty(feature), (RDFNode) null);
            if(featureStatements.hasNext())
            {
                Statement nextFeatureStatement = featureStatements.next();
                Resource featureResource = nextFeatureStatement.getObject().asResource();
                return CoinsObjectItem.getItem(featureResource.getURI());
            }
            else {
                return null;
            }
        }
        
        // -----------------------------------------------------------------
        
        protected void setDocumentReferenceFeature(String feature, String text)
        {
            // Set the name with a namespace tag, i.e. cbim:checksum-file and not: 
            // http://www.coinsweb.nl/cbim-2.0.rdf#checksum-file:
            String featureTag = feature;

            // Only cbim feature URIs are shortened to a tag plus local name; any other feature URI
            // is used whole as the new property's name.
            if(feature.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
            {
                // Get the local name of the postfix:
                // http://www.coinsweb.nl/cbim-2.0.rdf#checksum-file --> checksum-file:
                String localName = feature.substring(feature.indexOf('#') + 1);
                // cbim:checksum-file:
                String nameSpaceTag = ContainerTabModelsController.getInstance().getNameSpaceTag("http://www.coinsweb.nl/cbim-2.0.rdf#");
                featureTag = nameSpaceTag + localName;
            }            
            
            // Get coins container:
            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
                
            // An existing feature value is reused, so repeated calls overwrite the text of the
            // same StringProperty instead of adding another one.
            CoinsObjectItem featureItem = getDocumentReferenceFeature(feature);
            if(featureItem == null)
            {
                // The new StringProperty gets a fresh URI and is registered in the item cache
                // through getItem. It is then flagged as a container object, named and dated, and
                // only after that linked to this reference.
                StringProperty stringPropertyObject = new StringProperty(ccr, COINS20Navigator.getNewUri());
                featureItem = CoinsObjectItem.getItem(stringPropertyObject);
                featureItem.setCoinsContainerObject(true);
                featureItem.setName(featureTag);
                
                LocalDateTime now = LocalDateTime.now();
                featureItem.setCreationDate(now);
                
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty(feature), 
                                jenaOntModel.getResource(featureItem.getUri())));
            }
            // Runs for new and existing values alike. setDatatypeValue replaces any previous text,
            // and a null text leaves the property with no value.
            featureItem.asSimpleProperty().setDatatypeValue(text);
        }
        
        // -----------------------------------------------------------------
        
        public CoinsObjectItem getDocumentFragment()
        {
            // The feature getters return the StringProperty item, not its text; the text is read
            // through asSimpleProperty().getDatatypeValue().
            return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentFragment");
        }
        
        public void setDocumentFragment(String text)
        {
            // Creates the documentFragment StringProperty on first use and overwrites its text
            // afterwards.
            setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentFragment", text);
        }
        
        // -----------------------------------------------------------------
        
        public CoinsObjectItem getDocumentMimeType()
        {
            return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentMimeType");
        }
        
        public void setDocumentMimeType(String text)
        {
            setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentMimeType", text);
        }
        
        // -----------------------------------------------------------------
        
        public CoinsObjectItem getDocumentType()
        {
            return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentType");
        }
        
        public void setDocumentType(String text)
        {
            setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentType", text);
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class SecuredDocumentReferenceItem extends DocumentReferenceItem
    {
        public CoinsObjectItem getChecksum()
        {
            // Internal is tested before external, so a reference typed as both uses the file
            // checksum, and a reference that is neither gets null. isInternalDocumentReference and
            // isExternalDocumentReference also accept the secured types.
            if(isInternalDocumentReference()) {
                return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumFile");
            }
            else if(isExternalDocumentReference()) {
                return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumUri");
            }
            
            return null;
        }

        // -----------------------------------------------------------------
        
        public void setChecksum(String checksum)
        {
            // Makes the same choice as getChecksum; for a reference that is neither internal nor
            // external, nothing is written.
            if(isInternalDocumentReference()) {
                setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumFile", checksum);
            }
            else if(isExternalDocumentReference()) {
                setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumUri", checksum);
            }
        }
        
        // -----------------------------------------------------------------
        
        public CoinsObjectItem getAlgorithm()
        {
            // Picks the file or URI algorithm feature by the same internal-first test as
            // getChecksum.
            if(isInternalDocumentReference()) {
                return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumFileAlgorithm");
            }
            else if(isExternalDocumentReference()) {
                return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumUriAlgorithm");
            }
            return null;
        }
        
        // -----------------------------------------------------------------
        
        public void setAlgorithm(String algorithm)
        {
            // Writes the algorithm text under the file or URI predicate, chosen as in setChecksum;
            // nothing is written for other references.
            if(isInternalDocumentReference()) {
                setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumFileAlgorithm", algorithm);
            }
            else if(isExternalDocumentReference()) {
                setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#checksumUriAlgorithm", algorithm);
            }
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class ExternalDocumentReferenceItem extends DocumentReferenceItem
    {
        public CoinsObjectItem getDocumentUri()
        {
            // Returns the StringProperty holding the document URI, or null when none is set.
            return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentUri");
        }
        
        public void setDocumentUri(String text)
        {
            // The text is stored as given, as the value of a StringProperty linked under
            // documentUri.
            setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#documentUri", text);
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class InternalDocumentReferenceItem extends DocumentReferenceItem
    {
        public CoinsObjectItem getFilePath()
        {
            // Returns the StringProperty whose value is the stored file name; setFilePath writes
            // only the name, not the full path.
            return getDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#filePath");
        }
        
        public void setFilePath(String filePath)
        {      
            // Does nothing unless the path names an existing file. Only the file's name, not its
            // directory, is stored as filePath; for example, a path ending in docs/plan.pdf stores
            // plan.pdf.
            File file = new File(filePath);
            if(file.exists())
            {
                JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();            
             
                // Set the relative file path:
                setDocumentReferenceFeature("http://www.coinsweb.nl/cbim-2.0.rdf#filePath", file.getName());
                
                // Add an attachment:
                File attachment = ccr.getAttachment(file.getName());
                // The copy into the container and the cleanup below run only when the container
                // returns a non-null attachment File that does not exist yet. Choosing a file that
                // is already attached therefore changes only filePath.
                if(attachment != null && !attachment.exists()) {
                    ccr.addAttachment(filePath);
                    
                    // The file name is used by multiple internal document reference:
                    List<Statement> strPropList = 
                            jenaOntModel.listStatements(
                                    (Resource) null, 
                                    jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), 
                                    jenaOntModel.createTypedLiteral(file.getName())).toList();
                    
                    // Finds every string property whose datatypeValue equals the file name as an
                    // xsd:string literal, this reference's own filePath value included. For each
                    // one it then finds every internal document reference pointing at that
                    // property through filePath.
                    for(Statement strPropStmt : strPropList)
                    {
                        Resource strPropRsrc = strPropStmt.getSubject();
                        
                        List<Statement> intDocRefList = 
                                jenaOntModel.listStatements(
                                        (Resource) null, 
                                        jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#filePath"), 
                                        strPropRsrc).toList();
                        
                        for(Statement intDocRefStmt : intDocRefList)
                        {
                            Resource intDocRefRsrc = intDocRefStmt.getSubject();
                            // References other than this one are deleted together with their
                            // string property: every statement with either resource as subject or
                            // object is removed. This leaves this reference as the only one using
                            // that file name. Both lists were materialised with toList, so
                            // removing statements inside the loops does not disturb an open model
                            // iterator.
                            if(!intDocRefRsrc.getURI().equals(getUri())) {
                                jenaOntModel.removeAll((Resource) null, (Property) null, strPropRsrc);
                                jenaOntModel.removeAll(strPropRsrc, (Property) null, (RDFNode) null);
                                jenaOntModel.removeAll((Resource) null, (Property) null, intDocRefRsrc);
                                jenaOntModel.removeAll(intDocRefRsrc, (Property) null, (RDFNode) null);
                            }
                        }
                    }
                }
            }
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class EntityPropertyItem
    {
        public List<CoinsObjectItem> getPropertyBelongsTo()
        {
            // Owners come from two routes. The first is the forward propertyBelongsTo links, kept
            // even when repeated. The second is any individual linking to this property through
            // hasProperties or one of the properties CoinsPropertyItem.getItems returns for it;
            // owners from that route are added only if not already listed. Uncached owner URIs add
            // null entries.
            List<CoinsObjectItem> ownersList = new ArrayList<>();
            
            StmtIterator propertyBelongsToStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#propertyBelongsTo"), (RDFNode) null);
            while(propertyBelongsToStatements.hasNext())
            {
                Statement nextPropertyBelongsToStatement = propertyBelongsToStatements.next();
                Resource propertyBelongsToResource = nextPropertyBelongsToStatement.getObject().asResource();
                CoinsObjectItem ownerItem = CoinsObjectItem.getItem(propertyBelongsToResource.getURI());
                ownersList.add(ownerItem);
            }
            
            // A property of a property: check the hasProperties property:
            // Get all the sub properties:     
            ObservableList<CoinsPropertyItem> items = CoinsPropertyItem.getItems(CoinsPropertyItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"));
            // Copied into an ArrayList so that putting hasProperties itself at the front does not
            // alter the list getItems returned; hasProperties is therefore checked first.
            List<CoinsPropertyItem> propertyItems = new ArrayList<>(items);
            propertyItems.add(0, CoinsPropertyItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"));
            for(CoinsPropertyItem propertyItem : propertyItems)
            {
                StmtIterator hasPropertiesStatements = 
                        jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty(propertyItem.getUri()), resource);
                while(hasPropertiesStatements.hasNext())
                {
                    Statement nextHasPropertiesStatement = hasPropertiesStatements.next();
                    Resource hasPropertiesResource = nextHasPropertiesStatement.getSubject();
                    CoinsObjectItem ownerItem = CoinsObjectItem.getItem(hasPropertiesResource.getURI());
                    if(!ownersList.contains(ownerItem))
                    {
                        ownersList.add(ownerItem);
                    }
                }
            }
            
            return ownersList;
        }
        
        public void addPropertyBelongsTo(CoinsObjectItem value)
        {
            // Adds a forward propertyBelongsTo link only when the value is not already an owner by
            // any route. Example: if the value already links here through hasProperties, nothing
            // is written. Null is ignored.
            if(value != null) 
            {
                List<CoinsObjectItem> ownersList = getPropertyBelongsTo();
                if(!ownersList.contains(value))
                {
                    jenaOntModel.add(
                            jenaOntModel.createStatement(
                                    resource, 
                                    jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#propertyBelongsTo"), 
                                    jenaOntModel.getResource(value.getUri())));
                }
            }
        }
        
        public void removePropertyBelongsTo(CoinsObjectItem value)
        {
            // Acts only when the value is currently an owner. It then removes the forward link and
            // every hasProperties-family link from the value to this property, so
            // getPropertyBelongsTo no longer reports the value by either route.
            if(value != null) 
            {
                List<CoinsObjectItem> ownersList = getPropertyBelongsTo();
                if(ownersList.contains(value))
                {
                    jenaOntModel.remove(
                            resource, 
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#propertyBelongsTo"), 
                            jenaOntModel.getResource(value.getUri()));
                    
                    // A property of a property: check the hasProperties property:
                    // Get all the sub properties:     
                    ObservableList<CoinsPropertyItem> items = 
                            CoinsPropertyItem.getItems(CoinsPropertyItem.getItem(
                                    "http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"));
                    List<CoinsPropertyItem> propertyItems = new ArrayList<>(items);
                    propertyItems.add(0, CoinsPropertyItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#hasProperties"));
                    for(CoinsPropertyItem propertyItem : propertyItems)
                    {
                        jenaOntModel.remove(
                                jenaOntModel.getResource(value.getUri()), 
                                jenaOntModel.getProperty(propertyItem.getUri()), 
                                resource);
                    }
                }
            }
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class SimplePropertyItem extends EntityPropertyItem
    {
        @Override
        public List<CoinsObjectItem> getPropertyBelongsTo()
        {
            // When the usual routes find no owner and this is a string property, falls back to
            // individuals that use it as a document reference feature value. The StringProperty
            // made by setDocumentReferenceFeature is such a value: it has no propertyBelongsTo or
            // hasProperties link. The feature list matches the predicates the document reference
            // views read and write.
            List<CoinsObjectItem> propertyBelongsToItems = super.getPropertyBelongsTo();
            
            if(propertyBelongsToItems.isEmpty())
            {
                if(isStringProperty())
                {
                    String[] features = {
                        "http://www.coinsweb.nl/cbim-2.0.rdf#checksumFile",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#checksumFileAlgorithm",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#checksumUri",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#checksumUriAlgorithm",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#documentFragment",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#documentMimeType",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#documentType",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#documentUri",
                        "http://www.coinsweb.nl/cbim-2.0.rdf#filePath"
                    };

                    for(String feature : features)
                    {
                        StmtIterator featureStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty(feature), resource);
                        while(featureStatements.hasNext())
                        {
                            Statement nextfeatureStatement = featureStatements.next();
                            Resource featureResource = nextfeatureStatement.getSubject();
                            CoinsObjectItem ownerItem =  CoinsObjectItem.getItem(featureResource.getURI());
                            if(!propertyBelongsToItems.contains(ownerItem))
                            {
                                propertyBelongsToItems.add(ownerItem);
                            }
                        }
                    }
                }
            }
            
            return propertyBelongsToItems;
        }

        // --------------------------------------------------------------------
        
        public Object getDatatypeValue()
        {
            // Reads the first datatypeValue statement and converts it by datatype: xsd:boolean to
            // Boolean, xsd:dateTime to XSDDateTime, xsd:float to Float, xsd:int to Integer and
            // xsd:string to String. Returns null when the value is missing or is not a literal.
            Object datatypeValue = null;
            StmtIterator datatypeValueStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), (RDFNode) null);
            if(datatypeValueStatements.hasNext())
            {
                Statement nextDatatypeValueStatement = datatypeValueStatements.next();
                RDFNode valueObject = nextDatatypeValueStatement.getObject();
                if(valueObject.isLiteral())
                {
                    Literal literalValue = valueObject.asLiteral();   

                    String datatypeUri;
                    // A literal without a datatype is handled as xsd:string.
                    if(literalValue.getDatatype() == null) {
                        datatypeUri = "http://www.w3.org/2001/XMLSchema#string";
                    }
                    else {
                        datatypeUri = literalValue.getDatatype().getURI();
                    }
                    
                    switch(datatypeUri) 
                    {
                        case "http://www.w3.org/2001/XMLSchema#boolean":
                            datatypeValue = literalValue.getBoolean();
                            break;

                        case "http://www.w3.org/2001/XMLSchema#dateTime":
                            Object value = literalValue.getValue();
                            // The dateTime case returns null unless the literal's value is an
                            // XSDDateTime.
                            if(value instanceof XSDDateTime) {
                                datatypeValue = value;
                            }
                            else {
                                datatypeValue = null;
                            }
                            break;

                        case "http://www.w3.org/2001/XMLSchema#float":
                            datatypeValue = literalValue.getFloat();
                            break;

                        case "http://www.w3.org/2001/XMLSchema#int":
                            datatypeValue = literalValue.getInt();
                            break;

                        case "http://www.w3.org/2001/XMLSchema#string":
                            datatypeValue = literalValue.getString();
                            break;

                        // Any other datatype yields its datatype URI instead of a value. Example:
                        // a literal typed xsd:integer, not xsd:int, returns that datatype's URI
                        // string.
                        default:
                            datatypeValue = literalValue.getDatatype().getURI();
                            break;                            
                    }
                }
            }
            return datatypeValue;
        }
        
        // ---------------------------------------------------------------------
        
        public void setDatatypeValue(Object value)
        {
            // Every datatypeValue statement is removed first, so at most one remains. The value's
            // runtime type then picks the literal, and a value of any other type, null included,
            // leaves the property empty.
            jenaOntModel.removeAll(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), (RDFNode) null);
            
            if(value instanceof String)
            {
                // createTypedLiteral maps String, Boolean, Integer and Float to xsd:string,
                // xsd:boolean, xsd:int and xsd:float, which are the datatypes getDatatypeValue
                // reads back.
                Literal stringTypedLiteral = jenaOntModel.createTypedLiteral((String) value);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), 
                                stringTypedLiteral));
            }
            else if(value instanceof Boolean)
            {
                Literal booleanTypedLiteral = jenaOntModel.createTypedLiteral((Boolean) value);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), 
                                booleanTypedLiteral));
            }
            else if(value instanceof Integer)
            {
                Literal integerTypedLiteral = jenaOntModel.createTypedLiteral((Integer) value);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), 
                                integerTypedLiteral));
            }
            else if(value instanceof Float)
            {             
                Literal floatTypedLiteral = jenaOntModel.createTypedLiteral((Float) value);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), 
                                floatTypedLiteral));
            }
            else if(value instanceof LocalDateTime)
            {
                LocalDateTime localDateTime = (LocalDateTime) value;
                // The LocalDateTime is taken as a UTC time and passed through a Calendar to build
                // an xsd:dateTime literal, the same conversion that setCreationDate performs.
                Instant instant = localDateTime.toInstant(ZoneOffset.UTC);
                
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(Date.from(instant));
                
                XSDDateTime dateTime = new XSDDateTime(calendar);
                Literal dateTimeLiteral = jenaOntModel.createTypedLiteral(dateTime, XSDDatatype.XSDdateTime);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), 
                                dateTimeLiteral));
            }
        }
        
        // --------------------------------------------------------------------
        
        public String getPropertyType()
        {
            // Returns the first simple-property class URI met while iterating the class set, or
            // null when none is present; a bare SimpleProperty is one such case. The set is a
            // HashSet, so when it holds several of these URIs, which one is returned is not fixed.
            Iterator<String> classUriSetIterator = getClassUriSet().iterator();
            while(classUriSetIterator.hasNext())
            {
                switch(classUriSetIterator.next()) 
                {
                    case "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty":
                        return "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty";

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty":
                        return "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty";

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty":
                        return "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty";

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty":
                        return "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty";

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty":
                        return "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty";
                        
                    case "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty":
                        return "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty";
                }
            }
            return null;
        }
        
        // --------------------------------------------------------------------
        
        public void remove()
        {
            // Removes every statement that has this property as object, which unlinks it from its
            // owners, and then every statement that has it as subject. The item itself stays in
            // the static cache.
            jenaOntModel.removeAll((Resource) null, (Property) null, resource);
            jenaOntModel.removeAll(resource, (Property) null, (RDFNode) null);
        }
        
        // --------------------------------------------------------------------
        
        public String getDatatypeValueLexical()
        {
            // Gives the text form of the value getDatatypeValue reads; for example, Boolean true
            // gives "true" and a float 1.5 gives "1.5". Returns null when the value is missing or
            // not a literal.
            String datatypeValue = null;
            StmtIterator datatypeValueStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#datatypeValue"), (RDFNode) null);
            if(datatypeValueStatements.hasNext())
            {
                Statement nextDatatypeValueStatement = datatypeValueStatements.next();
                RDFNode valueObject = nextDatatypeValueStatement.getObject();
                if(valueObject.isLiteral())
                {
                    Literal literalValue = valueObject.asLiteral();   

                    String datatypeUri;
                    if(literalValue.getDatatype() == null) {
                        datatypeUri = "http://www.w3.org/2001/XMLSchema#string";
                    }
                    else {
                        datatypeUri = literalValue.getDatatype().getURI();
                    }
                    
                    switch(datatypeUri) 
                    {
                        case "http://www.w3.org/2001/XMLSchema#boolean":
                            datatypeValue = String.valueOf(literalValue.getBoolean());
                            break;

                        case "http://www.w3.org/2001/XMLSchema#dateTime":
                            String lexicalForm = literalValue.getLexicalForm();
                            // dateTime values keep only the date part before 'T': a lexical form
                            // YYYY-MM-DDThh:mm:ssZ becomes YYYY-MM-DD.
                            datatypeValue = lexicalForm.substring(0, lexicalForm.indexOf('T'));
                            break;

                        case "http://www.w3.org/2001/XMLSchema#float":
                            datatypeValue = String.valueOf(literalValue.getFloat());
                            break;

                        case "http://www.w3.org/2001/XMLSchema#int":
                            datatypeValue = String.valueOf(literalValue.getInt());
                            break;

                        case "http://www.w3.org/2001/XMLSchema#string":
                            datatypeValue = literalValue.getString();
                            break;

                        default:
                            // As in getDatatypeValue, an unlisted datatype yields its URI rather
                            // than the literal's text.
                            datatypeValue = literalValue.getDatatype().getURI();
                            break;                            
                    }
                }
            }
            return datatypeValue;
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class ComplexPropertyItem extends EntityPropertyItem
    {
        public CoinsObjectItem getObjectValue()
        {
            // Returns the item for the first objectValue, which must be a resource, or null when
            // none is set.
            StmtIterator objectValueStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#objectValue"), (RDFNode) null);
            if(objectValueStatements.hasNext()) 
            {
                Statement nextObjectValueStatement = objectValueStatements.next();
                return CoinsObjectItem.getItem(nextObjectValueStatement.getObject().asResource().getURI());
            }
            
            return null;
        }
        
        public CoinsClassItem getPropertyType()
        {
            // Only the first rdf:type statement listed is examined, and the superclass-expanded
            // class set is not used. A type outside the four named kinds maps to the general
            // ComplexProperty class; a property with no type gives null.
            StmtIterator typeStatements = jenaOntModel.listStatements(resource, RDF.type, (RDFNode) null);
            if(typeStatements.hasNext()) 
            {
                Statement nextTypeStatement = typeStatements.next();
                Resource typeResource = nextTypeStatement.getObject().asResource();
                
                switch(typeResource.getURI())
                {
                    case "http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator":
                        return CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator");

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty":
                        return CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty");

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty":
                        return CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty");

                    case "http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty":
                        return CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty");
                    
                    default:
                        return CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty");
                }
            }
            
            return null;
        }
        
        public void setObjectValue(CoinsObjectItem selectedItem)
        {
            // Removes one existing objectValue statement, the first listed, then links the new
            // item; null only removes.
            StmtIterator objectValueStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#objectValue"), (RDFNode) null);
            if(objectValueStatements.hasNext()) 
            {
                Statement nextObjectValueStatement = objectValueStatements.next();
                jenaOntModel.remove(nextObjectValueStatement);
            }
            
            if(selectedItem != null) 
            {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#objectValue"), 
                                jenaOntModel.getResource(selectedItem.getUri())));
            }
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class AssemblyItem
    {
        public List<CoinsObjectItem> getHasContainsRelation()
        {
            // Forward hasContainsRelation values followed by relations whose hasAssembly points at
            // this assembly. Duplicates are kept, and uncached URIs add null entries.
            List<CoinsObjectItem> containsRelations = new ArrayList<>();
            
            // hasContainsRelation:
            StmtIterator hasContainsRelationStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasContainsRelation"), (RDFNode) null);
            while(hasContainsRelationStatements.hasNext())
            {
                Statement nextHasContainsRelationStatement = hasContainsRelationStatements.next();
                Resource nextHasContainsRelationResource = (Resource) nextHasContainsRelationStatement.getObject();
                CoinsObjectItem individual = CoinsObjectItem.getItem(nextHasContainsRelationResource.getURI());
                containsRelations.add(individual);
            }
            
            // hasAssembly:
            StmtIterator hasAssemblyStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasAssembly"), resource);
            while(hasAssemblyStatements.hasNext())
            {
                Statement nextHasAssemblyStatement = hasAssemblyStatements.next();
                Resource nextHasAssemblyResource = nextHasAssemblyStatement.getSubject();
                
                CoinsObjectItem individual = CoinsObjectItem.getItem(nextHasAssemblyResource.getURI());
                containsRelations.add(individual);
            }
            
            return containsRelations;
        }
        
        public void addHasContainsRelation(CoinsObjectItem containsRelation)
        {
            // Forward hasContainsRelation only; the relation's hasAssembly side is not written.
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasContainsRelation"), 
                            jenaOntModel.getResource(containsRelation.getUri())));
        }
        
        public void removeHasContainsRelation(CoinsObjectItem containsRelation)
        {
            // Removes both directions: this assembly's hasContainsRelation to the relation and the
            // relation's hasAssembly back to this assembly.
            StmtIterator hasContainsRelationStatements = 
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasContainsRelation"), jenaOntModel.getResource(containsRelation.getUri()));
            if(hasContainsRelationStatements.hasNext()) {
                Statement statement = hasContainsRelationStatements.next();
                jenaOntModel.remove(statement);
            }
            
            StmtIterator hasAssemblyStatements = 
                    jenaOntModel.listStatements(jenaOntModel.getResource(containsRelation.getUri()), jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasAssembly"), resource);
            if(hasAssemblyStatements.hasNext()) {
                Statement statement = hasAssemblyStatements.next();
                jenaOntModel.remove(statement);
            }
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class PartItem
    {
        public List<CoinsObjectItem> partOf()
        {
            // Collects the objects of forward partOf links plus the subjects of hasPart links
            // pointing here. Uncached URIs are skipped, and duplicates are kept.
            List<CoinsObjectItem> partOfs = new ArrayList<>();
            
            // partOf:
            StmtIterator partOfStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#partOf"), (RDFNode) null);
            while(partOfStatements.hasNext())
            {
                Statement nextPartOfStatement = partOfStatements.next();
                Resource nextPartOfResource = (Resource) nextPartOfStatement.getObject();
                CoinsObjectItem partOfItem = CoinsObjectItem.getItem(nextPartOfResource.getURI());
                if(partOfItem != null) {
                    partOfs.add(partOfItem);
                }
            }
            
            // hasPart:
            StmtIterator hasPartStatements = jenaOntModel.listStatements((Resource) null, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#hasPart"), resource);
            while(hasPartStatements.hasNext())
            {
                Statement nextHasPartStatement = hasPartStatements.next();
                Resource nextHasPartResource = nextHasPartStatement.getSubject();
                
                CoinsObjectItem nextHasPartItem = CoinsObjectItem.getItem(nextHasPartResource.getURI());
                if(nextHasPartItem != null) {
                    partOfs.add(nextHasPartItem);
                }
            }
            
            return partOfs;
        }
        
        public void addPartOf(CoinsObjectItem containsRelation)
        {
            // Forward partOf only; partOf() also finds relations that point here through hasPart.
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#partOf"), 
                            jenaOntModel.getResource(containsRelation.getUri())));
        }
        
        public void removePartOf(CoinsObjectItem containsRelation)
        {
            // Removes only the forward partOf triple. A hasPart link from the other side is left,
            // so partOf() can still report that relation.
            jenaOntModel.remove(jenaOntModel.createStatement(
                    resource,
                    jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#partOf"), 
                    jenaOntModel.getResource(containsRelation.getUri())));
        }
    }
    
    // ---------------------------------------------------------------------
    
    public class CartesianLocatorItem
    {
        public CoinsObjectItem getTranslation()
        {
            // Returns the first translation value, which must be a resource, or null when none is
            // set.
            StmtIterator translationStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#translation"), (RDFNode) null);
            if(translationStatements.hasNext())
            {
                Statement nextTranslationStatement = translationStatements.next();
                Resource nextTranslationResource = (Resource) nextTranslationStatement.getObject();
                return CoinsObjectItem.getItem(nextTranslationResource.getURI());
            }
            return null;
        }
        
        public CoinsObjectItem getPrimaryOrientation()
        {
            // First primaryOrientation value, or null.
            StmtIterator primaryOrientationStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#primaryOrientation"), (RDFNode) null);
            if(primaryOrientationStatements.hasNext())
            {
                Statement nextPrimaryOrientationStatement = primaryOrientationStatements.next();
                Resource nextPrimaryOrientationResource = (Resource) nextPrimaryOrientationStatement.getObject();
                return CoinsObjectItem.getItem(nextPrimaryOrientationResource.getURI());
            }
            return null;
        }
        
        public CoinsObjectItem getSecondaryOrientation()
        {
            // First secondaryOrientation value, or null.
            StmtIterator secondaryOrientationStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#secondaryOrientation"), (RDFNode) null);
            if(secondaryOrientationStatements.hasNext())
            {
                Statement nextSecondaryOrientationStatement = secondaryOrientationStatements.next();
                Resource nextSecondaryOrientationResource = (Resource) nextSecondaryOrientationStatement.getObject();
                return CoinsObjectItem.getItem(nextSecondaryOrientationResource.getURI());
            }
            return null;
        }
        
        public void setTranslation(CoinsObjectItem translationItem)
        {
            // Removes the first translation statement found, then adds the new link; null only
            // removes.
            StmtIterator translationStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#translation"), (RDFNode) null);
            if(translationStatements.hasNext())
            {
                Statement oldStatement = translationStatements.next();
                jenaOntModel.remove(oldStatement);
            }
            
            if(translationItem != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#translation"), 
                                jenaOntModel.getResource(translationItem.getUri())));
            }
        }
        
        public void setPrimaryOrientation(CoinsObjectItem primaryOrientationItem)
        {
            // Same remove-then-add steps as setTranslation, for primaryOrientation.
            StmtIterator primaryOrientationStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#primaryOrientation"), (RDFNode) null);
            if(primaryOrientationStatements.hasNext())
            {
                Statement oldStatement = primaryOrientationStatements.next();
                jenaOntModel.remove(oldStatement);
            }
            
            if(primaryOrientationItem != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#primaryOrientation"), 
                                jenaOntModel.getResource(primaryOrientationItem.getUri())));
            }
        }
        
        public void setSecondaryOrientation(CoinsObjectItem secondaryOrientationItem)
        {
            // Same remove-then-add steps, for secondaryOrientation.
            StmtIterator secondaryOrientationStatements = jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#secondaryOrientation"), (RDFNode) null);
            if(secondaryOrientationStatements.hasNext())
            {
                Statement oldStatement = secondaryOrientationStatements.next();
                jenaOntModel.remove(oldStatement);
            }
            
            if(secondaryOrientationItem != null) {
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#secondaryOrientation"), 
                                jenaOntModel.getResource(secondaryOrientationItem.getUri())));
            }
        }
    }
    
    // -----------------------------------------------------------------
    
    public class VectorItem
    {
        public void setXCoordinate(Float xCoordinate)
        {
            // Removes the first xCoordinate statement found, then stores the new value as a Float
            // literal typed xsd:float; null only removes.
            StmtIterator listXCoordinateStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#xCoordinate"), (RDFNode) null);
            if(listXCoordinateStatements.hasNext())
            {
                Statement oldStatement = listXCoordinateStatements.next();
                jenaOntModel.remove(oldStatement);
            }
                        
            if(xCoordinate != null) {
                Literal floatTypedLiteral = jenaOntModel.createTypedLiteral(xCoordinate);                
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#xCoordinate"), 
                                floatTypedLiteral));
            }
        }
        
        public void setYCoordinate(Float yCoordinate)
        {
            // Same steps as setXCoordinate, for yCoordinate.
            StmtIterator listYCoordinateStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#yCoordinate"), (RDFNode) null);
            if(listYCoordinateStatements.hasNext())
            {
                Statement oldStatement = listYCoordinateStatements.next();
                jenaOntModel.remove(oldStatement);
            }
            
            if(yCoordinate != null) {
                Literal floatTypedLiteral = jenaOntModel.createTypedLiteral(yCoordinate);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#yCoordinate"), 
                                floatTypedLiteral));
            }
        }
        
        public void setZCoordinate(Float zCoordinate)
        {
            // Same steps as setXCoordinate, for zCoordinate.
            StmtIterator listZCoordinateStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#zCoordinate"), (RDFNode) null);
            if(listZCoordinateStatements.hasNext())
            {
                Statement oldStatement = listZCoordinateStatements.next();
                jenaOntModel.remove(oldStatement);
            }
            
            if(zCoordinate != null) {
                Literal floatTypedLiteral = jenaOntModel.createTypedLiteral(zCoordinate);
                jenaOntModel.add(
                        jenaOntModel.createStatement(
                                resource, 
                                jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#zCoordinate"), 
                                floatTypedLiteral));
            }
        }
        
        public Float getXCoordinate()
        {
            // Returns the first xCoordinate as a Float, or null when it is unset; the value must
            // be a literal that getFloat can read.
            StmtIterator listXCoordinateStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#xCoordinate"), (RDFNode) null);
            if(listXCoordinateStatements.hasNext())
            {
                Statement statement = listXCoordinateStatements.next();
                Literal xCoordinateLiteral = statement.getObject().asLiteral();
                return xCoordinateLiteral.getFloat();
            }
            
            return null;
        }
        
        public Float getYCoordinate()
        {
            // As getXCoordinate, for yCoordinate.
            StmtIterator listYCoordinateStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#yCoordinate"), (RDFNode) null);
            if(listYCoordinateStatements.hasNext())
            {
                Statement statement = listYCoordinateStatements.next();
                Literal yCoordinateLiteral = statement.getObject().asLiteral();
                return yCoordinateLiteral.getFloat();
            }
            
            return null;
        }
        
        public Float getZCoordinate()
        {
            // As getXCoordinate, for zCoordinate.
            StmtIterator listZCoordinateStatements =
                    jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#zCoordinate"), (RDFNode) null);
            if(listZCoordinateStatements.hasNext())
            {
                Statement statement = listZCoordinateStatements.next();
                Literal zCoordinateLiteral = statement.getObject().asLiteral();
                return zCoordinateLiteral.getFloat();
            }
            
            return null;
        }
    }

    // -----------------------------------------------------------------
          
    public AbstractCoinsObject getCoinsObject()
    {
        return coinsObject;
    }
    
    @Override
    public String getUri()
    {
        // Null for items without an SDK object, such as those built from a name alone.
        return coinsObject != null ?
            coinsObject.getUri() : null;
    }
    
    @Override
    public String getNamespace()
    {
        // Returns the part before '#', without the '#', or the whole URI when it has no '#'.
        // Example: ns#Pump.2 gives ns. parse, by contrast, keeps the '#' when choosing a model.
        String uri = getUri();
        if(uri != null)
        {
            return uri.indexOf('#') >= 0 ?
                   uri.substring(0, uri.indexOf('#')) : uri;
        }
        return null;
    }

    @Override
    public String getLocalId()
    {
        String uri = getUri();
        
        // Returns the text after the first '#'. With no '#', indexOf gives -1, so the whole URI is
        // returned. Example: ns#Pump.2 gives Pump.2.
        return uri != null ?
                uri.substring(uri.indexOf('#') + 1) : null;
    }

    // -----------------------------------------------------------------
  
    public Integer getVersionId()
    {
        // Prefers an explicit versionID literal. Otherwise it parses the text after the last dot
        // of the local id and, as a side effect, stores the result as versionID, so later calls
        // read the statement instead. Examples: local id Pump.3 returns 3 and writes versionID 3,
        // while Pump.v2 and Pump return null and write nothing.
        StmtIterator versionIdStatements = 
                jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#versionID"), (RDFNode) null);
        if(versionIdStatements.hasNext())
        {
            Statement nextVersionIdStatement = versionIdStatements.next();
            Literal versionIdLiteral = nextVersionIdStatement.getObject().asLiteral();
            return versionIdLiteral.getInt();
        }
        else 
        {
            // If the local id ends with a dot (.) and number,
            // then that number is the version id:
            // <name>.<version-id>
            // Try to parse the version id from the local id:
            String localId = getLocalId();
            if(localId != null) 
            {
                int lastIndexOfDot = localId.lastIndexOf('.');
                if(lastIndexOfDot >= 0)
                {
                    // Try to parse the string after the dot as an integer:
                    String versionIdField = localId.substring(lastIndexOfDot + 1);
                    try {
                        int versionId = Integer.parseInt(versionIdField);

                        // If successful, then set the Version ID property:
                        setVersionId(versionId);
                        
                        // and return the parsed integer:
                        return versionId;
                    }
                    catch(NumberFormatException e) {
                        // Do nothing, the user has set a dot in the local ID. 
                    }
                }
            }
            return null;
        }
    }
     
    // -----------------------------------------------------------------
    
    public void setVersionId(Integer versionID)
    {
        // Removes the first versionID statement found before adding; null only removes it. The
        // value is stored as a typed int literal, which getVersionId reads back with getInt.
        StmtIterator versionIdStatements = 
                jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#versionID"), (RDFNode) null);
        if(versionIdStatements.hasNext())
        {
            Statement nextVersionIdStatement = versionIdStatements.next();
            jenaOntModel.remove(nextVersionIdStatement);
        }
        
        if(versionID != null) {
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource, 
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#versionID"), 
                            jenaOntModel.createTypedLiteral(versionID)));
        }
    }
    
    // -----------------------------------------------------------------
    
    public CoinsObjectItem getNextTrunkVersion()
    {
        // Follows the first nextTrunkVersion link, which createNextTrunkVersion writes; null when
        // this item has no successor.
        StmtIterator nextTrunkVersionStatements = 
                jenaOntModel.listStatements(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#nextTrunkVersion"), (RDFNode) null);
        if(nextTrunkVersionStatements.hasNext())
        {
            Statement nextNextTrunkVersionStatement = nextTrunkVersionStatements.next();
            Resource objectResource = nextNextTrunkVersionStatement.getObject().asResource();
            return CoinsObjectItem.getItem(objectResource.getURI());
        }
        else {
            return null;
        }        
    }
    
    // -----------------------------------------------------------------
    
    public CoinsObjectItem createNextTrunkVersion()
    {   
        // Marks this item expired before copying, which also resets its class set. The copy below
        // leaves out the ExpiredEntity type, so the new version does not start out expired.
        if(!isExpiredEntity()) {
            setExpiredEntity(true);
        }
        
        // Get the local name:
        String localId = getLocalId();        
        // Without a URI there is no local id; only the expiry mark is applied, and the method
        // returns null.
        if(localId != null)
        {
            // <entity>.<version-id>
            Integer versionId = 0;
            
            // #
            String nextVersionUri = getNamespace() + "#";
            
            // Next URI = namespace + '#' + base + '.' + (n+1). Examples: local id Pump.3 becomes
            // Pump.4, Pump becomes Pump.1, and Pump.x, whose suffix is not a number, becomes
            // Pump.x.1.
            int lastIndexOfDot = localId.lastIndexOf('.');
            if(lastIndexOfDot >= 0) 
            {
                String versionIdField = localId.substring(lastIndexOfDot + 1);
                try {
                    versionId = Integer.parseInt(versionIdField);                    
                    nextVersionUri = nextVersionUri + localId.substring(0, lastIndexOfDot) + "." + ++versionId;
                } 
                catch(NumberFormatException e)
                {
                    // The local name ends with a dot, but no version id is present:
                    nextVersionUri = nextVersionUri + localId + "." + ++versionId;
                }
            }
            else {
                // The local name does not contain a dot:
                nextVersionUri = nextVersionUri + localId + "." + ++versionId;
            }
            
            // Create the new revision of the entity:
            CoinsClassItem staticTypeClassItem = getStaticTypeClassItem();
            // The new individual is created from the static type's class item. The original's
            // other rdf:type statements arrive with the copy below.
            CoinsObjectItem newInstance = staticTypeClassItem.newInstance(nextVersionUri);
            newInstance.setCoinsContainerObject(true);
            
            // Removes the first creationDate and creator statements the new instance already has,
            // so the values copied from the original below end up as its only ones.
            StmtIterator creationDateStatementsIterator = jenaOntModel.listStatements(newInstance.resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creationDate"), (RDFNode) null);
            if(creationDateStatementsIterator.hasNext()) {
                jenaOntModel.remove(creationDateStatementsIterator.next());
            }
            
            StmtIterator creatorStatementsIterator = jenaOntModel.listStatements(newInstance.resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creator"), (RDFNode) null);
            if(creatorStatementsIterator.hasNext()) {
                jenaOntModel.remove(creatorStatementsIterator.next());
            }
            
            // Outgoing statements are collected into a list first, because adding statements to
            // the model while a Jena iterator over it is open would disturb the iteration.
            List<Statement> statements = new ArrayList<>();
            StmtIterator statementsIterator = jenaOntModel.listStatements(resource, (Property) null, (RDFNode) null);
            while(statementsIterator.hasNext()) {
                statements.add(statementsIterator.next());
            }
            
            statements.stream().forEach((Statement statement) -> {   
                RDFNode object = statement.getObject();
                // Copies literals and URI-valued resources, leaving out only the ExpiredEntity
                // value. The new version thus keeps all other types and property values, including
                // the original's name, creationDate and creator.
                if(object.isLiteral() || (object.isResource() && 
                        !object.asResource().getURI().equals("http://www.coinsweb.nl/cbim-2.0.rdf#ExpiredEntity"))) 
                {
                    // Copy the statement to the new version, except the ExpiredEntity type:
                    jenaOntModel.add(
                            jenaOntModel.createStatement(
                                    newInstance.resource, 
                                    statement.getPredicate(), 
                                    statement.getObject()));
                }
            });            
            
            // Incoming links are mirrored. For each statement pointing at the original, and each
            // property of the static type declared inverse of that statement's predicate, the new
            // version gets an outgoing link to the statement's subject. The original incoming
            // statements themselves still point at the old version.
            List<Statement> inverseStatements = new ArrayList<>();
            StmtIterator inverseStatementsIterator = jenaOntModel.listStatements((Resource) null, (Property) null, this.resource);
            while(inverseStatementsIterator.hasNext()) {
                inverseStatements.add(inverseStatementsIterator.next());
            }
            
            inverseStatements.stream().forEach((Statement statement) -> {
                List<OntProperty> ontProperties = staticTypeClassItem.listProperties(false);
                for(OntProperty ontProperty : ontProperties) 
                {
                    if(ontProperty.isInverseOf(statement.getPredicate())) 
                    {
                        jenaOntModel.add(
                                jenaOntModel.createStatement(
                                        newInstance.resource,
                                        ontProperty, 
                                        statement.getSubject()));
                    }
                }
            });            
            
            // Set the link from the original object to the newly created object:
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource, 
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#nextTrunkVersion"), 
                            jenaOntModel.getResource(newInstance.getUri())));
            
            return newInstance;
        }
        
        return null;        
    }

    // -----------------------------------------------------------------
    
    public void delete()
    {
        // Passes this item's URI to deleteItem, which removes the individual's statements, drops
        // the cache entry and refreshes the object tree.
        deleteItem(getUri());
    }
    
    // -----------------------------------------------------------------
    
    public String getName()
    {
        // getProperty returns one cbim:name statement or null, and the name is that statement's
        // string. An item with no model has no name.
        String name = null;
        
        if(jenaOntModel != null)
        {
            Statement nameStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#name"));
            if(nameStatement != null) {
                name = nameStatement.getString();
            }
        }

        return name;
    }

    // -----------------------------------------------------------------
    
    public void setName(String newName)
    {
        // Replaces the name by removing the existing statement and adding a typed string literal.
        // Null or an empty string leaves no name, so toString falls back to the next candidate.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement nameStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#name"));
        if(nameStatement != null) {
            jenaOntModel.remove(nameStatement);
        }
        
        if(newName != null && !newName.isEmpty()) {
            Literal nameTypedLiteral = jenaOntModel.createTypedLiteral(newName);
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#name"),
                            nameTypedLiteral));
        }
    }
    
    // -----------------------------------------------------------------
    
    public String getUserID()
    {
        // Reads the one cbim:userID statement getProperty returns; null when there is no model or
        // no statement.
        String userID = null;
        
        if(jenaOntModel != null)
        {
            Statement userIDStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#userID"));
            if(userIDStatement != null) {
                userID = userIDStatement.getString();
            }
        }

        return userID;
    }

    // -----------------------------------------------------------------
    
    public void setUserID(String newUserID)
    {
        // Replaces the user ID in the same way setName replaces the name; null or empty clears it.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement userIDStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#userID"));
        if(userIDStatement != null) {
            jenaOntModel.remove(userIDStatement);
        }
        
        if(newUserID != null && !newUserID.isEmpty()) {
            Literal userIDTypedLiteral = jenaOntModel.createTypedLiteral(newUserID);
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#userID"),
                            userIDTypedLiteral));
        }
    }
    
    // -----------------------------------------------------------------
    
    public String getDescription()
    {
        // Reads the cbim:description string, or null when there is no model or no statement.
        String description = null;
        
        if(jenaOntModel != null)
        {
            Statement descriptionStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#description"));
            if(descriptionStatement != null) {
                description = descriptionStatement.getString();
            }
        }
        
        return description;
    }
    
    // -----------------------------------------------------------------
    
    public void setDescription(String newDescription)
    {
        // Replaces the description; null or an empty string removes it without adding a new one.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement descriptionStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#description"));
        if(descriptionStatement != null) {
            jenaOntModel.remove(descriptionStatement);
        }
        
        if(newDescription != null && !newDescription.isEmpty()) {
            Literal descriptionTypedLiteral = jenaOntModel.createTypedLiteral(newDescription);
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#description"),
                            descriptionTypedLiteral));
        }
    }
    
    // -----------------------------------------------------------------
    
    public LocalDateTime getCreationDate()
    {
        // Builds the LocalDateTime from the literal's year-to-second fields with no time-zone
        // conversion. A DatatypeFormatException is printed to standard error, and null is
        // returned.
        LocalDateTime creationDate = null;
        
        if(jenaOntModel != null )
         {
            Statement creationDateStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creationDate"));
            if(creationDateStatement != null) 
            {
                try {
                    Literal creationDateLiteral = creationDateStatement.getObject().asLiteral();
                    XSDDateTime value = (XSDDateTime) creationDateLiteral.getValue();
                    creationDate = LocalDateTime.of(value.getYears(), value.getMonths(), 
                            value.getDays(), value.getHours(), value.getMinutes(), value.getFullSeconds());
                } 
                catch(DatatypeFormatException e) { 
                    System.err.println(e.getMessage()); 
                }
            }
        }
        
        return creationDate;
    }
    
    // -----------------------------------------------------------------

    public void setCreationDate(LocalDateTime newCreationDate)
    {
        // Replaces the creationDate. The LocalDateTime is taken as UTC and converted through a
        // Calendar to an xsd:dateTime literal; null only removes.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement creationDateStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creationDate"));
        if(creationDateStatement != null) {
            jenaOntModel.remove(creationDateStatement);
        }
        
        if(newCreationDate != null) 
        {
            Instant instant = newCreationDate.toInstant(ZoneOffset.UTC);
            
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Date.from(instant));
            
            XSDDateTime dateTime = new XSDDateTime(calendar);
            Literal dateTimeLiteral = jenaOntModel.createTypedLiteral(dateTime, XSDDatatype.XSDdateTime);
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creationDate"),
                            dateTimeLiteral));
        }
    }
    
    // -----------------------------------------------------------------
    
    public CoinsObjectItem getCreator() 
    {
        // The creator value must be a resource and is looked up in the item cache. Null is
        // returned when there is no model, no statement or no cached item.
        if(jenaOntModel == null) {
            return null;
        }
        
        Statement creatorStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creator"));
        if(creatorStatement != null) {
            return CoinsObjectItem.getItem(((Resource) creatorStatement.getObject()).getURI());
        }
        
        return null;
    }
    
    // -----------------------------------------------------------------
    
    public void setCreator(CoinsObjectItem creator)
    {
        // Removes the current creator statement and links the new creator's resource; null only
        // removes.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement creatorStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creator"));
        if(creatorStatement != null) {
            jenaOntModel.remove(creatorStatement);
        }
        
        if(creator != null) {
            creatorStatement = 
                    jenaOntModel.createStatement(
                            resource, 
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creator"),
                            jenaOntModel.getResource(creator.getUri()));
            jenaOntModel.add(creatorStatement);
        }
    }
    
    // -----------------------------------------------------------------
    
    public LocalDateTime getModificationDate()
    {
        // Same field-by-field conversion as getCreationDate, for cbim:modificationDate; format
        // errors are printed and give null.
        LocalDateTime lastModificationDate = null;
        
        if(jenaOntModel != null )
         {
            Statement modificationDateStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#modificationDate"));
            if(modificationDateStatement != null) 
            {
                try {
                    Literal modificationDateLiteral = modificationDateStatement.getObject().asLiteral();
                    XSDDateTime value = (XSDDateTime) modificationDateLiteral.getValue();
                    lastModificationDate = LocalDateTime.of(value.getYears(), value.getMonths(), 
                            value.getDays(), value.getHours(), value.getMinutes(), value.getFullSeconds());
                } 
                catch(DatatypeFormatException e) { 
                    System.err.println(e.getMessage()); 
                }
            }
        }
        
        return lastModificationDate;
    }
    
    // -----------------------------------------------------------------

    public void setModificationDate(LocalDateTime newModificationDate)
    {
        // Replaces the modificationDate using the same UTC conversion as setCreationDate; null
        // only removes.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement modificationDateStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#modificationDate"));
        if(modificationDateStatement != null) {
            jenaOntModel.remove(modificationDateStatement);
        }
        
        if(newModificationDate != null) 
        {
            Instant instant = newModificationDate.toInstant(ZoneOffset.UTC);
            
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Date.from(instant));
            
            XSDDateTime dateTime = new XSDDateTime(calendar);
            Literal dateTimeLiteral = jenaOntModel.createTypedLiteral(dateTime, XSDDatatype.XSDdateTime);
            jenaOntModel.add(
                    jenaOntModel.createStatement(
                            resource,
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#modificationDate"),
                            dateTimeLiteral));
        }
    }
    
    // -----------------------------------------------------------------
    
    public CoinsObjectItem getModifier() 
    {
        // Returns the cached item for the modifier resource, or null when there is no model,
        // statement or cached item.
        if(jenaOntModel == null) {
            return null;
        }
        
        Statement modifierStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#modifier"));
        if(modifierStatement != null) {
            return CoinsObjectItem.getItem(((Resource) modifierStatement.getObject()).getURI());
        }
        
        return null;
    }
    
    // -----------------------------------------------------------------
    
    public void setModifier(CoinsObjectItem modifier)
    {
        // Removes the current modifier statement and links the new one; null only removes.
        if(jenaOntModel == null) {
            return;
        }
        
        Statement modifierStatement = jenaOntModel.getProperty(resource, jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#modifier"));
        if(modifierStatement != null) {
            jenaOntModel.remove(modifierStatement);
        }
        
        if(modifier != null) {
            modifierStatement = 
                    jenaOntModel.createStatement(
                            resource, 
                            jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#modifier"),
                            jenaOntModel.getResource(modifier.getUri()));
            jenaOntModel.add(modifierStatement);
        }
    }
    
    // -----------------------------------------------------------------
    
    public CoinsObjectItem(String itemName)
    {
        // A name-only item has no SDK object, so it never resolves a model or resource, and this
        // constructor does not put it in the cache.
        this(itemName, null);
    }
    
    // -----------------------------------------------------------------

    protected CoinsObjectItem(AbstractCoinsObject coinsObject)
    {
        // Used by getItem(AbstractCoinsObject), which caches the result under the object's URI.
        this(null, coinsObject);
    }
    
    // -----------------------------------------------------------------
    
    protected CoinsObjectItem(String itemName, AbstractCoinsObject coinsObject)
    {
        this.itemName = itemName;
        this.coinsObject = coinsObject;
        // parse runs only when there is an SDK object; without one, the model and resource stay
        // null.
        if(coinsObject != null) {
            parse(coinsObject);
        }
    }

    // -----------------------------------------------------------------
    
    @Override
    public String toString()
    {        
        // Display text is chosen by priority: cbim:name, then the creation label, then
        // cbim:userID, then a prefixed local id. " (expired)" is appended to whichever is chosen
        // when the item is an expired entity.
        String toString = "";
        
        // The name is specified by the user
        // with the cbim:name property:
        String name = getName();
        
        // The user ID is specified by the user
        // with the cbim:userID property:
        String userID = getUserID();
        
        if(name != null && name.length() > 0)
        {
            // 'Name' field from user is recommended to used for human display
            toString = name;
        }
        else if(itemName != null && itemName.length() > 0)
        {
            // Optionally, the object can be given a name
            // when the object is created from the New menu
            toString = itemName;
        }
        else if(userID != null && userID.length() > 0)
        {
            toString = userID;
        }
        else if(getUri() != null)
        {
            // Get coins container:
            JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();
            // Namespace tags are looked up with the '#' restored, because getNamespace strips it.
            String nameSpace = getNamespace() + "#";
            
            // Try to resolve the local id from the namespace prefix:
            try
            {
                // If this lookup throws, the error is logged and the text stays empty, and only
                // then is the fixed prefix table below used.
                toString = 
                        ContainerTabModelsController.getInstance().getNameSpaceTag(nameSpace) + 
                                getLocalId();
            }
            catch(Exception ex) {
                Logger.getLogger(CoinsClassItem.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            if(toString.isEmpty())
            {
                switch(nameSpace)
                {
                    case "http://www.coinsweb.nl/cbim-2.0.rdf#":
                        toString = "cbim:" + getLocalId();
                        break;

                    case "http://www.w3.org/2002/07/owl#":
                        toString = "owl:" + getLocalId();
                        break;

                    case "http://qudt.org/schema/qudt#":
                        toString = "qudt:" + getLocalId();
                        break;

                    case "http://qudt.org/vocab/unit#":
                        toString = "unit:" + getLocalId();
                        break;

                    case "http://www.w3.org/2000/01/rdf-schema#":
                        toString = "rdfs:" + getLocalId();
                        break;
                    
                    case "http://www.coinsweb.nl/COINSWOA.rdf#":
                        toString = "woa:" + getLocalId();
                        break;
                    
                    case "http://www.coinsweb.nl/coins2/referencemodel/BranchVersioning#":
                        toString = "cbv:" + getLocalId();
                        break;
                    
                    default:
                        // Instance-namespace URIs show as ':' plus the local id, for example
                        // :Pump.2; any other URI is shown in full.
                        if(nameSpace.equals(coinsContainer.getInstanceNamespace()))
                        {
                            // If the URI is in the instance namespace then only
                            // return the local id as name
                            toString = ":" + getLocalId();
                        }
                        else {
                            // If the name could not be resolved from the namespace prefix
                            // and the URI is not in the instance namespace then
                            // only return the URI:
                            toString = getUri();
                        }
                        break;
                }
            }
        }
        
        if(isExpiredEntity()) {
            toString += " (expired)";
        }
        
        return toString;
    }

    // -----------------------------------------------------------------
    
    protected void parse(AbstractCoinsObject coinsObject)
    {
        // Chooses the model by the URI's namespace, including its '#'. Without a '#', the
        // substring is empty and the whole URI is used as the key. qudt unit URIs are looked up
        // under the units namespace instead.
        String uri = coinsObject.getUri();
        String namespace = uri.substring(0, uri.indexOf('#') + 1);
        
        if(namespace.length() == 0) {
            namespace = uri;
        }
        else if(namespace.equals("http://qudt.org/vocab/unit#")) {
            namespace = "http://www.coinsweb.nl/units-2.0.rdf#";
        }
        
        // Get coins container:
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        
        // Get the model first:
        jenaOntModel = ccr.getJenaOntModel(namespace);
        // Falls back to the instance namespace model. If that is missing too, the model and
        // resource stay null, and getters that check the model, such as getName, return null.
        if(jenaOntModel == null) {
            // Try if the namespace is attached to the instance namespace:
            jenaOntModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        }
        
        // Then the resource:
        if(jenaOntModel != null) {
            // getResource returns this URI's resource in the chosen model, so all later reads and
            // writes through resource go to that model.
            resource = jenaOntModel.getResource(coinsObject.getUri());
        }
    }
    
    // -----------------------------------------------------------------
       
    public AssemblyItem asAssembly()
    {
        // Each as* method returns a new view over this item without checking its types. A view
        // method that does not fit the item's classes simply reads or writes the statements it
        // names.
        return new AssemblyItem();
    }
    
    // -----------------------------------------------------------------
    
    public CataloguePartItem asCataloguePart()
    {
        return new CataloguePartItem();
    }
    
    // -----------------------------------------------------------------
    
    public ComplexPropertyItem asComplexProperty()
    {
        return new ComplexPropertyItem();
    }
    
    // -----------------------------------------------------------------
    
    public ConnectionItem asConnection()
    {
        return new ConnectionItem();
    }
    
    // -----------------------------------------------------------------
    
    public DirectedConnectionItem asDirectedConnection()
    {
        return new DirectedConnectionItem();
    }
    
    // -----------------------------------------------------------------
    
    public ContainsRelationItem asContainsRelation()
    {
        return new ContainsRelationItem();
    }
    
    // -----------------------------------------------------------------
    
    public ContainsRelationGroupItem asContainsRelationGroup()
    {
        return new ContainsRelationGroupItem();
    }
    
    // -----------------------------------------------------------------
    
    public DocumentReferenceItem asDocumentReference()
    {
        return new DocumentReferenceItem();
    }
    
    // -----------------------------------------------------------------
    
    public ExternalDocumentReferenceItem asExternalDocumentReference()
    {
        return new ExternalDocumentReferenceItem();
    }
    
    // -----------------------------------------------------------------
    
    public InternalDocumentReferenceItem asInternalDocumentReference()
    {
        return new InternalDocumentReferenceItem();
    }
    
    // -----------------------------------------------------------------
    
    public SecuredDocumentReferenceItem asSecuredDocumentReference()
    {
        return new SecuredDocumentReferenceItem();
    }
    
    // -----------------------------------------------------------------
    
    public NumericPropertyItem asNumericProperty()
    {
        // The numeric view also offers every SimplePropertyItem and EntityPropertyItem method
        // through inheritance.
        return new NumericPropertyItem();
    }
    
    // -----------------------------------------------------------------
    
    public ObjectItem asObject()
    {
        return new ObjectItem();
    }
    
    public PartItem asPart()
    {
        return new PartItem();
    }

    public CartesianLocatorItem asCartesianLocator()
    {
        return new CartesianLocatorItem();
    }
    
    //-----------------------------------------------------------------
    
    public VectorItem asVectorItem()
    {
        return new VectorItem();
    }
    
    public EntityItem asEntity()
    {
        return new EntityItem();
    }
    
    // -----------------------------------------------------------------
    
    public EntityPropertyItem asEntityProperty()
    {
        return new EntityPropertyItem();
    }
    
    // -----------------------------------------------------------------
    
    public SimplePropertyItem asSimpleProperty()
    {
        return new SimplePropertyItem();
    }
    
    // -----------------------------------------------------------------
    
    public List<CoinsClassItem> listDirectTypes()
    {
        // Returns one class item per stated rdf:type, without the superclasses that getClassUriSet
        // adds; each type value must be a resource.
        List<CoinsClassItem> directTypes = new ArrayList<>();
        
        List<Statement> listTypeStatements = jenaOntModel.listStatements(resource, RDF.type, (RDFNode) null).toList();
        for(Statement listTypeStatement : listTypeStatements)
        {
            Resource objectResource = listTypeStatement.getObject().asResource();
            CoinsClassItem directTypeClass = CoinsClassItem.getItem(objectResource.getURI());
            directTypes.add(directTypeClass);
        }
        
        return directTypes;
    }    
    
    // -----------------------------------------------------------------
    
    public boolean isEntity()
    {
        // Requires container-object or catalogue-part status together with one of the entity
        // kinds. Example: a container object that is a Connection counts, while a Connection that
        // is neither a container object nor a catalogue part does not.
        return (this.isCoinsContainerObject() || this.isCataloguePart()) && 
                (isEntityProperty() || isConnection() || isObject() || isComplexPropertyValue() || isContainsRelation() || isParty());
    }
    
    public boolean isAssembly()
    {
        // Uses the superclass-expanded set, so an instance of a subclass of Assembly also counts.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Assembly");
    }
    
    public void setAssembly(boolean selected)
    {
        // The cached class set is cleared before the type changes, so the next query rebuilds it
        // and sees the change.
        classUriSet = null;
        if(selected)
        {
            getCoinsObject().addType("http://www.coinsweb.nl/cbim-2.0.rdf#Assembly");
        }
        else {
            getCoinsObject().removeType("http://www.coinsweb.nl/cbim-2.0.rdf#Assembly");
        }
    }

    public boolean isCataloguePart()
    {
        // True for CataloguePart and, through superclass expansion, for its subclasses;
        // getDynamicTypes lists those subclasses.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
    }
    
    public void setCataloguePart(boolean selected)
    {
        // Clearing the cache here keeps isCataloguePart and isEntity in step with the new type.
        classUriSet = null;
        if(selected)
        {
            getCoinsObject().addType("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
        }
        else {
            getCoinsObject().removeType("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
        }
    }
    
    public boolean isConnection()
    {
        // Directed connections count as connections even when the set does not hold the plain
        // Connection URI.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Connection") || isDirectedConnection();
    }    
    
    public boolean isDirectedConnection()
    {
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#DirectedConnection");
    }    
    
    public boolean isContainsRelation()
    {
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelation");
    }
    
    public boolean isContainsRelationGroup()
    {
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelationGroup");
    }
    
    public boolean isCoinsContainerObject()
    {
        // Marks individuals that belong to the container; isEntity depends on it, and new document
        // features and trunk versions set it.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject");
    }
    
    public void setCoinsContainerObject(boolean selected)
    {
        // Resets the class set so that isCoinsContainerObject and isEntity reflect the change on
        // their next call.
        classUriSet = null;
        if(selected)
        {
            getCoinsObject().addType("http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject");
        }
        else {
            getCoinsObject().removeType("http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject");
        }
    }
    
    public boolean isDocumentReference()
    {
        final Set<String> uriSet = getClassUriSet();
        // Also true for ShapeRepresentation individuals, which are handled as document references
        // here.
        return uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference") ||        
               uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference") ||
               uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference") ||
               uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredDocumentReference") ||
               uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference") ||
               uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference") ||
               uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation");
    }
    
    public boolean isSecuredDocumentReference()
    {
        // Only the secured external and secured internal types count; an individual typed only
        // SecuredDocumentReference does not.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference") || 
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference");
    }
    
    /**
     * Used by getItems(type) for the secured internal class filter.
     */
    private boolean isSecuredInternalDocumentReference()
    {
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference");
    }
    
    /**
     * Used by getItems(type) for the secured external class filter.
     */
    private boolean isSecuredExternalDocumentReference()
    {
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference");
    }
    
    public boolean isExternalDocumentReference()
    {
        // Includes the secured variant, so the secured document views choose the URI checksum
        // features for it.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference");
    }
    
    public boolean isInternalDocumentReference()
    {
        // Includes the secured variant, so the checksum methods choose the file features for it.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference") ||  
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference");
    }
    
    public boolean isExpiredEntity()
    {
        Set<String> uriSet = getClassUriSet();
        // Reads the cached set, so after setExpiredEntity the reset makes this call reflect the
        // change.
        return uriSet != null ?
                uriSet.contains("http://www.coinsweb.nl/cbim-2.0.rdf#ExpiredEntity") : false;
    }
    
    public void setExpiredEntity(boolean selected)
    {
        // createNextTrunkVersion calls this with true before copying; the reset also makes
        // toString show the expired suffix.
        classUriSet = null;
        if(selected)
        {
            getCoinsObject().addType("http://www.coinsweb.nl/cbim-2.0.rdf#ExpiredEntity");
        }
        else {
            getCoinsObject().removeType("http://www.coinsweb.nl/cbim-2.0.rdf#ExpiredEntity");
        }
    }
    
    public boolean isNumericProperty()
    {
        // True for Float, Integer or NumericProperty individuals.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#NumericProperty");
    }
    
    public boolean isObject()
    {
        // Membership by the expanded class set; getStaticType prefers Object over Organisation and
        // Person.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Object");
    }
    
    public boolean isPart()
    {
        // True for Part and its subclasses, through superclass expansion.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Part");
    }
    
    public void setPart(boolean selected)
    {   
        // Resets the class set before toggling the Part type.
        classUriSet = null;
        if(selected)
        {
            getCoinsObject().addType("http://www.coinsweb.nl/cbim-2.0.rdf#Part");
        }
        else {
            getCoinsObject().removeType("http://www.coinsweb.nl/cbim-2.0.rdf#Part");
        }
    }
    
    public boolean isParty()
    {
        // Only Organisation and Person count; a Party URI alone in the set does not.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Organisation") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Person"); 
    }
    
    public boolean isLocator()
    {
        // CartesianLocator individuals count as locators even without the Locator URI.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Locator") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator");
    }
    
    public boolean isCartesianLocator()
    {
        // True for CartesianLocator and its subclasses in the expanded set.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator");
    }
    
    public boolean isVector()
    {
        // isComplexPropertyValue also accepts vectors.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#Vector");
    }
    
    public boolean isStringProperty()
    {
        // Decides whether SimplePropertyItem.getPropertyBelongsTo falls back to the document
        // feature predicates.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty");
    }
    
    public boolean isSimpleProperty()
    {
        // True for SimpleProperty itself or any of the six listed kinds. Each getClassUriSet call
        // returns the cached set, so the repeated calls do not query the model again.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#SimpleProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty");        
    }
    
    public boolean isDocumentProperty()
    {
        // Also counted by isComplexProperty.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty");
    }
    
    public boolean isLocatorProperty()
    {
        // Also counted by isComplexProperty.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty");
    }

    public boolean isShapeRepresentationProperty()
    {
        // Also counted by isComplexProperty.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty");
    }
    
    public boolean isComplexProperty()
    {
        // True for ComplexProperty or any of its three listed kinds; the EntityItem collectors use
        // this to sort complex from simple properties.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty") ||
               getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty");  
    }
    
    public boolean isEntityProperty()
    {
        // True for either property family; isEntity also accepts property individuals through it.
        return isSimpleProperty() || isComplexProperty();
    }

    public boolean isComplexPropertyValue()
    {
        // Document references (so also ShapeRepresentation), locators and vectors count as complex
        // property values alongside the ComplexPropertyValue class itself.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue") ||
               isDocumentReference() ||
               isLocator() ||
               isVector();
    }
    
    public boolean isShapeRepresentation()
    {
        // Also counted by isDocumentReference and by isComplexPropertyValue.
        return getClassUriSet().contains("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation");
    }
    
    public void setShapeRepresentation(boolean selected)
    {        
        // Resets the class set before toggling the ShapeRepresentation type, so
        // isDocumentReference reflects the change.
        classUriSet = null;
        if(selected)
        {
            getCoinsObject().addType("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation");
        }
        else {
            getCoinsObject().removeType("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation");
        }
    }
}
