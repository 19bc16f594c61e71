// Stand-in for the SDK (no registry serves it): a model namespace, equal with or without its '#'.
package nl.coinsweb.sdk;

public class Namespace {

    private final String base;

    public Namespace(String uri) {
        this.base = uri.endsWith("#") ? uri.substring(0, uri.length() - 1) : uri;
    }

    public String getBase() {
        return base;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Namespace && ((Namespace) other).base.equals(base);
    }

    @Override
    public int hashCode() {
        return base.hashCode();
    }
}
