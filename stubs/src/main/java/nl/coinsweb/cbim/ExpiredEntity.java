// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:ExpiredEntity.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class ExpiredEntity extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "ExpiredEntity";

    public ExpiredEntity(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
