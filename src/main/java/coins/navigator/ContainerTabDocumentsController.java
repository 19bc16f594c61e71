package coins.navigator;

import coins.navigator.common.FxmlController;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * Controller of the documents table, holding one row per distinct attachment name of the active
 * container.
 */
public class ContainerTabDocumentsController extends FxmlController {

    // Self
    private static ContainerTabDocumentsController instance;
    
    // FXML View Components
    @FXML
    private TableView<DocumentTableRow> documentTableView;
    @FXML
    private TableColumn<DocumentTableRow, String> documentNameTableColumn;
    @FXML
    private TableColumn<DocumentTableRow, String> documentSizeTableColumn;
    
    
    /**
     * @return the instance
     */
    public static ContainerTabDocumentsController getInstance() {
        return instance;
    }
    
    
    /**
     * C'tor
     */
    public ContainerTabDocumentsController() {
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
        
        documentNameTableColumn.setCellValueFactory(new PropertyValueFactory("name"));
        // Both columns are bound to half the table width, so together they fill it.
        documentNameTableColumn.prefWidthProperty().bind(documentTableView.widthProperty().divide(2));
        documentSizeTableColumn.setCellValueFactory(new PropertyValueFactory("size"));
        documentSizeTableColumn.prefWidthProperty().bind(documentTableView.widthProperty().divide(2));
        
    }
    
    
    /**
     * Table row showing name and size of an attached document
     */
    public static class DocumentTableRow {
        
        /**
         * "#.#" gives at most one decimal and drops a trailing zero: 1536 bytes shows "1536 (1.5
         * KB)", 2048 bytes shows "2048 (2 KB)".
         */
        private static DecimalFormat df = new DecimalFormat("#.#");
        
        private final SimpleStringProperty fileName;
        private final SimpleLongProperty size;

        public DocumentTableRow(File document) {
            this.fileName = new SimpleStringProperty(document.getName());
            // The length is read once, here. File.length returns 0 for a file that does not exist.
            this.size = new SimpleLongProperty(document.length());
        }

        /**
         * The getter names match the "name" and "size" keys given to PropertyValueFactory in
         * initialize.
         */
        public String getName() {
            return fileName.get();
        }
        
        public String getSize() {
            return Long.toString(size.get()) + " (" + df.format(size.get()/1024d) + " KB)";
        }
    }
    
    /**
     * Reloads the table data
     */
    public void refresh() {
        
        // clear existing table records
        documentTableView.setItems(FXCollections.observableArrayList());
        
        // Temp
        final ObservableList<ContainerTabDocumentsController.DocumentTableRow> documentList = FXCollections.observableArrayList();
        // This list records names already added, so duplicates from getAttachments become one row.
        // contains is a linear scan.
        final List<String> addedDocumentNames = new ArrayList<String>();
        
        // Check coins container
        final JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        // With no active container the table is left empty after the clear above.
        if (ccr != null) {
            
            // Get all attachments
            final Iterator<String> attachmentIterator = ccr.getAttachments().iterator();
            while (attachmentIterator.hasNext()) {
                
                // Get next attachment
                final String nextDocumentName = attachmentIterator.next();
                if (!addedDocumentNames.contains(nextDocumentName)) {
                    
                    // Get related file
                    final File attachment = ccr.getAttachment(nextDocumentName);
                    
                    documentList.add(new DocumentTableRow(attachment));
                    
                    // New document
                    addedDocumentNames.add(nextDocumentName);
                    
                }
            }
            
            // Sort
            final SortedList<ContainerTabDocumentsController.DocumentTableRow> sortedData = new SortedList<>(documentList);
            // The SortedList cannot be reordered by the table itself, so without this binding,
            // clicks on column headers would not sort the rows.
            sortedData.comparatorProperty().bind(documentTableView.comparatorProperty());
            documentTableView.setItems(sortedData);
            
        }
        // refresh items
        System.out.println("Models list view refreshed");
    }
    
    
}
