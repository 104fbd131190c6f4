package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.util.env.EnvProperties;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LisaBaselineLabel extends JLabel {

	
	private static Color LABEL_FG = null;
	static {
		// The property can override the label colour; its default is the theme-dependent grey, and
		// Color.decode accepts the "#RRGGBB" form.
		final String colour = EnvProperties.getProperty("lisa.label.color", LAFUtil.isDarkTheme() ? "#A7A7A7" : "#707070");
		try {
			LABEL_FG = Color.decode(colour);
		} catch (NumberFormatException e) {
			// Used when the property value does not parse. These match the defaults, since 0xA7 =
			// 167 and 0x70 = 112.
			LABEL_FG = LAFUtil.isDarkTheme() ? new Color(167,  167, 167) : new Color(112, 112, 112);
		}
	}

	public LisaBaselineLabel(LisaBaselineLabel lisaBaselineLabel) {
		this(lisaBaselineLabel.getText(), lisaBaselineLabel.getIcon(), lisaBaselineLabel.getHorizontalAlignment());
		// This runs after the delegated constructor made the font bold, so the copy ends up with
		// the source label's font.
		this.setFont(lisaBaselineLabel.getFont());
	}
	
	public LisaBaselineLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		updateFontAndColor(this);
	}

	public static JComponent updateFontAndColor(JComponent lbl) {
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lbl.setForeground(LABEL_FG);
		return lbl;
	}
	
	public LisaBaselineLabel(String text) {
		super(text);
		updateFontAndColor(this);
	}
	
	public LisaBaselineLabel(Icon image) {
		super(image);
		updateFontAndColor(this);
	}
	
	public LisaBaselineLabel() {
		updateFontAndColor(this);
	}

	private LisaBaselineLabel baseline = null;
	
	/**
     * <p>Returns the baseline.  The baseline is measured from the top of
     * the component.  This method is primarily meant for 
     * <code>LayoutManager</code>s to align components along their 
     * baseline.  A return value less than 0 indicates this component
     * does not have a reasonable baseline and that 
     * <code>LayoutManager</code>s should not align this component on
     * its baseline.</p>
     *
     * <p>If this label has no text or no font, the baseline of a copy
     * carrying sample text is returned, so empty labels still align.</p>
     *
     * @param width  the width to get the baseline for
     * @param height the height to get the baseline for
     * @return the baseline or &lt; 0 indicating there is no reasonable
     *         baseline
     * @see #getBaselineResizeBehavior
     * @see java.awt.FontMetrics
     * @see javax.swing.JComponent#getBaseline(int,int)
     */
    @Override
    public int getBaseline(int width, int height) {
        // Negative sizes give -1, meaning there is no reasonable baseline.
        if (width < 0 || height < 0) {
			return -1;
		}
        if ((getText() == null) || (getText().length() <= 0)
        		|| (getFont() == null)) {
        	// The copy is built once and then reused. It keeps the font, icon and alignment this
        	// label had at that moment.
        	if (baseline == null) {
        		baseline = new LisaBaselineLabel(this);
        		baseline.setText("Test");
        	}
			return baseline.getBaseline(width, height);
		}
        return super.getBaseline(width, height);
    }

}
