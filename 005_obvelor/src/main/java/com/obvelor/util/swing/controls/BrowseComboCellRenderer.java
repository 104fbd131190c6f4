package com.obvelor.util.swing.controls;

import com.obvelor.util.StreamHelp;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** An advanced renderer that draws the combo box menu pulldown. If you want
to draw custom icons (and don't want to subclass and override
getListCellRendererComponent(), you can pass icons in using this subclass. */
class BrowseComboCellRenderer extends JLabel implements ListCellRenderer
{
    /** border of label without focus */
    protected Border noFocusBorder;
    /** the file icon */
    protected ImageIcon fileIcon;
    /** the classpath icon */
    protected ImageIcon cpathIcon;
    /** the URL icon */
    protected ImageIcon urlIcon;
    /** the Directory icon */
    protected ImageIcon dirIcon;

    /** CTOR. Will NOT use directory browse button */
    public BrowseComboCellRenderer (	ImageIcon file, ImageIcon cpath, ImageIcon url)
    {
        // The field is always null at this point, so every renderer gets its own one-pixel empty
        // border, used whenever a cell lacks focus.
        if (noFocusBorder == null)
            noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        // A JLabel is not opaque by default, and the selection and list backgrounds set per cell
        // would not paint without this.
        setOpaque(true);
        setBorder(noFocusBorder);
        this.fileIcon = file;
        this.cpathIcon = cpath;
        this.urlIcon = url;
    }

    /** CTOR. Will use directory browse button */
    public BrowseComboCellRenderer (	ImageIcon file,
    		ImageIcon cpath,
    		ImageIcon url,
    		ImageIcon dir)
    {
        this(file, cpath, url);
        this.dirIcon = dir;
    }

    /** @see javax.swing.ListCellRenderer */
    public Component getListCellRendererComponent(	JList  list,
    		Object value,
    		int    index,
    		boolean    isSelected,
    		boolean    cellHasFocus)
    {

        setComponentOrientation(list.getComponentOrientation());
        // Items must be non-null Strings; anything else fails here or at the equals calls below.
        String item = (String)value;
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // The first type entry never shows an icon.
        if (item.equals(StreamHelp.TYPE_LIST[0]))
        {
            setIcon(null);
        }
        else if (item.equals(StreamHelp.TYPE_LIST[1]))
        {
            setIcon(fileIcon);
        }
        else if (item.equals(StreamHelp.TYPE_LIST[2]))
        {
            setIcon(cpathIcon);
        }
        else if (item.equals(StreamHelp.TYPE_LIST[3]))
        {
            setIcon(urlIcon);
        }
        else
        {
            // This entry only exists when the button was built with a directory browser.
            if (item.equals(BrowseForStreamButton.DIRECTORY_TYPE))
            {
                setIcon(dirIcon);
            }
        }
        setText(item);

        setEnabled(list.isEnabled());
        setFont(list.getFont());

        // The focus border comes from the current look and feel; other cells fall back to the
        // empty border.
        setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        // One label instance is reconfigured and returned for every cell.
        return this;
    }
}
