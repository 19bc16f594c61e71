// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:LocatorProperty.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class LocatorProperty extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "LocatorProperty";

    public LocatorProperty(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
