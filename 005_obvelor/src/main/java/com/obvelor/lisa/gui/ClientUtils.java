package com.obvelor.lisa.gui;

import com.ca.l2w.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Colours, sizes and title pieces shared by the client's panels.
 */
public class ClientUtils {

	/** Columns of a wide text field. */
	public static final int FW_LARGE = 30;

	public static final Color LIGHT_BLUE = new Color(218, 230, 250);

	/** Background of the even rows of striped lists and tables. */
	public static final Color LISTCOLOR1 = Color.white;

	/** Background of the odd rows of striped lists and tables. */
	public static final Color LISTCOLOR2 = new Color(237, 242, 250);

	public static final Color BLACK = Color.black;

	/**
	 * The background of windows and panels, for text areas that should not look editable.
	 */
	public static Color getSystemWindowBgColor() {
		return UIManager.getColor("Panel.background");
	}

	/**
	 * A bold title in the theme's title colour.
	 */
	public static JLabel makeTitleLabel(String title) {
		JLabel l = new JLabel(title);
		l.setFont(l.getFont().deriveFont(Font.BOLD));
		l.setForeground(LAFUtil.getColor(LAFUtil.TITLE_PANEL_TITLE));
		l.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		return l;
	}

	/**
	 * A title bar: the title label on the theme's gradient.
	 */
	public static JPanel getTitlePanel(String title) {
		JPanel p = new LisaGradientPanel(new BorderLayout());
		p.add(makeTitleLabel(title), BorderLayout.CENTER);
		return p;
	}
}
