/*
 * Fills and edits the pane for one contains relation, with a combo box and a link button each for
 * its assembly, its part and its group. setObject reads the three current values into
 * assemblyValue, partValue and groupValue and into the combo boxes, with inSetObject raised so the
 * combo actions fired meanwhile are ignored. Each combo handler uses its cached value to undo the
 * old link before it writes the new one, so the cached fields must match the model between calls.
 * One link handler serves all three buttons and picks its target by which button was pressed.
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

/**
 * Shows and edits the assembly, the part and the group of a contains relation.
 */
public class ContainsRelationPaneController extends FxmlController {
    // Set by the constructor, so getInstance returns the most recently built controller.
    private static ContainsRelationPaneController instance;
    /**
     * The relation being shown. setObject sets it, and every handler edits it.
     */
    private CoinsObjectItem containsRelationItem;
    @FXML
    private ComboBox<CoinsObjectItem> assemblyComboBox;
    /**
     * The assembly last loaded or picked. The combo handler detaches the relation from it, and the
     * link handler navigates to it.
     */
    private CoinsObjectItem assemblyValue;
    @FXML
    private Button assemblyLinkButton;
    @FXML
    private ComboBox<CoinsObjectItem> partComboBox;
    /**
     * The part last loaded or picked. The partOf link is removed from exactly this item when the
     * part changes, so it must be the part actually linked.
     */
    private CoinsObjectItem partValue;
    @FXML
    private Button partLinkButton;
    @FXML
    private ComboBox<CoinsObjectItem> groupComboBox;
    /**
     * Changes only when a non-null group is picked, so clearing the combo box leaves it as it was.
     */
    private CoinsObjectItem groupValue;
    @FXML
    private Button groupLinkButton;

    public static ContainsRelationPaneController getInstance() {
        return instance;
    }

    public ContainsRelationPaneController() {
        instance = this;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    private void handleLinkButtonAction(ActionEvent event) {
        // The button is compared by identity with the injected fields. Each button is enabled only
        // while its cached value is non-null.
        Button sourceButton = (Button) event.getSource();
        if (sourceButton == assemblyLinkButton) {
            ObjectTreeTabController.getInstance().selectUri(assemblyValue.getUri());
        } else if (sourceButton == partLinkButton) {
            ObjectTreeTabController.getInstance().selectUri(partValue.getUri());
        } else if (sourceButton == groupLinkButton) {
            ObjectTreeTabController.getInstance().selectUri(groupValue.getUri());
        }
    }

    /**
     * The old assembly is detached in both directions before the new one is linked.
     */
    @FXML
    private void handleAssemblyComboBoxAction(ActionEvent event) {
        if (inSetObject) {
            return;
        }
        CoinsObjectItem newValue = assemblyComboBox.getValue();
        // Example: changing from A1 to A2 removes the relation from A1's hasContainsRelation and
        // then sets hasAssembly to A2. Picking null removes it from A1 and sets hasAssembly to
        // null.
        if (assemblyValue != null) {
            assemblyValue.asAssembly().removeHasContainsRelation(containsRelationItem);
        }
        assemblyValue = newValue;
        containsRelationItem.asContainsRelation().setHasAssembly(newValue);
        assemblyLinkButton.setDisable(assemblyValue == null);
    }

    /**
     * The part is linked with partOf, as the decompositions pane does, so that it can be removed
     * again when the part is replaced.
     */
    @FXML
    private void handlePartComboBoxAction(ActionEvent event) {
        if (inSetObject) {
            return;
        }
        CoinsObjectItem newValue = partComboBox.getValue();
        if (partValue != null) {
            // The old part is unlinked first. A part switched from P1 to P2 therefore ends with
            // only P2 being partOf the relation.
            partValue.asPart().removePartOf(containsRelationItem);
        }
        partValue = newValue;
        // A null pick only removes the old link.
        if (newValue != null) {
            newValue.asPart().addPartOf(containsRelationItem);
        }
        partLinkButton.setDisable(partValue == null);
    }

    /**
     * Besides setting the group on the relation, the group is tied to the relation's assembly
     * when there is one.
     */
    @FXML
    private void handleGroupComboBoxAction(ActionEvent event) {
        if (inSetObject) {
            return;
        }
        CoinsObjectItem newValue = groupComboBox.getValue();
        // A null pick changes nothing on the relation. groupValue keeps the old group, so its link
        // button stays enabled.
        if (newValue != null) {
            groupValue = newValue;
            containsRelationItem.asContainsRelation().setGroupedBy(newValue);
            // This is the assembly cached in this pane, either loaded by setObject or last picked
            // here.
            if (assemblyValue != null) {
                newValue.asContainsRelationGroup().setBelongsToAssembly(assemblyValue);
            }
        }
        groupLinkButton.setDisable(groupValue == null);
    }

    // Suppresses combo box action handling while the pane is being filled
    private boolean inSetObject = false;

    /**
     * Loads the pane for an item that must be a contains relation. The three cached values are
     * taken fresh from the model, replacing any left over from the previously shown relation.
     */
    public void setObject(CoinsObjectItem objectItem) {
        inSetObject = true;
        this.containsRelationItem = objectItem;
        CoinsObjectItem.ContainsRelationItem containsRelation = objectItem.asContainsRelation();
        boolean editable = objectItem.isEditable();

        // A null here leaves the combo box empty and the link button disabled; the same holds for
        // the part and the group below.
        assemblyValue = containsRelation.getHasAssembly();
        assemblyComboBox.getItems().setAll(CoinsObjectItem.getItems(CoinsClassItem.getItem(CoinsItem.ASSEMBLY)));
        assemblyComboBox.setValue(assemblyValue);
        assemblyComboBox.setDisable(!editable);
        assemblyLinkButton.setDisable(assemblyValue == null);

        partValue = containsRelation.getHasPart();
        partComboBox.getItems().setAll(CoinsObjectItem.getItems(CoinsClassItem.getItem(CoinsItem.PART)));
        partComboBox.setValue(partValue);
        partComboBox.setDisable(!editable);
        partLinkButton.setDisable(partValue == null);

        groupValue = containsRelation.getGroupedBy();
        groupComboBox.getItems().setAll(CoinsObjectItem.getItems(CoinsClassItem.getItem(CoinsItem.CONTAINS_RELATION_GROUP)));
        groupComboBox.setValue(groupValue);
        groupComboBox.setDisable(!editable);
        groupLinkButton.setDisable(groupValue == null);

        // Expands this pane in the static properties view; the flag is cleared only after all
        // three combo boxes are set.
        StaticPropertiesPaneController.getInstance().containsRelationPane.setExpanded(true);
        inSetObject = false;
    }
}
