/*
 * Builds a Swing panel around a JTable that has striped, non-HTML cell rendering, an optional
 * title strip and an optional add/delete/up/down button bar. The constructors run init, which
 * creates four row actions. Each action forwards to the BrandedTableHandler when one is set.
 * render then creates or reuses the table, installs the renderers, registers keyboard shortcuts
 * through a new ActionManager and lays out the panel. render must run before any row action fires,
 * because setRowFromActionEvent reads that ActionManager. A double-click and ctrl-enter both reach
 * the handler's dblClick.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.lisa.gui.LisaPrefs;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.ActionManager;
import com.obvelor.util.swing.NonHTMLTableCellRenderer;
import com.obvelor.util.swing.PopoutTextView;
import com.obvelor.util.swing.StripedTableCellRenderer;
import com.obvelor.util.swing.controls.ITKOJTables;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel holding a striped table with an optional add/delete/up/down button bar.
 */
public class BrandedTable extends JPanel {
  protected static Log cat = LogFactory
      .getLog("com.obvelor.util.BrandedTable");

  private JScrollPane scrollPane;

  private JTable table;

  private TableModel model;

  private String title;

  private BrandedTableHandler bth;

  private boolean showButtonBar;

  private TableButtonBar buttons;

  private JTable mouseListenedTable;

  private boolean editable = true;

  protected ActionManager am;

  /** Add action */
  protected AbstractAction addAction;

  /** Delete action */
  protected AbstractAction delAction;

  /** Up down buttons */
  protected AbstractAction upAction, downAction;

  public BrandedTable(BrandedTableHandler bth, TableModel model, boolean autoRender,
      String title) {
    this.bth = bth;
    this.model = model;
    this.title = title;
    // The button bar is shown only when a handler is supplied to this constructor.
    this.showButtonBar = (bth != null);

    // init must run before render, because the button bar and registerActions use the actions it
    // creates.
    init();
    // When autoRender is false, the caller must call render itself, as main does.
    if (autoRender)
      render(true);
  }

  /**
   * No action handling version, just up/down and my rendering
   */
  public BrandedTable(TableModel model, boolean autoRender, String title,
      boolean showButtonBar) {
    // This constructor leaves bth null, so every row action and double-click does nothing until
    // setBth supplies a handler.
    this.model = model;
    this.title = title;
    this.showButtonBar = showButtonBar;

    init();
    if (autoRender)
      render(true);
  }

  public boolean isEditable() {
    return editable;
  } // isEditable

  public void setEditable(boolean editable) {
    this.editable = editable;
  } // setEditable

  /**
   * A table set before render is kept and given the model, rather than render creating a new one.
   */
  public void setTable(JTable table) {
    this.table = table;
  }

  public JTable getTable() {
    return (table);
  }

  public TableButtonBar getButtonPanel() {
    return (buttons);
  }

  public AbstractAction getAddAction() {
    return addAction;
  }

  public AbstractAction getDelAction() {
    return delAction;
  }

  public AbstractAction getUpAction() {
    return upAction;
  }

  public AbstractAction getDownAction() {
    return downAction;
  }

  public BrandedTableHandler getBth() {
    return bth;
  }

  public void setBth(BrandedTableHandler bth) {
    this.bth = bth;
  }

  protected void registerActions(boolean doDefault) {
    // Each call replaces any earlier ActionManager with one bound to the current table. With
    // doDefault false, that manager gets no shortcuts.
    am = new ActionManager(table, true);
    if (!doDefault)
      return;

    // Adding 1 adds the Shift mask bit (InputEvent.SHIFT_MASK is 1). Where the menu shortcut key
    // is Ctrl (mask 2), mods is 3, so Add becomes Ctrl+Shift+A.
    int mods = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + 1;

    am.registerAction(addAction, KeyStroke.getKeyStroke(KeyEvent.VK_A, mods));

    // The plain Delete key, with no modifiers, also triggers the delete action.
    am.registerAction(false, delAction, KeyStroke.getKeyStroke(
        KeyEvent.VK_DELETE, 0));

    am.registerAction(delAction, KeyStroke.getKeyStroke(KeyEvent.VK_D, mods));

    am.registerAction(upAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, mods));
    am.registerAction(downAction, KeyStroke
        .getKeyStroke(KeyEvent.VK_DOWN, mods));

    // Double clicking a row does the same as a ctrl-enter
    Action ctrlenter = new AbstractAction("dbl") {
      public void actionPerformed(ActionEvent e) {
        JTable tbl = getTable();
        int row = tbl.getSelectedRow();
        // With no selection, getSelectedRow gives -1, and the handler is not called.
        if (row < 0)
          return;
        int col = tbl.getSelectedColumn();
        if (bth != null)
          bth.dblClick(tbl, row, col);
      } // actionPerformed
    }; // ctrlenter action

    am.registerAction(false, ctrlenter, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
        KeyEvent.CTRL_MASK));

    String tit = Strings.get("lisa.branded.popout.edit");
    // The popout title follows the editable flag, so setEditable must be called before render for
    // the title to match.
    if (!editable)
      tit = Strings.get("lisa.branded.popout.view");
    Action extendedViewAction = PopoutTextView
        .makePopoutTextViewerJTableAction(am, LisaFrame.getManager(), tit,
            table, editable, LisaPrefs
                .getLisaPrefsObj(), true, 80);

    am.registerAction(true, extendedViewAction, KeyStroke.getKeyStroke(
        KeyEvent.VK_L, mods));
  } // registerActions

  public ActionManager getActionManager() {
    return am;
  } // getActionManager

  // ////////////////////////////////////////////////////////////////////////

  private void init() {
    // Each row action first moves the selection to the row under a popup click, then hands the
    // table to the handler. The handler then reads the row from the table's selection.
    addAction = new AbstractAction("Add") {
      public void actionPerformed(ActionEvent e) {
        setRowFromActionEvent(e);
        if (bth != null)
          bth.addRow(table);
      }
    };

    delAction = new AbstractAction("Delete") {
      public void actionPerformed(ActionEvent e) {
        setRowFromActionEvent(e);
        if (bth != null)
          bth.delRow(table);
      }
    };

    upAction = new AbstractAction("Up") {
      public void actionPerformed(ActionEvent e) {
        setRowFromActionEvent(e);
        if (bth != null)
          bth.moveRowUp(table);
      }
    };

    downAction = new AbstractAction("Down") {
      public void actionPerformed(ActionEvent e) {
        setRowFromActionEvent(e);
        if (bth != null)
          bth.moveRowDown(table);
      }
    };

    // Without a bar, buttons stays null and getButtonPanel returns null.
    if (showButtonBar)
      buttons = new TableButtonBar(addAction, delAction, upAction, downAction);
  } // init

  public void setRowFromActionEvent(ActionEvent e) {
    // Button and keyboard events keep the current selection; only popup-menu events retarget it to
    // the row under the last mouse point.
    if (!am.isEventFromPopup(e))
      return;

    Point p = am.getLastMousePoint();
    int row = table.rowAtPoint(p);

    table.getSelectionModel().setSelectionInterval(row, row);
  } // setRowFromActionEvent

  public void render(boolean doBuiltinActions) {
    // A table is created only on the first render with no table preset; with a null model the
    // table is built without one.
    if (table == null) {
      if (model == null)
        table = new ITKOJTables();
      else
        table = new ITKOJTables(model);
    } else {
      table.setModel(model);
    }

    // The list names the columns given to the non-HTML renderer, here only "Value".
    ArrayList cols = new ArrayList();
    cols.add("Value");
    NonHTMLTableCellRenderer.installInTable(table, cols);
    StripedTableCellRenderer.installInTable(table, ClientUtils.LISTCOLOR1,
        ClientUtils.BLACK, ClientUtils.LISTCOLOR2, ClientUtils.BLACK);

    registerActions(doBuiltinActions);
    if (scrollPane == null) // to avoid calling twice and losing your scroll state
      scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // This guard stops repeated render calls from stacking duplicate double-click listeners on the
    // same table, while a replaced table still gets its own listener.
    if (mouseListenedTable != table) {
    mouseListenedTable = table;
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // check if mouse left button click
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
          if (e.getClickCount() == 2) {
            JTable tbl = getTable();
            int row = tbl.rowAtPoint(e.getPoint());
            if (row < 0)
              return;
            int col = tbl.columnAtPoint(e.getPoint());

            if (bth != null)
              bth.dblClick(tbl, row, col);
          } // 2 clicks
        } // left button
      }// mouseclicked
    }); // mouseListener
    }

    // This Swing client property makes the table stop editing when focus leaves it, instead of
    // leaving the edit open.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

    setLayout(new BorderLayout());

    // The title strip is added only for a non-empty title.
    if (title != null && title.length() > 0) {
      JPanel tp = ClientUtils.getTitlePanel(title);
      add(tp, BorderLayout.NORTH);
    }
    add(scrollPane, BorderLayout.CENTER);

    if (showButtonBar)
      add(buttons, BorderLayout.SOUTH);
  } // render

  /**
   * Cancel edit on the editor.
   */
  public static void cancelEditMode(JTable table) {
    // Ends the current edit through stopCellEditing. It returns early when the table is not
    // editing or has no cell editor.
    if (!table.isEditing())
      return;

    TableCellEditor tce = table.getCellEditor();
    if (tce == null)
      return;
    cat.debug("stopping editing...");
    tce.stopCellEditing();
  } // cancelEditMode

  /**
   * Manual harness that shows a one-column table over an in-memory list, plus a button that
   * displays the list's current contents.
   */
  public static void main(String[] args) {
    final JFrame f = new JFrame("BrandedTable tester");
    f.setSize(300, 200);

    final List l = new ArrayList();
    OneColTableModel m = new OneColTableModel("One Column Only, Please", l);
    // The model is also passed as the handler, so the button bar appears and row actions go to the
    // model, with Delete disabled.
    BrandedTable lt = new BrandedTable(m, m, false, "test");
    lt.getDelAction().setEnabled(false);

    lt.render(true);

    f.getContentPane().add(lt,
        BorderLayout.CENTER);

    JButton toStringButton = new JButton("toString");
    toStringButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(f, l.toString());
      } // actionPerformed
    });
    f.getContentPane().add(toStringButton,
        BorderLayout.SOUTH);

    f.setVisible(true);
  } // main
}
