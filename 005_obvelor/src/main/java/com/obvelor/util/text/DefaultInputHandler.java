package com.obvelor.util.text;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The editor's standard keys: the menu shortcut with F opens search and replace, F3 finds the
 * next match.
 */
public class DefaultInputHandler extends InputHandler {
    public static final String FIND = "find";
    public static final String FIND_NEXT = "find-next";

    public void addDefaultKeyBindings() {
        addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), FIND);
        addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), FIND_NEXT);
    }
}
