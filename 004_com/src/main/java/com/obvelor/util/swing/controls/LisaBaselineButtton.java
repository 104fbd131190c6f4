/*
 * Provides a JButton that reports a baseline even when it has no text, and builds disabled icons
 * for high-DPI scaled icons. When text or font is missing, getBaseline uses a hidden copy of the
 * button that has sample text, created on first need and reused. getDisabledIcon and
 * getDisabledSelectedIcon create their icons lazily: a JBImageIcon backed by a JBHiDPIScaledImage
 * is grayed by IconLoader, and any other icon falls back to the standard look-and-feel result.
 */
package com.obvelor.util.swing.controls;

import com.bulenkov.iconloader.IconLoader;
import com.bulenkov.iconloader.JBHiDPIScaledImage;
import com.bulenkov.iconloader.util.JBImageIcon;

import java.awt.Color;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.plaf.UIResource;

/**
 * Wraps a JButton with baseline aligning.<br>
 * If the button has no fixed text we dont know the baseline. In this case, replace the baseline property by the baseline of another button with restricted rendered text.
 */
public class LisaBaselineButtton extends JButton {
	private static Color LABEL_FG;

	/**
	 * Created lazily in getBaseline and kept, so later font changes on this button do not reach
	 * it.
	 */
	private LisaBaselineButtton baseline;

	public LisaBaselineButtton(LisaBaselineButtton lisaBaselineLabel) {
		// Copies text, icon and font, the inputs that set where the text sits.
		this(lisaBaselineLabel.getText(), lisaBaselineLabel.getIcon());
		setFont(lisaBaselineLabel.getFont());
	}

	public LisaBaselineButtton(String text, Icon icon) {
		super(text, icon);
	}

	public LisaBaselineButtton(String text) {
		super(text);
	}

	public LisaBaselineButtton(Icon image) {
		super(image);
	}

	public LisaBaselineButtton() {
	}

	@Override
	public int getBaseline(int width, int height) {
		// Negative sizes give -1, as the JComponent baseline contract requires.
		if (width < 0 || height < 0)
			return -1;

		if (getText() == null || getText().length() <= 0 || getFont() == null) {
			if (baseline == null) {
				baseline = new LisaBaselineButtton(this);
				// Any non-empty text lets the look and feel compute a baseline for the same font,
				// icon and size.
				baseline.setText("Test");
			}

			return baseline.getBaseline(width, height);
		}
		return super.getBaseline(width, height);
	}

	@Override
	public void setIcon(Icon defaultIcon) {
		Icon oldValue = getIcon();
		super.setIcon(defaultIcon);

		if (defaultIcon != oldValue &&
				((disabledIcon instanceof UIResource)
						|| (disabledIcon != null && disabledIcon instanceof JBImageIcon && ((JBImageIcon) disabledIcon).getImage() instanceof JBHiDPIScaledImage))) {
			disabledIcon = null;
		}
		// Always clears the disabled icon after the icon changes, so the next getDisabledIcon
		// derives it from the new icon.
		setDisabledIcon(null);
	}

	private Icon disabledIcon = null;
	private Icon disabledSelectedIcon = null;

	@Override
	public Icon getDisabledIcon() {
		// The null check makes the derived icon get built only once, until setIcon or
		// setDisabledIcon clears it.
		if (disabledIcon == null) {
			setDisabledIcon(setupDisabledIcon(this, getIcon()));
		}
		if (disabledIcon == null) {
			// For an icon that is not a high-DPI JBImageIcon, the result comes from the
			// superclass, which for JButton normally asks the look and feel for a grayed version,
			// and it is then cached.
			disabledIcon = super.getDisabledIcon();
			return disabledIcon;
		}
		return super.getDisabledIcon();
	}

	@Override
	public void setDisabledIcon(Icon disabledIcon) {
		// The field mirrors the superclass value so the override can tell whether a disabled icon
		// was already set.
		this.disabledIcon = disabledIcon;
		super.setDisabledIcon(disabledIcon);
	}

	@Override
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

	@Override
	public void setDisabledSelectedIcon(Icon disabledSelectedIcon) {
		this.disabledSelectedIcon = disabledSelectedIcon;
		super.setDisabledSelectedIcon(disabledSelectedIcon);
	}

	private static Icon setupDisabledIcon(AbstractButton b, Icon icon) {
		// Only a JBImageIcon wrapping a JBHiDPIScaledImage is converted here. Null or any other
		// icon returns null, so callers fall back to the standard disabled icon.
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
	 * Stores the tooltip text as a client property only, without registering with the tooltip manager.
	 */
	@Override
	public void setToolTipText(String text) {
		putClientProperty("ToolTipText", text);
	}
}
