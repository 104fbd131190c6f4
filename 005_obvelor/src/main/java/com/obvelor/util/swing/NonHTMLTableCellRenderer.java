/*
 * Keeps table cells from being rendered as HTML. setText adds a leading space to any text that
 * starts with "<". The two static installers put a new renderer of this kind on columns: either on
 * every column whose renderer is null or a JLabel, or only on the columns whose header text is in
 * the given list.
 */
package com.obvelor.util.swing;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NonHTMLTableCellRenderer extends DefaultTableCellRenderer
{
	protected static Log log = LogFactory.getLog(
			NonHTMLTableCellRenderer.class.getName()
			);

	public void setText( String text )
	{
		// a leading space keeps Swing from rendering the text as HTML
		if ( text.indexOf("<") == 0 )
			super.setText(" "+text);
		else
			super.setText(text);
	}

	public static void installInTable( JTable table )
	{
		TableColumn tc = null;
		int columns = table.getColumnCount();
		if ( columns == 0 )
			log.warn("There were no columns to install into.  HTML could cause UI renderring errors.");
		TableCellRenderer targetRenderer = null;
		for( int i=0;i<columns;i++ )
		{
			tc = table.getColumnModel().getColumn(i);
			targetRenderer = tc.getCellRenderer();
			// A null renderer means the column uses the table's default renderer. Null and any
			// JLabel-based renderer are replaced, and other renderer kinds are left alone.
			if ( targetRenderer == null || targetRenderer instanceof JLabel )
				tc.setCellRenderer(new NonHTMLTableCellRenderer());
		}
	}

	public static void installInTable( JTable table, ArrayList cols )
	{
		if ( cols == null )
			return;

		TableColumn tc = null;
		int columns = table.getColumnCount();
		String name = null;
		for( int i=0;i<columns;i++ )
		{
			tc = table.getColumnModel().getColumn(i);
			// Columns match by the toString of their header value, so cols should hold header
			// texts. A null cols list leaves every column untouched.
			if ( cols.contains(tc.getHeaderValue().toString()) )
				tc.setCellRenderer(new NonHTMLTableCellRenderer());
		}
	}
}
