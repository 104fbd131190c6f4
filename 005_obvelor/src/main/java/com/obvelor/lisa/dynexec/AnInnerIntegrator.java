/*
 * Holds one string that only toString uses, and builds on each call a new JavaIntegrator with
 * build status "S", one property and one test event, returned as XML.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisaint.java.HasLisaIntegrator;
import com.obvelor.lisaint.java.JavaIntegrator;

class AnInnerIntegrator implements HasLisaIntegrator
{

	String it = null;

	public AnInnerIntegrator()
	{
	}



	public void setIt(String it)
	{
		this.it = it;
	}

	public String getIt()
	{
		return it;
	}


	public String toString()
	{
		return "AnInnerIntegrator and it=" + it;
	}

	public String getLisaIntegrator()
    {
		JavaIntegrator ji = new JavaIntegrator();
		ji.getCurTrans().setBuildStatus("S", "Inner Class Integrator OBJ");

		// set a property
		ji.getCurTrans().setLISAProp("INNER", "Any Serializable Object");

		// then send a test event
		ji.getCurTrans().sendLISATestEvent(102, "short", "long");

		// Serialized only after the status, property and event are set, so the XML carries all
		// three.
		return ji.toXML();
	}
}
