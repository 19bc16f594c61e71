// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:Concept.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class Concept extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "Concept";

    public Concept(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
