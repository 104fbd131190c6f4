/*
 * Recolours a table's cells without replacing its renderers. installInTable wraps each column's
 * renderer. When a cell is painted, the wrapper lets the inner renderer build the component and
 * then sets its background and foreground, chosen by selection and by whether the view row is even
 * or odd. An optional control can give colours for single cells by model row and column. A null
 * from the control falls back to the table's selection colours or to the fixed even and odd
 * colours.
 */
package com.obvelor.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Wraps the renderers of a table so that even and odd rows get their own colours.
 */
public class StripedTableCellRenderer implements TableCellRenderer
{
	private final TableCellRenderer inner;
	private final Color evenBg, evenFg, oddBg, oddFg;
	private final IStripedTableCellRendererControl control;

	public StripedTableCellRenderer( TableCellRenderer inner, Color evenBg, Color evenFg, Color oddBg, Color oddFg,
			IStripedTableCellRendererControl control )
	{
		this.inner = inner;
		this.evenBg = evenBg;
		this.evenFg = evenFg;
		this.oddBg = oddBg;
		this.oddFg = oddFg;
		this.control = control;
	}

	public static void installInTable( JTable table, Color evenBg, Color evenFg, Color oddBg, Color oddFg )
	{
		installInTable(table, evenBg, evenFg, oddBg, oddFg, null);
	}

	/**
	 * Every column's renderer (its own, or the table's default for the column class) is wrapped.
	 * The control, if given, may override the colours per cell.
	 */
	public static void installInTable( JTable table, Color evenBg, Color evenFg, Color oddBg, Color oddFg,
			IStripedTableCellRendererControl control )
	{
		for ( int i = 0; i < table.getColumnCount(); i++ )
		{
			TableColumn tc = table.getColumnModel().getColumn(i);
			TableCellRenderer r = tc.getCellRenderer();
			// Unwrapping a renderer that is already wrapped lets installInTable run again with new
			// colours without nesting wrappers.
			if ( r instanceof StripedTableCellRenderer )
				r = ((StripedTableCellRenderer) r).inner;
			// A column with no renderer of its own is given the table's default for its model
			// column class here, so the wrapper has an inner renderer to call.
			if ( r == null )
				r = table.getDefaultRenderer(table.getModel().getColumnClass(tc.getModelIndex()));
			tc.setCellRenderer(new StripedTableCellRenderer(r, evenBg, evenFg, oddBg, oddFg, control));
		}
	}

	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column )
	{
		Component c = inner.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The control is asked in model coordinates, so its colours stay with a row or column
		// after sorting or moving columns, while the stripes follow the view row.
		int col = table.convertColumnIndexToModel(column);
		int mrow = table.convertRowIndexToModel(row);
		Color bg, fg;
		// Selection wins over the stripes. Otherwise view rows 0, 2 and 4 are even and 1, 3 and 5
		// are odd, so the stripes keep alternating on screen whatever the sort order.
		if ( isSelected )
		{
			bg = pick(control == null ? null : control.getSelectedBackground(mrow, col), table.getSelectionBackground());
			fg = pick(control == null ? null : control.getSelectedForeground(mrow, col), table.getSelectionForeground());
		}
		else if ( row % 2 == 0 )
		{
			bg = pick(control == null ? null : control.getEvenBackground(mrow, col), evenBg);
			fg = pick(control == null ? null : control.getEvenForeground(mrow, col), evenFg);
		}
		else
		{
			bg = pick(control == null ? null : control.getOddBackground(mrow, col), oddBg);
			fg = pick(control == null ? null : control.getOddForeground(mrow, col), oddFg);
		}
		// Both colours are set on every call because the inner renderer may return the same
		// component for every cell, and a colour left from the previous cell would otherwise stay.
		c.setBackground(bg);
		c.setForeground(fg);
		return c;
	}

	private static Color pick( Color first, Color second )
	{
		return first != null ? first : second;
	}
}
