// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:SecuredDocumentReference.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class SecuredDocumentReference extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "SecuredDocumentReference";

    public SecuredDocumentReference(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
