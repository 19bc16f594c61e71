/*
 * Builds a tree of the individuals in every model of the loaded container, shows the selected one
 * in the object and properties panes, and writes edits from those panes back to it. refresh walks
 * all models through collectAllIndividuals, places each object under a folder for its static type
 * and, for catalogue parts, one more copy under each dynamic type, then indexes the static-type
 * copies by name and URI in treeMap and treeUriMap. Selecting a tree item runs select, which fills
 * every control while inSelect is true, so the listeners and handlers that copy control values
 * into the model skip those programmatic changes. initialize must run before refresh or select,
 * because it creates the root and both maps.
 */
package coins.navigator;

import coins.navigator.canvas.CanvasController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;
import coins.navigator.common.FxmlController;
import coins.navigator.common.se.SeObjectItem;
import coins.navigator.decompositions.DecompositionsPaneController;
import coins.navigator.new_entity.NewEntity;
import coins.navigator.properties.ComplexPropertiesPaneController;
import coins.navigator.properties.DynamicPropertiesPaneController;
import coins.navigator.properties.SimplePropertiesPaneController;
import coins.navigator.properties.StaticPropertiesPaneController;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import jfxtras.scene.control.LocalDateTimePicker;

import nl.coinsweb.sdk.RuntimeCoinsObject;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * FXML Controller class
 */
public class ObjectTreeTabController extends FxmlController {
    /**
     * Static, so it is replaced by whichever controller ran initialize last; it supplies the root
     * label.
     */
    private static ResourceBundle resources;
    /**
     * Set by the constructor to the controller built most recently; getInstance returns null until
     * one exists.
     */
    private static ObjectTreeTabController instance;
    
    // Fields
    private CoinsObjectItem objectItem;
    
    // Context Menu
    @FXML
    public MenuItem createMenuItem;
    @FXML
    private MenuItem deleteMenuItem;
    
    // Header
    @FXML
    public ToggleButton newEntityButton;
    @FXML
    private Button deleteEntityButton;
    
    // Object Tree
    @FXML
    public TreeView<CoinsItem> objectTreeView;
    /**
     * Keyed by object name or folder label, so two objects with the same name keep only the one
     * put last, and a renamed object stays under its old key until the next refresh.
     */
    public Map<String, TreeItem<CoinsItem>> treeMap;
    /**
     * Keyed by URI, for both class folders and objects; only the static-type copy of an object is
     * stored, never its dynamic-type copies.
     */
    public Map<String, TreeItem<CoinsItem>> treeUriMap;

    // Tab Selection
    @FXML
    private Tab objectTab;
    @FXML
    private Tab propertiesTab;
    /**
     * Held in a field because it is built in the constructor and attached to the tab in
     * initialize.
     */
    private final ChangeListener propertiesTabSelectionListener;
    @FXML
    private Tab canvasTab;
    private final ChangeListener canvasTabSelectionListener;
    
    // objectFields
    @FXML
    private TextField nameSpaceTextField;
    @FXML
    private TextField localIdTextField;
    @FXML
    private TextField versionIdTextField;
    @FXML
    private TextField uriTextField;
    @FXML
    private CheckBox expiredEntityCheckBox;
    @FXML
    private Button createNextVersionButton;
    @FXML
    private TextField staticTypeField;
    @FXML
    private Button linkToNextVersionButton;
    @FXML
    private ListView<CoinsClassItem> dynamicTypesListView;
    @FXML
    private CheckBox containerObjectCheckBox;
    @FXML
    private CheckBox cataloguePartCheckBox;
    @FXML
    private CheckBox assemblyCheckBox;
    @FXML
    private CheckBox partCheckBox;
    @FXML
    private CheckBox shapeRepresentationCheckBox;
    @FXML
    private Label nextVersionLabel;
    @FXML
    private TextField nextVersionTextField;

    /**
     * Wraps a placeholder item labelled from the resource bundle; select treats it like a folder
     * and clears all object fields.
     */
    private TreeItem<CoinsItem> root;
    /**
     * Enables tabs and buttons for the new selection and forwards user selections to select.
     */
    private final ChangeListener treeViewSelectionListener;
    
    @FXML
    private TextField nameTextField;
    /**
     * Like the other two text listeners, it writes the edited text into the selected object unless
     * select is filling the field.
     */
    private final ChangeListener<String> nameTextFieldListener;
    @FXML
    private TextField userIdTextField;
    private final ChangeListener<String> userIdTextFieldListener;
    @FXML
    private TextArea descriptionTextArea;
    private final ChangeListener<String> descriptionTextAreaListener;
    @FXML
    private TitledPane creationDateTitledPane;
    @FXML
    private LocalDateTimePicker creationDatePicker;
    @FXML
    private ComboBox<CoinsObjectItem> creatorComboBox;
    @FXML
    private TitledPane modificationDateTitledPane;
    @FXML
    private LocalDateTimePicker modificationDatePicker;
    @FXML
    private ComboBox<CoinsObjectItem> modifierComboBox;
    
    // Properties
    @FXML
    public TitledPane dynamicPropertiesPane;
    @FXML
    public TitledPane staticPropertiesPane;
    @FXML
    public TitledPane simplePropertiesPane;
    @FXML
    public TitledPane complexPropertiesPane;
    @FXML
    public TitledPane decompositionsPane;


    /**
     * Orders by display text, ignoring case, so "beam" sorts before "Column" even though 'C'
     * precedes 'b' in plain comparison.
     */
    private static final Comparator<TreeItem<CoinsItem>> comparator = (o1, o2) -> {
        return o1.getValue().toString().compareToIgnoreCase(o2.getValue().toString());
    };

    /**
     * True only while select fills the controls; every write-back listener and handler returns
     * early when it is set, so displaying an object never modifies it.
     */
    private boolean inSelect = false;
    
    public static ObjectTreeTabController getInstance() {
        return instance;
    }
    
    /**
     * The listeners built here only read the injected controls when they fire, so building them
     * before injection is harmless; initialize attaches them.
     */
    public ObjectTreeTabController() {
        instance = this;
        
        this.treeViewSelectionListener = (ObservableValue observable, Object oldValue, Object newValue) -> {
            // No selection, an item with no value, or the root counts as nothing selected.
            boolean nullValue = (newValue == null) 
                    || (((TreeItem)newValue).getValue() == null) 
                    || (newValue.equals(root));
            // Folders are created only when a child is added to them, so in a refreshed tree only
            // object items are leaves; selecting a folder therefore enables the canvas tab but not
            // the object tab, the properties tab or deletion.
            boolean isLeaf = false;
            if (newValue != null) {
                isLeaf = ((TreeItem)newValue).isLeaf();
            }
            objectTab.setDisable(nullValue || !isLeaf);
            propertiesTab.setDisable(nullValue || !isLeaf);
            canvasTab.setDisable(nullValue);
            deleteEntityButton.setDisable(nullValue || !isLeaf);
            deleteMenuItem.setDisable(nullValue || !isLeaf);
            // select itself changes the tree selection, which fires this listener again; the
            // inSelect check stops that from recursing into select.
            if ((newValue != null) && !inSelect) {
                TreeItem<CoinsItem> treeItem = (TreeItem<CoinsItem>)newValue;
                select(treeItem);
                if (canvasTab.isSelected()) {
                    CanvasController.getInstance().showSelectedObject();
                }
            }
        };
        
        // Assumes the selected item holds a CoinsObjectItem, which is the case when the
        // description area is shown for an object; a null text is stored as an empty string.
        this.descriptionTextAreaListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!inSelect) {
                TreeItem<CoinsItem> treeItem = objectTreeView.getSelectionModel().getSelectedItem();
                CoinsObjectItem coinsObject = (CoinsObjectItem)treeItem.getValue();
                if (coinsObject != null) {
                    coinsObject.setDescription(descriptionTextArea.getText() != null ? descriptionTextArea.getText() : "");
                    // reset the value so the tree cell is redrawn
                    treeItem.setValue(null);
                    treeItem.setValue(coinsObject);
                }
            }
        };

        // A new name changes the tree label at once through the value reset below, but treeMap
        // still maps the old name until refresh runs.
        this.nameTextFieldListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!inSelect) {
                TreeItem<CoinsItem> treeItem = objectTreeView.getSelectionModel().getSelectedItem();
                CoinsObjectItem coinsObject = (CoinsObjectItem)treeItem.getValue();
                if (coinsObject != null) {
                    coinsObject.setName(nameTextField.getText() != null ? nameTextField.getText() : "");
                    treeItem.setValue(null);
                    treeItem.setValue(coinsObject);
                }
            }
        };

        // Same write-back pattern as the name field, for the user ID.
        this.userIdTextFieldListener = (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!inSelect) {
                TreeItem<CoinsItem> treeItem = objectTreeView.getSelectionModel().getSelectedItem();
                CoinsObjectItem coinsObject = (CoinsObjectItem)treeItem.getValue();
                if (coinsObject != null) {
                    coinsObject.setUserID(userIdTextField.getText() != null ? userIdTextField.getText() : "");
                    treeItem.setValue(null);
                    treeItem.setValue(coinsObject);
                }
            }
        };

        // Fires on both selection and deselection of the tab; only the switch to selected refills
        // the panes, so a hidden properties tab is never refilled.
        this.propertiesTabSelectionListener = new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (propertiesTab.isSelected()) {
                    fillPropertiesTab();
                }
            }
        };

        // Keeps the canvas in step with the tree when the user switches to it; the tree listener
        // covers selection changes while the canvas tab is already open.
        this.canvasTabSelectionListener = new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (canvasTab.isSelected()) {
                    CanvasController.getInstance().showSelectedObject();
                }
            }
        };
    }
 
    @FXML
    private void handleDeleteEntityButtonAction(ActionEvent event) {
        // Deletion is left to the item; this method does not change the tree itself.
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.delete();
     }

    @FXML
    private void handleExpiredEntityCheckBoxAction(ActionEvent event) {    
        // The box is set by select while inSelect is true; without this check, selecting an
        // expired object would write its flag back to it.
        if (inSelect) {
            return;
        }
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.setExpiredEntity(expiredEntityCheckBox.isSelected());
        // replace the item in its parent so the tree cell is redrawn
        int index = selectedItem.getParent().getChildren().indexOf(selectedItem);
        selectedItem.getParent().getChildren().set(index, selectedItem);
        // Offers creating a next version only while the object is marked expired.
        createNextVersionButton.setVisible(expiredEntityCheckBox.isSelected());
    }

    /**
     * The new version copies the name; refresh reselects by URI, so the selection stays on this one.
     */
    @FXML
    private void handleCreateNextVersionButtonAction(ActionEvent event) {
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        // The new version is created from the selected object and given the same name.
        CoinsObjectItem nextObjectItem = objectItemValue.createNextTrunkVersion();
        nextObjectItem.setName(objectItemValue.getName());
        // Rebuilding the tree makes the new version appear under its static-type folder.
        refresh();
    }

    @FXML
    private void handleLinkToNextVersionButtonAction(ActionEvent event) {
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        // The button is shown by select only when a next version exists, so this lookup is
        // expected to return one.
        CoinsObjectItem nextObjectItem = objectItemValue.getNextTrunkVersion();
        // Does nothing if the next version is not indexed in treeUriMap, for example when it is
        // not a container object.
        selectUri(nextObjectItem.getUri());
    }

    /**
     * Like the four handlers after it, it copies one trait box into the selected object, skipping
     * calls caused by select filling the box.
     */
    @FXML
    private void handleContainerObjectCheckBoxAction(ActionEvent event) {    
        if (inSelect) {
            return;
        }
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.setCoinsContainerObject(containerObjectCheckBox.isSelected());
    }

    @FXML
    private void handleCataloguePartCheckBoxAction(ActionEvent event) {    
        if (inSelect) {
            return;
        }
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.setCataloguePart(cataloguePartCheckBox.isSelected());
    }

    @FXML
    private void handleAssemblyCheckBoxAction(ActionEvent event) {    
        if (inSelect) {
            return;
        }
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.setAssembly(assemblyCheckBox.isSelected());
    }

    @FXML
    private void handlePartCheckBoxAction(ActionEvent event) {    
        if (inSelect) {
            return;
        }
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.setPart(partCheckBox.isSelected());
    }

    /**
     * select enables this box only for external or internal document references whose static type
     * does not already imply the trait.
     */
    @FXML
    private void handleShapeRepresentationCheckBoxAction(ActionEvent event) {    
        if (inSelect) {
            return;
        }
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItemValue = (CoinsObjectItem)selectedItem.getValue();
        objectItemValue.setShapeRepresentation(shapeRepresentationCheckBox.isSelected());
    }

    public TreeItem<CoinsItem> getRoot() {
        return root;
    }
    
    /**
     * Writes to objectItem, the object select last displayed, and then shows only the date part of
     * what the object stores, in ISO form, as the pane title.
     */
    @FXML
    private void handleCreationDatePickerChange(Event event) {
        if (inSelect) {
            return;
        }
        objectItem.setCreationDate(creationDatePicker.getLocalDateTime());
        LocalDateTime creationDate = objectItem.getCreationDate();
        creationDateTitledPane.setText((creationDate != null) ? creationDate.format(DateTimeFormatter.ISO_DATE) : null);
    }

    /**
     * The combo box is refilled with all Party objects on every select, so its value is one of
     * those items or null.
     */
    @FXML
    private void handleCreatorComboBoxAction(ActionEvent event) {
        if (inSelect) {
            return;
        }
        CoinsObjectItem selectedCoinsObjectItem = (CoinsObjectItem)objectTreeView.getSelectionModel().getSelectedItem().getValue();
        selectedCoinsObjectItem.setCreator(creatorComboBox.getValue());
    }

    /**
     * Same as the creation date handler, for the modification date.
     */
    @FXML
    private void handleModificationDatePickerChange(Event event) {
        if (inSelect) {
            return;
        }
        objectItem.setModificationDate(modificationDatePicker.getLocalDateTime());
        LocalDateTime modificationDate = objectItem.getModificationDate();
        modificationDateTitledPane.setText((modificationDate != null) ? modificationDate.format(DateTimeFormatter.ISO_DATE) : null);
    }

    /**
     * Same as the creator handler, for the modifier.
     */
    @FXML
    private void handleModifierComboBoxAction(ActionEvent event) {
        if (inSelect) {
            return;
        }
        CoinsObjectItem selectedCoinsObjectItem = (CoinsObjectItem)objectTreeView.getSelectionModel().getSelectedItem().getValue();
        selectedCoinsObjectItem.setModifier(modifierComboBox.getValue());
    }

    /**
     * Firing the button sends the action through the button handler with the button as event
     * source, so the cast to Node there holds for the menu too.
     */
    @FXML
    private void handleCreateMenuActionAction(ActionEvent event) {
        newEntityButton.fire();
    }

    @FXML
    private void handleNewEntityButtonAction(ActionEvent event) {
        // The window is taken from the scene of the node that fired the event.
        new NewEntity(((Node)event.getSource()).getScene().getWindow());
    }

    /**
     * Initializes the controller class.
     * Fills the root object.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Listeners are attached only now, because the controls they observe exist only after
        // injection.
        ObjectTreeTabController.resources = resources;
        this.nameTextField.textProperty().addListener(nameTextFieldListener);            
        this.userIdTextField.textProperty().addListener(userIdTextFieldListener);            
        this.descriptionTextArea.textProperty().addListener(descriptionTextAreaListener);            
        this.objectTreeView.getSelectionModel().selectedItemProperty().addListener(treeViewSelectionListener);
        treeMap = new HashMap<>();
        treeUriMap = new HashMap<>();
        // The root is created once here; refresh replaces only its children, so the same root
        // object stays in the tree view.
        CoinsObjectItem rootItem = new CoinsObjectItem(resources.getString("lbl_Root"));
        root = new TreeItem<>(rootItem);
        objectTreeView.setRoot(root);
        propertiesTab.selectedProperty().addListener(propertiesTabSelectionListener);
        canvasTab.selectedProperty().addListener(canvasTabSelectionListener);
    }
    
    public void refresh() {        
        // Captured before the children are cleared, since clearing drops the selection. Only an
        // object's URI is kept, so a selected folder is not restored.
        String selectedUri = null;
        TreeItem<CoinsItem> selectedItem = objectTreeView.getSelectionModel().getSelectedItem();
        if ((selectedItem != null) && (selectedItem.getValue() instanceof CoinsObjectItem)) {
            selectedUri = ((CoinsObjectItem)selectedItem.getValue()).getUri();
        }

        // The maps are emptied, so they hold only the tree built below.
        treeMap.clear();
        treeUriMap.clear();
        root.getChildren().clear();
        
        // The list comes from a HashSet, so its order is arbitrary; the sorting further down makes
        // the tree order stable.
        List<CoinsObjectItem> allIndividuals = collectAllIndividuals();

        // Local to this run, so each class gets exactly one folder per refresh, shared by static
        // and dynamic placements.
        Map<CoinsClassItem, TreeItem<CoinsItem>> folderMap = new HashMap<>();
        for (CoinsObjectItem individualItem : allIndividuals) {
            CoinsClassItem staticTypeClassItem = individualItem.getStaticTypeClassItem();
            // An object without a static type gets no static folder and no map entry, so it
            // appears only under dynamic-type folders, if it has any.
            if (staticTypeClassItem != null) {
                TreeItem<CoinsItem> staticClassFolder = getClassFolder(folderMap, staticTypeClassItem);
                TreeItem<CoinsItem> treeItem = new TreeItem<>(individualItem);
                staticClassFolder.getChildren().add(treeItem);
                treeMap.put(individualItem.getName(), treeItem);
                treeUriMap.put(individualItem.getUri(), treeItem);
            }
            // A catalogue part gets one extra tree item per dynamic type, sharing the same
            // CoinsObjectItem; for example, an object with static type Wall and dynamic types X
            // and Y appears three times, and only the Wall copy is in the maps.
            if (individualItem.isCataloguePart()) {
                List<CoinsClassItem> dynamicTypes = individualItem.asCataloguePart().getDynamicTypes();
                for (CoinsClassItem dynamicTypeClassItem : dynamicTypes) {
                    TreeItem<CoinsItem> dynamicClassFolder = getClassFolder(folderMap, dynamicTypeClassItem);
                    TreeItem<CoinsItem> treeItem = new TreeItem<>(individualItem);
                    dynamicClassFolder.getChildren().add(treeItem);
                }
            }
        }
        // An empty container leaves the root collapsed with no children.
        if (!root.getChildren().isEmpty()) {
            // first sort on classname on folder level
            SortedList<TreeItem<CoinsItem>> sorted = root.getChildren().sorted(comparator);
            root.getChildren().setAll(sorted);

            // next sort on objectname on leaf level
            for (TreeItem treeItem : root.getChildren()) {
                treeItem.getChildren().setAll(treeItem.getChildren().sorted(comparator));
            }
            // Expanding the root makes the class folders visible right away.
            root.expandedProperty().setValue(true);
        }
        // Goes through treeUriMap, so the restored item is the static-type copy. An object no
        // longer in the tree, as after Delete, leaves the root selected, which clears the fields.
        if (selectedUri != null) {
            select(treeUriMap.getOrDefault(selectedUri, root));
        }
        Logger.getLogger("COINS20Navigator").log(Level.INFO, "Object tree refreshed");
    }
    
    private TreeItem<CoinsItem> getClassFolder(Map<CoinsClassItem, TreeItem<CoinsItem>> folderMap, CoinsClassItem classItem) {
        // Looks up the folder for this class among those already made in this refresh and makes
        // one only when it is missing.
        TreeItem<CoinsItem> classFolder = folderMap.get(classItem);
        if (classFolder == null) {
            String folderLabel = classItem.toString();
            classFolder = new TreeItem<>(classItem);
            folderMap.put(classItem, classFolder);
            // A new folder is added to the root, treeMap and treeUriMap at once, so folders can be
            // selected by label or class URI like objects.
            root.getChildren().add(classFolder);
            treeMap.put(folderLabel, classFolder);
            treeUriMap.put(classItem.getUri(), classFolder);
        }
        return classFolder;
    }

    private List<CoinsObjectItem> collectAllIndividuals() {
        // Counts every individual found, container object or not, and is used only for the console
        // output below.
        int objectIndex = 0;
        Set<CoinsObjectItem> objectItemSet = new HashSet<>();
        
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        // Visits every model in the container, so an object stated in several models is found more
        // than once; the set below merges repeats as far as CoinsObjectItem equality allows.
        Iterator<String> listModelNames = ccr.listModelNames();
        while (listModelNames.hasNext()) {
            String nextModelName = listModelNames.next();
            Logger.getLogger("COINS20Navigator").log(Level.INFO, "Collecting individuals of model {0}", nextModelName);
            OntModel jenaOntModel = ccr.getJenaOntModel(nextModelName);
            // Checked only when assertions are enabled; otherwise a missing model causes a failure
            // on the next line.
            assert jenaOntModel != null;
            ResIterator listSubjects = jenaOntModel.listSubjects();
            while (listSubjects.hasNext()) {
                Resource nextSubject = listSubjects.next();
                // Blank nodes have no URI and cannot be listed as objects.
                if ( !nextSubject.isAnon() ) {
                    String nextSubjectUri = nextSubject.getURI();
                    // Excludes vocabulary terms, unit terms, subjects already known as classes or
                    // properties, and datatype or annotation properties, so that only candidate
                    // individuals are passed on.
                    if ( (!nextSubjectUri.startsWith(RDF.getURI())) &&
                         (!nextSubjectUri.startsWith(RDFS.getURI())) &&
                         (!nextSubjectUri.startsWith(OWL.getURI())) &&
                         (!nextSubjectUri.startsWith(XSD.getURI())) &&
                         (!nextSubjectUri.startsWith("http://qudt.org/schema/qudt#")) &&
                         (!nextSubjectUri.startsWith("http://qudt.org/vocab/unit#")) &&
                         (!CoinsClassItem.contains(nextSubjectUri)) &&
                         (!CoinsPropertyItem.contains(nextSubjectUri)) &&
                         (!nextSubject.canAs(DatatypeProperty.class)) &&
                         (!nextSubject.canAs(AnnotationProperty.class))
                            ) {
                        RuntimeCoinsObject individual = ccr.getIndividual(jenaOntModel, nextSubjectUri);
                        if (individual != null) {
                            // This first item is used only to test the container-object flag; the
                            // kept item is then fetched as a SeObjectItem or CoinsObjectItem
                            // depending on its classes.
                            CoinsObjectItem individualObjectItem = CoinsObjectItem.getItem(individual);
                            System.out.println("Object " + (++objectIndex) + ": " + individualObjectItem.toString());
                            if (individualObjectItem.isCoinsContainerObject()) {
                                CoinsObjectItem individualItem;
                                if (isSeObject(individualObjectItem)) {
                                    individualItem = SeObjectItem.getItem(individual);
                                } else {
                                    individualItem = CoinsObjectItem.getItem(individual);
                                }
                                objectItemSet.add(individualItem);
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<>(objectItemSet);
    }

    /**
     * True as soon as one class URI of the object lies in the SE namespace; false for an object
     * with no classes.
     */
    private boolean isSeObject(CoinsObjectItem objectItem) {
        Iterator<String> iterator = objectItem.getClassUriSet().iterator();
        while (iterator.hasNext()) {
            String nextUri = iterator.next();
            if (nextUri.startsWith("http://www.coinsweb.nl/SE.rdf#")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves through treeMap, so only folders and static-type copies are reachable by name; an
     * unknown name does nothing.
     */
    public void select(String name) {
        TreeItem<CoinsItem> treeItem = treeMap.get(name);
        if (treeItem != null) {
            select(treeItem);
        }
    }

    /**
     * Same as select by name, but by URI through treeUriMap.
     */
    public void selectUri(String uri) {
        TreeItem<CoinsItem> treeItem = treeUriMap.get(uri);
        if (treeItem != null) {
            select(treeItem);
        }
    }

    public void select(TreeItem<CoinsItem> treeItem) {
        // Set first, because every control change below would otherwise fire a write-back listener
        // or handler.
        inSelect = true;
        objectTreeView.getSelectionModel().select(treeItem);
        CoinsItem coinsItem = treeItem.getValue();
        // Editability comes from the item itself; it drives the delete controls, the expired box
        // and every editable field below.
        boolean editable = coinsItem.isEditable();
        deleteEntityButton.setDisable(!editable);
        deleteMenuItem.setDisable(!editable);
        expiredEntityCheckBox.setDisable(!editable);
        // Only real objects are shown in detail; the root and class folders go to the clearing
        // branch.
        if ((coinsItem instanceof CoinsObjectItem) && !treeItem.equals(root)) {
            objectItem = (CoinsObjectItem)coinsItem;
            // Assumes the URI contains '#'. For a URI ending "#Wall1.3" the text after the last
            // dot is "3", which parses as a number, so the local ID is "Wall1" and the version is
            // "3". For one ending "#Wall", the last dot, if any, lies in the namespace, the text
            // after it does not parse, and the whole local part becomes the local ID.
            int hashMarkIndex = objectItem.getUri().indexOf('#');
            int lastDotIndex = objectItem.getUri().lastIndexOf('.');
            String versionNumberString = (lastDotIndex != -1) ? objectItem.getUri().substring(lastDotIndex + 1) : "";

            boolean hasVersionNumber;
            try {
                Integer.parseInt(versionNumberString);
                hasVersionNumber = true;
            } catch (NumberFormatException e) {
                hasVersionNumber = false;
            }

            nameSpaceTextField.setText(objectItem.getUri().substring(0, hashMarkIndex));
            if (hasVersionNumber) {
                localIdTextField.setText(objectItem.getUri().substring(hashMarkIndex + 1, lastDotIndex));
                versionIdTextField.setText(versionNumberString);
                // The URI field is rebuilt from the split parts, so it shows the same URI in
                // namespace, local ID and version form.
                uriTextField.setText(nameSpaceTextField.getText() + '#' + localIdTextField.getText() + '.' + versionIdTextField.getText());
            } else {
                localIdTextField.setText(objectItem.getUri().substring(hashMarkIndex + 1));
                versionIdTextField.setText("");
                uriTextField.setText(nameSpaceTextField.getText() + '#' + localIdTextField.getText());
            }
            expiredEntityCheckBox.setSelected(objectItem.isExpiredEntity());
            // For an expired object, either a link to its existing next version is shown, or, if
            // it has none, the create button is shown only when the object is editable; a current
            // object shows neither.
            if (objectItem.isExpiredEntity()) {
                CoinsObjectItem nextTrunkVersion = objectItem.getNextTrunkVersion();
                boolean hasNextVersion = (nextTrunkVersion != null);
                nextVersionLabel.setVisible(hasNextVersion);
                nextVersionTextField.setVisible(hasNextVersion);
                linkToNextVersionButton.setVisible(hasNextVersion);
                if (hasNextVersion) {
                    createNextVersionButton.setVisible(false);
                    nextVersionTextField.setText(nextTrunkVersion.toString());
                } else {
                    createNextVersionButton.setVisible(editable);
                }
            } else {
                createNextVersionButton.setVisible(false);
                nextVersionLabel.setVisible(false);
                nextVersionTextField.setVisible(false);
                linkToNextVersionButton.setVisible(false);
            }
            staticTypeField.setText(objectItem.getStaticType());
            setDynamictypes(objectItem);
            containerObjectCheckBox.setSelected(objectItem.isCoinsContainerObject());
            // A trait that the static type already implies cannot be switched off, so its box is
            // locked. The same applies to the boxes below. A catalogue part without a static type,
            // listed only under its dynamic types, has none of them locked but the last.
            CoinsClassItem staticTypeClassItem = objectItem.getStaticTypeClassItem();
            containerObjectCheckBox.setDisable(staticTypeClassItem != null && staticTypeClassItem.isCoinsContainerObject());
            cataloguePartCheckBox.setSelected(objectItem.isCataloguePart());
            cataloguePartCheckBox.setDisable(staticTypeClassItem != null && staticTypeClassItem.isCataloguePart());
            assemblyCheckBox.setSelected(objectItem.isAssembly());
            assemblyCheckBox.setDisable(staticTypeClassItem != null && staticTypeClassItem.isAssembly());
            partCheckBox.setSelected(objectItem.isPart());
            partCheckBox.setDisable(staticTypeClassItem != null && staticTypeClassItem.isPart());
            shapeRepresentationCheckBox.setSelected(objectItem.isShapeRepresentation());
            // Shape representation can be changed only for the two document reference types, and
            // even then it is locked if the static type already implies it.
            shapeRepresentationCheckBox.setDisable(staticTypeClassItem != null && staticTypeClassItem.isShapeRepresentation()
                    || !"http://www.coinsweb.nl/cbim-2.0.rdf#ExternalDocumentReference".equals(objectItem.getStaticType())
                    && !"http://www.coinsweb.nl/cbim-2.0.rdf#InternalDocumentReference".equals(objectItem.getStaticType())
                    );
            
            // When the properties tab is hidden its panes are left alone; its selection listener
            // fills them when it is opened.
            if (propertiesTab.isSelected()) {
                fillPropertiesTab();
            }

            // These updates happen while inSelect is true, so the text listeners do not write the
            // same values back.
            nameTextField.setText(objectItem.getName());
            nameTextField.setEditable(editable);
            userIdTextField.setText(objectItem.getUserID());
            userIdTextField.setEditable(editable);
            descriptionTextArea.setText(objectItem.getDescription());
            descriptionTextArea.setEditable(editable);

            // The pane title shows only the date in ISO form, or nothing when the object has no
            // creation date.
            LocalDateTime creationDate = objectItem.getCreationDate();
            creationDateTitledPane.setText((creationDate != null) ? creationDate.format(DateTimeFormatter.ISO_DATE) : null);
            creationDatePicker.setLocalDateTime(creationDate);
            // A read-only object's date pane is collapsed as well as disabled.
            if (!editable) {
                creationDateTitledPane.setExpanded(false);
            }
            creationDateTitledPane.setDisable(!editable);
            // Refilled on each selection, so newly created Party objects appear without a refresh.
            creatorComboBox.getItems().clear();
            creatorComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Party")));
            creatorComboBox.setValue(objectItem.getCreator());

            LocalDateTime modificationDate = objectItem.getModificationDate();
            modificationDateTitledPane.setText((modificationDate != null) ? modificationDate.format(DateTimeFormatter.ISO_DATE) : null);
            modificationDatePicker.setLocalDateTime(modificationDate);
            if (!editable) {
                modificationDateTitledPane.setExpanded(false);
            }
            modificationDateTitledPane.setDisable(!editable);
            modifierComboBox.getItems().clear();
            modifierComboBox.getItems().addAll(CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Party")));
            modifierComboBox.setValue(objectItem.getModifier());
       } else {
            objectItem = null;
            nameSpaceTextField.setText("");
            localIdTextField.setText("");
            versionIdTextField.setText("");
            uriTextField.setText("");
            expiredEntityCheckBox.setSelected(false);
            staticTypeField.setText("");
            containerObjectCheckBox.setSelected(false);
            cataloguePartCheckBox.setSelected(false);
            assemblyCheckBox.setSelected(false);
            partCheckBox.setSelected(false);
            nameTextField.setText("");
            nameTextField.setEditable(editable);
            userIdTextField.setText("");
            userIdTextField.setEditable(editable);
            descriptionTextArea.setText("");
            descriptionTextArea.setEditable(editable);
            creationDateTitledPane.setText(null);
            creationDateTitledPane.setExpanded(false);
            creationDateTitledPane.setDisable(true);
            creatorComboBox.setValue(null);
            creatorComboBox.setEditable(editable);
       }
       // Cleared only at the end, so the whole fill above counts as programmatic.
       inSelect = false;
    }

    /**
     * Lists, as dynamic types, the object's classes that are subclasses of CataloguePart in their
     * own model, leaving out CataloguePart itself.
     */
    private void setDynamictypes(CoinsObjectItem objectItem) {
        dynamicTypesListView.getItems().clear();
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        Iterator<String> classUriIterator = objectItem.getClassUriSet().iterator();
        while (classUriIterator.hasNext()) {
            String nextClassUri = classUriIterator.next();
            // Each class URI must contain '#'; the part up to it names the model to look in.
            // Classes whose model is not loaded are skipped.
            String namespace = nextClassUri.substring(0, nextClassUri.indexOf('#') + 1);
            OntModel jenaOntModel = ccr.getJenaOntModel(namespace);
            if (jenaOntModel != null) {
                OntClass ontClass = jenaOntModel.getOntClass(nextClassUri);
                // CataloguePart is looked up in the same model as the class, so a model that does
                // not contain it adds no dynamic types.
                OntClass cataloguePartClass = jenaOntModel.getOntClass("http://www.coinsweb.nl/cbim-2.0.rdf#CataloguePart");
                if ((ontClass != null) && (cataloguePartClass != null) && !ontClass.equals(cataloguePartClass)) {
                    boolean isSubClassOfCataloguePart = ontClass.hasSuperClass(cataloguePartClass);
                    if (isSubClassOfCataloguePart) {
                        dynamicTypesListView.getItems().add(CoinsClassItem.getItem(nextClassUri));
                    }
                }
            }
        }
    }

    /**
     * Needs a current object, since every pane is given objectItem; select and the tab listener
     * call it only after an object has been selected.
     */
    private void fillPropertiesTab() {
        // Both property panes start collapsed for each object, so content from the previous object
        // is not left open.
        dynamicPropertiesPane.setExpanded(false);
        staticPropertiesPane.setExpanded(false);
        decompositionsPane.setDisable(true);
        boolean isCataloguePart = objectItem.isCataloguePart();
        // Dynamic properties apply only to catalogue parts; for other objects the pane is disabled
        // and its controller is not updated.
        dynamicPropertiesPane.setDisable(!isCataloguePart);
        if (isCataloguePart) {
            DynamicPropertiesPaneController dynamicPropertiesPaneController = DynamicPropertiesPaneController.getInstance();
            dynamicPropertiesPaneController.setObject(objectItem);
        }

        StaticPropertiesPaneController staticPropertiesPaneController = StaticPropertiesPaneController.getInstance();
        staticPropertiesPaneController.setObject(objectItem);

        simplePropertiesPane.setVisible(true);
        SimplePropertiesPaneController simplePropertiesPaneController = SimplePropertiesPaneController.getInstance();
        simplePropertiesPaneController.setObject(objectItem);
        complexPropertiesPane.setVisible(true);
        ComplexPropertiesPaneController complexPropertiesPaneController = ComplexPropertiesPaneController.getInstance();
        complexPropertiesPaneController.setObject(objectItem);
        boolean isAssembly = objectItem.isAssembly();
        boolean isPart = objectItem.isPart();
        // Decompositions apply only to assemblies or parts; for example, an object that is neither
        // gets a disabled pane, and its controller keeps the previous object.
        decompositionsPane.setDisable(!isAssembly && !isPart);
        decompositionsPane.setExpanded(false);
        if (isAssembly || isPart) {
            DecompositionsPaneController decompositionsPaneController = DecompositionsPaneController.getInstance();
            decompositionsPaneController.setObject(objectItem);
        }
    }

}
