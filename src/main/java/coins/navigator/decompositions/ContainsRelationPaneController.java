package coins.navigator.decompositions;

import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;
import java.net.URL;
import java.util.ResourceBundle;

public class ContainsRelationPaneController extends FxmlController {

    private static ContainsRelationPaneController instance;

    public ContainsRelationPaneController() {
        instance = this;
    }

    public static ContainsRelationPaneController getInstance() {
        return instance;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void setObject(CoinsObjectItem objectItem) {
    }
}
