/*
 * Builds a combo box whose items merge three sources under a single key: entries saved in a
 * session state, a parameter list read from a properties value, and a fixed string array.
 * getItemList gathers them in that order, prefill loads them into the combo, and each save or
 * removal goes through maintainList, which trims the list and writes it back into the session
 * state. Property and static entries carry timestamp -1, so trimming never removes them and
 * reloading from the session state skips them; they are not duplicated because each load adds them
 * again. A text buffer can be bound so it follows the editor text, and with auto-save the typed
 * value is recorded whenever the text is read.
 */
package com.obvelor.util.swing;

import com.obvelor.util.ISessionState;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/*
 * Central class for filling combo-box items based on a singular key, taking items
 * from the user session state, a ParameterList in the properties and a static list.
 */
public class PrefillCombo {
    /**
     * Default cap on list size, used by maintainList once the list grows beyond it.
     */
    public static final int MAX_ITEMS = 10;

    private String        propPrefKey   = null;
    /**
     * PrefillEntry objects in display order, rebuilt by prefill and changed in place by the save
     * and remove methods.
     */
    private ArrayList     itemList      = null;
    /**
     * Last text handled in auto-save mode, so reading the same text twice does not record it
     * again.
     */
    private String        lastSelected  = null;
    private Properties    persistentProps;
    private String []     staticList    = null;
    private ISessionState userState;
    private int           maxItems      = MAX_ITEMS;
    private JComboBox     combo         = new JComboBox();
    private PrefillComboPanel holder;
    private static ImageIcon prefIcon = new ImageIcon(SwingMisc.loadImage(PrefillCombo.class, "maintain-combo-list.gif") );
    /**
     * Lets anonymous listeners pass this combo, where this would mean the listener itself.
     */
    private PrefillCombo  me = this;
    private boolean       isMaintainable;
    private boolean       showPropertyIndicators;
    private JButton       prefs;
    private boolean       autoSave;
    private Container     where;
    /**
     * Buffer that mirrors the editor text once setBinding has been called; null until then.
     */
    private StringBuffer  boundTo;
    private JButton       ok;
    private JButton       cancel;

    /**
     * Uses a throwaway combo with no auto-save and no container only to collect the merged items,
     * then returns just their values. The order is session entries, then properties, then static
     * strings.
     */
    public static List makePefillList( String key,Properties pprops,String [] slist,ISessionState ss ){
        PrefillCombo pc = new PrefillCombo( key,pprops,slist,ss,false,null );
        List                  all = pc.getItemList();
        ArrayList             strings = new ArrayList( all.size() );
        Iterator              i = all.iterator();
        PrefillEntry          pe;
        while( i.hasNext() ){
            pe = (PrefillEntry) i.next();
            strings.add( pe.value );
        }
        return strings;
    }


    /**
     * Adds one menu item per merged value, each sharing the optional command and listener, and
     * returns how many were added.
     */
    public static int addPrefillToMenu( JMenu menu, String key,Properties pprops,String [] slist,ISessionState ss,String cmd,ActionListener l ){
        List                  all = makePefillList( key,pprops,slist,ss );
        String                s;
        JMenuItem             mi;
        Iterator              i = all.iterator();
        while( i.hasNext() ){
            s = (String) i.next();
            mi = new JMenuItem( s );
            if( cmd != null ){
                mi.setActionCommand(cmd);
            }
            if( l != null ){
                mi.addActionListener(l);
            }
            menu.add( mi );
        }

        return all.size();
    }

    /**
     * With no properties or static list, the temporary combo's itemList holds only the stored
     * session entries, so saveThisEntry moves or adds val at the front and writes that list back
     * under key.
     */
    public static void addPrefillEntry( String key,ISessionState ss,String val ){
        PrefillCombo pc = new PrefillCombo( key,null,null,ss,false,null );
        pc.saveThisEntry( val );
    }

    public PrefillCombo( String  key,Properties props,ISessionState ss,boolean doAutoSave,Container c ){
        this( key,props,null,ss,doAutoSave,c );
    }


    /**
     * Passing -1 as the width skips the sizing step in the main constructor.
     */
    public PrefillCombo( String key,Properties props,String [] list,ISessionState ss,boolean doAutoSave,Container c ){
        this( -1,key,props,list,ss,doAutoSave,c );
    }


    /*
     * Main constructor utilized to create the component.
     * if ss is not NULL, a maintain button will be added as
     * well as make the combox box editable.
     * the props are lower priority than the Parameter List provided by the ISessionState
     * the staticList is lowest priority.
     */
    public PrefillCombo( int minCharWid,String key,Properties props,String [] list,ISessionState ss,boolean doAutoSave,Container c ){
        propPrefKey     = key;
        persistentProps = props;
        userState       = ss;
        staticList      = list;
        autoSave        = doAutoSave;
        where           =     c;
        if( ss != null ){
            isMaintainable  = true;
        }
        // Only the width follows a text field of minCharWid columns; the height is kept from the
        // combo so the row does not change height.
        if( minCharWid > 0 ){
            Dimension cd = combo.getPreferredSize();
            Dimension td = new JTextField( minCharWid ).getPreferredSize();
            td.height    = cd.height;
            combo.setMinimumSize( td );
            combo.setPreferredSize( td );
        }
        // Typing is allowed only when there is a session state, because only then can new entries
        // be kept.
        combo.setEditable( ss != null );
        holder          = new PrefillComboPanel( this );
        holder.setLayout( new BorderLayout (0, 0) );
        final JPanel  northSet = new JPanel( new BorderLayout(0,0) );
        if( isMaintainable ){
            ButtonMFListener bf = new ButtonMFListener();
            prefs = new JButton();
            prefs.setBorder(BorderFactory.createEtchedBorder());
            prefs.setIcon( prefIcon );
            prefs.setToolTipText("Maintain List");
            prefs.setBorderPainted( false );
            prefs.setOpaque( false );
            prefs.addMouseListener( bf );
            prefs.addFocusListener( bf );
            prefs.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ){
                launchListEditor( me,northSet );
                // Reloads the items after the modal dialog closes so that edits made in it show
                // up.
                reset();
            }});
            northSet.add(prefs, BorderLayout.EAST);
        }
        northSet.add( combo,BorderLayout.CENTER);
        // Enter and Escape click the buttons given to addEnterAndEscape, but not while the popup
        // is open, so those keys still act on the list.
        KeyListener kl = new KeyListener() {
            public void keyTyped( KeyEvent e ) {
                if( combo.isPopupVisible() ) {
                    System.out.println("Ignore when the combo is dropped down");
                } else if(e.getKeyChar() == KeyEvent.VK_ENTER && ok != null) {
                    ok.doClick();
                } else if(e.getKeyChar() == KeyEvent.VK_ESCAPE && cancel != null) {
                    cancel.doClick();
                }
            }
            public void keyPressed( KeyEvent e ){}
            public void keyReleased( KeyEvent e ){}
        };
        combo.addKeyListener( kl );
        // In an editable combo the keys reach the editor component, not the combo, so the listener
        // is added there as well.
        if ( combo.isEditable() ){
            combo.getEditor().getEditorComponent().addKeyListener( kl );
        }
        holder.add( northSet, BorderLayout.NORTH );
        // Loads the items last, once the combo's editable state is set, because prefill uses that
        // state to choose between an empty selection and the first item.
        prefill();
    }

    /**
     * True when a session state was given, so the list can be maintained by the user.
     */
    public boolean isMaintainable(){
        return isMaintainable;
    }

    /**
     * Opens the list maintenance dialog, as the maintain button does, and reloads the items.
     */
    public void doMaintainList(){
        launchListEditor( me,holder );
        reset();
    }

    /**
     * Whether property patterns picked from a menu are shown as =[name] rather than {{=[name]}}.
     */
    public boolean isShowPropertyIndicators(){
        return showPropertyIndicators;
    }

    public void setShowPropertyIndicators( boolean show ){
        showPropertyIndicators = show;
    }

    public void setLightWeightPopupEnabled( boolean b ){
        if( combo != null ){
            combo.setLightWeightPopupEnabled(b);
        }
    }

    /*
     * Method to adde an enter and escape listener as well
     * Ok and cancel buttons.  The enter will possible fire of the
     * ok button if it is not dropped down, etc.
     * 
     */
    public void addEnterAndEscape( JButton ok,JButton cancel ){
        this.ok     = ok;
        this.cancel = cancel;
    }

    /**
     * Copies the background and foreground of the container given to the constructor onto
     * component; it does nothing when component or that container is null.
     */
    public void styleComponent(Component component){
		Container cont = where;
        if(component == null) return;
		if(where != null) {
			component.setBackground(cont.getBackground());
			component.setForeground(cont.getForeground());
		}
	}


    public Component getComponent(){
        return holder;
    }


    public void requestFocus() {
        combo.requestFocus();
    }


    public void setEnabled( boolean enabled ){
        combo.setEnabled( enabled );
        if( prefs != null ){
            prefs.setEnabled( enabled );
        }
    }


    /**
     * Listeners go to the editor component, which receives the focus and key events while the
     * combo is editable.
     */
    public void addFocusListener( FocusListener fl ){
        combo.getEditor().getEditorComponent().addFocusListener( fl );
    }


    public void addItemListener( ItemListener l ){
        combo.addItemListener( l );
    }


    public void addKeyListener( KeyListener kl ){
        combo.getEditor().getEditorComponent().addKeyListener( kl );
    }


    public void addDocumentListener( DocumentListener l ){
        ((JTextComponent)combo.getEditor().getEditorComponent()).getDocument().addDocumentListener( l );
    }


    public void removeDocumentListener( DocumentListener l ){
        ((JTextComponent)combo.getEditor().getEditorComponent()).getDocument().removeDocumentListener( l );
    }


    public void setTooltipText( String text ){
        combo.setToolTipText( text );
    }


    public void setEditable( boolean edit ){
        combo.setEditable( edit );
    }


    /**
     * Rebuilds the item list and clears the combo, so the new static strings replace the old ones
     * while the current text is kept.
     */
    public void setStaticList( String [] list ){
        staticList = list;
        refresh(true);
    }

    public void setWidth( int columns ){
        setComboTextMinWidth( combo,columns );
    }

    public static void setComboTextMinWidth( JComboBox cb,int columns ) {
        cb.setMinimumSize( new JTextField(columns).getPreferredSize() );
    }


    public void setMaxItems( int count ){
        maxItems = count;
    }


    public int getMaxItems(){
        return maxItems;
    }


    /**
     * Listeners are added only on the first call, while boundTo is still null; later calls just
     * point the existing listeners at the new buffer.
     */
    public void setBinding( StringBuffer text ){
        if( boundTo == null ){
            // Keys only copy the editor text into the buffer; item and focus changes save it, so
            // the prefixes of a word being typed are not added to the list.
            combo.getEditor().getEditorComponent().addKeyListener( new KeyListener() {
                public void keyTyped( KeyEvent event ) {
                    bindEditorText();
                }
                public void keyPressed( KeyEvent event ) {
                    bindEditorText();
                }
                public void keyReleased( KeyEvent event ) {
                    bindEditorText();
                }
            });
            combo.addItemListener( new ItemListener() {
                public void itemStateChanged( ItemEvent e ){
                    getText();
                }
            });
            combo.getEditor().getEditorComponent().addFocusListener( new FocusListener() {
                public void focusGained( FocusEvent e ){
                    getText();
                }
                public void focusLost( FocusEvent e ){
                    getText();
                }
            });
        }
        boundTo = text;
        // Sets the combo to the buffer's current text, or to empty, and setText writes the same
        // value back into the buffer.
        if( text.length() > 0 ){
            setText( text.toString() );
        }else{
            setText( "" );
        }
    }


    /**
     * Replaces the buffer contents with the editor's current item without going through
     * getSelectedItem, so no auto-save happens here.
     */
    private void bindEditorText(){
        Object text = combo.getEditor().getItem();
        boundTo.setLength( 0 );
        if( text != null ){
            boundTo.append( text );
        }
    }


    public void setText( String text ){
        combo.setSelectedItem( text );
        if( boundTo != null ){
            boundTo.setLength( 0 );
            if( text != null ){
                boundTo.append( text );
            }
        }
    }


    /**
     * Returns "" instead of null. In auto-save mode it also records the text through
     * getSelectedItem.
     */
    public String getText(){
        String text = (String)getSelectedItem();
        if( text == null ){
            return "";
        }
        if( boundTo != null ){
            boundTo.setLength( 0 );
            boundTo.append( text );
        }
        return text;
    }


    public void setSelectedItem( String item ){
        combo.setSelectedItem( item );
        if( boundTo != null ){
            boundTo.setLength( 0 );
            if( item != null ){
                boundTo.append( item );
            }
        }
    }


    /**
     * Reads the editor's item, which is the typed text, rather than the combo's selected item.
     */
    public Object getSelectedItem(){
        String            s = (String)combo.getEditor().getItem();
        PrefillEntry      pe;
        // Without auto-save an empty text returns "" at once and the bound buffer is not changed.
        if( autoSave == false ){
            if( s == null || s.length() == 0 ){
                return "";
            }    
        }else{
            // Guard against repeated calls for the same text: with a binding, getText runs on
            // every focus and item event, and each call would otherwise re-stamp the entry and
            // rewrite the user state.
            if( lastSelected != null && lastSelected.equals(s) ){
                return s; // No auto update of prefil list more than once for same item!
            }
            lastSelected = s;
            if( s == null || s.length() == 0 ){
                return "";
            }

            // A new value goes to the front with the current time. A known user entry only gets a
            // new timestamp and stays where it is. A -1 entry is left as it is, but the list is
            // still trimmed and stored.
            pe = PrefillEntry.find(itemList,s);
            if( pe == null ){
                itemList.add( 0,new PrefillEntry(s,s,System.currentTimeMillis()) );
            }else if( pe.timestamp != -1L ){
                pe.timestamp = System.currentTimeMillis();
            }
            maintainList();
        }

        if( boundTo != null ){
            boundTo.setLength( 0 );
            if( s != null ){
                boundTo.append( s );
            }
        }
        return s;
    }


    /**
     * Reads the text first: getText may save it in auto-save mode, and prefill would otherwise
     * clear an editable combo's text. Without reset, prefill adds items to those already in the
     * combo.
     */
    public void refresh( boolean reset ){
        String ci = getText();
        if( reset ){
            combo.removeAllItems();
        }
        // ci is never null here because getText returns "" for a null item.
        prefill();
        if( ci != null ){
            setText( ci );
        }
    }


    public void refresh(){
        refresh(false);
    }


    public void reset(){
        refresh(true);
    }


    /**
     * itemList is replaced by a freshly merged list, so entries kept only in the old list and
     * never written to the session state are lost.
     */
    private void prefill(){
        itemList = getItemList();
        Iterator i = itemList.iterator();
        PrefillEntry pe;
        while( i.hasNext() ){
            pe = (PrefillEntry)i.next();
            combo.addItem( pe.value );
        }
        // An editable combo starts with empty text; a non-editable one selects the first item when
        // there is one.
        if( combo.isEditable() ){
            combo.setSelectedItem( "" );
        }else{
            if( itemList.size() > 0 ){
                combo.setSelectedIndex( 0 );
            }
        }
    }


    /**
     * Priority follows the order of the adds: session entries first, then properties, then static
     * strings. For example, two stored entries, props "key1=value1&key2=value2" and static
     * {"psA","psB"} give six entries in that order.
     */
    public ArrayList getItemList(){
        ArrayList l = new ArrayList();
        addUserState( l );
        addPropertyEntries( l );
        addStaticEntries( l );
        return l;
    }


    private void addUserState( ArrayList l ){
        if( userState != null ){
            // maintainList stores the whole itemList, including the -1 entries from properties and
            // static strings, under the same key, so those are skipped below to avoid a second
            // copy when they are added again.
            ArrayList             plist = (ArrayList) userState.getObjectFromState( propPrefKey );
            if( plist == null ){ // No user state.
                return;
            }
            Iterator              i = plist.iterator();
            PrefillEntry          pe;
            while( i.hasNext() ){
                pe = (PrefillEntry)i.next();
                // a timestamp of -1 marks a hard-coded entry
                if( pe.timestamp != -1L ){
                    l.add( pe );
                }
            }
        }
    }


    private void addStaticEntries( ArrayList l ){
        if( staticList == null ){
            return;
        }
        // Each string becomes both key and value, with timestamp -1 so trimming never removes it.
        for( int i=0; i < staticList.length; i++ ){
            String s = staticList[i];
            PrefillEntry  pe = new PrefillEntry(s,s,-1L);
            l.add( pe );
        }
    }
    
    
    private void addPropertyEntries( ArrayList l ){
        if( persistentProps != null ){
            // A missing property gives an empty string, so an empty ParameterList and no entries.
            String propList = persistentProps.getProperty(propPrefKey,"");
            ParameterList pl = new ParameterList( propList );
            Enumeration enumeration = pl.terms();
            while (enumeration.hasMoreElements()) {
                Parameter p = (Parameter) enumeration.nextElement();
                // The parameter's key and value become the entry's key and value; timestamp -1
                // keeps it safe from trimming and from the session copy.
                PrefillEntry pe = new PrefillEntry(p.getKey(),p.getValue(),-1L);
                l.add( pe );
            }
        }
    }


    public void saveCurrentEntry(){
        String s = getText();
        saveThisEntry( s );
    }


    /**
     * Blank or whitespace-only text is ignored. A known entry is moved to the front, and its
     * timestamp is refreshed unless it is -1. For example, saving "b" in [a, b, c] gives [b, a,
     * c].
     */
    public void saveThisEntry( String s ){
        if( s == null || s.trim().length() == 0 ){
            return;
        }
        PrefillEntry  pe = PrefillEntry.find(itemList,s);
        if( pe == null ){
            itemList.add( 0,new PrefillEntry(s,s,System.currentTimeMillis()) );
        }else{
            if( pe.timestamp != -1L ){
                pe.timestamp = System.currentTimeMillis();
            }
            itemList.remove( pe );
            itemList.add( 0,pe);
        }
        maintainList();
    }


    /**
     * Does nothing without a session state, since only then does the list persist anywhere.
     */
    public void removeUserEntry( PrefillEntry  pe ){
        if( userState != null ){
            itemList.remove( pe );
            maintainList();
        }
    }


    /**
     * Removes from the current list every entry that equals one in the stored list, then trims the
     * list and stores the result back under the same key.
     */
    public void removeAllUserState(){
        if( userState != null ){
            ArrayList             plist = (ArrayList) userState.getObjectFromState( propPrefKey );
            if( plist == null ){ // No user state.
                return;
            }
            itemList.removeAll( plist );
            maintainList();
        }
    }


    /**
     * Trims at most one entry per call, and only once the list holds more than maxItems items.
     * The victim is the entry with the smallest timestamp, excluding -1 entries; nothing is
     * trimmed when there is no such entry. Empty-valued entries other than the victim
     * are dropped along the way.
     */
    private void maintainList(){
        // Worked example with maxItems 10: eleven entries, three of them from the session with
        // timestamps 5, 3 and 8, lose the one stamped 3 and keep ten. With twelve entries the list
        // still only drops to eleven on this call.
        int c = itemList.size();
        if( c > maxItems ){
            PrefillEntry  oldest = null;
            Iterator      i = itemList.iterator();
            PrefillEntry  pe;
            while( i.hasNext() ){
                pe = (PrefillEntry)i.next();
                if( pe.timestamp != -1L && ( oldest == null || pe.timestamp < oldest.timestamp ) ){
                    oldest = pe;
                }
                if( pe != oldest && pe.value.length() == 0 ){
                    i.remove();
                }
            }
            if( oldest != null ){
                itemList.remove( oldest );
            }
        }
        // The list is stored even when nothing was trimmed; this is the only place where changes
        // reach the session state.
        if( userState != null ){
            userState.putObjectInState( propPrefKey,itemList );
        }
    }


    /////////////////////////////////////////////////////////////////////
    //
    // Dialog to bring up the pref-fill list maintainer panel.
    //
    public static void launchListEditor( PrefillCombo pfc,Component c ){
        // The dialog is modal, so this returns only after the user closes it; callers reset the
        // combo afterwards.
        Frame                 f = SwingMisc.findParentFrame(c); 
        PrefillComboMaintDialog ld = new PrefillComboMaintDialog( pfc,f,"List Maintenance");
        SwingMisc.showDialogBox(f,ld,true);
    }


    /**
     * For setting when you aren't in the confines of a PrefillCombo but want to use a list pop up
     */
    public static void launchListEditor( String listname, Properties props, ISessionState ss, Container c ) {
        Frame                 f = SwingMisc.findParentFrame(c); 
        // The combo built here is never shown; it only supplies the list, with auto-save on, that
        // the dialog edits.
        PrefillCombo          pfc = new PrefillCombo( listname,props,ss,true,c );
        PrefillComboMaintDialog ld = new PrefillComboMaintDialog( pfc,f,"List Maintenance");
        SwingMisc.showDialogBox(f,ld,true);
    }


    /**
     * Test driver: a map-backed session state seeded with three entries under "pf1", then the test
     * dialog shown over and over.
     */
    public static void main( String [] a ){
        ISessionState state = new ISessionState(){
            private Map map = new HashMap();
            public Serializable getObjectFromState( String key ){
                return (Serializable)map.get( key );
            }
            public void putObjectInState( String key, Serializable obj ){
                map.put( key,obj );
            }
        };
        ArrayList temp = new ArrayList();
        temp.add( new PrefillEntry("us1","us1",System.currentTimeMillis()) );
        temp.add( new PrefillEntry("us2","us2",System.currentTimeMillis()) );
        temp.add( new PrefillEntry("us3","us3",System.currentTimeMillis()) );
        state.putObjectInState("pf1",temp);
        while (true) {
            doTestDlg(state);
        }
    }


    /**
     * pf1 uses the session state, properties and two static strings and can be maintained. pf2 has
     * no state, so it can't be edited and lists only its two property entries.
     */
    public static void doTestDlg(final ISessionState state ){
         final JDialog               dlg    = new JDialog();
            Properties            props = new Properties();
            props.put( "pf1","key1=value1&key2=value2" );
            props.put( "pf2","akey1=value1&akey2=value2" );
            JPanel                p = new JPanel(new GridBagLayout());
            final PrefillCombo    pf1 = new PrefillCombo( 10,"pf1",props,new String[]{"psA","psB"},state,true,p );
            final PrefillCombo    pf2 = new PrefillCombo( 30,"pf2",props,null,null,false,p );
            GridBagHelper.addRow2GB(p,new JLabel("PF1:"),pf1.getComponent());
            GridBagHelper.addRow2GB(p,new JLabel("PF2:"),pf2.getComponent());
            JPanel                bottom = new JPanel( new FlowLayout(FlowLayout.CENTER) );
            JButton               ok = new JButton("OK");
            // Calling getText saves pf1's typed text into the session state before the state's
            // string form is shown.
            ok.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ){
                pf1.getText(); 
                pf2.getText();
                String msg = state.toString();
                JOptionPane.showMessageDialog(dlg, msg);
                dlg.dispose();
            }});
            bottom.add( ok );
            ITKODialog.addEnterToButton(ok);
            JPanel                all = new JPanel( new BorderLayout() );
            all.add( p,BorderLayout.CENTER );
            all.add( bottom,BorderLayout.SOUTH );
            dlg.setContentPane( all );
            dlg.setModal(true);
            dlg.pack();
            dlg.show();
    }
}
