package coins.navigator;

import coins.navigator.common.FxmlController;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * Controller of the container tab. The constructor stores the instance in a static field, so the
 * most recently constructed controller is the one getInstance returns.
 */
public class ContainerTabController extends FxmlController {

    // Self
    private static ContainerTabController instance;
    
    // FXML View Components
    @FXML
    private TextField containerIdTextField;
    @FXML
    private TextField creatorTextField;
    
    
    /**
     * @return the instance
     */
    public static ContainerTabController getInstance() {
        return instance;
    }
    
    
    /**
     * C'tor
     */
    public ContainerTabController() {
        // set self
        instance = this;
    }
    
    
    /**
     * Called to initialize a controller after its root element has been
     * completely processed.
     *
     * @param location The location used to resolve relative paths for the root
     * object, or null if the location is not known.
     * @param resources The resources used to localize the root object, or null
     * if the root object was not localized.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Refresh tab
     */
    public void refresh() {
        
        // Unlike the models and documents tabs, this has no null check: refresh must only run once
        // a container is active.
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        
        final String containerId = ccr.getContainerId();
        containerIdTextField.setText(containerId);
        
        creatorTextField.clear();
        // Find creator in instance ontology model
        final OntModel jenaOntModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        final StmtIterator ontologyStmts = jenaOntModel.listStatements((Resource) null, RDF.type, OWL.Ontology);
        // Only the first owl:Ontology subject in the instance model is used.
        if (ontologyStmts.hasNext()) {
            
            // Get the ontology statement
            Statement nextOntologyStmt = ontologyStmts.nextStatement();
            
            // Get the creator of the ontology
            final StmtIterator creatorStmts = jenaOntModel.listStatements(nextOntologyStmt.getSubject(), jenaOntModel.getProperty("http://www.coinsweb.nl/cbim-2.0.rdf#creator"), (RDFNode)null);
            // asResource throws if the creator is a literal.
            if (creatorStmts.hasNext()) {
                Statement nextCreatorStatement = creatorStmts.nextStatement();
                creatorTextField.setText(nextCreatorStatement.getObject().asResource().getURI());
            }
        }
        
        // The child tabs are refreshed after this tab's own fields.
        ContainerTabModelsController.getInstance().refresh();  
        ContainerTabDocumentsController.getInstance().refresh();  
    }
    
}
