package coins.navigator.common.se;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Class item for a class in the SE namespace (http://www.coinsweb.nl/SE.rdf#). The SDK has no
 * Java class for it, so an instance is made as its nearest cbim superclass and then typed with the
 * SE class.
 */
public class SeClassItem extends CoinsClassItem
{
    /**
     * One item per SE class URI, kept apart from the registry of CoinsClassItem. The object tree
     * groups objects on the identity of their static type item.
     */
    private static Map<String, SeClassItem> seItemMap = new HashMap<>();

    public static SeClassItem getItem(String uri)
    {
        SeClassItem item = seItemMap.get(uri);
        if (item == null)
        {
            item = new SeClassItem(uri);
            seItemMap.put(uri, item);
        }
        return item;
    }

    public SeClassItem(String classUri)
    {
        super(classUri);
    }

    /**
     * Creates the individual as the nearest cbim superclass, adds this SE class as its type and
     * returns its SE object item. Null when no cbim superclass is found.
     */
    @Override
    public CoinsObjectItem newInstance(String instanceUri)
    {
        CoinsClassItem cbimType = getCbimType(this);
        CoinsObjectItem cbimInstance = (cbimType != null) ? cbimType.newInstance(instanceUri) : null;
        if (cbimInstance == null)
            return null;

        cbimInstance.getCoinsObject().addType(getUri());
        return SeObjectItem.getItem(cbimInstance.getCoinsObject());
    }

    /**
     * The static type of the class, or else the first one found up its superclasses.
     */
    private static CoinsClassItem getCbimType(CoinsClassItem classItem)
    {
        CoinsClassItem cbimType = classItem.getStaticType();
        if (cbimType != null)
            return cbimType;

        for (CoinsClassItem superClassItem : classItem.listSuperClasses(true))
        {
            cbimType = getCbimType(superClassItem);
            if (cbimType != null)
                return cbimType;
        }
        return null;
    }
}
