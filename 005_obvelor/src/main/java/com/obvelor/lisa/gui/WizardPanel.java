package com.obvelor.lisa.gui;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Runs its steps one after the other in a modal dialog. The steps share the state map.
 */
public class WizardPanel extends JPanel {

	private List steps = new ArrayList();
	private Map state = new HashMap();
	private int current = -1;
	private boolean finished;
	private JDialog dlg;
	private JPanel header = new JPanel(new BorderLayout());
	private JPanel body = new JPanel(new BorderLayout());
	private JButton backB = new JButton(Strings.get("wizard.backB"));
	private JButton nextB = new JButton(Strings.get("wizard.nextB"));
	private JButton finishB = new JButton(Strings.get("wizard.finishB"));

	public WizardPanel() {
		super(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancelB = new JButton(Strings.get("wizard.cancelB"));
		buttons.add(backB);
		buttons.add(nextB);
		buttons.add(finishB);
		buttons.add(cancelB);
		add(buttons, BorderLayout.SOUTH);
		backB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show(current - 1);
			}
		});
		nextB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next(false);
			}
		});
		finishB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next(true);
			}
		});
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});
	}

	public void addPanel(WizardStep step) {
		steps.add(step);
	}

	/**
	 * The state the steps hand on to each other.
	 */
	public Map getState() {
		return state;
	}

	/**
	 * Saves the current step and moves to the next one; past the last step, or with finish, the
	 * wizard ends as done. A step whose save fails stays.
	 */
	public void next(boolean finish) {
		if (!((WizardStep) steps.get(current)).save())
			return;
		if (finish || current == steps.size() - 1) {
			finished = true;
			dlg.dispose();
		} else
			show(current + 1);
	}

	private void show(int step) {
		current = step;
		WizardStep ws = (WizardStep) steps.get(step);
		ws.activate();
		header.removeAll();
		header.add(ws.getHeaderComponent(), BorderLayout.CENTER);
		body.removeAll();
		body.add(ws, BorderLayout.CENTER);
		backB.setEnabled(step > 0);
		nextB.setEnabled(step < steps.size() - 1);
		SwingMisc.repaintContainer(this);
	}

	/**
	 * Shows the wizard in a modal dialog from its first step.
	 *
	 * @return true if the user went through to the end, false if cancelled
	 */
	public boolean doDialogWiz(Component owner, String title) {
		Container[] par = SwingMisc.findParentFrameOrDlg(owner);
		if (par[1] != null)
			dlg = new JDialog((Dialog) par[1], title, true);
		else
			dlg = new JDialog((Frame) par[0], title, true);
		dlg.getContentPane().add(this);
		finished = false;
		show(0);
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		dlg.setVisible(true);
		return finished;
	}
}
