/*
 * Implements every BrandedTableHandler callback as an empty method, so a subclass overrides only
 * the table events it needs.
 */
package com.obvelor.lisa.dynexec;

import javax.swing.JTable;

/**
 * Designed to handle events from a BrandedTable.
 */
public class BrandedTableHandlerAdapter implements BrandedTableHandler {
  public void addRow(JTable currentOfTable) {}

  public void delRow(JTable currentOfTable) {}

  public void moveRowUp(JTable currentOfTable) {}

  public void moveRowDown(JTable currentOfTable) {}

  public void dblClick(JTable onTable, int row, int col) {}
}
