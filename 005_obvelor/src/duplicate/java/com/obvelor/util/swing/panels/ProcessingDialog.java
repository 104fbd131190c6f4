package com.obvelor.util.swing.panels;

import com.obvelor.util.StrUtil;
import com.obvelor.util.swing.SwingMisc;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * This is a small dialog box that can be used in lieu of hourglasses and wait cursors
 * to display messages while an operation is being carried out.
 */ 
public class ProcessingDialog extends JDialog implements ActionListener {
  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.panels.ProcessingDialog");

  private static ImageIcon icon;

  public JLabel tf2 = null;
  public JLabel tf4 = null;
  public final static int FIRST_PAUSE = 250;
  public final static int LOOP_PAUSE  = 100;

  /**
   * Getter for icon
   * 
   * @return the icon
   */
  public static ImageIcon getImageIcon() {
      return icon;
  }

  /**
   * Setter for icon
   * 
   * @param icon the icon for image panel
   */
  public static void setImageIcon(ImageIcon icon) {
      ProcessingDialog.icon = icon;
  }


  
  /** 
   * Create a ProcessingDialog - use the checked form whenever possible
   * to find the dialog owner to allow for re-rendering of the widget face
   * (look&feel)
   * 
   * @param owner The owner component of this dialog
   * @param title The title of the dialog
   * @param msg2  The message
   * @param canCancel If true will provide a cancel button
   * @return The created dialog
   */ 
  public static ProcessingDialog
    makeProcessingDialog(Component owner, String title, String msg2, boolean canCancel) {
    // Only the second and fourth labels get text here; the fourth is the "please wait" string.
    return makeProcessingDialog(owner, title, "", msg2, "", StrUtil.get("pdlg.pleaseWait.prog"), canCancel);
  }

  /**
   * Create a ProcessingDialog - use the checked form whenever possible
   * to find the dialog owner to allow for re-rendering of the widget face
   * (look&feel)
   * 
   * @param ownerComponent The owner component of this dialog
   * @param title The title of the dialog
   * @param t1    The message 1
   * @param t2    The message 2
   * @param t3    The message 3
   * @param t4    The message 4
   * @param canCancel If true will provide a cancel button
   * @return The created dialog, or null if it could not be created
   */ 
  public static ProcessingDialog
    makeProcessingDialog(Component ownerComponent, String title, String t1, String t2, String t3, String t4, boolean canCancel) {
    try {
      // Index 0 holds an owning Frame and index 1 an owning Dialog. A Frame is preferred, and with
      // neither the dialog has no owner. The dialog is always modal.
      Container[] owners = SwingMisc.findParentFrameOrDlg(ownerComponent); 
      ProcessingDialog pdlg = null;
      if (owners[0] != null)
        pdlg = new ProcessingDialog((Frame)owners[0], title, true);
      else if (owners[1] != null)
        pdlg = new ProcessingDialog((Dialog)owners[1], title, true);
      else
        pdlg = new ProcessingDialog((Frame)null, title, true);
      pdlg.init(t1, t2, t3, t4, canCancel);
      return pdlg;
    } catch (Throwable tw) {
      cat.error(StrUtil.get("pdlg.ex"), tw);
      return null;
    }
  }

  
  /** 
   * Create a ProcessingDialog
   * @param t1 The title of the dialog
   * @param f  The parent frame
   * @param modal if it is modal
   */ 
  private ProcessingDialog(Frame f, String t1, boolean modal) {
    super(f, t1, modal);
  }

  
  /** 
   * Create a ProcessingDialog
   * @param t1 The title of the dialog
   * @param d  The parent dialog
   * @param modal if it is modal
   */ 
  private ProcessingDialog(Dialog d, String t1, boolean modal) {
    super(d, t1, modal);
  }

  
  /** 
   * Initialize the dialog
   * @param canCancel Provide a cancel button?
   */ 
  private void init(String t1, String t2, String t3, String t4, boolean canCancel) {
    // Window events are enabled here but swallowed by the empty processWindowEvent below.
    enableEvents((long)AWTEvent.WINDOW_EVENT_MASK);
    // Null messages become empty labels, so the setProcField setters always have a label to
    // update.
    if (t1 != null)
      tf1 = new JLabel(t1);
    else
      tf1 = new JLabel("");
    
    if (t2 != null)
      tf2 = new JLabel(t2);
    else
      tf2 = new JLabel("");
    
    if (t3 != null)
      tf3 = new JLabel(t3);
    else
      tf3 = new JLabel("");
    
    if (t4 != null)
      tf4 = new JLabel(t4);
    else
      tf4 = new JLabel("");

    JPanel p = new JPanel(new BorderLayout(5, 5));
    setContentPane(p);

    JPanel s = new JPanel(new BorderLayout(0, 0));
    s.add(getStatusPanel(StrUtil.get("pdlg.status")), BorderLayout.CENTER);
    p.add(s, BorderLayout.CENTER);

    if (canCancel) {
      JPanel b = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
      JButton canIt = new JButton(StrUtil.get("pdlg.cancel.b"));
      b.add(canIt);
      p.add(b, BorderLayout.SOUTH);
      
      canIt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelProcessing();
        }
      });
    }
  }

  public JLabel tf1 = null, tf3 = null;

  private JPanel getStatusPanel(String title) {
    	JPanel holder = new JPanel(new BorderLayout());
    	holder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	if (icon != null) {
	    	ImagePanel img = new ImagePanel(icon);
	    	holder.add(img, "West");
    	}
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Color.white);
        // There are two three-row columns. The left holds tf1, tf3 and a spacer; the right holds
        // tf2, tf4 and a wide blank label that keeps the message column wide enough for longer
        // updates.
        JPanel pb = new JPanel(new GridLayout(3, 1, 0, 0));
        JPanel pc = new JPanel(new GridLayout(3, 1, 0, 0));
    
        pb.add(tf1);
        pc.add(tf2);
        pb.add(tf3);
        pc.add(tf4);
        pb.add(new JLabel("     "));
        pc.add(new JLabel("                                                                                    "));
    
        p.add(pb, "West");
        p.add(pc, "Center");
        holder.add(p, "Center");
        return holder;
  }

  public void actionPerformed(ActionEvent e) {
  }

  /**
   * Not calling super keeps window listeners and the default close operation from running. The
   * close button therefore does nothing, and only Cancel or the end of the task closes the dialog.
   */
  protected void processWindowEvent(WindowEvent e) {
  }



  private Throwable tw;
  
  /** 
   * Run the callback you pass in on it's own thread
   * passing the object you supply into it... will block
   * until the thread is complete
   * 
   * @param callback The callback to run in a separate thread
   * @param o        The object to pass into the thread when running
   * @throws Throwable Any exception generated by the callback or simply
   *         the last one we posted if the user cancelled the dialog... 
   */ 
  public void doTask(final ProcessingCallback callback, final Object o) throws Throwable {
    // Clears any error and the finished state from an earlier run so neither carries over.
    tw = null;
    callbackDone = false;

    Thread thr = new Thread(new Runnable() {
      public void run() {
        try {
          callback.doCallback(o);
        } catch (Throwable t) {
          // The error is kept for the caller and rethrown on the calling thread by throwException
          // once the dialog closes.
          tw = t;
        } finally {
          // Make sure it gets disposed
          synchronized (this) {
            // Disposal is skipped if Cancel already closed the dialog.
            if (!getDone()) {
              try {
                // Disposal runs on the event thread, and invokeAndWait holds the worker until done
                // is set. If that call fails, the dialog is disposed directly.
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    dispose();
                    setDone();
                  }
                });
              } catch (Exception e) {
                dispose();
                setDone();
              }
            } else 
              cat.debug("Already done");
          }
        }
      }
    });

    // The worker starts before the dialog is shown. A fast task may finish first, in which case
    // showDialogUntilDone does not open the dialog.
    thr.start();
    
    // The dialog is modal, so this waits until dispose() is called by the worker or by Cancel.
    showDialogUntilDone();
    throwException();
  }

  private void showDialogUntilDone() {
    if (SwingUtilities.isEventDispatchThread()) {
      if (!getDone())
        SwingMisc.showDialogBox(this, true);
      return;
    }
    // The check and the show run on the event thread, where the worker disposes the dialog.
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          if (!getDone())
            SwingMisc.showDialogBox(ProcessingDialog.this, true);
        }
      });
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  
  private synchronized void cancelProcessing() {
    cat.debug("Attempting to cancel");
    // Cancel only closes the dialog and records a ProcessingDialogCancelledException for doTask to
    // throw. The worker thread keeps running the callback.
    tw = new com.obvelor.util.swing.panels.ProcessingDialogCancelledException();
    dispose();
    setDone();
  }

  private boolean callbackDone = false;
  private synchronized void setDone() {
    callbackDone = true;
  }

  private synchronized boolean getDone() {
    return callbackDone;
  }

  // Throw any caught exception out, including the cancellation exception
  private void throwException() throws Throwable {
    if (tw != null) {
        throw tw;
    }
  }

  
  /** 
   * Dispose of the dialog
   *
   */ 
  public void done() {
    dispose();
  }
  
  // Force the calling thread to wait for us to show up...
  public void waitTillDialogShowing() {
    // Polls up to five times, 200 ms apart, so it returns after about one second at most, shown or
    // not.
    int count = 0;
    while (!isVisible()) {
      try { Thread.sleep(200); } catch (Exception ex) {}
      cat.debug("checking for dialog visible/showing state...");
      if (++count > 4)
        break;
    }
  }

  // Setters...
  public void setProcField1(String mess) { tf1.setText(mess); }
  public void setProcField2(String mess) { tf2.setText(mess); }
  public void setProcField3(String mess) { tf3.setText(mess); }
  public void setProcField4(String mess) { tf4.setText(mess); }
}
