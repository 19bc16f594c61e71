// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:ShapeRepresentationProperty.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class HasShapeRepresentation extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "ShapeRepresentationProperty";

    public HasShapeRepresentation(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
