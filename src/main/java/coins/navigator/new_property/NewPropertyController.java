/*
 * Drives the new-property dialog. initialize fills in the instance namespace, a random
 * "_"-prefixed local id and version "0". It lists the super-properties, and the domain and range
 * classes taken from the property selected in the property tree. It then attaches listeners that
 * keep one name and one description per language in two maps. Create writes an owl:ObjectProperty
 * into the instance-namespace ontology model with language-tagged labels and comments, a
 * subPropertyOf link, and an optional domain and range. It then refreshes the property tree and
 * closes the dialog.
 */
package coins.navigator.new_property;

import coins.navigator.COINS20Navigator;
import coins.navigator.ClassTreeTabController;
import coins.navigator.PropertyTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsPropertyItem;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import nl.coinsweb.sdk.CoinsModel;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * FXML Controller class
 *
 */
public class NewPropertyController implements Initializable {
    @FXML private TextField nameSpaceTextField;
    @FXML private TextField localIdTextField;
    @FXML private TextField versionIdTextField;
    @FXML private ToggleButton guidToggleButton;
    @FXML private ComboBox<CoinsPropertyItem> superPropertyTypeComboBox;
    @FXML private ComboBox<CoinsClassItem> domainClassComboBox;
    @FXML private ComboBox<CoinsClassItem> rangeClassComboBox;
    @FXML private TextField propertyNameField;
    /**
     * Stores the field's current text under the language selected in labelComboBox. With no
     * language selected, the key is null.
     */
    private final ChangeListener propertyNameFieldListener;
    {
        propertyNameFieldListener = (observable, oldValue, newValue) -> {
            this.propertyNames.put(this.labelComboBox.getSelectionModel().getSelectedItem(),
                propertyNameField.getText());
        };
    }
    /**
     * Maps each language to its property name and is created in initialize before the listener
     * that writes to it is attached.
     */
    private Map<String, String> propertyNames;
    @FXML private ComboBox<String> labelComboBox;
    @FXML private TextArea descriptionTextArea;
    private final ChangeListener propertyDescriptionAreaListener;
    {
        // Stores the area's current text under the language selected in commentComboBox.
        propertyDescriptionAreaListener = (observable, oldValue, newValue) -> {
            this.propertyDescriptions.put(this.commentComboBox.getSelectionModel().getSelectedItem(),
                descriptionTextArea.getText());
        };
    }
    private Map<String, String> propertyDescriptions;
    @FXML private ComboBox<String> commentComboBox;
    @FXML private Button createPropertyButton;

    @FXML
    private void handleGuidButtonAction(ActionEvent event) {
        // Selecting the toggle puts a fresh "_"-prefixed UUID into the local id and locks both id
        // fields. Deselecting clears the local id for manual entry and gives it focus. The version
        // is reset to "0" either way.
        if (guidToggleButton.isSelected()) {
            localIdTextField.setText("_" + UUID.randomUUID().toString());
            localIdTextField.setEditable(false);
            versionIdTextField.setText("0");
            versionIdTextField.setEditable(false);
        } else {
            localIdTextField.setText("");
            localIdTextField.setEditable(true);
            localIdTextField.requestFocus();
            versionIdTextField.setText("0");
            versionIdTextField.setEditable(true);
        }
    }

    @FXML
    private void handleLabelComboBox(ActionEvent event) {
        String language = labelComboBox.getSelectionModel().getSelectedItem();
        // Because the selection has already changed, the listener fired by setText writes the
        // loaded text back under the new language, leaving the previous language's entry
        // untouched. A language with no entry yields null.
        String propertyName = propertyNames.get(language);
        propertyNameField.setText(propertyName);
    }

    @FXML
    private void handleCommentComboBox(ActionEvent event) {
        String language = commentComboBox.getSelectionModel().getSelectedItem();
        // Works the same way as the label language switch, but for descriptions.
        String propertyDescription = propertyDescriptions.get(language);
        descriptionTextArea.setText(propertyDescription);
    }

    /**
     * helpclass to hide the windows
     *
     * @param event event
     */
    private void hideWindow(ActionEvent event) {
        ((Node)event.getSource()).getScene().getWindow().hide();
        // Closing the dialog also releases the property tree's new-subproperty toggle.
        PropertyTreeTabController.getInstance().newSubpropertyButton.setSelected(false);
    }

    @FXML
    private void handleCancelButtonAction(ActionEvent event) {
        hideWindow(event);
    }

    @FXML
    private void handleCreatePropertyButtonAction(ActionEvent event) {
        JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();
        // Without an open container nothing is written, but the dialog still closes below.
        if (coinsContainer != null) {
            CoinsModel coinsModel = coinsContainer.getCoinsModel();
            String nameSpace = nameSpaceTextField.getText();
            String localId = localIdTextField.getText();
            CoinsPropertyItem superProperty = superPropertyTypeComboBox.getValue();

            OntModel jenaModel
                = coinsModel.getJenaOntModel(coinsModel.getInstanceNamespace());
            // The URI is plain concatenation with no separator added. For example, "ns#" and
            // "_abc" give "ns#_abc", so the namespace must carry its own trailing separator.
            OntResource propertyResource = jenaModel.createOntResource(nameSpace + localId);
            jenaModel.add(propertyResource, RDF.type, OWL.ObjectProperty);
            // Adds one language-tagged rdfs:label per map entry. Entries whose text was emptied
            // are skipped, so clearing a field removes that language from the output.
            Iterator<String> propertyNamesIterator = propertyNames.keySet().iterator();
            while (propertyNamesIterator.hasNext()) {
                final String language = propertyNamesIterator.next();
                final String propertyName = propertyNames.get(language);
                if (propertyName != null && propertyName.length() > 0) {
                    jenaModel.add(propertyResource, RDFS.label,
                        jenaModel.createLiteral(propertyName, language));
                }
            }
            // Adds rdfs:comment literals per language, with the same empty-text rule as the
            // labels.
            Iterator<String> propertyDescriptionsIterator = propertyDescriptions.keySet().iterator();
            while (propertyDescriptionsIterator.hasNext()) {
                final String language = propertyDescriptionsIterator.next();
                final String propertyDescription = propertyDescriptions.get(language);
                if (propertyDescription != null && propertyDescription.length() > 0) {
                    jenaModel.add(propertyResource, RDFS.comment,
                        jenaModel.createLiteral(propertyDescription, language));
                }
            }
            // Links the new property to the chosen super-property, which defaults to the property
            // selected in the tree when the dialog opened.
            jenaModel.add(propertyResource, RDFS.subPropertyOf,
                jenaModel.getResource(superProperty.getUri()));
            // add domain and range class if they are shown
            if (domainClassComboBox.getValue() != null) {
                jenaModel.add(propertyResource, RDFS.domain,
                    jenaModel.getResource(domainClassComboBox.getValue().getUri()));
                // clearCashedProperties is called only on the chosen domain class item; the range
                // item is not touched.
                domainClassComboBox.getValue().clearCashedProperties();
            }
            if (rangeClassComboBox.getValue() != null) {
                jenaModel.add(propertyResource, RDFS.range,
                    jenaModel.getResource(rangeClassComboBox.getValue().getUri()));
            }
            // update the properties pane
            PropertyTreeTabController.getInstance().refresh();
        }
        hideWindow(event);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        // Opening the dialog requires an open container and a property selected in the property
        // tree, because both are dereferenced here without checks.
        String instanceNamespace = ccr.getCoinsModel().getInstanceNamespace();
        nameSpaceTextField.setText(instanceNamespace);
        localIdTextField.setText("_" + UUID.randomUUID().toString());
        versionIdTextField.setText("0");
        Iterator<CoinsPropertyItem> propertyIterator = CoinsPropertyItem.getItems().iterator();
        while (propertyIterator.hasNext()) {
            CoinsPropertyItem nextProperty = propertyIterator.next();
            superPropertyTypeComboBox.getItems().add(nextProperty);
        }
        // Sorts by display text, ignoring case.
        superPropertyTypeComboBox.getItems().sort((o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString()));
        // Preselects the tree's current property, so by default the new property becomes its
        // subproperty.
        superPropertyTypeComboBox.setValue(PropertyTreeTabController.getInstance().getSelectedPropertyItem());
        CoinsPropertyItem selectedPropertyItem
            = PropertyTreeTabController.getInstance().getSelectedPropertyItem();
        CoinsClassItem domainClassItem = selectedPropertyItem.getDomain();
        // The domain choices are all subclasses of the selected property's domain. setValue then
        // selects that domain itself, even if it is not among the listed items.
        List<CoinsClassItem> listDomainSubClasses = domainClassItem.listAllSubClasses();
        for (CoinsClassItem subclassItem : listDomainSubClasses) {
            domainClassComboBox.getItems().add(subclassItem);
        }
        domainClassComboBox.getItems().sort((o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString()));
        domainClassComboBox.setValue(domainClassItem);
        CoinsClassItem rangeClassItem = selectedPropertyItem.getRange();
        // The range choices are built the same way from the selected property's range.
        List<CoinsClassItem> listRangeSubClasses = rangeClassItem.listAllSubClasses();
        for (CoinsClassItem subclassItem : listRangeSubClasses) {
            rangeClassComboBox.getItems().add(subclassItem);
        }
        rangeClassComboBox.getItems().sort((o1, o2) -> o1.toString().compareToIgnoreCase(o2.toString()));
        rangeClassComboBox.setValue(rangeClassItem);
        // Both maps must exist before their listeners are registered, because the first edit
        // writes into them.
        propertyNames = new HashMap<>();
        propertyNameField.textProperty().addListener(propertyNameFieldListener);
        propertyDescriptions = new HashMap<>();
        descriptionTextArea.textProperty().addListener(propertyDescriptionAreaListener);
    }
}
