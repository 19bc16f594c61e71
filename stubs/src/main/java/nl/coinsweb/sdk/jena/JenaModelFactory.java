// Stand-in for the SDK (no registry serves it): makes the Jena models of a container.
package nl.coinsweb.sdk.jena;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.listeners.StatementListener;

public class JenaModelFactory {

    // Transitive reasoning only (subclasses and subproperties), so inherited superclasses and
    // restrictions are listed. The container joins the models itself, so owl:imports are not fetched.
    private final OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_MEM_TRANS_INF);

    public JenaModelFactory() {
        OntDocumentManager documentManager = new OntDocumentManager();
        documentManager.setProcessImports(false);
        spec.setDocumentManager(documentManager);
    }

    OntModel createOntModel(Model base) {
        OntModel model = ModelFactory.createOntologyModel(spec, base);
        // Writes straight to the base model bypass the reasoner, so it reconsults the data after each.
        base.register(new StatementListener() {
            @Override
            public void addedStatement(Statement statement) {
                model.rebind();
            }

            @Override
            public void removedStatement(Statement statement) {
                model.rebind();
            }
        });
        return model;
    }
}
