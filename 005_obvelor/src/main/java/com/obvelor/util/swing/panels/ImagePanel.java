package com.obvelor.util.swing.panels;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to draw an image on a JPanel
 */
public class ImagePanel extends JPanel {

    protected Log log = LogFactory.getLog("com.obvelor.util.swing.panels.ImagePanel");

    /**
     * An icon for the panel
     */
    private ImageIcon image;

    /**
     * Constructor
     * 
     * @param image the initial image
     */
    public ImagePanel(ImageIcon image) {
        this.image = image;
        // The preferred size is exactly one tile, and image must not be null.
        setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
    }

    /**
     * Paint the component. Will tile the image if necessary.
     * 
     * @param g the graphics
     */
    public void paintComponent(Graphics g) {
        Dimension dim = getSize();
        // A non-opaque panel skips the background fill.
        if (isOpaque()) {
            super.paintComponent(g);
        }

        // Paint the image. Note: if there were a lot of redraws this would be slow; we would have to store
        // the image in a buffered image and paint that buffered image instead
        if (image.getIconWidth() <= 0 || image.getIconHeight() <= 0) {
            return;
        }
        for (int y = 0; y < dim.height; y += image.getIconHeight()) {
            for (int x = 0; x < dim.width; x += image.getIconWidth()) {
                image.paintIcon(this, g, x, y);
            }
        }
    }
}
