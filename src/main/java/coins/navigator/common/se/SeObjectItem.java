package coins.navigator.common.se;

import coins.navigator.common.CoinsObjectItem;
import nl.coinsweb.sdk.AbstractCoinsObject;

public class SeObjectItem extends CoinsObjectItem {

    protected SeObjectItem(AbstractCoinsObject individual) {
        super(individual);
    }

    public static CoinsObjectItem getItem(AbstractCoinsObject individual) {
        return CoinsObjectItem.getItem(individual);
    }
}
