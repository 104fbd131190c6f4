package com.obvelor.lisa.swing.common;

import com.obvelor.lisa.annotations.NonNls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

public class Utils {
    /**
     * Void, Number and String are treated as primitive here too. Number itself is listed, but
     * subclasses like BigDecimal are not, so they count as complex.
     */
    private static final List PRIMITIVE_WRAPPER_CLASSES = Arrays.asList(new Class[]{Void.class, Boolean.class, Byte.class, Character.class, Double.class, Float.class, Integer.class, Long.class, Number.class, Short.class, String.class});

    /**
     * If either of the arguments are null then the result will
     * only be true if both are null.  Otherwise, the result is
     * evaluated using a call to  Object.equals
     */
    public static boolean equals(String s1, String s2) {
        if(s1 == null && s2 == null) {
            return true;
        }
        else if(s1 == null){
            return false;
        }
        else if(s2 == null) {
            return false;
        }
        else {
            return s1.equals(s2);
        }
    }

    /**
     * The same as equals except this treats a null and empty string as being equals
     */
    public static boolean equalsIgnoreEmptyString(String s1, String s2) {
        // e.g. (null, "") and ("", null) are true, but (null, " ") is false.
        if(s1 == null) {
            return s2 == null || "".equals(s2);
        }
        else if(s2 == null) {
            return "".equals(s1);
        }
        else {
            return s1.equals(s2);
        }
    }

    /**
     * A null array gives null and an empty array gives "". The separator goes only between
     * elements, e.g. {"a","b","c"} with ", " gives "a, b, c".
     */
    public static String toString(String[] array, String separator) {
        if(array == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        for(int i=0; i<array.length; i++) {
            buf.append(array[i]);
            if((i+1) < array.length) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }


    public static String toSafeXMLString(String originalString) {
        if(originalString == null) {
            return null;
        }

        // Each rejected char becomes '?', so the result has the same length as the input.
        char[] charArray = originalString.toCharArray();
        for(int i = 0; i < charArray.length; i++) {
            if(Character.isHighSurrogate(charArray[i]) && i + 1 < charArray.length
                    && Character.isLowSurrogate(charArray[i + 1])) {
                i++;
            }
            else if(!isValidXMLChar(charArray[i])) {
                charArray[i] = '?';
            }
        }

        return new String(charArray);
    }

    /**
     * Tab, LF, CR and codes from 0x20 up are accepted, except those outside the listed ranges;
     * e.g. 0x07 and 0xfffe are rejected.
     */
    private static boolean isValidXMLChar(char c) {
        switch(c) {
            case 0x09:
            case 0x0a:
            case 0x0d:
                return true;

            default:
                if(0x20 <= c && c <= 0xd7ff || 0xe000 <= c && c <= 0xfffd || 0x10000 <= c && c <= 0x10ffff) {
                    return true;
                }
                else {
                    return false;
                }
        }
    }

    /**
     * This method remove double quotes from the start and end of the passed parameter
     * if they exist.
     */
    public static String unquoteParameter(String parameter) {
        if(parameter == null) {
            return null;
        }

        if(isQuoted(parameter)) {
            return parameter.substring(1, (parameter.length()-1));
        }
        else {
            return parameter;
        }
    }

    /**
     * Determine if the String is surrounded by quotes.
     * @return true if the String begins and ends with a quote.
     */
    private static boolean isQuoted(String parameter) {
        // Length must exceed 1, so a lone quote is not quoted; "\"\"" is quoted and unquotes to
        // "".
        return parameter.length() > 1 && parameter.startsWith("\"") && parameter.endsWith("\"");
    }

    /**
     * Add quotes if the String contains a space.
     * @param parameter the String to quote.
     * @return parameter with quotes if there is a space in the string and it is not already quoted. Returns parameter otherwise.
     */
    public static String quoteParameter(String parameter) {
        if(parameter != null && !isQuoted(parameter)) {
            // Only a space triggers quoting; tabs do not, and an already quoted value is returned
            // unchanged.
            if(parameter.indexOf(" ") > -1) {
                return "\"" + parameter + "\"";
            }
        }
        return parameter;
    }
    
    public static String getIconDescription(Component component) {
        if(component == null) {
            return null;
        }

        String iconDescription = null;

        AccessibleContext context = component.getAccessibleContext();
        if(context != null) {
            AccessibleIcon[] icons = context.getAccessibleIcon();
            if(icons != null && icons.length > 0) {
                iconDescription = icons[0].getAccessibleIconDescription();
                if(iconDescription != null) {
                    // Keeps the text after the last '/' and then after the last '\', e.g.
                    // "img/icons\save.png" gives "save.png". With no separator, -1 + 1 keeps the
                    // whole string.
                    iconDescription = iconDescription.substring(iconDescription.lastIndexOf("/") + 1);
                    iconDescription = iconDescription.substring(iconDescription.lastIndexOf("\\") + 1);
                }
            }
        }

        return iconDescription;
    }
    
    /**
     * Centers a window relative to a given parent window.
     */
    public static void centerWindow(Window parent, Window child) {
        if(parent == null || child == null) {
            return;
        }

        Point parentLocation = parent.getLocation();
        Dimension parentSize = parent.getSize();
        Dimension childSize = child.getSize();

        // e.g. a parent at x=100, 800 wide, and a 400-wide child give x=300. A child larger than
        // the parent gets a negative offset and sits above or left of the parent.
        int x = parentLocation.x + (parentSize.width - childSize.width)/2;
        int y = parentLocation.y + (parentSize.height - childSize.height)/2;

        child.setLocation(new Point(x, y));
    }

    /**
    * Registers an action that is bound to the 'escape' key, as the keyboard
    * equivalent to the cancel action.  The provided
    * Action must contain the proper functionality to perform the cancel action from
    * the specified JDialog.
    * 
    * @param actionMapKey This can be any object desired
    * @param action The action associated with the cancel behavior.
    */
    public static void registerEscapeKeyAction(JDialog dialog, @NonNls Object actionMapKey, Action action) {
        // The cast selects the RootPaneContainer overload; without it the call would resolve to
        // this method and recurse.
        registerEscapeKeyAction((RootPaneContainer) dialog, actionMapKey, action);
    }

    public static void registerEscapeKeyAction(RootPaneContainer dialog, @NonNls Object actionMapKey, Action action) {
        if(dialog == null) {
            return;
        }

        JRootPane rootPane = dialog.getRootPane();

        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while focus is anywhere under the root pane.
        // Registering again replaces the earlier Escape mapping.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionMapKey);

        ActionMap actionMap = rootPane.getActionMap();
        actionMap.put(actionMapKey, action);
    }

    public static void deregisterEscapeKeyAction(RootPaneContainer dialog, @NonNls Object actionMapKey) {
        if(dialog == null) {
            return;
        }

        JRootPane rootPane = dialog.getRootPane();

        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

        ActionMap actionMap = rootPane.getActionMap();
        actionMap.remove(actionMapKey);
    }

    /**
    * Registers an action that is bound to the 'enter' key.  The provided
    * Action must contain the proper functionality to perform from
    * the specified JDialog.
    * 
    * @param actionMapKey This can be any object desired
    * @param action The action associated with the enter key.
    */
    public static void registerReturnKeyAction(JDialog dialog, @NonNls Object actionMapKey, Action action) {
        if(dialog == null) {
            return;
        }

        JRootPane rootPane = dialog.getRootPane();

        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionMapKey);

        ActionMap actionMap = rootPane.getActionMap();
        actionMap.put(actionMapKey, action);
    }

    public static Class getBaseType(Class realValueClass) {
        if(realValueClass == null) {
            return null;
        }

        // Work down the value's class until we reach a non array class.
        Class baseType = realValueClass;
        // e.g. int[][] resolves to int.
        while(baseType.isArray()) {
            baseType = baseType.getComponentType();
        }
        return baseType;
    }

    /**
     * Examine the class of the input object and return true if that class is
     * deemed to be a complex object which can have children, hence is not one
     * of the basic 'primitive' types listed below:<br>
     * <ul>
     * <li>primitives (e.g. int, double)</li>
     * <li>primitive wrapper classes e.g. Integer, Double, etc</li>
     * <li>String (a special case , a primitive type in XMLBeans land)</li>
     * <li>Any one of these types wrapped in an array or nested arrays</li>
     * </ul>
     * @param clazz the class to inspect
     * @return true if this is a complex type
     */
    public static boolean isComplexType(Class clazz) {
        if(clazz == null) {
            return false;
        }

        // Using the base type makes String[][] or int[] count as primitive.
        clazz = getBaseType(clazz);
        if(clazz.isPrimitive()) {
            return false;
        }
        else if(PRIMITIVE_WRAPPER_CLASSES.contains(clazz)) {
            // one of the supported primitive wrapper classes...
            return false;
        }
        else {
            // Must be complex then.
            return true;
        }
    }

    public static boolean isPrimitiveType(Class clazz) {
        // null gives false here and also from isComplexType, so null is neither primitive nor
        // complex.
        if(clazz == null) {
            return false;
        }
        return !isComplexType(clazz);
    }

    private Utils() {
        super();
    }
}
