/*
 * Fills and edits the pane for one contains relation group. setObject loads the group's assembly
 * into a combo box and the relations it groups into a list, and the FXML handlers write the user's
 * changes back through the group and relation items. The static instance gives other code the
 * controller that FXML built. inSetObject stays true for the whole of setObject, so the combo box
 * actions fired while the controls are filled are not written back to the model. setObject must
 * run before any handler, because every handler uses containsRelationGroupItem. The link button
 * and a double click both move the object tree's selection to the chosen object.
 */
package coins.navigator.decompositions;

import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;
import coins.navigator.properties.StaticPropertiesPaneController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import nl.coinsweb.sdk.RuntimeCoinsObject;

/**
 * Shows and edits the assembly of a contains relation group and the relations it groups.
 * Relations can be added to the group, not removed.
 */
public class ContainsRelationGroupPaneController extends FxmlController {
    // Set by the constructor, so getInstance returns the most recently built controller.
    private static ContainsRelationGroupPaneController instance;
    /**
     * The group being shown. setObject sets it, and every handler uses it as the target of its
     * edit.
     */
    private CoinsObjectItem containsRelationGroupItem;
    @FXML
    private ComboBox<CoinsObjectItem> assemblyComboBox;
    @FXML
    private Button clearAssemblyButton;
    @FXML
    private Button assemblyLinkButton;
    @FXML
    private ListView<CoinsObjectItem> relationsListView;
    @FXML
    private ComboBox<CoinsObjectItem> relationsComboBox;
    @FXML
    private Button addRelationButton;

    public static ContainsRelationGroupPaneController getInstance() {
        return instance;
    }

    public ContainsRelationGroupPaneController() {
        instance = this;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    private void handleAssemblyComboBoxAction(ActionEvent event) {
        // setObject calls setValue, which fires this action. Without this guard, loading a group
        // would write its own assembly back to it.
        if (inSetObject) {
            return;
        }
        // Replaces the assembly; null clears it.
        containsRelationGroupItem.asContainsRelationGroup().setBelongsToAssembly(assemblyComboBox.getValue());
        // The link stays off while no assembly is chosen, because the link handler reads the combo
        // box value.
        assemblyLinkButton.setDisable(assemblyComboBox.getValue() == null);
    }

    @FXML
    private void handleClearAssemblyButtonAction(ActionEvent event) {
        // setValue fires the combo box's action event, which clears the assembly.
        assemblyComboBox.setValue(null);
    }

    @FXML
    private void handleAssemblyLinkButtonAction(ActionEvent event) {
        // This handler relies on the button being disabled whenever the combo box is empty, as
        // setObject and the combo handler arrange.
        ObjectTreeTabController.getInstance().selectUri(assemblyComboBox.getValue().getUri());
    }

    @FXML
    private void handleRelationsListViewMouseClicked(MouseEvent event) {
        CoinsObjectItem relationItem = relationsListView.getSelectionModel().getSelectedItem();
        // Only a double click on a filled row jumps to the relation; a single click just selects
        // it.
        if (event.getClickCount() == 2 && relationItem != null) {
            ObjectTreeTabController.getInstance().selectUri(relationItem.getUri());
        }
    }

    @FXML
    private void handleAddRelationButtonAction(ActionEvent event) {
        // With nothing picked, the button does nothing.
        CoinsObjectItem relationItem = relationsComboBox.getValue();
        if (relationItem != null) {
            // The only link written is groupedBy on the relation. setObject then reloads the whole
            // pane, so the new relation appears in the list and the combo box is reset to null.
            relationItem.asContainsRelation().setGroupedBy(containsRelationGroupItem);
            setObject(containsRelationGroupItem);
        }
    }

    // Suppresses combo box action handling while the pane is being filled
    private boolean inSetObject = false;

    /**
     * Loads the pane for an item that must be a contains relation group, since
     * asContainsRelationGroup is used on it. A non-editable item disables every editing control.
     * The assembly link depends only on whether an assembly is set.
     */
    public void setObject(CoinsObjectItem objectItem) {
        inSetObject = true;
        this.containsRelationGroupItem = objectItem;
        CoinsObjectItem.ContainsRelationGroupItem containsRelationGroup = objectItem.asContainsRelationGroup();
        boolean editable = objectItem.isEditable();

        RuntimeCoinsObject belongsToAssembly = containsRelationGroup.getBelongsToAssembly();
        // When the group has no assembly, assemblyItem is null, so the combo box shows nothing and
        // the link stays off.
        CoinsObjectItem assemblyItem = CoinsObjectItem.getItem(belongsToAssembly);
        // The choices are all items of the Assembly class, refetched on each load so that
        // assemblies created since then are included.
        assemblyComboBox.getItems().setAll(CoinsObjectItem.getItems(CoinsClassItem.getItem(CoinsItem.ASSEMBLY)));
        assemblyComboBox.setValue(assemblyItem);
        assemblyComboBox.setDisable(!editable);
        clearAssemblyButton.setDisable(!editable);
        assemblyLinkButton.setDisable(assemblyItem == null);

        // getGroups may hold the same relation twice (groups and groupedBy) and nulls for
        // relations without an item.
        relationsListView.getItems().clear();
        for (CoinsObjectItem relationItem : containsRelationGroup.getGroups()) {
            // Example: if getGroups returns [r1, null, r1, r2], the list shows r1 and r2 in that
            // order.
            if (relationItem != null && !relationsListView.getItems().contains(relationItem)) {
                relationsListView.getItems().add(relationItem);
            }
        }
        // Every contains relation is offered, including ones already grouped here or elsewhere.
        relationsComboBox.getItems().setAll(CoinsObjectItem.getItems(CoinsClassItem.getItem(CoinsItem.CONTAINS_RELATION)));
        // Cleared so that the add button acts only on a new pick.
        relationsComboBox.setValue(null);
        relationsComboBox.setDisable(!editable);
        addRelationButton.setDisable(!editable);

        // Expands this pane in the static properties view.
        StaticPropertiesPaneController.getInstance().containsRelationGroupPane.setExpanded(true);
        // Reset only after every control is filled, so the actions fired by all the setValue calls
        // above are ignored.
        inSetObject = false;
    }
}
