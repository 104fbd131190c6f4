/*
 * setParameterList rebuilds the panel. For each parameter it picks an editor class or instance by
 * the parameter's type, and render puts that editor's left, center and right components into three
 * one-column grids, so each parameter gets an aligned row. StringBuffer-typed parameters are held
 * back and drawn as text areas in a second set of grids. Every editor built is kept in editors,
 * and isEditorValid, refresh and save walk that list. Editor and type classes are looked up by
 * name on first use and cached in static fields shared by all panels.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;

/**
 * <code>ParameterPanel</code> If you place a ParameterList in here, it draws the rows out for you,
 * choosing an editor for each parameter from its type.
 * 
 * When using, be sure to call <code>isEditorValid()</code> and <code>save()</code> to continue.
 * 
 */
public class ParameterPanel extends JPanel
{
	protected static Category cat = Category.getInstance(ParameterPanel.class.getName());
	private ParameterPanelCallback ppc;
	private ParameterList pl;
	/**
	 * Editors in creation order: main rows first, then the text areas appended after the loop.
	 * Validation therefore reports the first problem in that order.
	 */
	private ArrayList editors = new ArrayList();
	/**
	 * StringBuffer-typed parameters, deferred until the main loop ends.
	 */
	private ArrayList textAreas = new ArrayList();
	private JPanel leftPanel;
	private JPanel centerPanel;
	private JPanel rightPanel;
	private JPanel textLeftPanel;
	private JPanel textCenterPanel;
	private JPanel textRightPanel;

	/**
	 * Static, so an editor registered through any panel applies to every panel. Keys are type
	 * objects matched by equals and hashCode.
	 */
	private static Map registeredEditors = new HashMap();
	/**
	 * Cache slots filled lazily by the pattern "x == null ? (x = loadClass(name)) : x", which
	 * loads each class at most once per class loader.
	 */
	static Class textFieldClass;
	static Class stringClass;
	static Class numberClass;
	static Class booleanClass;
	static Class checkBoxClass;
	static Class inputStreamClass;
	static Class fileStreamClass;
	static Class fileClass;
	static Class outputStreamClass;
	static Class stringBufferClass;
	static Class comboBoxClass;
	static Class textAreaClass;

	public void registerCustomEditor( Object type, Class customEditorClass )
	{
		registeredEditors.put(type,customEditorClass);
	}

	public Class getRegisteredCustomEditor( Object type )
	{
		return (Class) registeredEditors.get(type);
	}
	
	public ParameterPanel()
	{
		ppc = null;
		pl = null;
	}
	
	public ParameterPanel( ParameterPanelCallback ppc )
	{
		this.ppc = ppc;
		pl = null;
	}

	public ParameterPanel(Style s)
	{
		ppc = null;
		pl = null;
	}

	public ParameterPanel( ParameterPanelCallback ppc, Style s )
	{
		this.ppc = ppc;
		pl = null;
	}

	/**
	 * Sets the ParameterPanelCallback for this panel.
	 */
	public void setParameterPanelCallback( ParameterPanelCallback ppc )
	{
		this.ppc = ppc;
	}

	/**
	 * Sets the ParameterList for this panel.
	 * This call will cause the panel to redraw. 
	 */
	public void setParameterList( ParameterList pl )
	{
		this.pl = pl;
		setup();
	}

	private void setup()
	{
		// Clearing the components and both lists first lets setParameterList run again without
		// stale rows or editors. A null list leaves the panel empty.
		this.removeAll();
		editors.clear();
		textAreas.clear();
		if ( pl == null )
			return;

		// The row count is fixed at pl.size(), so each StringBuffer parameter leaves a blank row
		// at the bottom of these grids. An empty list gives rows 0, which GridLayout treats as "as
		// many as needed".
		leftPanel = new JPanel(new GridLayout(pl.size(),1,2,2));
		centerPanel = new JPanel(new GridLayout(pl.size(),1,2,2));
		rightPanel = new JPanel(new GridLayout(pl.size(),1,2,2));

		setLayout(new BorderLayout(0,0));
		setBorder(Borders.createGroupBox(null));
		Enumeration e = pl.terms();
		Parameter p;
		while( e.hasMoreElements() )
		{
			p = (Parameter) e.nextElement();
			try
			{
				// The order of checks decides the editor: null type gets a text field, then a
				// registered editor for that exact type object, then Class types by assignability,
				// then String[], then editor instances, then the callback or a text field.
				Object type = p.getType();
				if ( type == null )
				{
					editors.add(render(textFieldClass == null ? ( textFieldClass = loadClass("com.obvelor.util.swing.ParameterTextField") ) : textFieldClass ,p,leftPanel,centerPanel,rightPanel));
				}
				else if ( getRegisteredCustomEditor(type) != null )
				{
					ParameterCustomEditor pce = render(getRegisteredCustomEditor(type) ,p,leftPanel,centerPanel,rightPanel);
					editors.add(pce);
				}
				else if ( type instanceof Class )
				{
					Class ct = (Class)type;

					// isAssignableFrom accepts subclasses too, so Integer matches Number and
					// FileInputStream matches InputStream. The first match in this chain wins.
					if ( (stringClass == null ? ( stringClass = loadClass("java.lang.String")) : stringClass).isAssignableFrom(ct))
					{
						editors.add(render(textFieldClass == null ? ( textFieldClass = loadClass("com.obvelor.util.swing.ParameterTextField") ) : textFieldClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else if  ( (numberClass == null ? ( numberClass = loadClass("java.lang.Number") ) : numberClass ).isAssignableFrom(ct) )
					{
						editors.add(render(textFieldClass == null ? ( textFieldClass = loadClass("com.obvelor.util.swing.ParameterTextField") ) : textFieldClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else if ( ( booleanClass == null ? ( booleanClass = loadClass("java.lang.Boolean") ) : booleanClass ).isAssignableFrom(ct) )
					{
						editors.add(render(checkBoxClass == null ? ( checkBoxClass = loadClass("com.obvelor.util.swing.ParameterCheckBox") ) : checkBoxClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else if ( (inputStreamClass == null ? ( inputStreamClass = loadClass("java.io.InputStream") ) : inputStreamClass).isAssignableFrom(ct) )
					{
						editors.add(render(fileStreamClass == null ? ( fileStreamClass = loadClass("com.obvelor.util.swing.ParameterFileStream") ) : fileStreamClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else if ( (fileClass == null ? ( fileClass = loadClass("java.io.File") ) : fileClass).isAssignableFrom(ct) )
					{
						editors.add(render(fileStreamClass == null ? ( fileStreamClass = loadClass("com.obvelor.util.swing.ParameterFileStream") ) : fileStreamClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else if ( (outputStreamClass == null ? ( outputStreamClass = loadClass("java.io.OutputStream") ) : outputStreamClass).isAssignableFrom(ct) )
					{
						editors.add(render(fileStreamClass  == null ? ( fileStreamClass = loadClass("com.obvelor.util.swing.ParameterFileStream") ) : fileStreamClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else if ( (stringBufferClass == null ? ( stringBufferClass = loadClass("java.lang.StringBuffer") ) : stringBufferClass).isAssignableFrom(ct) )
					{
						// Not rendered here; these parameters get their own block after the loop.
						textAreas.add(p);
					}
					else if ( ppc == null )
					{
						cat.debug("Class of type "+ct.toString()+" not supported, using text box.");
						editors.add(render(textFieldClass == null ? ( textFieldClass = loadClass("com.obvelor.util.swing.ParameterTextField") ) : textFieldClass ,p,leftPanel,centerPanel,rightPanel));
					}
					else
					{
						// If the callback returns null, setParameter on the null editor throws
						// inside render, and the catch below puts in a text field instead.
						ParameterCustomEditor pce = ppc.getParameterCustomEditor(ct);
						render(pce,p,leftPanel,centerPanel,rightPanel);
						editors.add(pce);
					}
				}
				else if ( type instanceof String[] )
				{
					// A String[] type is treated as a set of choices and gets a combo box editor.
					editors.add(render(comboBoxClass == null ? ( comboBoxClass = loadClass("com.obvelor.util.swing.ParameterComboBox")) : comboBoxClass,p,leftPanel, centerPanel, rightPanel));
				}
				else if ( type instanceof ParameterCustomEditor )
				{
					// The type object is itself an editor instance, so it is set up and kept
					// directly instead of being created from a class.
					render((ParameterCustomEditor)type,p,leftPanel,centerPanel, rightPanel);
					editors.add(type);
				}
				else if ( ppc != null )
				{
					ParameterCustomEditor pce = ppc.getParameterCustomEditor(type);
					if ( pce == null )
					{
						// The callback gave no editor for this type, so getDefaultEditor, which
						// subclasses may override, supplies one.
						pce = getDefaultEditor();
					}
					render(pce,p,leftPanel,centerPanel, rightPanel);
					editors.add(pce);
				}
				else
				{
					cat.warn("Unknown type "+type.toString()+", using text box.");
					editors.add(render(textFieldClass == null ? ( textFieldClass = loadClass("com.obvelor.util.swing.ParameterTextField") ) : textFieldClass ,p,leftPanel,centerPanel,rightPanel));
				}
			}
			catch( Exception ex )
			{
				// Instantiation, access or editor exceptions are logged, and a plain text field is
				// tried so that the parameter still gets a row.
				cat.error("Exception building editor for "+p+" will try text box",ex);
				try
				{
					editors.add(render(textFieldClass == null ? ( textFieldClass = loadClass("com.obvelor.util.swing.ParameterTextField") ) : textFieldClass ,p,leftPanel,centerPanel,rightPanel));
				}
				catch( Exception ex2 )
				{
					cat.error("Even that failed, so we're hosed for that parameter!",ex2);
				}
			}
		}
		// Text areas get three grids of their own, sized to their count, and go in the panel's
		// CENTER so they sit below the NORTH block of main rows.
		if ( textAreas.size() > 0 )
		{
			textLeftPanel = new JPanel(new GridLayout(textAreas.size(),1,2,2));
			textCenterPanel = new JPanel(new GridLayout(textAreas.size(),1,2,2));
			textRightPanel = new JPanel(new GridLayout(textAreas.size(),1,2,2));
			Iterator i = textAreas.iterator();
			Parameter params = null;
			while ( i.hasNext() )
			{
				params = (Parameter) i.next();
				try
				{
					editors.add(render(textAreaClass == null ? (textAreaClass = loadClass("com.obvelor.util.swing.ParameterTextArea") ) : textAreaClass,params,textLeftPanel,textCenterPanel,textRightPanel));
				}
				catch( Exception ex )
				{
					cat.error("Exception building text area for "+params,ex);
				}
			}
			JPanel hold2 = new JPanel(new BorderLayout(10,5));
			hold2.add(textLeftPanel,BorderLayout.WEST);
			hold2.add(textCenterPanel,BorderLayout.CENTER);
			hold2.add(textRightPanel,BorderLayout.EAST);
			// Nesting the grids in the NORTH of another BorderLayout keeps the text-area rows at
			// their preferred height at the top of the center region.
			JPanel hold3 = new JPanel(new BorderLayout(0,0));
			hold3.add(hold2,BorderLayout.NORTH);
			add(hold3,BorderLayout.CENTER);
		}

		// The main rows go in NORTH, so they keep their preferred height above any text areas.
		JPanel hold = new JPanel(new BorderLayout(10,5));
		hold.add(leftPanel,BorderLayout.WEST);
		hold.add(centerPanel,BorderLayout.CENTER);
		hold.add(rightPanel,BorderLayout.EAST);
		add(hold,BorderLayout.NORTH);
		// revalidate schedules a new layout after the components are swapped. paintAll then
		// repaints at once with the panel's current Graphics.
		revalidate();
		this.paintAll(this.getGraphics()); 
	}

	/**
	 * Called to get the default editor to use when a type is not found.
	 * This method is called only if the ParameterPanelCallback has been set and
	 * you return null for a custom editor for a certain type. 
	 */
	public ParameterCustomEditor getDefaultEditor()
	{
		return new ParameterTextField();
	}

	/**
	 * This operation traverses the editors and asks them if their respective values are valid.
	 * Returns the first invalid string found or null if no problems.
	 */
	public String isEditorValid()
	{
		Iterator i = editors.iterator();
		ParameterCustomEditor pce = null;
		String s;
		while ( i.hasNext() )
		{
			pce = (ParameterCustomEditor) i.next();
			s = pce.validate();
			if ( s != null )
				return s;
		}
		return null;		
	}

	/**
	 * This causes the editors to redisplay their parameters' values
	 */
	public void refresh()
	{
		ParameterCustomEditor pce;
		Iterator i = editors.iterator();
		while ( i.hasNext() )
		{
			pce = (ParameterCustomEditor) i.next();
			pce.display();
		}
	}

	/**
	 * This causes the editors to save their values to the underlying parameters
	 */
	public void save()
	{
		Iterator i = editors.iterator();
		ParameterCustomEditor pce = null;
		while ( i.hasNext() )
		{
			pce = (ParameterCustomEditor) i.next();
			pce.save();
		}
	}

	private ParameterCustomEditor render(Class editorClass, Parameter p, JPanel leftPanel, JPanel centerPanel, JPanel rightPanel) throws InstantiationException, IllegalAccessException
	{
		// newInstance needs an accessible no-argument constructor. This applies to registered
		// custom editor classes as well as the built-in ones.
		ParameterCustomEditor pce = (ParameterCustomEditor) editorClass.newInstance();
		render(pce,p,leftPanel,centerPanel,rightPanel);
		return pce;
	}

	/**
	 * setParameter runs before display and the component getters, because editors such as
	 * ParameterFileStream create their components in setParameter. Any null component is replaced
	 * by a blank label so that all three grids get one entry per row and rows stay aligned.
	 */
	private void render(ParameterCustomEditor pce, Parameter p, JPanel leftPanel, JPanel centerPanel, JPanel rightPanel)
	{
		pce.setParameter(p);
		pce.display();
		Component leftComponent = pce.getLeftComponent(null);
		Component centerComponent = pce.getCenterComponent(null);
		Component rightComponent = pce.getRightComponent(null);
		JLabel tmp;
		if ( rightComponent == null )
		{
			tmp = new JLabel(" ");
			rightComponent = tmp;
		}
		if ( centerComponent == null )
		{
			tmp = new JLabel(" ");
			centerComponent = tmp;
		}
		if ( leftComponent == null )
		{
			tmp = new JLabel(" ");
			leftComponent = tmp;
		}
		leftPanel.add(leftComponent);
		centerPanel.add(centerComponent);
		rightPanel.add(rightComponent);
	}

	/**
	 * Demo with one parameter per editor kind. The Display button validates, saves, shows the
	 * list's text, and closes the dialog.
	 */
	public static void main( String args[] )
	{
		try 
		{
			// Sets up basic console logging only when the root logger has no appender yet.
			if ( !Category.getRoot().getAllAppenders().hasMoreElements() )
			{
				BasicConfigurator.configure();
			}

			ParameterList pl = new ParameterList();
			pl.addParameter(new Parameter("No type:","key1",""));
			pl.addParameter(new Parameter("File this:","fkey","/Users/jdoe/test.txt", fileClass == null ? (fileClass = loadClass("java.io.File")) : fileClass));
			pl.addParameter(new Parameter("String Class type:","key2","",stringClass == null ? ( stringClass = loadClass("java.lang.String") ) : stringClass));
			pl.addParameter(new Parameter("Boolean Class type:","key3","true",booleanClass == null ? ( booleanClass = loadClass("java.lang.Boolean")) : booleanClass));
			pl.addParameter(new Parameter("Combo yes edit:","key4","",new String[]{null,"one","two","three"}));
			pl.addParameter(new Parameter("Big String Class type:","key5","",stringBufferClass == null ? ( stringBufferClass = loadClass("java.lang.StringBuffer") ) : stringBufferClass));
			
			JFrame f = new JFrame("param panel ");
			f.setSize(640,480);
			f.show();
			final JDialog dlg = new JDialog(f,"Test ParameterPanel");
			JPanel p = new JPanel( new BorderLayout() );
			final ParameterPanel pp = new ParameterPanel();
			pp.setParameterList(pl);
			p.add(pp,BorderLayout.CENTER);
			JButton save = new JButton("Display");
			save.addActionListener( 
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String msg = pp.isEditorValid();
						if ( msg != null )
						{
							// On an invalid value, the message is shown and the dialog stays open
							// without saving.
							JOptionPane.showConfirmDialog(dlg, msg, "ParameterPanel", JOptionPane.YES_NO_OPTION);
							return;
						}
						pp.save();
						JOptionPane.showConfirmDialog(dlg, pl.toString(), "ParameterPanel", JOptionPane.YES_NO_OPTION);
						dlg.dispose();
					}
				});
			p.add(save,BorderLayout.SOUTH);
			dlg.setContentPane(p);
			dlg.setModal(true);	
			dlg.pack();
			dlg.setSize(dlg.getPreferredSize());
			dlg.show();
		}
		catch( Exception ex )
		{
			cat.error("Exception",ex);
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, which is an Error, so a missing
	 * class is not caught by setup's catch (Exception) blocks and propagates out of
	 * setParameterList.
	 */
	static Class loadClass(String class_name) 
	{
		try 
		{
			return Class.forName(class_name);
		} 
		catch (ClassNotFoundException e) 
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
