package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.WizardPanel;
import com.obvelor.lisa.resources.Strings;

import java.awt.Component;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class can build something to assign to a complex object. if the simple
 * ComplexObjectFactory doesnt do the trick, we'll show the wizard.
 */

public class ComplexObjValueFactory extends JPanel
{
	static final String title = Strings.get("dynexec.covf.title"); //$NON-NLS-1$
	static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.ComplexObjValueFactory"); //$NON-NLS-1$

	/**
	 * Attempt to make a valid value for the complexobj and put it in. example, if co
	 * is "String co", we'd just assign a new value of "". but say the class is a Car
	 * class, we'd have no way to know whether the contents of the car are valid.
	 * then we'd show a dialog that would let you pick ctor and params to make up an
	 * instance of the car object.
	 *
	 * @param co  the complexobj
	 * @param tni for getting variables and validating classes
	 * @param c   owning component
	 * @return true if we added an instnace of the object to co
	 */

	public static boolean factory(ComplexObj co, TestNodeInfo tni, Component c)
	{
		Object v = null;
		try
		{
			// Passing false to tryToBuildSimply; a non-null result means the class could be built
			// without asking the user, so the dialog is skipped.
			v = ComplexObj.tryToBuildSimply(co.getValueClass(), false);
			if (null != v)
			{
				co.setValue(v);
				return true; // we know how to build one of the class simply and set it -- so return
			}
			WizardPanel wp = new WizardPanel();
			ComplexObjFactoryStep1PickCtor s1 = new ComplexObjFactoryStep1PickCtor(wp, co);
			ComplexObjFactoryStep2ExecCtor s2 = new ComplexObjFactoryStep2ExecCtor(wp, tni, co);
			// Panels run in the order added: the constructor is picked first, and the second step
			// then runs it.
			wp.addPanel(s1);
			wp.addPanel(s2);
			return wp.doDialogWiz(c, title);
		}
		catch (Throwable tw)
		{
			// Anything thrown, including from the wizard dialog, is only logged at info level and
			// reported as nothing assigned.
			cat.info(Strings.get("dynexec.covf.badfactbuild") + " " + tw.getMessage(), tw); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

}
