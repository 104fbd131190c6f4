package com.obvelor.util.swing.panels;

import com.obvelor.util.InterruptUtils;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.MaxPreferredWidthLabel;
import com.obvelor.util.swing.controls.WindowDragListener;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a dialog used to show that some processing is taking place. It
 * shows a message and a status line, and optionally a cancel button. The work
 * is run and the dialog is displayed by <code>doTask</code>.
 *
 */
public class ProcessingDialog
    extends JDialog implements ActionListener
{

    /**
     * The logger
     */
    protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.panels.ProcessingDialog");
    
    private static Icon ms_PDIcon; 
    
    /**
     * @return Returns the icon.
     */
    public static Icon getIcon() {
        return ms_PDIcon;
    }
    /**
     * @param p_icon The icon to set.
     */
    public static void setIcon(Icon p_icon) {
        ProcessingDialog.ms_PDIcon = p_icon;
    }

    /**
     * Static method used to create an instance of this dialog with the
     * default "please wait" status text.
     * 
     * @param p_compParent
     *            A component whose owner window becomes the parent.
     * @param aName
     *            The dialog title.
     * @param aMess
     *            The message to show.
     * @param useCancel
     *            Set to true if you want a cancel button to appear
     * @return The created instance
     */
    public static ProcessingDialog makeProcessingDialog (Component p_compParent, String aName, String aMess,
            boolean useCancel)
    {
        return makeProcessingDialog(p_compParent, aName, aMess, ModuleITKOUtils.resources.get(
            "pdlg.pleaseWait.prog", new String[] {}), useCancel);
    }// end makeProcessingDialog(Component, String, String, boolean)

    /**
     * Static method used to create an instance of this dialog.
     * 
     * @param p_compParent
     *            A component whose owner window becomes the parent.
     * @param aTitle
     *            The dialog title.
     * @param aMessage
     *            The message to show.
     * @param aStatus
     *            The status text shown below the message.
     * @param useCancel
     *            Set to true if you want a cancel button to appear
     * @return The created instance, or null if it could not be created
     */
    public static ProcessingDialog makeProcessingDialog (Component p_compParent, String aTitle, String aMessage,
            String aStatus, boolean useCancel)
    {
        try
        {
            ProcessingDialog pdlg = new ProcessingDialog(SwingMisc.getOwnerWindow(p_compParent), aTitle, true);
            pdlg.init(aMessage, aStatus, useCancel);
            pdlg.pack();

            return pdlg;
        }   // end try
        catch (Throwable tw)
        {
            cat.error(ModuleITKOUtils.resources.get("pdlg.ex", new String[]
                {}), tw);
            // Any failure, Errors included, is logged and gives null, so callers must check the
            // result before calling doTask.
            return(null);
        }   // end catch (Throwable)
    }   // end makeProcessingDialog(Component, String, String, String, boolean)

    /**
     * Private constructor since these should be created with the static
     * methods.
     * 
     * @param f
     *            The parent window for this dialog.
     * @param title
     *            The title for this dialog.
     * @param modal
     *            Whether the dialog is modal.
     */
    private ProcessingDialog (Window f, String title, boolean modal)
    {
        // Dialog.DEFAULT_MODALITY_TYPE is APPLICATION_MODAL, so a modal dialog blocks input to all
        // other windows of the application, not only its owner.
        super(f, title, modal?DEFAULT_MODALITY_TYPE:Dialog.ModalityType.MODELESS);
    }// end ProcessingDialog(Window, String, boolean)

    /**
     * Does the build of the rest of the dialog.
     * 
     * @param aMess
     *            The message text.
     * @param aStatus
     *            The status text.
     * @param useCancel
     *            If you want a cancel button on the bottom.
     */
    private void init (String aMess, String aStatus, boolean useCancel)
    {
        WindowDragListener.setupDragAndLook(this);

        // Window events are routed to processWindowEvent, which is empty, so the title-bar close
        // box does nothing and listeners see no window events; only cancel, done or the worker can
        // close the dialog.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // A null message or status becomes an empty label so that getStatusPanel always has both
        // labels to place.
        if (aMess != null)
        {
            tf2 = new MaxPreferredWidthLabel(aMess, 800);
        }// end if (aMess != null)
        else
        {
            tf2 = new JLabel("");
        }// end else
        if (aStatus != null)
        {
            tf4 = new MaxPreferredWidthLabel(aStatus, 800);
        }// end if (aStatus != null)
        else
        {
            tf4 = new JLabel("");
        }// end else

        getContentPane().setLayout(new BorderLayout());

        // Must run after tf2 and tf4 are assigned, because the panel adds both labels.
        JPanel statusPanel = getStatusPanel();
        
        statusPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 10));
        getContentPane().add(statusPanel, BorderLayout.CENTER);
        if (useCancel)
        {
            JPanel b = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 5));
            JButton canIt = new JButton(ModuleITKOUtils.resources.get("pdlg.cancel.b", new String[]
                {}));
            b.add(canIt);
            getContentPane().add(b, BorderLayout.SOUTH);
            WindowDragListener.setupDrag(b);

            canIt.addActionListener(new ActionListener()
            {

                public void actionPerformed (ActionEvent e)
                {
                    cancelProcessing();
                }
            });

        }// end if (useCancel)

        try
        {
            // Opacity 0.9 makes the dialog slightly see-through; if it fails, the dialog stays
            // fully opaque.
            this.setOpacity((float)0.9);
        }   // end try
        catch(Exception ociPri)
        {
            // opacity is not supported everywhere; ignore
        }   // end catch(Exception)
        
        
    }// end init(String, String, boolean)

    private JPanel getStatusPanel ()
    {
        
        
        JPanel holder = new JPanel(new ExpressionLayout());
        holder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The static icon is read only here, at build time, so setIcon does not change dialogs
        // that are already built.
        if (ms_PDIcon != null){
            JLabel label = new JLabel(ms_PDIcon);            
            holder.add(label, "name ='icon'");
            holder.add(tf2, "name = 'tf2'; x = icon.rx + 10; place: rx = parent.rx");
            holder.add(tf4, "name = 'tf4'; x = tf2.x; y = tf2.by + 5; place: rx = parent.rx");
        }else{
            holder.add(tf2, "name = 'tf2'; rx = parent.rx");
            holder.add(tf4, "name = 'tf4'; x = tf2.x; rx = parent.rx; y = tf2.by + 5");
        }
        
        return holder;
    }// end getStatusPanel()

    /**
     * The thread that is doing the callback work.
     */
    private Thread wt;

    /**
     * The error raised by the callback, or the cancellation exception.
     */
    private Throwable tw;

    /**
     * This is invoked by the client and blocks until the callback, run on a
     * worker thread, is done or the dialog is cancelled.
     * 
     * @param pc
     *            The callback that does the work
     * @param acctCtx
     *            An object passed along to the callback
     * @throws Throwable
     *             If there is an exception during the processing, or the
     *             processing was cancelled
     */
    public void doTask (final ProcessingCallback pc, final Object acctCtx) throws Throwable
    {
        // Clears any error and the done flag from an earlier run so that neither carries over.
        tw = null;
        synchronized(doneLock){
            callbackDone = false;
        }

        wt = new Thread(new Runnable()
        {

            public void run ()
            {
                // wait until this we think this dialog is set to be shown.
                int count = 0;
                // Lets the modal show start first, so a fast callback does not dispose the dialog
                // before it appears. Polls every 100 ms and gives up once count passes 1000, which
                // is 11 sleeps or about 1.1 s. An interrupt only cuts one sleep short.
                while (isVisible() == false)
                {
                    try
                    {
                        cat.debug("waiting on the processing dialog to show...");
                        Thread.sleep(100);
                    }// end try
                    catch (InterruptedException io)
                    {
                        // don't do anything.
                    }// end catch (InterruptedException)
                    count += 100;
                    if (count > 1000) break;
                }// end while (isVisible() == false)

                try
                {
                    pc.doCallback(acctCtx);
                }// end try
                catch (Throwable tw1)
                {
                    // Stored for throwException on the calling thread once the modal show returns,
                    // unless a cancel has already stored its own exception.
                    if (!getDone())
                        tw = tw1;
                }// end catch (Throwable)
                finally
                {
                    // Cancel has already set the flag and disposed the dialog, so the worker must
                    // not dispose it again.
                    if(getDone()){
                        cat.debug("Already done");
                        return;
                    }
                    // in the thread that should be connected to the GUI,
                    // dispose of the dialog.
                    setDone();
                    try
                    {
                        // Disposes on the event thread, and waits so the dialog is closed before
                        // the worker ends. If that handoff fails, the dialog is disposed from this
                        // thread.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {

                            public void run ()
                            {
                                dispose();
                            }
                        });
                    }// end try
                    catch (Exception e)
                    {
                        dispose();
                    }// end catch (Exception)
                }// end finally
            }
        }, "ProcDlgThreadCallbk@" + Integer.toHexString(pc.hashCode()));
        wt.start();
        
        // If the worker has already finished, showing the dialog would block with nothing left to
        // close it. Otherwise this blocks until the dialog is disposed.
        if ( !getDone() ){
            // block here until the dialog is closed.
            SwingMisc.showDialogBox(this, true);
        }
        
        // Rethrows the callback's Throwable, or ProcessingDialogCancelledException after a cancel.
        throwException();
    }

    /**
     * Cancel the processing done here.
     */
    private void cancelProcessing ()
    {
        // Holding doneLock while the flag is set makes the worker's getDone check return early
        // rather than dispose a second time. setDone takes the same lock again, which Java allows.
        synchronized(doneLock){
            cat.debug("Attempting to cancel");
            tw = new ProcessingDialogCancelledException();
            
            setDone();
            
            dispose();
            
            // wt is null if cancel happens before doTask starts a worker.
            if (wt != null)
                InterruptUtils.interruptThread(wt);
        }
        
        
    }

    /**
     * Set when the callback finishes or is cancelled, and cleared by doTask at the start of each run.
     */
    private boolean callbackDone = false;
    // Guards callbackDone and cancellation.
    private final Object doneLock = new Object();
    private  void setDone() {
        synchronized(doneLock){
            callbackDone = true;
        }
    }
    private  boolean getDone() {
        synchronized(doneLock){
            return(callbackDone);
            
        }
    }

    /**
     * Throws the stored error, if any.
     * 
     * @throws Throwable
     *             An error created by user handled code or a cancellation, if
     *             one was recorded
     */
    private void throwException () throws Throwable
    {
        if (tw != null)
        {
            throw tw;
        }// end if (tw != null)
    }// end throwException()

    /**
     * Disposes without setting the done flag, so the worker's finally still runs its own dispose
     * later.
     */
    public void done ()
    {
        dispose();
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed (ActionEvent e)
    {
    }

    /**
     * Disallow disposal via the close box in the title bar.
     * 
     * @param e
     *            The event recieved from the base class
     */
    protected void processWindowEvent (WindowEvent e)
    {
    }

    /**
     * Local var to hold the status label.
     */
    public JLabel tf4 = null;
    
    public JLabel tf2 = null;
    

    @Override
    public Dimension getPreferredSize ()
    {
        Dimension d;
        Dimension retVal = super.getPreferredSize();
        
        // To make the modal dialog box fit the description text, take whatever the preferred size is, and if
        // it is smaller then the entire length of the title and those icons up at the top right of the
        // draggable surface, make hit wide enough to show the entire title.
        String title;
        if ((title = this.getTitle()) != null)
        {
            // Uses the default label font to measure the title, not the title bar's own font.
            Font defaultFont = UIManager.getDefaults().getFont("Label.font");
            int titleStringWidth = SwingUtilities.computeStringWidth(
                (new JLabel()).getFontMetrics(defaultFont), title);
            
            // The extra 110 pixels leave room for the title-bar icons. For example, a 200 px title
            // needs 310; a preferred width of 250 gives 250 + 10 <= 310, so the width becomes 310
            // and the height stays the same.
            titleStringWidth +=110;
            if (((retVal.getWidth() + 10) <= titleStringWidth))
            {
                d = retVal;
                retVal = new Dimension(titleStringWidth, (int)d.getHeight());
            }// end if ((retVal.getWidth() + 10) <= titleStringWidth)
        }// end if ((title = this.getTitle()) != null)
        return retVal;
    }
    
    
}// end class
