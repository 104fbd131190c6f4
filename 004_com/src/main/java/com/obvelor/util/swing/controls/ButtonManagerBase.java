/*
 * Builds configured Swing buttons through static factory methods. Most overloads fill in defaults
 * and pass to getButton, getFillableButton, getToggleButton, getActionToggleButton, getCheckBox or
 * makeVerticalIconButton. Those create the component and hand it to the full setupButton, which
 * applies cursor, border, icons, tooltip, action command, accessible name, margin and listeners in
 * a fixed order. Delete buttons work in two steps: a click opens a balloon holding a confirm
 * button, and only the confirm click runs the caller's listener. ActionToggleButton derives and
 * caches disabled icons for HiDPI-scaled images.
 */
package com.obvelor.util.swing.controls;

import com.bulenkov.iconloader.IconLoader;
import com.bulenkov.iconloader.JBHiDPIScaledImage;
import com.bulenkov.iconloader.util.JBImageIcon;
import com.ca.l2w.LAFUtil;
import com.ca.l2w.gui.AppUtils;
import com.ca.l2w.gui.L2WBalloonTip;
import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;
import com.smardec.asc.rotate.JVerticalButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.annotation.Nullable;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.utils.ToolTipUtils;

/**
 * Keeps no instance state; the only shared state is the two delete icons, loaded once when the
 * class initialises.
 */
public abstract class ButtonManagerBase {

	/**
	 * Chooses which delete icon getDeleteIcon returns.
	 */
	public enum Size {
		TINY, SMALL
	};

	private final static Insets INSETS = new Insets(0, 0, 0, 0);

	/**
	 * Loaded from module resources at class initialisation and reused by every SMALL delete button
	 * rather than loaded per button.
	 */
	private static ImageIcon deleteIconToolBar = ModuleITKOUtils.resources.getIcon("delete.icon.small");

	private static ImageIcon deleteIconTiny = ModuleITKOUtils.resources.getIcon("delete.icon.tiny");


	/**
	 * Icon-only button with zero margin, the default 2-pixel empty border, and neither border nor
	 * content area painted.
	 */
	public static JButton makeIconButton(Icon icon) {
		return getButton(null, null, icon, null, null, null, null, INSETS, null, null, false);
	}

	/**
	 * Takes the icon from the action's SMALL_ICON and the command from ACTION_COMMAND_KEY. The
	 * action is only added as an action listener, so the button does not follow the action's
	 * enabled state or later property changes.
	 */
	public static JButton makeIconButton(Action action) {
		return getButton(null, null, (Icon) action.getValue(Action.SMALL_ICON),
				(String) action.getValue(Action.ACTION_COMMAND_KEY), action, null, null, INSETS, null, null, false);
	}


	public static JButton makeIconButton(@Nullable String tip, Action action) {
		return getButton(null, tip, (Icon) action.getValue(Action.SMALL_ICON),
				(String) action.getValue(Action.ACTION_COMMAND_KEY), action, null, null, INSETS, null, null, false);
	}

	public static JButton makeIconButton(@Nullable String tip, Icon icon, Action action) {
		return getButton(null, tip, icon, (String) action.getValue(Action.ACTION_COMMAND_KEY), action, null, null,
				INSETS, null, null, false);
	}

	public static JButton makeIconButton(@Nullable String tip, Icon icon,
			ActionListener listener) {
		return getButton(null, tip, icon, null, listener, null, null, INSETS, null, null, false);
	}

	public static JButton makeIconButton(@Nullable String tip, Icon icon, @NonNls String cmd,
			ActionListener listener) {
		return getButton(null, tip, icon, cmd, listener, null, null, INSETS, null, null, false);
	}

	public static JButton makeIconButton(@Nullable String tip, Icon icon) {
		return getButton(null, tip, icon, null, null, null, null, INSETS, null, null, false);
	}

	public static JButton makeIconButton(@Nullable String tip, Icon icon,
			@Nullable BalloonTip.Orientation tipOrientation, @Nullable BalloonTip.AttachLocation tipLocation) {
		return getButton(null, tip, icon, null, null, null, null, INSETS, null, null, false, tipOrientation,
				tipLocation);
	}

	public static JButton makeIconButton(@Nullable String tip, @Nullable Icon icon, @Nullable @NonNls String cmd) {
		return getButton(null, tip, icon, cmd, null, null, null, INSETS, null, null, false);
	}

	/**
	 * iconOff becomes the normal icon and iconOn the selected icon, so the picture swaps as the
	 * toggle state changes.
	 */
	public static JToggleButton makeIconToggleButton(@Nullable String tip, @Nullable Icon iconOn,
													 @Nullable Icon iconOff, @Nullable @NonNls String cmd) {
		return getToggleButton(null, tip, iconOn, iconOff, cmd, null, null, null, INSETS, null, null, false);
	}

	/**
	 * Makes a text button with a hand cursor.
	 */
	public static JButton makePlainTextButton(String text) {
		JButton jb = new LisaBaselineButtton(text);
		jb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return jb;
	}

	/**
	 * cmd sets the action command and accessible name, with text used when cmd is null; for
	 * example, text "Save" with cmd null gives the command "Save". Any text sits centred below the
	 * icon in a 10-point font.
	 */
	public static JButton getButton(@Nullable String text, @Nullable String tip, @Nullable Icon icon,
			@Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl,
			@Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border,
			boolean paintBorder) {
		return getButton(text, tip, icon, cmd, al, fl, ml, insets, fg, border, paintBorder, null, null);
	}

	public static JButton getButton(@Nullable String text, @Nullable String tip, @Nullable Icon icon,
			@Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl,
			@Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border,
			boolean paintBorder, @Nullable BalloonTip.Orientation tipOrientation,
			@Nullable BalloonTip.AttachLocation tipLocation) {
		JButton jb = new LisaBaselineButtton();
		setupButton(jb, text, tip, icon, null, cmd, al, fl, ml, insets, fg, paintBorder, false, border, tipOrientation,
				tipLocation);
		return jb;
	}

	/**
	 * Same as getButton except that fillContent decides whether the content area is painted;
	 * getButton always passes false.
	 */
	public static JButton getFillableButton(@Nullable String text, @Nullable String tip, @Nullable Icon icon,
			@Nullable @NonNls String cmd, @Nullable ActionListener al, @Nullable FocusListener fl,
			@Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg, @Nullable Border border,
			boolean paintBorder, boolean fillContent) {
		JButton jb = new LisaBaselineButtton();
		setupButton(jb, text, tip, icon, null, cmd, al, fl, ml, insets, fg, paintBorder, fillContent, border, null,
				null);
		return jb;
	}

	public static JToggleButton getToggleButton(@Nullable String text, @Nullable String tip,
												@Nullable Icon iconOn, @Nullable Icon iconOff, @Nullable @NonNls String cmd, @Nullable ActionListener al,
												@Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg,
												@Nullable Border border, boolean paintBorder) {
		JToggleButton jb = new JToggleButton();
		setupButton(jb, text, tip, iconOff, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, border);
		return jb;
	}

	/**
	 * Same wiring as getToggleButton, but the result is an ActionToggleButton, so its disabled
	 * icons are derived lazily and its tooltip text is stored without ToolTipManager registration.
	 */
	public static ActionToggleButton getActionToggleButton(@Nullable String text, @Nullable String tip,
			@Nullable Icon iconOn, @Nullable Icon iconOff, @Nullable @NonNls String cmd, @Nullable ActionListener al,
			@Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg,
			@Nullable Border border, boolean paintBorder) {
		ActionToggleButton jb = new ActionToggleButton();
		setupButton(jb, text, tip, iconOff, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, border);		
		return jb;
	}

	public static JCheckBox getCheckBox(@Nullable String text, @Nullable String tip, @Nullable Icon iconOn,
			@Nullable Icon iconOff, @Nullable @NonNls String cmd, @Nullable ActionListener al,
			@Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg,
			@Nullable Border border, boolean paintBorder) {
		JCheckBox jb = new JCheckBox();
		setupButton(jb, text, tip, iconOff, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, border);
		return jb;
	}

	public static JVerticalButton makeVerticalIconButton(String tip, Icon icon,
			ActionListener listener, int rotateLeft) {
		JVerticalButton button = new JVerticalButton(rotateLeft);
		setupButton(button, null, tip, icon, null, null, listener, null, null, null, null, false, null);
		return button;
	}

	/**
	 * Does not go through setupButton, so the GutterButton keeps its own cursor, border and
	 * painting; a null tip leaves the tooltip unset.
	 */
	public static GutterButton makeGutterButton(String text, String tip, Icon icon,
			JComponent component, @Nullable JComponent titleComponent) {
		GutterButton button = new GutterButton(text, icon, component, titleComponent);
		if (tip != null) {
			button.setToolTipText(tip);
		}
		return button;
	}

	private static void setupButton(AbstractButton jb, @Nullable String text, @Nullable String tip,
			@Nullable Icon icon, @Nullable Icon iconOn, @Nullable String cmd, @Nullable ActionListener al,
			@Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg,
			boolean paintBorder, @Nullable Border border) {
		// Short form for buttons with no content fill and no balloon placement.
		setupButton(jb, text, tip, icon, iconOn, cmd, al, fl, ml, insets, fg, paintBorder, false, border, null, null);
	}

	private static void setupButton(AbstractButton jb, @Nullable String text, @Nullable String tip,
			@Nullable Icon icon, @Nullable Icon iconOn, @Nullable String cmd, @Nullable ActionListener al,
			@Nullable FocusListener fl, @Nullable MouseListener ml, @Nullable Insets insets, @Nullable Color fg,
			boolean paintBorder, boolean fillContent, @Nullable Border border,
			@Nullable BalloonTip.Orientation tipOrientation, @Nullable BalloonTip.AttachLocation tipLocation) {
		jb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (fg != null)
			jb.setForeground(fg);
		if (border != null) {
			jb.setBorder(border);
		} else {
			// With no caller border, a 2-pixel empty border on each side still adds padding,
			// because border insets affect layout even when the border is not painted.
			jb.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		if (icon != null) {
			jb.setIcon(icon);
			// The ImageIcon's description becomes the component name; other Icon types leave the
			// name unset.
			if (icon instanceof ImageIcon) {
				jb.setName(((ImageIcon) icon).getDescription());
			}
		}
		if (iconOn != null) {
			jb.setSelectedIcon(iconOn);
		}
		applyToolTip(jb, tip);
		// cmd takes precedence over text; when both are null the action command stays unset.
		if (cmd != null)
			jb.setActionCommand(cmd);
		else if (text != null)
			jb.setActionCommand(text);
		if (text != null) {
			jb.setText(text);
			jb.setHorizontalTextPosition(SwingConstants.CENTER);
			jb.setVerticalTextPosition(SwingConstants.BOTTOM);
			// deriveFont(float) keeps the family and style and changes only the point size.
			jb.setFont(jb.getFont().deriveFont(10f));
		}

		// Set accessible name
		if (cmd != null)
			jb.getAccessibleContext().setAccessibleName(cmd);
		else if (text != null)
			jb.getAccessibleContext().setAccessibleName(text);

		if (insets != null)
			jb.setMargin(insets);

		// Set accessible name
		if (cmd != null)
			jb.getAccessibleContext().setAccessibleName(cmd);
		else if (text != null)
			jb.getAccessibleContext().setAccessibleName(text);

		if (ml != null) {
			jb.addMouseListener(ml);
		}
		if (fl != null)
			jb.addFocusListener(fl);

		applyActionListener(jb, al);

		// These four calls run last, so they override any focus painting, opacity, fill or border
		// painting the button had from its constructor or the earlier steps.
		jb.setFocusPainted(false);
		jb.setOpaque(false);
		jb.setContentAreaFilled(fillContent);
		jb.setBorderPainted(paintBorder);
	}

	/**
	 * Does nothing for a null tip. In a real GUI session it also attaches a balloon tip that loads
	 * its content on demand and is turned into tooltip-like behaviour with 500 and 5000
	 * millisecond delays. The plain tooltip text is set in every case, including when no real GUI
	 * is running.
	 */
	protected static void applyToolTip(AbstractButton jb, String tip) {
		if (tip != null) {
			if (AppUtils.isIsRealGui()) {
				final L2WBalloonTip balloonTip =
						new L2WBalloonTip(jb, tip, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH);
				balloonTip.setLoadTipDynamically(true);
				ToolTipUtils.balloonToToolTip(balloonTip, 500, 5000);
			}
			jb.setToolTipText(tip);
		}
	}

	protected static void applyActionListener(AbstractButton jb, ActionListener al) {
		if (al != null) {
			jb.addActionListener(al);
		}
	}

	/**
	 * Saves the foreground at each mouse entry and swaps in the active text colour, then restores
	 * the saved colour on exit.
	 */
	public static JButton setupL2WButton(final JButton button) {	
		button.addMouseListener(new MouseAdapter() {
			private Color foreground;
			public void mouseEntered(MouseEvent e) {
				foreground = button.getForeground();
				button.setForeground(LAFUtil.getActiveTextFg());
			}
			public void mouseExited(MouseEvent e) {
				button.setForeground(foreground);
			}
		});		
		return button;
	}

	/**
	 * Static factory method that creates a Delete Button with Confirmation Popup to confirm the delete operation.
	 *
	 * @param deleteAL the action listener that'll do the delete operation.
	 * @param size	 the icon size.
	 * @return configured button for use in a toolbar.
	 */
	public static JButton createDeleteButton(ActionListener deleteAL, Size size) {
		return createDeleteButton(deleteAL, size, null);
	}

	public static JButton createDeleteButton(ActionListener deleteAL, Size size, String text) {
		return createDeleteButton(deleteAL, size, text,
				ModuleITKOUtils.resources.get("autogen.util.swing.controls.ButtonManagerBase.str.0"));
	}

	/**
	 * Uses the icon matching size; the same icon also appears on the confirm button.
	 */
	public static JButton createDeleteButton(ActionListener deleteAL, Size size, String text, String tip) {
		return createDeleteButton(deleteAL, size, text, tip, getDeleteIcon(size));
	}

	/**
	 * Static factory method that creates a Delete Button with Confirmation Popup to confirm the delete operation.
	 *
	 * @param deleteAL the action listener that'll do the delete operation.
	 * @param size	 the icon size.
	 * @param text	 the text to display in the button.
	 * @param tip	  hints attached to the button.
	 * @param icon	 the icon shown on the button and on the confirmation button.
	 * @return configured button for use in a toolbar.
	 */
	public static JButton createDeleteButton(ActionListener deleteAL, Size size, String text, String tip,
			ImageIcon icon) {
		// One pixel of margin left and right. No delete listener is attached directly, because a
		// click must first open the confirmation.
		final JButton deleteButton = getButton(text, tip, icon, null, null, null, null, new Insets(0, 1, 0, 1), null,
				null, false);
		// Each click builds a new panel, confirm button and balloon anchored to the delete button,
		// so clicking repeatedly opens a fresh confirmation each time.
		ActionListener confirmAction = e -> {
			JPanel propertiesContent = new JPanel(new GridBagLayout());
			propertiesContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			propertiesContent.setLayout(new GridBagLayout());
			propertiesContent.setOpaque(false);
			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.BASELINE_LEADING,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			gbc.insets = new Insets(0, 0, 0, 0);
			final JButton confirmButton = getButton(
					ModuleITKOUtils.resources.get("autogen.util.swing.controls.ButtonManagerBase.str.1"), null, icon, null,
					null, null, null, new Insets(0, 1, 0, 1), null, null, false);
			propertiesContent.add(confirmButton);
			final BalloonTip propertiesDialog =
					new L2WBalloonTip(deleteButton, propertiesContent, () -> true, () -> { },
							BalloonTip.Orientation.RIGHT_BELOW);
			propertiesDialog.setVisible(true);

			// The confirm event, not the original click, is passed to deleteAL; a null deleteAL
			// only closes the balloon.
			confirmButton.addActionListener(e1 -> {
				if (deleteAL != null) {
					deleteAL.actionPerformed(e1);
				}
				propertiesDialog.setVisible(false);
			});
		};
		deleteButton.addActionListener(confirmAction);
		return deleteButton;
	}

	/**
	 * A null size throws NullPointerException at the switch; SMALL and the default branch both
	 * give the toolbar-size icon.
	 */
	public static ImageIcon getDeleteIcon(Size size) {
		switch (size) {
			case TINY:
				return deleteIconTiny;
			case SMALL:
				return deleteIconToolBar;
			default:
				return deleteIconToolBar;
		}
	}

	/**
	 * Toggle button that computes its disabled and disabled-selected icons on first request and
	 * keeps them in its own fields; fireActionPerformed is made public so code outside the class
	 * can raise action events.
	 */
	public static class ActionToggleButton extends JToggleButton {
		public void fireActionPerformed(ActionEvent event) {
			super.fireActionPerformed(event);
		}

		/**
		 * When the normal icon changes, a derived disabled icon is dropped so getDisabledIcon can
		 * rebuild it from the new icon. setDisabledIcon(null) then runs on every call, which also
		 * clears a disabled icon that was set explicitly.
		 */
		public void setIcon(Icon defaultIcon) {
			Icon oldValue = getIcon();
			super.setIcon(defaultIcon);
			if (defaultIcon != oldValue && (disabledIcon instanceof UIResource || (disabledIcon != null && disabledIcon instanceof JBImageIcon && ((JBImageIcon) disabledIcon).getImage() instanceof JBHiDPIScaledImage))) {
				disabledIcon = null;
			}
			setDisabledIcon(null);
		}
		
		private Icon disabledIcon = null;
		private Icon disabledSelectedIcon = null;
		
		/**
		 * First asks setupDisabledIcon to derive one from the current icon. If that returns null,
		 * it uses the superclass's disabled icon, which the look and feel builds, and keeps it in
		 * the field so later calls skip this fallback.
		 */
		public Icon getDisabledIcon() {
			if (disabledIcon == null) {
				setDisabledIcon(setupDisabledIcon(this, getIcon()));
			}
			if (disabledIcon == null) {
				disabledIcon = super.getDisabledIcon();
				return disabledIcon;
			}
			return super.getDisabledIcon();
		}
		
		/**
		 * Keeps the local field and the superclass property in step; passing null makes the next
		 * getDisabledIcon derive a fresh icon.
		 */
		public void setDisabledIcon(Icon disabledIcon) {
			this.disabledIcon = disabledIcon;
			super.setDisabledIcon(disabledIcon);
		}
		
		/**
		 * Same lazy scheme as getDisabledIcon, but derived from the selected icon.
		 */
		public Icon getDisabledSelectedIcon() {
			if (disabledSelectedIcon == null) {
				setDisabledSelectedIcon(setupDisabledIcon(this, getSelectedIcon()));
			}
			if (disabledSelectedIcon == null) {
				disabledSelectedIcon = super.getDisabledSelectedIcon();
				return disabledSelectedIcon;
			}
			return super.getDisabledSelectedIcon();
		}
		
		public void setDisabledSelectedIcon(Icon disabledSelectedIcon) {
			this.disabledSelectedIcon = disabledSelectedIcon;
			super.setDisabledSelectedIcon(disabledSelectedIcon);
		}
		
		/**
		 * Returns null unless the icon is a JBImageIcon backed by a JBHiDPIScaledImage. The caller
		 * installs the result on b.
		 */
		private static Icon setupDisabledIcon(AbstractButton b, Icon icon) {
			if (icon instanceof JBImageIcon) {
				JBImageIcon jbImageIcon = (JBImageIcon) icon;
				Image image = jbImageIcon.getImage();
				if (image instanceof JBHiDPIScaledImage) {
					Icon disabledIcon = IconLoader.getDisabledIcon(icon);
					return disabledIcon;
				}
			}
			return null;
		}

		/**
		 * Stores the text only as the client property. Unlike JComponent.setToolTipText, it does
		 * not register or unregister the button with ToolTipManager, so this call by itself does
		 * not turn standard Swing tooltips on or off.
		 */
		public void setToolTipText(String text) {
			putClientProperty(TOOL_TIP_TEXT_KEY, text);
		}
	}
}
