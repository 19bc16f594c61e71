/*
 * Keeps the two decomposition tables of the selected object in step with its contains relations.
 * The parts table lists relations where the object is the assembly, and the assemblies table lists
 * relations where it is a part. setObject is the entry point for each newly selected object: it
 * fills the candidate combo boxes from the object tree's map, rebuilds the rows, and enables or
 * expands the panes by the object's roles. The add and remove handlers create or detach a contains
 * relation on both sides and update the rows and combo boxes together. The row classes feed the
 * columns through getters that PropertyValueFactory finds by property name, and the grouped-by
 * columns write their edits back to the relation.
 */
package coins.navigator.decompositions;

import coins.navigator.COINS20Navigator;
import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

/**
 * FXML controller whose most recently constructed instance is reachable through the static
 * getInstance.
 */
public class DecompositionsPaneController extends FxmlController {

    private static DecompositionsPaneController instance;

    /**
     * Returns whichever instance was constructed last, or null before any has been constructed.
     */
    public static DecompositionsPaneController getInstance() {
        return instance;
    }

    public DecompositionsPaneController() {
        // Each construction overwrites the shared reference, so only the last loaded pane is
        // reachable through getInstance.
        DecompositionsPaneController.instance = this;
    }

    /**
     * Static, so every instance shares the bundle passed to the most recent initialize call.
     */
    private static ResourceBundle resources;

    // On double click, navigate to the parts and assemblies in the objects tree view
    private EventHandler partsTableCellDoubleClickHandler =
            (EventHandler<MouseEvent>) (MouseEvent event) -> {
                // A double click on a filled cell selects the object in the object tree by its URI.
                PartsTableCell cell = (PartsTableCell) event.getSource();
                // Single clicks and clicks on empty cells below the data are ignored; only the
                // second click of a double click on a cell that holds a row acts.
                if (event.getClickCount() == 2 && !cell.isEmpty()) {
                    CoinsObjectItem item = cell.getItem();
                    // A filled cell can still hold null, for instance in the part column when
                    // getPartItem filters the object itself out, so nothing is selected then.
                    if (item != null) {
                        ObjectTreeTabController.getInstance().selectUri(item.getUri());
                    }
                }
            };
    /**
     * Mirrors the parts handler for the assemblies table; the cast means it may only be attached
     * to AssembliesTableCell instances, which is how initialize uses it.
     */
    private EventHandler assembliesTableCellDoubleClickHandler =
            (EventHandler<MouseEvent>) (MouseEvent event) -> {
                AssembliesTableCell cell = (AssembliesTableCell) event.getSource();
                if (event.getClickCount() == 2 && !cell.isEmpty()) {
                    CoinsObjectItem item = cell.getItem();
                    if (item != null) {
                        ObjectTreeTabController.getInstance().selectUri(item.getUri());
                    }
                }
            };

    @FXML
    private TitledPane partsPane;

    @FXML
    private TableView<PartsTableRow> partsTableView;

    /**
     * The remove button is usable only while a row is selected, which lets
     * handleRemovePartButtonAction read the selected row directly.
     */
    private final ChangeListener partsTableViewChangeListener = (observable, oldValue, newValue) -> {
        Object selectedItem = partsTableView.getSelectionModel().getSelectedItem();
        this.removePartButton.setDisable(selectedItem == null);
    };

    @FXML
    private TableColumn<PartsTableRow, CoinsObjectItem> containsRelationTableColumn;

    @FXML
    private TableColumn<PartsTableRow, CoinsObjectItem> partTableColumn;

    @FXML
    private TableColumn<PartsTableRow, CoinsObjectItem> partGroupedByTableColumn;

    @FXML
    private ComboBox<CoinsObjectItem> partsComboBox;

    @FXML
    private Button addPartButton;

    @FXML
    private Button removePartButton;

    @FXML
    private CheckBox enableGroupingCheckBox;

    @FXML
    private TitledPane assembliesPane;

    @FXML
    private TableView<AssembliesTableRow> assembliesTableView;

    /**
     * Same rule for the assemblies table: removeAssemblyButton follows whether a row is selected.
     */
    private final ChangeListener assembliesTableViewChangeListener = (observable, oldValue, newValue) -> {
        Object selectedItem = assembliesTableView.getSelectionModel().getSelectedItem();
        this.removeAssemblyButton.setDisable(selectedItem == null);
    };

    @FXML
    private TableColumn<AssembliesTableRow, CoinsObjectItem> partOfTableColumn;

    @FXML
    private TableColumn<AssembliesTableRow, CoinsObjectItem> assemblyTableColumn;

    @FXML
    private TableColumn<AssembliesTableRow, CoinsObjectItem> assemblyGroupedByTableColumn;

    @FXML
    ComboBox<CoinsObjectItem> assembliesComboBox;

    @FXML
    private Button addAssemblyButton;

    @FXML
    private Button removeAssemblyButton;

    /**
     * Runs once after the FXML fields are injected; every column gets a value factory, a third of
     * its table's width, and a cell factory whose cells carry the double-click handler.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        DecompositionsPaneController.resources = resources;

        // Set up the table columns and their cell factories once
        partsTableView.setEditable(true);
        partsTableView.getSelectionModel().selectedItemProperty().addListener(partsTableViewChangeListener);
        // PropertyValueFactory looks up getContainsRelationItem on PartsTableRow by this name, so
        // renaming the row getter leaves the column empty.
        containsRelationTableColumn.setCellValueFactory(new PropertyValueFactory<>("containsRelationItem"));
        // The binding keeps the three columns at equal shares, e.g. a 600-pixel-wide table gives
        // each column a preferred width of 200.
        containsRelationTableColumn.prefWidthProperty().bind(partsTableView.widthProperty().divide(3));
        containsRelationTableColumn.setCellFactory(column -> {
            PartsTableCell cell = new PartsTableCell();
            cell.setOnMouseClicked(partsTableCellDoubleClickHandler);
            return cell;
        });
        partTableColumn.setCellValueFactory(new PropertyValueFactory<>("partItem"));
        partTableColumn.prefWidthProperty().bind(partsTableView.widthProperty().divide(3));
        partTableColumn.setCellFactory(column -> {
            PartsTableCell cell = new PartsTableCell();
            cell.setOnMouseClicked(partsTableCellDoubleClickHandler);
            return cell;
        });
        // Reads the group captured when the row was built; setObject later swaps this column's
        // cell factory for combo box cells when groups exist.
        partGroupedByTableColumn.setCellValueFactory(new PropertyValueFactory<>("containsRelationGroup"));
        partGroupedByTableColumn.prefWidthProperty().bind(partsTableView.widthProperty().divide(3));
        // Edits in this column are committed through the handler installed in setObject.
        partGroupedByTableColumn.setEditable(true);
        partGroupedByTableColumn.setCellFactory(column -> {
            PartsTableCell cell = new PartsTableCell();
            cell.setOnMouseClicked(partsTableCellDoubleClickHandler);
            return cell;
        });

        assembliesTableView.setEditable(true);
        assembliesTableView.getSelectionModel().selectedItemProperty().addListener(assembliesTableViewChangeListener);
        // Backed by AssembliesTableRow.getPartOfItem, which returns the contains relation itself,
        // not the assembly.
        partOfTableColumn.setCellValueFactory(new PropertyValueFactory<>("partOfItem"));
        partOfTableColumn.prefWidthProperty().bind(assembliesTableView.widthProperty().divide(3));
        partOfTableColumn.setCellFactory(column -> {
            AssembliesTableCell cell = new AssembliesTableCell();
            cell.setOnMouseClicked(assembliesTableCellDoubleClickHandler);
            return cell;
        });
        // Backed by getAssemblyItem, which resolves the relation's assembly on every read.
        assemblyTableColumn.setCellValueFactory(new PropertyValueFactory<>("assemblyItem"));
        assemblyTableColumn.prefWidthProperty().bind(assembliesTableView.widthProperty().divide(3));
        assemblyTableColumn.setCellFactory(column -> {
            AssembliesTableCell cell = new AssembliesTableCell();
            cell.setOnMouseClicked(assembliesTableCellDoubleClickHandler);
            return cell;
        });
        // Same property name as in the parts table, resolved against
        // AssembliesTableRow.getContainsRelationGroup.
        assemblyGroupedByTableColumn.setCellValueFactory(new PropertyValueFactory<>("containsRelationGroup"));
        assemblyGroupedByTableColumn.prefWidthProperty().bind(assembliesTableView.widthProperty().divide(3));
        assemblyGroupedByTableColumn.setCellFactory(column -> {
            AssembliesTableCell cell = new AssembliesTableCell();
            cell.setOnMouseClicked(assembliesTableCellDoubleClickHandler);
            return cell;
        });
    }

    @FXML
    private void handlePartsComboBoxAction(ActionEvent event) {
        // The add button follows the combo box value: it is enabled only while a candidate part is
        // chosen.
        addPartButton.setDisable(partsComboBox.getValue() == null);
    }

    @SuppressWarnings("unchecked")
    @FXML
    private void handleAddPartButtonAction(ActionEvent event) {
        // The selected tree value is cast to CoinsObjectItem and treated as the assembly that
        // receives the part.
        TreeItem<CoinsItem> selectedItem = ObjectTreeTabController.getInstance().objectTreeView
                .getSelectionModel().getSelectedItem();
        CoinsObjectItem assemblyItem = (CoinsObjectItem) selectedItem.getValue();
        CoinsObjectItem partItem = partsComboBox.getValue();
        // A fresh contains relation with a new URI is created from its class item and flagged as a
        // container object, then linked from both ends: its hasAssembly points at the assembly and
        // the part records it as partOf.
        CoinsObjectItem containsRelationItem = CoinsClassItem
                .getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelation").newInstance(COINS20Navigator.getNewUri());
        containsRelationItem.setCoinsContainerObject(true);
        containsRelationItem.asContainsRelation().setHasAssembly(assemblyItem);
        partItem.asPart().addPartOf(containsRelationItem);
        // The name joins both names, e.g. assembly "Bridge" and part "Deck" give
        // "Bridge.<contains>.Deck".
        containsRelationItem.setName(assemblyItem.getName() + ".<contains>." + partItem.getName());
        // The row is built from the assembly and the new relation, so its part column is resolved
        // through the relation's hasPart when displayed.
        partsTableView.getItems().add(new PartsTableRow(assemblyItem, containsRelationItem));
        // Removing the part from the candidates matches what setObject does for already linked
        // parts, so the same part cannot be added twice from this view.
        partsComboBox.getItems().remove(partItem);
        // Clearing the value leaves no pending choice for the next add.
        partsComboBox.setValue(null);
        // Asks the object tree to refresh after the model change.
        ObjectTreeTabController.getInstance().refresh();
    }

    @FXML
    private void handleEnableGroupingCheckBoxAction(ActionEvent event) {
        // One checkbox controls both grouped-by columns, so they are always shown or hidden
        // together.
        partGroupedByTableColumn.setVisible(enableGroupingCheckBox.isSelected());
        assemblyGroupedByTableColumn.setVisible(enableGroupingCheckBox.isSelected());
    }

    @SuppressWarnings("unchecked")
    @FXML
    private void handleRemovePartButtonAction(ActionEvent event) {
        // Expects a selected tree object, cast as the assembly, and a selected table row; the
        // table selection listener disables this button when no row is selected.
        TreeItem<CoinsItem> selectedItem = ObjectTreeTabController.getInstance().objectTreeView
                .getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItem = (CoinsObjectItem) selectedItem.getValue();
        PartsTableRow selectedTableRow = partsTableView.getSelectionModel().getSelectedItem();
        // Detaches the relation from the assembly before the row is dropped.
        objectItem.asAssembly().removeHasContainsRelation(selectedTableRow.getContainsRelationItem());
        partsTableView.getItems().remove(selectedTableRow);
        // Read from the row after its removal from the table; the row still holds the relation, so
        // the part resolves as before.
        CoinsObjectItem partItem = selectedTableRow.getPartItem();
        // Puts the part back among the candidates so it can be linked again.
        partsComboBox.getItems().add(partItem);
        // The part side that Add wrote goes too, so the part no longer lists the relation.
        if (partItem != null) {
            partItem.asPart().removePartOf(selectedTableRow.getContainsRelationItem());
        }
    }

    @FXML
    private void handleAssembliesComboBoxAction(ActionEvent event) {
        // Same rule for the assemblies side: the add button is usable only while an assembly is
        // chosen.
        addAssemblyButton.setDisable(assembliesComboBox.getValue() == null);
    }

    @SuppressWarnings("unchecked")
    @FXML
    private void handleAddAssemblyButtonAction(ActionEvent event) {
        TreeItem<CoinsItem> selectedItem = ObjectTreeTabController.getInstance().objectTreeView
                .getSelectionModel().getSelectedItem();
        // The roles are reversed here: the selected tree object is the part and the combo box
        // supplies the assembly, but the relation is built the same way, with hasAssembly on the
        // relation and partOf on the part.
        CoinsObjectItem partItem = (CoinsObjectItem) selectedItem.getValue();
        CoinsObjectItem assemblyItem = assembliesComboBox.getValue();
        CoinsObjectItem containsRelationItem = CoinsClassItem
                .getItem("http://www.coinsweb.nl/cbim-2.0.rdf#ContainsRelation").newInstance(COINS20Navigator.getNewUri());
        containsRelationItem.setCoinsContainerObject(true);
        containsRelationItem.asContainsRelation().setHasAssembly(assemblyItem);
        partItem.asPart().addPartOf(containsRelationItem);
        // The name still puts the assembly first, e.g. part "Deck" linked to assembly "Bridge"
        // gives "Bridge.<contains>.Deck", matching relations created from the parts side.
        containsRelationItem.setName(assemblyItem.getName() + ".<contains>." + partItem.getName());
        // AssembliesTableRow takes the part and the relation, so its assembly column resolves
        // through the relation's hasAssembly.
        assembliesTableView.getItems().add(new AssembliesTableRow(partItem, containsRelationItem));
        // Removed from the candidates, as setObject does for assemblies already linked.
        assembliesComboBox.getItems().remove(assemblyItem);
        assembliesComboBox.setValue(null);
        ObjectTreeTabController.getInstance().refresh();
    }

    @SuppressWarnings("unchecked")
    @FXML
    private void handleRemoveAssemblyButtonAction(ActionEvent event) {
        TreeItem<CoinsItem> selectedItem = ObjectTreeTabController.getInstance().objectTreeView
                .getSelectionModel().getSelectedItem();
        // Cast as the part whose membership is removed; the selected row supplies the relation.
        CoinsObjectItem objectItem = (CoinsObjectItem) selectedItem.getValue();
        AssembliesTableRow selectedTableRow = assembliesTableView.getSelectionModel().getSelectedItem();
        // Unlinks the part side first; the assembly side follows below once the row has given up
        // its assembly.
        objectItem.asPart().removePartOf(selectedTableRow.getContainsRelationItem());
        assembliesTableView.getItems().remove(selectedTableRow);
        // getAssemblyItem rebuilds its value from the relation, so it still works after the row
        // has left the table.
        CoinsObjectItem assemblyItem = selectedTableRow.getAssemblyItem();
        // Returned to the candidates for a later add.
        assembliesComboBox.getItems().add(assemblyItem);
        // The assembly side that Add wrote goes too, so the assembly no longer lists the relation.
        if (assemblyItem != null) {
            assemblyItem.asAssembly().removeHasContainsRelation(selectedTableRow.getContainsRelationItem());
        }
    }

    /**
     * Rebuilds the whole pane for one object; combo boxes and tables are cleared first, so calling
     * it again for the same object gives the same rows rather than duplicates.
     */
    @SuppressWarnings("unchecked")
    public void setObject(CoinsObjectItem objectItem) {
        // Iterate the tree to fill the combo boxes with candidate parts and assemblies
        partsComboBox.getItems().clear();
        // Parts are offered only when the object can be an assembly; otherwise the combo box stays
        // empty and its pane is disabled below.
        if (objectItem.isAssembly()) {
            Iterator<TreeItem<CoinsItem>> partsIterator = ObjectTreeTabController.getInstance().treeMap.values().iterator();
            while (partsIterator.hasNext()) {
                TreeItem<CoinsItem> nextTreeItem = partsIterator.next();
                if (nextTreeItem.getValue() instanceof CoinsObjectItem) {
                    CoinsObjectItem coinsObjectItem = (CoinsObjectItem) nextTreeItem.getValue();
                    // Objects without a URI are skipped; every remaining part in the tree map, in
                    // map order, becomes a candidate.
                    if (coinsObjectItem.getUri() != null && coinsObjectItem.isPart()) {
                        partsComboBox.getItems().add(coinsObjectItem);
                    }
                }
            }
            // Reorders the candidates by the natural ordering of CoinsObjectItem, which is what
            // ObservableList.sorted uses without a comparator.
            partsComboBox.getItems().setAll(partsComboBox.getItems().sorted());
        }
        assembliesComboBox.getItems().clear();
        // Assembly candidates are collected the same way when the object can be a part; an object
        // that is both gets both lists.
        if (objectItem.isPart()) {
            Iterator<TreeItem<CoinsItem>> assembliesIterator = ObjectTreeTabController.getInstance().treeMap.values().iterator();
            while (assembliesIterator.hasNext()) {
                TreeItem<CoinsItem> nextTreeItem = assembliesIterator.next();
                if (nextTreeItem.getValue() instanceof CoinsObjectItem) {
                    CoinsObjectItem coinsObjectItem = (CoinsObjectItem) nextTreeItem.getValue();
                    if (coinsObjectItem.getUri() != null && coinsObjectItem.isAssembly()) {
                        assembliesComboBox.getItems().add(coinsObjectItem);
                    }
                }
            }
            assembliesComboBox.getItems().setAll(assembliesComboBox.getItems().sorted());
        }

        // Collapse the panes and enable them depending on the object's roles
        ObjectTreeTabController.getInstance().decompositionsPane.setExpanded(false);
        partsPane.setExpanded(false);
        // A disabled pane's table and buttons are out of reach, so only the roles the object has
        // can be edited.
        partsPane.setDisable(!objectItem.isAssembly());
        assembliesPane.setExpanded(false);
        assembliesPane.setDisable(!objectItem.isPart());

        // Both tables are emptied before either role check, so rows from the previous object never
        // remain in a table whose role this object lacks.
        partsTableView.getItems().clear();
        assembliesTableView.getItems().clear();
        if (objectItem.isAssembly()) {
            partsTableView.refresh();
            // Each relation the assembly holds becomes one row, e.g. three hasContainsRelation
            // entries give three rows.
            List<CoinsObjectItem> hasContainsRelations = objectItem.asAssembly().getHasContainsRelation();
            ObservableList<PartsTableRow> partsTableRows = FXCollections.<PartsTableRow>observableArrayList();
            for (CoinsObjectItem containsRelationItem : hasContainsRelations) {
                partsTableRows.add(new PartsTableRow(objectItem, containsRelationItem));
                // Parts already linked through a relation are taken off the candidate list,
                // leaving only parts not yet contained.
                partsComboBox.getItems().remove(containsRelationItem.asContainsRelation().getHasPart());
            }
            partsTableView.getItems().setAll(partsTableRows);
            // The outer decompositions pane and the parts pane open only when there is at least
            // one row; an assembly without parts stays collapsed.
            if (partsTableRows.size() > 0) {
                ObjectTreeTabController.getInstance().decompositionsPane.setExpanded(true);
                partsPane.setExpanded(true);
            }
        }
        if (objectItem.isPart()) {
            assembliesTableView.refresh();
            // Each relation the part belongs to becomes one row.
            List<CoinsObjectItem> partOfs = objectItem.asPart().partOf();
            ObservableList<AssembliesTableRow> assembliesTableRows = FXCollections.<AssembliesTableRow>observableArrayList();
            for (CoinsObjectItem partOfItem : partOfs) {
                assembliesTableRows.add(new AssembliesTableRow(objectItem, partOfItem));
                // Assemblies that already hold this part are removed from the candidates.
                assembliesComboBox.getItems().remove(partOfItem.asContainsRelation().getHasAssembly());
            }
            // Added to the table that was cleared above, so addAll here has the same effect as
            // setAll does for the parts table.
            assembliesTableView.getItems().addAll(assembliesTableRows);
            if (assembliesTableRows.size() > 0) {
                ObjectTreeTabController.getInstance().decompositionsPane.setExpanded(true);
                assembliesPane.setExpanded(true);
            }
        }

        // Groups are collected from the whole tree map, giving the same choice list for both
        // tables.
        if (objectItem.isAssembly() || objectItem.isPart()) {
            ObservableList<CoinsObjectItem> containsRelationGroups = FXCollections.<CoinsObjectItem>observableArrayList();
            Collection<TreeItem<CoinsItem>> treeItems = ObjectTreeTabController.getInstance().treeMap.values();
            Iterator<TreeItem<CoinsItem>> treeItemsIterator = treeItems.iterator();
            while (treeItemsIterator.hasNext()) {
                TreeItem<CoinsItem> nextTreeItem = treeItemsIterator.next();
                if (nextTreeItem.getValue() instanceof CoinsObjectItem) {
                    CoinsObjectItem coinsObjectItem = (CoinsObjectItem) nextTreeItem.getValue();
                    if (coinsObjectItem.getUri() != null && coinsObjectItem.isContainsRelationGroup()) {
                        containsRelationGroups.add(coinsObjectItem);
                    }
                }
            }
            // With no groups the grouped-by columns keep whatever cell factory they had, which is
            // either the plain cell from initialize or combo cells installed for an earlier
            // object.
            if (containsRelationGroups.size() > 0) {
                if (objectItem.isAssembly()) {
                    // Combo box cells list every group as a choice; they replace the double-click
                    // cells for this column, so double clicks there no longer navigate.
                    partGroupedByTableColumn.setCellFactory(ComboBoxTableCell.forTableColumn(containsRelationGroups));
                    // On commit the edited row is found by its table position, and the chosen
                    // group is written to its relation through setContainsRelationGroup.
                    partGroupedByTableColumn.setOnEditCommit(event -> event.getTableView().getItems().get(event.getTablePosition().getRow())
                            .setContainsRelationGroup(event.getNewValue()));
                }
                if (objectItem.isPart()) {
                    assemblyGroupedByTableColumn.setCellFactory(ComboBoxTableCell.forTableColumn(containsRelationGroups));
                    assemblyGroupedByTableColumn.setOnEditCommit(event -> event.getTableView().getItems().get(event.getTablePosition().getRow())
                            .setContainsRelationGroup(event.getNewValue()));
                }
            }
        }
    }

    /**
     * Shows an item's toString, and no text when the item is null, which also covers empty cells
     * since they hold a null item.
     */
    static class AssembliesTableCell extends TableCell<AssembliesTableRow, CoinsObjectItem> {

        @Override
        protected void updateItem(CoinsObjectItem item, boolean empty) { // a kind of toString for the cell
            super.updateItem(item, empty);
            setText((item != null) ? item.toString() : null);
        }
    }

    /**
     * Unlike the assemblies cell, clears the text on the empty flag itself, so a reused empty cell
     * drops its old label even before its item is checked.
     */
    static class PartsTableCell extends TableCell<PartsTableRow, CoinsObjectItem> {

        @Override
        protected void updateItem(CoinsObjectItem item, boolean empty) { // a kind of toString for the cell
            super.updateItem(item, empty);
            if (!empty) {
                setText((item != null) ? item.toString() : null);
            } else {
                setText(null);
            }
        }
    }

    /**
     * One of the rows in the assemblies table view, with details about the relation between the two selected objects
     */
    public static class AssembliesTableRow {

        // The constants

        private final SimpleObjectProperty<CoinsObjectItem> partOf;
        /**
         * The object the table is shown for, used to hide the relation's assembly when it is this
         * same object.
         */
        private final SimpleObjectProperty<CoinsObjectItem> thisObject;

        // The variables

        private SimpleObjectProperty<CoinsObjectItem> assembly;
        /**
         * Null when the relation had no group at construction; getContainsRelationGroup keeps
         * returning this captured value until setObject rebuilds the rows.
         */
        private SimpleObjectProperty<CoinsObjectItem> containsRelationGroup;

        /**
         * Creates a row for the given object and one of its contains relations.
         *
         * @param thisObject the selected part
         * @param partOf the contains relation the part belongs to
         */
        private AssembliesTableRow(CoinsObjectItem thisObject, CoinsObjectItem partOf) {
            // Wraps both objects; the relation must be non-null here because its group is read at
            // once.
            this.thisObject = new SimpleObjectProperty<>(thisObject);
            this.partOf = new SimpleObjectProperty<>(partOf);
            CoinsObjectItem groupedByObject = partOf.asContainsRelation().getGroupedBy();
            this.containsRelationGroup = ((groupedByObject != null) ? new SimpleObjectProperty<>(groupedByObject) : null);
        }

        /**
         * Backs the partOf column, so that column shows the contains relation object.
         */
        public CoinsObjectItem getPartOfItem() {
            return partOf.get();
        }

        /**
         * Recomputes on every call, returning the relation's hasAssembly, or null when there is
         * none or when it has the same URI as this row's object; e.g. a relation whose hasAssembly
         * is the selected part itself shows an empty assembly cell.
         */
        public CoinsObjectItem getAssemblyItem() {
            // ToDo: make virtual field for Assembly
            assembly = new SimpleObjectProperty<>(null);
            CoinsObjectItem hasAssemblyItem = partOf.get().asContainsRelation().getHasAssembly();
            // The comparison is by URI, so two distinct item objects with the same URI also count
            // as this object.
            if (hasAssemblyItem != null && !hasAssemblyItem.getUri().equals(thisObject.get().getUri())) {
                assembly = new SimpleObjectProperty<>(hasAssemblyItem);
            }
            return assembly.get();
        }

        /**
         * Returns the group captured at construction, or null if there was none.
         */
        public CoinsObjectItem getContainsRelationGroup() {
            return (containsRelationGroup != null) ? containsRelationGroup.get() : null;
        }

        /**
         * Writes the group onto the relation in the model only; the cached property keeps its old
         * value.
         */
        public void setContainsRelationGroup(CoinsObjectItem group) {
            if (partOf != null) {
                partOf.get().asContainsRelation().setGroupedBy(group);
            }
        }

        /**
         * Same value as getPartOfItem, under the name shared with PartsTableRow that
         * handleRemoveAssemblyButtonAction uses.
         */
        public CoinsObjectItem getContainsRelationItem() { // The context is partOf
            return partOf.get();
        }
    }

    /**
     * One of the rows in the parts table view, with details about the relation between the two selected objects
     */
    public static class PartsTableRow {

        // The constants

        private final SimpleObjectProperty<CoinsObjectItem> containsRelation;
        /**
         * The selected assembly, used to hide a relation's part when it is this same object.
         */
        private final SimpleObjectProperty<CoinsObjectItem> thisObject;

        // The variables

        private SimpleObjectProperty<CoinsObjectItem> part;
        /**
         * Group captured at construction, null when absent; edits made through
         * setContainsRelationGroup do not change it.
         */
        private SimpleObjectProperty<CoinsObjectItem> containsRelationGroup;

        /**
         * Creates a row for the given object and one of its contains relations.
         *
         * @param thisObject the selected assembly
         * @param containsRelation the contains relation of the assembly
         */
        private PartsTableRow(CoinsObjectItem thisObject, CoinsObjectItem containsRelation) {
            // Unlike AssembliesTableRow, accepts a null relation and leaves the group null.
            this.thisObject = new SimpleObjectProperty<>(thisObject);
            this.containsRelation = new SimpleObjectProperty<>(containsRelation);
            CoinsObjectItem groupedByObject = (containsRelation != null) ? containsRelation.asContainsRelation().getGroupedBy() : null;
            this.containsRelationGroup = ((groupedByObject != null) ? new SimpleObjectProperty<>(groupedByObject) : null);
        }

        /**
         * Backs the contains-relation column and gives the remove handler the relation to detach.
         */
        public CoinsObjectItem getContainsRelationItem() {
            return containsRelation.get();
        }

        /**
         * Null when no group was captured.
         */
        public CoinsObjectItem getContainsRelationGroup() {
            return (containsRelationGroup != null) ? containsRelationGroup.get() : null;
        }

        /**
         * Besides setting the relation's group, records on the group the assembly the relation
         * belongs to, so grouping links both the relation and its assembly to the group.
         */
        public void setContainsRelationGroup(CoinsObjectItem group) {
            if (containsRelation != null) {
                containsRelation.get().asContainsRelation().setGroupedBy(group);
                CoinsObjectItem hasAssemblyItem = containsRelation.get().asContainsRelation().getHasAssembly();
                if (hasAssemblyItem != null) {
                    // Runs only when the relation has an assembly; the group must be non-null
                    // here.
                    group.asContainsRelationGroup().setBelongsToAssembly(hasAssemblyItem);
                }
            }
        }

        /**
         * Recomputes on every call like getAssemblyItem, returning the relation's hasPart, or null
         * when it is absent or when its URI equals the selected assembly's.
         */
        public CoinsObjectItem getPartItem() {
            // ToDo: make virtual field for HasPart
            part = new SimpleObjectProperty<>(null);
            CoinsObjectItem hasPartItem = containsRelation.get().asContainsRelation().getHasPart();
            // E.g. a relation whose hasPart is the assembly itself yields null, shown as an empty
            // part cell.
            if (hasPartItem != null && !hasPartItem.getUri().equals(thisObject.get().getUri())) {
                part = new SimpleObjectProperty<>(hasPartItem);
            }
            return part.get();
        }

    }
}
