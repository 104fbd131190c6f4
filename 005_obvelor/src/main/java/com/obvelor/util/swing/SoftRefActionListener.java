package com.obvelor.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.SoftReference;

/**
 * An ActionListener that holds its target by soft reference, so that registering it (for example
 * as a keyboard action) does not keep the target alive. Once the target is gone, events are
 * ignored.
 */
public abstract class SoftRefActionListener implements ActionListener
{
	private SoftReference<Object> target = new SoftReference<Object>(null);

	public void setTarget( Object target )
	{
		this.target = new SoftReference<Object>(target);
	}

	public void actionPerformed( ActionEvent e )
	{
		Object t = target.get();
		if ( t != null )
			actionPerformed(t, e);
	}

	/**
	 * Called with the target while it is still reachable.
	 */
	public abstract void actionPerformed( Object target, ActionEvent e );
}
