package com.obvelor.lisa.editor;

import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.SwingMisc;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Pickers of the property keys a test knows, for fields and table columns that take a key.
 */
public class CEProperty {

	private static final String PREFILL_KEY = "lisa.propKeys";

	/**
	 * An editable combo offering the keys, where any other key can be typed.
	 */
	public static PrefillCombo makePropertyCombo(String[] keys) {
		PrefillCombo pc = new PrefillCombo(PREFILL_KEY, null, keys, null, false, null);
		pc.setEditable(true);
		return pc;
	}

	/**
	 * Offers the keys the test now knows, keeping the text shown.
	 */
	public static void refreshList(PrefillCombo pc, TestCaseInfo tci) {
		String text = pc.getText();
		pc.setStaticList(tci.getAllStateVariables().getKeyArray());
		pc.setText(text);
	}

	/**
	 * Makes the cells of a column edited with a combo of the test's property keys.
	 *
	 * @param withBraces offer the keys as {{key}} references
	 * @param editable   whether other text can be typed as well
	 */
	public static void setTableColumnAsPropCombo(JTable table, int col, TestCaseInfo tci, boolean withBraces, boolean editable) {
		String[] keys = tci.getAllStateVariables().getKeyArray();
		if (withBraces)
			for (int i = 0; i < keys.length; i++)
				keys[i] = "{{" + keys[i] + "}}";
		JComboBox cb = new JComboBox(keys);
		cb.setEditable(editable);
		SwingMisc.insertComboAsColumn(table, col, cb);
	}
}
