/*
 * Gives the utility module the main frame, no splash window, and a dialog of the system
 * properties. showPropertyDialog sorts the property names, fills a table with name and value rows,
 * and shows it owned by and centred on the main frame.
 */
package com.obvelor.lisa.gui;

import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.awt.Window;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The program's ITKOUtilsHelper: its main frame, no splash window, and a dialog of the program's
 * properties (the system properties, where the environment puts its own).
 */
public class GuiUtilsHelper implements ITKOUtilsHelper {

  public JFrame getLisaFrame() {
    return LisaFrame.getMe();
  }

  public Window getSplashWindow() {
    return null;
  }

  public void showPropertyDialog(boolean modal) {
    Properties props = System.getProperties();
    // The TreeSet sorts the names, so rows appear alphabetically; only properties with string keys
    // and values are listed.
    TreeSet<String> names = new TreeSet<String>(props.stringPropertyNames());
    Object[][] rows = new Object[names.size()][];
    int i = 0;
    for (String n : names)
      rows[i++] = new Object[] { n, props.getProperty(n) };
    JTable table = new JTable(rows, new Object[] { ModuleITKOUtils.resources.get("util.propdlg.name"),
        ModuleITKOUtils.resources.get("util.propdlg.value") });
    // With no default editor, cells of these Object columns cannot be edited.
    table.setDefaultEditor(Object.class, null);
    JDialog dlg = new JDialog(getLisaFrame(), ModuleITKOUtils.resources.get("util.propdlg.title"), modal);
    dlg.getContentPane().add(new JScrollPane(table));
    dlg.pack();
    dlg.setLocationRelativeTo(getLisaFrame());
    // When modal is true, this call blocks until the dialog closes.
    dlg.setVisible(true);
  }
}
