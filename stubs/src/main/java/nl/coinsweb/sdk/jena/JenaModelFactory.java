// Stand-in for the SDK (no registry serves it): makes the Jena models of a container.
package nl.coinsweb.sdk.jena;

public class JenaModelFactory {

    public JenaModelFactory() {
    }
}
