package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.gui.ParametersJTablePanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PrepareComplexEditorPanel is the panel for displaying and confirming what a ComplexObject referres
 * to as @... parameters
 * 
 */
public class PrepareComplexEditorPanel extends JPanel {
    protected static Log cat = LogFactory.getLog(PrepareComplexEditorPanel.class);
    
    // the title of the error boxes
    private static final String title = Strings.get("dynexec.prepcepan.title");
    
    private ComplexObj pu = null;
    private TestExec ts = null;
    private ParametersJTablePanel state = null;
    private ParameterList stateList = null;
    private Collection extraKeys = null;
    private ActionListener onEditButtonClick;
    
    // keys starting with this prefix are hidden from the list
    public static final String IGNORE_PREFIX = "itkolisa.";
    
    // shown in the table in place of values that are not strings
    public static final String OBJECT_VALUE_TOKEN = Strings.get("dynexec.prepcepan.objvaltok");

    /**
     * 
     * @param pu
     * @return true if the passed in pu refers to any variable properties in its CALL arguments
     */
    public static boolean arePropKeysEvenUsed(ComplexObj pu) {
        // ugly hack, but will work for this method
        TestExec ts = TestExec.makeSimpleTestExec();
        // The throwaway exec holds no state and is only used to count keys. Hidden keys are
        // dropped, so a pu referring only to those gives false.
        ParameterList pl = buildReferredToList(pu, ts, null);
        return (pl.size() > 0);
    } // arePropKeysEvenUsed

    public PrepareComplexEditorPanel(ComplexObj pu, TestExec ts, ActionListener onEditButtonClick) {
    	this(pu, ts, null, onEditButtonClick);
    } // PrepareComplexEditorPanel

    public PrepareComplexEditorPanel(ComplexObj pu, TestExec ts, Collection extraKeys, ActionListener onEditButtonClick) {
        this.pu = pu;
        this.extraKeys = extraKeys;
        this.ts = ts;
        this.onEditButtonClick = onEditButtonClick;
        // setup must come first, because refresh writes into the table panel it creates.
        setup();
        refresh(extraKeys);
    } // PrepareComplexEditorPanel

    private void saveStateChanges() {        
        // Every row is written back, including unchanged ones and missing keys that now hold "".
        for (Enumeration enumeration = stateList.terms(); enumeration.hasMoreElements();) {
            Parameter p = (Parameter) enumeration.nextElement();
            // Placeholder rows are skipped so non-string state objects aren't overwritten with the
            // token text.
            if (!p.getValue().equals(OBJECT_VALUE_TOKEN)) {
                ts.setStateValue(p.getKey(), p.getValue());
            }
        }
    } // saveStateChanges

    private void setup() {
        setLayout(new BorderLayout());

        JLabel msg = new JLabel(Strings.get("dynexec.prepcepan.confirmeditL"));
        add(msg, BorderLayout.NORTH);

        state = new ParametersJTablePanel(false);
        add(state, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton refresh = new JButton(Strings.get("dynexec.prepcepan.refreshB"));
        buttons.add(refresh);
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // refresh is different than the other buttons in that it resets any edits as the properties change
                refresh(extraKeys);
            } // actionPerformed
        });

        JButton doEditorB = new JButton(Strings.get("dynexec.prepcepan.showedB"));
        doEditorB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                render();
            } // actionPerformed
        });
        buttons.add(doEditorB);
        
        JButton startOverB = new JButton(Strings.get("dynexec.prepcepan.startoverB"));
        startOverB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startOver();
            } // actionPerformed
        });
        buttons.add(startOverB);

        add(buttons, BorderLayout.SOUTH);
    } // setup

    private void refresh(Collection extraKeys) {
        stateList = buildReferredToList(pu, ts, extraKeys);
        state.setParameters(stateList);
    } // refresh

    private void render() {
        saveStateChanges();
        // State is saved first so the editor sees the edited values.
        onEditButtonClick.actionPerformed(new ActionEvent(this, 0, "OK"));
    } // render

    private void startOver() {
        boolean doYa = LisaGuiPanel.askYesNo(this, title, Strings.get("dynexec.prepcepan.startover"));
        if(doYa) {
        	// Runs only after the user confirms. It drops all recorded calls and the reconstituted
        	// flag so the editor starts over.
        	pu.getCalls().clear();
        	pu.setReconstituted(false);
        	render();
        } // if
	} // startOver
    
    private static ParameterList buildReferredToList(ComplexObj pu, TestExec ts, Collection extraKeys) {
        List l = new ArrayList();
        pu.fillAllPropertiesReferenced(l);
        ParameterList pl = new ParameterList();
        Iterator i = l.iterator();
        String k;
        Object v;
        while (i.hasNext()) {
            k = (String) i.next();
            v = ts.getStateObject(k);
            if (v == null) {
                // A missing state entry is shown and saved as an empty string.
                v = "";
            } else {
                // only string values are editable
                if(!(v instanceof String)) {
                    v = OBJECT_VALUE_TOKEN;
				} // if
            } // else
            // The value is looked up before this check and is only used in the debug line for
            // hidden keys.
            if(k.startsWith(IGNORE_PREFIX)){
                cat.debug("Ignoring hidden key " + k + " with value " + v);
                continue;
            }
            pl.addParameter(new Parameter(k, v.toString()));
        } // while
        
        // Like referenced keys, extra key values that are not strings are shown as the
        // placeholder.
        if (extraKeys != null && extraKeys.size() > 0){
            i = extraKeys.iterator();
            while (i.hasNext()) {
                k = (String) i.next();
                v = ts.getStateObject(k);
                if (v == null) {
                    v = "";
                } else if (!(v instanceof String)) {
                    v = OBJECT_VALUE_TOKEN;
                }
                if(k.startsWith(IGNORE_PREFIX)){
                    cat.debug("Ignoring hidden key " + k + " with value " + v);
                    continue;
                }
                pl.addParameter(new Parameter(k, v.toString()));
            } // while
        }
        
        return pl;
    } // buildReferredToList

} // PrepareComplexEditorPanel
