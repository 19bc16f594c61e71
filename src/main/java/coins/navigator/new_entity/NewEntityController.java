/*
 * Drives the new-entity dialog. initialize fills the fields with the model's instance namespace, a
 * random local id and version 0. It lists the non-abstract cbim Entity classes as static types,
 * CataloguePart classes as dynamic types and Party objects as creators. Listeners keep the local
 * id usable in a URI, and they enable the remove and create buttons only while a list row is
 * selected or a name is typed. On create, an entity is built from the chosen static type and given
 * the dynamic types, flags, texts, date and creator. It is then registered in the object tree tab,
 * which is refreshed and selects the new URI before the dialog hides.
 */
package coins.navigator.new_entity;

import coins.navigator.COINS20Navigator;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.se.SeClassItem;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;

import jfxtras.scene.control.LocalDateTimePicker;

public class NewEntityController implements Initializable {
    
    @FXML
    private TextField               nameSpaceTextField;
    @FXML
    private TextField               localIdTextField;
    // Rejects input containing reserved URI characters or yielding an invalid URI by restoring the old value
    private final ChangeListener<String>
                                    localIdTextFieldChangeListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
        // Null new values pass without either check.
        if (newValue != null) {
            if (newValue.contains(":") || newValue.contains("/") || newValue.contains("?") || newValue.contains("#")
            || newValue.contains("[") || newValue.contains("]") 
            || newValue.contains("@") || newValue.contains("!") || newValue.contains("$") || newValue.contains("&") 
            || newValue.contains("'") || newValue.contains("(") || newValue.contains(")") || newValue.contains("*")
            || newValue.contains("+") || newValue.contains(",") || newValue.contains(";") || newValue.contains("=")) {
                // Detaching first keeps setText(oldValue) from firing this listener again for the
                // restored text, and it is re-attached right after. Typing '#' into "ab", for
                // example, puts "ab" back.
                localIdTextField.textProperty().removeListener(this.localIdTextFieldChangeListener);
                localIdTextField.setText(oldValue);
                localIdTextField.textProperty().addListener(this.localIdTextFieldChangeListener);
            }
            // Second check: the namespace text followed by the new value must parse as a
            // java.net.URI, so characters the URI parser rejects, such as a space, also restore
            // the old value.
            try {
                new URI(nameSpaceTextField.getText() + newValue);
            } catch (URISyntaxException ex) {
                localIdTextField.textProperty().removeListener(this.localIdTextFieldChangeListener);
                localIdTextField.setText(oldValue);
                localIdTextField.textProperty().addListener(this.localIdTextFieldChangeListener);
            }
        }
    };
    @FXML
    private ToggleButton            guidToggleButton;
    @FXML
    private TextField               versionIdTextField;
    @FXML
    private ComboBox<CoinsClassItem>        staticTypeCBox;
    @FXML
    private ListView                dynamicTypesListView;
    /**
     * Raw-typed listener on the list's selected item; the remove button is enabled only while some
     * row is selected.
     */
    private final ChangeListener    dynamicTypesListViewChangeListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
        Object selectedItem = dynamicTypesListView.getSelectionModel().getSelectedItem();
        this.removeDynamicTypeButton.setDisable(selectedItem == null);
    };
    
    @FXML
    private ComboBox<CoinsClassItem>        dynamicTypeCBox;
    @FXML
    private Button                  addDynamicTypeButton;
    @FXML
    private Button                  removeDynamicTypeButton;
    @FXML
    private CheckBox                containerObjectCheckBox;
    @FXML
    private CheckBox                assemblyCheckBox;
    @FXML
    private CheckBox                partCheckBox;
    @FXML
    private CheckBox                shapeRepresentationCheckBox;
    @FXML
    private TextField               entityNameField;
    
    /**
     * Re-evaluates the create button on every edit of the entity name.
     */
    private final ChangeListener<String>
                                    entityNameChangeListener = (observable, oldValue, newValue) -> {
        checkEnableCreateEntityButton();
    };
    
    @FXML
    private TextField               entityUserIdField;
    @FXML
    private TitledPane              creationDateTitledPane;
    @FXML
    private LocalDateTimePicker     creationDatePicker;
    @FXML
    private ComboBox<CoinsObjectItem>       creatorCBox;
    @FXML
    private Button                  createEntityButton;
    
    @FXML
    private TextArea                descriptionTextArea;
    
    @FXML
    private void handleGuidButtonAction(ActionEvent event) {
        // With the toggle on, an underscore followed by a fresh random UUID becomes the local id
        // and both id fields are locked. The listener is detached first so the generated text is
        // not checked. Turning the toggle off clears the id for typing and attaches the listener;
        // apart from the listener re-adding itself, this branch is the only place it is attached,
        // since initialize does not attach it.
        if (guidToggleButton.isSelected()) {
            localIdTextField.textProperty().removeListener(localIdTextFieldChangeListener);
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
            localIdTextField.textProperty().addListener(localIdTextFieldChangeListener);
        }
    }
    @FXML
    private void staticTypeCBoxChanged(ActionEvent event) {
        String uri = staticTypeCBox.getValue().getUri();
        System.out.println(uri);
        // The shape-representation box is enabled only for the two cbim document-reference
        // classes; every other static type disables it.
        shapeRepresentationCheckBox.setDisable(!uri.equals("http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference")
                && !uri.equals("http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference"));
    }
    @FXML
    private void dynamicTypeCBoxChanged(ActionEvent event) {
        // The add button is enabled only while a dynamic type is chosen in the combo.
        addDynamicTypeButton.setDisable(dynamicTypeCBox.getValue() == null);
    }
    @FXML
    private void handleAddDynamicTypeButtonAction(ActionEvent event) {
        // The chosen class is appended to the list and the combo is cleared for the next pick.
        dynamicTypesListView.getItems().add(dynamicTypeCBox.getValue());
        dynamicTypeCBox.setValue(null);
    }
    @FXML
    private void handleRemoveDynamicTypeButtonAction(ActionEvent event){
        dynamicTypesListView.getItems().remove(dynamicTypesListView.getSelectionModel().getSelectedItem());
    }
    /**
     * Besides hiding the dialog, unselects the object tree tab's new-entity toggle so it matches
     * the closed window.
     */
    private void hideWindow(ActionEvent event) {
        ((Node) event.getSource()).getScene().getWindow().hide();
        ObjectTreeTabController.getInstance().newEntityButton.setSelected(false);
    }
    @FXML
    private void handleCancelButtonAction(ActionEvent event) {
    	hideWindow(event);
    }
    @FXML
    private void handleCreateEntityButtonAction(ActionEvent event) {
        String newUri = COINS20Navigator.getNewUri(localIdTextField.getText(), versionIdTextField.getText());
        CoinsClassItem staticType = staticTypeCBox.getValue();
        CoinsObjectItem newEntity = null;
        // Only static types whose URI starts with the cbim or SE namespace produce an entity, and
        // SE types are first wrapped in a new SeClassItem. Any other type leaves newEntity null,
        // so nothing is added and the dialog just closes.
        if (staticType.getUri().startsWith("http://www.coinsweb.nl/cbim-2.0.rdf#")) { 
            newEntity = staticType.newInstance(newUri);
        } else if (staticType.getUri().startsWith("http://www.coinsweb.nl/SE.rdf#")) {
            SeClassItem seStaticType = new SeClassItem(staticType.getUri());
            newEntity = seStaticType.newInstance(newUri);
        }
        if (newEntity != null) {
            // Each listed dynamic class URI is added as an extra type of the underlying object.
            Iterator<CoinsClassItem> dynamicTypesIterator = dynamicTypesListView.getItems().iterator();
            while (dynamicTypesIterator.hasNext()) {
                CoinsClassItem nextDynamicType = dynamicTypesIterator.next();
                newEntity.getCoinsObject().addType(nextDynamicType.getUri());
            }
            if (containerObjectCheckBox.isSelected()) {
                newEntity.setCoinsContainerObject(true);
            }
            if (assemblyCheckBox.isSelected()) {
                newEntity.setAssembly(true);
            }
            if (partCheckBox.isSelected()) {
                newEntity.setPart(true);
            }
            if (shapeRepresentationCheckBox.isSelected()) {
                newEntity.setShapeRepresentation(true);
            }
            // Empty name, user id and description fields are skipped rather than set to empty
            // text. The creation date is always set, and the creator only when one is chosen.
            if (entityNameField.getText().length() > 0) {
                newEntity.setName(entityNameField.getText());
            }
            if (entityUserIdField.getText().length() > 0) {
                newEntity.setUserID(entityUserIdField.getText());
            }
            if (descriptionTextArea.getText().length() > 0) {
                newEntity.setDescription(descriptionTextArea.getText());
            }
            newEntity.setCreationDate(creationDatePicker.getLocalDateTime());
            if (creatorCBox.getValue() != null) {
                newEntity.setCreator(creatorCBox.getValue());
            }
            // The new tree item is stored under the entity's name in the tab's map; the tab is
            // refreshed and then the entity is selected by its URI.
            ObjectTreeTabController.getInstance().treeMap.put(newEntity.getName(), new TreeItem<>(newEntity));
            ObjectTreeTabController.getInstance().refresh();
            ObjectTreeTabController.getInstance().selectUri(newEntity.getUri());
        }
        hideWindow(event);
    }
    private void checkEnableCreateEntityButton() {
        // Only emptiness is tested, so a name made of spaces still enables creation.
        boolean entityNameEmpty = entityNameField.getText().length() == 0;
        createEntityButton.setDisable(entityNameEmpty);
    }
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	
        String instanceNamespace = COINS20Navigator.getCoinsContainer().getCoinsModel().getInstanceNamespace();
        nameSpaceTextField.setText(instanceNamespace);
        // Starts with the same id shape the GUID toggle produces, an underscore plus a random UUID
        // with version "0", so a valid default id exists before any user action.
        localIdTextField.setText("_" + UUID.randomUUID().toString());
        versionIdTextField.setText("0");
        
        ObservableList<CoinsClassItem> staticTypeList = FXCollections.observableArrayList();
        ObservableList<CoinsClassItem> coinsClassItems = CoinsClassItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Entity"));
        for (CoinsClassItem coinsClassItem : coinsClassItems) {
            System.out.println(coinsClassItem);
            // A null abstract flag counts as concrete. Abstract classes and items already in the
            // list are left out, so each class appears at most once.
            Boolean classAbstract = coinsClassItem.isClassAbstract();
            if ((classAbstract == null || classAbstract == false) && !staticTypeList.contains(coinsClassItem)) {
                staticTypeList.add(coinsClassItem);
            }
        }
        
        // Sorted by text ignoring case, so for example "beam" comes before "Column".
        staticTypeList.sort(new ComparatorImpl());
        
        staticTypeCBox.setItems(staticTypeList);
        
        // Preselects the type the dialog was opened with, by default the cbim Object class. This
        // read works because NewEntity stores itself before loading this FXML.
        CoinsClassItem staticType = NewEntity.getInstance().getStaticType();
        staticTypeCBox.setValue(staticType);
        
        ObservableList<CoinsClassItem> dynamicTypeList = CoinsClassItem.getItems("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
        dynamicTypeCBox.setItems(dynamicTypeList);
        
        // The remove button's state follows the selection from here on.
        dynamicTypesListView.getSelectionModel().selectedItemProperty().addListener(dynamicTypesListViewChangeListener);
        
        // The container-object flag starts checked.
        containerObjectCheckBox.setSelected(true);
        
        entityNameField.textProperty().addListener(entityNameChangeListener);
        
        // The titled pane shows only the ISO year-month-day part, while the picker holds the full
        // current date and time that becomes the creation date.
        creationDateTitledPane.setText(LocalDateTime.now().format(DateTimeFormatter.ISO_DATE));
        creationDatePicker.setLocalDateTime(LocalDateTime.now());
        
        // Creators are the existing objects of the cbim Party class.
        creatorCBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Party")));
        
    }
    
    // Orders class items by their string representation, ignoring case.
    private static class ComparatorImpl implements Comparator<CoinsClassItem> {
        public ComparatorImpl() {
        }
        @Override
        public int compare(CoinsClassItem o1, CoinsClassItem o2) {
            // Compares the items' toString texts case-insensitively, so texts differing only in
            // case compare as equal.
            return o1.toString().compareToIgnoreCase(o2.toString());
        }
    }
    
}
