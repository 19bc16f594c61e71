// Stand-in for the SDK's generated cbim class (no registry serves the SDK): types an individual cbim:EntityProperty.
package nl.coinsweb.cbim;

import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class EntityProperty extends AbstractCoinsObject {

    public static final String CLASS_URI = CBIM + "EntityProperty";

    public EntityProperty(JenaCoinsContainer container, String uri) {
        super(container, uri, CLASS_URI);
    }
}
