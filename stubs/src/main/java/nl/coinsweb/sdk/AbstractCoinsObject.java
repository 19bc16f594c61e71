// Stand-in for the SDK (no registry serves it): the base of every object of a container.
package nl.coinsweb.sdk;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public abstract class AbstractCoinsObject {

    protected static final String CBIM = "http://www.coinsweb.nl/cbim-2.0.rdf#";

    protected final JenaCoinsContainer container;
    private final String uri;

    // Types the individual in the instance graph, unless some model of the container already does
    // (so wrapping a listed individual writes nothing).
    protected AbstractCoinsObject(JenaCoinsContainer container, String uri, String classUri) {
        this.container = container;
        this.uri = uri;
        if (classUri != null) {
            Model union = container.getJenaOntModel();
            if (!union.contains(union.getResource(uri), RDF.type, union.getResource(classUri))) {
                addType(classUri);
            }
        }
    }

    public String getUri() {
        return uri;
    }

    public void addType(String classUri) {
        Model instance = instanceGraph();
        instance.add(instance.getResource(uri), RDF.type, instance.getResource(classUri));
    }

    public void removeType(String classUri) {
        Model instance = instanceGraph();
        instance.remove(instance.getResource(uri), RDF.type, instance.getResource(classUri));
    }

    public void removeIndividualAndProperties() {
        Model instance = instanceGraph();
        Resource individual = instance.getResource(uri);
        instance.removeAll(individual, null, null);
        instance.removeAll(null, null, individual);
    }

    private Model instanceGraph() {
        return container.getJenaModel(container.getInstanceNamespace());
    }
}
