// Stand-in for the SDK (no registry serves it): a container (.ccr) held in Jena models.
package nl.coinsweb.sdk.jena;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.CoinsModel;
import nl.coinsweb.sdk.Namespace;
import nl.coinsweb.sdk.RuntimeCoinsObject;

public class JenaCoinsContainer implements CoinsModel {

    public JenaCoinsContainer(JenaModelFactory factory, String namespace) {
        throw new UnsupportedOperationException("stand-in: not yet written");
    }

    public JenaCoinsContainer(JenaModelFactory factory, String filePath, String namespace) {
        throw new UnsupportedOperationException("stand-in: not yet written");
    }

    public CoinsModel getCoinsModel() { return this; }
    public String getContainerId() { throw new UnsupportedOperationException(); }
    public String getInstanceNamespace() { throw new UnsupportedOperationException(); }
    public Iterator<String> listModelNames() { throw new UnsupportedOperationException(); }
    public OntModel getJenaOntModel(String ns) { throw new UnsupportedOperationException(); }
    public OntModel getJenaOntModel() { throw new UnsupportedOperationException(); }
    public Model getJenaModel(String ns) { throw new UnsupportedOperationException(); }
    public RuntimeCoinsObject getIndividual(String uri) { throw new UnsupportedOperationException(); }
    public RuntimeCoinsObject getIndividual(Model model, String uri) { throw new UnsupportedOperationException(); }
    public <T extends AbstractCoinsObject> Iterator<T> listIndividuals(Model model, Class<T> objectClass) { throw new UnsupportedOperationException(); }
    public List<String> listIndividualUris(String classUri) { throw new UnsupportedOperationException(); }
    public List<String> getAttachments() { throw new UnsupportedOperationException(); }
    public File getAttachment(String fileName) { throw new UnsupportedOperationException(); }
    public void addAttachment(String filePath) { throw new UnsupportedOperationException(); }
    public HashMap<Namespace, File> getAvailableLibraryFiles() { throw new UnsupportedOperationException(); }
    public void addImport(String filePath, String ns, boolean addOwlImport, boolean copyToContainer, boolean loadAsSubModel) { throw new UnsupportedOperationException(); }
    public void load(String filePath) { throw new UnsupportedOperationException(); }
    public void export(String filePath) { throw new UnsupportedOperationException(); }
}
