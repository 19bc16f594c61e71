/*
 * Tests the document reference pane of the static properties pane on one container made once for
 * the whole class. Each test creates a reference object of a document reference class and shows
 * it. It then enters values by setting text fields or picking a checksum algorithm, and reads the
 * stored values back through the item's typed views. Files are written to a JUnit temporary
 * folder, and since folder and container are shared, each test uses file names of its own.
 */
package coins.navigator.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coins.navigator.COINS20Navigator;
import coins.navigator.NavigatorTest;
import coins.navigator.common.CoinsObjectItem;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 31-33 through the document reference pane. The file choosers of Upload and Download can't be
 * clicked: the file is given by typing its path, and the download is the copy of the attachment.
 * The external download can only reach its fetch through a save chooser, so it is not tested.
 */
class DocumentPaneTest extends NavigatorTest {

    @TempDir
    static Path folder;

    @BeforeAll
    static void container() throws Exception {
        newContainer("http://example.org/panes/documents.rdf");
    }

    private static Node pane() {
        return StaticPropertiesPaneController.getInstance().documentReferencePane;
    }

    private static String value(CoinsObjectItem feature) {
        // A null feature gives null, so a value never written shows up as null in the compared map
        // instead of throwing.
        return feature == null ? null : feature.asSimpleProperty().getDatatypeValueLexical();
    }

    private static String hash(Path file, String algorithm) throws Exception {
        // The whole file is read into memory and digested with the named algorithm, which
        // MessageDigest must know.
        byte[] digest = MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file));
        // Signum 1 reads the digest as unsigned and the width pads leading zeros: MD5 gives 16
        // bytes and so the format "%032x", SHA-256 gives 32 bytes and "%064x", both lowercase.
        return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
    }

    @Test
    void job31MetadataIsWrittenAsStringProperties() throws Exception {
        CoinsObjectItem reference = fx(() -> containerObject("SecuredExternalDocumentReference", "Doc 31"));
        run(() -> showObject(reference, 1));
        String[][] fields = {{"documentFragmentTextField", "page=2"}, {"documentMimeTypeTextField", "text/plain"},
                {"documentTypeTextField", ".txt"}, {"documentUriTextField", "http://example.org/doc.txt"},
                {"checksumTextField", "abc123"}};
        for (String[] field : fields) {
            // Each field is set in its own run block, with field captured afresh on each loop
            // turn.
            run(() -> ((TextField) find(pane(), field[0])).setText(field[1]));
        }
        Map<String, String> stored = new HashMap<>();
        run(() -> {
            CoinsObjectItem.SecuredDocumentReferenceItem secured = reference.asSecuredDocumentReference();
            for (CoinsObjectItem feature : new CoinsObjectItem[]{secured.getDocumentFragment(), secured.getDocumentMimeType(),
                    secured.getDocumentType(), reference.asExternalDocumentReference().getDocumentUri(), secured.getChecksum()}) {
                assertTrue(feature.isStringProperty());
                String name = feature.getName();
                // Only the part after the first ':' is kept, so "x:documentType" becomes
                // "documentType"; a name without ':' keeps its whole text, since indexOf gives -1.
                stored.put(name.substring(name.indexOf(':') + 1), value(feature));
            }
        });
        // The checksum field ends up stored under the name checksumUri.
        assertEquals(Map.of("documentFragment", "page=2", "documentMimeType", "text/plain", "documentType", ".txt",
                "documentUri", "http://example.org/doc.txt", "checksumUri", "abc123"), stored);
        // With a document URI entered, the external download button is enabled.
        assertFalse(fx(() -> ((Button) find(pane(), "externalDownloadButton")).isDisabled()));
    }

    @Test
    void job32UploadedFileBecomesAnAttachmentWithItsChecksum() throws Exception {
        Path file = Files.writeString(folder.resolve("plan-32.txt"), "upload 32");
        CoinsObjectItem reference = fx(() -> containerObject("SecuredInternalDocumentReference", "Doc 32"));
        run(() -> showObject(reference, 1));
        run(() -> ((TextField) find(pane(), "filePathTextField")).setText(file.toString()));
        // The typed path is a full path, but only the bare file name is stored, and the attachment
        // is kept under that name.
        assertEquals("plan-32.txt", fx(() -> value(reference.asInternalDocumentReference().getFilePath())));
        assertTrue(fx(() -> COINS20Navigator.getCoinsContainer().getAttachment("plan-32.txt").exists()));
        // Switching the algorithm stores it and recomputes the checksum of the same file, which
        // must match the digest computed here.
        for (String algorithm : new String[]{"MD5", "SHA-256"}) {
            run(() -> ((ComboBox<String>) find(pane(), "algorithmComboBox")).setValue(algorithm));
            assertEquals(algorithm, fx(() -> value(reference.asSecuredDocumentReference().getAlgorithm())));
            assertEquals(hash(file, algorithm), fx(() -> value(reference.asSecuredDocumentReference().getChecksum())));
        }
    }

    @Test
    void job33DownloadGivesTheAttachmentBack() throws Exception {
        Path file = Files.writeString(folder.resolve("plan-33.txt"), "download 33");
        CoinsObjectItem reference = fx(() -> containerObject("InternalDocumentReference", "Doc 33"));
        // The full path is set directly on the reference, without going through the pane.
        run(() -> reference.asInternalDocumentReference().setFilePath(file.toString()));
        run(() -> showObject(reference, 1));
        assertFalse(fx(() -> ((Button) find(pane(), "downloadButton")).isDisabled()));
        // The step behind the save chooser: the attachment named by the file path is copied out.
        File attachment = fx(() -> COINS20Navigator.getCoinsContainer()
                .getAttachment(value(reference.asInternalDocumentReference().getFilePath())));
        Path target = folder.resolve("back-33.txt");
        Files.copy(attachment.toPath(), target);
        // The copy must equal the written file byte for byte.
        assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(target));
    }
}
