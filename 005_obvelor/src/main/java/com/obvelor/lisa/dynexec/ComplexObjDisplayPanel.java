/*
 * Shows a fixed array of Callables as a BrandedTable backed by a CallTableModel, built once by
 * setup() from either constructor. The selected call is read back through the model and set by
 * finding the call in the array. Tooltips look up the call by table row in the same array, so row
 * order is taken to match array order. The delete, up and down actions are always disabled. The
 * add action either becomes an "invoke" button with a play icon or is disabled.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.ResourceLoader;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.javadoc.MethodDoc;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * JPanel that shows the currently available calls on a ComplexObj
 * 
 *
 */
public class ComplexObjDisplayPanel extends JPanel {
	Callable calls[];
	BrandedTable availCalls;  // available calls
	CallTableModel availModel;
	
	/**
	 * setup() reads this flag, so it must be assigned before setup() runs.
	 */
	boolean showInvokeButton = true;
	
	/**
	 * create new ComplexObjDisplayPanel
	 * 
	 *
	 */
	public ComplexObjDisplayPanel(Callable calls[]) {
		this.calls = calls;
		setup();
	}

	/**
	 * 
	 *
	 * @param calls
	 * @param showInvoke
	 */
	public ComplexObjDisplayPanel(Callable calls[], boolean showInvoke) {
		// Assigned before setup() because setup() chooses the button layout from it.
		this.showInvokeButton = showInvoke;
		this.calls = calls;
		setup();
	}

	/**
	 * the table of available calls
	 * 
	 *
	 * @return BrandedTable
	 */
	public BrandedTable getTable() {
		return availCalls;
	}
	
	/**
	 * 
	 *
	 * @return Call selected
	 */
	public Callable getCurrentCall() {
		return availModel.getCurrentCall(availCalls.getTable());
	}
	
	/**
	 * 
	 *
	 * @param call
	 */
	public void setCurrentCall(Callable call) {
		// Matches by identity (==), not equals(), and the last matching index wins. A call that is
		// not in the array leaves the selection unchanged.
		int index = -1;
		for (int i=0;i<calls.length;i++) {
			Callable c = calls[i];
			if (c == call) 
				index = i;
		}
		if (index == -1)
			return;
		availCalls.getTable().getSelectionModel().setSelectionInterval(index, index);
	}

	// /////////////////////////////////////////////////////////////////////////////
	
	private void setup() {
		setLayout(new BorderLayout(0, 0));
		
		// The model is given a list copy of the array, in the same order, which keeps row i
		// matched with calls[i] for the tooltip lookup.
		ArrayList list = new ArrayList();
		for (int i=0;i<calls.length;i++) {
			Callable call = calls[i];
			list.add(call);
		}
		
		availModel = new CallTableModel(list);
		if (showInvokeButton) {
			availCalls = new BrandedTable(availModel, false, Strings.get("dynexec.codp.availcalls"), true);
			availCalls.getButtonPanel().setAddTT(Strings.get("dynexec.codp.invokeTT"));
			availCalls.getButtonPanel().setAddIcon(new ImageIcon(ResourceLoader.loadImage(Strings.get("icon.play", "doc.gif"))));
		}
		else {
			availCalls = new BrandedTable(availModel, false, Strings.get("dynexec.codp.availcalls"), false);
			availCalls.getAddAction().setEnabled(false);
		}
		// The list is read-only here: rows cannot be removed or reordered.
		availCalls.getDelAction().setEnabled(false);
		availCalls.getUpAction().setEnabled(false);
		availCalls.getDownAction().setEnabled(false);
		
		// we want the JTable to return JavaDoc as tip text
		JTable table = new JTable() {
			public String getToolTipText(MouseEvent event) {
				JTable table = availCalls.getTable();
				int row = table.rowAtPoint(event.getPoint());
				// rowAtPoint gives -1 outside any row. The length check keeps the lookup inside
				// the array.
				if (row != -1 && row < calls.length) {
					Callable call = calls[row];
					if (call == null) {
						return null;
					}
					MethodDoc md = call.getMethodInfo();
					if (md != null) {
						return md.getFullJavaDocHTML();
					}
				}
				return null;
			}
		};
		availCalls.setTable(table);
	
		availCalls.render(false);
		
		SwingMisc.resizeTableColumnWidth(availCalls.getTable(), 0, true);
		SwingMisc.resizeTableColumnWidth(availCalls.getTable(), 1, false);

		add(availCalls, BorderLayout.CENTER);
	}	

}
