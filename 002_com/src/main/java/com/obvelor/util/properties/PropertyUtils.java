/*
 * Turns any property value into display text. getStringForProperty picks a rendering by type: null
 * becomes a marker, a String is returned as is, a DescribedProperty supplies its own text, and an
 * AbstractCollection is rendered element by element through getStringForProperty again. Anything
 * else uses toString.
 */
package com.obvelor.util.properties;

import com.obvelor.lisa.annotations.NonNls;

import java.util.AbstractCollection;
import java.util.Iterator;

public class PropertyUtils {
    @NonNls
    public static final String NULL_STR = "<<null>>";
    @NonNls
    private static final String THIS_STR = "<<this>>";

    public static String getStringForProperty(Object obj) {
        String str = null;

        // The instanceof checks run in order, so an object that is both a DescribedProperty and an
        // AbstractCollection uses its property text.
        if (obj == null)
            str = NULL_STR; // for nulls
        else if (obj instanceof String)
            str = (String) obj;
        else if (obj instanceof DescribedProperty)
            str = ((DescribedProperty) obj).getPropertyText();
        else if (obj instanceof AbstractCollection)
            str = propertyCollectionToString((AbstractCollection) obj);
        else
            str = getDefaultStringForPropObject(obj);

        return str;
    }

    @NonNls
    private static String propertyCollectionToString(AbstractCollection<?> collection) {
        if (collection == null)
            return NULL_STR;
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = collection.iterator();
        sb.append("[");
        while (it.hasNext()) {
            Object obj = it.next();
            // A collection that contains itself prints "<<this>>" there instead of recursing
            // endlessly; for example, a list holding "a" and null gives "[a, <<null>>]".
            sb.append(obj == collection ? THIS_STR : getStringForProperty(obj));
            if (it.hasNext())
                sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    private static String getDefaultStringForPropObject(Object obj) {
        try {
            return obj.toString();
        } catch (Throwable tw) {
            return obj.getClass().getName();
        }
    }

}
