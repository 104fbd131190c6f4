/*
 * Builds a combo box of charsets whose entries show each charset's display name in the default
 * locale. The main constructor orders the list from the platform's available charsets, lifts the
 * preferred names to the top, then puts the auto and default entries first. The list constructor
 * shows exactly the charsets it is given. tryDetect asks the utilities helper for a charset for a
 * file and selects it.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.helpers.UtilsHelper;

import java.awt.Component;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import javax.annotation.Nonnull;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Display ad list of charsets and allow the user to select the charset
 */
public class CharsetComboBox extends JComboBox<Charset> {
	/**
	 * Looked up once per class load and shared by every combo; tryDetect depends on it.
	 */
	private static final UtilsHelper UTILS_HELPER = (UtilsHelper)ModuleUtils.getModuleHelper(UtilsHelper.class);

	//--------------------------------------------------------------------------------
	//--- Constructor
	//--------------------------------------------------------------------------------
	public CharsetComboBox() {
		// Offers the auto entry and the StreamHelp preferred names.
		this(true, StreamHelp.PREFERRED_INVERSE);
	}

	public CharsetComboBox(boolean includeAuto, @Nonnull String[] preferredInverse) {
		super();
		// Renders a Charset by its localized display name; other values such as strings keep the
		// default rendering.
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof Charset) {
					Charset charset = (Charset) value;
					return super.getListCellRendererComponent(list, charset.displayName(Locale.getDefault()), index, isSelected, cellHasFocus);
				} else
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		SortedMap<String, Charset> charsetSortedMap = Charset.availableCharsets();
		Collection<Charset> values = charsetSortedMap.values();
		List<Charset> list = new LinkedList<>(values);
		// Each found name is moved to index 0, so the last name in the array ends up first:
		// {"UTF-8", "ISO-8859-1"} gives ISO-8859-1, UTF-8, then the rest. remove() first keeps a
		// charset from being listed twice.
		for (String charsetName : preferredInverse) {
			try {
				// An unknown or illegal name throws here, and that name is skipped.
				Charset c = Charset.forName(charsetName);
				list.remove(c);
				list.add(0, c);
			} catch (Exception ignored) {
			}
		}
		if (includeAuto)
			list.add(0, StreamHelp.AUTO_CHARSET);
		// Inserted after the auto entry, so the final order is default, auto (if included), the
		// preferred charsets, then all the others.
		list.add(0, StreamHelp.DEFAULT_CHARSET);
		setModel(new DefaultComboBoxModel<>(list.toArray(new Charset[list.size()])));
		ComboUtils.setupCombo(this, 125);
	}

	/**
	 * Constuct a charset combo with only the specified charsets
	 * @param list the charsets to add to the combo
	 */
	public CharsetComboBox(@Nonnull List<Charset> list) {
		// Only the given charsets are listed, with no default or auto entry and no setupCombo
		// call.
		super(list.toArray(new Charset[list.size()]));

		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof Charset) {
					Charset charset = (Charset) value;
					return super.getListCellRendererComponent(list, charset.displayName(Locale.getDefault()), index, isSelected, cellHasFocus);
				} else
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
	}

	//--------------------------------------------------------------------------------
	//--- Methods
	//--------------------------------------------------------------------------------

	/**
	 * Try to decide the best choice of cahrset for the given file
	 * @param fileNmae the file name to inspect
	 */
	public void tryDetect(String fileNmae) {
		// The combo is passed to the helper along with the file name. On an uneditable JComboBox,
		// a result that is not in the list leaves the selection unchanged.
		Charset charset = UTILS_HELPER.tryDetect(this, fileNmae);
		setSelectedItem(charset);
	}

}
