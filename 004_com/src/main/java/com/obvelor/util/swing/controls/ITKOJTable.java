package com.obvelor.util.swing.controls;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table helpers.
 */
public class ITKOJTable {

	/**
	 * How a column width is worked out from its cells.
	 */
	public enum TableColumnWidthType {
		/** the widest cell */
		MAX,
		/** the average cell width over all rows */
		AVE
	}

	/**
	 * Sets the preferred width of a column from the minimum widths of its rendered cells. Null cells
	 * add no width but count in the average. A table without rows is left alone.
	 */
	public static void resizeColumnWidth(JTable table, TableColumn column, TableColumnWidthType type) {
		TableModel model = table.getModel();
		int col = column.getModelIndex();
		int rows = model.getRowCount();
		if (rows == 0)
			return;
		TableCellRenderer renderer = table.getDefaultRenderer(model.getColumnClass(col));
		int longest = 0;
		int sum = 0;
		for (int row = 0; row < rows; row++) {
			Object value = model.getValueAt(row, col);
			if (value == null)
				continue;
			Component cell = renderer.getTableCellRendererComponent(table, value, false, false, row, col);
			int width = cell.getMinimumSize().width;
			longest = Math.max(longest, width);
			sum += width;
		}
		column.setPreferredWidth(type == TableColumnWidthType.MAX ? longest : sum / rows);
	}
}
