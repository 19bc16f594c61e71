package coins.navigator.new_class;

import coins.navigator.COINS20Navigator;
import coins.navigator.ClassTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import nl.coinsweb.cbim.Organisation;
import nl.coinsweb.cbim.Person;
import nl.coinsweb.sdk.CoinsModel;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * FXML Controller class
 */
public class NewClassController implements Initializable {
   /**
    * Instance of the controller
    */
   private static NewClassController instance;

   public NewClassController() {
      // Each construction replaces the static reference, so getInstance() returns the most
      // recently created controller.
      instance = this;
   } // NewClassController()

   /**
    * Returns a reference to the controller instance
    * 
    * @return A reference to the instance of the controller
    */
   public static NewClassController getInstance() {
      // Null until a controller has been constructed.
      return instance;
   } // getInstance()

   /**
    * Namespace for CBIM 2.0 stuff.
    */
   public static final String CBIM20_NS = "http://www.coinsweb.nl/cbim-2.0.rdf#";

   /**
    * Text field containing the namespace where the new class will be stored
    */
   @FXML
   private TextField nameSpaceTextField;

   /**
    * Text field containing the local name of the new class
    */
   @FXML
   private TextField localIdTextField;

   /**
    * Text field containing the version of the class
    */
   @FXML
   private TextField versionIdTextField;

   /**
    * Toggle button to generate a new local id
    */
   @FXML
   private ToggleButton guidToggleButton;

   /**
    * Check box to determine whether this class will be abstract
    */
   @FXML
   private CheckBox abstractCheckBox;

   /**
    * Check box to determine whether this class is extendable
    */
   @FXML
   private CheckBox extendableCheckBox;

   /**
    * Changelistener that triggers whenever the user changes the String in the
    * class name field, puts the new String and the current languagecode into a
    * map containing the language code and classnames
    */
   private final ChangeListener classNameFieldListener =
         (observable, oldValue, newValue) -> this.classNames.put(
               this.labelComboBox.getSelectionModel().getSelectedItem(), this.classNameField.getText());

   /**
    * Map that contains classnames and their corresponding language code
    */
   private Map<String, String> classNames;

   /**
    * Changelistener that triggers whenever the user changes the String in the
    * class description field, puts the new String and the current languagecode
    * into a map containing the language code and class descriptions
    */
   private final ChangeListener classDescriptionAreaListener =
         (observable, oldValue, newValue) -> this.classDescriptions.put(
               this.commentComboBox.getSelectionModel().getSelectedItem(), this.descriptionTextArea.getText());

   /**
    * Map that contains class descriptions and their corresponding language code
    */
   private Map<String, String> classDescriptions;

   /**
    * Picks the language that the description area edits. The listener above files each edit under
    * whatever language is selected at that moment.
    */
   @FXML
   private ComboBox<String> commentComboBox;

   @FXML
   private TextField classNameField;

   /**
    * Picks the language that classNameField edits. Selecting one loads the name stored for that
    * language into the field.
    */
   @FXML
   private ComboBox<String> labelComboBox;

   @FXML
   private TextArea descriptionTextArea;

   @FXML
   private DatePicker creationDatePicker;

   /**
    * Filled in initialize() with every Organisation and Person from all models. It is optional:
    * with nothing selected, no creator is written.
    */
   @FXML
   private ComboBox<CoinsObjectItem> creatorCBox;

   /**
    * Generates a new local id when the GUID button is selected
    * 
    * @param event
    *           Triggers when the GUID button is clicked
    */
   @FXML
   private void handleGuidButtonAction(ActionEvent event) {
      // If the GUID button is selected
      if (guidToggleButton.isSelected()) {
         // Set a new, non-editable, local id
         localIdTextField.setText("_" + UUID.randomUUID().toString());
         // A generated id is locked, and the version is reset to 0 along with it.
         localIdTextField.setEditable(false);
         versionIdTextField.setText("0");
         versionIdTextField.setEditable(false);
      } else {
         // Clear the local id field
         localIdTextField.setText("");
         // Leaving GUID mode clears the id and moves focus to the field so the user can type one.
         // The version is reset to 0 in both branches.
         localIdTextField.setEditable(true);
         localIdTextField.requestFocus();
         versionIdTextField.setText("0");
         versionIdTextField.setEditable(true);
      } // if not guidToggleButton.isSelected()
   } // handleGuidButtonAction(ActionEvent event)

   /**
    * Fills in the matching class name when selecting a language code
    * 
    * @param event
    *           Triggers when the class label combobox is activated
    */
   @FXML
   private void handleLabelComboBox(ActionEvent event) {
      // Get the item name from the combobox
      String language = labelComboBox.getSelectionModel().getSelectedItem();
      // Get the matching value from the map(using the language code from the
      // string)
      String className = classNames.get(language);
      // Change the text in the text field to the new string
      classNameField.setText(className);
   } // handleLabelComboBox(ActionEvent event)

   /**
    * Fills in the matching class description when selecting a language code
    * 
    * @param event
    *           Triggers when the class comment combobox is activated
    */
   @FXML
   private void handleCommentComboBox(ActionEvent event) {
      // Get the item name from the combobox
      String language = commentComboBox.getSelectionModel().getSelectedItem();
      // Get the matching value from the map(using the language code from the
      // string)
      String classDescription = classDescriptions.get(language);
      // Change the text in the text area to the new string
      descriptionTextArea.setText(classDescription);
   } // handleCommentComboBox(ActionEvent event)

   /**
    * Hides the new class pane
    * 
    * @param event
    *           Triggers when either the cancel or create button is clicked
    */
   private void hideWindow(ActionEvent event) {
      // Hide the new class window
      ((Node) event.getSource()).getScene().getWindow().hide();
      // Also unselects the tree tab's new-subclass toggle, so both cancel and create reset it.
      ClassTreeTabController.getInstance().newSubclassButton.setSelected(false);
   } // hideWindow(ActionEvent event)

   /**
    * Cancels the class creation
    * 
    * @param event
    *           Triggers when the cancel button is clicked
    */
   @FXML
   private void handleCancelButtonAction(ActionEvent event) {
      hideWindow(event);
   } // handleCancelButtonAction(ActionEvent event)

   /**
    * Creates a new class with the given input fields
    * 
    * @param event
    *           Triggers when the create class button is clicked
    */
   @FXML
   private void handleCreateClassButtonAction(ActionEvent event) {
      System.out.println("Create button clicked");
      // Any non-zero index returns the newest SuperTypesController other than the first one. The
      // static and dynamic types read below come from it.
      SuperTypesController superTypesController = SuperTypesController.getInstance(1);

      JenaCoinsContainer coinsContainer = COINS20Navigator.getCoinsContainer();
      // With no open container nothing is written, but the window still closes at the end.
      if (coinsContainer != null) {
         CoinsModel coinsModel = coinsContainer.getCoinsModel();
         String nameSpace = nameSpaceTextField.getText();
         String localId = localIdTextField.getText();
         CoinsClassItem staticTypeClass = superTypesController.getStaticType();

         // Every statement for the new class goes into the ontology model of the instance
         // namespace.
         OntModel jenaModel = coinsModel
               .getJenaOntModel(coinsModel.getInstanceNamespace());

         // The URI is the namespace and local id joined exactly as typed, with no separator added.
         // For example, a namespace ending in '#' plus '_1234' gives '...#_1234'.
         OntResource classResource = jenaModel.createOntResource(nameSpace + localId);
         jenaModel.add(classResource, RDF.type, OWL.Class);

         ObservableList<CoinsClassItem> dynamicTypeItems = superTypesController.getDynamicTypes();
         // Each listed dynamic type becomes a direct rdfs:subClassOf of the new class.
         for (CoinsClassItem superClassItem : dynamicTypeItems) {
            jenaModel.add(classResource, RDFS.subClassOf,
                  jenaModel.createResource(superClassItem.getUri()));
         } // for superClassItem

         Iterator<String> classNamesIterator = classNames.keySet().iterator();
         while (classNamesIterator.hasNext()) {
            String language = classNamesIterator.next();
            String className = classNames.get(language);
            // A language whose text was emptied stays in the map but is skipped, so no empty label
            // is written. Every other entry becomes a label tagged with its language code.
            if (className != null && className.length() > 0) {
               jenaModel.add(classResource, RDFS.label, jenaModel.createLiteral(className, language));
            } // if className with length
         } // while classNamesIterator.hasNext()

         Iterator<String> classDescriptionsIterator = classDescriptions.keySet().iterator();
         while (classDescriptionsIterator.hasNext()) {
            String language = classDescriptionsIterator.next();
            String classDescription = classDescriptions.get(language);
            if (classDescription != null && classDescription.length() > 0) {
               jenaModel.add(classResource, RDFS.comment,
                     jenaModel.createLiteral(classDescription, language));
            } // if classDescription with length
         } // while classDescriptionsIterator.hasNext()

         // The version is written as a plain untyped literal. An empty field writes none.
         if (!versionIdTextField.getText().isEmpty()) {
            jenaModel.add(classResource,
                  jenaModel.getProperty(CBIM20_NS + "classVersionID"),
                  jenaModel.createLiteral(versionIdTextField.getText()));
         } // if not versionIdTextField.getText().isEmpty()

         // Each marker superclass is added only when its box is ticked and the static type is not
         // already of that kind.
         if (!staticTypeClass.isCoinsContainerObject()
               && superTypesController.isContainerObjectCheckBoxSelected()) {
            jenaModel.add(classResource, RDFS.subClassOf,
                  jenaModel.getResource(CBIM20_NS + "CoinsContainerObject"));
         } // if not staticTypeClass.isCoinsContainerObject() ...

         if (!staticTypeClass.isCataloguePart()
               && superTypesController.isCataloguePartCheckBoxSelected()) {
            jenaModel.add(classResource, RDFS.subClassOf,
                  jenaModel.getResource(CBIM20_NS + "CataloguePart"));
         } // if not staticTypeClass.isCataloguePart() ...

         if (!staticTypeClass.isAssembly() && superTypesController.isAssemblyCheckBoxSelected()) {
            jenaModel.add(classResource, RDFS.subClassOf,
                  jenaModel.getResource(CBIM20_NS + "Assembly"));
         } // if not staticTypeClass.isAssembly() && ...

         if (!staticTypeClass.isPart() && superTypesController.isPartCheckBoxSelected()) {
            jenaModel.add(classResource, RDFS.subClassOf,
                  jenaModel.getResource(CBIM20_NS + "Part"));
         } // if not staticTypeClass.isPart() && ...

         // The static type is always added as a direct superclass. It is read again from the combo
         // box here.
         jenaModel.add(classResource, RDFS.subClassOf,
               jenaModel.getResource(superTypesController.getStaticType().getUri()));

         // Both flags are always written as typed boolean literals, including when they are false.
         jenaModel.add(classResource, jenaModel
               .getProperty(CBIM20_NS + "isClassAbstract"),
               jenaModel.createTypedLiteral(abstractCheckBox.isSelected()));

         jenaModel.add(classResource, jenaModel
               .getProperty(CBIM20_NS + "isClassExtendable"),
               jenaModel.createTypedLiteral(extendableCheckBox.isSelected()));

         LocalDate localDate = creationDatePicker.getValue();
         // The picked day is taken as 00:00 GMT of that day, whatever the local zone. The Calendar
         // carries the default zone but denotes the same instant. A cleared picker writes no date.
         if (localDate != null) {
            Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.of("GMT")));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Date.from(instant));
            jenaModel.add(classResource,
                  jenaModel.getProperty(CBIM20_NS + "classCreationDate"),
                  jenaModel.createTypedLiteral(calendar));
         } // if localDate != null

         CoinsObjectItem creator = creatorCBox.getSelectionModel().getSelectedItem();
         if (creator != null) {
            // The creator is linked as a resource through its URI, not as a literal.
            jenaModel.add(classResource, jenaModel.getProperty(CBIM20_NS + "classCreator"),
                  jenaModel.getResource(creatorCBox.getSelectionModel().getSelectedItem().getUri()));
         } // if creator != null

         // Refreshes the tree so that the new class appears in it.
         ClassTreeTabController.getInstance().refresh();
      } // if there is an active CoinsContainer

      hideWindow(event);
   } // handleCreateClassButtonAction(ActionEvent event)

   @Override
   public void initialize(URL location, ResourceBundle resources) {
      // Delegates so that initialize() can also be called directly to reset the form.
      initialize();
   } // initialize(URL location, ResourceBundle resources)

   public void initialize() {
      // Precondition: a container is open. ccr is used here without a null check.
      JenaCoinsContainer ccr =
            COINS20Navigator.getCoinsContainer();

      // Fill in the instance namespace
      String instanceNamespace = ccr.getCoinsModel().getInstanceNamespace();
      nameSpaceTextField.setText(instanceNamespace);

      // Create a new GUID as local id
      localIdTextField.setText("_" + UUID.randomUUID().toString());

      // Set the default version id
      versionIdTextField.setText("0");

      // Set the default abstractCheckBox and extendableCheckBox
      extendableCheckBox.setSelected(true);
      // The defaults are an extendable class that is not abstract.
      abstractCheckBox.setSelected(false);

      // The static type defaults to the class selected in the tree, and Catalogue part starts
      // ticked.
      SuperTypesController.getInstance(1).setStaticType(
            ClassTreeTabController.getInstance().getSelectedClassItem());

      SuperTypesController.getInstance(1).setCataloguePartCheckBoxSelected(true);

      // The fields are emptied and the maps recreated on every call, so texts from an earlier run
      // are dropped. Each listener is added after its map exists, because it writes into that map.
      classNameField.clear();
      descriptionTextArea.clear();
      classNames = new HashMap<>();
      classNameField.textProperty().addListener(classNameFieldListener);

      classDescriptions = new HashMap<>();
      descriptionTextArea.textProperty().addListener(classDescriptionAreaListener);

      // The creation date defaults to today in the local zone.
      creationDatePicker.setValue(LocalDate.now());

      // Cleared first so that rebuilding the list does not duplicate entries.
      creatorCBox.getItems().clear();
      // Creators are collected from every model in the container, with each model's organisations
      // added before its persons.
      Iterator<String> modelNamesIter = ccr.listModelNames();
      while (modelNamesIter.hasNext()) {
         String modelName = modelNamesIter.next();
         Model jenaModel = ccr.getJenaModel(modelName);

         Iterator<Organisation> organisationIterator =
               ccr.listIndividuals(jenaModel, Organisation.class);
         while (organisationIterator.hasNext()) {
            Organisation organisation = organisationIterator.next();

            creatorCBox.getItems().add(CoinsObjectItem.getItem(organisation));
         } // while organisationIterator.hasNext()

         Iterator<Person> personIterator =
               ccr.listIndividuals(jenaModel, Person.class);
         while (personIterator.hasNext()) {
            Person person = personIterator.next();

            creatorCBox.getItems().add(CoinsObjectItem.getItem(person));
         } // while personIterator.hasNext()
      } // while modelNamesIter.hasNext()
   } // initialize()
} // class NewClassController
