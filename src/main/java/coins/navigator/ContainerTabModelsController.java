/*
 * Drives the models section of the container tab. `refresh` fills a table with the active
 * container's model names, without duplicates, each row carrying a namespace tag. Selecting a row
 * fills the namespace and library-folder fields and lists that model's `owl:imports`. The add
 * button pulls the first model file under `bim/` out of a chosen container archive and renames it
 * after that container's instance namespace. It then registers the file as an import of the active
 * container and refreshes this table and the class, property and object tree tabs. The constructor
 * publishes itself as the static instance, so the most recently constructed controller is the one
 * others reach.
 */
package coins.navigator;

import coins.navigator.common.CoinsItem;
import coins.navigator.common.FxmlController;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;

import nl.coinsweb.sdk.Namespace;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;
import nl.coinsweb.sdk.jena.JenaModelFactory;

public class ContainerTabModelsController extends FxmlController {

    // Self
    private static ContainerTabModelsController instance;

    // FXML View Components
    @FXML
    private TableView<ModelTableRow> modelTableView;
    @FXML
    private TableColumn<ModelTableRow, String> nameSpaceTableColumn;
    @FXML
    private TableColumn<ModelTableRow, String> nameSpaceTagTableColumn;
    /**
     * Final, so it is built in the constructor, but it touches injected fields only when it fires;
     * `initialize` attaches it after injection.
     */
    private final ChangeListener modelTableViewSelectionListener;

    @FXML
    private Button addModelButton;
    @FXML
    private TextField nameSpaceTextField;
    @FXML
    private TextField filePathTextField;
    @FXML
    private TitledPane ontologyPane;
    @FXML
    private TableView<ImportedModel> ontologyTableView;
    @FXML
    private TableColumn<ImportedModel, String> importedTableColumn;

    /**
     * @return the instance
     */
    public static ContainerTabModelsController getInstance() {
        return instance;
    }

    /**
     * C'tor
     */
    public ContainerTabModelsController() {
        // set self
        instance = this;

        // Reads the current selection from the table rather than `newValue`, so a cleared
        // selection (for example after `refresh` empties the items) takes the reset branch.
        modelTableViewSelectionListener = (ObservableValue observable, Object oldValue, Object newValue) -> {

            // Display model tag
            ModelTableRow selectedItem = modelTableView.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                final String selectedItemNamespace = selectedItem.getNameSpace();

                // display name space and path for namespace
                JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();

                HashMap<Namespace, File> availableLibraryFiles = ccr.getAvailableLibraryFiles();
                Namespace namespace = new Namespace(selectedItemNamespace);
                // The lookup uses a `Namespace` built from the row's string. When no library file
                // matches, the path field is set empty; otherwise it shows the file's parent
                // directory, not the file itself.
                final File availableLibraryFile = availableLibraryFiles.get(namespace);
                nameSpaceTextField.setText(namespace.getBase());
                filePathTextField.setText(availableLibraryFile != null ? availableLibraryFile.getParent() : "");

                // list the imported ontologies of the model
                ontologyTableView.getItems().clear();
                final OntModel jenaOntModel = ccr.getJenaOntModel(namespace.getBase());
                if (jenaOntModel != null) {

                    // look for imported ontologies
                    final StmtIterator importStatements = jenaOntModel.listStatements(jenaOntModel.getResource(namespace.getBase()), OWL.imports, (RDFNode) null);
                    while (importStatements.hasNext()) {
                        final Statement nextImportStatement = importStatements.next();
                        ontologyTableView.getItems().add(new ImportedModel(nextImportStatement.getObject().asResource().getURI()));
                    }
                    // Imports are ordered by URI, ignoring case.
                    ontologyTableView.getItems().sort((o1, o2) -> o1.getImportedModelUri().compareToIgnoreCase(o2.getImportedModelUri()));

                } else {
                    ontologyTableView.getItems().clear();
                }
            } else {
                // With no selection, both fields and the imports table are emptied.
                nameSpaceTextField.setText("");
                filePathTextField.setText("");
                ontologyTableView.getItems().clear();
            }
        };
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

        // handler when selecting an item
        modelTableView.getSelectionModel().selectedItemProperty().addListener(modelTableViewSelectionListener);

        nameSpaceTableColumn.setCellValueFactory(new PropertyValueFactory("nameSpace"));
        nameSpaceTableColumn.prefWidthProperty().bind(modelTableView.widthProperty().divide(2));
        nameSpaceTagTableColumn.setCellValueFactory(new PropertyValueFactory("nameSpaceTag"));
        nameSpaceTagTableColumn.prefWidthProperty().bind(modelTableView.widthProperty().divide(2));

        // ontologies table view
        importedTableColumn.setCellValueFactory(new PropertyValueFactory("importedModelUri"));
        importedTableColumn.prefWidthProperty().bind(ontologyTableView.widthProperty());

    }

    /**
     * Table row showing a model name space and its tag
     */
    public static class ModelTableRow {

        private final SimpleStringProperty nameSpace;
        private SimpleStringProperty nameSpaceTag;

        public ModelTableRow(String nameSpace) {
            this.nameSpace = new SimpleStringProperty(nameSpace);

            // Determine the name space tag
            String tag = CoinsItem.getNameSpaceTag(nameSpace);
            // `CoinsItem`'s tag is used exactly as returned. Only when it has none is a tag
            // derived here and a colon appended.
            if (tag == null) {
                JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
                if (nameSpace.equals(ccr.getInstanceNamespace())) {
                    // The instance namespace gets an empty prefix, so its tag is just `:`.
                    tag = "";
                } else {
                    final int lastIndexOfSlash = nameSpace.lastIndexOf('/');
                    final int lastIndexOfHash = nameSpace.lastIndexOf('#');
                    // Takes the text after the last `/` up to the last `#`, or to the end if there
                    // is none; with no `/`, the start index becomes 0. Then cuts at the first dot,
                    // so `.../lib/core.2#` becomes `core` and the tag `core:`.
                    tag = nameSpace.substring(lastIndexOfSlash + 1, lastIndexOfHash >= 0 ? lastIndexOfHash : nameSpace.length());

                    final int indexOfDot = tag.indexOf('.');
                    if (indexOfDot >= 0) {
                        tag = tag.substring(0, indexOfDot);
                    }
                }
                tag += ":";
            }
            this.nameSpaceTag = new SimpleStringProperty(tag);
        }

        public String getNameSpace() {
            return nameSpace.get();
        }

        public String getNameSpaceTag() {
            return nameSpaceTag.get();
        }
    }

    /**
     * Checks `CoinsItem` first, then the table rows, comparing namespaces case-insensitively. Only
     * if neither matches does it derive a tag from the last path segment. That fallback keeps any
     * dots, so `.../lib/core.2#` gives `core.2:` here, while a table row built from the same
     * namespace shows `core:`.
     */
    public String getNameSpaceTag(String nameSpace) {
        // Find name space tag
        String nameSpaceTag = CoinsItem.getNameSpaceTag(nameSpace);
        if (nameSpaceTag == null) {
            Iterator<ContainerTabModelsController.ModelTableRow> iterator = modelTableView.getItems().iterator();
            boolean found = false;
            ModelTableRow nextModelRow = null;
            while (!found && iterator.hasNext()) {
                nextModelRow = iterator.next();
                if (nextModelRow.getNameSpace().equalsIgnoreCase(nameSpace)) {
                    found = true;
                    nameSpaceTag = nextModelRow.getNameSpaceTag();
                }
            }
            if (!found) {
                // Make tag by uri last part
                nameSpaceTag = nameSpace.substring(nameSpace.lastIndexOf('/') + 1, nameSpace.lastIndexOf('#') >= 0 ? nameSpace.lastIndexOf('#') : nameSpace.length()) + ":";
            }
        }

        return nameSpaceTag;
    }

    /**
     * Handle the click on the add model button
     *
     * @param event
     */
    @FXML
    private void handleAddModelButtonAction(ActionEvent event) {
        System.out.println("handleAddModelButtonAction");

        // Select the COINS Container to import
        FileChooser fileChooser = new FileChooser();
        // Only `.ccr` and `.zip` files are offered, and this filter is preselected.
        FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("COINS Container", "*.ccr", "*.zip");
        fileChooser.getExtensionFilters().add(extensionFilter);
        fileChooser.setSelectedExtensionFilter(extensionFilter);
        File containerFile = fileChooser.showOpenDialog(COINS20Navigator.navigator.getStage());
        // `showOpenDialog` returns null when the dialog is cancelled.
        if (containerFile == null) {
            return;
        }
        // Find the first RDF file in the BIM part of the container
        byte[] buffer = new byte[2048];
        ZipInputStream zipInput = null;
        File modelFile = null;
        try {
            zipInput = new ZipInputStream(new FileInputStream(containerFile));
            ZipEntry nextEntry = zipInput.getNextEntry();
            while (nextEntry != null) {
                System.out.println(nextEntry.getName());
                // Takes the first file entry under `bim/` that is not under `bim/repository/`.
                // Directories are skipped.
                if (!nextEntry.isDirectory() && nextEntry.getName().startsWith("bim/") && !nextEntry.getName().startsWith("bim/repository/")) {
                    FileOutputStream fileOutputStream = null;

                    try {
                        // Create temp file in the same directory as the container
                        modelFile = File.createTempFile("COINS", ".rdf", containerFile.getParentFile());
                        fileOutputStream = new FileOutputStream(modelFile);
                        int len = 0;
                        // `ZipInputStream.read` stops at the end of the current entry, so only
                        // this entry is copied.
                        while ((len = zipInput.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    } finally {
                        // close fileOutputStream	
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }

                    // Break on first found rdf file
                    break;
                }
                nextEntry = zipInput.getNextEntry();
            }
            zipInput.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(ContainerTabController.class.getName()).log(Level.SEVERE, null, ex);
            // Either failure discards the extracted file reference, which stops the import below.
            modelFile = null;
        } catch (IOException ex) {
            Logger.getLogger(ContainerTabController.class.getName()).log(Level.SEVERE, null, ex);
            modelFile = null;
        }
        // modelFile is null when no matching entry was found or extraction failed, and then
        // nothing is imported.
        if (containerFile != null && modelFile != null) {
            // Create and load a model file with dummy namespace
            final JenaModelFactory factory = new JenaModelFactory();
            // A separate container is loaded from the same archive only to read its instance
            // namespace; the active container is untouched.
            final JenaCoinsContainer modelContainer = new JenaCoinsContainer(factory, "http://naamruimte");
            modelContainer.load(containerFile.getAbsolutePath());
            // Find the instance namespace in the container
            String instanceNamespace = modelContainer.getInstanceNamespace();
            System.out.println(instanceNamespace);
            // Rename tempFile to filename based on the instance namespace

            final File renamedfile = new File(modelFile.getParent() + File.separator + instanceNamespace.substring(instanceNamespace.lastIndexOf("/") + 1, instanceNamespace.indexOf('#') >= 0 ? instanceNamespace.indexOf('#') : instanceNamespace.length()));
            // If file exists, delete first
            if (renamedfile.exists()) {
                // A file already carrying that name is replaced.
                renamedfile.delete();
            }
            System.out.println(renamedfile.getAbsolutePath());
            modelFile.renameTo(renamedfile);

            JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
            // Registers the renamed file under the archive's instance namespace with the active
            // container. This fails with NullPointerException if no container is active.
            ccr.addImport(renamedfile.getAbsolutePath(), instanceNamespace, true, true, true);

            // Reloads this table and then each tree tab through its static instance, so those
            // controllers must already have been constructed.
            refresh();
            ClassTreeTabController.getInstance().refresh();
            PropertyTreeTabController.getInstance().refresh();
            ObjectTreeTabController.getInstance().refresh();
        }

    }

    /**
     * Table row showing the URI of an imported model
     */
    public static class ImportedModel {

        private final SimpleStringProperty importedModelUri;

        public ImportedModel(String importedModelUri) {
            this.importedModelUri = new SimpleStringProperty(importedModelUri);
        }

        public String getImportedModelUri() {
            return importedModelUri.get();
        }
    }

    /**
     * Reloads the table data
     */
    public void refresh() {

        // clear existing table records
        modelTableView.getItems().clear();

        // Temp
        final ObservableList<ContainerTabModelsController.ModelTableRow> modelList = FXCollections.observableArrayList();
        // Tracks names already added, so a name the container lists twice yields one row.
        final List<String> addedModelNames = new ArrayList<String>();

        // Check coins container
        final JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        // With no active container, the table stays empty after the clear above.
        if (ccr != null) {

            // Get all model names
            final Iterator<String> modelNamesIterator = ccr.listModelNames();
            while (modelNamesIterator.hasNext()) {

                // Get next model name
                final String nextModelName = modelNamesIterator.next();
                if (!addedModelNames.contains(nextModelName)) {

                    modelList.add(new ModelTableRow(nextModelName));

                    // New model
                    addedModelNames.add(nextModelName);
                }
            }

            // The table is given a fresh list. A selection that pointed into the old list is
            // dropped, and the listener then resets the fields.
            modelTableView.setItems(modelList);

        }
        // refresh items
        System.out.println("Models list view refreshed");
    }
}
