// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:SimpleProperty.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class SimpleProperty extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "SimpleProperty";

    public SimpleProperty(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
