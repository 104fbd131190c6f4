package com.obvelor.util.swing;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the entries of a prefill list. Entries that come from properties or a static list
 * (which the maintenance dialog cannot delete) are shown in italics.
 */
public class PrefillComboCellRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus )
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		boolean fixed = value instanceof PrefillEntry && ((PrefillEntry) value).timestamp == PrefillEntry.FOREVER;
		setFont(list.getFont().deriveFont(fixed ? Font.ITALIC : Font.PLAIN));
		return this;
	}
}
