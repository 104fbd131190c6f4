package com.obvelor.util.helpers;

import java.nio.charset.Charset;

import javax.swing.JComboBox;

/**
 * Helper operations of the utilities module, looked up through ModuleUtils.getModuleHelper.
 */
public interface UtilsHelper {

	/**
	 * Guesses the charset of a file from its first bytes.
	 *
	 * @param combo the charsets to choose from
	 * @param fileName the file to inspect
	 * @return the charset of the combo that fits the file, or the combo's current selection when
	 *         none can be told
	 */
	Charset tryDetect(JComboBox<Charset> combo, String fileName);
}
