/*
 * Backs the form that adds an OWL restriction to the class selected in the class tree, or replaces
 * an existing one once setRestriction has been called. initialize fills the property list from
 * that class and the type list with six labels, and the index of the chosen label drives every
 * switch below. Choosing a property shows its range and re-runs the type handler. Choosing a type
 * shows the matching value editor and fills its choices. Each editor updates valueSet, which
 * together with the property and type selections enables the create button. Creating removes any
 * edited restriction, writes an anonymous restriction plus an rdfs:subClassOf link into the
 * instance-namespace model, refreshes the tree and closes the window.
 */
package coins.navigator.new_restriction;

import coins.navigator.COINS20Navigator;
import coins.navigator.ClassTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * FXML Controller class
 */
public class NewRestrictionController implements Initializable {

    /**
     * Each construction overwrites this, so getInstance returns the most recently created
     * controller, or null before any has been created.
     */
    private static NewRestrictionController instance = null;
    private static ResourceBundle resources;
    private String[] restrictionTypes;
    private CoinsClassItem selectedClassItem;

    /**
     * @return the instance of the NewRestrictionController class
     */
    public static NewRestrictionController getInstance() {
        return instance;
    }

    public NewRestrictionController() {
        instance = this;
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Starts every load in create mode. setRestriction switches to edit mode, so it must be
        // called after initialize has run, or this line would wipe the restriction it set.
        restriction = null;
        
        NewRestrictionController.resources = resources;
        // The array order is a contract: index 0 to 5 here must match the case numbers in
        // handleRestrictionTypeComboBoxAction, the create handler and setRestriction, because
        // those read the selected index, not the label.
        restrictionTypes =
                new String[]{resources.getString("lbl_AllValuesFrom"), resources.getString("lbl_Cardinality"),
                    resources.getString("lbl_HasValue"), resources.getString("lbl_MaxCardinality"), resources.getString(
                        "lbl_MinCardinality"), resources.getString("lbl_SomeValuesFrom")};
        // The class is captured once, so the restriction is attached to this class even if the
        // tree selection changes while the dialog is open.
        selectedClassItem = ClassTreeTabController.getInstance().getSelectedClassItem();

        // populate restrictionPropertyComboBox
        restrictionPropertyComboBox.getItems().clear();
        List<OntProperty> listProperties = selectedClassItem.listProperties(false);

        ObservableList<CoinsPropertyItem> propertyItems = FXCollections.observableArrayList();
        // Each Jena property is wrapped through CoinsPropertyItem.getItem before it is shown.
        for (OntProperty ontProperty : listProperties) {
            CoinsPropertyItem propertyItem = CoinsPropertyItem.getItem(ontProperty);
            propertyItems.add(propertyItem);
        }
        // sorted() with no comparator orders the items by CoinsPropertyItem's natural ordering.
        restrictionPropertyComboBox.getItems().setAll(propertyItems.sorted());

        // populate restrictionTypeComboBox
        restrictionTypeComboBox.getItems().clear();
        restrictionTypeComboBox.getItems().setAll(restrictionTypes);
    }

    @FXML
    private GridPane newRestrictionPane;
    @FXML
    private ComboBox<CoinsPropertyItem> restrictionPropertyComboBox;
    @FXML
    private ComboBox<String> restrictionTypeComboBox;

    /**
     * Selecting a property enables type selection, shows the property's range class, and resets
     * values chosen from the previous range.
     */
    @FXML
    private void handleRestrictionPropertyComboBoxAction(ActionEvent event) {

        // enable restrictionTypeComboBox
        restrictionTypeComboBox.setDisable(false);

        // set the type of value
        CoinsPropertyItem selectedPropertyItem = restrictionPropertyComboBox.getSelectionModel().getSelectedItem();
        CoinsClassItem range = selectedPropertyItem.getRange();

        restrictionValueTypeTextField.setDisable(false);
        restrictionValueTypeTextField.setText(range.toString());

        // Values picked from the previous property's range are dropped, and the chosen type, if
        // any, fills its value choices again from the new property's range.
        allValuesFromComboBox.setValue(null);
        someValuesFromComboBox.setValue(null);
        hasValueComboBox.setValue(null);
        // If no type is chosen yet, the index is -1 and no case matches. The value combos are
        // hidden, and the button stays disabled because no type is selected.
        handleRestrictionTypeComboBoxAction(event);
    }

    /**
     * valueSet tells whether the editor of the chosen type holds a value: a picked item, or a
     * cardinality that parses. Choosing a type sets it anew from that type's editor.
     */
    private boolean valueSet = false;
    @FXML
    private ComboBox<CoinsClassItem> allValuesFromComboBox;
    @FXML
    private ComboBox<CoinsClassItem> someValuesFromComboBox;
    private CoinsClassItem valuesFrom;
    @FXML
    private ComboBox<CoinsObjectItem> hasValueComboBox;
    /**
     * Holds the last text from the cardinality editor that parsed as an int. It is used by the
     * create handler only for types 1, 3 and 4, where valueSet guarantees the parse succeeded.
     */
    private int cardinality;

    @FXML
    private TextField restrictionValueTypeTextField;
    /**
     * Declared as a Node but cast to TextField wherever it is used, so the FXML must inject a
     * TextField here.
     */
    @FXML
    private Node restrictionValueEditor;
    @FXML
    private Button createRestrictionButton;

    /**
     * An empty selection clears valueSet, so the button cannot create an AllValuesFrom restriction
     * with no class.
     */
    @FXML
    private void handleAllValuesFromComboBoxAction(ActionEvent event) {
        valueSet = allValuesFromComboBox.getValue() != null;
        enableCreateRestrictionButton();
    }

    @FXML
    private void handleSomeValuesFromComboBoxAction(ActionEvent event) {
        // Same rule as AllValuesFrom: the button needs a picked class.
        valueSet = someValuesFromComboBox.getValue() != null;
        enableCreateRestrictionButton();
    }

    @FXML
    private void handleHasValueComboBoxAction(ActionEvent event) {
        // Same rule: a HasValue restriction needs a picked individual.
        valueSet = hasValueComboBox.getValue() != null;
        enableCreateRestrictionButton();
    }

    /**
     * Shows the value editor that fits the selected restriction type.
     *
     * @param event the ActionEvent
     */
    @FXML
    private void handleRestrictionTypeComboBoxAction(ActionEvent event) {
        
        // The index is -1 when nothing is selected, and no case then matches.
        int selectedRestrictionType =
                restrictionTypeComboBox.getSelectionModel().getSelectedIndex();

        CoinsPropertyItem selectedPropertyItem =
                restrictionPropertyComboBox.getSelectionModel().getSelectedItem();
        // Computed for every type, but only AllValuesFrom and SomeValuesFrom use it.
        ObservableList<CoinsClassItem> rangeClassItems = CoinsClassItem.getItems(selectedPropertyItem.getRange());
        // All three combos are hidden first, so after the switch at most the chosen type's combo
        // is visible.
        allValuesFromComboBox.setVisible(false);
        hasValueComboBox.setVisible(false);
        someValuesFromComboBox.setVisible(false);

        // valueSet is taken anew from the chosen type's own editor, so a value picked for another
        // type does not count.
        switch (selectedRestrictionType) {
            case 0: // AllValuesFrom
                restrictionValueEditor.setVisible(false);
                allValuesFromComboBox.setVisible(true);
                allValuesFromComboBox.getItems().setAll(rangeClassItems);
                // setAll replaces the choices, and valueSet then follows whatever value the combo
                // still holds.
                valueSet = allValuesFromComboBox.getValue() != null;
                break;
            case 1: // Cardinality
                // Cardinality keeps the text already in the editor. Calling the listener directly
                // parses it, because a ChangeListener fires only when the text changes. For
                // example, empty text fails to parse, turns red and keeps the button disabled.
                restrictionValueEditor.setVisible(true);
                restrictionValueEditor.setDisable(false);
                ((TextField) restrictionValueEditor).textProperty().addListener(cardinalityEditorListener);
                cardinalityEditorListener.changed(null, null, ((TextField) restrictionValueEditor).getText());
                break;
            case 2: // HasValue
                restrictionValueEditor.setVisible(false);
                hasValueComboBox.setVisible(true);
                hasValueComboBox.getItems().clear();
                // The choices for HasValue are the individuals of the property's range class,
                // listed by URI from the container and wrapped as CoinsObjectItem.
                JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
                for (String individualUri : ccr.listIndividualUris(restrictionPropertyComboBox.getSelectionModel().getSelectedItem().getRange().getUri())) {
                    hasValueComboBox.getItems().add(CoinsObjectItem.getItem(individualUri));
                }
                valueSet = hasValueComboBox.getValue() != null;
                break;
            case 3: // MaxCardinality
                // MaxCardinality starts from a preset of 1, which parses, so the button can be
                // enabled at once.
                restrictionValueEditor.setVisible(true);
                restrictionValueEditor.setDisable(false);
                ((TextField) restrictionValueEditor).textProperty().addListener(cardinalityEditorListener);
                ((TextField) restrictionValueEditor).setText("1");
                // The preset counts even when the editor already showed "1" (no text change).
                cardinalityEditorListener.changed(null, null, ((TextField) restrictionValueEditor).getText());
                break;
            case 4: // MinCardinality
                restrictionValueEditor.setVisible(true);
                restrictionValueEditor.setDisable(false);
                ((TextField) restrictionValueEditor).textProperty().addListener(cardinalityEditorListener);
                ((TextField) restrictionValueEditor).setText("1");
                // Same as MaxCardinality: the preset "1" is parsed straight away, so valueSet
                // becomes true.
                cardinalityEditorListener.changed(null, null, ((TextField) restrictionValueEditor).getText());
                break;
            case 5: // SomeValuesFrom
                restrictionValueEditor.setVisible(false);
                someValuesFromComboBox.setVisible(true);
                // Mirrors AllValuesFrom, using the same range classes.
                someValuesFromComboBox.getItems().setAll(rangeClassItems);
                valueSet = someValuesFromComboBox.getValue() != null;
                break;
        }
        // Runs after valueSet has been settled by the chosen case.
        enableCreateRestrictionButton();
    }

    @FXML
    private void handleCancelButtonAction(ActionEvent event) {
        // Closes without touching the model, so an edited restriction stays as it was.
        hideWindow(event);
    }

    @FXML
    private void handleCreateRestrictionButtonAction(ActionEvent event) {

        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        // Every read and write below goes to the model for the container's instance namespace.
        OntModel jenaOntModel = ccr.getJenaOntModel(ccr.getInstanceNamespace());
        Resource selectedClassResource = jenaOntModel.getResource(selectedClassItem.getUri());
        CoinsPropertyItem selectedPropertyItem = restrictionPropertyComboBox.getSelectionModel().getSelectedItem();
        Property property = jenaOntModel.getProperty(selectedPropertyItem.getUri());
        int selectedRestrictionType =
                restrictionTypeComboBox.getSelectionModel().getSelectedIndex();
        
        // In edit mode the old restriction is removed before the new one is written: first the
        // link from the class, then every statement that has the restriction as its subject.
        if (restriction != null) {
            // remove the edited restriction from selectedClassResource
            
            jenaOntModel.removeAll(selectedClassResource, RDFS.subClassOf, restriction);
            // The casts select the removeAll(Resource, Property, RDFNode) overload, in which null
            // acts as a wildcard.
            jenaOntModel.removeAll(restriction, (Property)null, (RDFNode)null);
        }


        // Every case passes a null URI, so Jena creates an anonymous restriction. A separate
        // rdfs:subClassOf statement then ties it to the selected class.
        switch (selectedRestrictionType) {
            case 0: // AllValuesFrom
                // getValue is not null here because the button is enabled only when valueSet,
                // which for this type comes from this combo holding a value.
                AllValuesFromRestriction newAllValuesRestriction =
                        jenaOntModel.createAllValuesFromRestriction(null, property, jenaOntModel.getResource(allValuesFromComboBox.getValue().getUri()));
                jenaOntModel.add(jenaOntModel.createStatement(selectedClassResource, RDFS.subClassOf, newAllValuesRestriction));
                break;
            case 1: // Cardinality
                // Uses the last parsed value; for example, editor text "2" gives exactly 2.
                CardinalityRestriction newCardinalityRestriction = jenaOntModel.createCardinalityRestriction(null, property, cardinality);
                jenaOntModel.add(jenaOntModel.createStatement(selectedClassResource, RDFS.subClassOf, newCardinalityRestriction));
                break;
            case 2: // HasValue
                // Non-null for the same reason as AllValuesFrom: valueSet was taken from this
                // combo.
                CoinsObjectItem selectedHasValue = hasValueComboBox.getSelectionModel().getSelectedItem();

                Resource hasValueResource = jenaOntModel.getResource(selectedHasValue.getUri());
                HasValueRestriction newHasValueRestriction = jenaOntModel.createHasValueRestriction(null, property, hasValueResource);
                jenaOntModel.add(jenaOntModel.createStatement(selectedClassResource, RDFS.subClassOf, newHasValueRestriction));
                break;
            case 3: // MaxCardinality
                MaxCardinalityRestriction newMaxCardinalityRestriction = jenaOntModel.createMaxCardinalityRestriction(null, property, cardinality);
                jenaOntModel.add(jenaOntModel.createStatement(selectedClassResource, RDFS.subClassOf, newMaxCardinalityRestriction));
                break;
            case 4: // MinCardinality
                MinCardinalityRestriction newMinCardinalityRestriction = jenaOntModel.createMinCardinalityRestriction(null, property, cardinality);
                jenaOntModel.add(jenaOntModel.createStatement(selectedClassResource, RDFS.subClassOf, newMinCardinalityRestriction));
                break;
            case 5: // SomeValuesFrom
                SomeValuesFromRestriction newSomeValuesRestriction = jenaOntModel.createSomeValuesFromRestriction(null, property, jenaOntModel.getResource(someValuesFromComboBox.getValue().getUri()));
                jenaOntModel.add(jenaOntModel.createStatement(selectedClassResource, RDFS.subClassOf, newSomeValuesRestriction));
                break;
            // Not reached through the button, which stays disabled until a type is selected.
            default:
                break;
        }

        // Drops the class item's cached restrictions so the refresh reads the new ones from the
        // model.
        selectedClassItem.clearCashedRestrictions();
        ClassTreeTabController.getInstance().refresh();
        hideWindow(event);
    }

    /**
     * The event source must be a Node in the dialog's scene; its window is the one hidden.
     */
    private void hideWindow(ActionEvent event) {
        ((Node) (event.getSource())).getScene().getWindow().hide();
        // Both toggles on the class tree tab are cleared, whichever one opened the dialog.
        ClassTreeTabController.getInstance().createRestrictionToggleButton.setSelected(false);
        ClassTreeTabController.getInstance().editRestrictionToggleButton.setSelected(false);
    }

    /**
     * The button is usable only when all three hold: a property is selected, a type is selected
     * and valueSet is true.
     */
    private void enableCreateRestrictionButton() {
        boolean propertySelected = restrictionPropertyComboBox.getSelectionModel().getSelectedItem() != null;
        boolean restrictionTypeSelected = restrictionTypeComboBox.getSelectionModel().getSelectedItem() != null;
        createRestrictionButton.setDisable(!propertySelected || !restrictionTypeSelected || !valueSet);
    }
    /**
     * Integer.parseInt accepts an optional sign and nothing else. For example, "3" stores 3 and
     * enables the button, while "", "1.5" or "x" clear valueSet and show red text.
     */
    private ChangeListener cardinalityEditorListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            try {
                cardinality = Integer.parseInt(newValue);
                valueSet = true;
            } catch (NumberFormatException e) {
                valueSet = false;
            }

            ((TextField) restrictionValueEditor).setStyle((valueSet) ? "-fx-text-fill: black" : "-fx-text-fill: red");
            enableCreateRestrictionButton();
        }
    };

    /**
     * Non-null means the dialog edits this restriction, and the create handler replaces it rather
     * than adding a second one.
     */
    private Restriction restriction = null;

    /**
     * Fills the form from an existing restriction. Its property item is looked up by the
     * restriction's onProperty URI, and the type by the is-checks below.
     */
    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
        CoinsPropertyItem selectedPropertyItem = CoinsPropertyItem.getItem(restriction.getOnProperty().getURI());
        restrictionPropertyComboBox.setValue(selectedPropertyItem);
        // The checks run in this order and the first match wins; -1 remains if none match.
        int selectedRestrictionType = -1;
        if (restriction.isAllValuesFromRestriction()) {
            selectedRestrictionType = 0;
        } else if (restriction.isCardinalityRestriction()) {
            selectedRestrictionType = 1;
        } else if (restriction.isHasValueRestriction()) {
            selectedRestrictionType = 2;
        } else if (restriction.isMaxCardinalityRestriction()) {
            selectedRestrictionType = 3;
        } else if (restriction.isMinCardinalityRestriction()) {
            selectedRestrictionType = 4;
        } else if (restriction.isSomeValuesFromRestriction()) {
            selectedRestrictionType = 5;
        }

        // The type is selected by its index in restrictionTypes. A kind outside the six (-1), such as a
        // qualified cardinality, leaves the type unselected for the user to choose.
        restrictionTypeComboBox.getSelectionModel().select(selectedRestrictionType);
        
        // Same preparation as the type handler: the range classes are offered and all combos are
        // hidden before one is shown.
        ObservableList<CoinsClassItem> rangeClassItems = CoinsClassItem.getItems(selectedPropertyItem.getRange());
        allValuesFromComboBox.setVisible(false);
        hasValueComboBox.setVisible(false);
        someValuesFromComboBox.setVisible(false);

        switch (selectedRestrictionType) {
            case 0: // AllValuesFrom
                restrictionValueEditor.setVisible(false);
                allValuesFromComboBox.setVisible(true);
                allValuesFromComboBox.getItems().setAll(rangeClassItems);
                // The restriction's class is mapped by URI to an item and selected.
                allValuesFromComboBox.setValue(CoinsClassItem.getItem(restriction.asAllValuesFromRestriction().getAllValuesFrom().getURI()));
                break;
            case 1: // Cardinality
                restrictionValueEditor.setVisible(true);
                restrictionValueEditor.setDisable(false);
                ((TextField) restrictionValueEditor).setText(String.valueOf(restriction.asCardinalityRestriction().getCardinality()));
                ((TextField) restrictionValueEditor).textProperty().addListener(cardinalityEditorListener);
                break;
            case 2: // HasValue
                restrictionValueEditor.setVisible(false);
                hasValueComboBox.setVisible(true);
                hasValueComboBox.getItems().clear();
                JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
                // The individuals of the range are listed, as when the type is chosen by hand.
                for (String individualUri : ccr.listIndividualUris(restrictionPropertyComboBox.getSelectionModel().getSelectedItem().getRange().getUri())) {
                    hasValueComboBox.getItems().add(CoinsObjectItem.getItem(individualUri));
                }
                // set the current value
                CoinsObjectItem hasValueItem = CoinsObjectItem.getItem(restriction.asHasValueRestriction().getHasValue().asResource().getURI());
                // The restriction's current individual, found by its resource URI, is preselected.
                hasValueComboBox.setValue(hasValueItem);
                break;
            case 3: // MaxCardinality
                restrictionValueEditor.setVisible(true);
                restrictionValueEditor.setDisable(false);
                ((TextField) restrictionValueEditor).setText(String.valueOf(restriction.asMaxCardinalityRestriction().getMaxCardinality()));
                ((TextField) restrictionValueEditor).textProperty().addListener(cardinalityEditorListener);
                break;
            case 4: // MinCardinality
                restrictionValueEditor.setVisible(true);
                restrictionValueEditor.setDisable(false);
                ((TextField) restrictionValueEditor).setText(String.valueOf(restriction.asMinCardinalityRestriction().getMinCardinality()));
                ((TextField) restrictionValueEditor).textProperty().addListener(cardinalityEditorListener);
                break;
            case 5: // SomeValuesFrom
                restrictionValueEditor.setVisible(false);
                someValuesFromComboBox.setVisible(true);
                someValuesFromComboBox.getItems().setAll(rangeClassItems);
                // The restriction's class is mapped by URI and selected, as for AllValuesFrom.
                someValuesFromComboBox.setValue(CoinsClassItem.getItem(restriction.asSomeValuesFromRestriction().getSomeValuesFrom().getURI()));
    break;
}
    }
}
