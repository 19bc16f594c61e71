package coins.navigator.new_class;

import coins.navigator.COINS20Navigator;
import coins.navigator.ClassTreeTabController;
import coins.navigator.common.CoinsClassItem;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * FXML Controller class
 */
public class SuperTypesController implements Initializable {
   /**
    * Instance of the controller for an existing class
    */
   private static SuperTypesController existingClassInstance;

   /**
    * Instance of the controller for a new class
    */
   private static SuperTypesController newClassInstance;

   /**
    * Returns a reference to the controller instance
    * 
    * @param index
    *           0 for the existing class instance, any other value for the new
    *           class instance
    * @return A reference to the instance of the controller
    */
   public static SuperTypesController getInstance(int index) {
      // Index 0 returns the first controller ever constructed. Every other index returns the
      // latest later one, so at most two controllers can be reached.
      switch (index) {
         case 0:
            return existingClassInstance;
         default:
            return newClassInstance;
      } // switch index
   } // getInstance()

   /**
    * Stores the selected CoinsClassItem
    */
   private CoinsClassItem selectedClassItem;

   /**
    * Creates a new instance of the SuperTypesController class
    */
   public SuperTypesController() {
      // The first instance constructed keeps the existingClassInstance role for the life of the
      // class. Every later one overwrites newClassInstance, so construction order decides which
      // role a view gets.
      if (existingClassInstance == null) {
         existingClassInstance = this;
      } else {
         newClassInstance = this;
      } // if existingClassInstance == null
   } // SuperTypesController()

   /**
    * Fills the staticTypeCBox with the extendable classes, sorted by name,
    * and shows the super types of the class selected in the class tree
    */
   @Override
   public void initialize(URL location, ResourceBundle resources) {
      // Only extendable classes can be chosen as a static type. A reused dialog fills the list anew.
      staticTypeCBox.getItems().clear();
      for (CoinsClassItem nextClass : CoinsClassItem.getItems()) {
         if (nextClass.isExtendable()) {
            staticTypeCBox.getItems().add(nextClass);
         } // if nextClass.isExtendable()
      } // for nextClass
      // Sorted by display text, ignoring case.
      staticTypeCBox.getItems().sort(
            (CoinsClassItem o1, CoinsClassItem o2) -> o1.toString().compareToIgnoreCase(o2.toString()));

      // Set the selected class
      setClass(ClassTreeTabController.getInstance().getSelectedClassItem(), true);
   } // initialize(URL location, ResourceBundle resources)

   /**
    * Boolean used to determine whether an operation is executed during a setClass() call
    */
   private boolean inSetClass = false;

   @FXML
   private ComboBox<CoinsClassItem> staticTypeCBox;

   @FXML
   private Label staticTypeLabel;

   @FXML
   private ListView<CoinsClassItem> dynamicTypesListView;

   /**
    * Enables the remove button only while a dynamic type is selected
    */
   private final ChangeListener dynamicTypesListViewSelectionListener =
         (observable, oldValue, newValue)
                 -> this.removeDynamicTypeButton.setDisable(dynamicTypesListView.getSelectionModel()
                               .getSelectedItem() == null);

   @FXML
   private ComboBox<CoinsClassItem> dynamicTypeCBox;

   @FXML
   private Button addDynamicTypeButton;

   @FXML
   private Button removeDynamicTypeButton;

   @FXML
   private CheckBox containerObjectCheckBox;

   @FXML
   private CheckBox cataloguePartCheckBox;

   @FXML
   private CheckBox assemblyCheckBox;

   @FXML
   private CheckBox partCheckBox;

   /**
    * Shows the super types of the given class
    * @param classItem the class whose super types are shown
    * @param creationMode true when the user is creating a new class
    */
   public void setClass(CoinsClassItem classItem, boolean creationMode) {
      // While this is true, the checkbox handlers do not write to the class item.
      inSetClass = true;

      selectedClassItem = classItem;
      if (selectedClassItem != null) {
         // In creation mode the types are always editable, even when the selected class is not.
         boolean editable = creationMode || selectedClassItem.isEditable();

         staticTypeCBox.setVisible(editable);
         staticTypeLabel.setVisible(!editable);
         // An editable view shows the static type in the combo box. A read-only view shows it as
         // label text, which is empty when there is no static type.
         CoinsClassItem staticType = selectedClassItem.getStaticType();
         if (editable) {
            staticTypeCBox.setValue(staticType);
         } else {
            staticTypeLabel.setText(staticType != null ? staticType.toString() : "");
         } // if editable ... else ...
         dynamicTypeCBox.setVisible(editable);
         addDynamicTypeButton.setVisible(editable);
         removeDynamicTypeButton.setVisible(editable);

         // Populate the dynamic types CBox
         dynamicTypeCBox.getItems().setAll(CoinsClassItem.getItems("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart"));

         // Populate the dynamic types ListView
         dynamicTypesListView.setDisable(false);
         // Registered again on each call with a class. The listener only recomputes the remove
         // button's disabled state, so extra registrations give the same result.
         dynamicTypesListView.getSelectionModel().selectedItemProperty().addListener(dynamicTypesListViewSelectionListener);

         dynamicTypesListView.getItems().clear();

         // Clear the cached super classes first, so the list reflects the current model
         selectedClassItem.clearCashedSuperClasses();
         List<CoinsClassItem> superClasses = selectedClassItem.listSuperClasses(true);

         for (CoinsClassItem superClass : superClasses) {
            // Catalogue part super classes count as dynamic types, unless the super class is the static type
            if (!superClass.equals(staticType)) {
               if (superClass.isCataloguePart()) {
                  dynamicTypesListView.getItems().add(superClass);
                  // A class already listed as a dynamic type is taken out of the candidates.
                  dynamicTypeCBox.getItems().remove(superClass);
               } // if superClass.isCataloguePart()
            } // if not superClass.equals(staticType)
         } // for CoinsClassItem superClass: superClasses

         // Each marker box shows whether the class is of that kind. It is locked in read-only
         // views, and also when the kind comes only from an ancestor rather than a direct
         // superclass.
         boolean isCoinsContainerObject = selectedClassItem.isCoinsContainerObject();
         containerObjectCheckBox.setSelected(isCoinsContainerObject);
         boolean isCoinsContainerObjectDirect = selectedClassItem.listSuperClasses(true)
               .contains(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#CoinsContainerObject"));
         containerObjectCheckBox.setDisable(!editable || (isCoinsContainerObject && !isCoinsContainerObjectDirect));

         boolean isAssembly = selectedClassItem.isAssembly();
         assemblyCheckBox.setSelected(isAssembly);
         boolean isAssemblyDirect = selectedClassItem.listSuperClasses(true)
               .contains(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Assembly"));
         assemblyCheckBox.setDisable(!editable || (isAssembly && !isAssemblyDirect));

         boolean isPart = selectedClassItem.isPart();
         partCheckBox.setSelected(isPart);
         boolean isPartDirect = selectedClassItem.listSuperClasses(true)
               .contains(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Part"));
         partCheckBox.setDisable(!editable || (isPart && !isPartDirect));

         boolean isCataloguePart = selectedClassItem.isCataloguePart();
         cataloguePartCheckBox.setSelected(isCataloguePart);
         boolean isCataloguePartDirect = selectedClassItem.listSuperClasses(true)
               .contains(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart"));
         cataloguePartCheckBox.setDisable(!editable || (isCataloguePart && !isCataloguePartDirect));
      } else {
         // With no class, every control is hidden or cleared, and the four boxes are unticked and
         // locked.
         staticTypeCBox.setVisible(false);
         staticTypeLabel.setText("");
         dynamicTypeCBox.setVisible(false);
         addDynamicTypeButton.setVisible(false);
         removeDynamicTypeButton.setVisible(false);

         dynamicTypesListView.getItems().clear();
         dynamicTypesListView.setDisable(true);
         dynamicTypeCBox.setVisible(false);

         containerObjectCheckBox.setSelected(false);
         containerObjectCheckBox.setDisable(true);
         assemblyCheckBox.setSelected(false);
         assemblyCheckBox.setDisable(true);
         partCheckBox.setSelected(false);
         partCheckBox.setDisable(true);
         cataloguePartCheckBox.setSelected(false);
         cataloguePartCheckBox.setDisable(true);
      } // if selectedClassItem != null

      inSetClass = false;
   } // setClass()

   @FXML
   private void handleDynamicTypeCBoxAction(ActionEvent event) {
      // Add stays disabled until a candidate is picked.
      addDynamicTypeButton.setDisable(dynamicTypeCBox.getSelectionModel().getSelectedItem() == null);
   }

   @FXML
   private void handleAddDynamicTypeButtonAction(ActionEvent event) {
      CoinsClassItem selectedItem = dynamicTypeCBox.getSelectionModel().getSelectedItem();
      dynamicTypesListView.getItems().add(selectedItem);
      dynamicTypeCBox.getItems().remove(selectedItem);
      // Clearing the value fires this combo box's action again, which disables the add button.
      dynamicTypeCBox.getSelectionModel().select(null);

      // The listed types are written only on the class tab (the existing-class controller); the new
      // class dialog's list is only a form. They are added to the class this controller shows. Jena
      // models hold sets of statements, so types written earlier are not duplicated.
      SuperTypesController instance = getInstance(0);
      if (instance == this) {
         OntModel jenaModel = COINS20Navigator.getCoinsContainer().getJenaOntModel();

         ObservableList<CoinsClassItem> dynamicTypeItems = instance.getDynamicTypes();
         for (CoinsClassItem superClassItem: dynamicTypeItems) {
            jenaModel.add(selectedClassItem.getOntClass(), RDFS.subClassOf, jenaModel
                  .createResource(superClassItem.getUri()));
         } // for superClassItem

         ClassTreeTabController.getInstance().refresh();
         ClassTreeTabController.getInstance().reselect();
      } // if instance == this
   } // handleAddDynamicTypeButtonAction(ActionEvent event)

   @FXML
   private void handleRemoveDynamicTypeButtonAction(ActionEvent event) {
      // The item moves back to the candidates. On the class tab, an editable class also loses the
      // rdfs:subClassOf that Add wrote; the new class dialog's list is only a form.
      CoinsClassItem selectedItem = dynamicTypesListView.getSelectionModel().getSelectedItem();
      dynamicTypesListView.getItems().remove(selectedItem);
      dynamicTypeCBox.getItems().add(selectedItem);
      if (this == getInstance(0) && selectedClassItem.isEditable()) {
         selectedClassItem.setSubClassOf(false, selectedItem.getUri());
         ClassTreeTabController.getInstance().refresh();
      } // if this == getInstance(0) ...
   } // handleRemoveDynamicTypeButtonAction(ActionEvent event)

   @FXML
   private void handleContainerObjectCheckBoxAction(ActionEvent event) {
      // Writes to the class only on the class tab and when it is editable, and never while setClass
      // is filling the form; the new class dialog's boxes are only a form.
      if (this == getInstance(0) && selectedClassItem != null && selectedClassItem.isEditable() && !inSetClass) {
         selectedClassItem.setCoinsContainerObject(containerObjectCheckBox.isSelected());
      } // if selectedClassItem != null ...
   } // handleContainerObjectCheckBoxAction(ActionEvent event)

   @FXML
   private void handleCataloguePartCheckBoxAction(ActionEvent event) {
      if (this == getInstance(0) && selectedClassItem != null && selectedClassItem.isEditable() && !inSetClass) {
         selectedClassItem.setCataloguePart(cataloguePartCheckBox.isSelected());
      } // if selectedClassItem != null ...
   } // handleCataloguePartCheckBoxAction(ActionEvent event)

   @FXML
   private void handleAssemblyCheckBoxAction(ActionEvent event) {
      if (this == getInstance(0) && selectedClassItem != null && selectedClassItem.isEditable() && !inSetClass) {
         selectedClassItem.setAssembly(assemblyCheckBox.isSelected());
      } // if selectedClassItem != null ...
   } // handleAssemblyCheckBoxAction(ActionEvent event)

   @FXML
   private void handlePartCheckBoxAction(ActionEvent event) {
      if (this == getInstance(0) && selectedClassItem != null && selectedClassItem.isEditable() && !inSetClass) {
         selectedClassItem.setPart(partCheckBox.isSelected());
      } // if selectedClassItem != null ...
   } // handlePartCheckBoxAction(ActionEvent event)

    /**
     * These package-private accessors let NewClassController read and preset the form when it
     * creates a class.
     */
    CoinsClassItem getStaticType() {
      return staticTypeCBox.getValue();
   } // getStaticType()

   void setStaticType(CoinsClassItem staticType) {
      staticTypeCBox.setValue(staticType);
   } // setStaticType(CoinsClassItem staticType)

   ObservableList<CoinsClassItem> getDynamicTypes() {
      return dynamicTypesListView.getItems();
   } // getDynamicTypes()

   boolean isContainerObjectCheckBoxSelected() {
      return containerObjectCheckBox.isSelected();
   } // isContainerObjectCheckBoxSelected()

   void setContainerObjectCheckBoxSelected(boolean selected) {
      containerObjectCheckBox.setSelected(selected);
   } // setContainerObjectCheckBoxSelected(boolean selected)

   boolean isCataloguePartCheckBoxSelected() {
      return cataloguePartCheckBox.isSelected();
   } // isCataloguePartCheckBoxSelected()

   void setCataloguePartCheckBoxSelected(boolean selected) {
      cataloguePartCheckBox.setSelected(selected);
   } // setCataloguePartCheckBoxSelected(boolean selected)

   boolean isAssemblyCheckBoxSelected() {
      return assemblyCheckBox.isSelected();
   } // isAssemblyCheckBoxSelected()

   void setAssemblyCheckBoxSelected(boolean selected) {
      assemblyCheckBox.setSelected(selected);
   } // setAssemblyCheckBoxSelected(boolean selected)

   boolean isPartCheckBoxSelected() {
      return partCheckBox.isSelected();
   } // isPartCheckBoxSelected()

   void setPartCheckBoxSelected(boolean selected) {
      partCheckBox.setSelected(selected);
   } // setPartCheckBoxSelected(boolean selected)
} // class SuperTypesController
