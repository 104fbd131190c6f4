/*
 * Placeholder editor that only shows a "not supported" label. It stores no object, so getObject
 * returns null, it always counts as valid, and save and both null toggles do nothing.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class NoEditDynObjEditor extends DynObjectEditorBase {

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.dynexec.DynObjectEditorBase#setObject(com.obvelor.lisa.editor.TestNodeInfo, com.obvelor.lisa.dynexec.DynObject)
	 */
	public void setObject(TestNodeInfo tni, DynObject d) {
		// Ignores both arguments; only the label is shown.
		setLayout(new BorderLayout());
		add(new JLabel(Strings.get("dynexec.noeddynobjed.notsupportedL")), BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.dynexec.DynObjectEditorBase#getObject()
	 */
	public DynObject getObject() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.dynexec.DynObjectEditorBase#isEditorValid()
	 */
	public String isEditorValid() {
		// Null means valid, so this editor never blocks a save.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.dynexec.DynObjectEditorBase#save()
	 */
	public void save() {
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.dynexec.DynObjectEditorBase#toggleValueNull(boolean)
	 */
	public void toggleValueNull(boolean on) {
	}

	/* (non-Javadoc)
	 * @see com.obvelor.lisa.dynexec.DynObjectEditorBase#makeValueNull()
	 */
	public void makeValueNull() {
	}

}
