// Stand-in for the SDK (no registry serves it): makes the Jena models of a container.
package nl.coinsweb.sdk.jena;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

public class JenaModelFactory {

    // OWL_MEM: no reasoner. The container joins the models itself, so owl:imports are not fetched.
    private final OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_MEM);

    public JenaModelFactory() {
        OntDocumentManager documentManager = new OntDocumentManager();
        documentManager.setProcessImports(false);
        spec.setDocumentManager(documentManager);
    }

    OntModel createOntModel(Model base) {
        return ModelFactory.createOntologyModel(spec, base);
    }
}
