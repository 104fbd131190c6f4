/*
 * Modal dialog for maintaining the item list of a PrefillCombo. It shows the combo's items in a
 * JList and offers buttons to add an item, remove the selected one, remove all after a
 * confirmation, and close. Every change goes through the PrefillCombo, and updateList then reloads
 * the JList from getItemList, so the combo stays the owner of the data. A double-click on a
 * non-empty item sets it as the combo's selection and disposes the dialog.
 */
package com.obvelor.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class PrefillComboMaintDialog extends JDialog {
   /**
    * Logger created in the constructor; it records any exception raised while building the dialog,
    * which is then left partly built instead of the exception being thrown.
    */
   protected Log cat;
   
  private JList nodeList = new JList() ;
  /**
   * Combo whose items are shown and edited; it must be assigned before getList and getButtonPanel
   * run, because both style their panels through it.
   */
  private PrefillCombo PFC = null;
  /**
   * Self reference used as the parent and title source of the remove-all confirmation inside the
   * anonymous listener; it is set as the last step of construction.
   */
  private PrefillComboMaintDialog me;
  public PrefillComboMaintDialog(PrefillCombo pfc, Frame frame,String title) {
    super( frame , title,true);
    cat = LogFactory.getLog(PrefillComboMaintDialog.class.getName());
    try {
      PFC = pfc;
      JPanel p = new JPanel(new BorderLayout(0,0));
      setContentPane(p);
      p.add(getList(),BorderLayout.CENTER);
      p.add(getButtonPanel(),BorderLayout.SOUTH);
      updateList();
      p.setPreferredSize(new Dimension(300,200));
      pack();
      me = this;
    }
    catch (Exception e) {
      cat.error("Failed trying to construct a Maintenance List View...",e);
    }
  }
  
  /**
   * Builds four flat icon buttons in a centred row. All four share one ButtonMFListener instance
   * as their mouse and focus listener, and every icon is loaded relative to the PrefillCombo
   * class.
   */
  private Component getButtonPanel() {
    ButtonMFListener bf = new ButtonMFListener();
    JPanel buttons = null;
    buttons = new JPanel( new FlowLayout(FlowLayout.CENTER) );
    PFC.styleComponent(buttons);
    JButton add =  new JButton();  
    add.setBorder(BorderFactory.createEtchedBorder());
    add.setBorderPainted(false);
    add.setOpaque(false);
    add.addMouseListener(bf);
    add.addFocusListener(bf);
    add.setIcon(new ImageIcon(SwingMisc.loadImage(PrefillCombo.class,"plus-light.gif")));    
    add.setToolTipText("Add to list");

		add.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { addElement(); }});
    buttons.add(add);

    JButton delete =  new JButton();
    delete.setBorder(BorderFactory.createEtchedBorder());
    delete.setBorderPainted(false);
    delete.addMouseListener(bf);
    delete.addFocusListener(bf);
    delete.setIcon(new ImageIcon(SwingMisc.loadImage(PrefillCombo.class,"trash.gif")));
    delete.setToolTipText("Remove item from list");
    delete.setOpaque(false);

    delete.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { deleteElement(); }});

    buttons.add(delete);

    JButton deleteAll =  new JButton();
    deleteAll.setBorder(BorderFactory.createEtchedBorder());
    deleteAll.setBorderPainted(false);
    deleteAll.addMouseListener(bf);
    deleteAll.addFocusListener(bf);
    deleteAll.setIcon(new ImageIcon(SwingMisc.loadImage(PrefillCombo.class,"erase.gif")));
    deleteAll.setToolTipText("Remove all from list");
    deleteAll.setOpaque(false);
    deleteAll.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      // Only a YES answer clears the list; NO or closing the confirmation leaves it unchanged.
      int s = JOptionPane.showConfirmDialog(me,"Are you sure you want to remove all items from the list. ",me.getTitle(),JOptionPane.YES_NO_OPTION);
      if (s == JOptionPane.YES_OPTION) deleteAllElements();
      
    }});

    buttons.add(deleteAll);

    JButton close = new JButton();
    close.setBorder(BorderFactory.createEtchedBorder());
    close.setBorderPainted(false);
    close.addMouseListener(bf);
    close.addFocusListener(bf);
    close.setIcon(new ImageIcon(SwingMisc.loadImage(PrefillCombo.class,"x.gif")));
    close.setToolTipText("Close");
    close.setOpaque(false);
    close.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { closeListDialog(); }});
    buttons.add(close);

    return(buttons);
  }
  private JPanel  getList() {
    JPanel p = new JPanel(new BorderLayout());
    PFC.styleComponent(p);
    JPanel tLeft = new JPanel(new BorderLayout());
    PFC.styleComponent(tLeft);
    
    JLabel tTitle = new JLabel("Current List Items");
    
    tLeft.add(tTitle,BorderLayout.CENTER);

    nodeList.setCellRenderer(new PrefillComboCellRenderer());
    JScrollPane jsp = new JScrollPane(nodeList);
    // a double-click on an item selects it in the combo and closes the dialog
    nodeList.addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // A double-click can leave no selection, hence the null check; an item whose text is
          // empty is ignored as well.
          if (nodeList.getSelectedValue() != null) {
            String item = nodeList.getSelectedValue().toString();
            if (item.length()>0) {
              PFC.setSelectedItem(item );
              closeListDialog();
            }
          }
        }
      }
    
      public void mousePressed(MouseEvent e) {
      }
    
      public void mouseReleased(MouseEvent e) {
      }
    
      public void mouseEntered(MouseEvent e) {
      }
    
      public void mouseExited(MouseEvent e) {
      }
    
    });

    p.add(tLeft,BorderLayout.NORTH);

    p.add(jsp,BorderLayout.CENTER);
    return(p);

  }

  



 private void deleteAllElements() {
   PFC.removeAllUserState();
  updateList();
 }



  private void deleteElement() {
    Object o = nodeList.getSelectedValue();
    if (o != null) {
       // Items in the list are PrefillEntry objects; those stamped FOREVER are kept, yet the list
       // is still refreshed.
       PrefillEntry pe = (PrefillEntry) o ;
       if (pe.timestamp != PrefillEntry.FOREVER)
         PFC.removeUserEntry(pe);
       updateList();
    }

  }
  private void addElement() {
    // The prompt is parented to the container SwingMisc finds for this dialog; a cancelled prompt
    // returns null and, like empty text, adds nothing.
    Container pcomp = SwingMisc.findParentContainer(this);
    String s = JOptionPane.showInputDialog(pcomp, "Enter item to add here.","Add Item",JOptionPane.QUESTION_MESSAGE);
    if (s==null || s.length() ==0) {
    }
    else {
       PFC.saveThisEntry(s); 
       updateList();
    }
  }


  private void updateList() {
    // The selected index is saved and reapplied after reloading, so the selection follows the
    // position, not the item: deleting the entry at index 2 leaves whatever now sits at index 2
    // selected.
    int index = nodeList.getSelectedIndex();
    nodeList.removeAll();
    ArrayList l = PFC.getItemList();
    nodeList.setListData(l.toArray());
    if (index >-1) nodeList.setSelectedIndex(index);
    
  }

  private void closeListDialog() {
        dispose();
  }


}
