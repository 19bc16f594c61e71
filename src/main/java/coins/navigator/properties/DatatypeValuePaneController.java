/*
 * Shows and edits the datatype value of one simple property held in a CoinsObjectItem, inside a
 * JavaFX pane. setSimpleProperty loads an item and shows its value read-only in a fresh TextField.
 * For float and integer properties it also shows a unit combo box, filled from the units model of
 * the open container. The toggle button first swaps in an editor suited to the property's static
 * type: a check box, a date-time picker pane, or a validated text field. Toggling again writes the
 * value back to the item and reloads the pane through setSimpleProperty. The handlers share
 * objectItem, the current editor node, hasValidValue and inSetSimpleProperty.
 */
package coins.navigator.properties;

import coins.navigator.COINS20Navigator;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import org.apache.xerces.util.URI;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import jfxtras.scene.control.LocalDateTimePicker;

import nl.coinsweb.sdk.RuntimeCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

public class DatatypeValuePaneController extends FxmlController {

   /**
    * Each constructor call overwrites this, so getInstance returns the most recently constructed
    * controller, or null before any exists.
    */
   private static DatatypeValuePaneController instance;
   /**
    * Static and set in initialize, so it is shared by every instance. The button handler reads its
    * labels from it, so initialize must run before the first toggle.
    */
   private static ResourceBundle resources;

   public static DatatypeValuePaneController getInstance() {
      return instance;
   }

   public DatatypeValuePaneController() {
      instance = this;
   }

   @Override
   public void initialize(URL location, ResourceBundle resources) {
      DatatypeValuePaneController.resources = resources;
   }

   @FXML
   private TitledPane dateTimePropertyTitledPane;

   @FXML
   private LocalDateTimePicker dateTimePicker;

   @FXML
   private GridPane newSimplePropertyGridPane;

   /**
    * The node at column 1, row 0 of the grid. It is replaced on each mode switch and at each load.
    * The handlers cast it to TextField, except in Boolean edit mode, where it holds a CheckBox.
    */
   @FXML
   private Node datatypeValueEditor;

   /**
    * Revalidates on every text change against the item's static type. For example, "3.5" passes
    * for FloatProperty but fails for IntegerProperty, because Integer.parseInt throws. For any
    * other type, hasValidValue keeps its previous value.
    */
   private ChangeListener textFieldListener = new ChangeListener() {
      @Override
      public void changed(ObservableValue observable, Object oldValue, Object newValue) {

         String valueEditorText = ((TextField) datatypeValueEditor).getText();

         switch (objectItem.getStaticType()) {
         case "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty":

            try {
               Float.parseFloat(valueEditorText);
               hasValidValue = true;
            } catch (NumberFormatException ex) {
               hasValidValue = false;
            }
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty":

            try {
               Integer.parseInt(valueEditorText);
               hasValidValue = true;
            } catch (NumberFormatException ex) {
               hasValidValue = false;
            }
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty":
            // For strings the only rule is that the text is not empty.
            hasValidValue = !valueEditorText.isEmpty();
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty":

            try {
               // The Xerces URI constructor is used only as a parse check; MalformedURIException
               // marks the text invalid.
               new URI(valueEditorText);
               hasValidValue = true;
            } catch (org.apache.xerces.util.URI.MalformedURIException ex) {

               hasValidValue = false;
            }
            break;
         default:
            break;
         }

         ((TextField) datatypeValueEditor).setStyle(hasValidValue ? "-fx-text-fill: black" : "-fx-text-fill: red");
         // Disabling the button while the text is invalid keeps Done from committing text that the
         // commit branch would have to parse.
         datatypeValueChangeButton.setDisable(!hasValidValue);
      }
   };

   /**
    * Lets Enter in a text editor act like clicking Done. It is ignored while the button is
    * disabled, so invalid text cannot be committed by keyboard either.
    */
   private EventHandler<KeyEvent> datatypeValueEditorHandler = new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
         if (event.getCode().equals(KeyCode.ENTER) && !datatypeValueChangeButton.isDisabled()) {
            event.consume();
            datatypeValueChangeButton.fire();
         }
      }
   };

   @FXML
   private ToggleButton datatypeValueChangeButton;

   @FXML
   private Label unitLabel;

   @FXML
   private ComboBox<CoinsObjectItem> unitComboBox;

   /**
    * The toggle's selected state after the click decides the branch: selected means enter edit
    * mode, unselected means commit the edited value.
    */
   @FXML
   private void handleDatatypeValueChangeButtonAction(ActionEvent event) {

      // This enables or disables the editor currently in the grid. In edit mode that node is then
      // replaced, except for DateTimeProperty and unknown types, which keep it.
      datatypeValueEditor.setDisable(!datatypeValueChangeButton.isSelected());

      datatypeValueChangeButton.setText(datatypeValueChangeButton.isSelected() ? resources.getString("lbl_Done") : resources.getString("lbl_Change"));
      String staticType = objectItem.getStaticType();
      if (datatypeValueChangeButton.isSelected()) {
         // The value loaded from the model counts as valid until the listener sees an edit, so the
         // button starts enabled. A numeric property without a value has nothing to parse, so its
         // button starts disabled until a number is typed.
         hasValidValue = objectItem.asSimpleProperty().getDatatypeValue() != null || !objectItem.isNumericProperty();
         datatypeValueChangeButton.setDisable(!hasValidValue);

         // The read-only field is removed before the new editor is built. For DateTimeProperty and
         // unknown types the same node is re-added below, hidden in the date-time case.
         newSimplePropertyGridPane.getChildren().remove(datatypeValueEditor);

         switch (staticType) {

         case "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty":
            datatypeValueEditor = new CheckBox();
            Boolean booleanValue = (Boolean) objectItem.asSimpleProperty().getDatatypeValue();
            ((CheckBox) datatypeValueEditor).setSelected(booleanValue != null ? booleanValue.booleanValue() : false);
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty":
            dateTimePropertyTitledPane.setVisible(true);
            dateTimePropertyTitledPane.setExpanded(true);
            datatypeValueEditor.setVisible(false);

            XSDDateTime datatypeValue = (XSDDateTime) objectItem.asSimpleProperty().getDatatypeValue();
            LocalDateTime localDateTime = null;
            // Only year through whole seconds are copied, so the picker starts from second
            // precision; with no stored value the picker gets null.
            if (datatypeValue != null)
               localDateTime = LocalDateTime.of(datatypeValue.getYears(), datatypeValue.getMonths(), datatypeValue.getDays(), datatypeValue.getHours(),
                     datatypeValue.getMinutes(), datatypeValue.getFullSeconds());
            dateTimePicker.setLocalDateTime(localDateTime);
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty":
            datatypeValueEditor = new TextField();
            datatypeValueEditor.setOnKeyPressed(datatypeValueEditorHandler);
            Float floatValue = (Float) objectItem.asSimpleProperty().getDatatypeValue();
            ((TextField) datatypeValueEditor).setText(floatValue != null ? floatValue.toString() : null);
            ((TextField) datatypeValueEditor).setPromptText(resources.getString("lbl_EnterFloatNumber"));
            ((TextField) datatypeValueEditor).textProperty().addListener(textFieldListener);
            ((TextField) datatypeValueEditor).setEditable(true);
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty":
            datatypeValueEditor = new TextField();
            datatypeValueEditor.setOnKeyPressed(datatypeValueEditorHandler);
            Integer integerValue = (Integer) objectItem.asSimpleProperty().getDatatypeValue();
            ((TextField) datatypeValueEditor).setText(integerValue != null ? integerValue.toString() : null);
            ((TextField) datatypeValueEditor).setPromptText(resources.getString("lbl_EnterIntegerNumber"));
            ((TextField) datatypeValueEditor).textProperty().addListener(textFieldListener);
            ((TextField) datatypeValueEditor).setEditable(true);
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty":
         case "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty":
            datatypeValueEditor = new TextField();
            datatypeValueEditor.setOnKeyPressed(datatypeValueEditorHandler);
            ((TextField) datatypeValueEditor).setText((String) objectItem.asSimpleProperty().getDatatypeValue());
            ((TextField) datatypeValueEditor).setPromptText(resources.getString("lbl_EnterText"));
            ((TextField) datatypeValueEditor).textProperty().addListener(textFieldListener);
            ((TextField) datatypeValueEditor).setEditable(true);
            break;
         default:
            break;
         }

         // The editor goes back into column 1, row 0, the same cell the read-only field used.
         newSimplePropertyGridPane.add(datatypeValueEditor, 1, 0);
      }
      else {
         switch (staticType) {

         case "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty":
            objectItem.asSimpleProperty().setDatatypeValue(((CheckBox) datatypeValueEditor).isSelected());
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty":
            dateTimePropertyTitledPane.setExpanded(false);
            dateTimePropertyTitledPane.setVisible(false);
            datatypeValueEditor.setVisible(true);
            objectItem.asSimpleProperty().setDatatypeValue(dateTimePicker.getLocalDateTime());
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty":
            ((TextField) datatypeValueEditor).textProperty().removeListener(textFieldListener);
            // The text was checked by textFieldListener, which keeps the button disabled while
            // Float.parseFloat would fail.
            objectItem.asSimpleProperty().setDatatypeValue(Float.parseFloat(((TextField) datatypeValueEditor).getText()));
            datatypeValueEditor.setDisable(false);
            ((TextField) datatypeValueEditor).setEditable(false);
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty":
            ((TextField) datatypeValueEditor).textProperty().removeListener(textFieldListener);
            // Guarded the same way as the float case: the button is enabled only after
            // Integer.parseInt has accepted this text.
            objectItem.asSimpleProperty().setDatatypeValue(Integer.parseInt(((TextField) datatypeValueEditor).getText()));
            datatypeValueEditor.setDisable(false);
            ((TextField) datatypeValueEditor).setEditable(false);
            break;
         case "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty":
         case "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty":
            ((TextField) datatypeValueEditor).textProperty().removeListener(textFieldListener);
            objectItem.asSimpleProperty().setDatatypeValue(((TextField) datatypeValueEditor).getText());
            datatypeValueEditor.setDisable(false);
            ((TextField) datatypeValueEditor).setEditable(false);
            break;
         default:
            break;
         }
         // Commit always ends by swapping in a fresh TextField. setSimpleProperty then redraws
         // from the item, so the pane shows what the item returns after the write.
         newSimplePropertyGridPane.getChildren().remove(datatypeValueEditor);
         datatypeValueEditor = new TextField();
         newSimplePropertyGridPane.add(datatypeValueEditor, 1, 0);
         setSimpleProperty(objectItem);
      }

   }

   @FXML
   private void handleUnitComboBoxAction(ActionEvent event) {
      // Both setValue in setSimpleProperty and clearing the items in fillUnitComboBox can fire
      // this action. The guard stops that from writing back to the item while it is being loaded.
      if (!inSetSimpleProperty && objectItem.isNumericProperty()) {
         objectItem.asNumericProperty().setUnit(unitComboBox.getValue());
      }
   }

   /**
    * The item being shown. It is null until setSimpleProperty is first called, so the handlers
    * assume a load has already happened.
    */
   private CoinsObjectItem objectItem;

   /**
    * True only while setSimpleProperty runs; it tells handleUnitComboBoxAction that combo changes
    * come from loading, not from the user.
    */
   private boolean inSetSimpleProperty = false;

   /**
    * Set when edit mode starts and updated by textFieldListener; it drives the button's disabled
    * state during an edit.
    */
   private boolean hasValidValue = false;

   /**
    * Resets the pane to read-only display for the given item. Every type gets a plain TextField,
    * and only numeric types get the unit controls.
    */
   public void setSimpleProperty(CoinsObjectItem objectItem) {
      inSetSimpleProperty = true;
      this.objectItem = objectItem;
      // Picking another object ends an edit left open, whatever editor it had put in.
      datatypeValueChangeButton.setSelected(false);
      newSimplePropertyGridPane.getChildren().remove(datatypeValueEditor);
      datatypeValueEditor = new TextField();
      newSimplePropertyGridPane.add(datatypeValueEditor, 1, 0);

      // Enabled but not editable, so the value is shown normally yet cannot be typed into.
      datatypeValueEditor.setDisable(false);
      ((TextField) datatypeValueEditor).setEditable(false);

      // Items that are not editable get a disabled toggle, so edit mode can never start for them.
      datatypeValueChangeButton.setDisable(!objectItem.isEditable());
      datatypeValueChangeButton.setText(resources.getString("lbl_Change"));

      unitLabel.setVisible(false);
      unitComboBox.setVisible(false);

      String staticType = objectItem.getStaticType();

      switch (staticType) {
      case "http://www.coinsweb.nl/cbim-2.0.rdf#BooleanProperty":
         Boolean booleanValue = (Boolean) objectItem.asSimpleProperty().getDatatypeValue();
         ((TextField) datatypeValueEditor).setText(booleanValue != null ? booleanValue.toString() : null);
         break;
      case "http://www.coinsweb.nl/cbim-2.0.rdf#DateTimeProperty":
         dateTimePropertyTitledPane.setExpanded(false);
         dateTimePropertyTitledPane.setVisible(false);

         ((TextField) datatypeValueEditor).setText(objectItem.asSimpleProperty().getDatatypeValueLexical());
         break;
      case "http://www.coinsweb.nl/cbim-2.0.rdf#FloatProperty":
         Float floatValue = (Float) objectItem.asSimpleProperty().getDatatypeValue();
         ((TextField) datatypeValueEditor).setText(floatValue != null ? floatValue.toString() : null);
         // The unit list is rebuilt before setValue, so the item's current unit can be matched
         // against fresh entries.
         fillUnitComboBox();
         unitLabel.setVisible(true);
         unitComboBox.setVisible(true);
         unitComboBox.setValue(objectItem.asNumericProperty().getUnit());
         break;
      case "http://www.coinsweb.nl/cbim-2.0.rdf#IntegerProperty":
         Integer integerValue = (Integer) objectItem.asSimpleProperty().getDatatypeValue();
         ((TextField) datatypeValueEditor).setText(integerValue != null ? integerValue.toString() : null);
         fillUnitComboBox();
         unitLabel.setVisible(true);
         unitComboBox.setVisible(true);
         unitComboBox.setValue(objectItem.asNumericProperty().getUnit());
         break;
      case "http://www.coinsweb.nl/cbim-2.0.rdf#StringProperty":
      case "http://www.coinsweb.nl/cbim-2.0.rdf#UriProperty":
         ((TextField) datatypeValueEditor).setText((String) objectItem.asSimpleProperty().getDatatypeValue());
         break;
      default:
         break;
      }
      inSetSimpleProperty = false;
   }

   /**
    * Rebuilds the unit choices: it clears the list, finds the units model in the open container,
    * wraps every subject typed CoinsUnitSelection as an item, then sorts. With no container or no
    * such model, the box stays empty.
    */
   private void fillUnitComboBox() {
      unitComboBox.getItems().clear();
      JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
      if (ccr != null) {
         String ns = "http://www.coinsweb.nl/units-2.0.rdf#";
         // Model namespace without the trailing '#'
         ns = ns.substring(0, ns.indexOf('#'));
         // The container looks up models by namespace without the '#', which is what the preceding
         // substring produced.
         OntModel jenaOntModel = ccr.getJenaOntModel(ns);
         if(jenaOntModel != null) {
            Resource coinsUnitSelectionResource = jenaOntModel.getResource("http://www.coinsweb.nl/cbim-2.0.rdf#CoinsUnitSelection");
            // A null subject acts as a wildcard, matching statements of this type about any
            // resource.
            StmtIterator unitStmntIter = jenaOntModel.listStatements((Resource) null, RDF.type, coinsUnitSelectionResource);
            while (unitStmntIter.hasNext()) {
               Resource subject = unitStmntIter.next().getSubject();
               RuntimeCoinsObject individual = ccr.getIndividual(jenaOntModel, subject.getURI());
               unitComboBox.getItems().add(CoinsObjectItem.getItem(individual));
            }
            // Replaces the contents with the same items in their natural ordering.
            unitComboBox.getItems().setAll(unitComboBox.getItems().sorted());
         }
      }

   }
}
