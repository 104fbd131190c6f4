/*
 * Captures the editor text component behind a toolbar button so the button's action can reach it
 * later. When the button is placed under a toolbar, the listener reflectively calls the toolbar's
 * non-public getComponent method and keeps the result weakly. Removing the button from its
 * ancestor clears that reference, and getTextComponent reads it.
 */
package com.obvelor.util.netbeans.actions;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import javax.swing.JToolBar;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

class GetTextComponentAncestorListener
implements AncestorListener {

    private static final Logger logger = Logger.getLogger(GetTextComponentAncestorListener.class);

    /**
     * Held weakly so this listener does not keep the editor component alive. It is null until a
     * toolbar parent is first seen.
     */
    private WeakReference<JTextComponent> textComponentWeakReference;

    @Override
    public void ancestorAdded(AncestorEvent event) {
        Component component = event.getComponent();
        try {
            Component parent = component.getParent();
            if (parent instanceof JToolBar) {
                JToolBar toolBar = (JToolBar) parent;
                // Looked up by name and invoked reflectively because getComponent is not public.
                // If the toolbar is not that class, invoke throws and the generic catch below
                // handles it.
                Class clazz = Class.forName("org.netbeans.modules.editor.NbEditorToolBar");
                Method method = clazz.getDeclaredMethod("getComponent");
                method.setAccessible(true);
                JTextComponent target = (JTextComponent) method.invoke(toolBar);
                this.textComponentWeakReference = new WeakReference<JTextComponent>(target);
            }
        }
        catch (NoSuchMethodException e) {
            // Disables the button because it has no target. Nothing in this class enables it
            // again.
            component.setEnabled(false);
            logger.debug("Couldn't get target text component from NbEditorToolBar.");
        }
        catch (Exception e) {
            component.setEnabled(false);
            logger.error("Unexpected error getting target text component for toolbar button.", e);
        }
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // Clearing lets getTextComponent return null until the button is added under a toolbar
        // again.
        if (this.textComponentWeakReference != null) {
            this.textComponentWeakReference.clear();
        }
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        // do nothing
    }

    /**
     * Returns null when no toolbar parent was seen, after removal, or once the component has been
     * garbage collected.
     */
    protected JTextComponent getTextComponent() {
        JTextComponent textComponent = null;
        if (this.textComponentWeakReference != null) {
            textComponent = this.textComponentWeakReference.get();
        }
        return textComponent;
    }
}
