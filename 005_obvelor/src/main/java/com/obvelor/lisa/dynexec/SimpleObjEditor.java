package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Edits the attributes of a simple object.
 */
public class SimpleObjEditor extends DynObjectEditorBase {

    private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.SimpleObjEditor");

    SimpleObj ourObj = null;

    JTextField valueTF;

    String shownText = null;

    /**
     * Create an editor to edit null object.
     */
    public SimpleObjEditor() {
        // With no object set, save() does nothing until setObject() is called.
        setup();
    }

    /**
     * Sets the instance to the class object who's value needs to be edited
     * 
     * @param ourObj
     */
    public SimpleObjEditor(DynObject ourObj) {
        setObject(null, ourObj);
    }

    /**
     * @param tni TestNodeInfo
     * @param d The Dynamic Object
     */
    public void setObject(TestNodeInfo tni, DynObject d) {
        try {
            // The cast runs before setup(), so a DynObject of another type only gets logged, and
            // ourObj stays as it was.
            ourObj = (SimpleObj) d;
            setup();
            // The field shows the converted value, not the stored text, so text that cannot be
            // converted shows as empty.
            if (ourObj != null && ourObj.getValue() != null) {
                valueTF.setText(ourObj.getValue().toString());
            } else {
                valueTF.setText("");
            }
            shownText = valueTF.getText();
        } catch (Exception ex) {
            cat.error(Strings.get("dynexec.simpobjed.badvalset"), ex);
        }
    }

    /**
     * @see com.obvelor.lisa.dynexec.SimpleObjEditor#getObject()
     * @return DynObject
     */
    public DynObject getObject() {
        return ourObj;
    }

    /**
     * Sets up the panel <br>
     */
    private void setup() {
        // setObject() calls this on every change of object, and this guard builds the field and
        // its focus listener only once.
        if (valueTF != null) {
            // ones already here
            return;
        }
        removeAll();

        setLayout(new GridBagLayout());
        setBorder(Borders.createGroupBox(Strings.get("dynexec.simpobjed.simpvalueT")));

        valueTF = new ITKOTextField(30);
        GridBagHelper.addRow2GB(this, Strings.get("dynexec.simpobjed.value"), valueTF);

        // if save doesn't happen automatically, we'll lose
        valueTF.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                save();
            }
        });
    }

    /**
     * Test of validity of the editor.
     * 
     * @return null which signifies the result is valid
     */
    public String isEditorValid() {
        return null;
    }

    /**
     * Saves the data
     */
    public void save() {
        if (ourObj == null) {
            return;
        }

        // The conversion to the value class happens inside SimpleObj.setValue. Text that cannot be
        // converted leaves a null value but keeps the text.
        // Text left as it was shown is not written back when the value class cannot take it, so
        // stored text the field could not show is kept.
        String text = valueTF.getText();
        try {
            if (text.equals(shownText) && SimpleObj.makeTypedValueFrom(ourObj.getValueClass(), text) == null) {
                return;
            }
        } catch (ClassNotFoundException ex) {
            return;
        }
        shownText = text;
        ourObj.setValue(text);
    }

    /**
     * Providing a main method for testing this editor.
     * 
     * @param args
     */
    public static void main(String[] args) {
        try {
            JFrame f = new JFrame("SimpleEditor tester");
            f.setSize(300, 200);
            // This is a standalone tester that edits an Integer and shows its toString() after
            // saving.
            SimpleObj co = (SimpleObj) DynObject.makeDynObjectOf(classInteger);
            final SimpleObjEditor coe = new SimpleObjEditor(co);
            f.getContentPane().add(coe, BorderLayout.CENTER);
            JButton toStringButton = new JButton("toString");
            toStringButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    coe.save();
                    JOptionPane.showMessageDialog(f, co.toString());
                }
            });
            f.getContentPane().add(toStringButton, BorderLayout.SOUTH);
            f.setVisible(true);
        } catch (Throwable tw) {
            tw.printStackTrace();
        }
    }

    /** Class object for Integer, used by the tester */
    static Class classInteger = loadClass("java.lang.Integer");

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static protected Class loadClass(String className) {
        Class c;
        try {
            c = Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
        return c;
    }
}
