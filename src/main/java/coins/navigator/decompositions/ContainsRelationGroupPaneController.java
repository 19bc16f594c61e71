package coins.navigator.decompositions;

import coins.navigator.common.CoinsObjectItem;
import coins.navigator.common.FxmlController;
import java.net.URL;
import java.util.ResourceBundle;

public class ContainsRelationGroupPaneController extends FxmlController {

    private static ContainsRelationGroupPaneController instance;

    public ContainsRelationGroupPaneController() {
        instance = this;
    }

    public static ContainsRelationGroupPaneController getInstance() {
        return instance;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void setObject(CoinsObjectItem objectItem) {
    }
}
