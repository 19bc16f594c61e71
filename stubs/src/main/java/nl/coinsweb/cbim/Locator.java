// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:Locator.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class Locator extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "Locator";

    public Locator(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
