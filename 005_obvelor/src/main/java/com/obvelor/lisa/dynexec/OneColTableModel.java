/*
 * A single-column table model over the inherited rows list, where each row holds one value and the
 * column index is ignored.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;

import java.util.List;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OneColTableModel extends ListListTableModel {
  protected static Log cat =
    LogFactory.getLog("com.obvelor.lisa.dynexec.OneColTableModel");

  public OneColTableModel() {
    ;
  }

  public OneColTableModel(String column, List rows) {
    columns.add(column);
    setRowData(rows);
  }

  /**
   * After appending, the view's editing row and selection both move to the new last row.
   */
  public void addRow(JTable updateThisView, Object t) {
    addRow(t);
    updateThisView.setEditingRow(getRowCount()-1);
    updateThisView.setRowSelectionInterval(getRowCount()-1, getRowCount()-1);
  }

  /**
   * Any open edit is cancelled before the row count changes, and then an empty string is appended.
   */
  public void addRow(JTable toThisView) {
    BrandedTable.cancelEditMode(toThisView);
    addRow(toThisView, new String());
  }

  public void addRow(Object t) {
    // A null value is stored as an empty string.
    if (t == null)
      t = new String();
    rows.add(t);
    fireTableDataChanged();
  }

  /**
   * The column is ignored, and an out-of-range row reads as "".
   */
  public Object getValueAt(int row, int col) {
    try {
      return rows.get(row);
    } catch (Exception ex) {
    }

    return "";
  }

  public void setValueAt(Object aValue, int row, int col) {
    try {
      // Writes past the end of the list are dropped with a debug log.
      if (rows.size() <= row) {
        cat.debug("Ignoring attempt to assign value to non-existent row");
        return;
      }
      rows.set(row, aValue);
      fireTableCellUpdated(row, col);
    }
    catch(Throwable tw) {
      cat.error(Strings.get("dynexec.onecoltm.badsetval"), tw);
    }
  }

  public void dblClick(JTable onTable, int row, int col) {}
}
