package com.obvelor.util.swing;

import com.obvelor.util.GenericEventSink;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Calls a listener once, when a component is first showing on screen (at once if it already
 * is). The listener receives the component.
 */
public class OnceShowingCallback implements HierarchyListener
{
	private final Component c;
	private final GenericEventSink.Listener l;

	private OnceShowingCallback( Component c, GenericEventSink.Listener l )
	{
		this.c = c;
		this.l = l;
	}

	public static void addOnceShowingCallback( Component c, GenericEventSink.Listener l )
	{
		if ( c.isShowing() )
		{
			l.eventReceipt(c);
			return;
		}
		c.addHierarchyListener(new OnceShowingCallback(c, l));
	}

	public void hierarchyChanged( HierarchyEvent e )
	{
		if ( (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && c.isShowing() )
		{
			c.removeHierarchyListener(this);
			l.eventReceipt(c);
		}
	}
}
