package com.obvelor.util.swing;

import javax.swing.JPanel;

/*
  Panel that forwards focus requests to its PrefillCombo.
*/
public class PrefillComboPanel extends JPanel{

    private PrefillCombo pfc;

    /**
     * pfc is stored as given. requestFocus dereferences it, so a null pfc fails there.
     */
    public PrefillComboPanel(PrefillCombo pfc){
        super();
        this.pfc = pfc;
    }

    public PrefillCombo getPrefillCombo(){
        return pfc;
    }

    public void requestFocus(){
        pfc.requestFocus();
    }

}
