/*
 * Wraps one ontology class, identified by its URI, for the navigator. A static registry hands out
 * one item per URI, and each item reads its metadata, superclasses, declared properties and
 * restrictions from a Jena ontology model on first use and caches them. The model is chosen by
 * getOntModel from the navigator's model map, falling back to the container's instance-namespace
 * model, and several methods attach the cbim-2.0 model as a sub-model so its classes resolve.
 * Subclass links are not read from the ontology but kept in a list that callers fill with
 * addSubClass. Setters change the class's rdfs:subClassOf triples in the model, and newInstance
 * maps a cbim-2.0 class URI to a matching SDK object wrapped as a CoinsObjectItem.
 */
package coins.navigator.common;

import coins.navigator.COINS20Navigator;
import coins.navigator.ContainerTabModelsController;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.IntersectionClass;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import nl.coinsweb.cbim.Assembly;
import nl.coinsweb.cbim.BooleanProperty;
import nl.coinsweb.cbim.CartesianLocator;
import nl.coinsweb.cbim.Cataloguepart;
import nl.coinsweb.cbim.CoinsContainerObject;
import nl.coinsweb.cbim.CoinsUnitSelection;
import nl.coinsweb.cbim.ComplexProperty;
import nl.coinsweb.cbim.ComplexPropertyValue;
import nl.coinsweb.cbim.Concept;
import nl.coinsweb.cbim.Connection;
import nl.coinsweb.cbim.ContainsRelation;
import nl.coinsweb.cbim.ContainsRelationGroup;
import nl.coinsweb.cbim.DateTimeProperty;
import nl.coinsweb.cbim.DirectedConnection;
import nl.coinsweb.cbim.DocumentReference;
import nl.coinsweb.cbim.Entity;
import nl.coinsweb.cbim.EntityProperty;
import nl.coinsweb.cbim.ExpiredEntity;
import nl.coinsweb.cbim.ExternalDocumentReferentie;
import nl.coinsweb.cbim.ExternalSecuredDocumentReference;
import nl.coinsweb.cbim.FloatProperty;
import nl.coinsweb.cbim.HasDocument;
import nl.coinsweb.cbim.HasShapeRepresentation;
import nl.coinsweb.cbim.IntegerProperty;
import nl.coinsweb.cbim.InternalDocumentReference;
import nl.coinsweb.cbim.Locator;
import nl.coinsweb.cbim.LocatorProperty;
import nl.coinsweb.cbim.NumericProperty;
import nl.coinsweb.cbim.Organisation;
import nl.coinsweb.cbim.Part;
import nl.coinsweb.cbim.Person;
import nl.coinsweb.cbim.SecuredDocumentReference;
import nl.coinsweb.cbim.SecuredInternDocumentReferentie;
import nl.coinsweb.cbim.Shaperepresentation;
import nl.coinsweb.cbim.SimpleProperty;
import nl.coinsweb.cbim.StringProperty;
import nl.coinsweb.cbim.UriProperty;
import nl.coinsweb.cbim.Vector;
import nl.coinsweb.cbim.VersionObject;
import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * Items are meant to come from getItem so that each URI maps to a single item that owns its
 * caches; constructing one directly leaves it outside itemMap.
 */
public class CoinsClassItem extends CoinsItem
{
    /**
     * Registry shared by all items, keyed by class URI; getItem adds to it on a miss, contains
     * only reads it, and delete removes an entry.
     */
    protected static Map<String, CoinsClassItem>        itemMap = new HashMap<>();
    /**
     * Orders items case-insensitively by toString, so the order follows the namespace tags from
     * the models controller, or the raw URI when toString falls back to it.
     */
    private static Comparator<CoinsClassItem> coinsClassItemSorter = (o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString());

    private final String                                classUri;
    /**
     * Set by initialise; the getters for version, flags, labels, comments, creation date and
     * creator read the model only while this is false.
     */
    private boolean                                     initialised;
    /**
     * True for items made by the URI constructors, false for the no-argument item on owl:Thing;
     * afterwards only setRootClass changes it.
     */
    private boolean                                     rootClass;
    /**
     * Only setExtendable and the no-argument constructor write this; initialise reads the
     * isClassExtendable annotation into isClassExtendable instead.
     */
    private boolean                                     extendable;
    private String                                      classVersionID;
    /**
     * Boxed so that null can mean the annotation is absent from the model or initialise found no
     * model.
     */
    private Boolean                                     isClassAbstract;
    private Boolean                                     isClassExtendable;
    private LocalDate                                   classCreationDate;
    private String                                      classCreator;
    /**
     * Keyed by a two-letter language code; initialise shortens the tags to that form.
     */
    private Map<String, String>                         labelMap = new HashMap<>();
    private Map<String, String>                         commentMap = new HashMap<>();
    /**
     * Direct subclasses as supplied by addSubClass, not read from the ontology.
     */
    private List<CoinsClassItem>                        subClasses = new ArrayList<>();
    private OntClass                                    ontClass;
    /**
     * Rendered text of getSubclassOf; null means it has not been built yet.
     */
    private String                                      cashedSubclassOf;

    /**
     * Each cache pair below keeps direct and all results apart; null means not yet computed, and
     * the clearCashed methods reset them to null.
     */
    private List<OntProperty>                           cashedDirectProperties;
    private List<OntProperty>                           cashedAllProperties;
    private Set<Restriction>                            cashedDirectRestrictions;
    private Set<Restriction>                            cashedAllRestrictions;
    private List<CoinsClassItem>                        cashedSuperClasses;
    private List<CoinsClassItem>                        cashedAllSuperClasses;
    private List<OntClass>                              cashedDirectSuperClasses;


    /**
     * Returns a fresh list of every registered item; when it is non-empty the caller gets the
     * SortedList view that ObservableList.sorted builds over that snapshot, not the snapshot
     * itself.
     */
    public static ObservableList<CoinsClassItem> getItems()
    {
          ObservableList<CoinsClassItem> itemList = FXCollections.observableArrayList();

          itemList.addAll(itemMap.values());

          return (itemList.size() > 0)? itemList.sorted(coinsClassItemSorter) : itemList;
    }


    /**
     * Lists every transitive subclass from the in-memory subclass lists, sorted the same way; the
     * ontology is not consulted, so classes never passed to addSubClass do not appear.
     */
    public static ObservableList<CoinsClassItem> getItems(CoinsClassItem superClass)
    {
          ObservableList<CoinsClassItem> itemList = FXCollections.observableArrayList();

          itemList.addAll(superClass.listAllSubClasses());

          return itemList.sorted(coinsClassItemSorter);
    }


    /**
     * The superclass is looked up or created in the registry, so an unknown URI yields a new item
     * with no subclasses and hence an empty list.
     */
    public static ObservableList<CoinsClassItem> getItems(String superClassUri)
    {
          return getItems(CoinsClassItem.getItem(superClassUri));
    }


    /**
     * Checks the registry without creating an entry, unlike getItem.
     */
    public static boolean contains(String uri)
    {
          return (uri != null) && (itemMap.get(uri) != null);
    }


    /**
     * Returns the registered item or creates and registers one, so two calls with the same URI
     * give the same object; a null URI gives null and registers nothing.
     */
    public static CoinsClassItem getItem(String uri)
    {
          CoinsClassItem item = null;

          if (uri != null)
          {
              item = itemMap.get(uri);

              if (item == null)
              {
                item = new CoinsClassItem(uri);
                itemMap.put(uri, item);
              }
          }

          return item;
    }


    /**
     * Same registry as getItem(String), keyed by the class URI; a newly made item keeps the given
     * OntClass so getOntClass needs no model lookup.
     */
    public static CoinsClassItem getItem(OntClass ontClass)
    {
     CoinsClassItem item = null;

        if (ontClass != null)
        {
              item = itemMap.get(ontClass.getURI());

              if (item == null)
              {
                item = new CoinsClassItem(ontClass);
               itemMap.put(ontClass.getURI(), item);
              }
        }

        return item;
    }




    /**
     * Each metadata getter below runs initialise on first use and then returns the stored field,
     * which stays null when the model has no such statement.
     */
    public String getClassVersionID()
    {
        if (!initialised)
        initialise();

        return classVersionID;
    }




    public Boolean isClassAbstract()
    {
        if (!initialised)
        initialise();

        return isClassAbstract;
    }




    public Boolean isClassExtendable()
    {
        if (!initialised)
        initialise();

        return isClassExtendable;
    }




    /**
     * The language must be given in the two-letter form initialise stores, e.g. 'en' rather than
     * 'en-GB'; a language with no label gives null.
     */
    public String getLabel(String language)
    {
        if (!initialised)
        initialise();

        return labelMap.get(language);
    }




    public String getComment(String language)
    {
        if (!initialised)
        initialise();

        return commentMap.get(language);
    }




    public LocalDate getClassCreationDate()
    {
        if (!initialised)
        initialise();

        return classCreationDate;
    }




    public String getClassCreator()
    {
        if (!initialised)
        initialise();

        return classCreator;
    }




    /**
     * Item for owl:Thing, which this constructor does not register in itemMap; unlike the URI
     * constructors it marks itself as not a root class.
     */
    public CoinsClassItem()
    {
        this(OWL.Thing.getURI());

        rootClass = false;
        extendable = false;
    }




    /**
     * Does not touch the model; the OntClass and all metadata are looked up later, on demand.
     */
    protected CoinsClassItem(String classUri)
    {
        this.classUri = classUri;

        rootClass = true;
        initialised = false;
    }


    /**
    **  retrieve as ontclass, if not available get from model (e.g. from imported ontology).
    */
    public OntClass getOntClass()
    {
        // While the lookup yields null it is repeated on each call.
        if (ontClass == null)
            ontClass = CoinsItem.getOntClass(this.getUri(), getOntModel());

        return ontClass;
    }


    /**
     * Keeps the given OntClass so no lookup in a model is needed later.
     */
    protected CoinsClassItem(OntClass oClass)
    {
        this(oClass.getURI());

        ontClass = oClass;
    }


    /**
     * Namespace tag from the models controller followed by the local id. Returns "" when there is
     * no controller, null when the URI is null, and the URI when the tag lookup throws.
     */
    @Override
    public String toString()
    {
      // getNamespace drops the '#', so it is added back to form the key for the tag lookup; for a
      // URI ending in '#Part' the result is the tag for its namespace followed by 'Part'.
      if (this.getUri() != null)
      {
          String nameSpace = this.getNamespace() + "#";

          try
          {
            return (ContainerTabModelsController.getInstance() != null)? ContainerTabModelsController.getInstance().getNameSpaceTag(nameSpace) + getLocalId() : "";
          }
          catch (Exception ex)
          {
            Logger.getLogger(CoinsClassItem.class.getName()).log(Level.SEVERE, null, ex);
          }
      }

      return this.getUri();
    }




    @Override
    public String getUri()
    {
      return classUri;
    }




    public boolean isRootClass()
    {
      return rootClass;
    }





    public void setRootClass(boolean isRootClass)
    {
        this.rootClass = isRootClass;
    }




    /**
     * Triggers initialise like the other metadata getters, though the returned flag is only set by
     * setExtendable or the no-argument constructor.
     */
    public boolean isExtendable()
    {
        if (!initialised)
        initialise();

        return extendable;
    }




    public void setExtendable(boolean isExtendable)
    {
        this.extendable = isExtendable;
    }




    @Override
    public String getNamespace()
    {
        // Without a '#' the namespace is empty, as getLocalId then gives the whole URI.
        return classUri.substring(0, Math.max(classUri.indexOf('#'), 0));
    }




    @Override
    public String getLocalId()
    {
        return classUri.substring(classUri.indexOf('#') + 1);
    }




    /**
     * Picks the model in three steps: the model map entry for the namespace, then the entry for
     * the namespace plus '.rdf', then the container's ontology model for its instance namespace.
     */
    private OntModel getOntModel()
    {
        Map<String, OntModel> modelMap = COINS20Navigator.navigator.getModelMap();
        OntModel ontModel = modelMap.get(this.getNamespace());

        if (ontModel == null)
        {
          String ns = this.getNamespace();
          ontModel = modelMap.get(ns + ".rdf");

          if (ontModel == null)
          {
            JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();
            ontModel = coinsContainer.getJenaOntModel(coinsContainer.getInstanceNamespace());
          }
        }

        return ontModel;
    }




    /**
     * Builds one text line per direct superclass, 'type superclass' followed by a newline, where
     * type is the superclass's first direct rdf:type. The text is cached only once container,
     * model and resource were all found, so until then null is returned and the next call tries
     * again; a class with no direct superclasses caches the empty string.
     */
    public String getSubclassOf()
    {
    if (cashedSubclassOf == null)
    {
        JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();

            if (coinsContainer != null)
            {
              OntModel ontModel = getOntModel();
              if (ontModel != null)
                {
                // The cbim-2.0 model is added as a sub-model so cbim superclasses and their types
                // resolve from this model; this is skipped when the class itself is in cbim-2.0.
                if (!this.getNamespace().equals("http://www.coinsweb.nl/cbim-2.0.rdf"))
                    ontModel.addSubModel(coinsContainer.getJenaModel("http://www.coinsweb.nl/cbim-2.0.rdf#"));

                    Resource classResource = ontModel.getResource(this.getUri());

                    if (classResource != null)
                    {
                        ExtendedIterator<OntClass> superClassesIter = getOntClass().listSuperClasses(true);
                        String subClassOfResult = "";

                        while (superClassesIter.hasNext())
                        {
                          OntClass superClass = superClassesIter.next();
                          ExtendedIterator<Resource> rdfTypesIter = superClass.listRDFTypes(true);
                          // Only the first direct type of each superclass is shown.
                          String typeUri = rdfTypesIter.next().getURI();
                          if (typeUri.startsWith("http://www.w3.org/2002/07/owl#"))
                                typeUri = "owl:" + typeUri.substring(typeUri.indexOf('#') + 1);
                          else if (typeUri.startsWith("http://www.w3.org/2000/01/rdf-schema#"))
                                typeUri = "rdfs:" + typeUri.substring(typeUri.indexOf('#') + 1);
                            else if (typeUri.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
                                typeUri = "cbim:" + typeUri.substring(typeUri.indexOf('#') + 1);
                          String superClassUri = "";

                            // Named superclasses print as their shortened URI; anonymous ones are
                            // rendered as restriction, union or intersection, and any other
                            // anonymous kind prints as an empty string after the type.
                            if (!superClass.isAnon())
                            {
                            superClassUri = superClass.getURI();
                            if (superClassUri.startsWith("http://www.w3.org/2002/07/owl#"))
                                  superClassUri = "owl:" + superClassUri.substring(superClassUri.indexOf('#') + 1);
                            else if (superClassUri.startsWith("http://www.w3.org/2000/01/rdf-schema#"))
                                superClassUri = "rdfs:" + superClassUri.substring(superClassUri.indexOf('#') + 1);
                                else if (superClassUri.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
                                superClassUri = "cbim:" + superClassUri.substring(superClassUri.indexOf('#') + 1);
                          }
                          else if (superClass.canAs(Restriction.class))
                            {
                              // A restriction prints as its property, with cbim-2.0 URIs
                              // shortened, then the kind of restriction and its value; an unlisted
                              // kind prints the property alone. Example: a cardinality restriction
                              // of 1 on cbim property p whose type is owl:Restriction gives
                              // 'owl:Restriction cbim:p cardinality 1'.
                              Restriction restriction = superClass.as(Restriction.class);
                              OntProperty onProperty = restriction.getOnProperty();
                              String propertyUri = onProperty.getURI();
                              if (propertyUri.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
                                propertyUri = "cbim:" + propertyUri.substring(propertyUri.indexOf('#') + 1);
                              superClassUri = superClassUri + propertyUri;

                                if (restriction.isAllValuesFromRestriction())
                                {
                                  superClassUri = superClassUri + " all values from ";
                                  Resource allValuesFrom = restriction.as(AllValuesFromRestriction.class).getAllValuesFrom();
                                  String allValuesFromUri = "";

                                    // A union filler is printed as the toString of each operand's
                                    // item, joined by ', '; every operand goes through getItem,
                                    // which registers it.
                                    if (allValuesFrom.isAnon() && allValuesFrom.canAs(UnionClass.class))
                                    {
                                      UnionClass allValuesFromUnion = allValuesFrom.as(UnionClass.class);
                                      ExtendedIterator<? extends OntClass> operandsIterator = allValuesFromUnion.listOperands();

                                        while (operandsIterator.hasNext())
                                        {
                                        allValuesFromUri = allValuesFromUri + CoinsClassItem.getItem(operandsIterator.next().getURI()).toString();
                                            if (operandsIterator.hasNext())
                                        allValuesFromUri = allValuesFromUri + ", ";
                                        }
                                    }
                                    else
                                    {
                                  // For any other filler getItem is used on its URI; a filler
                                  // without a URI gives a null item, and string concatenation then
                                  // appends the text 'null'.
                                  CoinsClassItem classItem = CoinsClassItem.getItem(allValuesFrom.getURI());
                                        allValuesFromUri = allValuesFromUri + (classItem != null? classItem.toString(): null);
                                    }
                                  superClassUri = superClassUri + allValuesFromUri;
                                }
                                else if (restriction.isCardinalityRestriction())
                                {
                                  superClassUri = superClassUri + " cardinality ";
                                  int cardinality = restriction.as(CardinalityRestriction.class).getCardinality();
                                  superClassUri = superClassUri + cardinality;
                                }
                                else if (restriction.isHasValueRestriction())
                                {
                                  superClassUri = superClassUri + " has value ";
                                  RDFNode hasValue = restriction.as(HasValueRestriction.class).getHasValue();
                                  // The value is printed with its Jena toString, unshortened.
                                  superClassUri = superClassUri + hasValue.toString();
                                }
                                else if (restriction.isMaxCardinalityRestriction())
                                {
                                  superClassUri = superClassUri + " max cardinality ";
                                  int maxCardinality = restriction.as(MaxCardinalityRestriction.class).getMaxCardinality();
                                  superClassUri = superClassUri + maxCardinality;
                                }
                                else if (restriction.isMinCardinalityRestriction())
                                {
                                  superClassUri = superClassUri + " min cardinality ";
                                  int minCardinality = restriction.as(MinCardinalityRestriction.class).getMinCardinality();
                                  superClassUri = superClassUri + minCardinality;
                                }
                                else if (restriction.isSomeValuesFromRestriction())
                                {
                                  superClassUri = superClassUri + " some values ";
                                  Resource someValuesFrom = restriction.as(SomeValuesFromRestriction.class).getSomeValuesFrom();
                                  // Only the cbim-2.0 namespace is shortened here; owl or rdfs
                                  // fillers stay in full.
                                  String someValuesFromUri = someValuesFrom.toString();
                                  if (someValuesFromUri.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
                                    someValuesFromUri = "cbim:" + someValuesFromUri.substring(someValuesFromUri.indexOf('#') + 1);
                                  superClassUri = superClassUri + someValuesFromUri;
                                }
                            }
                            else if (superClass.canAs(UnionClass.class))
                            {
                              UnionClass unionClass = superClass.as(UnionClass.class);
                              // Union and intersection print as 'union { ' or 'intersection { ',
                              // each operand preceded by a space, then ' }', so operands a and b
                              // give 'union {  a b }' with two spaces after the brace.
                              superClassUri = "union { ";
                              List<RDFNode> operands = unionClass.getOperands().asJavaList();
                              for (RDFNode operand: operands)
                              {
                                String operandUri = operand.toString();
                                if (operandUri.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
                                  operandUri = "cbim:" + operandUri.substring(operandUri.indexOf('#') + 1);
                                superClassUri = superClassUri + " " + operandUri;
                              }
                              superClassUri = superClassUri + " }";
                            }
                            else if (superClass.canAs(IntersectionClass.class))
                            {
                              IntersectionClass intersectionClass = superClass.as(IntersectionClass.class);
                              superClassUri = "intersection { ";
                              List<RDFNode> operands = intersectionClass.getOperands().asJavaList();
                              for (RDFNode operand: operands)
                              {
                                String operandUri = operand.toString();
                                if (operandUri.startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#"))
                                  operandUri = "cbim:" + operandUri.substring(operandUri.indexOf('#') + 1);
                                superClassUri = superClassUri + " " + operandUri;
                              }
                              superClassUri = superClassUri + " }";
                            }

                            subClassOfResult = subClassOfResult + typeUri + " " + superClassUri + "\n";
                      } // while (superClassesIter.hasNext())

                      cashedSubclassOf = subClassOfResult;

                    } // if (classResource != null)

                } // if (ontModel != null)

            } // if (coinsContainer != null)

    } // if (cashedSubclassOf == null)

        return cashedSubclassOf;
    }




    /**
     * Reads the class annotations from getOntModel's model into the fields; a missing statement
     * leaves its field untouched. The flag is set at the end even when no container or model was
     * available, so those values then stay null and later getters do not retry.
     */
    private void initialise()
    {

        JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();

            if (coinsContainer != null)
            {
                OntModel ontModel = getOntModel();

                if (ontModel != null)
                {
                    Resource classResource = ontModel.getResource(this.getUri());
                    Statement classVersionIDstmnt = ontModel.getProperty(classResource, ontModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#classVersionID"));

                    if (classVersionIDstmnt != null)
                        classVersionID = classVersionIDstmnt.getString();

                    Statement isClassAbstractStmnt = ontModel.getProperty(classResource, ontModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#isClassAbstract"));

                    if (isClassAbstractStmnt != null)
                        isClassAbstract = isClassAbstractStmnt.getBoolean();

                    Statement isClassExtendableStmnt = ontModel.getProperty(classResource, ontModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#isClassExtendable"));

                    if (isClassExtendableStmnt != null)
                        isClassExtendable = isClassExtendableStmnt.getBoolean();

                    // Labels and comments are stored per language; with several literals for one
                    // key, the one iterated last wins.
                    StmtIterator labelIter = ontModel.listStatements(classResource, RDFS.label, (RDFNode) null);

                    while (labelIter.hasNext())
                    {
                        Statement stmnt = labelIter.next();
                        String language = stmnt.getLanguage();

                        // Untagged literals count as English and other tags are cut to two
                        // letters, so 'en-GB' and 'en' share the key 'en', while 'nl' stays 'nl'.
                        if (language == null || language.length() == 0)
                          language = "en";
                        else
                          language = language.substring(0, 2);

                        Literal literal = stmnt.getLiteral();
                        labelMap.put(language, literal.getString());
                    }

                    StmtIterator commentIter = ontModel.listStatements(classResource, RDFS.comment, (String) null);

                    while (commentIter.hasNext())
                    {
                        Statement stmnt = commentIter.next();
                        String language = stmnt.getLanguage();

                        if (language == null || language.length() == 0)
                          language = "en";
                        else
                          language = language.substring(0, 2);

                        Literal literal = stmnt.getLiteral();
                        commentMap.put(language, literal.getString());
                    }

                    Statement classCreationDateStmnt = ontModel.getProperty(classResource, ontModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#classCreationDate"));

                    if (classCreationDateStmnt != null)
                    {
                        // The literal value is cast to XSDDateTime, so the creation date has to be
                        // typed as a date-time; only year, month and day are kept, and the time
                        // and zone are dropped.
                        Literal classCreationDateLiteral = classCreationDateStmnt.getObject().asLiteral();
                        XSDDateTime value = (XSDDateTime) classCreationDateLiteral.getValue();
                        classCreationDate = LocalDate.of(value.getYears(), value.getMonths() , value.getDays());
                    }

                    Statement classCreatorStmnt = ontModel.getProperty(classResource, ontModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#classCreator"));

                    if (classCreatorStmnt != null)
                    {
                        // The creator is stored as the URI of the object resource, not as a label.
                        classCreator = classCreatorStmnt.getObject().asResource().getURI();
                    }
                }
            }

        initialised = true;
    }




    /**
     * Callers build the subclass tree; nothing here checks for duplicates or keeps the ontology in
     * step.
     */
    public void addSubClass(CoinsClassItem subClass)
    {
        subClasses.add(subClass);
    }




    /**
     * Returns the live list, so changes made by the caller change this item's subclasses.
     */
    public List<CoinsClassItem> listSubClasses()
    {
        return subClasses;
    }




    public void resetSubClasses()
    {
        subClasses.clear();
    }




    /**
     * Depth first: each direct subclass is added, then those of its descendants not yet present.
     * With A having B and C, and both B and C having D, the result for A is B, D, C, with D not
     * repeated; direct subclasses themselves are added without a duplicate check.
     */
    public List<CoinsClassItem> listAllSubClasses()
    {
        List<CoinsClassItem> allSubClasses =  new ArrayList<>();

        subClasses.stream().map((subClass) -> {
          allSubClasses.add(subClass);
          return subClass;
        }).map((subClass) -> subClass.listAllSubClasses()).forEach((allSubSubClasses) -> {
          allSubSubClasses.stream().filter((subSubClass) -> (!allSubClasses.contains(subSubClass))).forEach((subSubClass) -> {
            allSubClasses.add(subSubClass);
          });
        });

      return allSubClasses;
    }




    /**
     * Declared properties come from Jena's listDeclaredProperties, with direct and all results
     * cached apart; nothing is cached when no OntClass could be found, so such calls compute
     * again.
     */
    public List<OntProperty> listProperties(boolean direct)
    {
      if (direct && cashedDirectProperties != null)
        return cashedDirectProperties;
      else if (!direct && cashedAllProperties != null)
        return cashedAllProperties;

      JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();
      List<OntProperty> ontProperties = new ArrayList<>();

      String nameSpace = this.getNamespace();

      OntModel jenaOntModel = getOntModel();

      // Without a model the instance-namespace ontology model of the coins model is used;
      // otherwise the cbim-2.0 model is attached once, after checking the sub-model set, so
      // inherited cbim properties are declared too.
      if (jenaOntModel == null)
        jenaOntModel = coinsContainer.getCoinsModel().getJenaOntModel(coinsContainer.getInstanceNamespace());
      else if (!nameSpace.equals("http://www.coinsweb.nl/cbim-2.0.rdf"))
      {
        OntModel cbim20Model = coinsContainer.getCoinsModel().getJenaOntModel("http://www.coinsweb.nl/cbim-2.0.rdf#");
        if (!jenaOntModel.listSubModels().toSet().contains(cbim20Model))
          jenaOntModel.addSubModel(cbim20Model);
      }

      // The OntClass found here is kept in the field and reused by the other methods.
      if (ontClass == null)
        ontClass = getOntClass(this.getUri(), jenaOntModel);

      if (ontClass != null)
        {
            ExtendedIterator<OntProperty> listDeclaredProperties = ontClass.listDeclaredProperties(direct);
            while (listDeclaredProperties.hasNext())
            {
              OntProperty nextDeclaredProperty = listDeclaredProperties.next();
              ontProperties.add(nextDeclaredProperty);
            }

            if (direct)
              cashedDirectProperties = ontProperties;
                else
                  cashedAllProperties = ontProperties;
        }

        return ontProperties;
    }




    /**
     * Same order as listProperties; each property goes through CoinsPropertyItem.getItem.
     */
    public List<CoinsPropertyItem> listPropertyItems(boolean direct)
    {
        List<CoinsPropertyItem> propertyItemList = new ArrayList<>();

        List<OntProperty> properties = listProperties(direct);

        for (OntProperty property: properties)
          propertyItemList.add(CoinsPropertyItem.getItem(property));

        return propertyItemList;
    }




    /**
     * Returns a new list over the restriction set, so callers may change it without touching the
     * cache; its order follows the HashSet.
     */
    public List<Restriction> listRestrictions(boolean direct)
    {
        JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();
        OntModel jenaOntModel = getOntModel();

        if (jenaOntModel == null)
          jenaOntModel = coinsContainer.getCoinsModel().getJenaOntModel(coinsContainer.getInstanceNamespace());

        Set<Restriction> restrictions = collectRestrictions(this, null, direct);
        return new ArrayList<>(restrictions);
    }




    /**
     * Gathers the restrictions among the superclasses of classItem's OntClass, direct only or all,
     * into accumRestrictions and into this item's cache for that mode. A cache hit returns the
     * cached set itself, and a null classItem returns accumRestrictions as passed.
     */
    private Set<Restriction> collectRestrictions(CoinsClassItem classItem, Set<Restriction> accumRestrictions, boolean direct)
    {
        if (classItem != null)
    {
            if (direct && cashedDirectRestrictions != null)
                 return cashedDirectRestrictions;
            else if (!direct && cashedAllRestrictions != null)
                 return cashedAllRestrictions;

            // The cache set is created before iterating, so the next call returns it even when it
            // stays empty.
            if (direct)
                cashedDirectRestrictions = new HashSet<Restriction>();
            else if (!direct)
                cashedAllRestrictions = new HashSet<Restriction>();

          if (accumRestrictions == null)
          accumRestrictions = new HashSet<>();

            ExtendedIterator<OntClass> listSuperClasses = classItem.getOntClass().listSuperClasses(direct);
            while (listSuperClasses.hasNext())
            {
              OntClass nextSuperClass = listSuperClasses.next();
                if (nextSuperClass.isRestriction())
                    {
                    if (direct)
                      cashedDirectRestrictions.add(nextSuperClass.asRestriction());
                    else
                      cashedAllRestrictions.add(nextSuperClass.asRestriction());

            accumRestrictions.add(nextSuperClass.asRestriction());
                }
            }
        }

      return accumRestrictions;
    }




    /**
     * Each is- method asks Jena whether the class has the given cbim-2.0 class among its
     * superclasses, using the one-argument, not direct-only, form of hasSuperClass; without
     * container, model or OntClass it answers false.
     */
    public boolean isCataloguePart()
    {
        return hasSuperClass("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
    }



    /**
     * Each setter returns early when the flag already has the requested value, so it neither adds
     * a duplicate triple nor removes one that is absent.
     */
    public void setCataloguePart(boolean isCataloguePart)
    {
      if (isCataloguePart == isCataloguePart())
        return;

        setSubClassOf(isCataloguePart, "http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
    }


    public boolean isCoinsContainerObject()
    {
        return hasSuperClass("http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject");
    }



    public void setCoinsContainerObject(boolean isCoinsContainerObject)
    {
      if (isCoinsContainerObject == isCoinsContainerObject())
        return;

        setSubClassOf(isCoinsContainerObject, "http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject");
    }




    public boolean isAssembly()
    {
        return hasSuperClass("http://www.coinsweb.nl/cbim-2.0.rdf#Assembly");
    }



    public void setAssembly(boolean isAssembly)
    {
      if (isAssembly == isAssembly())
        return;

        setSubClassOf(isAssembly, "http://www.coinsweb.nl/cbim-2.0.rdf#Assembly");
    }




    /**
     * Adds or removes one rdfs:subClassOf triple from this class to the given class in
     * getOntModel's model; without container or model nothing happens. Cached superclass,
     * restriction and subclass-text results are not updated here; clearCashedSuperClasses and
     * clearCashedRestrictions reset the first two.
     */
    public void setSubClassOf(boolean isSubClassOf, String superClassUri)
    {
        JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();

        if (coinsContainer != null)
        {
            OntModel ontModel = getOntModel();

            if (ontModel != null)
            {
                Resource classResource = ontModel.getResource(this.getUri());

                if (classResource != null)
                {
                  if (isSubClassOf)
                    ontModel.add(ontModel.createStatement(classResource, RDFS.subClassOf, ontModel.getResource(superClassUri)));
                  else
                      ontModel.remove(ontModel.createStatement(classResource, RDFS.subClassOf, ontModel.getResource(superClassUri)));
                }
            }
        }
    }




    public boolean isPart()
    {
        return hasSuperClass("http://www.coinsweb.nl/cbim-2.0.rdf#Part");
    }



    public void setPart(boolean isPart)
    {
      if (isPart == isPart())
        return;

        setSubClassOf(isPart, "http://www.coinsweb.nl/cbim-2.0.rdf#Part");
    }




    public boolean isShapeRepresentation()
    {
        return hasSuperClass("http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation");
    }



    public void setShapeRepresentation(boolean isShapeRepresentation)
    {
      if (isShapeRepresentation == isShapeRepresentation())
        return;

        setSubClassOf(isShapeRepresentation, "http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation");
    }




    public boolean isExpiredEntity()
    {
        return hasSuperClass("http://www.coinsweb.nl/cbim-2.0.rdf#ExpiredEntity");
    }




    /**
     * Sets ontClass from this model if it is still null, and the other methods then reuse it.
     */
    public boolean hasSuperClass(String superClassUri)
    {
        JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();

        if (coinsContainer != null)
        {
            OntModel ontModel = getOntModel();

            if (ontModel != null)
            {
              if (ontClass == null)
                ontClass = getOntClass(this.getUri(), ontModel);

              return (ontClass != null)? ontClass.hasSuperClass(ontModel.getResource(superClassUri)): false;
            }
        }

        return false;
    }




    /**
     * Finds the nearest cbim-2.0 class: this item if it is in cbim-2.0; else the first direct
     * named superclass in cbim-2.0 that is none of Assembly, CataloguePart, Part or
     * CoinsContainerObject by hasSuperClass; else the static type of the first direct superclass
     * that is a catalogue part other than CataloguePart itself; else null. Example: a user class
     * whose only direct superclass is a user catalogue part U gets U's static type, found by the
     * same steps from U.
     */
    public CoinsClassItem getStaticType()
    {
        if (isStaticType())
            return this;

        List<CoinsClassItem> superClassesList = listSuperClasses(true);

        for (CoinsClassItem superClassItem: superClassesList)
        {
            if (superClassItem.isStaticType() &&
                !superClassItem.isAssembly() &&
                !superClassItem.isCataloguePart() &&
                !superClassItem.isPart() &&
                !superClassItem.isCoinsContainerObject())
                return superClassItem;
        }

        for (CoinsClassItem superClassItem: superClassesList)
        {
            if (superClassItem.isCataloguePart() && !superClassItem.getUri().equals("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart"))
                return superClassItem.getStaticType();
        }

       return null;
    }




    /**
     * True only for URIs whose part before '#' is the cbim-2.0 namespace; a URI without '#' has an
     * empty namespace and never counts.
     */
    public boolean isStaticType()
    {
        String namespace = this.getNamespace() + "#";
        return (namespace.equals("http://www.coinsweb.nl/cbim-2.0.rdf#"));
    }




    /**
    * only return direct superclasses
    */
    private List<OntClass> getDirectSuperClasses()
    {
    // Needs ontClass to be set first; listSuperClasses sets it before calling here.
    if (cashedDirectSuperClasses == null)
      cashedDirectSuperClasses = ontClass.listSuperClasses(true).toList();

    return cashedDirectSuperClasses;
    }




    /**
    * exclude anonymous classes (e.g. defined by restriction)
    */
    public List<CoinsClassItem> listSuperClasses(boolean direct)
    {
    // Named superclasses only. This reads the container's default ontology model, not the model
    // chosen by getOntModel. Direct and all superclasses are cached separately.
    if ((direct? cashedSuperClasses : cashedAllSuperClasses) == null)
    {
      // An empty list is cached too, also when no container was present, so later calls return it
      // until clearCashedSuperClasses runs.
      List<CoinsClassItem> superClasses = new ArrayList<>();
       JenaCoinsContainer  coinsContainer = COINS20Navigator.getCoinsContainer();

       if (coinsContainer != null)
       {
            OntModel ontModel = coinsContainer.getJenaOntModel();
            if (ontModel != null)
            {
                if (ontClass == null)
                    ontClass = getOntClass(this.getUri(), ontModel);

                if (ontClass != null)
                {
                  if (direct)
                  {
                    for (OntClass nextSuperClass: getDirectSuperClasses())
                    {
                      // Anonymous superclasses such as restrictions have no URI and are skipped;
                      // named ones come from the registry, which creates items on a miss.
                      if (nextSuperClass.isAnon())
                        continue;

                      CoinsClassItem superClass = CoinsClassItem.getItem(nextSuperClass.getURI());
                        if (superClass != null)
                          superClasses.add(superClass);
                        }
                    }
                    else
                    {
                      ExtendedIterator<OntClass> listSuperClasses = ontClass.listSuperClasses(direct);

                      while (listSuperClasses.hasNext())
                      {
                        OntClass nextSuperClass = listSuperClasses.next();
                        if (nextSuperClass.isAnon())
                          continue;

                        CoinsClassItem superClass = CoinsClassItem.getItem(nextSuperClass.getURI());
                        if (superClass != null)
                          superClasses.add(superClass);
                      }
                    }
                }
            }
        }
    if (direct)
      cashedSuperClasses = superClasses;
    else
      cashedAllSuperClasses = superClasses;
    }

    return direct? cashedSuperClasses : cashedAllSuperClasses;
    }




    /**
     * Removes the registry entry and every triple in the instance-namespace model with this class
     * as subject or object; only that model is edited, and other items keep this item in their
     * subclass lists.
     */
    public void delete()
    {
        itemMap.remove(this.getUri());

        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        Model jenaModel = ccr.getJenaModel(ccr.getInstanceNamespace());
        jenaModel.removeAll(null, null, jenaModel.getResource(this.getUri()));
    jenaModel.removeAll(jenaModel.getResource(this.getUri()), null, (RDFNode) null);
    }




    /**
     * Chooses the SDK class by exact match on this class URI; the object class follows the case
     * label, e.g. DocumentProperty creates a HasDocument. Any other URI, including subclasses of
     * these cbim classes, gives null without creating an object.
     */
    public CoinsObjectItem newInstance(String instanceUri)
    {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        AbstractCoinsObject o = null;

      switch (this.getUri())
      {

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Assembly":
          o = new Assembly(ccr, instanceUri);
          break;

            case "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty":
          o = new BooleanProperty(ccr, instanceUri);
          break;

            case "http://www.coinsweb.nl/cbim-2.0.rdf#CartesianLocator":
          o = new CartesianLocator(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart":
          o = new Cataloguepart(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject":
          o = new CoinsContainerObject(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#CoinsUnitSelection":
          o = new CoinsUnitSelection(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ComplexProperty":
          o = new ComplexProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ComplexPropertyValue":
          o = new ComplexPropertyValue(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Concept":
          o = new Concept(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Connection":
          o = new Connection(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelation":
          o = new ContainsRelation(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelationGroup":
          o = new ContainsRelationGroup(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty":
          o = new DateTimeProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#DirectedConnection":
          o = new DirectedConnection(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#DocumentProperty":
          o = new HasDocument(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#DocumentReference":
          o = new DocumentReference(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Entity":
          o = new Entity(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#EntityProperty":
          o = new EntityProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ExpiredEntity":
          o = new ExpiredEntity(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference":
          o = new ExternalDocumentReferentie(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty":
          o = new FloatProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty":
          o = new IntegerProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference":
          o = new InternalDocumentReference(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Locator":
          o = new Locator(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#LocatorProperty":
          o = new LocatorProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#NumericProperty":
          o = new NumericProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Object":
          o = new nl.coinsweb.cbim.Object(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Organisation":
          o = new Organisation(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Part":
          o = new Part(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Person":
          o = new Person(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredDocumentReference":
          o = new SecuredDocumentReference(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredExternalDocumentReference":
          o = new ExternalSecuredDocumentReference(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#SecuredInternalDocumentReference":
          o = new SecuredInternDocumentReferentie(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentationProperty":
          o = new HasShapeRepresentation(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#ShapeRepresentation":
          o = new Shaperepresentation(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#SimpleProperty":
          o = new SimpleProperty (ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty":
          o = new StringProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty":
          o = new UriProperty(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#Vector":
          o = new Vector(ccr, instanceUri);
          break;

        case "http://www.coinsweb.nl/cbim-2.0.rdf#VersionObject":
          o = new VersionObject(ccr, instanceUri);
          break;

            default:
          break;
      }

      // The new object is wrapped through CoinsObjectItem.getItem.
      return (o != null)? CoinsObjectItem.getItem(o) : null;
    }




    /**
     * After a model change these clear methods make the next listProperties, listRestrictions or
     * listSuperClasses call read the model again; the getSubclassOf text has its own cache, which
     * is not cleared here.
     */
    public void clearCashedProperties()
{
      cashedAllProperties = null;
      cashedDirectProperties = null;
}




    public void clearCashedRestrictions()
{
      cashedAllRestrictions = null;
      cashedDirectRestrictions = null;
}




    public void clearCashedSuperClasses()
{
      cashedSuperClasses = null;
      cashedAllSuperClasses = null;
      // The direct superclass OntClass list is cleared as well, so getDirectSuperClasses asks Jena
      // again.
      cashedDirectSuperClasses = null;
}
}
