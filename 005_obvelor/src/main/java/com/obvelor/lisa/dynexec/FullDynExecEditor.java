/*
 * Lets the user choose where a DynObject's value comes from: null, a test property key, or an
 * edited value with a type-specific sub-editor. The constructor collects property keys from the
 * test case's state variables, and setObject builds a property combo before setup builds the radio
 * group and class row and calls display, which picks the centre panel from the object's current
 * state. Radio clicks go through handleStateChange, which writes the null and property flags into
 * the object, redraws, and notifies the object's event sink. Class-name edits go through
 * synchNameToDynObj, which loads the class and copies a fresh value into the same object.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.CEProperty;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.util.ParameterList;
import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.cpdlg.ClasspathFilter;
import com.obvelor.util.javadoc.JavaDocUtils;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Full dynamic exec editor... shows editors for value of a dynObject so you can set it up as well as
 * selecting the actual class to use (thereby allowing you to use the Dynamic Editors) as well as 
 * being able to choose "Null" for the value or your choice of a property. Used in Dynamic Execution.
 */
public class FullDynExecEditor extends DynObjectEditorBase {
	private static Log cat = 
		LogFactory.getLog("com.obvelor.lisa.dynexec.FullDynExecEditor");

	/**
	 * Shared by every handler; setup and display dereference it without a check, so setObject
	 * needs a non-null DynObject.
	 */
	DynObject ourObj;
	TestNodeInfo tni;
	/**
	 * Passed to getSwingEditor when the edit-value sub-editor is built.
	 */
	boolean compact = false;
	
	/**
	 * Created once per editor, so they survive repeated setup calls and keep their listeners.
	 */
	JRadioButton nullRB = new JRadioButton(Strings.get("dynexec.fulldee.nullRB")),
				    propRB = new JRadioButton(Strings.get("dynexec.fulldee.propvalRB")),
				    editRB = new JRadioButton(Strings.get("dynexec.fulldee.editvalRB"));
	/**
	 * Centre panel rebuilt by each display call.
	 */
	JPanel cEditor = null;
	PrefillCombo propKeyTF = null;
	/**
	 * Non-null only after display takes the edit-value branch; save then delegates to it.
	 */
	DynObjectEditorBase dynEditor = null;
	
	/**
	 * Static, so one classpath dialog is created lazily on first browse and shared by all
	 * instances.
	 */
	static ClasspathDlg cpdlg = null;
	private JPanel classPanel = null;
	private JTextField actClassTF = null;
    /**
     * Panel last added to the centre, so the next display can remove it before adding a new one.
     */
    private JPanel lastEditor = null;
    /**
     * Computed once in the constructor and reused for each combo that setObject builds.
     */
    private String[] knownPropKeys = null;
	
	public FullDynExecEditor(TestNodeInfo tni,DynObject d) {
		this(tni, d, false);
	}
		
	public FullDynExecEditor(TestNodeInfo tni, DynObject d, boolean compact) {
	    this.compact = compact;
	    
	    // Without node info there are no state variables, so the combo starts with no known keys.
	    if (tni == null) {
	        knownPropKeys = new String[0];
	    } else {
	        ParameterList pl = tni.getTestCaseInfo().getAllStateVariables();
	        knownPropKeys = pl.getKeyArray();
	    }
	    
		setObject(tni, d);
	}
	
	public void setObject(TestNodeInfo tni, DynObject d) {
		ourObj = d; 
		this.tni = tni;
		
		// A new combo on each call, so setup's focus listener attaches to a fresh component.
		propKeyTF = CEProperty.makePropertyCombo(knownPropKeys);
		setup();
	}
	
	public DynObject getObject() {
		return ourObj;
	}

	private void setup() {
		// Clears the whole form so a repeated setObject rebuilds it rather than stacking
		// components.
		removeAll();
		
		setLayout(new BorderLayout());

		ButtonGroup bg = new ButtonGroup();
		bg.add(nullRB); bg.add(propRB); bg.add(editRB);
		
		JPanel valueTypePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		valueTypePanel.add(nullRB); valueTypePanel.add(propRB); valueTypePanel.add(editRB);
		
		// The radio buttons outlive setup, so listeners are added only the first time; otherwise
		// each setObject would add another set and fire handleStateChange once per set on each
		// click.
		if (nullRB.getActionListeners().length == 0) {
		nullRB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleStateChange();
			}
		});
		propRB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleStateChange();
			}
		});
		editRB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleStateChange();
			}
		});
		}
		// Writes the typed key into the object as soon as the combo loses focus, before any save.
		propKeyTF.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				if (ourObj != null) {
					ourObj.setPropForValue(propKeyTF.getText());
				}
			}
		});
		
		classPanel = new JPanel(new GridBagLayout());
		actClassTF = new ITKOTextField(20);
		GridBagHelper.setCenterComponentBoundaries(actClassTF, 20, 40);
		JLabel actPrompt = new JLabel();
		actPrompt.setBackground(ClientUtils.LIGHT_BLUE);
		// Editable objects get a type field that syncs on focus loss, plus a browse button; others
		// show the class name read-only.
		if (ourObj.isCurrentlyEditable()) {
			actPrompt.setText(Strings.get("dynexec.fulldee.baseclass"));
			actPrompt.setText(Strings.get("dynexec.fulldee.usetype"));
			actClassTF.addFocusListener(new FocusAdapter(){
				public void focusLost(FocusEvent e) {
					synchNameToDynObj();
				}
			});
			JButton cpbtn = new JButton(" ... ");
			cpbtn.setBorder(BorderFactory.createEtchedBorder());
			cpbtn.setBorder(BorderFactory.createEtchedBorder());
			cpbtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					classNameDotDotDotClicked();
				}
			});
			GridBagHelper.addRow2GB(classPanel, actPrompt, actClassTF, cpbtn);
		} else {
			actPrompt.setText(Strings.get("dynexec.fulldee.classname"));
			actClassTF.setEditable(false);
			GridBagHelper.addRow2GB(classPanel, actPrompt, actClassTF);
		}
			
		JPanel top = new JPanel(new GridLayout(2,1));
		top.setBorder(Borders.createGroupBox(Strings.get("dynexec.fulldee.valuetypeT"), 0,0,0,0));
		top.add(valueTypePanel);
		top.add(classPanel);
		
		add(top, BorderLayout.NORTH);
		
		// fill in rest of form
		display();
	}
	
	/**
	 * Checks property first, then null, then edit, so an object flagged as both property and null
	 * shows the property form.
	 */
	private void display() {
		if (cEditor != null) {
			remove(cEditor);
			cEditor = null;
		}
		dynEditor = null;
		
		if (ourObj.isPropForValue()) {
			propRB.setSelected(true);
			classPanel.setVisible(false);
			cEditor = new JPanel(new GridBagLayout());
			// A missing key is shown as an empty combo.
			propKeyTF.setText(ourObj.getPropForValue() == null ? "" : ourObj.getPropForValue());
			if (tni != null) CEProperty.refreshList(propKeyTF, tni.getTestCaseInfo());
			GridBagHelper.addRow2GB(cEditor, Strings.get("dynexec.fulldee.propkey"), propKeyTF.getComponent());
		} else if (ourObj.isNull()) {
			nullRB.setSelected(true);
			classPanel.setVisible(false);
			cEditor = new JPanel(new BorderLayout());
			JLabel msg = null;
			// A null object that could be edited keeps the edit option; otherwise the edit button
			// is hidden and the user is told to select in the tree first.
			if (ourObj.isPotentiallyEditable()) {
				msg = new JLabel(Strings.get("dynexec.fulldee.objisnullL"), SwingConstants.CENTER);
				editRB.setVisible(true);
			} else {
				msg = new JLabel(Strings.get("dynexec.fulldee.selectintreefirstL"), SwingConstants.CENTER);
				editRB.setVisible(false);
			}
			cEditor.add(msg, BorderLayout.CENTER);
		} else {
			editRB.setSelected(true);
			dynEditor = ourObj.getSwingEditor(compact);
			dynEditor.setObject(tni, ourObj);
			cEditor = new JPanel(new BorderLayout());
			// If the class name can't be read, the error is logged and the sub-editor is still
			// shown.
			try {
				actClassTF.setText(
					JavaDocUtils.getNiceClassName(ourObj.getValueClass())
				);
			} catch (Exception ex) {
				cat.error(DynObject.explainException(ex), ex);
			}
			classPanel.setVisible(true);
			cEditor.add(dynEditor, BorderLayout.CENTER);
		}
		if (lastEditor != null) remove(lastEditor);
		add(cEditor, BorderLayout.CENTER);
		lastEditor = cEditor;

		// Overrides the visibility set in each branch above: the class row shows only for
		// composite objects.
		classPanel.setVisible(ourObj.isComposite());
		
		SwingMisc.repaintContainer(this);
	}
	
	/**
	 * An empty or null name leaves the editor unchanged.
	 */
	public void setNewClass(String name) {
		if (name == null || name.length() == 0) return;
		
		actClassTF.setText(name);
		synchNameToDynObj();
		display();
	}	
	
	protected void classNameDotDotDotClicked() {
		String nc = getNewClassName();
		setNewClass(nc);
	}
	
	protected String getNewClassName() {
		if (cpdlg == null) {
		    cpdlg = ClasspathDlg.makeClasspathDlg(this, ClasspathFilter.getClassFilter());
		}
		String nc = cpdlg.getClassFromUser();
		return nc;
	}
	
	/**
	 * Converts the shown name to a real class name and returns at once if it matches the current
	 * one. An empty field restores the old name, after which the names match and only the
	 * sub-editor is rebound. Any failure is shown in an error dialog.
	 */
	private void synchNameToDynObj() {
		// if name changed, update real dynObj
		try {
			String nc = actClassTF.getText();
			nc = JavaDocUtils.niceNameToRealName(nc);
			String oc = ourObj.getClassName();
			if (nc.equals(oc) && ourObj != null) return; // nothing changed...
			if (nc.length() == 0) {
				if (oc.length() > 0) nc = oc;
				else return;
				actClassTF.setText(nc);
			}
			if (ourObj == null || ourObj.getClassName() == null 
				|| ! ourObj.getClassName().equals(nc)) {
				// user wants a new class
				ClassLoader cl = Environment.getTestExecClassLoader();
				// The class is loaded and initialised through the test-execution class loader, not
				// this class's own loader.
				Class it = Class.forName(nc, true, cl);
				DynObject nd = DynObject.makeDynObjectOf(it, tni, this);
				// Only the value is copied, so callers holding ourObj keep seeing the same object.
				ourObj.setValue(nd.getValue());
			}
			if (dynEditor != null) dynEditor.setObject(tni, ourObj);
		} catch (Exception ex) {
			LisaGuiPanel.errorMsg(this, title, Strings.get("dynexec.fulldee.badmakedynobjMsg"), ex);
		}
	}
	
	private void handleStateChange() {
		boolean isNull = nullRB.isSelected(),
				  isProp = propRB.isSelected();
		// Edit mode is refused for an interface type; display then reselects the radio button that
		// matches the object's unchanged state.
		if (ourObj.isInterface() && editRB.isSelected()) {
			LisaGuiPanel.errorMsg(this, title, 
				Strings.get("dynexec.fulldee.settypeMsg"));
			display();
			return;
		}
		ourObj.setNull(isNull);
		// The key is stored only when property mode is selected, otherwise cleared.
		ourObj.setPropForValue(isProp ? propKeyTF.getText() : null);
		
		display();
		
		if (ourObj.getEventSink() != null) ourObj.getEventSink().pushEvent(this);
	}
	
	public void save() {
		if (dynEditor != null) {
			dynEditor.save();
		} else if (propRB.isSelected()) {
			ourObj.setPropForValue(propKeyTF.getText());
		}
		
		if (ourObj.getEventSink() != null) ourObj.getEventSink().pushEvent(this);
	}
	
	/**
	 * Returns null when valid; only property mode with an empty key yields a message.
	 */
	public String isEditorValid() {
		if (nullRB.isSelected()) return null;
		if (propRB.isSelected() && propKeyTF.getText().length() == 0) {
			return Strings.get("dynexec.fulldee.needpropkeyMsg");
		}
		return null;
	}
}
