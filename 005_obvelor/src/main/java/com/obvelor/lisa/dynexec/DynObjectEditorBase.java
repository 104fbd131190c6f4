package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base code for an editor for editing dynamic objects.  Provides the abstract method structure required and a utility function
 * for showing the editor in a modal dialog.
 *
 */
public abstract class DynObjectEditorBase extends JPanel {


	public static final String title = Strings.get("dynexec.dobjedbase.title");
	/**
	 * Shared by every editor dialog. The next dialog reopens with the bounds the previous one had
	 * when it closed.
	 */
	private static Rectangle lastBounds = null;
	
  /**
   * Edits the object in a newly generated dialog
   * @param ourObj the object
   *
   */
  public static void editInDialog(Component ownerComponent, DynObject ourObj, TestNodeInfo tni) {
    Container par[] = SwingMisc.findParentFrameOrDlg(ownerComponent);
    
    // Uses the first of the two returned containers when it is non-null, otherwise the second.
    editInDialog(par[0] == null ? par[1] : par[0], ourObj, tni);
  }  
	
  private static void editInDialog(Container par, DynObject ourObj, TestNodeInfo tni) {
    try {
      DynObjectEditorBase coe = ourObj.getSwingEditor(false);
      coe.setObject(tni, ourObj);
      
      // final so the close button's listener can dispose it
      final JDialog fdlg = ITKODialog.makeDialog(par);
      
      
      JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      p.setBorder(Borders.createGroupBox(null));
      JButton cancel = new JButton(Strings.get("dynexec.dobjedbase.closeB"));
      ITKODialog.addEnterToButton(cancel);
      p.add(cancel);
      cancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          fdlg.dispose();
        }
      });
      coe.add(p, BorderLayout.SOUTH);
      
      fdlg.getContentPane().add(coe);
      fdlg.setTitle(title + " " + Strings.get("dynexec.dobjedbase.oftype") + " " + ourObj.getClassName());
      fdlg.setModal(true);
      // Only the first dialog is packed. Its size is then raised to at least 400x300, so a packed
      // 320x500 becomes 400x500.
      if (lastBounds != null)
      	fdlg.setBounds(lastBounds);
      else {
    		fdlg.pack();
        Dimension d = fdlg.getSize();
    		d.setSize(Math.max(d.getWidth(), 400), Math.max(d.getHeight(), 300));
    		fdlg.setSize(d);
      }
      // A modal dialog's show() blocks until the dialog is closed, so the bounds recorded next are
      // those at close.
      fdlg.show();
      lastBounds = fdlg.getBounds();
    }
    catch (Exception ex)  {
      // Any failure while building the editor or the dialog is reported here and is not rethrown.
      // lastBounds then keeps its earlier value.
      LisaGuiPanel.errorMsg(par, title, Strings.get("dynexec.dobjedbase.badbuilddialogMsg"), ex);
    }
  }
	
	/** sets the current editor to edit this object */
	public abstract void setObject(TestNodeInfo tni, DynObject ourObj);
	/** returns the object being edited */
  public abstract DynObject getObject();

  /**
   * Checks whether the editor is valid, and if it is not, provides an error message identifying why
   * @return null if valid, an error message if not valid
   */
  public abstract String isEditorValid();
  /**
   * Saves the editor
   */
  public abstract void save();
}
