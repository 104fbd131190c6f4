/*
 * Shows a list of calls as a read-only two-column Swing table of return type and signature, and
 * lets a JTable's selected row drive deleting and reordering entries. Edits go straight to the
 * list passed in, so the caller sees them. Each edit fires a full data-changed event, then the
 * JTable variants reselect a row clamped into range.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.StrUtil;
import com.obvelor.util.javadoc.JavaDocUtils;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>CallTableModel</code> is a <code>AbstractTableModel</code>
 * describing <code>Call</code>s
 * 
 */
public class CallTableModel
  extends AbstractTableModel
  implements BrandedTableHandler {
  
  /**
   *  a very useful and commonly used Log variable
   */
  protected static Log cat = LogFactory
      .getLog("com.obvelor.lisa.dynexec.CallTableModel");

  /**
   * Filled once at class load; the order must match RETURN_COL and METHOD_COL.
   */
  static String[] COL_NAMES;
  static {
    COL_NAMES = new String[] {Strings.get("dynexec.calltablemodel.rettype"),
        Strings.get("dynexec.calltablemodel.method")};
  }
  
  static final int RETURN_COL = 0;
  static final int METHOD_COL = 1;
  
  static Class[] COL_CLASSES = {String.class, String.class};

  private List calls;

  public CallTableModel(List calls) {
    this.calls = calls;
  }
  
  public void setCalls(List calls) {
    this.calls = calls;
    refresh();
  }
  
  public List getCalls() {
    return calls;
  }

  public void refresh() {
    fireTableDataChanged();
  }

  /**
   * Uses the selected view row directly as the list index and returns null when nothing is
   * selected.
   */
  public Callable getCurrentCall(JTable curOfThisView) {
    int row = curOfThisView.getSelectedRow();
    if (row ==  -1) return null;
    
    return (Callable) calls.get(row);
  }

  public int getRowCount() {
    return calls.size();
  }
  
  public int getColumnCount() {
    return COL_NAMES.length;
  }

  public Class getColumnClass(int col) {
    return COL_CLASSES[col];
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }
  
  public String getColumnName(int col) {
    return COL_NAMES[col];
  }
  
  /**
   * Any failure, such as an element that is not a Callable, is logged and shown as an empty cell.
   */
  public Object getValueAt(int row, int col) {
    try {
      Callable call = (Callable) calls.get(row);

      switch (col) {
        case RETURN_COL:  return JavaDocUtils.getNiceClassName(call.getReturnClass());
        // Constructors keep their full display string; for methods the leading return type is
        // dropped because RETURN_COL already shows it.
        case METHOD_COL:  if(call instanceof Ctor) {
            return call.toDisplayString();
        } else {
            return noReturnOf(call.toDisplayString());}
        default:
          return Strings.get("dynexec.calltablemodel.naMsg");
      }
    }
    catch (Exception ex) {
      cat.info(Strings.get("dynexec.calltablemodel.badgetparamvalue"), ex);
      return "";
    }
  }

  /**
   * Strips everything up to the first space, so "int size()" becomes "size()"; a string with no
   * space is returned unchanged.
   */
  private String noReturnOf(String fullSig) {
    fullSig = StrUtil.safeString(fullSig);
    int space = fullSig.indexOf(' ');
    
    if (space != -1  &&  space != fullSig.length()) {
      fullSig = fullSig.substring(space + 1);
    }
    
    return fullSig;
  }

  public void setValueAt(Object aValue, int row, int col) {
    return;
  }

  /**
   * Clamps the row into 0..rowCount-1; an empty table leaves the selection untouched.
   */
  private void setCurRowInView(JTable t, int row) {
    if (row < 0) row = 0;
    if (row > getRowCount() - 1) row = getRowCount() - 1;
    if (row < 0) return;
    t.setEditingRow(row);
    t.setRowSelectionInterval(row, row);
  }

  public void delRow(JTable curOfThisView) {
    int row = curOfThisView.getSelectedRow();
    if (row > -1) {
      delRow(row);
    }
    
    // Deleting the last row leaves row equal to the new count, so step back to select the new last
    // row: with 3 rows, deleting row 2 reselects row 1.
    if (row == getRowCount()) row--;
    if (row < 0) return;

    setCurRowInView(curOfThisView, row);
  }

  public void delRow(int row) {
    calls.remove(row);
    fireTableDataChanged();
    return;
  }

  public void moveRowUp(JTable curOfThisView) {
    int row = curOfThisView.getSelectedRow();
    moveRowUp(row);
    // At row 0 the move is a no-op and -1 clamps back to 0, keeping the first row selected.
    setCurRowInView(curOfThisView, row - 1);
  }
  
  /**
   * Removing and reinserting one slot earlier swaps the entry with its upper neighbour.
   */
  public void moveRowUp(int row) {
    if (row == -1 || row == 0) return;
    
    Object o = calls.get(row);
    calls.remove(row);
    calls.add(row - 1, o);
    
    fireTableDataChanged();
  }

  public void moveRowDown(JTable curOfThisView) {
    int row = curOfThisView.getSelectedRow();
    moveRowDown(row);
    setCurRowInView(curOfThisView, row + 1);
  }
  
  public void moveRowDown(int row) {
    if (row == -1 || row == calls.size()-1) return;
    
    Object o = calls.get(row);
    calls.remove(row);
    calls.add(row + 1, o);
    
    fireTableDataChanged();
  }

  public void addRow(JTable currentOfTable) {
  }

  public void dblClick(JTable onTable, int row, int col) {
  }
}
