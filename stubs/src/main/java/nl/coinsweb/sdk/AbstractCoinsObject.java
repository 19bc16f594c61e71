// Stand-in for the SDK (no registry serves it): the base of every object of a container.
package nl.coinsweb.sdk;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public abstract class AbstractCoinsObject {

    protected static final String CBIM = "http://www.coinsweb.nl/cbim-2.0.rdf#";

    protected final JenaCoinsContainer container;
    private final String uri;

    protected AbstractCoinsObject(JenaCoinsContainer container, String uri, String classUri) {
        this.container = container;
        this.uri = uri;
        // TODO stand-in: type the individual
    }

    public String getUri() {
        return uri;
    }

    public void addType(String classUri) {
        throw new UnsupportedOperationException("stand-in: not yet written");
    }

    public void removeType(String classUri) {
        throw new UnsupportedOperationException("stand-in: not yet written");
    }

    public void removeIndividualAndProperties() {
        throw new UnsupportedOperationException("stand-in: not yet written");
    }
}
