/*
 * Static helpers for Swing windowing: finding the frame, dialog or owner window of a component,
 * then sizing, centering and showing dialogs. They also set up JTable columns, switch busy
 * cursors, move focus and print component trees for debugging. Every showDialogBox overload ends
 * in the private showDialogBox(Container, Dialog, Dimension, boolean), which sets modality, packs,
 * applies any explicit size, centers and then shows the dialog. Owner lookup goes from a component
 * to its window, falls back to the helper's splash window and then its lisa frame, and then
 * descends to the top-most visible modal dialog. registeredJFrame is shared static state, used
 * only as a centering fallback.
 */
package com.obvelor.util.swing;

import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.lisa.util.os.OSUtils;
import com.obvelor.util.GenericEventSink;
import com.obvelor.util.Utilities;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;
import com.obvelor.util.swing.controls.ITKOJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Miscellaneous things that are useful for various objects in this package.
 */
public class SwingMisc
{
  // Get an instance of the helper to do the singleton-like operations
  private final static ITKOUtilsHelper ITKO_UTILS_HELPER = (ITKOUtilsHelper)ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);


  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.SwingMisc");

  /** this is the main app jframe Window */
  static JFrame registeredJFrame = null; 
  
  /** window hierarchy/parenting issues can make determining the modality of manty modal dialogs fail at times. */
  static public void registerParentJFrame(JFrame cls) { registeredJFrame = cls; }  
  
  /**
   * Once cleared, showDialogBox centers on the screen whenever its target container is not
   * showing.
   */
  static public void unRegisterParentJFrame() { registeredJFrame = null; }  

  /**If the text component given has a JFrame or JDialog parent, then
   * this will return a 2 element array with [0-JFrame] [1-JDialog]
   */
  static public Container[] findParentFrameOrDlg(Component c) {
    // A null component yields a null array rather than a two-slot array, so callers must check
    // before indexing.
    if (c == null) { return null; }
    Container p = c.getParent();
    Container[] response = new Container[2];
    // At most one slot is set on return; the final fallback leaves both null when the application
    // has no frames.
    response[1] = response[0] = null;
    // The component itself counts as its own frame or dialog before any parent is examined.
    if (c instanceof Frame) {
      response[0] = (Frame) c;
      return response;
    } else if (c instanceof Dialog) {
      response[1] = (Dialog) c;
      return response;
    }
    // The walk stops at the nearest Frame or Dialog ancestor, and a Frame is tested before a
    // Dialog at each level.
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
    // Frame.getFrames() lists every frame the application created, including hidden ones, so the
    // first entry may not be visible.
    response[0] = Frame.getFrames().length > 0 ? Frame.getFrames()[0] : null; //grab the first frame to display itself on.
    return response;
  }

  /**If the text component given has a JFrame as a parent, then
   * this will return it.
   */
  static public JFrame findParentFrame(Component c) {
    // A JFrame is returned directly only when it has no parent; c must be non-null because
    // getParent() is called on it without a check.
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

  /**A null component will either return Frame.getFrames()[0] or null if there are no frames*/
  static public Container findParentContainer(Component forComp) {
    // A null component resolves to the first application frame, or to null when there are none.
    if (forComp == null) {
      //if no frames returns null
      if (Frame.getFrames() == null || Frame.getFrames().length <= 0) {
        cat.debug("We were sent a null component to find a parent for...");
        return null;
      } else {
        return Frame.getFrames()[0];
      }
    }
    // A frame ancestor wins over a dialog ancestor; the first application frame is used only when
    // neither was found.
    Container[] p = findParentFrameOrDlg(forComp);
    if (p[0] != null) { return p[0]; }
    if (p[1] != null) { return p[1]; }
    if (Frame.getFrames() != null && Frame.getFrames().length > 0) {
      return Frame.getFrames()[0];
    }
    return null;
  }

  /** getResource resolves imgName relative to callingClass's package unless it starts with "/". */
  static public Image loadImage(Class callingClass, String imgName) {
    Image img = null;
    try {
      // Any exception during lookup leaves img null; Toolkit.getImage loads image data
      // asynchronously, so a returned Image may not be fully loaded yet.
      URL imgURL = callingClass.getResource(imgName);
      img = Toolkit.getDefaultToolkit().getImage(imgURL);
    } catch (Exception e) {
      //ok, an error happened
    }
    return img;
  }
  
  /** this loops down the given window tree for a modal dialog. if it finds one, it re-grabs the front-most */
  static public Window getTopMostModalWindow(Window _c) {
    // A hidden start window yields null, so getOwnerWindow can return null even when a hidden
    // frame exists.
    if(_c == null || !_c.isVisible())
      return null;
    Window[] cols = _c.getOwnedWindows();
    // Only the first visible modal dialog owned at each level is followed. For example, frame →
    // modal A → modal B returns B, while non-modal, hidden or non-dialog owned windows are
    // skipped.
    for (Window c: cols) {
      if(c  instanceof Dialog) {
        Dialog d = (Dialog) c;
        if(d.isModal() && d.isVisible())
          return getTopMostModalWindow( d );
      }
    }
    return _c;
  }
  
  static public void showDialogBox(final Component from, final Dialog dlg,
      boolean modal)
  {
    // A null size means the packed (natural) size is kept.
    showDialogBox(from, dlg, modal, null);
  }

  /**
   * show a JDialog box at the center of the screen or in the center of the
   * given frame f.
   * 
   * @param from
   *          Frame to center in
   * @param dlg
   *          Dialog to show
   * @param size
   *          null/0,0 will result in natural sizing
   */
  static public void showDialogBox(final Component from, final Dialog dlg,
      boolean modal, Dimension size)
  {
    // from may be any component; getOwnerWindow replaces it with its window's top-most visible
    // modal dialog before centering.
    showDialogBox(getOwnerWindow(from), dlg, size, modal);
  }

  private static void showDialogBox(final Container f, final Dialog dlg, Dimension size, boolean modal)
  {
    // pack() runs before setSize so an explicit size overrides the packed one, and centering runs
    // after both so it uses the final size.
    dlg.setModal(modal);
    dlg.pack();

    if (size != null)
      dlg.setSize(size);

    // The registered frame is used only when the target is null or not showing; if no frame is
    // registered either, the dialog is centered on the screen.
    if (f != null && f.isShowing())
      centerIn(f, dlg, size);
    else
    {
      if (registeredJFrame != null)
        centerIn(registeredJFrame, dlg, size);
      else
        centerWindow(dlg);
    }

    // For a modal dialog setVisible blocks until it is hidden, so the forced paint below runs
    // immediately only for non-modal dialogs.
    dlg.setVisible(true);
    if (!modal)
      dlg.paintAll(dlg.getGraphics());
  }

  static public Dimension getAlmostAsBigAs(Component c) {
	  Dimension d = c.getSize();
	  // Both dimensions are scaled to 90 percent and truncated to ints, e.g. 1000x800 becomes
	  // 900x720.
	  d.setSize(d.getWidth() * 0.90d, d.getHeight() * 0.90d);
	  return d;
  }

  static public void repaintContainer(final Container container)
  {
    // Showing is tested again inside the runnable because the container may be hidden before the
    // event thread runs it.
    if (!container.isShowing())
      return;

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (container.isShowing() && container.isVisible())
          container.paintAll(container.getGraphics());
      }
    });
  }

  static public boolean isPopupTrigger(MouseEvent e)
  {
    // A control-click with any button, or any event with button 3 down, also counts as a popup
    // trigger regardless of the platform's own rule.
    return e.isPopupTrigger() || e.isControlDown()
        || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
  }

  static public boolean isSingleClick(MouseEvent e)
  {
    // Exact count comparison: a triple click is neither a single nor a double click.
    return e.getClickCount() == 1;
  }

  static public boolean isDoubleClick(MouseEvent e)
  {
    return e.getClickCount() == 2;
  }

  /** cache this puppy as it never should change anyway. */
  private static Boolean PER_PIXEL_TRANSLUCENCY_SUPPORTED = null;
  
  /** If the Per Pixel Translucency is supported at the Hardware level */
  public static boolean isPerPixelTranslucencySupported() {
    // Computed from the default screen device on the first call and reused afterwards, so later
    // monitor changes are not seen.
    if(PER_PIXEL_TRANSLUCENCY_SUPPORTED == null) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gd = ge.getDefaultScreenDevice();
      PER_PIXEL_TRANSLUCENCY_SUPPORTED = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
    }
    return PER_PIXEL_TRANSLUCENCY_SUPPORTED;
  }
  
  static public void endTableCellEditing(JTable table)
  {
    TableCellEditor tce = table.getCellEditor();
    if (tce != null)
    {
      try
      {
        // The boolean result of stopCellEditing is not checked, so an editor that refuses to stop
        // keeps its value uncommitted.
        tce.stopCellEditing();
      }
      catch (Exception ex)
      {
        cat.debug("Couldn't stop editor: " + ex.getMessage(), ex);
      }

    }
  }

  static public void insertComboAsColumn(JTable jt, int col, JComboBox cb)
  {
	cb.setOpaque(true);
    // col is an index into the column model (view order), not into the table model.
    TableColumn c = jt.getColumnModel().getColumn(col);
    DefaultCellEditor cellEditor = new DefaultCellEditor(cb);
    // Editing starts on a double click so single clicks still select rows.
    cellEditor.setClickCountToStart(2);
    c.setCellEditor(cellEditor);
    if(OSUtils.isOSX())
    	cb.setBorder(BorderFactory.createLineBorder(Color.GRAY));
  }

  static public void insertCheckBoxAsColumn(JTable jt, int col, JCheckBox cb)
  {
    cb.setHorizontalAlignment(JCheckBox.CENTER);
    TableColumn c = jt.getColumnModel().getColumn(col);
    c.setCellEditor(new DefaultCellEditor(cb));
    c.setCellRenderer(new CheckBoxRenderer());
    c.setMaxWidth(75);
    c.setPreferredWidth(75);
    // Row height becomes row margin plus checkbox preferred height but is never lowered: margin 1
    // and checkbox 21 gives 22, which replaces a row height of 16 but leaves 25 unchanged.
    int rh = jt.getRowMargin();

    // ensure it will cover up the checkbox vertically
    rh += (int)cb.getPreferredSize().getHeight();
    jt.setRowHeight(Math.max(rh, jt.getRowHeight()));
  }

  static public void setAsResizable(JTable table)
  {
    TableColumnModel tableColumnModel = table.getColumnModel();
    int columnCount = tableColumnModel.getColumnCount();
    if (columnCount == 0)
      return;
    for (int i = 0; i < columnCount; i++)
    {
      TableColumn tableColumn = tableColumnModel.getColumn(i);
      tableColumn.setResizable(true);
    }  	  
  }

  static public void autoResize(JTable table) 
  {
	autoResize(table, false);
  }
  
  static public void autoResize(JTable table, boolean now)
  {
    TableColumnModel tableColumnModel = table.getColumnModel();
    int columnCount = tableColumnModel.getColumnCount();
    if(columnCount == 0)
    	return;
    // Each index is passed on as a model index and always sized with the MAX width type.
    for(int i = 0;i < columnCount;i++) {
      resizeTableColumnWidth(table,i,true,now);
    }  	  
  }
  
  static public void resizeTableColumnWidth(final JTable table,
      final int col, final boolean max) 
  {
	resizeTableColumnWidth(table, col, max, false);	  
  }
  
  static public void resizeTableColumnWidth(final JTable table,
      final int col, final boolean max, boolean now) 
  {
	// col is a model index: it is checked against the table model's column count and converted to
	// the view column before lookup.
	if(col < 0 || col >= table.getModel().getColumnCount())
		return;
   
	// now=true sizes the column on the calling thread; otherwise the work is queued on the event
	// thread so it measures cells after pending updates.
	if(now)
	   ITKOJTable.resizeColumnWidth(table, 
	      table.getColumnModel().getColumn(table.convertColumnIndexToView(col)), 
	      max?ITKOJTable.TableColumnWidthType.MAX:ITKOJTable.TableColumnWidthType.AVE);
	else {
	  SwingUtilities.invokeLater(new Runnable() 
	  { 
	    public void run() {
		  ITKOJTable.resizeColumnWidth(table, 
		      table.getColumnModel().getColumn(table.convertColumnIndexToView(col)), 
		      max?ITKOJTable.TableColumnWidthType.MAX:ITKOJTable.TableColumnWidthType.AVE);
	    }    	
	  });
    }
  }
  
  static public void resizeTableColumnToFit(JTable table, int col, String label)
  {
    // Width comes from the preferred width of a JLabel showing label, and col here is a
    // column-model (view) index, unlike resizeTableColumnWidth.
    JLabel j = new JLabel(label);
    TableColumnModel colModel = table.getColumnModel();
    TableColumn column = colModel.getColumn(col);
    int w = (int) j.getPreferredSize().getWidth();
    column.setPreferredWidth(w);
    column.setWidth(w);
  }

  static public void setFocusWhenPossible(final Component c)
  {
    // The focus request is queued with invokeLater from inside the OnceShowingCallback listener
    // rather than made inline in that callback.
    OnceShowingCallback.addOnceShowingCallback(c, new GenericEventSink.Listener()
    {
      public void eventReceipt(Object o)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            c.requestFocus(); 
          }
        });
      }
    });
  }
  
  /** inherit centering from owner first;
   *  default to lisa frame */
  static public void showDialogBox(Dialog dlg, boolean modal) {
    // The dialog's own owner is the centering target first, then the first application frame, then
    // getOwnerWindow(); a target that is not showing still falls back to the registered frame or
    // the screen.
    Window window = dlg.getOwner();
    if (window != null) {
      showDialogBox(window, dlg, null, modal);
    } else {
      Frame[] frames = Frame.getFrames();
      if (frames.length>0) {
        showDialogBox(frames[0], dlg, null, modal);
      } else {
        showDialogBox(getOwnerWindow(),dlg, null, modal);
      }      
    }    
  }

  /** inherit centering from owner first;
   *  default to lisa frame; default to modal 
   */
  static public void showDialogBox(Dialog dlg) {
    // Centers on the window from getOwnerWindow(), not on dlg.getOwner(), and always shows
    // modally.
    showDialogBox(getOwnerWindow(),dlg, true);
  }

  /** lisa-ize me captain;
   *  default to modal 
   */
  static public void showDialogBox(Window f, Dialog dlg) {
    showDialogBox(f,dlg, true);
  }

  static public void showDialogBox(Window f, Dialog dlg, boolean modal)
  {
    // f goes through the public Component overload, so it is replaced by its top-most visible
    // modal dialog before centering.
    showDialogBox(f,dlg,modal,null);
  }

  static public void centerWindow(Component c) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = c.getSize();
    
    // A 0x0 current size means the component was never laid out, so its preferred size is used
    // instead.
    frameSize = (frameSize == null 
                 || (frameSize.width == 0 && frameSize.height == 0))? 
                c.getPreferredSize() : frameSize;
                
    // Clamping only affects the position computed here; the component is not resized.
    if (frameSize.height > screenSize.height)
      frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)
      frameSize.width = screenSize.width;

    // On a 1920x1080 screen an 800x600 window is placed at (560,240); a window wider than the
    // screen is clamped and gets x = 0.
    c.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2); 
  }
  
  static public void centerIn(Container frame, Dialog dlg, Dimension size)
  {
    // Without an explicit size, the preferred size replaces any size set by pack().
    Dimension dlgSize = size==null?dlg.getPreferredSize():size;
    if (Utilities
        .isJVMVersion14Plus())
    {
      // java 1.4 has the maximum bounds functionality; this will
      // cause dialog boxes to come up below the minimize/maximize
      // bar on windows at least
    	Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      // The size is capped to the usable desktop area, e.g. a preferred 1600x1200 with maximum
      // bounds 1920x1040 becomes 1600x1040.
      dlgSize.setSize(Math.min(dlgSize.width, bounds.width), Math.min(dlgSize.height, bounds.height));
      dlg.setSize(dlgSize);
      dlg.setLocationRelativeTo(frame);
    }
    else
    {
      Dimension frmSize = frame.getSize();
      Point loc = frame.getLocation();
      // Plain arithmetic centering: a 1000x800 frame at (100,50) and a 400x300 dialog give
      // (400,300).
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    }
  }

  static public final void setBusy(final Component component, boolean state)
  {
    if (state)
    {
      Cursor current = component.getCursor();
      // If the cursor is already the wait cursor nothing is saved, so nested busy calls cannot
      // overwrite the saved cursor with the wait cursor.
      if(!Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(current))
      {
        if (component instanceof JComponent)
        {
          ((JComponent)component).putClientProperty("lisa.old.cursor", component.getCursor());
        }
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
    }
    else
    {
      /*
       * Don't care if it is 'busy'.. just put it back... this is not productive
       * .. back to productive always
       */
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Restoring is queued on the event thread; a non-JComponent, or one with no saved
          // cursor, gets the default cursor, and the saved property is cleared.
          Cursor cursor = null;
          if (component instanceof JComponent)
          {
            cursor = (Cursor)((JComponent)component).getClientProperty("lisa.old.cursor");
            ((JComponent)component).putClientProperty("lisa.old.cursor", null);
          }
          if (cursor == null) // just in case
            cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
          component.setCursor(cursor);
        }
      });
    }
  }

  static public void centerIn(Container frame, Dialog dlg)
  {
    centerIn(frame, dlg, null);
  }

  /** resets the global focus cycle root and focus owner so Swing drops its
   *  references to components that are no longer used */
  static public void forceSwingGC(Container newFocusHolder) {
    cat.debug("Flushing Swing refs to things that no longer exist as far as we are concerned");
    // The cycle root is set before the owner is cleared, and focus is then requested in the new
    // holder; a null holder leaves no focus owner at all.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(newFocusHolder);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
    if (newFocusHolder != null)
      newFocusHolder.requestFocusInWindow();
  }
  
  static public int getComponentIndex(Component component) {
    // Returns the position of the component among its parent's children by identity, or -1 when it
    // is null, has no parent or is not found.
    if (component == null || component.getParent()==null) {
      return -1;
    }
    Container container = component.getParent();
    for (int i = 0 ; i < container.getComponentCount() ; i++) {
      if (container.getComponent(i) ==  component) {
        return i;
      }
    }
    return -1;
  }
  
  public static Window getOwnerWindow() {
    // Starts from the helper's lisa frame, so the result is that frame's top-most visible modal
    // dialog.
    Window ownerFrame = ITKO_UTILS_HELPER.getLisaFrame();
    return getOwnerWindow(ownerFrame);
  }
  
  public static Window getOwnerWindow(Component c) {
    // A Window is used as is, any other component is mapped to its window ancestor, and null falls
    // through to the fallbacks.
    return getOwnerWindow( (c instanceof Window) ? (Window) c : ((c!=null) ? SwingUtilities.getWindowAncestor(c) : null));
  }

  public static Window getOwnerWindow(Window ownerFrame) {
    // Fallback order is splash window, then lisa frame; the result is null when both are missing
    // or the chosen window is hidden.
    if(ownerFrame == null)
      ownerFrame = ITKO_UTILS_HELPER.getSplashWindow();
    if(ownerFrame == null)
      ownerFrame = ITKO_UTILS_HELPER.getLisaFrame();
    if(ownerFrame != null)
      ownerFrame = getTopMostModalWindow(ownerFrame);
    return ownerFrame;
  }
 
   public static void setLocationRelativeTo(JDialog dlg,Point locationOnScreen)
   {
      int dx = 0;
      int dy = 0;

      GraphicsConfiguration gc = dlg.getGraphicsConfiguration();
      Rectangle gcBounds = gc.getBounds();      
      // The screen bounds are shrunk by 40 pixels on each side, e.g. 0,0,1920x1080 becomes
      // 40,40,1840x1000.
      gcBounds.grow(-40,-40); 
      Dimension windowSize = dlg.getSize();               
      
      Point centerPoint = locationOnScreen;
      dx = centerPoint.x - windowSize.width/2;
      dy = centerPoint.y - windowSize.height/2;
      
      // keep the dialog inside the (shrunken) screen bounds
      if (dy + windowSize.height > gcBounds.y + gcBounds.height) {
        dy = gcBounds.y + gcBounds.height - windowSize.height;
      }
      if (dy < gcBounds.y) {
        dy = gcBounds.y;
      }

      if (dx + windowSize.width > gcBounds.x + gcBounds.width) {
        dx = gcBounds.x + gcBounds.width - windowSize.width;
      }
      if (dx < gcBounds.x) {
        dx = gcBounds.x;
      }
      
      dlg.setLocation(dx, dy);      
   }
   
   public static String printDim(Dimension preferredSize) {
     // Widths over 350 are flagged with an arrow so oversized components stand out in the dump.
     return "w["+preferredSize.width+"] h["+preferredSize.height+"]"+(preferredSize.width>350?" <-----":"");
   }
   public static String printColor(Color color) {
     return "r[" + color.getRed() + "] g[" + color.getGreen() + "]" + " b["
         + color.getBlue() + "]";
   }
   /**
    * Prints each child of content at indent depth i and then recurses into that child at i+1; the
    * root itself is printed only by the two-argument overload.
    */
   public static void printComponentTree(boolean color, Component content,int i) {
    if(content instanceof Container) {
      Container container = (Container) content;
      int index = 0;
      for (Component c:container.getComponents()) {
        printIndent(i,"("+c.getClass().getName()+")");
        printIndent(i,"pre["+(index)+"]= "+ printDim(c.getPreferredSize()));
        printIndent(i,"min["+(index)+"]= "+ printDim(c.getMinimumSize()));
        printIndent(i,"sze= "+ printDim(c.getSize()));
        if(color) {
          printIndent(i,"bg = "+ printColor(c.getBackground()));
          printIndent(i,"fg = "+ printColor(c.getForeground()));
        }
        if(c instanceof Scrollable) {
          Scrollable scrollable = (Scrollable)c;
          printIndent(i,"scl= "+ printDim(scrollable.getPreferredScrollableViewportSize()));
        }
        printComponentTree(color,c, i+1);
        index++;
      }
    }
   }
   private static void printIndent(int i, String s) {
     for (int j = 0; j < i; j++) {
      // One "| " is printed per depth level.
      System.out.print("| ");
    }
    System.out.println(s);
   }
   public static void printComponentTree(boolean color, Component content) {
     System.out.println("=================================");
     // A null root prints only the separator line.
     if(content != null) {
       System.out.println("("+content.getClass().getName()+")");
       System.out.println("pre= "+ printDim(content.getPreferredSize()));
       System.out.println("min= "+ printDim(content.getMinimumSize()));
       System.out.println("sze= "+ printDim(content.getSize()));
       if(color) {
         System.out.println("bg = "+ printColor(content.getBackground()));
         System.out.println("fg = "+ printColor(content.getForeground()));
       }
       if(content instanceof Scrollable) {
         Scrollable scrollable = (Scrollable)content;
         System.out.println("scl= "+ printDim(scrollable.getPreferredScrollableViewportSize()));
       }
       System.out.println("----------------------------------");
       printComponentTree(color,content, 0);
     }
   }
}
