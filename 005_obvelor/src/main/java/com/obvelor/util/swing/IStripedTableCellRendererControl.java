package com.obvelor.util.swing;

import java.awt.Color;

/**
 * Lets a table model pick the colours of single cells of a striped table. A null answer keeps the
 * stripe colour (or the table's selection colour).
 */
public interface IStripedTableCellRendererControl
{
	public Color getEvenBackground(int row, int col);
	public Color getOddBackground(int row, int col);
	public Color getEvenForeground(int row, int col);
	public Color getOddForeground(int row, int col);
	public Color getSelectedBackground(int row, int col);
	public Color getSelectedForeground(int row, int col);
}
