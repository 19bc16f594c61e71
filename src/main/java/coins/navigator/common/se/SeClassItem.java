package coins.navigator.common.se;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

public class SeClassItem extends CoinsClassItem {

    public SeClassItem(String uri) {
        super(uri);
    }

    @Override
    public CoinsObjectItem newInstance(String instanceUri) {
        return null;
    }
}
