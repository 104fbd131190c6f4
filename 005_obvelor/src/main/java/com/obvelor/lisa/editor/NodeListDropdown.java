package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.NamedObject;
import com.obvelor.lisa.test.TestCase;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Picks one of the steps of a test by name.
 */
public class NodeListDropdown extends JPanel {

	private JComboBox combo = new JComboBox();
	private boolean addBlank;
	private boolean addEndAndFail;

	/**
	 * @param addBlank      offer an empty choice, meaning no step
	 * @param addEndAndFail offer the end and fail steps too
	 */
	public NodeListDropdown(boolean addBlank, boolean addEndAndFail) {
		super(new BorderLayout());
		this.addBlank = addBlank;
		this.addEndAndFail = addEndAndFail;
		add(combo, BorderLayout.CENTER);
		setList(null);
	}

	public JComboBox getComboBox() {
		return combo;
	}

	/**
	 * Replaces the choices without firing action events, keeping the choice made if it is still
	 * offered.
	 *
	 * @param nodes step names, or objects that have one
	 */
	public void setList(Collection nodes) {
		Object sel = combo.getSelectedItem();
		DefaultComboBoxModel m = new DefaultComboBoxModel();
		if (addBlank)
			m.addElement("");
		if (nodes != null)
			for (Iterator i = nodes.iterator(); i.hasNext();) {
				Object n = i.next();
				m.addElement(n instanceof NamedObject ? ((NamedObject) n).getName() : String.valueOf(n));
			}
		if (addEndAndFail) {
			m.addElement(TestCase.END_NODE);
			m.addElement(TestCase.FAIL_NODE);
		}
		if (sel != null && m.getIndexOf(sel) > -1)
			m.setSelectedItem(sel);
		combo.setModel(m);
	}

	/**
	 * @param name a step name; one not in the list is added
	 */
	public void setCurrentNodeName(String name) {
		combo.setSelectedItem(name);
		if (!name.equals(combo.getSelectedItem())) {
			combo.addItem(name);
			combo.setSelectedItem(name);
		}
	}

	/**
	 * @return the chosen step name, or null for the empty choice
	 */
	public String getCurrentNodeName() {
		Object o = combo.getSelectedItem();
		return o == null || o.toString().length() == 0 ? null : o.toString();
	}
}
