// Stand-in for the SDK (no registry serves it): the model view of a container.
package nl.coinsweb.sdk;

import com.hp.hpl.jena.ontology.OntModel;
import java.util.Iterator;

public interface CoinsModel {

    Iterator<String> listModelNames();

    String getInstanceNamespace();

    OntModel getJenaOntModel(String namespace);

    RuntimeCoinsObject getIndividual(String uri);
}
