package com.obvelor.lisa.gui;

import com.obvelor.util.ParameterList;
import com.obvelor.util.ParametersTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A key/value table that edits a parameter list in place.
 */
public class ParametersJTablePanel extends JPanel {

	private ParametersTableModel model = new ParametersTableModel();
	private JTable table = new JTable(model);

	/**
	 * @param editKeys whether the keys may be changed too, or only the values
	 */
	public ParametersJTablePanel(boolean editKeys) {
		super(new BorderLayout());
		model.setEditable(editKeys, editKeys, true);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void setParameters(ParameterList pl) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		model.setParameters(pl);
	}
}
