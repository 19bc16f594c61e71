/*
 * Builds and edits a tree of the object properties found in the navigator's models, and shows the
 * selected property's details in editable fields. refresh() rebuilds the whole tree: it remembers
 * the URI path to the selected item, rebuilds the sub-property links, places root properties under
 * a hidden root node sorted by URI, and walks the remembered path to select that item again.
 * Deeper levels are built lazily by expandEventListener when a node is expanded. A selection
 * change runs select(), which fills the fields while inSelect is set, so that the combo box
 * handlers and text listeners do not write those values back. Edits made by the user go straight
 * into the selected CoinsPropertyItem.
 */
package coins.navigator;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsPropertyItem;
import coins.navigator.common.FxmlController;
import coins.navigator.new_property.NewProperty;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import nl.coinsweb.sdk.jena.JenaCoinsContainer;

/**
 * FXML Controller class for the property tab page.
 * 
 */
public class PropertyTreeTabController extends FxmlController {

  //namespace of the coins core model
  private static final String COINS_NAMESPACE = "http://www.coinsweb.nl/cbim-2.0.rdf#";

  /**
   * Static and set on each initialize, so it holds the bundle given to the most recently
   * initialized controller.
   */
  private static ResourceBundle resources;

  /**
   * Replaced by each new controller in its constructor; getInstance returns null until one has
   * been constructed.
   */
  private static PropertyTreeTabController instance;

  /**
   * Retrieves the singleton instance of the PropertyTreeTabController.
   * 
   * @return returns the instance.
   */
  public static PropertyTreeTabController getInstance() {
    return instance;
  }

  /**
   * Set by treeViewSelectionListener from the selection model and null when nothing is selected;
   * refresh walks its parents to rebuild the selection path.
   */
  private TreeItem<CoinsPropertyItem> selectedTreeItem;

  /**
   * Created in initialize with an empty CoinsPropertyItem, so refresh, which clears and refills
   * its children, must not run before initialize.
   */
  private TreeItem<CoinsPropertyItem> root;

  /**
   * Mirrors selectedTreeItem's value after select() runs, and is null when there is no selection.
   */
  private CoinsPropertyItem selectedPropertyItem;

  public CoinsPropertyItem getSelectedPropertyItem() {
    return selectedPropertyItem;
  }

  /**
   * Creates a new instance of the PropertyTreeTabController.
   */
  public PropertyTreeTabController() {
    // Each construction overwrites the static instance, so getInstance returns the newest
    // controller.
    super();
    //store instance
    instance = this;
  }

  /**
   * Initializes the controller class.
   */
  public void initialize(URL url, ResourceBundle rb) {
    PropertyTreeTabController.resources = rb;

    //initialize root of treeview
    root = new TreeItem<>(new CoinsPropertyItem());
    // Expanding this root fills in the children of every root property one level ahead; refresh
    // depends on this when it collapses and re-expands root.
    root.expandedProperty().addListener(expandEventListener);
    propertyTreeView.setRoot(root);

    //add listener to selection property
    propertyTreeView.getSelectionModel().selectedItemProperty().addListener(treeViewSelectionListener);
    //add listener to nametextfield
    nameTextField.textProperty().addListener(nameTextFieldListener);
    //add listener to descriptiontextfield
    descriptionTextArea.textProperty().addListener(descriptionTextAreaListener);
  }

  @FXML
  private void handleCreateMenuActionAction(ActionEvent event) {
    // Routed through the button so that the event's source is a Node with a scene, which the
    // button handler needs; a MenuItem is not a Node.
    newSubpropertyButton.fire();
  }

  @FXML
  private void handleNewSubpropertyButtonAction(ActionEvent event) {
    // The owning window is taken from the event source's scene, so the source must be a Node
    // placed in a scene.
    new NewProperty(((Node) event.getSource()).getScene().getWindow());
  }

  @FXML
  private void handleDeleteSubpropertyButtonAction(ActionEvent event) {
    // selectedTreeItem is read without a null check; select() disables this button whenever
    // nothing is selected. The tree is rebuilt afterwards so the deleted property disappears.
    CoinsPropertyItem propertyItem = selectedTreeItem.getValue();
    propertyItem.delete();
    refresh();
  }

  @FXML
  private void handleSuperPropertyTypeComboBoxAction(ActionEvent event) {
    // The inSelect guard ignores the action events fired when select() sets combo values. The
    // domain and range lists are refilled afterwards because their choices depend on the new
    // super-property's domain and range.
    if (!inSelect && selectedTreeItem != null) {
      CoinsPropertyItem property = selectedTreeItem.getValue();
      property.setSubpropertyOf(superPropertyTypeComboBox.getValue());
      fillDomainClassValue(selectedPropertyItem);
      fillRangeClassValue(selectedPropertyItem);
    }
  }

  @FXML
  private void handleDomainClassComboBoxAction(ActionEvent event) {
    // Skipped during select() and without a selection, so only a user's choice is stored as the
    // property's domain.
    if (!inSelect && selectedTreeItem != null) {
      CoinsPropertyItem property = selectedTreeItem.getValue();
      property.setDomain(domainClassComboBox.getValue());
    }
  }

  @FXML
  private void handleRangeClassComboBoxAction(ActionEvent event) {
    // Same guard as the domain handler; only a user's choice is stored as the range.
    if (!inSelect && selectedTreeItem != null) {
      CoinsPropertyItem property = selectedTreeItem.getValue();
      property.setRange(rangeClassComboBox.getValue());
    }
  }

  @FXML
  private void handleLabelComboBoxActionEvent(ActionEvent event) {
    // Re-reads the label under the newly chosen key. Setting the text fires nameTextFieldListener,
    // which writes the shown text back under that same key. The combo value must be non-null here.
    nameTextField.setText(selectedPropertyItem != null ? selectedPropertyItem.getLabel(labelComboBox.getValue()
            .toString()) : null);
  }

  @FXML
  private void handleCommentComboBoxActionEvent(ActionEvent event) {
    // Same as the label handler: the comment for the chosen key is shown and then written back by
    // descriptionTextAreaListener.
    descriptionTextArea.setText(selectedPropertyItem != null ? selectedPropertyItem.getComment(commentComboBox
            .getValue()
            .toString()) : null);
  }

  /**
   * Refresh the treeview and auto select an item if it was select before refreshing.
   */
  public void refresh() {
    //retrieve current model
    JenaCoinsContainer ccr = COINS20Navigator.getCoinsContainer();

    //remember path to selected treeitem
    List<String> pathToSelectedTreeItem = new ArrayList<>();
    // Builds the URI list from the top level down to the selected item, inserting at index 0 each
    // time. Example: with C under B under A under root, the list ends up as [A, B, C]; root itself
    // is never added.
    if (selectedTreeItem != null) {
      TreeItem<CoinsPropertyItem> parent = selectedTreeItem;
      pathToSelectedTreeItem.add(0, parent.getValue().getPropertyResource().getURI());
      while (parent != root) {
        parent = parent.getParent();
        if (parent != root) {
          pathToSelectedTreeItem.add(0, parent.getValue().getPropertyResource().getURI());
        }
      }
    }

    //clear the current roots
    root.getChildren().clear();

    /* reset the sub properties of the properties of each domain */

    Map<String, OntModel> modelMap = COINS20Navigator.navigator.getModelMap();
    // First pass: for each model in the model map, reset the sub-property lists of the properties
    // the model owns, so the linking pass below starts from empty lists.
    Iterator<String> listModelNames = modelMap.keySet().iterator();
    while (listModelNames.hasNext()) {
      String nextModelName = listModelNames.next();

      //list all properties
      OntModel jenaOntModel = ccr.getJenaOntModel(nextModelName);
      // The list is materialized before the core model is attached as a sub-model in this pass.
      List<ObjectProperty> propertiesList = jenaOntModel.listObjectProperties().toList();

      //check if coins model is added
      if (!nextModelName.equals(COINS_NAMESPACE.substring(0, COINS_NAMESPACE.length() - 1))) {
        //add coins model
        jenaOntModel.addSubModel(ccr.getJenaOntModel(COINS_NAMESPACE));
      }

      //run through properties
      for (OntProperty nextProperty : propertiesList) {
        String propuri = nextProperty.getURI();

        // A property counts as owned if its URI starts with the model name, or with the part of
        // the name before ".rdf". Example: name "M.rdf" also accepts URIs starting with "M".
        int indexOfRdf = nextModelName.indexOf(".rdf");
        if (!propuri.startsWith(nextModelName) && !(indexOfRdf >= 0
                && propuri.startsWith(nextModelName.substring(0, indexOfRdf)))) {
          continue;
        }

        //get property item
        CoinsPropertyItem propertyItem = CoinsPropertyItem.getItem(nextProperty);
        propertyItem.resetSubProperties();
      }
    }

    // Second pass over all known items: link each item to its direct named super-properties, and
    // clear the root flag of its direct sub-properties.
    ObservableList<CoinsPropertyItem> propertyItems = CoinsPropertyItem.getItems();
    Iterator<CoinsPropertyItem> iterator = propertyItems.iterator();
    while (iterator.hasNext()) {
      CoinsPropertyItem propertyItem = iterator.next();

      //first retrieve ont model which owns this property
      OntModel jenaOntModel = ccr.getJenaOntModel(propertyItem.getNamespace());
      // Items whose namespace has no model in the container are skipped and keep their current
      // links and root flag.
      if (jenaOntModel == null) {
        continue;
      }

      //check if coins model is added
      if (!propertyItem.getNamespace().equals(COINS_NAMESPACE.substring(0, COINS_NAMESPACE.length() - 1))) {
        //add coins model
        jenaOntModel.addSubModel(ccr.getJenaOntModel(COINS_NAMESPACE));
      }

      //next retrieve super properties
      ObjectProperty objectProperty = jenaOntModel.getObjectProperty(propertyItem.getUri());
      if (objectProperty != null) {
        //loop thru superproperties
        ExtendedIterator<? extends OntProperty> superPropertyIter = objectProperty.listSuperProperties(true);
        while (superPropertyIter.hasNext()) {
          OntProperty nextSuperProperty = superPropertyIter.next();
          // Anonymous super-properties have no URI to look up an item by, so they are skipped.
          if (nextSuperProperty.isAnon()) {
            continue;
          }
          //fetch super property
          CoinsPropertyItem superProperty = CoinsPropertyItem.getItem(nextSuperProperty.getURI());
          if (superProperty != null) {
            superProperty.addSubProperty(CoinsPropertyItem.getItem(propertyItem.getUri()));
          }
        }

        //loop thru subproperties
        ExtendedIterator<? extends OntProperty> subPropertyIter = objectProperty.listSubProperties(true);
        while (subPropertyIter.hasNext()) {
          OntProperty nextOntProperty = subPropertyIter.next();
          //fetch item and mark it as no root property
          CoinsPropertyItem subPropertyItem = CoinsPropertyItem.getItem(nextOntProperty.getURI());
          if (subPropertyItem != null) {
            // This pass only clears root flags; the loop below uses isRootProperty to decide which
            // items become first-level children.
            subPropertyItem.setRootProperty(false);
          }
        }
      }
    }

    //create tree
    for (CoinsPropertyItem propertyItem : propertyItems) {
      // Non-root properties are left out here; they appear only when an ancestor is expanded.
      if (!propertyItem.isRootProperty()) {
        continue;
      }

      //create rootproperty treeitem
      TreeItem<CoinsPropertyItem> treeItem = new TreeItem<>(propertyItem);
      treeItem.expandedProperty().addListener(expandEventListener);
      root.getChildren().add(treeItem);
    }

    // Case-insensitive URI order. Example: "a#Bar" sorts before "a#baz" because 'r' < 'z'.
    root.getChildren().sort((o1, o2) -> {
      return o1.getValue().getPropertyResource().getURI().compareToIgnoreCase(o2.getValue()
              .getPropertyResource()
              .getURI());
    });
    // Collapsing first makes the later setExpanded(true) a real change, so expandEventListener
    // fires and builds the second level.
    root.setExpanded(false);

    //had a path to selected treeitem
    if (!pathToSelectedTreeItem.isEmpty()) {
      TreeItem<CoinsPropertyItem> treeItem = root;
      treeItem.setExpanded(true);
      // Each step expands the matched child, which builds its grandchildren so that the next URI
      // can be found among its children. If a URI has no match, treeItem stays at the last match
      // and the deepest match found is selected.
      for (String propertyUri : pathToSelectedTreeItem) {
        //loop thru all children
        for (Iterator<TreeItem<CoinsPropertyItem>> childrenIterator = treeItem.getChildren()
                .iterator(); childrenIterator.hasNext();) {
          TreeItem<CoinsPropertyItem> next = childrenIterator.next();
          if (next.getValue().getPropertyResource().getURI().equals(propertyUri)) {
            //this was the treeitem with matching propertyuri
            treeItem = next;
            treeItem.expandedProperty().addListener(expandEventListener);
            treeItem.setExpanded(true);
            break;
          }
        }
      }
      // Selecting the item fires treeViewSelectionListener, which runs select() and refills the
      // detail fields.
      propertyTreeView.getSelectionModel().select(treeItem);
    }

    Logger.getLogger("COINS20Navigator").log(Level.INFO, "Property tree refreshed");
  }

  /**
   * Handles the selectevent of a treeitem.
   */
  private void select() {
    // Set for the whole fill so that the combo action handlers and text listeners ignore these
    // programmatic changes; cleared at the end.
    inSelect = true;
    if (selectedTreeItem != null) {
      //retrieve property
      selectedPropertyItem = selectedTreeItem.getValue();
      //determine if property is editable
      boolean notEditable = !selectedPropertyItem.isEditable();
      createMenuItem.setDisable(false);
      newSubpropertyButton.setDisable(false);
      // Create stays enabled for any selection, while delete is enabled only for editable
      // properties.
      deleteMenuItem.setDisable(notEditable);
      deleteSubpropertyButton.setDisable(notEditable);
      //set textfields to corresponding values
      uriTextField.setText(selectedPropertyItem.getUri());
      nameSpaceTextField.setText(selectedPropertyItem.getNamespace());
      localIdTextField.setText(selectedPropertyItem.getLocalId());
      superPropertyTypeComboBox.setDisable(false);
      domainClassComboBox.setDisable(false);
      rangeClassComboBox.setDisable(false);
      fillSuperPropertyValue(selectedPropertyItem);
      fillDomainClassValue(selectedPropertyItem);
      fillRangeClassValue(selectedPropertyItem);
      //fill labeles
      nameTextField.setEditable(!notEditable);
      // The label and comment are read under the keys currently chosen in labelComboBox and
      // commentComboBox.
      nameTextField.setText(selectedPropertyItem.getLabel(labelComboBox.getValue()));
      descriptionTextArea.setEditable(!notEditable);
      descriptionTextArea.setText(selectedPropertyItem.getComment(commentComboBox.getValue()));
    } else {
      selectedPropertyItem = null;

      //no selection so disable edit controls
      createMenuItem.setDisable(true);
      newSubpropertyButton.setDisable(true);
      deleteMenuItem.setDisable(true);
      deleteSubpropertyButton.setDisable(true);
      //set textfields to corresponding values
      uriTextField.setText("");
      nameSpaceTextField.setText("");
      localIdTextField.setText("");
      superPropertyTypeComboBox.setDisable(true);
      superPropertyTypeComboBox.setValue(null);
      domainClassComboBox.setDisable(true);
      domainClassComboBox.setValue(null);
      rangeClassComboBox.setDisable(true);
      rangeClassComboBox.setValue(null);
      //fill labeles
      nameTextField.setEditable(false);
      nameTextField.setText("");
      descriptionTextArea.setEditable(false);
      descriptionTextArea.setText("");
    }
    inSelect = false;
  }

  /**
   * Editable properties get a combo box listing every known property item; read-only ones get a
   * text field showing the super-property's toString, or null if there is none.
   */
  private void fillSuperPropertyValue(CoinsPropertyItem selectedPropertyItem) {
    //determine if property is editable
    boolean editable = selectedPropertyItem.isEditable();
    //enable/disable controls
    superPropertyTypeComboBox.setVisible(editable);
    superPropertyTypeTextField.setVisible(!editable);
    //get super property
    CoinsPropertyItem superProperty = selectedPropertyItem.getSubpropertyOf();
    //set correct value
    if (editable) {
      superPropertyTypeComboBox.getItems().clear();
      superPropertyTypeComboBox.getItems().setAll(CoinsPropertyItem.getItems());
      superPropertyTypeComboBox.setValue(superProperty);
    } else {
      superPropertyTypeTextField.setText(superProperty != null ? superProperty.toString() : null);
    }
  }

  private void fillDomainClassValue(CoinsPropertyItem selectedPropertyItem) {
    //determine if property is editable
    boolean editable = selectedPropertyItem.isEditable();
    //enable/disable controls
    domainClassComboBox.setVisible(editable);
    // Only one of the combo box and the read-only text field is visible at a time, depending on
    // editability.
    domainClassTextField.setVisible(!editable);
    CoinsPropertyItem superProperty = selectedPropertyItem.getSubpropertyOf();
    //get domain class
    CoinsClassItem domainClass = selectedPropertyItem.getDomain();
    //set correct value
    if (editable) {
      domainClassComboBox.getItems().clear();
      // The domain choices are narrowed by passing the super-property's domain to
      // CoinsClassItem.getItems. Without a super-property, or when it has no domain, all classes
      // are offered.
      if (superProperty != null && superProperty.getDomain() != null) {
        domainClassComboBox.getItems().setAll(CoinsClassItem.getItems(superProperty.getDomain()));
      } else {
        domainClassComboBox.getItems().setAll(CoinsClassItem.getItems());
      }
      // When called from the super-property handler, inSelect is false, so a value change here can
      // fire handleDomainClassComboBoxAction and store the shown domain.
      domainClassComboBox.setValue(domainClass);
    } else {
      domainClassTextField.setText(domainClass != null ? domainClass.toString() : null);
    }
  }

  private void fillRangeClassValue(CoinsPropertyItem selectedPropertyItem) {
    //determine if property is editable
    boolean editable = selectedPropertyItem.isEditable();
    //enable/disable controls
    rangeClassComboBox.setVisible(editable);
    rangeClassTextField.setVisible(!editable);
    CoinsPropertyItem superProperty = selectedPropertyItem.getSubpropertyOf();
    //get range class
    CoinsClassItem rangeClass = selectedPropertyItem.getRange();
    //set correct value
    if (editable) {
      rangeClassComboBox.getItems().clear();
      // Same rule as for the domain: the super-property's range narrows the choices, otherwise all
      // classes are listed.
      if (superProperty != null && superProperty.getRange() != null) {
        rangeClassComboBox.getItems().setAll(CoinsClassItem.getItems(superProperty.getRange()));
      } else {
        rangeClassComboBox.getItems().setAll(CoinsClassItem.getItems());
      }
      // As with the domain, outside select() a value change here can fire the range handler and
      // store the shown range.
      rangeClassComboBox.setValue(rangeClass);
    } else {
      rangeClassTextField.setText(rangeClass != null ? rangeClass.toString() : null);
    }
  }

  /**
   * True only while select() is filling the controls; checked by every handler that writes back to
   * the property item.
   */
  private boolean inSelect = false;

  /* event listeners */
  /**
   * Listens to expand events of treeitems in the treeview to lazy load all subitems.
   */
  private final ChangeListener expandEventListener = new ChangeListener() {

    @Override
    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
      // The bean of a TreeItem's expandedProperty is the TreeItem itself, so the cast gives the
      // node that changed.
      BooleanProperty bp = (BooleanProperty) observable;
      TreeItem<CoinsPropertyItem> item = (TreeItem<CoinsPropertyItem>) bp.getBean();

      //check if this is an expand event
      if (!bp.getValue()) {
        // Collapsing does nothing; children built earlier are kept until the next expansion
        // rebuilds them.
        return;
      }

      //iterate over children and add their children if any
      for (Iterator<TreeItem<CoinsPropertyItem>> subItemIter = item.getChildren().iterator(); subItemIter.hasNext();) {
        // The children of each child of the expanded node are rebuilt from listSubProperties, one
        // level ahead, so those children already have items and show as expandable. Rebuilding on
        // every expansion picks up sub-properties added since.
        TreeItem<CoinsPropertyItem> nextItem = subItemIter.next();

        //clear items
        nextItem.getChildren().clear();

        //get corresponding property item and retrieve its sub properties
        CoinsPropertyItem coinsPropertyItem = nextItem.getValue();
        for (Iterator<CoinsPropertyItem> subPropertyIter = coinsPropertyItem.listSubProperties().iterator(); subPropertyIter
                .hasNext();) {
          CoinsPropertyItem propertyItem = subPropertyIter.next();
          //no longer a root property
          propertyItem.setRootProperty(false);

          //create treeitem
          TreeItem<CoinsPropertyItem> treeItem = new TreeItem<>(propertyItem);
          // Every created node gets the listener, so expansion keeps loading further levels at any
          // depth.
          treeItem.expandedProperty().addListener(expandEventListener);
          //add treeitem to children of the tree
          nextItem.getChildren().add(treeItem);
        }
        //sort
        nextItem.getChildren().sort((o1, o2) -> {
          return o1.getValue().getPropertyResource().getURI().compareToIgnoreCase(o2.getValue()
                  .getPropertyResource()
                  .getURI());
        });
      }
    }
  };

  /**
   * Listens to selection changes in the treeview and calls the select function.
   */
  private final ChangeListener treeViewSelectionListener = new ChangeListener() {

    @Override
    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
      // The detail panes are enabled only for a real property leaf. No selection, a null value,
      // the root node, or a node with children all disable and collapse them, but select() still
      // runs.
      boolean nullValue = newValue == null || ((TreeItem<CoinsPropertyItem>) newValue).getValue() == null
              || ((TreeItem<CoinsPropertyItem>) newValue).equals(root) || !((TreeItem<CoinsPropertyItem>) newValue).isLeaf();
      identificationTitledPane.setExpanded(!nullValue);
      identificationTitledPane.setDisable(nullValue);
      descriptionTitledPane.setExpanded(!nullValue);
      descriptionTitledPane.setDisable(nullValue);

      // Taken from the selection model rather than newValue; both refer to the same selected item.
      selectedTreeItem = (TreeItem<CoinsPropertyItem>) propertyTreeView.getSelectionModel().getSelectedItem();
      select();
    }
  };

  private final ChangeListener<String> nameTextFieldListener = (observable, oldValue, newValue) -> {
    // User edits only: the label is stored under the key chosen in labelComboBox, and null text is
    // stored as "".
    if (!inSelect) {
      TreeItem<CoinsPropertyItem> treeItem = (TreeItem<CoinsPropertyItem>) this.propertyTreeView.getSelectionModel()
              .getSelectedItem();
      if (treeItem != null) {
        CoinsPropertyItem coinsProperty = treeItem.getValue();
        if (coinsProperty != null) {
          //update label of coins item linked
          coinsProperty.setLabel(this.nameTextField.getText() != null ? this.nameTextField.getText() : "", this.labelComboBox
                  .getValue());
          //force the tree cell to update
          treeItem.setValue(null);
          // Setting null and then the same object changes the value twice, so the cell re-renders
          // the new label; setting the same object once would not register as a change.
          treeItem.setValue(coinsProperty);
        }
      }
    }
  };

  private final ChangeListener<String> descriptionTextAreaListener = (observable, oldValue, newValue) -> {
    // Same pattern as the name listener, using the comment key from commentComboBox and storing
    // null text as "".
    if (!inSelect) {
      TreeItem<CoinsPropertyItem> treeItem = (TreeItem<CoinsPropertyItem>) this.propertyTreeView.getSelectionModel()
              .getSelectedItem();
      if (treeItem != null) {
        CoinsPropertyItem coinsProperty = treeItem.getValue();
        if (coinsProperty != null) {
          //update comment of coins item linked
          coinsProperty.setComment((this.descriptionTextArea.getText() != null ? this.descriptionTextArea.getText() : ""),
                  this.commentComboBox.getValue());
          //force the tree cell to update
          treeItem.setValue(null);
          // The null-then-back reassignment forces the tree cell to redraw after the comment
          // changes.
          treeItem.setValue(coinsProperty);
        }
      }
    }
  };

  /* GUI items */
  @FXML
  public TreeView propertyTreeView;

  @FXML
  private MenuItem createMenuItem;
  @FXML
  private MenuItem deleteMenuItem;
  /**
   * Public and fired by the create menu handler, so both actions share one handler.
   */
  @FXML
  public ToggleButton newSubpropertyButton;
  @FXML
  private Button deleteSubpropertyButton;

  @FXML
  TitledPane identificationTitledPane;

  @FXML
  private TextField uriTextField;
  @FXML
  private TextField nameSpaceTextField;
  @FXML
  private TextField localIdTextField;
  @FXML
  private ComboBox<CoinsPropertyItem> superPropertyTypeComboBox;
  @FXML
  private TextField superPropertyTypeTextField;
  @FXML
  private ComboBox<CoinsClassItem> domainClassComboBox;
  @FXML
  private TextField domainClassTextField;
  @FXML
  private ComboBox<CoinsClassItem> rangeClassComboBox;
  @FXML
  private TextField rangeClassTextField;

  @FXML
  private TitledPane descriptionTitledPane;

  @FXML
  private TextField nameTextField;
  /**
   * Selected key for labels; select() and both label handlers read and write the label under this
   * value.
   */
  @FXML
  private ComboBox<String> labelComboBox;
  @FXML
  private TextArea descriptionTextArea;
  /**
   * Selected key for comments, used the same way as labelComboBox but for the description text.
   */
  @FXML
  private ComboBox<String> commentComboBox;

}
