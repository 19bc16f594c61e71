// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:VersionObject.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class VersionObject extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "VersionObject";

    public VersionObject(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
