package coins.navigator.common.se;

import coins.navigator.common.CoinsClassItem;
import coins.navigator.common.CoinsObjectItem;

import nl.coinsweb.sdk.AbstractCoinsObject;

/**
 * Object item for an individual typed with a class in the SE namespace. Its SE class is its static
 * type, so the object tree shows it in the folder of that class.
 */
public class SeObjectItem extends CoinsObjectItem
{
    private static final String SE_NAMESPACE = "http://www.coinsweb.nl/SE.rdf#";

    protected SeObjectItem(AbstractCoinsObject individual)
    {
        super(individual);
    }

    /**
     * Returns the cached item for the individual's URI. A cached plain item is replaced by an SE
     * item, so every lookup of the URI gives this one instance afterwards. A null individual gives
     * null.
     */
    public static CoinsObjectItem getItem(AbstractCoinsObject individual)
    {
        CoinsObjectItem item = null;
        if (individual != null)
        {
            String uri = individual.getUri();

            item = CoinsObjectItem.getItem(uri);
            if (!(item instanceof SeObjectItem))
            {
                item = new SeObjectItem(individual);
                itemMap.put(uri, item);
            }
        }

        return item;
    }

    /**
     * The first direct type in the SE namespace, else the first SE class among all classes, else
     * the cbim static type.
     */
    @Override
    public String getStaticType()
    {
        for (CoinsClassItem directType : listDirectTypes())
        {
            if (directType != null && directType.getUri().startsWith(SE_NAMESPACE))
                return directType.getUri();
        }
        for (String classUri : getClassUriSet())
        {
            if (classUri.startsWith(SE_NAMESPACE))
                return classUri;
        }
        return super.getStaticType();
    }

    @Override
    public CoinsClassItem getStaticTypeClassItem()
    {
        String staticType = getStaticType();
        if (staticType != null && staticType.startsWith(SE_NAMESPACE))
            return SeClassItem.getItem(staticType);

        return super.getStaticTypeClassItem();
    }
}
