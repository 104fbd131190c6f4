/*
 * Swing panel that edits an ArrayObj: a text field naming the property that receives the array
 * size, a list of element DynObjects and, unless built compact, a side panel editing the selected
 * element. setObject must be called first; through setup it builds the layout and the list editor,
 * then hands that editor the ArrayObj's element list. The list editor calls back into the
 * ListEditorHandler methods to render, create, show and save elements. Additions and deletions are
 * reported on the array's event sink one Swing timer tick later.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.ListEditorHandler;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.Pulse;
import com.obvelor.util.PulseCallback;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.OnceShowingCallback;
import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArrayEditor extends DynObjectEditorBase implements ListEditorHandler
{
	private static Log cat = LogFactory.getLog(ArrayEditor.class);

	/**
	 * When false, no element editor is placed, so setNewEditor does nothing, save skips the
	 * element editor and isEditorValid returns null.
	 */
	private boolean showObjEditor = true; // showObj is the default

	ArrayObj ourObj;

	TestNodeInfo tni = null;

	/**
	 * Created anew by setup, so it exists only after setObject has run setup.
	 */
	ListEditorTrackDeletes le;

	JPanel editorPanel;

	FullDynExecEditor editor = null;

	JTextField propTF = new ITKOTextField(10);

	private FocusListener propFocusListener = null;

	public ArrayEditor()
	{
		this(true);
	}

	public ArrayEditor(boolean showObjEditor)
	{
		this.ourObj = null;
		this.showObjEditor = showObjEditor;
	}

	public void setObject(TestNodeInfo tni, DynObject d)
	{
		// A DynObject that is not an ArrayObj fails here with a ClassCastException.
		this.ourObj = (ArrayObj) d;
		this.tni = tni;

		// create an editor for the element
		DynObject td = DynObject.makeDynObjectOf(ourObj.getElementClass(), null, null);
		// Starts on a new element-class object; displayInEditor later points this same editor at
		// the element the user picks.
		editor = new FullDynExecEditor(tni, td);

		setup();

		// setup has just placed the placeholder panel; this swaps it at once for the element
		// editor.
		setNewEditor(editor); // put this editor in the editor panel

		this.propTF.setText(ourObj.getArraySizeProp() == null ? "" : ourObj.getArraySizeProp());

		this.le.setList(this.ourObj.getArrayValues());
	}

	public DynObject getObject()
	{
		return ourObj;
	}

	/**
	 * Remembers what is in editorPanel so the next editor replaces it rather than being added
	 * beside it in the same CENTER slot.
	 */
	private JPanel lastEditor = null;

	private void setNewEditor(JPanel editor)
	{
		if (!this.showObjEditor)
			return;

		if (this.lastEditor != null)
			editorPanel.remove(this.lastEditor);
		editorPanel.add(editor, BorderLayout.CENTER);

		this.lastEditor = editor;
	}

	private JPanel doSomethingPanel = null;

	private void setSelectSomethingEditor()
	{
		// Built once on first use and reused on later calls.
		if (doSomethingPanel == null)
		{
			doSomethingPanel = new JPanel(new BorderLayout());
			doSomethingPanel.add(new JLabel(Strings.get("arrayeditor.selElementorPlusL")), BorderLayout.CENTER);

			doSomethingPanel.setBorder(Borders.createGroupBox(Strings.get("arrayeditor.infoT"), 0, 0, 0, 0));
		}
		setNewEditor(doSomethingPanel);
	}

	private void setup()
	{
		// Clears the previous layout so a second setObject rebuilds the panel instead of adding to
		// it.
		removeAll();

		setLayout(new BorderLayout());

		// do top
		JPanel top = new JPanel(new GridBagLayout());
		GridBagHelper.addRow2GB(top, Strings.get("arrayeditor.sizeInProp") + " ", propTF);

		add(top, BorderLayout.NORTH);

		// propTF is created once with the editor, so the old listener is removed to keep repeated
		// setup calls from stacking listeners.
		if (propFocusListener != null)
			propTF.removeFocusListener(propFocusListener);
		propTF.addFocusListener(propFocusListener = new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}

			// Writes the size-property name back as soon as focus leaves the field, without
			// waiting for save.
			public void focusLost(FocusEvent e)
			{
				if (ArrayEditor.this.ourObj != null)
					ArrayEditor.this.ourObj.setArraySizeProp(ArrayEditor.this.propTF.getText());
			}
		});

		editorPanel = new JPanel(new BorderLayout());
		this.le = new ListEditorTrackDeletes(this, Strings.get("arrayeditor.arelems"), editorPanel);

		if (this.showObjEditor)
		{
			setSelectSomethingEditor(); // fill in an editor
			final JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, le, editorPanel);
			jsp.setDividerSize(10);
			// A proportional divider location only takes effect on a pane that is on screen, so
			// the one-third split is applied when the panel first shows.
			OnceShowingCallback.addOnceShowingCallback(this, new GenericEventSink.Listener()
			{
				public void eventReceipt(Object event)
				{
					jsp.setDividerLocation(0.33);
				}
			});
			add(jsp, BorderLayout.CENTER);
			jsp.setDividerLocation(0.5);
		}
		else
			add(le, BorderLayout.CENTER);
	}

	public void save()
	{
		if(this.editor!=null && this.showObjEditor)
			this.editor.save();
		if (ourObj != null)
			ourObj.setArraySizeProp(propTF.getText());
	}

	public String isEditorValid()
	{
		if(this.editor!=null&&this.showObjEditor)
			return this.editor.isEditorValid();
		return null;
	}

	public void displayInEditor(Object o)
	{
		try
		{
			DynObject d = (DynObject) o;
			// Before setObject, editor is null; the resulting exception is caught and logged like
			// a bad cast.
			this.editor.setObject(tni, d);
		}
		catch (Exception ex)
		{
			cat.error(Strings.get("arrayeditor.displayerror"), ex);
		}
	}

	public String makeLE(Object o)
	{
		if (o == null)
			return "";
		DynObject d = (DynObject) o;
		return d.toDisplayString();
	}

	public Object newOne()
	{
		final DynObject d = DynObject.makeDynObjectOf(this.ourObj.getElementClass(), this.tni, this);
		d.setEventSink(this.ourObj.getEventSink());
		// Runs after this method has returned d to the list editor; getValue rebuilds the array
		// value from the element list before listeners hear of the addition.
		Pulse.addOneTimerSwing(1, new PulseCallback()
		{
			public void pulse()
			{
				try
				{
					ArrayEditor.this.ourObj.getValue(); // make sure we do this first
					ArrayEditor.this.ourObj.fireElementAddedEvent(d);
				}
				catch (DynExecEx ex)
				{
					cat.debug("Error setting up to notify of new Array Element", ex);
				}
			}
		});
		return d;
	}

	public void saveFromEditor(Object o)
	{
		if (this.editor == null)
			return;
		// The element passed in is ignored; the element editor and the size property are saved as
		// a whole.
		this.save();
	}

	public void deletedElement(final DynObject d)
	{
		// With no array loaded there is no event sink to notify.
		if (this.ourObj == null)
			return;

		Pulse.addOneTimerSwing(1, new PulseCallback()
		{
			public void pulse()
			{
				try
				{
					ArrayEditor.this.ourObj.getValue(); // make sure we do this first
					ArrayEditor.this.ourObj.fireElementRemovedEvent(d);
				}
				catch (DynExecEx ex)
				{
					cat.debug("Error setting up to notify of removed Array Element", ex);
				}
			}
		});
	}

}
