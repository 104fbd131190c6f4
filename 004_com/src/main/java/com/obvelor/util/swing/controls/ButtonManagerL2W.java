/*
 * Adds styled text-button factories on top of ButtonManagerBase. Most take a background and
 * foreground from LAFUtil colour keys or use a fixed grey. They pass a preferred size and a bold
 * font size to LisaBaselineButtonL2W, then call setButtonAttributes for the hand cursor, the
 * hidden border, the listener and the tooltip. getButton and createDeleteButton hide the base
 * methods with the same signatures, then fill the content area and set a 60 by 40 preferred size.
 * Because these methods are static, calls made inside ButtonManagerBase still reach the base
 * getButton, not this one.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.annotation.Nullable;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class ButtonManagerL2W extends ButtonManagerBase {

	/**
	 * Fixed mid-grey used only by makeGrayButton; the other factories read themed colours.
	 */
	private static Color GRAY_COLOR = new Color(105, 105, 105);

	public static JButton makeSimpleGrayButton(String text, String tip, ActionListener al) {
		// Passes no background colour and sets no foreground, so both keep the button's own
		// defaults.
		JButton jb = new LisaBaselineButtonL2W(text, new Dimension(105, 40), Font.BOLD, 15);
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makeBiggerGrayButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, LAFUtil.getColor("GREY_BUTTON_BACKGROUND"),
				new Dimension(195, 40), Font.BOLD, 15);
		jb.setForeground(LAFUtil.getColor("GREY_BUTTON_FOREGROUND"));
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makeSimpleBlueButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, LAFUtil.getColor("BLUE_BUTTON_BACKGROUND"),
				new Dimension(195, 40), Font.BOLD, 15);
		jb.setForeground(LAFUtil.getColor("BLUE_BUTTON_FOREGROUND"));
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makePlainBlueButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, LAFUtil.getColor("BLUE_BUTTON_BACKGROUND"));
		jb.setForeground(LAFUtil.getColor("BLUE_BUTTON_FOREGROUND"));
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makePlainButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, LAFUtil.getColor("PLAIN_BUTTON_BACKGROUND"));
		jb.setForeground(LAFUtil.getColor("PLAIN_BUTTON_FOREGROUND"));
		// This constructor form takes no font settings, so the bold 15-point font is derived here.
		jb.setFont(jb.getFont().deriveFont(Font.BOLD, 15));
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makeBiggerBlueButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, LAFUtil.getColor("BLUE_BUTTON_BACKGROUND"), new Dimension(240, 40),
				Font.BOLD, 17);
		jb.setForeground(LAFUtil.getColor("BLUE_BUTTON_FOREGROUND"));
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makeGrayButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, GRAY_COLOR, new Dimension(110, 30), Font.BOLD, 12);
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	public static JButton makeSmallGrayButton(String text, String tip, ActionListener al) {
		JButton jb = new LisaBaselineButtonL2W(text, LAFUtil.getColor("PLAIN_BUTTON_BACKGROUND"), new Dimension(82, 25),
				Font.BOLD, 12);
		jb.setForeground(LAFUtil.getColor("PLAIN_BUTTON_FOREGROUND"));
		setButtonAttributes(jb, al, tip);
		return jb;
	}

	/**
	 * Hides rather than overrides the base method, so only calls through ButtonManagerL2W get
	 * these settings. Content fill is turned on after setupButton has turned it off, and the
	 * preferred size is fixed at 60 by 40 whatever the text length.
	 */
	public static JButton getButton(@Nullable String text, @Nullable String tip, @Nullable Icon icon,
			@Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl,
			@Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border,
			boolean paintBorder) {
		JButton jb = getButton(text, tip, icon, cmd, al, fl, ml, insets, fg, border, paintBorder, null, null);
		jb.setContentAreaFilled(true);
		jb.setPreferredSize(new Dimension(60, 40));
		return jb;
	}

	/**
	 * A null listener or tip is skipped; no icon, margin or accessible name is set here.
	 */
	private static void setButtonAttributes(JButton jb, ActionListener al, String tip) {
		jb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jb.setBorderPainted(false);

		applyActionListener(jb, al);
		applyToolTip(jb, tip);
	}

	/**
	 * Creates Delete Button
	 *
	 * @param deleteAL the action listener that'll do the delete operation.
	 * @param size	 the icon size.
	 * @return configured button for use in a toolbar.
	 */
	public static JButton createDeleteButton(ActionListener deleteAL, Size size) {
		// The base resource string is passed as the tooltip, whereas the base three-argument
		// overload treats its third argument as button text.
		return createDeleteButton(deleteAL, size,
				ModuleITKOUtils.resources.get("autogen.util.swing.controls.ButtonManagerBase.str.0"));
	}

	/**
	 * Creates Delete Button
	 *
	 * @param deleteAL the action listener that'll do the delete operation.
	 * @param size	 the icon size.
	 * @param tip	  hints attached to the button.
	 * @return configured button for use in a toolbar.
	 */
	public static JButton createDeleteButton(ActionListener deleteAL, Size size, @Nullable String tip) {

		// Text is null, so only the icon shows. The base build uses the base getButton, which
		// leaves the content unfilled, so fill and the 60 by 40 size are applied here afterwards.
		final JButton deleteButton = ButtonManagerBase.createDeleteButton(deleteAL, size, null, tip);

		deleteButton.setContentAreaFilled(true);
		deleteButton.setPreferredSize(new Dimension(60, 40));

		return deleteButton;
	}

}
