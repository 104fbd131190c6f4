package com.obvelor.util.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Key bindings of the editor: each key stroke names an action that the editor holds in its
 * action map under that name.
 */
public abstract class InputHandler {
    private Map bindings = new HashMap();

    /**
     * Adds the bindings every editor has.
     */
    public abstract void addDefaultKeyBindings();

    public void addKeyBinding(KeyStroke key, String actionName) {
        bindings.put(key, actionName);
    }

    /**
     * Puts the bindings into the component's input map for when it has the focus.
     */
    public void install(JComponent c) {
        InputMap im = c.getInputMap(JComponent.WHEN_FOCUSED);
        for (Iterator i = bindings.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            im.put((KeyStroke) e.getKey(), e.getValue());
        }
    }
}
