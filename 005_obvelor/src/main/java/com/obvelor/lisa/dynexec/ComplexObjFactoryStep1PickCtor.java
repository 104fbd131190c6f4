/*
 * First wizard step for building a ComplexObj: lists the object's public constructors as Ctors in
 * a ComplexObjDisplayPanel without an invoke button. Double-clicking a selected row advances the
 * wizard. save() puts the selected Ctor into the wizard state under CTOR_KEY for the next step,
 * and refuses to continue if nothing is selected. The list is built once in the constructor, so
 * activate() has nothing to do.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.tree.DocoPanel;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.gui.WizardPanel;
import com.obvelor.lisa.gui.WizardStep;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JTable;

/**
 * wizard step that lets the user pick a constructor of a ComplexObj
 * 
 *
 */
class ComplexObjFactoryStep1PickCtor extends WizardStep {

	private WizardPanel wp = null;
	private ComplexObj co = null;
	private ComplexObjDisplayPanel cod = null;
	
	static final String CTOR_KEY = "ctor";
	
	public ComplexObjFactoryStep1PickCtor(final WizardPanel wp, final ComplexObj co) {
		super();
		this.wp = wp;
		this.co = co;
		setup();
	}

	/**
	 * 
	 */
	public void activate() {
		// nothing to do
	}

	private DocoPanel hdr = new DocoPanel(null, Strings.get("dynexec.covf.selectctor"));
	public Component getHeaderComponent() {
		return hdr;
	}
	
	
	private void setup() {
		removeAll();
		setLayout(new BorderLayout());
		
		try {
			// getAvailableConstructors() caches its array on the ComplexObj. An entry is left null
			// where building its Ctor failed.
			cod = new ComplexObjDisplayPanel(co.getAvailableConstructors(), false);
			cod.getTable().setBth(new BrandedTableHandlerAdapter() {
				/**
				 * Double-clicking on a row pushes the user on to the
				 * next step in the Wizard (execute the Ctor).
				 */
				public void dblClick(final JTable onTable, final int row, final int col) {
					Ctor c = (Ctor) cod.getCurrentCall();
					if (c == null) 
						return;
					// Advances only when a row is selected, so save() then finds a Ctor.
					wp.next(false);
				}
			});
			add(cod, BorderLayout.CENTER);
		}
		catch (Exception ex) {
			// On failure cod stays null, so a later save() throws inside its try and reports the
			// save-error message instead.
			LisaGuiPanel.errorMsg(this, ComplexObjValueFactory.title, Strings.get("dynexec.covf.badreadclassMsg") + " " + DynObject.explainException(ex), ex);
		}

		
		SwingMisc.repaintContainer(this);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.gui.WizardStep#save()
	 */
	public boolean save() {
		Map map = wp.getState();
		try {
			Ctor ct = (Ctor) cod.getCurrentCall();
			if (ct == null) {
				LisaGuiPanel.errorMsg(this, ComplexObjValueFactory.title, Strings.get("dynexec.covf.selectctorMsg"));
				return false;
			}

			// ComplexObjFactoryStep2ExecCtor reads the Ctor back under this key.
			map.put(CTOR_KEY, ct);
			
		}
		catch (Exception ex) {
			LisaGuiPanel.errorMsg(this, ComplexObjValueFactory.title, Strings.get("dynexec.covf.badsaveMsg") + " " + ex.toString(), ex);
			return false;
		}

		return true;
	}

	
}
