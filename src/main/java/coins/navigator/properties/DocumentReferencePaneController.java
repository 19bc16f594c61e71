/*
 * JavaFX controller for a properties pane that edits one document reference item: its fragment,
 * MIME type and type, plus a file path with upload and download for internal references, a URI
 * with download for external ones, and a checksum with a digest algorithm for secured ones. The
 * FXML loader constructs it, and the constructor publishes it as the static instance. initialize
 * then attaches the text listeners, and setDocumentReference must run before any edit or button
 * press, because the listeners and handlers all dereference the bound item. Two flags,
 * inSetDocumentReference and inUpOrDownLoad, are shared by every listener and handler. They stop
 * field text that the code itself writes from being stored back into the model a second time.
 */
package coins.navigator.properties;

import coins.navigator.COINS20Navigator;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

/**
 * FXML Controller class
 */
public class DocumentReferencePaneController extends FxmlController {

    /**
     * Holds the most recently constructed controller; getInstance returns null until the FXML
     * loader has created one.
     */
    private static DocumentReferencePaneController instance;
    private static ResourceBundle resources;

    public static DocumentReferencePaneController getInstance() {
        return instance;
    }

    /**
     * The item the pane currently edits. It is null until setDocumentReference runs, so a listener
     * that fires earlier would fail when it dereferences it.
     */
    private CoinsObjectItem documentReferenceItem;

    /**
     * Initializes a newly created DocumentReferencePaneController object.
     */
    public DocumentReferencePaneController() {
        // Each listener copies the field text into the matching property of the item and refreshes
        // the object tree. It does so only when neither flag is set, so only text typed by the
        // user reaches the model.
        this.documentFragmentTextFieldChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (!inSetDocumentReference && !inUpOrDownLoad) {
                this.documentReferenceItem.asDocumentReference().setDocumentFragment(documentFragmentTextField.getText());
                ObjectTreeTabController.getInstance().refresh();
            }
        };

        this.documentMimeTypeTextFieldChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (!inSetDocumentReference && !inUpOrDownLoad) {
                this.documentReferenceItem.asDocumentReference().setDocumentMimeType(documentMimeTypeTextField.getText());
                ObjectTreeTabController.getInstance().refresh();
            }
        };

        this.documentTypeTextFieldChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (!inSetDocumentReference && !inUpOrDownLoad) {
                this.documentReferenceItem.asDocumentReference().setDocumentType(documentTypeTextField.getText());
                ObjectTreeTabController.getInstance().refresh();
            }
        };

        this.filePathTextFieldChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (!inSetDocumentReference && !inUpOrDownLoad) {
                // The item is reached through asInternalDocumentReference, so this listener
                // assumes the bound item is an internal reference; the field is shown only for
                // that kind.
                this.documentReferenceItem.asInternalDocumentReference().setFilePath(filePathTextField.getText());
                ObjectTreeTabController.getInstance().refresh();
            }
        };

        // Unlike the other listeners, this one does not refresh the tree. It enables the external
        // download button only while the URI text is non-empty.
        this.documentUriTextFieldChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (!inSetDocumentReference && !inUpOrDownLoad) {
                this.documentReferenceItem.asExternalDocumentReference().setDocumentUri(documentUriTextField.getText());
                this.externalDownloadButton.setDisable(documentUriTextField.getText().isEmpty());
            }
        };

        this.checksumTextFieldChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (!inSetDocumentReference && !inUpOrDownLoad) {
                this.documentReferenceItem.asSecuredDocumentReference().setChecksum(checksumTextField.getText());
                ObjectTreeTabController.getInstance().refresh();
            }
        };

        instance = this;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Listeners are attached here rather than in the constructor because the @FXML text fields
        // are injected after construction and are still null there.
        DocumentReferencePaneController.resources = resources;
        this.documentFragmentTextField.textProperty().addListener(this.documentFragmentTextFieldChangeListener);
        this.documentMimeTypeTextField.textProperty().addListener(this.documentMimeTypeTextFieldChangeListener);
        this.documentTypeTextField.textProperty().addListener(this.documentTypeTextFieldChangeListener);
        this.filePathTextField.textProperty().addListener(this.filePathTextFieldChangeListener);
        this.documentUriTextField.textProperty().addListener(this.documentUriTextFieldChangeListener);
        this.checksumTextField.textProperty().addListener(this.checksumTextFieldChangeListener);

        // These three names are standard MessageDigest algorithm names. The default SHA-1 matches
        // the fallback used when an item stores no algorithm.
        algorithmComboBox.getItems().addAll("MD5", "SHA-1", "SHA-256");
        algorithmComboBox.setValue("SHA-1");
    }
    
    /**
     * True only while setDocumentReference fills the fields, which mutes the change listeners and
     * the algorithm handler.
     */
    private boolean inSetDocumentReference = false;

    // ===========================================================
    // Section DocumentFragment
    // ===========================================================
    @FXML
    private TextField documentFragmentTextField;
    private final ChangeListener documentFragmentTextFieldChangeListener;

    // ===========================================================
    // Section DocumentMimeType
    // ===========================================================
    @FXML
    private TextField documentMimeTypeTextField;
    private final ChangeListener documentMimeTypeTextFieldChangeListener;

    // ===========================================================
    // Section DocumentType
    // ===========================================================
    @FXML
    private TextField documentTypeTextField;
    private final ChangeListener documentTypeTextFieldChangeListener;

    // ===========================================================
    // Section Choose and Upload file (InternalDocumentReference, SecuredDocumentReference)
    // ===========================================================
    @FXML
    private Label filePathLabel;

    @FXML
    private TextField filePathTextField;
    private final ChangeListener filePathTextFieldChangeListener;

    @FXML
    private Button uploadButton;

    /**
     * Binds the pane to the given item, expands the pane and loads every field from the item, with
     * absent properties shown as empty (setText(null)). Visibility follows the reference kind:
     * internal shows path, upload and download; external shows URI and external download; secured
     * additionally shows checksum and algorithm.
     */
    public void setDocumentReference(CoinsObjectItem coinsDocumentReference) {
        this.inSetDocumentReference = true;

        this.documentReferenceItem = coinsDocumentReference;

        StaticPropertiesPaneController.getInstance().documentReferencePane.setExpanded(true);

        CoinsObjectItem documentFragmentItem = coinsDocumentReference.asDocumentReference().getDocumentFragment();
        this.documentFragmentTextField.setText(documentFragmentItem != null ? documentFragmentItem.asSimpleProperty().getDatatypeValueLexical() : null);

        CoinsObjectItem documentMimeTypeItem = coinsDocumentReference.asDocumentReference().getDocumentMimeType();
        this.documentMimeTypeTextField.setText(documentMimeTypeItem != null ? documentMimeTypeItem.asSimpleProperty().getDatatypeValueLexical() : null);

        CoinsObjectItem documentTypeItem = coinsDocumentReference.asDocumentReference().getDocumentType();
        this.documentTypeTextField.setText(documentTypeItem != null ? documentTypeItem.asSimpleProperty().getDatatypeValueLexical() : null);

        boolean isInternalDocumentReference = coinsDocumentReference.isInternalDocumentReference();
        this.filePathLabel.setVisible(isInternalDocumentReference);
        this.filePathTextField.setVisible(isInternalDocumentReference);
        this.uploadButton.setVisible(isInternalDocumentReference);
        this.downloadButton.setVisible(isInternalDocumentReference);
        
        boolean isExternalDocumentReference = coinsDocumentReference.isExternalDocumentReference();
        this.documentUriLabel.setVisible(isExternalDocumentReference);
        this.documentUriTextField.setVisible(isExternalDocumentReference);
        this.externalDownloadButton.setVisible(isExternalDocumentReference);
        
        // The checksum controls are hidden first and shown again only in the secured branch below.
        this.checksumLabel.setVisible(false);
        this.checksumTextField.setVisible(false);

        if (isInternalDocumentReference) {
            CoinsObjectItem filePathItem = coinsDocumentReference.asInternalDocumentReference().getFilePath();
            this.filePathTextField.setText(filePathItem != null ? filePathItem.asSimpleProperty().getDatatypeValueLexical() : null);
            // Download is offered only when a file path is stored; an item without one gets a
            // disabled button.
            this.downloadButton.setDisable(filePathItem == null);
        }
        else if (isExternalDocumentReference) {
            CoinsObjectItem documentUriItem = coinsDocumentReference.asExternalDocumentReference().getDocumentUri();
            this.documentUriTextField.setText(documentUriItem != null ? documentUriItem.asSimpleProperty().getDatatypeValueLexical() : null);
            
            // Same rule for external references: the download button stays disabled until a URI is
            // stored.
            this.externalDownloadButton.setDisable(documentUriItem == null);
        }
       
        if (coinsDocumentReference.isSecuredDocumentReference()) {
            this.checksumLabel.setVisible(true);
            this.checksumTextField.setVisible(true);
            this.algorithmLabel.setVisible(true);
            this.algorithmComboBox.setVisible(true);
            
            CoinsObjectItem checksumItem = coinsDocumentReference.asSecuredDocumentReference().getChecksum();
            this.checksumTextField.setText(checksumItem != null ? checksumItem.asSimpleProperty().getDatatypeValueLexical() : null);

            CoinsObjectItem algorithmItem = coinsDocumentReference.asSecuredDocumentReference().getAlgorithm();
            // Falls back to SHA-1 when the item stores no algorithm. Setting the value here can
            // fire the combo box's action, which the guard in handleAlgorithmComboBoxAction
            // ignores because the flag is still set.
            this.algorithmComboBox.setValue(algorithmItem != null ? algorithmItem.asSimpleProperty().getDatatypeValueLexical() : "SHA-1");
        }
        else {
            this.checksumLabel.setVisible(false);
            this.checksumTextField.setVisible(false);
            this.algorithmLabel.setVisible(false);
            this.algorithmComboBox.setVisible(false);
         }
        
        this.inSetDocumentReference = false;
    }
    
    /**
     * True while a button handler runs, so the handler's own setText calls and combo box changes
     * do not go through the listeners or the algorithm handler.
     */
    private boolean inUpOrDownLoad = false;

    // ===========================================================
    // Section Download file (InternalDocumentReference, SecuredDocumentReference)
    // ===========================================================
    @FXML
    private Button downloadButton;

    // ===========================================================
    // Section ExternalDocumentReference
    // ===========================================================
    @FXML
    private Label documentUriLabel;

    @FXML
    private TextField documentUriTextField;
    private final ChangeListener documentUriTextFieldChangeListener;

    @FXML
    private Button externalDownloadButton;

    // ===========================================================
    // Section SecuredDocumentReference
    // ===========================================================
    @FXML
    private Label checksumLabel;

    @FXML
    private TextField checksumTextField;
    private final ChangeListener checksumTextFieldChangeListener;

    @FXML
    private Label algorithmLabel;

    @FXML
    private ComboBox<String> algorithmComboBox;

    // ===========================================================
    // Control Handlers
    // ===========================================================
    @FXML
    private void handleUploadButtonAction(ActionEvent event) {
        // The flag must be set before the four fields are cleared, or each cleared field would
        // write null into the model through its listener.
        this.inUpOrDownLoad = true;

        this.filePathTextField.setText(null);
        this.documentTypeTextField.setText(null);
        this.documentMimeTypeTextField.setText(null);
        this.checksumTextField.setText(null);

        FileChooser chooser = new FileChooser();
        // A null result means the user cancelled the dialog, which takes the else branch below.
        File uploadFile = chooser.showOpenDialog(COINS20Navigator.navigator.getStage().getOwner());

        if (uploadFile != null) {
            CoinsObjectItem.InternalDocumentReferenceItem internalDocumentReference
                    = this.documentReferenceItem.asInternalDocumentReference();
            // The model stores the absolute path, while the field shows getPath, which may be
            // relative if the chooser returned a relative file.
            internalDocumentReference.setFilePath(uploadFile.getAbsolutePath());
            this.filePathTextField.setText(uploadFile.getPath());

            // The type is the extension including its dot, taken after the last dot: report.pdf
            // gives .pdf, and archive.tar.gz gives .gz. A name without a dot leaves the type unset
            // and its field empty.
            int indexOfLastDot = uploadFile.getName().lastIndexOf('.');
            if (indexOfLastDot >= 0) {
                String fileTypeString = uploadFile.getName().substring(indexOfLastDot);
                internalDocumentReference.setDocumentType(fileTypeString);
                this.documentTypeTextField.setText(fileTypeString);
            }

            try {
                // probeContentType returns null when it cannot tell the type, and that null is
                // then stored and shown as is.
                String probeContentType = Files.probeContentType(uploadFile.toPath());

                internalDocumentReference.setDocumentMimeType(probeContentType);
                this.documentMimeTypeTextField.setText(probeContentType);

                // For secured references, the algorithm currently chosen in the combo box is
                // stored first, and the checksum of the chosen local file is then computed with
                // it.
                if (this.documentReferenceItem.isSecuredDocumentReference()) {
                    this.documentReferenceItem.asSecuredDocumentReference().setAlgorithm(algorithmComboBox.getValue());
                    
                    String checksum = computeChecksum(uploadFile.getAbsolutePath(), algorithmComboBox.getValue());
                    this.documentReferenceItem.asSecuredDocumentReference().setChecksum(checksum);

                    this.checksumTextField.setText(checksum);
                }

                ObjectTreeTabController.getInstance().refresh();

            } catch (IOException ex) {
                // An I/O error is only logged. The file path and type already written to the item
                // stay in place.
                Logger.getLogger(DocumentReferencePaneController.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // A cancelled chooser shows the stored values again in the fields cleared above.
            setDocumentReference(this.documentReferenceItem);
        }

        this.inUpOrDownLoad = false;
    }

    @FXML
    private void handleDownloadButtonAction(ActionEvent event) {
        // Copies the stored attachment to a location the user picks. Nothing happens when no path
        // is stored, the path is empty, or the dialog is cancelled.
        this.inUpOrDownLoad = true;

        CoinsObjectItem filePathItem = this.documentReferenceItem.asInternalDocumentReference().getFilePath();
        if (filePathItem != null) {
            String filePathStringValue = filePathItem.asSimpleProperty().getDatatypeValueLexical();
            if (!filePathStringValue.isEmpty()) {
                 // The attachment file is obtained from the container for the stored path before
                 // the save dialog opens.
                 File attachment = COINS20Navigator.getCoinsContainer().getAttachment(filePathStringValue);

                FileChooser chooser = new FileChooser();
                File downloadFile = chooser.showSaveDialog(COINS20Navigator.navigator.getStage().getOwner());

                if (downloadFile != null) {
                    try {
                        // REPLACE_EXISTING lets the copy overwrite a file that already exists at
                        // the target. A failed copy is only logged.
                        Files.copy(attachment.toPath(), downloadFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException ex) {
                        Logger.getLogger(DocumentReferencePaneController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        
        this.inUpOrDownLoad = false;
    }
    
    @FXML
    private void handleExternalDownloadButtonAction(ActionEvent event) {
        // Downloads the stored URI to a user-chosen file. It then derives type, MIME type and, for
        // secured references, algorithm and checksum from that file and writes them to the item.
        this.inUpOrDownLoad = true;

        CoinsObjectItem.ExternalDocumentReferenceItem externalDocumentReference
                = this.documentReferenceItem.asExternalDocumentReference();
        
        CoinsObjectItem documentUriItem = externalDocumentReference.getDocumentUri();
        if (documentUriItem != null) {
            String documentUriItemStringValue = documentUriItem.asSimpleProperty().getDatatypeValueLexical();
            if (!documentUriItemStringValue.isEmpty()) {
                FileChooser chooser = new FileChooser();
                File downloadFile = chooser.showSaveDialog(COINS20Navigator.navigator.getStage().getOwner());

                if (downloadFile != null) {
                    try {
                         // The URI is first fetched into a temporary file, which is then moved to
                         // the chosen target.
                         File attachment = download(documentUriItemStringValue);
                         // Moving rather than copying means the temporary file does not remain
                         // after success; an existing target is replaced.
                         Files.move(attachment.toPath(), downloadFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                         
                        // The type is taken after the last dot of the whole URI string, so a URI
                        // ending in plan.pdf yields .pdf.
                        int lastIndexOfDot = documentUriItemStringValue.lastIndexOf('.');
                        if (lastIndexOfDot >= 0) {
                            String docType = documentUriItemStringValue.substring(lastIndexOfDot);
                            externalDocumentReference.setDocumentType(docType);
                            this.documentTypeTextField.setText(docType);
                        }
                        
                        // The MIME type is probed from the saved local copy, not reported by the
                        // server.
                        String probeContentType = Files.probeContentType(downloadFile.toPath());
                        externalDocumentReference.setDocumentMimeType(probeContentType);
                        this.documentMimeTypeTextField.setText(probeContentType);

                        if (this.documentReferenceItem.isSecuredDocumentReference()) {
                            CoinsObjectItem.SecuredDocumentReferenceItem securedDocumentReference = this.documentReferenceItem.asSecuredDocumentReference();
                            
                            CoinsObjectItem algorithmItem = securedDocumentReference.getAlgorithm();
                            // The algorithm comes from the item, falling back to SHA-1, rather
                            // than from the user's current selection. It is then written back, so
                            // the item holds an algorithm after any secured download.
                            algorithmComboBox.setValue(algorithmItem != null ? algorithmItem.asSimpleProperty().getDatatypeValueLexical() : "SHA-1");
                            securedDocumentReference.setAlgorithm(algorithmComboBox.getValue());
                            // The checksum covers the downloaded copy at its final location.
                            String checksum = computeChecksum(downloadFile.getAbsolutePath(), algorithmComboBox.getValue());

                            securedDocumentReference.setChecksum(checksum);

                            this.checksumTextField.setText(checksum);
                        }
                        
                        ObjectTreeTabController.getInstance().refresh();
                  } catch (IOException ex) {
                      Logger.getLogger(DocumentReferencePaneController.class.getName()).log(Level.SEVERE, null, ex);
                  }
                }
            } 
        }
        
        this.inUpOrDownLoad = false;
    }

    @FXML
    private void handleAlgorithmComboBoxAction(ActionEvent event) {
        // Ignores combo box changes made while fields are filled programmatically or a button
        // handler runs. Only a user's choice recomputes the checksum.
        if (this.inSetDocumentReference || this.inUpOrDownLoad)
            return;

        // Only internal references with a stored file path are recomputed. The item is then also
        // treated as secured, because the new algorithm is stored through
        // asSecuredDocumentReference.
        if (this.documentReferenceItem.isInternalDocumentReference()) {
            CoinsObjectItem filePath = this.documentReferenceItem.asInternalDocumentReference().getFilePath();
            if (filePath != null) {
                this.documentReferenceItem.asSecuredDocumentReference().setAlgorithm(algorithmComboBox.getValue());
                String filePathString = filePath.asSimpleProperty().getDatatypeValueLexical();
                File attachment = COINS20Navigator.getCoinsContainer().getAttachment(filePathString);
                // The checksum is computed over the container's attachment file for the stored
                // path. Neither flag is set here, so setting the field text also stores the
                // checksum in the item through its listener and refreshes the tree.
                String checksum = computeChecksum(attachment.getAbsolutePath(), algorithmComboBox.getValue());
                this.checksumTextField.setText(checksum);
            }
        }
    }

    /**
     * Reads the file in 1024-byte chunks into the digest and returns it as lowercase hex with two
     * digits per byte: 40 characters for SHA-1, 32 for MD5 and 64 for SHA-256. It returns null
     * when the algorithm is unknown or the file cannot be read, and callers store and show that
     * null as is.
     */
    private String computeChecksum(String filePath, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            try (FileInputStream fis = new FileInputStream(filePath)) {
                byte[] dataBytes = new byte[1024];

                int nread = 0;
                while ((nread = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread);
                }
            }

            byte[] mdbytes = md.digest();

            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits so that dropping the first keeps a leading
                // zero. Byte 0x0A gives 10+256=266, "10a", then "0a"; byte -1 gives 255+256=511,
                // "1ff", then "ff".
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            // Besides returning it, the digest is also printed to standard output.
            System.out.println("Digest(in hex format):: " + sb.toString());

            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DocumentReferencePaneController.class.getName()).log(Level.SEVERE, null, ex);
  } catch (FileNotFoundException ex) {
            Logger.getLogger(DocumentReferencePaneController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DocumentReferencePaneController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }

    /**
     * Copies the URI's content byte by byte into a new temporary file and returns it; the caller
     * moves it to its final place. The temporary name uses the prefix coins and the suffix tmp
     * without a dot. Both streams are closed by the try-with-resources block, and a malformed URI
     * or read failure propagates as an exception to the caller.
     */
    private File download(String documentUriItemStringValue) throws MalformedURLException, IOException {
        InputStream inStream = new URL(documentUriItemStringValue).openStream();
        File tmpFile = File.createTempFile("coins", "tmp");
        try (inStream; OutputStream outStream = new FileOutputStream(tmpFile)) {
            int byteValue = inStream.read();
            while (byteValue >= 0) {
                outStream.write(byteValue);
                byteValue = inStream.read();
            }
        }
        
        return tmpFile;
    }
    
}
