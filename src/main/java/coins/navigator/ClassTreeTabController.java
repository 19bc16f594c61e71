/*
 * Shows the ontology classes of the open container as a lazily filled JavaFX tree, with class,
 * property and restriction tabs for the selected class. initialize attaches the listeners built in
 * the constructor. refresh rebuilds class items from every Jena model, links subclasses and puts
 * the root classes under a fixed top item. Expanding a node fills its children's children.
 * Selecting a node enables the tabs and calls select, which fills the visible tab. Switching tabs
 * refills the tab that changed. selectedTreeItem and selectedClassItem hold the current choice for
 * the handlers and the background subclass task.
 */
package coins.navigator;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.CoinsPropertyItem;
import coins.navigator.common.FxmlController;
import coins.navigator.new_class.NewClass;
import coins.navigator.new_class.NewClassController;
import coins.navigator.new_class.SuperTypesController;
import coins.navigator.new_restriction.NewRestriction;
import coins.navigator.new_restriction.NewRestrictionController;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.CardinalityRestriction;
import com.hp.hpl.jena.ontology.HasValueRestriction;
import com.hp.hpl.jena.ontology.MaxCardinalityRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.ontology.UnionClass;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;

import nl.coinsweb.cbim.Organisation;
import nl.coinsweb.cbim.Person;
import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * FXML Controller class
 */
public class ClassTreeTabController extends FxmlController {

    /**
     * Set by the constructor, so getInstance returns the most recently constructed controller, and
     * null before any exists.
     */
    private static ClassTreeTabController instance;

    public static ClassTreeTabController getInstance() {
        return instance;
    }
    
    /**
     * The listeners are built here because they are final fields. They are only attached in
     * initialize, once the FXML controls have been injected.
     */
    public ClassTreeTabController() {
        instance = this;
        // Fills the tree one level ahead. When an item expands, each of its children gets its own
        // subclasses as children, so those children can show an expand arrow. Example: expanding
        // root with children A and B adds A's and B's subclasses, while the children of those
        // subclasses stay empty until A or B is expanded in turn.
        expandEventListener = new ChangeListener() {
            @Override
            public void changed(
                ObservableValue observable, Object oldValue, Object newValue) {
                
                // The cast holds because this listener is only added to TreeItem expandedProperty
                // instances, whose bean is the TreeItem itself.
                BooleanProperty bp = (BooleanProperty)observable;
                TreeItem<CoinsClassItem> item = (TreeItem) bp.getBean();
                
                // Collapsing, a change to false, leaves the children as they are.
                if (bp.getValue()) {
                    Iterator<TreeItem<CoinsClassItem>> subItemIter = item.getChildren().iterator();
                    while (subItemIter.hasNext()) {
                        TreeItem<CoinsClassItem> nextItem = subItemIter.next();
                        // Cleared first so that expanding the same node again does not add each
                        // subclass twice.
                        nextItem.getChildren().clear();

                        CoinsClassItem coinsClassItem = nextItem.getValue();
                        Iterator<CoinsClassItem> subClassIter = coinsClassItem.listSubClasses().iterator();
                        while (subClassIter.hasNext()) {
                            CoinsClassItem classItem = subClassIter.next();
                            // Marked as non-root because it is placed under a parent here.
                            classItem.setRootClass(false);
                            TreeItem<CoinsClassItem> treeItem = new TreeItem(classItem);
                            // Each new item gets this same listener, so expanding it later fills
                            // the next level the same way.
                            treeItem.expandedProperty().
                                addListener(ClassTreeTabController.this.
                                    expandEventListener);
                            nextItem.getChildren().add(treeItem);
                        }
                        // Siblings are ordered by URI ignoring case, so a URI ending in "b" sorts
                        // before one ending in "C".
                        nextItem.getChildren().
                            sort((o1, o2) -> (o1.getValue()).getUri().
                                compareToIgnoreCase((o2.getValue()).getUri()));
                    }
                }

            }
        };

        treeViewSelectionListener = new ChangeListener() {
            @Override
            public void changed(
                ObservableValue observable, Object oldValue, Object newValue) {
                
                // Stored in the field before select runs, because select and refresh read the
                // field, not the event value.
                selectedTreeItem = 
                    (TreeItem<CoinsClassItem>) classTreeView.
                        getSelectionModel().getSelectedItem();
                // True when the selection is cleared or the chosen item holds no value. All three
                // detail tabs are then disabled.
                boolean nullValue = newValue == null ||
                    ((TreeItem<CoinsClassItem>) newValue).getValue() == null;
                classTab.
                    setDisable(nullValue);
                propertiesTab.
                    setDisable(nullValue);
                restrictionsTab.
                    setDisable(nullValue);
                select(selectedTreeItem);
            }
        };

        // Edit and delete for restrictions are enabled only while a table row is selected.
        classRestrictionsTableViewChangeListener = new ChangeListener() {
            @Override
            public void changed(
                ObservableValue observable, Object oldValue, Object newValue) {

                final RestrictionRow selectedRow = 
                        classRestrictionsTableView.
                            getSelectionModel().getSelectedItem();

                editRestrictionToggleButton.
                    setDisable(selectedRow == null);
                deleteRestrictionButton.
                    setDisable(selectedRow == null);
            
            }
        };

        // The three tab listeners run on any change of selectedProperty, both when a tab is shown
        // and when it is left. With no class selected they clear the fields and tables instead.
        classTabSelectedListener = new ChangeListener() {
            @Override
            public void changed(
                ObservableValue observable, Object oldValue, Object newValue) {
                if (selectedClassItem != null) {
                    fillInClassTabValues();
                } else {
                    clearValues();
                }
            }
        };

        propertiesTabSelectedListener = new ChangeListener() {
            @Override
            public void changed(
                ObservableValue observable, Object oldValue, Object newValue) {
                if (selectedClassItem != null) {
                    fillClassPropertiesTableView(selectedClassItem);
                } else {
                    clearValues();
                }
            }
        };

        restrictionsTabSelectedListener = new ChangeListener() {
            @Override
            public void changed(
                ObservableValue observable, Object oldValue, Object newValue) {
                if (selectedClassItem != null) {
                    fillClassRestrictionsTableView(selectedClassItem);
                } else {
                    clearValues();
                }            
            }
        };
    }
    
    private boolean inSelect = false;
    
    private static ResourceBundle rb;

    /**
     * Value of selectedTreeItem, set in select, and null when nothing is selected. The subclass
     * task compares against it to drop stale results.
     */
    private CoinsClassItem selectedClassItem;

    /**
     * Tree item chosen by the user. refresh walks up from it to rebuild and reselect the same
     * path.
     */
    private TreeItem<CoinsClassItem> selectedTreeItem;
    @FXML public TreeView classTreeView;
    private final ChangeListener treeViewSelectionListener;
    
    @FXML
    private MenuItem createMenuItem;
    @FXML
    private MenuItem deleteMenuItem;

    /**
     * Refreshes only the tab that is showing. When nothing is selected, fields and tables are
     * cleared, the create controls are enabled again and the delete controls disabled.
     */
    public void select(TreeItem<CoinsClassItem> treeItem) {

        inSelect = true;
        // Branches on the field selectedTreeItem, which the tree listener sets before calling
        // here. reselect passes that same field.
        if (selectedTreeItem != null) {
            
            selectedClassItem = selectedTreeItem.getValue();
            // Creating a subclass is allowed only under an extendable class. The delete controls
            // are updated in fillInClassTabValues.
            createMenuItem.setDisable(!selectedClassItem.isExtendable());
            newSubclassButton.setDisable(!selectedClassItem.isExtendable());

            if (classTab.isSelected()) {
                fillInClassTabValues();
            }
            if (propertiesTab.isSelected()) {
                fillClassPropertiesTableView(selectedClassItem);
            }
            if (restrictionsTab.isSelected()) {
                fillClassRestrictionsTableView(selectedClassItem);
            }
        } else {
            
            selectedClassItem = null;
            createMenuItem.setDisable(false);
            deleteMenuItem.setDisable(true);
            deleteSubClassButton.setDisable(true);
            newSubclassButton.setDisable(false);
            clearValues();
        }
        
        inSelect = false;
    }

    /**
     * Searches the creator items for one whose object URI equals classCreator. Each non-matching
     * item met before a match sets the value to null, so the box ends up with the match or empty.
     * Example: with items [P, Q] and Q's URI, the value becomes null at P, then Q, then the method
     * returns.
     */
    private void setClassCreatorCBox(String classCreator) {
        if (classCreator != null) {
            for (CoinsObjectItem objectItem : creatorCBox.getItems()) {
                if (objectItem.getCoinsObject().getUri().equals(classCreator)) {
                    creatorCBox.setValue(objectItem);
                    return;
                } else {
                    creatorCBox.setValue(null);
                }
            }
        } else {
            creatorCBox.setValue(null);
        }
    }
    
    
    /**
     * Resets every class-tab field and empties both tables. The super-types view at index 0 is
     * given no class.
     */
    private void clearValues() {
    
        uriTextField.setText("");
        nameSpaceTextField.setText("");
        localIdTextField.setText("");
        versionIdTextField.setText("");
        abstractCheckBox.setSelected(false);
        extendableCheckBox.setSelected(false);
        SuperTypesController.getInstance(0).setClass(null, false);
        nameTextField.setText("");
        descriptionTextArea.setText("");
        creationDatePicker.setValue(null);
        setClassCreatorCBox(null);
        subclassTextArea.setText("");

        classPropertiesTableView.getItems().clear();
        classRestrictionsTableView.getItems().clear();
    }

    /**
     * getSubclassOf() runs on a background thread so the UI does not wait on it. The area shows
     * "Working..." until succeeded(), which Task runs on the FX application thread, writes the
     * result if its class is still the selected one, so an earlier, slower task cannot overwrite a
     * later one. If the task fails, only the message is printed and the placeholder stays.
     */
    private void fillSubclassTextArea(
        final TextArea subclassTextArea, 
        final CoinsClassItem selectedClassItem) {

        subclassTextArea.setText("Working...");

        Task task = new Task() {
                
            // Carries the subclass text from call(), on the worker thread, to succeeded().
            private String result;
                
            @Override
            protected Integer call() throws Exception {
                this.result = selectedClassItem.getSubclassOf();
                // The returned number is not read. The text travels through result.
                return 0;
            }

            @Override
            protected void failed() {
                super.failed();
                Throwable exception = this.getException();
                // A missing exception still prints a fixed message. The text area keeps
                // "Working...".
                System.err.println(exception != null ? exception.getMessage() : " Import new model task failed!");
            }

            @Override
            protected void succeeded() {
                super.succeeded();
                // The parameter shadows the field, so the qualified this is needed to compare with
                // the current selection by identity.
                if (selectedClassItem == ClassTreeTabController.this.selectedClassItem) {
                    subclassTextArea.setText(this.result);
                }
            }

            @Override
            protected void updateMessage(String message) {
                super.updateMessage(message);
                subclassTextArea.setText(message);
            }

            @Override
            protected void updateProgress(double workDone, double max) {
                super.updateProgress(workDone, max);
            }

            };
        // Runs on a new plain thread, so fillInClassTabValues returns before the subclass text
        // arrives.
        new Thread(task).start();
        
    }
    
    /**
     * Needs a non-null selectedClassItem. labelComboBox and commentComboBox must hold a value,
     * since getValue() is dereferenced for the label and comment.
     */
    private void fillInClassTabValues() {
    
        uriTextField.setText(selectedClassItem.getUri());
        
        nameSpaceTextField.setText(selectedClassItem.getNamespace());
        localIdTextField.setText(selectedClassItem.getLocalId());
        versionIdTextField.setText(selectedClassItem.getClassVersionID());
        boolean editable = selectedClassItem.isEditable();
        // Delete is allowed only for editable classes. The checkboxes below are locked the same
        // way.
        deleteMenuItem.setDisable(!editable);
        deleteSubClassButton.setDisable(!editable);

        // A null Boolean from the class item counts as false.
        abstractCheckBox.
            setSelected(selectedClassItem.isClassAbstract() != null ?
                selectedClassItem.isClassAbstract().booleanValue() : false);
        abstractCheckBox.setDisable(!editable);
        
        extendableCheckBox.
            setSelected(selectedClassItem.isClassExtendable() != null ?
                selectedClassItem.isClassExtendable().booleanValue() : false);
        extendableCheckBox.setDisable(!editable);
        
        // Index 0 is the super-types view in this tab. The new-class dialog handler uses index 1.
        SuperTypesController.getInstance(0).
            setClass(selectedClassItem, false);

        // The label and description shown are the variants chosen in the two combo boxes.
        nameTextField.
            setText(selectedClassItem.
                getLabel(labelComboBox.getValue().toString()));
        descriptionTextArea.setText(selectedClassItem.
            getComment(commentComboBox.getValue().toString()));

        creationDatePicker.
            setValue(selectedClassItem.getClassCreationDate());
        setClassCreatorCBox(selectedClassItem.getClassCreator());
        // Filled last, and asynchronously; see fillSubclassTextArea.
        fillSubclassTextArea(subclassTextArea, selectedClassItem);

    }
            
    /**
     * Refills the visible tab for the current selection, for example after the class was changed
     * elsewhere.
     */
    public void reselect() {
        select(selectedTreeItem);
    }

    @FXML
    private Tab classTab;
    private final ChangeListener classTabSelectedListener;
    @FXML
    private Tab propertiesTab;
    private final ChangeListener propertiesTabSelectedListener;
    @FXML
    private Tab restrictionsTab;
    private final ChangeListener restrictionsTabSelectedListener;

    @FXML
    private TextField nameSpaceTextField;
    @FXML
    private TextField localIdTextField;
    @FXML
    private TextField versionIdTextField;
    @FXML
    private TextField uriTextField;
    
    @FXML
    private CheckBox abstractCheckBox;
    @FXML
    private CheckBox extendableCheckBox;
    
    @FXML
    private TextArea subclassTextArea;

    @FXML
    private TextField nameTextField;
    @FXML
    private ComboBox labelComboBox;

    @FXML
    private TextArea descriptionTextArea;
    @FXML
    private ComboBox commentComboBox;
    
    @FXML
    private DatePicker creationDatePicker;
    
    @FXML
    private ComboBox<CoinsObjectItem> creatorCBox;
    
    @FXML
    private TableView<PropertyRow> classPropertiesTableView;
    
    @FXML
    private TableColumn<PropertyRow, String> propertyTableColumn;
    @FXML
    private TableColumn<PropertyRow, String> rangeTableColumn;
    
    @FXML
    private CheckBox showInheritedPropertiesCheckBox;

    @FXML
    private TableView<RestrictionRow> classRestrictionsTableView;
    private final ChangeListener classRestrictionsTableViewChangeListener;
    @FXML
    private TableColumn<RestrictionRow,String> onPropertyTableColumn;
    @FXML
    private TableColumn<RestrictionRow,String> restrictionTypeTableColumn;
    @FXML
    private TableColumn<RestrictionRow,String> restrictionValueTableColumn;
    
    @FXML
    private CheckBox showInheritedRestrictionsCheckBox;
    
    /**
     * One row of the properties table. PropertyValueFactory reads getProperty and getRange through
     * the names "property" and "range" set in initialize. The range is taken once, in the
     * constructor.
     */
    public static class PropertyRow {

        private final SimpleObjectProperty<CoinsClassItem> rangeItem;
        private final SimpleObjectProperty<CoinsPropertyItem> propertyItem;

        public PropertyRow(CoinsPropertyItem propertyItem) {
            this.propertyItem = 
                new SimpleObjectProperty(propertyItem);
            CoinsClassItem rangeClass = propertyItem.getRange();
            rangeItem = 
                new SimpleObjectProperty(rangeClass);
        }

        public String getProperty() {
            // Gives null when there is no item, otherwise the item's toString.
            return propertyItem.get() != null ? propertyItem.get().toString() : null;
        }

        public String getRange() {
            return rangeItem.get() != null ? rangeItem.get().toString() : null;
        }
    }

    /**
     * Turns a Jena Restriction into three display strings: the property, the restriction kind as
     * its OWL local name, and a value that depends on the kind. The original restriction is kept
     * for editing and deleting.
     */
    public static class RestrictionRow {

        private SimpleObjectProperty onProperty;
        private SimpleStringProperty restrictionType;
        private SimpleStringProperty restrictionValue;
        private CoinsClassItem valuesFrom;
        private CoinsObjectItem hasValueItem;
        private Restriction restriction;

        public RestrictionRow(Restriction restriction) {
            
            this.restriction = restriction;
            
            // Starts as null so that a kind with no value branch shows "<null>" through
            // getRestrictionValue.
            this.restrictionValue = new SimpleStringProperty(null);

            // The kinds are checked in a fixed order, and the first match decides the type and
            // value.
            if (restriction.isAllValuesFromRestriction()) {
                this.restrictionType = new SimpleStringProperty(OWL.allValuesFrom.getLocalName());

                AllValuesFromRestriction allValuesFromRestriction =
                    restriction.asAllValuesFromRestriction();
                Resource allValuesFromResource =
                    allValuesFromRestriction.getAllValuesFrom();

                String valuesFromString = "";
                // For a union, the operands' item names are joined with ", ". Example: a union of
                // A and B gives "A, B". valuesFrom stays null in this case.
                if (allValuesFromResource.canAs(UnionClass.class)) {
                    UnionClass union = allValuesFromResource.as(UnionClass.class);
                    ExtendedIterator<? extends OntClass> operandsIterator = union.listOperands();
                    while (operandsIterator.hasNext()) {
                        OntClass nextOperand = operandsIterator.next();

                        CoinsClassItem unionClassItem = CoinsClassItem.getItem(nextOperand.getURI());
                        valuesFromString += unionClassItem.toString();
                        if (operandsIterator.hasNext()) {
                            valuesFromString += ", ";
                        }
                    }
                } else {
                    // A single class gives its item name, or an empty string when no item is found
                    // for its URI.
                    valuesFrom = CoinsClassItem.getItem(allValuesFromResource.getURI());
                    valuesFromString += (valuesFrom != null ? valuesFrom.toString() : "");
                }
                this.restrictionValue = new SimpleStringProperty(valuesFromString);

            } else if (restriction.isCardinalityRestriction()) {
                this.restrictionType = new SimpleStringProperty(OWL.cardinality.getLocalName());
                CardinalityRestriction cardinalityRestriction =
                    restriction.asCardinalityRestriction();
                int cardinality = cardinalityRestriction.getCardinality();
                this.restrictionValue = new SimpleStringProperty(String.valueOf(cardinality));

            } else if (restriction.isHasValueRestriction()) {
                this.restrictionType = new SimpleStringProperty(OWL.hasValue.getLocalName());
                HasValueRestriction hasValueRestriction =
                    restriction.asHasValueRestriction();
                RDFNode hasValue = hasValueRestriction.getHasValue();
                // A resource value is shown through its object item. Any other node is read as a
                // literal and shown with the literal's toString.
                if (hasValue.canAs(Resource.class)) {
                    this.hasValueItem = CoinsObjectItem.getItem(hasValue.asResource().getURI());
                    this.restrictionValue = new SimpleStringProperty(hasValueItem.toString());
                } else {
                    Literal literalValue = hasValue.asLiteral();
                    this.restrictionValue = new SimpleStringProperty(literalValue.toString());
                }

            } else if (restriction.isMaxCardinalityRestriction()) {
                this.restrictionType = new SimpleStringProperty(OWL.maxCardinality.getLocalName());
                MaxCardinalityRestriction maxCardinalityRestriction =
                    restriction.asMaxCardinalityRestriction();
                int maxCardinality = maxCardinalityRestriction.getMaxCardinality();
                this.restrictionValue = new SimpleStringProperty(String.valueOf(maxCardinality));

            } else if (restriction.isMinCardinalityRestriction()) {
                this.restrictionType = new SimpleStringProperty(OWL.minCardinality.getLocalName());
                MinCardinalityRestriction minCardinalityRestriction =
                    restriction.asMinCardinalityRestriction();
                int minCardinality = minCardinalityRestriction.getMinCardinality();
                this.restrictionValue = new SimpleStringProperty(String.valueOf(minCardinality));

            } else if (restriction.isSomeValuesFromRestriction()) {
                this.restrictionType = new SimpleStringProperty(OWL.someValuesFrom.getLocalName());
                SomeValuesFromRestriction someValuesFromRestriction =
                    restriction.asSomeValuesFromRestriction();
                Resource someValuesFromResource =
                    someValuesFromRestriction.getSomeValuesFrom();
                valuesFrom = CoinsClassItem.getItem(someValuesFromResource.getURI());
                this.restrictionValue = new SimpleStringProperty(valuesFrom != null ? valuesFrom.toString() : "");

            } else {
                // Any other restriction is labelled "qualifiedRestriction", and its value stays
                // null.
                this.restrictionType = new SimpleStringProperty("qualifiedRestriction");
            }

            // A failure to look up the restricted property is printed and leaves onProperty null.
            // The column then shows "<null>" instead of the whole row failing.
            onProperty = null;
            try {
                OntProperty restrictionProperty = restriction.getOnProperty();
                CoinsPropertyItem propertyItem = CoinsPropertyItem.getItem(restrictionProperty);
                onProperty = new SimpleObjectProperty(propertyItem);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }

        /**
         * Never returns null, so the restriction-table comparator can always call
         * compareToIgnoreCase on it.
         */
        public String getOnProperty() {
            return onProperty != null && onProperty.get() != null ? onProperty.get().toString() : "<null>";
        }

        public String getRestrictionType() {
            return restrictionType.get() != null ? restrictionType.get() : "<null>";
        }

        public String getRestrictionValue() {
            return restrictionValue.get() != null ? restrictionValue.get() : "<null>";
        }

        public Restriction getRestriction() {
            return restriction;
        }

    }

    /**
     * Null while nothing is selected in the tree.
     */
    public CoinsClassItem getSelectedClassItem() {
        return selectedClassItem;
    }

    
    /**
     * Fires the new-subclass button so that the menu and the button run the same handler.
     */
    @FXML
    private void handleCreateMenuActionAction(ActionEvent event) {
        newSubclassButton.fire();
    }
    
    /**
     * Built on first use and kept for later openings.
     */
    private NewClass newClass;
    @FXML public ToggleButton newSubclassButton;
    
    @FXML
    private void handleNewSubclassButtonAction(ActionEvent event) {

        // The dialog is built once per controller and then reused. On reuse its controllers are
        // initialised again, its super types first as at loading, before the window is shown.
        if (newClass == null) {
            // The window of the clicked control's scene is passed on when the dialog is built.
            newClass = new NewClass(((Node)event.getSource()).getScene().getWindow());
        } else {
            SuperTypesController.getInstance(1).initialize(null, null);
            NewClassController.getInstance().initialize();
            newClass.stage.show();
        }        
    }

    @FXML
    private Button deleteSubClassButton;
    
    /**
     * Deletes the selected class and rebuilds the tree. The button is disabled by select when
     * nothing is selected.
     */
    @FXML
    private void handleDeleteSubclassButtonAction(ActionEvent event) {

        CoinsClassItem classItem = selectedTreeItem.getValue();
        classItem.delete();
        // refresh reloads all models and restores as much of the previous tree path as it can
        // find.
        refresh();
    }
    
    /**
     * Shows the label variant just chosen. This needs a selected class.
     */
    @FXML
    private void handleLabelComboBoxActionEvent(ActionEvent event) {
        
        nameTextField.
            setText(selectedClassItem.
                getLabel(labelComboBox.getValue().toString()));
    }

    /**
     * Shows the comment variant just chosen. This needs a selected class.
     */
    @FXML
    private void handleCommentComboBoxActionEvent(ActionEvent event) {
    
        descriptionTextArea.
            setText(selectedClassItem.
                getComment(commentComboBox.getValue().toString()));
    }

    /**
     * Refills the table with the checkbox's new state, which fillClassPropertiesTableView reads.
     */
    @FXML
    private void handleShowInheritedPropertiesCheckBoxAction(ActionEvent event) {
        fillClassPropertiesTableView(selectedClassItem);
    }
    
    @FXML
    private void handleShowInheritedRestrictionsCheckBoxAction(ActionEvent event) {
        fillClassRestrictionsTableView(selectedClassItem);
    }
    
    @FXML public ToggleButton createRestrictionToggleButton;
    @FXML public ToggleButton editRestrictionToggleButton;

    /**
     * Opens the restriction dialog without a restriction, to create a new one.
     */
    @FXML
    private void handleCreateRestrictionToggleButtonAction(ActionEvent event) {
        new NewRestriction(((Node)event.getSource()).getScene().getWindow());
    }

    @FXML
    private void handleEditRestrictionToggleButtonAction(ActionEvent event) {
        // Built first so that NewRestrictionController.getInstance, called next, refers to this
        // dialog's controller. This needs a selected row, and the button is only enabled then.
        new NewRestriction(((Node) event.getSource()).getScene().getWindow());
        NewRestrictionController.getInstance().
            setRestriction(classRestrictionsTableView.getSelectionModel().getSelectedItem().getRestriction());
    }

    @FXML
    private Button deleteRestrictionButton;

    @FXML
    private void handleDeleteRestrictionButtonAction(ActionEvent event) {
        
        // Edits the model of the instance namespace, the only one where restrictions may be
        // created.
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        OntModel jenaOntModel = 
            ccr.getJenaOntModel(ccr.getInstanceNamespace());
        
        Resource selectedClassResource = jenaOntModel.
            getResource(selectedClassItem.getUri());
        Restriction restriction = 
            classRestrictionsTableView.
                getSelectionModel().getSelectedItem().getRestriction();
        // Removes the class's subClassOf link to the restriction first, then every statement with
        // the restriction as subject.
        jenaOntModel.removeAll(selectedClassResource, RDFS.subClassOf, restriction);
        // The casts select the removeAll overload with a property and node argument. Null acts as
        // a wildcard for those positions.
        jenaOntModel.removeAll(restriction, (Property)null, (RDFNode)null);

        // The cached restrictions are cleared so the refreshed class tree reads them again.
        selectedClassItem.clearCashedRestrictions();
        refresh();
    }
    
    /**
     * Top tree item holding an empty CoinsClassItem. refresh places the root classes under it.
     */
    private TreeItem<CoinsClassItem> root;
    
    /**
     * Shared by the top item and every tree item, so each expansion fills one more level.
     */
    private final ChangeListener expandEventListener;
    
    /**
     * Runs after FXML injection. It wires the tree, the table columns and the tab listeners.
     */
    public void initialize(URL url, ResourceBundle rb) {

        ClassTreeTabController.rb = rb;

        root = new TreeItem(new CoinsClassItem());
        // Expanding the top item fills the root classes' children through the same listener.
        root.expandedProperty().addListener(expandEventListener);
        classTreeView.setRoot(root);
        classTreeView.getSelectionModel().selectedItemProperty().
            addListener(treeViewSelectionListener);

        // PropertyValueFactory maps "property" and "range" to PropertyRow.getProperty and
        // getRange.
        propertyTableColumn.setCellValueFactory(
            new PropertyValueFactory<PropertyRow, String>("property"));
        rangeTableColumn.setCellValueFactory(
            new PropertyValueFactory<PropertyRow, String>("range"));

        // Ascending order only takes effect once the column is part of the table's sort order.
        propertyTableColumn.setSortType(TableColumn.SortType.ASCENDING);
        // Both property columns are bound to half the table width, so together they fill it.
        propertyTableColumn.prefWidthProperty().bind(
            classPropertiesTableView.widthProperty().divide(2));
        rangeTableColumn.prefWidthProperty().bind(
            classPropertiesTableView.widthProperty().divide(2));

        // The restriction columns read RestrictionRow's getters by name and are each bound to a
        // third of the table width.
        onPropertyTableColumn.setCellValueFactory(
            new PropertyValueFactory<RestrictionRow, String>("onProperty"));
        onPropertyTableColumn.setSortType(TableColumn.SortType.ASCENDING);
        onPropertyTableColumn.prefWidthProperty().bind(
            classRestrictionsTableView.widthProperty().divide(3));
        restrictionTypeTableColumn.setCellValueFactory(
            new PropertyValueFactory<RestrictionRow, String>("restrictionType"));
        restrictionTypeTableColumn.prefWidthProperty().bind(
            classRestrictionsTableView.widthProperty().divide(3));
        restrictionValueTableColumn.setCellValueFactory(
            new PropertyValueFactory<RestrictionRow, String>("restrictionValue"));
        restrictionValueTableColumn.prefWidthProperty().bind(
            classRestrictionsTableView.widthProperty().divide(3));
        
        classRestrictionsTableView.getSelectionModel().selectedItemProperty().
            addListener(classRestrictionsTableViewChangeListener);
        
        classTab.selectedProperty().addListener(classTabSelectedListener);
        propertiesTab.selectedProperty().addListener(propertiesTabSelectedListener);
        restrictionsTab.selectedProperty().addListener(restrictionsTabSelectedListener);
    }

    /**
     * Rebuilds the whole tree from the container's models, then reselects the previous path and
     * reloads the creator list. It must run after initialize, which creates root.
     */
    public void refresh() {

        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        
        Map<String, OntModel> modelMap = 
            COINS20Navigator.navigator.getModelMap();
        // The shared model map is emptied and refilled below with one model per base URI.
        modelMap.clear();
        // URIs from the top-level item down to the selection, root excluded. Example: C under B
        // under A gives [A, B, C].
        List<String> pathToSelectedTreeItem = new ArrayList();
        if (selectedTreeItem != null) {
            TreeItem<CoinsClassItem> parent = selectedTreeItem;
            pathToSelectedTreeItem.add(0, parent.getValue().getUri());
            // The walk assumes the selection descends from root. It stops at root without adding
            // it.
            while (parent != root) {
                parent = parent.getParent();
                if (parent != root) {
                    pathToSelectedTreeItem.add(0, parent.getValue().getUri());
                }
            }
        }
        root.getChildren().clear();

        System.out.println("*** Iterate over all classes ...");
        int classIndex = 0;
        long startTime = System.currentTimeMillis();
        Iterator<String> listModelNamesIterator = ccr.listModelNames();
        while (listModelNamesIterator.hasNext()) {
            
            String nextModelName = listModelNamesIterator.next();
            // Cuts the name at the first '#' when that is not the first character. "abc#def"
            // becomes "abc", while "#def" stays whole.
            String classModelBaseUri = 
                nextModelName.indexOf('#') > 0 ? 
                    nextModelName.substring(0, nextModelName.indexOf('#')) :
                        nextModelName;
            // Only the first model for a base URI is read. Later ones with the same base are
            // skipped.
            if (modelMap.keySet().contains(classModelBaseUri)) {
                continue;
            }
            System.out.println("*** classModelBaseUri: " + classModelBaseUri);
            OntModel jenaOntModel = ccr.getJenaOntModel(nextModelName);
            modelMap.put(classModelBaseUri, jenaOntModel);
            if (jenaOntModel != null) {

                // First pass: each named class is registered, marked as root, and has its subclass
                // list reset.
                List<OntClass> classesList = jenaOntModel.listClasses().toList();
                for (OntClass nextClass : classesList) {
                    if (nextClass.isAnon()) {
                        continue;
                    }
                    CoinsClassItem classItem = CoinsClassItem.getItem(nextClass);
                    if (classItem != null) {
                        System.out.println(classIndex++ + "\t" + classItem.toString());
                        classItem.setRootClass(true);
                        classItem.resetSubClasses();
                        RDFNode isClassExtendableValue = nextClass.getPropertyValue(
                            jenaOntModel.getProperty(
                                "http://www.coinsweb.nl/cbim-2.0.rdf#isClassExtendable"));
                        // Extendable is only ever set to true here, when the class has a true
                        // literal for the isClassExtendable property.
                        if (
                            isClassExtendableValue != null &&
                                isClassExtendableValue.asLiteral().getBoolean()) {
                            
                            classItem.setExtendable(true);
                        }
                    }
                }
            }
        }
        System.out.println(" ... Iterate over all classes ***" + (System.currentTimeMillis() - startTime));

        System.out.println("*** Iterate over all class items ...");
        classIndex = 0;
        startTime = System.currentTimeMillis();
        // Second pass: each item is added as a subclass of its direct named superclasses. Every
        // item listed as a subclass is marked non-root. Example: with A above B and B above C, A
        // gets B, B gets C, and only A stays root.
        Iterator<CoinsClassItem> classItemIterator = CoinsClassItem.getItems().iterator();
        while (classItemIterator.hasNext()) {
            CoinsClassItem nextClassItem = classItemIterator.next();
            System.out.println(classIndex++ + "\t" + nextClassItem.toString());

            OntClass ontClass = nextClassItem.getOntClass();
            if (ontClass != null) {
                ExtendedIterator<OntClass> superClassIter = ontClass.listSuperClasses(true);
                while (superClassIter.hasNext()) {
                    OntClass nextSuperClass = superClassIter.next();
                    if (nextSuperClass.isAnon()) {
                        continue;
                    }
                    CoinsClassItem superClass =
                        CoinsClassItem.getItem(nextSuperClass.getURI());
                    if (superClass != null) {
                        superClass.addSubClass(
                            CoinsClassItem.getItem(nextClassItem.getUri()));
                    }
                }

                ExtendedIterator<OntClass> subClassIter = ontClass.listSubClasses();
                while (subClassIter.hasNext()) {
                    OntClass nextOntClass = subClassIter.next();
                    if (CoinsClassItem.contains(nextOntClass.getURI())) {
                        CoinsClassItem classItem = CoinsClassItem.getItem(nextOntClass.getURI());
                        classItem.setRootClass(false);
                    }
                }
            }
        }
        System.out.println("... Iterate over all class items ***" + (System.currentTimeMillis() - startTime));

        System.out.println("*** Iterate over all root classes ...");
        startTime = System.currentTimeMillis();
        // Third pass: only items still marked as root become top-level tree items.
        Iterator<CoinsClassItem> classItemIter = CoinsClassItem.getItems().iterator();
        while (classItemIter.hasNext()) {
            CoinsClassItem classItem = classItemIter.next();
            System.out.println("rootclasses: " + classItem.toString() + " => " + classItem.isRootClass());
            if (classItem.isRootClass()) {
                TreeItem<CoinsClassItem> treeItem = new TreeItem(classItem);
                treeItem.expandedProperty().addListener(expandEventListener);
                root.getChildren().add(treeItem);
            }
        }
        System.out.println("... Iterate over all root classes ***" + (System.currentTimeMillis() - startTime));

        root.getChildren().sort((o1, o2) -> o1.getValue().getUri().
            compareToIgnoreCase(o2.getValue().getUri()));

        // Collapsed first so that the expansion below fires a change even if root was already
        // expanded. That change fills the next level of the tree.
        root.setExpanded(false);

        if (!pathToSelectedTreeItem.isEmpty()) {
            TreeItem<CoinsClassItem> treeItem = root;
            treeItem.setExpanded(true);
            // Each expansion fills the next level's children before the loop searches it for the
            // next URI. A URI that is not found keeps the last match, so the deepest ancestor
            // found is selected.
            for (String classUri : pathToSelectedTreeItem) {
                Iterator<TreeItem<CoinsClassItem>> childrenIterator =
                    treeItem.getChildren().iterator();
                while (childrenIterator.hasNext()) {
                    TreeItem<CoinsClassItem> next = childrenIterator.next();
                    if (next.getValue().getUri().equals(classUri)) {
                        treeItem = next;
                        treeItem.expandedProperty().addListener(expandEventListener);
                        treeItem.setExpanded(true);
                        break;
                    }
                }
            }
            classTreeView.getSelectionModel().select(treeItem);
        }

        // The creator list is rebuilt with the Organisation individuals, then the Person
        // individuals, of each model in turn.
        creatorCBox.getItems().clear();
        Iterator<String> modelNamesIter = ccr.listModelNames();
        while (modelNamesIter.hasNext()) {
            String modelName = modelNamesIter.next();
            Model jenaModel = ccr.getJenaModel(modelName);
            Iterator<Organisation> organisationIterator =
                ccr.
                    listIndividuals(jenaModel, Organisation.class);
            while (organisationIterator.hasNext()) {
                Organisation organisation = organisationIterator.next();
                creatorCBox.
                    getItems().add(CoinsObjectItem.getItem(organisation));
            }
            Iterator<Person> personIterator =
                ccr.
                    listIndividuals(jenaModel, Person.class);
            while (personIterator.hasNext()) {
                Person person = personIterator.next();
                creatorCBox.
                    getItems().add(CoinsObjectItem.getItem(person));
            }
        }

        System.out.println("*** Class tree refreshed");
    }

    private void fillClassPropertiesTableView(
        CoinsClassItem selectedClassItem) {

        // The argument is the negation of the checkbox, so checking it passes false.
        List<CoinsPropertyItem> listPropertyItems = selectedClassItem.
            listPropertyItems(!showInheritedPropertiesCheckBox.isSelected());

        ObservableList<PropertyRow> propertyRows =
            FXCollections.observableArrayList();
        for (CoinsPropertyItem propertyItem : listPropertyItems) {
            propertyRows.add(new PropertyRow(propertyItem));
        }
        // Rows are sorted by property text ignoring case. setAll then copies them, in that order,
        // into the table's own list.
        SortedList<PropertyRow> sortedPropertyRows = new SortedList(propertyRows);
        sortedPropertyRows.
            setComparator((o1, o2) -> o1.getProperty().compareToIgnoreCase(o2.getProperty()));
        classPropertiesTableView.getItems().setAll(sortedPropertyRows);
        sortedPropertyRows.comparatorProperty().bind(
            classPropertiesTableView.comparatorProperty());            
    }

    private void fillClassRestrictionsTableView(
        CoinsClassItem selectedClassItem) {

        // The argument is the negation of the checkbox, as for the property table.
        List<Restriction> listRestrictions = selectedClassItem.
            listRestrictions(!showInheritedRestrictionsCheckBox.isSelected());
        

        ObservableList<RestrictionRow> restrictionRows =
            FXCollections.observableArrayList();
        listRestrictions.stream().
            forEach(restriction -> 
                restrictionRows.add(new RestrictionRow(restriction)));
        
        // Rows are ordered by property text ignoring case. A row without a property sorts as
        // "<null>".
        SortedList<RestrictionRow> sortedRestrictionRows = new SortedList(restrictionRows);
        sortedRestrictionRows.
            setComparator((o1, o2) -> o1.
                getOnProperty().
                    compareToIgnoreCase((o2.getOnProperty())));
        classRestrictionsTableView.getItems().setAll(sortedRestrictionRows);
        sortedRestrictionRows.comparatorProperty().bind(classRestrictionsTableView.comparatorProperty());

        //Determine selected namespace (restrictions can only be created in the instance namespace)
        JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();
        // The class namespace gets '#' appended before comparison. Example: "abc" becomes "abc#",
        // and create is enabled only when this equals the instance namespace exactly.
        String classNamespace = selectedClassItem.getNamespace() + "#";
        String instanceNamespace = ccr.getInstanceNamespace();
        createRestrictionToggleButton.setDisable(!classNamespace.equals(instanceNamespace));
    }
}
