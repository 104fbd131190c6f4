package com.obvelor.lisa.editor;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.Borders;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a list in place: shows its elements, adds and deletes them, and hands the selected one to
 * the handler's editor.
 */
public class ListEditor extends JPanel {

	private ListEditorHandler handler;
	private List list;
	private DefaultListModel model = new DefaultListModel();
	private JList jlist = new JList(model);
	private Object current;

	/**
	 * @param editor the component where the handler shows the selected element; it lays it out
	 *               itself
	 */
	public ListEditor(ListEditorHandler handler, String title, Component editor) {
		super(new BorderLayout());
		this.handler = handler;
		setBorder(Borders.createGroupBox(title));
		add(new JScrollPane(jlist), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton addB = new JButton(Strings.get("listeditor.addB"));
		JButton delB = new JButton(Strings.get("listeditor.delB"));
		buttons.add(addB);
		buttons.add(delB);
		add(buttons, BorderLayout.SOUTH);
		addB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addElement();
			}
		});
		delB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delElement();
			}
		});
		jlist.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					selectionChanged();
			}
		});
	}

	public void setList(List l) {
		list = l;
		current = null;
		model.clear();
		for (int i = 0; i < l.size(); i++)
			model.addElement(this.handler.makeLE(l.get(i)));
	}

	/**
	 * @return the selected element, or null
	 */
	public Object getCurrElement() {
		int i = jlist.getSelectedIndex();
		return i < 0 ? null : list.get(i);
	}

	/**
	 * Saves the element that was shown and shows the selected one.
	 */
	private void selectionChanged() {
		int old = list.indexOf(current);
		if (old > -1) {
			handler.saveFromEditor(current);
			model.set(old, handler.makeLE(current));
		}
		current = getCurrElement();
		if (current != null)
			handler.displayInEditor(current);
	}

	protected void addElement() {
		Object o = handler.newOne();
		if (o == null)
			return;
		list.add(o);
		model.addElement(handler.makeLE(o));
		jlist.setSelectedIndex(list.size() - 1);
	}

	/**
	 * Removes the selected element from the list.
	 */
	protected void delElement() {
		int i = jlist.getSelectedIndex();
		if (i < 0)
			return;
		current = null;
		list.remove(i);
		model.remove(i);
	}
}
