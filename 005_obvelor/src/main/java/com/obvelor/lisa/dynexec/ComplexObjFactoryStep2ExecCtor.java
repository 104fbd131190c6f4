/*
 * Second wizard step: shows a CtorEditor for the Ctor that step 1 stored under CTOR_KEY, so the
 * user can fill in its parameters. save() executes that Ctor against the test's TestExec. If the
 * call threw, it shows the error and keeps the user on this step. Otherwise it stores the built
 * object under VALUE_KEY and sets both the constructor and the value on the ComplexObj.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.editor.tree.DocoPanel;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.gui.WizardPanel;
import com.obvelor.lisa.gui.WizardStep;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

/**
 * wizard step that fills in and executes the chosen constructor of a ComplexObj
 * 
 *
 */
class ComplexObjFactoryStep2ExecCtor extends WizardStep {

	private WizardPanel wp = null;
	private ComplexObj co = null;
	private TestNodeInfo tni = null;
	
	static final String VALUE_KEY = "value";
	
	public ComplexObjFactoryStep2ExecCtor(final WizardPanel wp, final TestNodeInfo tni, final ComplexObj co) {
		super();
		this.wp = wp;
		this.co = co;
		this.tni = tni;
	}

	/**
	 * 
	 */
	public void activate() {
		// Built here rather than in the constructor because CTOR_KEY is only filled when step 1
		// saves. Rebuilding on each activation picks up a changed choice.
		setup();
	}

	private DocoPanel hdr = new DocoPanel(null, Strings.get("dynexec.covf.fillparamsMsg"));
	public Component getHeaderComponent() {
		return hdr;
	}
	
	
	private void setup() {
		removeAll();
		setLayout(new BorderLayout());
		
		try {
			Ctor ct = (Ctor) wp.getState().get(ComplexObjFactoryStep1PickCtor.CTOR_KEY);
			
			CtorEditor cte = new CtorEditor(ct, tni, true, false);
			
			add(cte, BorderLayout.CENTER);
		}
		catch (Throwable tw) {
			LisaGuiPanel.errorMsg(this, ComplexObjValueFactory.title, Strings.get("dynexec.covf.badbuildctoredMsg")+" "+tw.getMessage(), tw);
		}

		
		SwingMisc.repaintContainer(this);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.gui.WizardStep#save()
	 */
	public boolean save() {
		Map map = wp.getState();
		try {
			Ctor ct = (Ctor) map.get(ComplexObjFactoryStep1PickCtor.CTOR_KEY);
			// run the Ctor
			ct.execute(tni.getTestCaseInfo().getTestExec());
			if (ct.didCallThrowEx()) {
				LisaGuiPanel.errorMsg(this, ComplexObjValueFactory.title, Strings.get("dynexec.covf.ctorexMsg")+" "+ct.getCallEx().getMessage(), ct.getCallEx());
				// Marks the Ctor as not yet called, so a later save() can execute it again after
				// the parameters are corrected.
				ct.setIsCallMade(false);
				return false;
			}
				
			// Stores the object the Ctor produced, for later steps to read.
			map.put(VALUE_KEY, ct.getConception());
			// setConstructor fires EVENT_NEWCTOR when an event sink exists. Listeners therefore
			// see the event before setValue stores the new object.
			co.setConstructor(ct); // by the time we save, this is complete
			co.setValue(ct.getConception());
		}
		catch (Exception ex) {
			LisaGuiPanel.errorMsg(this, ComplexObjValueFactory.title, Strings.get("dynexec.covf.call2ctorfailedMsg") + " " + ex.toString(), ex);
			return false;
		}

		return true;
	}

	
}
