/*
 * Checks the display text PropertyUtils gives for a value: a list shows item by item, null shows
 * as <<null>>, a self reference as <<this>>, a DescribedProperty as its description, and an object
 * whose toString throws as its class name.
 */
package com.obvelor.util.properties;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PropertyUtilsTest {

    @Test
    public void givesTheDisplayTextOfAPropertyValue() {
        List<Object> l = new ArrayList<Object>(Arrays.asList("a", null, 3));
        // The list now contains itself, which the <<this>> marker handles in place of recursing.
        l.add(l);
        l.add((DescribedProperty) () -> "described");
        assertEquals("[a, <<null>>, 3, <<this>>, described]", PropertyUtils.getStringForProperty(l));
        assertEquals("<<null>>", PropertyUtils.getStringForProperty(null));
        Object broken = new Object() {
            public String toString() {
                throw new IllegalStateException();
            }
        };
        // The exception from toString is not passed on, and the class name is shown instead.
        assertEquals(broken.getClass().getName(), PropertyUtils.getStringForProperty(broken));
    }
}
