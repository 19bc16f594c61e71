/*
 * Abstract base for the items shown by the navigator. It defines the full URIs of the CBIM 2.0
 * vocabulary and of the OWL, RDFS, QUDT, XSD, units and branch-versioning namespaces, and maps a
 * namespace to a short prefix tag. It keeps one static cache of OntClass lookups by URI.
 * clearItems empties that cache together with the static itemMap of CoinsClassItem,
 * CoinsPropertyItem and CoinsObjectItem. Subclasses supply the URI, namespace and local id, and
 * isEditable checks the URI against the instance namespace of the container the navigator has
 * open.
 */
package coins.navigator.common;

import coins.navigator.COINS20Navigator;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;

import java.util.HashMap;
import java.util.Map;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * Subclasses implement only the three abstract accessors; every other member here is static or
 * built on getUri.
 */
abstract public class CoinsItem {
	
	public static final String CBIM20 = "http://www.coinsweb.nl/cbim-2.0.rdf#";
	public static final String ASSEMBLY= CBIM20 + "Assembly";
	public static final String BELONGS_TO_ASSEMBLY = CBIM20 + "belongsToAssembly";
	public static final String BOOLEAN_PROPERTY = CBIM20 + "BooleanProperty";
	public static final String CARTESIAN_LOCATOR = CBIM20 + "CartesianLocator";
	public static final String CATALOGUE_PART= CBIM20 + "CataloguePart";
	public static final String CHECKSUM_FILE= CBIM20 + "checksumFile";
	public static final String CHECKSUM_FILE_ALGORITHM= CBIM20 + "checksumFileAlgorithm";
	public static final String CHECKSUM_URI = CBIM20 + "checksumUri";
	public static final String CHECKSUM_URI_ALGORITHM = CBIM20 + "checksumUriAlgorithm";
	public static final String CLASS_CREATION_DATE = CBIM20 + "classCreationDate";
	public static final String CLASS_CREATOR= CBIM20 + "classCreator";
	public static final String CLASS_VERSION_ID= CBIM20 + "classVersionID";
	public static final String COINS_CONTAINER_OBJECT = CBIM20 + "CoinsContainerObject";
	public static final String COINS_UNIT_SELECTION = CBIM20 + "CoinsUnitSelection";
	public static final String COMPLEX_PROPERTY = CBIM20 + "ComplexProperty";
	public static final String COMPLEX_PROPERTY_VALUE = CBIM20 + "ComplexPropertyValue";
	public static final String CONCEPT = CBIM20 + "Concept";
	public static final String CONNECTION = CBIM20 + "Connection";
	public static final String CONTAINS_RELATION = CBIM20 + "ContainsRelation";
	public static final String CONTAINS_RELATION_GROUP = CBIM20 + "ContainsRelationGroup";
	public static final String CREATION_DATE = CBIM20 + "creationDate";
	public static final String CREATOR = CBIM20 + "creator";
	public static final String DATATYPE_VALUE = CBIM20 + "datatypeValue";
	public static final String DATE_TIME_PROPERTY = CBIM20 + "DateTimeProperty";
	public static final String DESCRIPTION = CBIM20 + "description";
	public static final String DIRECTED_CONNECTION = CBIM20 + "DirectedConnection";
	public static final String DOCUMENT_FRAGMENT= CBIM20 + "documentFragment";
	public static final String DOCUMENT_MIME_TYPE = CBIM20 + "documentMimeType";
	public static final String DOCUMENT_PROPERTY = CBIM20 + "DocumentProperty";
	public static final String DOCUMENT_REFERENCE = CBIM20 + "DocumentReference";
	public static final String DOCUMENT_TYPE= CBIM20 + "documentType";
	public static final String DOCUMENT_URI = CBIM20 + "documentUri";
	public static final String ENTITY = CBIM20 + "Entity";
	public static final String ENTITY_PROPERTY = CBIM20 + "EntityProperty";
	public static final String EXPIRED_ENTITY= CBIM20 + "ExpiredEntity";
	public static final String EXTERNAL_DOCUMENT_REFERENCE= CBIM20 + "ExternalDocumentReference";
	public static final String FILE_PATH = CBIM20 + "filePath";
	public static final String FLOAT_PROPERTY= CBIM20 + "FloatProperty";
	public static final String FROM_OBJECT = CBIM20 + "fromObject";
	public static final String GROUPED_BY = CBIM20 + "groupedBy";
	public static final String GROUPS= CBIM20 + "groups";
	public static final String HAS_ASSEMBLY = CBIM20 + "hasAssembly";
	public static final String HAS_CONNECTED_OBJECTS = CBIM20 + "hasConnectedObjects";
	public static final String HAS_CONNECTIONS = CBIM20 + "hasConnections";
	public static final String HAS_CONTAINS_RELATION= CBIM20 + "hasContainsRelation";
	public static final String HAS_INCOMING_CONNECTIONS= CBIM20 + "hasIncomingConnections";
	public static final String HAS_OUTGOING_CONNECTIONS= CBIM20 + "hasOutgoingConnections";
	public static final String HAS_PART = CBIM20 + "hasPart";
	public static final String HAS_PROPERTIES= CBIM20 + "hasProperties";
	public static final String INTEGER_PROPERTY = CBIM20 + "IntegerProperty";
	public static final String INTERNAL_DOCUMENT_REFERENCE= CBIM20 + "InternalDocumentReference";
	public static final String IS_CLASS_ABSTRACT = CBIM20 + "isClassAbstract";
	public static final String IS_CLASS_EXTENDABLE = CBIM20 + "isClassExtendable";
	public static final String LOCATOR = CBIM20 + "Locator";
	public static final String LOCATOR_PROPERTY = CBIM20 + "LocatorProperty";
	public static final String MODIFICATION_DATE = CBIM20 + "modificationDate";
	public static final String MODIFIER = CBIM20 + "modifier";
	public static final String NAME = CBIM20 + "name";
	public static final String NEXT_TRUNK_VERSION= CBIM20 + "nextTrunkVersion";
	public static final String NUMERIC_PROPERTY= CBIM20 + "NumericProperty";
	public static final String OBJECT = CBIM20 + "Object";
	public static final String OBJECT_VALUE = CBIM20 + "objectValue";
	public static final String ORGANISATION = CBIM20 + "Organisation";
	
	/**
	 * OWL namespace and the two OWL type URIs built from it, declared alongside the CBIM
	 * constants.
	 */
	public static final String OWL_NS = "http://www.w3.org/2002/07/owl#";
	public static final String OWL_CLASS = OWL_NS + "Class";
	public static final String OWL_RESTRICTION = OWL_NS + "Restriction";
	
	public static final String PART = CBIM20 + "Part";
	public static final String PARTY = CBIM20 + "Party";
	public static final String PART_OF = CBIM20 + "partOf";
	public static final String PERSON = CBIM20 + "Person";
	public static final String PRIMARY_ORIENTATION = CBIM20 + "primaryOrientation";
	public static final String PROPERTY_BELONGS_TO = CBIM20 + "propertyBelongsTo";
	/**
	 * Both QUDT namespaces are declared separately but map to the same "qudt:" tag in
	 * getNameSpaceTag.
	 */
	public static final String QUDT_NS = "http://qudt.org/schema/qudt#";
	public static final String QUDT_VOCAB_UNIT = "http://qudt.org/vocab/unit#";
	public static final String RDF_SCHEMA_NS= "http://www.w3.org/2000/01/rdf-schema#";
	public static final String RDFS_CLASS= RDF_SCHEMA_NS + "Class";
	public static final String SECONDARY_ORIENTATION = CBIM20 + "secondaryOrientation";
	public static final String SECURED_DOCUMENT_REFERENCE= CBIM20 + "SecuredDocumentReference";
	public static final String SECURED_EXTERNAL_DOCUMENT_REFERENCE= CBIM20 + "SecuredExternalDocumentReference";
	public static final String SECURED_INTERNAL_DOCUMENT_REFERENCE= CBIM20 + "SecuredInternalDocumentReference";
	public static final String SHAPE_REPRESENTATION = CBIM20 + "ShapeRepresentation";
	public static final String SHAPE_REPRESENTATION_PROPERTY= CBIM20 + "ShapeRepresentationProperty";
	public static final String SIMPLE_PROPERTY = CBIM20 + "SimpleProperty";
	public static final String STRING_PROPERTY = CBIM20 + "StringProperty";
	public static final String TO_OBJECT= CBIM20 + "toObject";
	public static final String TRANSLATION= CBIM20 + "translation";
	public static final String UNIT = CBIM20 + "unit";
	public static final String URI_PROPERTY = CBIM20 + "UriProperty";
	public static final String USER_ID = CBIM20 + "userID";
	public static final String VECTOR = CBIM20 + "Vector";
	public static final String VERSION_ID = CBIM20 + "versionID";
	public static final String VERSION_OBJECT = CBIM20 + "VersionObject";
	public static final String WOA_NS= "http://www.coinsweb.nl/COINSWOA.rdf#";
	public static final String X_COORDINATE = CBIM20 + "xCoordinate";
	/**
	 * XML Schema datatype URIs, formed by the same namespace-plus-name concatenation as the CBIM
	 * constants.
	 */
	public static final String XSD = "http://www.w3.org/2001/XMLSchema#";
	public static final String XSD_BOOLEAN = XSD + "boolean";
	public static final String XSD_DATE_TIME = XSD + "dateTime";
	public static final String XSD_FLOAT= XSD + "float";
	public static final String XSD_INT = XSD + "int";
	public static final String XSD_STRING = XSD + "string";
	public static final String Y_COORDINATE = CBIM20 + "yCoordinate";
	public static final String Z_COORDINATE = CBIM20 + "zCoordinate";
	
	public static final String UNITS_NS = "http://www.coinsweb.nl/units-2.0.rdf#";
	public static final String BV_NS = "http://www.coinsweb.nl/coins2/referencemodel/BranchVersioning#";
	
	/**
	 * Holds the same URI string as COINS_UNIT_SELECTION, so either name can be used in a
	 * comparison.
	 */
	public static final String COINS_UNITS = CBIM20 + "CoinsUnitSelection";
	/**
	 * Holds one entry per URI, always the class from the model used in the most recent lookup that
	 * missed; it is emptied only by clearItems.
	 */
	private static final Map<String,OntClass> ontClassMap = new HashMap<String, OntClass>(); 
	
	/**
	 * Returns the OntClass for a URI and caches it in one static map shared by all callers. The
	 * map is keyed by URI, and a class cached from another model is looked up again in the model
	 * passed.
	 */
	public static OntClass getOntClass(String uri, OntModel ontModel){
		OntClass ontClass = ontClassMap.get(uri);
		// The model check is by reference. Once a new container's model is passed, a class cached
		// from the old model is looked up again and replaces the entry. Example: a URI cached from
		// model A and then requested with model B is fetched from B, and a later request with A
		// fetches it again.
		if (ontClass == null || ontClass.getOntModel() != ontModel){
			
			// For a URI the model does not know as a class, the result here is null.
			ontClass = ontModel.getOntClass(uri);
			// The assert only runs with assertions enabled. Without them a null is cached and
			// returned, and since the entry is null the next call looks it up again.
			assert ontClass != null;
			
			// put overwrites any entry for the same URI, so the map never holds two classes for
			// one URI.
			ontClassMap.put(uri, ontClass);
		}

		return ontClass;
	}
	
	/**
	 * Empties the registries of items, so a container imported or made shows none of the previous one's.
	 */
	public static void clearItems(){
		// The OntClass cache and the three item registries are all static, so they outlive a
		// container; each must be cleared here or stale items would remain.
		ontClassMap.clear();
		CoinsClassItem.itemMap.clear();
		CoinsPropertyItem.itemMap.clear();
		CoinsObjectItem.itemMap.clear();
	}
	

	/**
	 * May return null, which isEditable treats as not editable.
	 */
	abstract public String getUri();
	abstract public String getNamespace();
	abstract public String getLocalId();
	
	protected CoinsItem() {
	
	}
	
	/**
	 * Returns the prefix tag for a namespace URI, or null for any namespace without a case. The
	 * match is exact, trailing '#' included, so getNameSpaceTag(OWL_NS) gives "owl:" while the
	 * same URI without '#' gives null.
	 */
	public static String getNameSpaceTag(String nameSpace){
		
		String result=null;
		// A switch on a String compares with equals and throws NullPointerException for a null
		// argument, so callers must not pass null.
		switch (nameSpace) {
		case CBIM20:result="cbim:"; break;
		case OWL_NS:result="owl:"; break;
		case QUDT_NS:result="qudt:"; break;
		case QUDT_VOCAB_UNIT: result="qudt:"; break;
		case RDF_SCHEMA_NS: result="rdfs:"; break;
		case UNITS_NS: result="units:"; break;
		case WOA_NS: result="woa:"; break;
		// There is no default branch: an unmatched namespace leaves result at null.
		case BV_NS: result="cbv:"; break;
		}
		return result;
	}
	
	/**
	 * 
	 * @return true if this object has a Uri that indicates that it is part of the current container
	 */
	public boolean isEditable(){
		// Checked first because startsWith below would throw on a null URI.
		if (getUri() == null)
			return false;
		// The answer depends on whichever container the navigator holds at call time, so the same
		// item can change from editable to not editable after another container is opened.
		JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
		return getUri().startsWith(ccr.getInstanceNamespace());
	}
}
