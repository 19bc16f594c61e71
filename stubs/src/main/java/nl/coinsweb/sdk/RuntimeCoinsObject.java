// Stand-in for the SDK (no registry serves it): an individual found in a model at run time.
package nl.coinsweb.sdk;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class RuntimeCoinsObject extends AbstractCoinsObject {

    public RuntimeCoinsObject(JenaCoinsContainer container, String uri) {
        super(container, uri, null);
    }
}
