/*
 * Tests a container's life cycle through the SDK and the navigator. The first test builds and
 * exports a library container. It then gives a second container objects, an attachment and the
 * library as an import, exports it and imports it back, and checks the result against what went
 * in. The second test checks how namespaces with and without a trailing "#" resolve to models. ccr
 * and modelNames are shortcuts to the navigator's current container. fx and run execute blocks,
 * and fx returns the block's value.
 */
package coins.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;
import nl.coinsweb.sdk.jena.JenaModelFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New, export and import of a container, with objects, a library model and an attachment (jobs 1-5). */
class ContainerTest extends NavigatorTest {

    /**
     * JUnit gives each test its own temporary directory.
     */
    @TempDir
    Path tmp;

    static JenaCoinsContainer ccr() {
        return COINS20Navigator.getCoinsContainer();
    }

    static List<String> modelNames() {
        List<String> names = new ArrayList<>();
        // The model names are copied into a list so that their order can be compared.
        ccr().listModelNames().forEachRemaining(names::add);
        return names;
    }

    @Test
    void newExportImport() throws Exception {
        // A library: another container with one object, exported.
        newContainer("http://example.com/lib.rdf");
        File libFile = tmp.resolve("lib.ccr").toFile();
        run(() -> {
            // The library's single object, in the library's namespace.
            CoinsClassItem.getItem(CBIM + "Organisation").newInstance("http://example.com/lib.rdf#acme.0").setName("Acme");
            ccr().export(libFile.getPath());
        });

        newContainer("http://example.com/house.rdf");
        // The namespace is the model URI followed by "#".
        String ns = fx(() -> ccr().getInstanceNamespace());
        assertEquals("http://example.com/house.rdf#", ns);
        Path plan = Files.writeString(tmp.resolve("plan.txt"), "ground floor");
        fx(() -> {
            CoinsClassItem.getItem(CBIM + "Object").newInstance(ns + "wall.0").setName("Wall");
            // A reference to the plan file; the export must place that file under doc/.
            CoinsClassItem.getItem(CBIM + "InternalDocumentReference").newInstance(ns + "planref.0")
                .asInternalDocumentReference().setFilePath(plan.toString());
            // What ContainerTabModelsController.handleAddModelButtonAction does after its file chooser.
            try (ZipFile zip = new ZipFile(libFile)) {
                File model = tmp.resolve("lib").toFile();
                // The library model is copied out of the exported file's bim/lib.rdf entry into a
                // plain file.
                Files.copy(zip.getInputStream(zip.getEntry("bim/lib.rdf")), model.toPath());
                // This second container is loaded only to read the library's instance namespace.
                JenaCoinsContainer other = new JenaCoinsContainer(new JenaModelFactory(), "http://naamruimte");
                other.load(libFile.getPath());
                ccr().addImport(model.getPath(), other.getInstanceNamespace(), true, true, true);
            }
            return null;
        });
        File houseFile = tmp.resolve("house.ccr").toFile();
        // The id is read before export so that it can be compared after import.
        String id = fx(() -> ccr().getContainerId());
        run(() -> ccr().export(houseFile.getPath()));
        try (ZipFile zip = new ZipFile(houseFile)) {
            List<String> entries = zip.stream().map(ZipEntry::getName).toList();
            // The container's own model is the first entry in the exported file.
            assertEquals("bim/house.rdf", entries.get(0));
            assertTrue(entries.containsAll(List.of("bim/repository/cbim-2.0.rdf", "bim/repository/units-2.0.rdf",
                "bim/repository/lib.rdf", "doc/plan.txt")), entries.toString());
        }

        // Importing replaces the current container with the exported one.
        importContainer(houseFile);
        fx(() -> {
            assertEquals(ns, ccr().getInstanceNamespace());
            assertEquals(id, ccr().getContainerId());
            // The expected order is the own model, cbim, units, then the library.
            assertEquals(List.of(ns, CBIM, "http://www.coinsweb.nl/units-2.0.rdf#", "http://example.com/lib.rdf#"), modelNames());
            OntModel instance = ccr().getJenaOntModel();
            Model graph = ccr().getJenaModel(ns);
            assertTrue(graph.contains(graph.getResource(ns + "wall.0"), RDF.type, graph.getResource(CBIM + "Object")));
            assertEquals("Wall", instance.getProperty(instance.getResource(ns + "wall.0"), instance.getProperty(CBIM + "name")).getString());
            // The library's object is seen through the instance model, but lives in the library graph.
            assertNotNull(ccr().getIndividual("http://example.com/lib.rdf#acme.0"));
            // Looking in the own graph finds nothing for the library object.
            assertNull(ccr().getIndividual(graph, "http://example.com/lib.rdf#acme.0"));
            // The import is recorded as an owl:imports triple on the own ontology.
            assertTrue(graph.contains(graph.getResource("http://example.com/house.rdf"), OWL.imports, graph.getResource("http://example.com/lib.rdf")));
            assertTrue(ccr().getAttachment("plan.txt").exists());
            assertEquals(List.of("plan.txt"), ccr().getAttachments());
            assertEquals("ground floor", new String(Files.readAllBytes(ccr().getAttachment("plan.txt").toPath())));
            // The object tree was refreshed from the imported container.
            assertEquals("Wall", CoinsObjectItem.getItem(ns + "wall.0").getName());
            return null;
        });
    }

    @Test
    void namespacesWithAndWithoutHash() throws Exception {
        newContainer("http://example.com/hash.rdf#");
        run(() -> {
            assertEquals("http://example.com/hash.rdf#", ccr().getInstanceNamespace());
            OntModel units = ccr().getJenaOntModel("http://www.coinsweb.nl/units-2.0.rdf");
            // The same model is returned with and without the "#".
            assertSame(units, ccr().getJenaOntModel("http://www.coinsweb.nl/units-2.0.rdf#"));
            // The own model can also be found by its URI without the "#".
            assertSame(ccr().getJenaOntModel(), ccr().getJenaOntModel("http://example.com/hash.rdf"));
            // Unknown names give null from both lookups.
            assertNull(ccr().getJenaOntModel("http://example.com/unknown.rdf#"));
            assertNull(ccr().getJenaModel("http://example.com/unknown.rdf"));
            // The ontology header is not an individual; a unit is, in its own library.
            assertNull(ccr().getIndividual(ccr().getJenaOntModel(), "http://example.com/hash.rdf"));
            assertNotNull(ccr().getIndividual(units, "http://qudt.org/vocab/unit#Meter"));
            // The tag of a namespace outside the models table, as a predicate's namespace asks for it: its last part.
            assertEquals("terms:", ContainerTabModelsController.getInstance().getNameSpaceTag("http://example.com/terms"));
        });
    }
}
