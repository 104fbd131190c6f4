package com.obvelor.util.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A right-aligned row with an OK and a Cancel button. It records which of them was pressed last;
 * until OK is pressed it counts as cancelled, so closing the window also cancels.
 */
public class OkCancelPanel extends JPanel
{
	private final JButton ok = new JButton("OK");
	private final JButton cancel = new JButton("Cancel");
	private boolean canceled = true;

	public OkCancelPanel()
	{
		this(null);
	}

	/**
	 * @param al if not null, told of a press on either button
	 */
	public OkCancelPanel( ActionListener al )
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) { canceled = false; }
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e ) { canceled = true; }
		});
		if ( al != null )
		{
			ok.addActionListener(al);
			cancel.addActionListener(al);
		}
		add(ok);
		add(cancel);
	}

	public JButton getOk()
	{
		return ok;
	}

	public JButton getCancel()
	{
		return cancel;
	}

	public boolean isCanceled()
	{
		return canceled;
	}
}
