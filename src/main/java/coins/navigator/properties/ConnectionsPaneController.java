/*
 * Shows and edits the connections of the object chosen in the object tree. setObject reloads the
 * pane: the table gets one row per connection the object holds, and the combo box offers every
 * other connection item. The add and remove handlers move a connection between the combo box and
 * the table and update the object's own connection list to match. The constructor stores the
 * newest instance in a static field, and other controllers reach it through getInstance. Each row
 * works out which object sits at the far end of its connection, and double-clicking a cell selects
 * that object in the tree.
 */
package coins.navigator.properties;

import coins.navigator.ObjectTreeTabController;
import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsItem;
import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;
import coins.navigator.new_entity.NewEntity;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

public class ConnectionsPaneController  extends FxmlController {

    /**
     * Holds the most recently constructed controller, and stays null until the FXML loader builds
     * one.
     */
    private static ConnectionsPaneController instance;

    public static ConnectionsPaneController getInstance() {
        return instance;
    }

    public ConnectionsPaneController() {
        instance = this;
    }

    @FXML
    private TableView<ConnectionsTableRow> connectionsTableView;
    /**
     * Keeps the remove button disabled whenever no table row is selected, so the remove handler
     * always finds a row to act on.
     */
    private final ChangeListener connectionsTableViewChangeListener = (ObservableValue observable, Object oldValue, Object newValue)
            -> {
                ConnectionsTableRow selectedTableRow = connectionsTableView.getSelectionModel().getSelectedItem();
                this.removeConnectionButton.setDisable(selectedTableRow == null);
            };
    @FXML
    private TableColumn<ConnectionsTableRow, CoinsObjectItem> connectionTableColumn;
    @FXML
    private TableColumn<ConnectionsTableRow, CoinsObjectItem> objectTableColumn;
    @FXML
    private ComboBox<CoinsObjectItem> connectionsComboBox;

    @FXML
    private Button addConnectionButton;

    @FXML
    private Button removeConnectionButton;

    private boolean inSetObject = false;

    @FXML
    private void handleConnectionsComboBoxAction(ActionEvent event) {
        // The add button is enabled only while the combo box holds a choice, so the add handler
        // can rely on a non-null value.
        addConnectionButton.setDisable(connectionsComboBox.getValue() == null);
    }

    @FXML
    private void handleAddConnectionButtonAction(ActionEvent event) {
        // Assumes the tree selection is an object item; any other item type makes the cast on the
        // next line fail.
        TreeItem<CoinsItem> selectedItem = ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItem = (CoinsObjectItem) selectedItem.getValue();
        // Records the connection on the object itself and then shows it as a row. Removing it from
        // the combo box stops the same connection from being added twice.
        objectItem.asObject().addHasConnections(connectionsComboBox.getValue());
        connectionsTableView.getItems().add(new ConnectionsTableRow(
                objectItem,
                connectionsComboBox.getValue()));
        connectionsComboBox.getItems().remove(connectionsComboBox.getValue());
        connectionsComboBox.setValue(null);
    }

    @FXML
    private void handleRemoveConnectionButtonAction(ActionEvent event) {
        TreeItem<CoinsItem> selectedItem = ObjectTreeTabController.getInstance().objectTreeView.getSelectionModel().getSelectedItem();
        CoinsObjectItem objectItem = (CoinsObjectItem) selectedItem.getValue();
        ConnectionsTableRow selectedTableRow = connectionsTableView.getSelectionModel().getSelectedItem();
        // Reverses the add handler: the connection leaves the object's list and the table and goes
        // back into the combo box.
        objectItem.asObject().removeHasConnections(selectedTableRow.getConnectionItem());
        connectionsTableView.getItems().remove(selectedTableRow);
        connectionsComboBox.getItems().add(selectedTableRow.getConnectionItem());
        // Re-sorts the combo box by natural order, so the returned item takes its sorted place
        // instead of staying at the end.
        connectionsComboBox.getItems().setAll(connectionsComboBox.getItems().sorted());
    }

    @FXML
    private void handleNewConnectionButtonAction(ActionEvent event) {
        // Opens the new-entity dialog owned by the button's window and passes it the connection
        // class item.
        new NewEntity(((Node) event.getSource()).getScene().getWindow(), CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Connection"));
    }

    @FXML
    private void handleNewEntityButtonAction(ActionEvent event) {
        new NewEntity(((Node) event.getSource()).getScene().getWindow());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        connectionsTableView.getSelectionModel().selectedItemProperty().addListener(connectionsTableViewChangeListener);

        // PropertyValueFactory calls the row's getConnectionItem accessor by name, so renaming
        // that method would leave this column empty.
        connectionTableColumn.setCellValueFactory(
                new PropertyValueFactory<>("connectionItem")
        );
        // Each column is bound to half the table width, so together the two columns fill the table
        // as it resizes.
        connectionTableColumn.prefWidthProperty().bind(connectionsTableView.widthProperty().divide(2));
        connectionTableColumn.setCellFactory(column -> {
            final ConnectionsTableCell cell = new ConnectionsTableCell();
            // double clicking in a cell selects its object in the object tree.
            cell.setOnMouseClicked((MouseEvent event) -> {
                // A double click on a filled cell selects that object in the tree by its URI.
                if (event.getClickCount() == 2 && !cell.isEmpty()) {
                    final CoinsObjectItem item = cell.getItem();
                    if (item != null) {
                        ObjectTreeTabController.getInstance().selectUri(item.getUri());
                    }
                }
            });
            return cell;
        });

        // Calls the row's getObjectItem, which works out the far end of the connection afresh each
        // time a cell asks for it.
        objectTableColumn.setCellValueFactory(
                new PropertyValueFactory<>("objectItem")
        );
        objectTableColumn.prefWidthProperty().bind(connectionsTableView.widthProperty().divide(2));
        objectTableColumn.setCellFactory(column -> {
            final ConnectionsTableCell cell = new ConnectionsTableCell();
            // double clicking in a cell selects its object in the object tree.
            cell.setOnMouseClicked((MouseEvent event) -> {
                if (event.getClickCount() == 2 && !cell.isEmpty()) {
                    final CoinsObjectItem item = cell.getItem();
                    if (item != null) {
                        ObjectTreeTabController.getInstance().selectUri(item.getUri());
                    }
                }
            });
            return cell;
        });
    }

    public void setObject(CoinsObjectItem objectItem) {
        // The flag is raised for the length of the reload and lowered once the pane is filled.
        inSetObject = true;

        // Clear the table.
        connectionsTableView.getItems().clear();
        connectionsTableView.refresh();
        // The object pane is made visible before it is filled; whether it opens expanded is
        // decided at the end.
        StaticPropertiesPaneController.getInstance().objectPane.setVisible(true);

        connectionsComboBox.getItems().clear();
        ObservableList<CoinsObjectItem> connectionItems = CoinsObjectItem.getItems(CoinsClassItem.getItem("http://www.coinsweb.nl/cbim-2.0.rdf#Connection"));
        // The combo box starts with every connection item, and the loop below removes those the
        // object already holds. For example, with five connections in total and two held, the
        // table gets two rows and the combo box keeps three.
        connectionsComboBox.getItems().addAll(connectionItems);

        List<CoinsObjectItem> hasConnections = objectItem.asObject().getHasConnections();
        ObservableList<ConnectionsTableRow> connectionRows = FXCollections.observableArrayList();
        for (CoinsObjectItem coinsObjectItem : hasConnections) {
            connectionsComboBox.getItems().remove(coinsObjectItem);
            connectionRows.add(new ConnectionsTableRow(
                    objectItem,
                    coinsObjectItem));
        }
        // Replaces the table's list instead of filling the cleared one, so later adds and removes
        // work on this new list.
        connectionsTableView.setItems(connectionRows);
        // The pane opens expanded only when the object has at least one connection.
        StaticPropertiesPaneController.getInstance().objectPane.setExpanded(connectionRows.size() > 0);
        inSetObject = false;
    }

    /**
     * Shows an item's toString and leaves empty cells, and cells whose item is null, without text.
     */
    static class ConnectionsTableCell extends TableCell<ConnectionsTableRow, CoinsObjectItem> {

        @Override
        protected void updateItem(CoinsObjectItem item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty) {
                setText(item != null ? item.toString() : null);
            } else {
                setText(null);
            }
        }
    }

    public static class ConnectionsTableRow {

        private final SimpleObjectProperty<CoinsObjectItem> connection;
        private final SimpleObjectProperty<CoinsObjectItem> thisObject;
        /**
         * Not set by the constructor; getObjectItem overwrites it on each call.
         */
        private SimpleObjectProperty<CoinsObjectItem> object;

        private ConnectionsTableRow(CoinsObjectItem thisObject, CoinsObjectItem connection) {
            this.thisObject = new SimpleObjectProperty<>(thisObject);
            this.connection = new SimpleObjectProperty<>(connection);
        }

        public CoinsObjectItem getConnectionItem() {
            return connection.get();
        }

        public CoinsObjectItem getObjectItem() {
            CoinsObjectItem coinsObjectItem;
            object = new SimpleObjectProperty<>(null);
            // An undirected connection gives the first connected object whose URI differs from
            // this row's object. If every connected object shares that URI, or the list is empty,
            // the result is null.
            if (!connection.get().isDirectedConnection()) {
                List<CoinsObjectItem> hasConnectedObjects = connection.get().asConnection().getHasConnectedObjects();
                for (Iterator it = hasConnectedObjects.iterator(); it.hasNext();) {
                    coinsObjectItem = (CoinsObjectItem)it.next();
                    if (!coinsObjectItem.getUri().equals(thisObject.get().getUri())) {
                        object = new SimpleObjectProperty<>(coinsObjectItem);
                        break;
                    }
                }
            } else {
                final CoinsObjectItem fromObject = connection.get().asDirectedConnection().getFromObject();
                final CoinsObjectItem toObject = connection.get().asDirectedConnection().getToObject();
                // For a directed connection, the row's object being the "from" end gives the "to"
                // end, and any other case gives the "from" end. For example, with a connection
                // from A to B, A's row shows B and B's row shows A. This branch compares by
                // equals, while the other one compares by URI.
                if (fromObject != null && fromObject.equals(thisObject.get())) {
                    object = new SimpleObjectProperty<>(toObject);
                } else {
                    object = new SimpleObjectProperty<>(fromObject);
                }
            }
            return object.get();
        }
    }
}
