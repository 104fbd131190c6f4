package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table Model rows/columns.
 * On this table we can
 * 	- set headers 
 *  - set rows
 *  - get rows
 *  - get 'current' row selected in table provided
 * 
 */
public abstract class ListListTableModel extends AbstractTableModel implements BrandedTableHandler {
	protected static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.ListListTableModel");

	/**
	 * The lists are held by reference. Changes made to them elsewhere show only after refresh.
	 */
	protected List rows;
	protected List columns;
	boolean editable = true;

	public ListListTableModel() {
		setRowData(new ArrayList());
		setColumnHeaders(new ArrayList());
	}

	public ListListTableModel(List columns, List rows) {
		setRowData(rows);
		setColumnHeaders(columns);
	}

	public void setEditable(boolean editable) {
	    this.editable = editable;
	}
	
	/**
	 * Sets the table all of rows 
	 * 
	 * @param d row data
	 */
	public void setRowData(List d) {
		rows = d;
		refresh();
	}

	/**
	 * Set the column headers 
	 * 
	 * @param c list of column headers
	 */
	public void setColumnHeaders(List c) {
		columns = c;
		fireTableStructureChanged();
	}

	/** 
	 * @return row data passed
	 */
	public List getRowData() {
		return rows;
	}

	/** 
	 * Causes a refresh of model - forces table to redraw
	 */
	public void refresh() {
		fireTableDataChanged();
	}

	/**
	 * @param curOfThisView pass in currently selected table control
	 * @return 'current' or selected row if appropriate
	 */
	public Object getCurrentRow(JTable curOfThisView) {
		// A selected row of -1 means no selection, and then null is returned.
		int row = curOfThisView.getSelectedRow();
		if (row < 0) return null;
		else return (rows.get(row));
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * Clamps the row into the table. For example, -1 becomes 0, and 5 in a 3-row table becomes 2.
	 */
	private void setCurRowInView(JTable t, int row) {
		if (row < 0) row = 0;
		if (row > (getRowCount() - 1)) row = getRowCount() - 1;
		if (row < 0) return;
		t.setEditingRow(row);
		t.setRowSelectionInterval(row, row);
	}

	/**
	 * Called to delete the most recently selected row.
	 * @param curOfThisView cur table asking this stuff
	 */
	public void delRow(JTable curOfThisView) {
		// Deleting the last row moves the selection up. With 3 rows, deleting row 2 leaves 2 rows,
		// so row 1 is selected.
		int row = curOfThisView.getSelectedRow();
		if (row > -1) delRow(row);
		if (row == getRowCount()) row--;
		if (row < 0) return;
		setCurRowInView(curOfThisView, row);
	}

	public void delRow(int row) {
		rows.remove(row);
		fireTableDataChanged();
	}

	/**
	 * The selection follows the moved row. At row 0 the target -1 is clamped back to 0.
	 */
	public void moveRowUp(JTable curOfThisView) {
		int row = curOfThisView.getSelectedRow();
		moveRowUp(row);
		setCurRowInView(curOfThisView, row - 1);
	}

	/**
	 * No selection, or the first row, leaves the list unchanged.
	 */
	public void moveRowUp(int row) {
		if (row == -1 || row == 0) return;
		Object o = rows.get(row);
		rows.remove(row);
		rows.add(row - 1, o);
		fireTableDataChanged();
	}

	public void moveRowDown(JTable curOfThisView) {
		int row = curOfThisView.getSelectedRow();
		moveRowDown(row);
		setCurRowInView(curOfThisView, row + 1);
	}

	public void moveRowDown(int row) {
		// No selection, or the last row, leaves the list unchanged.
		if (row == -1 || row == rows.size() - 1) return;
		Object o = rows.get(row);
		rows.remove(row);
		rows.add(row + 1, o);
		fireTableDataChanged();
	}	
	
	/**
	 * Every column reports String. The class is looked up once and cached.
	 */
	static Class stringClass;
	public Class getColumnClass(int col) {
		return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
	}
	
	/**
	 * The flag applies to every cell alike.
	 */
	public boolean isCellEditable(int row, int col) {
	    return editable;
	}
	
	/**
	 * An out-of-range index or a non-String header gives the fallback label.
	 */
	public String getColumnName(int col) {
		try {
			return (String)columns.get(col);
		} catch (Exception ex) {
			return Strings.get("dynexec.lltm.naMsg");
		}
	}
	
	/**
	 * A missing class is rethrown as NoClassDefFoundError, keeping the original exception as its
	 * cause.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
	}
}
