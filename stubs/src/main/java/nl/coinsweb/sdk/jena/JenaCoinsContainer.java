// Stand-in for the SDK (no registry serves it): a container (.ccr) held in Jena models.
package nl.coinsweb.sdk.jena;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import nl.coinsweb.sdk.AbstractCoinsObject;
import nl.coinsweb.sdk.CoinsModel;
import nl.coinsweb.sdk.FileManager;
import nl.coinsweb.sdk.Namespace;
import nl.coinsweb.sdk.RuntimeCoinsObject;

public class JenaCoinsContainer implements CoinsModel {

    private static final String[] BUNDLED = {"cbim-2.0.rdf", "units-2.0.rdf"};
    private static final String BUNDLED_BASE = "http://www.coinsweb.nl/";

    private final JenaModelFactory factory;
    private String containerId;
    private String instanceNamespace;
    // Namespace with '#' -> model; the instance model first, then the libraries.
    private final LinkedHashMap<String, OntModel> models = new LinkedHashMap<>();
    private final HashMap<Namespace, File> libraryFiles = new HashMap<>();
    // Working folder: bim/, bim/repository/ and doc/ of this container.
    private Path folder;

    public JenaCoinsContainer(JenaModelFactory factory, String namespace) {
        this.factory = factory;
        containerId = java.util.UUID.randomUUID().toString();
        folder = FileManager.newContainerFolder();
        instanceNamespace = withHash(namespace);
        Model instance = ModelFactory.createDefaultModel();
        Resource header = instance.createResource(base(instanceNamespace), OWL.Ontology);
        for (String library : BUNDLED) {
            header.addProperty(OWL.imports, instance.createResource(BUNDLED_BASE + library));
        }
        models.put(instanceNamespace, factory.createOntModel(instance));
        addBundledLibraries();
        joinModels();
    }

    public JenaCoinsContainer(JenaModelFactory factory, String filePath, String namespace) {
        this.factory = factory;
        instanceNamespace = withHash(namespace);
        load(filePath);
    }

    public CoinsModel getCoinsModel() {
        return this;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getInstanceNamespace() {
        return instanceNamespace;
    }

    public Iterator<String> listModelNames() {
        return new ArrayList<>(models.keySet()).iterator();
    }

    public OntModel getJenaOntModel(String ns) {
        return ns == null ? null : models.get(withHash(ns));
    }

    public OntModel getJenaOntModel() {
        return models.get(instanceNamespace);
    }

    public Model getJenaModel(String ns) {
        OntModel ontModel = getJenaOntModel(ns);
        return ontModel == null ? null : ontModel.getBaseModel();
    }

    public RuntimeCoinsObject getIndividual(String uri) {
        return getIndividual(getJenaOntModel(), uri);
    }

    // An individual is a resource typed with a class outside RDF, RDFS and OWL.
    public RuntimeCoinsObject getIndividual(Model model, String uri) {
        StmtIterator types = model.listStatements(model.getResource(uri), RDF.type, (RDFNode) null);
        try {
            while (types.hasNext()) {
                RDFNode type = types.next().getObject();
                if (type.isURIResource() && !Arrays.asList(RDF.getURI(), RDFS.getURI(), OWL.getURI()).contains(type.asResource().getNameSpace())) {
                    return new RuntimeCoinsObject(this, uri);
                }
            }
        } finally {
            types.close();
        }
        return null;
    }

    public <T extends AbstractCoinsObject> Iterator<T> listIndividuals(Model model, Class<T> objectClass) {
        List<T> individuals = new ArrayList<>();
        try {
            Resource type = model.getResource((String) objectClass.getField("CLASS_URI").get(null));
            for (Resource individual : model.listSubjectsWithProperty(RDF.type, type).toList()) {
                if (individual.isURIResource()) {
                    individuals.add(objectClass.getConstructor(JenaCoinsContainer.class, String.class).newInstance(this, individual.getURI()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return individuals.iterator();
    }

    // The individuals of the class and of its asserted subclasses, over all models.
    public List<String> listIndividualUris(String classUri) {
        OntModel union = getJenaOntModel();
        List<Resource> classes = new ArrayList<>();
        classes.add(union.getResource(classUri));
        for (int i = 0; i < classes.size(); i++) {
            for (Resource subClass : union.listSubjectsWithProperty(RDFS.subClassOf, classes.get(i)).toList()) {
                if (!classes.contains(subClass)) {
                    classes.add(subClass);
                }
            }
        }
        List<String> uris = new ArrayList<>();
        for (Resource type : classes) {
            for (Resource individual : union.listSubjectsWithProperty(RDF.type, type).toList()) {
                if (individual.isURIResource() && !uris.contains(individual.getURI())) {
                    uris.add(individual.getURI());
                }
            }
        }
        return uris;
    }

    public List<String> getAttachments() {
        String[] names = folder.resolve("doc").toFile().list();
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    public File getAttachment(String fileName) {
        return folder.resolve("doc").resolve(fileName).toFile();
    }

    public void addAttachment(String filePath) {
        File file = new File(filePath);
        try {
            Files.createDirectories(folder.resolve("doc"));
            Files.copy(file.toPath(), getAttachment(file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public HashMap<Namespace, File> getAvailableLibraryFiles() {
        return new HashMap<>(libraryFiles);
    }

    // Adds an RDF/XML file as the library model of ns: an owl:imports on the instance header, a copy
    // in the container's bim/repository/, and a sub-model of the instance model.
    public void addImport(String filePath, String ns, boolean addOwlImport, boolean copyToContainer, boolean loadAsSubModel) {
        String libraryNamespace = withHash(ns);
        Model library = ModelFactory.createDefaultModel();
        read(library, new File(filePath), base(libraryNamespace));
        models.put(libraryNamespace, factory.createOntModel(library));
        File libraryFile = new File(filePath);
        if (copyToContainer) {
            libraryFile = folder.resolve("bim/repository").resolve(fileName(libraryNamespace)).toFile();
            write(library, libraryFile);
        }
        libraryFiles.put(new Namespace(libraryNamespace), libraryFile);
        if (addOwlImport) {
            Model instance = getJenaModel(instanceNamespace);
            instance.add(instance.getResource(base(instanceNamespace)), OWL.imports, instance.getResource(base(libraryNamespace)));
        }
        if (loadAsSubModel) {
            joinModels();
        }
    }

    // Opens a container file: the content model is the first file under bim/ outside
    // bim/repository/, the libraries are under bim/repository/, the attachments under doc/.
    public void load(String filePath) {
        models.clear();
        libraryFiles.clear();
        folder = FileManager.newContainerFolder();
        File contentFile = null;
        List<File> repositoryFiles = new ArrayList<>();
        try (ZipFile zip = new ZipFile(filePath)) {
            String comment = zip.getComment();
            String name = new File(filePath).getName();
            containerId = comment != null && !comment.isEmpty() ? comment : name.substring(0, name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length());
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                Path target = folder.resolve(entry.getName());
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target);
                }
                if (entry.getName().startsWith("bim/repository/")) {
                    repositoryFiles.add(target.toFile());
                } else if (entry.getName().startsWith("bim/") && contentFile == null) {
                    contentFile = target.toFile();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Model instance = ModelFactory.createDefaultModel();
        if (contentFile != null) {
            read(instance, contentFile, base(instanceNamespace));
        }
        instanceNamespace = namespaceOf(instance, instanceNamespace);
        models.put(instanceNamespace, factory.createOntModel(instance));
        for (File repositoryFile : repositoryFiles) {
            Model library = ModelFactory.createDefaultModel();
            read(library, repositoryFile, BUNDLED_BASE + repositoryFile.getName());
            String libraryNamespace = namespaceOf(library, BUNDLED_BASE + repositoryFile.getName());
            models.put(libraryNamespace, factory.createOntModel(library));
            libraryFiles.put(new Namespace(libraryNamespace), repositoryFile);
        }
        addBundledLibraries();
        joinModels();
    }

    public void export(String filePath) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(filePath))) {
            zip.setComment(containerId);
            for (String ns : models.keySet()) {
                zip.putNextEntry(new ZipEntry((ns.equals(instanceNamespace) ? "bim/" : "bim/repository/") + fileName(ns)));
                getJenaModel(ns).write(zip, "RDF/XML");
                zip.closeEntry();
            }
            for (String attachment : getAttachments()) {
                zip.putNextEntry(new ZipEntry("doc/" + attachment));
                Files.copy(getAttachment(attachment).toPath(), zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The shipped cbim-2.0 and units-2.0, for those the container does not hold; their files go to
    // TEMP_LIB_PATH.
    private void addBundledLibraries() {
        for (String library : BUNDLED) {
            String ns = BUNDLED_BASE + library + "#";
            if (!models.containsKey(ns)) {
                Model model = ModelFactory.createDefaultModel();
                try (InputStream in = JenaCoinsContainer.class.getResourceAsStream("/nl/coinsweb/sdk/" + library.replace(".rdf", ".ttl"))) {
                    model.read(in, BUNDLED_BASE + library, "TURTLE");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                models.put(ns, factory.createOntModel(model));
                File libraryFile = FileManager.newLibraryFile(library);
                write(model, libraryFile);
                libraryFiles.put(new Namespace(ns), libraryFile);
            }
        }
    }

    // Each library gets the libraries it owl:imports as sub-models; the instance model gets all.
    private void joinModels() {
        OntModel instance = getJenaOntModel();
        for (String ns : models.keySet()) {
            if (ns.equals(instanceNamespace)) {
                continue;
            }
            OntModel library = models.get(ns);
            for (RDFNode imported : library.getBaseModel().listObjectsOfProperty(library.getResource(base(ns)), OWL.imports).toList()) {
                OntModel importedModel = imported.isURIResource() ? getJenaOntModel(imported.asResource().getURI()) : null;
                if (importedModel != null && importedModel != library) {
                    library.addSubModel(importedModel);
                }
            }
            instance.addSubModel(library);
        }
    }

    // The model's owl:Ontology URI plus '#', else its default prefix, else the fallback.
    private static String namespaceOf(Model model, String fallback) {
        ResIterator ontologies = model.listSubjectsWithProperty(RDF.type, OWL.Ontology);
        try {
            while (ontologies.hasNext()) {
                Resource ontology = ontologies.next();
                if (ontology.isURIResource()) {
                    return withHash(ontology.getURI());
                }
            }
        } finally {
            ontologies.close();
        }
        String prefix = model.getNsPrefixURI("");
        return withHash(prefix != null ? prefix : fallback);
    }

    private static void read(Model model, File file, String base) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            model.read(in, base, "RDF/XML");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Model model, File file) {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            try (OutputStream out = new FileOutputStream(file)) {
                model.write(out, "RDF/XML");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String withHash(String ns) {
        return ns.endsWith("#") ? ns : ns + "#";
    }

    private static String base(String ns) {
        return ns.endsWith("#") ? ns.substring(0, ns.length() - 1) : ns;
    }

    // The file name of a model in the zip: the last part of its namespace, ending in .rdf.
    private static String fileName(String ns) {
        String name = base(ns).substring(base(ns).lastIndexOf('/') + 1);
        return name.endsWith(".rdf") ? name : name + ".rdf";
    }
}
