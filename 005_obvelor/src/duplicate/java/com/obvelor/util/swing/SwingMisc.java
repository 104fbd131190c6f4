package com.obvelor.util.swing;

import com.obvelor.util.GenericEventSink;
import com.obvelor.util.Utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for finding the window that holds a component, showing and centering dialogs, and
 * sizing JTable columns. All state is static, so it is shared by every caller in the JVM.
 */
public class SwingMisc {
    protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.SwingMisc");
    /**
     * Used by showDialogBox as the centering target only when the caller's own container is null
     * or not showing.
     */
    static JFrame registeredJFrame = null; //the frame that unbuffered dlgs should be centered with

    /** Sets a frame to center all unbuffered dialogs in */
    public static void registerParentJFrame(JFrame frame) {
        registeredJFrame = frame;
    }

    public static void unRegisterParentJFrame() {
        registeredJFrame = null;
    }

    /**If the text component given has a JFrame or JDialog parent, then
     * this will return a 2 element array with [0-JFrame] [1-JDialog]
     */
    public static Container[] findParentFrameOrDlg(Component c) {
        // A null component gives null here, not an empty two-element array.
        if (c == null) { return null; }
        Container p = c.getParent();
        Container[] response = new Container[2];
        response[1] = response[0] = null;
        // c itself is checked before its ancestors, so a Frame or Dialog passed in is returned as
        // its own parent.
        if (c instanceof Frame) {
            response[0] = (Frame) c;
            return response;
        } else if (c instanceof Dialog) {
            response[1] = (Dialog) c;
            return response;
        }
        // The nearest enclosing Frame or Dialog wins, and only one of the two slots is ever
        // filled.
        while (p != null) {
            if (p instanceof Frame) {
                response[0] = p;
                return response;
            } else if (p instanceof Dialog) {
                response[1] = p;
                return response;
            }
            p = p.getParent();
        }
        cat.debug("Didn't find a parent JFrame or JDialog, using first Frame");
        // If no ancestor matched, this falls back to the first frame the JVM knows of, if any, which
        // need not be related to c or visible.
        Frame[] frames = Frame.getFrames();
        if (frames.length > 0) {
            response[0] = frames[0]; //grab the first frame to display itself on.
        }
        return response;
    }

    /**If the text component given has a JFrame or JDialog parent, then
     * this will return it.
     */
    public static JDialog findParentDlg(Component c) {
        // The search starts at the parent, so a JDialog passed in is never returned as its own
        // result.
        Container p = c.getParent();
        while (p != null) {
            if (p instanceof JDialog) {
                return (JDialog) p;
            }
            p = p.getParent();
        }
        cat.debug("Didn't find a parent JDialog...");
        return null;
    }

    /**If the text component given has a JFrame as a parent, then
     * this will return it.
     */
    public static JFrame findParentFrame(Component c) {

        // A JFrame is its own answer only when it has no parent; otherwise the walk up decides.
        if (c instanceof JFrame && c.getParent() == null) {
            return (JFrame) c;
        }
        Container p = c.getParent();
        while (p != null) {
            if (p instanceof JFrame) {
                return (JFrame) p;
            }
            p = p.getParent();
        }
        cat.debug("Didn't find a parent JFrame...");
        return null;
    }

    public static void showDialogBox(Component from, Dialog dlg, boolean modal) {
        showDialogBox(from, dlg, modal, null);
    }

    /** Attempts to show a dialog box in the context of a parent that contains the given
     * component. If from is located within a JFrame, then the displayed dialog is diplayed
     * in the center of that container. Otherwise it is displayed on top of the first
     * frame in the Frames array. If the given Dimension is not null then that is the size
     * of the dialog box. If it is null then the dialog is sized by its prefered size.
     */
    public static void showDialogBox(Component from, Dialog dlg, boolean modal, Dimension size) {
        // Step order matters. centerIn positions the dialog from the given or preferred size. pack
        // then resets the size to preferred, and the explicit size, if any, is applied last.
        Container f = findParentContainer(from);
        // A container that is not showing has no usable screen location, so the registered frame
        // and then the screen center are tried instead.
        boolean valid = f != null && f.isShowing();
        if (f != null && valid) {
            centerIn(f, dlg, size);
        } else if (registeredJFrame != null) {
            centerIn(registeredJFrame, dlg, size);
        } else {
            centerWindow(dlg);
        }
        dlg.setModal(modal);
        dlg.pack();
        if (size != null) {
            dlg.setSize(size);
        }
        dlg.show();
        // For a modal dialog show() returns only after the dialog closes, so the forced paint
        // applies to non-modal dialogs only.
        if (!modal) {
            //force paint so it doesnt get checkerboarded on frame
            dlg.paintAll(dlg.getGraphics());
        }
    }

    /** Returns a copy of c's size with each dimensions set to 90 percent of c's */
    public static Dimension getAlmostAsBigAs(Component c) {
        // Dimension.setSize(double, double) rounds up. An 800x601 component gives 720x541 (540.9
        // rounded up).
        Dimension d = c.getSize();
        d.setSize(d.getWidth() * 0.9, d.getHeight() * 0.9);
        return d;
    }

    /**A null component will either return Frame.getFrames()[0] or null if there are no frames*/
    public static Container findParentContainer(Component forComp) {
        // A null component returns the first frame, or null when the JVM has no frames at all.
        if (forComp == null) {
            //if no frames returns null
            if (Frame.getFrames() == null || Frame.getFrames().length <= 0) {
                cat.debug("We were sent a null component to find a parent for...");
                return null;
            } else {
                return Frame.getFrames()[0];
            }
        }
        // forComp is non-null here, so the array is non-null. A Frame is preferred over a Dialog,
        // but only one slot can be set.
        Container[] p = findParentFrameOrDlg(forComp);
        if (p[0] != null) { return p[0]; }
        if (p[1] != null) { return p[1]; }
        if (Frame.getFrames() != null && Frame.getFrames().length > 0) {
            return Frame.getFrames()[0];
        }
        return null;
    }

    /** Forces a paint of the container in an invokeLater so that calling repaint
     * will actually draw immediately. a common use would be a repaint of a container
     * after it has had a table or something added to it dynamically after it has been
     * constructed.
     */
    public static void repaintContainer(final Container container) {
        // The check is repeated inside the runnable because the container can be hidden before the
        // queued paint runs.
        if (!container.isShowing()) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (container.isShowing() && container.isVisible()) {
                        container.paintAll(container.getGraphics());
                    }
                }
        });
    }

    /**
     * getResource resolves imgName relative to callingClass's package unless it starts with "/".
     * Any exception is swallowed, and the result may be null.
     */
    public static Image loadImage(Class callingClass, String imgName) {
        Image img = null;
        try {
            URL imgURL = callingClass.getResource(imgName);
            img = Toolkit.getDefaultToolkit().getImage(imgURL);
        } catch (Exception e) {
            //ok, an error happened
        }
        return img;
    }

    /**
     * A failure is logged, and whatever icon was created so far is returned, so callers can get an
     * empty icon rather than an exception.
     */
    public static ImageIcon loadImageIcon(Class callingClass, String imgName) {
        ImageIcon img = null;
        try {
            img = new ImageIcon();
            img.setImage(loadImage(callingClass, imgName));
        } catch (Throwable e) {
            String mess = "Failed to load image icon [" + imgName + "] :: should be in a dir \"/resources\" relative to package ["
                          + callingClass.getName() + "] ";
            cat.fatal(mess, e);
        }
        return img;
    }

    /** returns true if the MouseEvent e should bring up a popup menu
     * this varies on platform and OS so here is a single source to determine
     * this. Currently it returns true if e is a popup trigger OR is a right
     * click OR a control click */
    public static boolean isPopupTrigger(MouseEvent e) {
        // isPopupTrigger fires on press on some platforms and on release on others. The control
        // and button-3 checks make a popup open on any of them.
        if (e.isPopupTrigger() || e.isControlDown() || (0 != (e.getModifiers() & InputEvent.BUTTON3_MASK))) {
            return true;
        }
        return false;
    }

    /** Stops any editing to table in case it is currently in edit mode, when
     * fiddling with it in gui
     */
    public static void endTableCellEditing(JTable table) {
        // A cell editor is present only while a cell is being edited. stopCellEditing commits the
        // value, and a false result (value rejected) is ignored.
        TableCellEditor tce = table.getCellEditor();
        if (tce != null) {
            try {
                tce.stopCellEditing();
            } catch (Exception ex) {
                cat.debug("Couldn't stop editor: " + ex.getMessage(), ex);
            }
        }
    }

    /** Makes a combo into a column for a given table. Specifically, uses a combobox
     * editor for a table cell editor. */
    public static void insertComboAsColumn(JTable jt, int col, JComboBox cb) {
        // col is an index into the column model, that is, view order.
        TableColumn c = jt.getColumnModel().getColumn(col);
        c.setCellEditor(new DefaultCellEditor(cb));
        //reset the row height so the combobox rows are as tall as they need to be.
       int rh = jt.getRowMargin();
        rh += (int) cb.getPreferredSize().getHeight();
        jt.setRowHeight(Math.max(rh, jt.getRowHeight()));
    }

    /** Sets all columns as resizable */
    public static void setAsResizable(JTable table) {
        TableColumnModel tableColumnModel = table.getColumnModel();
        int columnCount = tableColumnModel.getColumnCount();
        if (columnCount == 0) {
            return; 
        }
        
        for (int i = 0; i < columnCount; i++) {
            TableColumn tableColumn = tableColumnModel.getColumn(i);
            tableColumn.setResizable(true);
        }
    }

    /** resizes each table to have one column big enough to print content of the
     * largest cell */
    public static void autoResize(JTable table) {
        TableColumnModel tableColumnModel = table.getColumnModel();
        int columnCount = tableColumnModel.getColumnCount();
        if (columnCount == 0) {
            return; 
        }
        // Every column is sized to its widest cell. Columns whose class is not String are left as
        // they are.
        for (int i = 0; i < columnCount; i++) {
            resizeTableColumnWidth(table, i, true);
        }
    }

    /** Resize the given column of the table. If maximize is true than size to
     * be as stretchy as the longest cell, else size to largest avg width per row for sample.
     * the columns class must be java.lang.String
     * FIXME, make autoResize override this
     */
    public static void resizeTableColumnWidth(final JTable table, final int col, final boolean max) {
        TableModel model = table.getModel();
        // These checks run on the caller's thread, while the measuring is queued on the event
        // thread.
        if (model.getRowCount() == 0) {
            return; 
        } 
        //make sure is string cols only
        int modelCol = table.convertColumnIndexToModel(col);
        if (model.getColumnClass(modelCol) == null || !model.getColumnClass(modelCol).equals(String.class)) {
            return; 
        }
       
        ///lets be nice to the world
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _resizeTableColumnWidth(table, col, max);
            }
        });
    }
    
    /**
     * Runs on the event thread. Each non-null cell is measured by the default renderer for the
     * column class, at its minimum size.
     */
    private static void _resizeTableColumnWidth(JTable table, int col, boolean max) {
       
      //FIXME it would be possible to figure out the best max to look for
        TableModel model = table.getModel();
        TableColumnModel colModel = table.getColumnModel();
        TableColumn column = colModel.getColumn(col);
        int modelCol = table.convertColumnIndexToModel(col);

        int longestCell = 0;
        int sumOfAllWidths = 0;
        int highestCell = 0;
        for (int j = 0; j < model.getRowCount(); j++) {
            Object value = model.getValueAt(j, modelCol);
            // A null cell adds no width but still counts in the row count used for the average.
            // Widths 40, 60 and one null over 3 rows give 100 / 3 = 33.
            if (value == null) { continue; }
            Component cell = table.getDefaultRenderer(model.getColumnClass(modelCol)).getTableCellRendererComponent(table, value,
                    false, false, j, col);
            int width = cell.getMinimumSize().width;
            int height = cell.getMinimumSize().height;
            if (width > longestCell)
                longestCell = width;
            if (height > highestCell)
                highestCell = height;
            sumOfAllWidths += width;
        }
        if (max) {
            column.setPreferredWidth(longestCell);
        } else if (model.getRowCount() > 0) {
            column.setPreferredWidth(sumOfAllWidths / model.getRowCount());
        }
        
    }

    /**resize column at col to be as big as what is printed in label string */
    public static void resizeTableColumnToFit(JTable table, int col, String label) {
        // The width comes from a fresh JLabel with its default font, not from the table's
        // renderer.
        JLabel j = new JLabel(label);
        TableColumnModel colModel = table.getColumnModel();
        TableColumn column = colModel.getColumn(col);
        int w = (int) j.getPreferredSize().getWidth();
        column.setPreferredWidth(w);
        // Setting the width as well as the preferred width makes the change take effect without
        // waiting for a layout pass.
        column.setWidth(w);
    }

    /**Requests focus on given component in an invoke later so it will happen
     * after it happens.
     */
    public static void setFocusWhenPossible(final Component c) {
        // Focus requests only succeed on a showing component, so the request waits for
        // OnceShowingCallback and is then queued on the event thread.
        OnceShowingCallback.addOnceShowingCallback(c, new GenericEventSink.Listener(){
            /* (non-Javadoc)
             * @see com.obvelor.util.GenericEventSink.Listener#eventReceipt(java.lang.Object)
             */
            public void eventReceipt(Object o) {
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        c.requestFocus();
                    }
                });
            } 
        });
    }

    public static void showDialogBox(Dialog dlg,boolean modal) {
        // findParentContainer(null) supplies the first frame, or null when there is none.
        showDialogBox(findParentContainer(null), dlg, modal);
    }

    public static void showDialogBox(Dialog dlg) {
        showDialogBox(findParentContainer(null), dlg, true);
    }

    public static void showDialogBox(Frame f,Dialog dlg) {
        showDialogBox(f, dlg, true);
    }

    public static void showDialogBox(Frame f,Dialog dlg,boolean modal) {
        showDialogBox(f, dlg, modal, null);
    }

    public static void centerWindow(Component c) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = c.getSize();
        // A 0x0 size means the window has not been sized yet, so its preferred size is used.
        frameSize = (frameSize != null && (frameSize.width!=0 || frameSize.height!=0)) ? frameSize : c.getPreferredSize();

        // The size is clamped to the screen so the computed location is never negative. A 400x300
        // window on a 1280x1024 screen is placed at (440, 362).
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        c.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /** centers the given dialog in the middle of the frame. if size is null will use preferred size */
    public static void centerIn(Container frame,Dialog dlg,Dimension size) {
        Dimension dlgSize = (size==null)?dlg.getPreferredSize():size;
        // The 1.4+ path also sets the dialog's size. The older path only moves it, computing the
        // location from dlgSize.
        if (Utilities.isJVMVersion14Plus()) {
            dlg.setSize(dlgSize);
            dlg.setLocationRelativeTo(frame);
            return;
        }
        Dimension frmSize = frame.getSize();
        Point loc = frame.getLocation();
        // A frame at (100, 50) of size 800x600 and a 400x300 dialog give (300, 200).
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    }

    /** centers the given dialog in the middle of the frame. */
    public static void centerIn(Container frame,Dialog dlg) {
        centerIn(frame,dlg,null);
    }
}
