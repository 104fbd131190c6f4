package com.obvelor.lisa.dynexec;

import javax.swing.JTable;

/**
 * Handles the row actions of a {@link BrandedTable}.
 *
 * @see BrandedTableHandlerAdapter
 */
public interface BrandedTableHandler {

	void addRow(JTable currentOfTable);

	void delRow(JTable currentOfTable);

	void moveRowUp(JTable currentOfTable);

	void moveRowDown(JTable currentOfTable);

	void dblClick(JTable onTable, int row, int col);
}
