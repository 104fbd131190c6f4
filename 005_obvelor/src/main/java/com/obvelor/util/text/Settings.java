package com.obvelor.util.text;

import com.obvelor.util.text.tokens.TokenStyle;
import com.obvelor.util.text.tokens.Tokenizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds all the settings / properties for the textArea control
 */
public class Settings {
    protected static Log cat = LogFactory.getLog("com.obvelor.util.text.Settings");
    /**
     * One listener serves every toolbar button; it keeps no per-button state.
     */
    private static ButtonMFListener bmfl = new ButtonMFListener();
    private static Settings DEFAULTS;

    public InputHandler inputHandler;
    public boolean editable;                    // is editable
    public boolean caretVisible;                // caret is visible
    public boolean caretBlinks;                 // caret blinks
    public boolean blockCaret;                  // whether to use a block caret
    public int electricScroll;                  // number of lines to scroll

    public boolean gutterCollapsed;             // Gutter collapsed or shown
    public int gutterWidth;                     // width of gutter
    public Color gutterBgColor;                 // background color of gutter
    public Color gutterFgColor;                 // foreground color of gutter
    public Color gutterHighlightColor;          // color of gutter line selected
    public Color gutterBorderColor;             // color of gutter border
    public int gutterBorderWidth;               // width of gutter border
    public int gutterNumberAlignment;           // alignment of line numbers
    public Font gutterFont;                     // font to print gutter in

    public int cols;                            // number of columns
    public int rows;                            // number of rows
    public TokenStyle[] styles;                 // color of syntax elements
    public Color caretColor;                    // color of caret
    public Color selectionColor;                // color of selection
    public Color lineHighlightColor;            // color of line on which caret resides
    public boolean lineHighlight;               // line hilighted or not/
    public Color bracketHighlightColor;         // color of curly bracket highlight
    public boolean bracketHighlight;            // whether bracket highlight enabled
    public Color eolMarkerColor;                // color of eol markers
    public boolean eolMarkers;                  // eol markers enabled
    public boolean paintInvalid;                // invalid lines painted
    public JPopupMenu popup;                    // righ click popup

    /**
     * Built once and shared, so changing a field on the returned object changes the defaults for
     * every later caller.
     */
    public static Settings getDefaults() {
        if (DEFAULTS == null) {
            DEFAULTS = new Settings();
            // Default key bindings are installed once on the shared handler.
            DEFAULTS.inputHandler = new DefaultInputHandler();
            DEFAULTS.inputHandler.addDefaultKeyBindings();
            DEFAULTS.editable = true;
            DEFAULTS.caretVisible = true;
            DEFAULTS.caretBlinks = true;
            DEFAULTS.electricScroll = 3;

            DEFAULTS.gutterCollapsed = false;       // Gutter collapsed or shown
            DEFAULTS.gutterWidth = 30;               // width of gutter
            // UIManager returns null when the look and feel has no such key.
            DEFAULTS.gutterBgColor = UIManager.getColor("window");          // background color of gutter
            DEFAULTS.gutterFgColor = Color.gray;          // foreground color of gutter
            DEFAULTS.gutterHighlightColor = new Color(0x8080c0); // color of gutter line where caret resides

            DEFAULTS.gutterBorderColor = Color.gray;
            DEFAULTS.gutterBorderWidth = 2;
            DEFAULTS.gutterNumberAlignment = SwingConstants.LEFT;

            DEFAULTS.gutterFont = new Font("monospaced", Font.PLAIN, 10);

            DEFAULTS.cols = 80;
            DEFAULTS.rows = 25;
            DEFAULTS.styles = Tokenizer.getDefaultTokenStyles();
            DEFAULTS.caretColor = Color.black;
            DEFAULTS.selectionColor = UIManager.getColor("TextArea.selectionBackground");
            DEFAULTS.lineHighlightColor = new Color(0xe0e0e0);
            DEFAULTS.lineHighlight = true;
            DEFAULTS.bracketHighlightColor = new Color(0x80, 0x0, 0x0);
            DEFAULTS.bracketHighlight = true;
            // Packed RGB with no red byte: 0x009999 gives red 0, green 0x99, blue 0x99.
            DEFAULTS.eolMarkerColor = new Color(0x9999);
            DEFAULTS.eolMarkers = false;
            DEFAULTS.paintInvalid = true;
        }
        return DEFAULTS;
    }

    /**
     * Use the supplied class to load the supplied image name from its "resources/" directory
     *
     * @param callingClass class to load from
     * @param imgName image to load
     * @return Image
     */
    public static Image loadImage(final Class callingClass, final String imgName) {
        Image img = null;
        try {
            // Name is resolved relative to callingClass's package: for com.x.Foo, "a.gif" becomes
            // com/x/resources/a.gif. Any exception leaves img null.
            img = Toolkit.getDefaultToolkit().getImage(callingClass.getResource("resources/" + imgName));
        } catch (Exception e) {
            // no image available
            cat.error("Failed to load image [" + imgName + "] relative to class ["
                    + callingClass.getName() + "]", e);
        }
        return img;
    }

    /**
     * @param callingClass - the class to be used to try to load the image resource
     * @param imgName - name is / seperated, and relative to the classes getResource() method
     */
    public static ImageIcon loadImageIcon(final Class callingClass, final String imgName) {
        ImageIcon img = null;
        try {
            // img is assigned before loading, so if the load throws, the method still returns this
            // icon, with no image.
            img = new ImageIcon();
            img.setImage(loadImage(callingClass, imgName));
        }
        catch (Throwable e) {
            String mess = "Failed to load image icon [" + imgName +
                    "] :: should be in a dir \"/resources\" relative to package ["
                    + callingClass.getName() + "] ";
            cat.fatal(mess, e);
        }
        return img;
    }

    public static JButton makeMasterToolBarButton(Class callingClass, String cmd, String iconName, String tip, ActionListener al) {
        // Toolbar button: no text, the shared listener for both focus and mouse, 1-pixel side
        // margins, border hidden until the mouse is over it.
        return getButton(callingClass, null, tip, iconName, cmd, al, bmfl, bmfl, new Insets(0, 1, 0, 1), null, null, null, false);
    }

    /**
     * builds a button from the supplied options
     *
     * @return JButton
     */
    public static JButton getButton(
            Class callingClass,
            String text,
            String tip,
            String iconName,
            String cmd,
            ActionListener al,
            FocusListener fl,
            MouseListener ml,
            Insets insets,
            Color bg, Color fg, Border border, boolean paintBorder) {

        // Each null argument is skipped, leaving the JButton default for it.
        JButton jb = new JButton();
        if (bg != null) {
            jb.setBackground(bg);
        }
        if (fg != null) {
            jb.setForeground(fg);
        }
        if (border != null) {
            jb.setBorder(border);
        }
        if (iconName != null) {
            jb.setIcon(loadImageIcon(callingClass, iconName));
        }
        if (tip != null) {
            jb.setToolTipText(tip);
        }
        if (cmd != null) {
            jb.setActionCommand(cmd);
        }
        if (text != null) {
            jb.setText(text);
        }
        if (insets != null) {
            jb.setMargin(insets);
        }
        // The accessible name prefers cmd over text; with neither, none is set.
        if (cmd != null) {
            jb.getAccessibleContext().setAccessibleName(cmd);
        } else if (text != null) {
            jb.getAccessibleContext().setAccessibleName(text);
        }
        if (ml != null) {
            jb.addMouseListener(ml);
        }
        if (fl != null) {
            jb.addFocusListener(fl);
        }
        if (al != null) {
            jb.addActionListener(al);
        }

        // the whole idea here is to - cause buttons to set repaint true when
        // mouse is over and repaint false when mouse is out
        // _therefore_ we should not have the focus painted from _now_ on
        jb.setFocusPainted(false);
        // With paintBorder false, only the mouse listener makes the border visible.
        jb.setBorderPainted(paintBorder);

        return jb;
    }

}
