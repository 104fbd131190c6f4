/*
 * Builds a Swing panel for editing and running one constructor call held by a Ctor. The panel
 * shows a parameter table backed by ParamsTableModel, or a read-only note when the constructor
 * takes no parameters, plus optional execute and delete buttons. Ctrl-clicking the table opens
 * either a classpath dialog (column 2) to pick a concrete class for a parameter, or an object
 * editor dialog (column 5). invoke() commits any pending cell edit, runs the constructor, and
 * reports a thrown constructor exception or a DynExecEx to the user. The Ctor, the TestNodeInfo
 * and the model are shared by all these paths, and setup() runs once, from the constructor, before
 * any of them.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.CEProperty;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.cpdlg.ClasspathFilter;
import com.obvelor.util.javadoc.JavaDocUtils;
import com.obvelor.util.swing.Borders;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CtorEditor extends JPanel {

	protected static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.CtorEditor");
	
	/**
	 * Localized heading plus a trailing space; setup() appends the constructor's class name, and
	 * the result is the caption of every message dialog this panel shows.
	 */
	public String title = Strings.get("dynexec.ctored.title") + " ";

	/**
	 * Passed as the parent component when the classpath dialog is created.
	 */
	private CtorEditor me = this;
	
	
	Ctor ct;
	/**
	 * Handed to ParamsTableModel, which decides from it whether the value column is shown.
	 */
	boolean showValueColumn;

	ParamsTableModel model;
	BrandedTable table;

	// can we hide the exec and delete buttons?
	private boolean showButtons = false;

	private JButton exec;
	private JButton del;
	
	/**
	 * May be null; then the constructor executes with a null test exec and column 5 gets no
	 * property combo editor.
	 */
	TestNodeInfo tni = null;

    /**
     * support the params only use case
     * @param ct
     */
	public CtorEditor(Ctor ct, TestNodeInfo tni) {
        // Defaults to showing both the value column and the execute/delete buttons.
        this(ct, tni, true, true);
	}
	
    /**
     * show the value column or not
     * @param ct
     * @param showVC
     */
    public CtorEditor(Ctor ct, TestNodeInfo tni, boolean showVC, boolean showButtons) {
        this.ct = ct;
        this.tni = tni;
        showValueColumn = showVC;
        this.showButtons = showButtons;
        setup();
    }


    private void setup() {
        // Appends on every call, so a second call to setup() would add the class name twice.
        title += ct.getForClassName();

        setLayout(new BorderLayout(0, 0));
        
        JPanel body = new JPanel(new BorderLayout(0, 0));

        model = new ParamsTableModel(tni, this, ct, showValueColumn);
        table = new BrandedTable(model, false, Strings.get("dynexec.ctored.params"),false);
        // prepTable addresses columns 3, 4 and 5, so the model must supply at least six columns
        // even when the table is not displayed.
        table.render(false);
        prepTable(table.getTable());

        // With zero parameters the table is replaced by a wrapped, non-editable note, but the
        // model and table still exist for invoke() and refresh().
        if (ct.getNumParameters() > 0) {
            body.add(table, BorderLayout.CENTER);
        } else {
            JTextArea text = new JTextArea(Strings.get("dynexec.ctored.noparamsL"));
            text.setEditable(false);
            text.setLineWrap(true);
            text.setBackground(ClientUtils.getSystemWindowBgColor());
            text.setColumns(40);
            JScrollPane jsp = new JScrollPane(text);
            jsp.setBorder(BorderFactory.createEmptyBorder());
            jsp.setBackground(ClientUtils.getSystemWindowBgColor());
            body.add(jsp, BorderLayout.CENTER);
            body.setBorder(Borders.createGroupBox(null));
        }

        JPanel resPropPane = new JPanel(new GridBagLayout());
        resPropPane.setBorder(Borders.createGroupBox(Strings.get("dynexec.ctored.status-resT")));
        
        add(body, BorderLayout.CENTER);

        if (showButtons) {
            JPanel buttons =  new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
            buttons.setBorder(new EmptyBorder(2, 2, 2, 2));
            
            exec = new JButton(Strings.get("dynexec.ctored.executeB"));
            buttons.add(exec);
    
            del = new JButton(Strings.get("dynexec.ctored.deleteB"));
            buttons.add(del);
            del.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removes the constructor from the object that owns it; this panel itself is
                    // not taken down here.
                    ct.getForObj().setConstructor(null);
                }
            });
    
            exec.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clears the call-made flag first so the run counts as a fresh call.
                    ct.setIsCallMade(false);
                    invoke();
                }
            });
    
            add(buttons, BorderLayout.SOUTH);
        }

	}
    
    /**
     * Returns null when the panel was built with showButtons false; the same holds for
     * getDeleteButton.
     */
    public JButton getExecButton() {
        return(exec);
    }

    public JButton getDeleteButton() {
        return(del);
    }

	/* invoke the ctor. 
	 * returns true if we ran it w/o a dyn ex, and then spawns a sep. InvocationEx dlg
	 */
	public boolean invoke() {
		// Stops any in-progress cell edit so the typed value reaches the model before the
		// constructor runs.
		TableCellEditor tce = table.getTable().getCellEditor();
		if (tce != null)
			tce.stopCellEditing();
		
		try {
			ct.execute(tni == null ? null : tni.getTestCaseInfo().getTestExec());
			
			// A constructor that threw still counts as a completed run: the user gets an info
			// message and the method returns true. Only a DynExecEx returns false.
			if (ct.didCallThrowEx()) {	
				InvocationEx iex = ct.getCallEx();
				String msg = Strings.get("dynexec.ctored.ctorex") + " " + iex.toString();
				LisaGuiPanel.infoMsg(this, title,  msg);
			}
			return(true);
		} catch (DynExecEx ex) {
            LisaGuiPanel.errorMsg(this, title,  ex.getMessage(), ex);
			return(false);
		}
	}
	
	public void prepTable(JTable tbl) {
		TableColumnModel cm = tbl.getColumnModel();
		// Columns 3 and 4 get checkbox editors; column 5 gets a property combo only when a
		// TestNodeInfo is available.
		TableColumn col = cm.getColumn(3);
		col.setCellEditor(new DefaultCellEditor(new JCheckBox()));
        col = cm.getColumn(4);
        col.setCellEditor(new DefaultCellEditor(new JCheckBox()));
        if (tni != null) {
            CEProperty.setTableColumnAsPropCombo(tbl, 5, tni.getTestCaseInfo(), false, true);
        }
		
		tbl.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				doPopup(e);
			}
		});

		tbl.setToolTipText(Strings.get("dynexec.ctored.clickforeditor"));
	}

	private void doPopup(MouseEvent e) {
		// Acts only when Control is held and the left button is not down;
		// any other press is ignored.
		if (!e.isControlDown() || (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
			return;

		// Column 2 opens the class chooser and column 5 opens the complex-object editor; clicks in
		// any other column do nothing.
		JTable tbl = (JTable) e.getSource();
		int col = tbl.columnAtPoint(e.getPoint());
		if (col == 2) {
			launchClassPathGetter(e);
		} else if (col == 5) {
			launchComplexEditor(e);
		}
	 }
	
	private ClasspathDlg cpdlg = null;
	private void launchClassPathGetter(MouseEvent e) {
	    try {
    		JTable t = (JTable) e.getSource();
    		int row = t.rowAtPoint(e.getPoint());
    		
    	    String className = null;
    		
    		model.ensureWeHaveOne(row);

    		Class paramClass = ct.getParameterType(row);
    		
    		// always start from a freshly created dialog
    		cpdlg = null;
    		if (cpdlg == null)
    		    cpdlg = ClasspathDlg.makeClasspathDlg(me, ClasspathFilter.getClassFilter());
    		
    		boolean good = true;
    		// Each pass builds a fresh dialog, because cpdlg is nulled after use. The loop ends
    		// when the user cancels, which changes nothing, or picks a class compatible with the
    		// parameter's declared type. An incompatible pick shows a message and asks again.
    		while (good) {
    		    	if (cpdlg == null)
    		    	    cpdlg = ClasspathDlg.makeClasspathDlg(me, ClasspathFilter.getClassFilter());
    		    	className = cpdlg.getClassFromUser();
    		    	cpdlg = null;
    		    	if (className == null) return; // user canceled
    		    	
            		//  let's also put up a msg if the type is not compat
            		Class typ = Class.forName(className, true, Environment.getTestExecClassLoader());
            		boolean x = Utilities.areClassesCompatible(paramClass, typ);

            		if (!x) {
                        LisaGuiPanel.infoMsg(this, title,  
                        		Strings.get("dynexec.ctored.notcompat", new Object[] {
                        		className, JavaDocUtils.getNiceClassName(paramClass)}));
            		} else
            		    break;
    		}

    		if (className != null)
    			model.figureOutTypeChange(row, className);
	    }
		catch (Throwable ex) {
            // Catching Throwable also covers linkage errors from loading or initializing the
            // chosen class.
            LisaGuiPanel.errorMsg(this, title,  Strings.get("dynexec.ctored.badprepMsg"), ex);
		}
	}

	private void launchComplexEditor(MouseEvent e) {		
		try {
			JTable t = (JTable) e.getSource();
			int row = t.rowAtPoint(e.getPoint());
			
			model.ensureWeHaveOne(row);

			DynObject d = ct.getParameter(row); 
			
			// Simple values are edited directly in the table. An interface parameter first needs a
			// concrete class chosen via column 2. Only other objects open the editor dialog.
			if (d.isSimple())  {
			    LisaGuiPanel.infoMsg(this, title,  
						Strings.get("dynexec.ctored.simpleDirectMsg"));
			} else if (d.isInterface()) {
			    LisaGuiPanel.infoMsg(this, title, 
						Strings.get("dynexec.ctored.needConcreteMsg"));
			} else {
				DynObjectEditorBase.editInDialog(this, d, tni);
			}
			
		} catch (Exception ex) {
		    LisaGuiPanel.errorMsg(this, title,  Strings.get("dynexec.ctored.badprepMsg"), ex);
		}
	}
	
	public Ctor getCtor() {
		return(ct);
	}
	
	public void refresh() {
        model.refresh();
    }
}
