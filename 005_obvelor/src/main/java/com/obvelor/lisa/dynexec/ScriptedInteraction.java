package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.ScriptEditor;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.test.LisaException;
import com.obvelor.lisa.test.ScriptExecHandler;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.StrUtil;
import com.obvelor.util.text.SourceEditorPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides JavaScript Panel on which JavaScript can be executed.
 */
public class ScriptedInteraction extends JPanel implements FocusListener {

    /**
     * Provides JavaScript Panel mainly for "View Code" 
     */
    public static class Viewer extends SourceEditorPane {

        /**
         * Provides JavaScript Panel mainly for "View Code" 
         *
         * @param co The Complex Object
         */
        public Viewer(ComplexObj co) {
            setText(StrUtil.safeString(co.getScript()));
        }
    }

    /** The Java Logger for LISA */
    protected static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.ScriptedInteraction");

    private TestExec ts;

    private ComplexObj co;

    private ScriptEditor se;

    /**
     * Creates the panel for the given test and complex object.
     *
     * @param ts TestExec
     * @param co The Complex Object
     */
    public ScriptedInteraction(TestExec ts, ComplexObj co) {
        this.ts = ts;
        this.co = co;
        // setup() must run before refresh(), because refresh() writes into the editor that setup()
        // creates.
        setup();
        refresh();
    }

    /**
     * set up panel
     */
    private void setup() {
        se = new ScriptEditor(ts);
        // The listener is on the inner editor component, so moving focus out of the script text
        // triggers focusLost and saves into co.
        se.getEditorComponent().addFocusListener(this);
        JButton exec = new JButton("Execute");
        exec.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                execute();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Execute is offered only with a TestExec; execute() also returns early without one, so
        // the button and the guard must change together.
        if (ts != null) {
            buttons.add(exec);
        }
        setLayout(new BorderLayout());
        add(ClientUtils.makeTitleLabel("Java Script - " + "this object is scoped as \"obj\""), BorderLayout.NORTH);
        add(se, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Executes the Java Script.
     */
    private void execute() {
        if (ts == null) {
            return;
        }
        try {
            // The script runs against the test and the complex object's current value.
            Object r = ScriptExecHandler.executeScript(ts, se.getScript(), co.getValue());
            if (r == null) {
                cat.info("Script executed without a result.");
            } else {
                // This placeholder stays if the result's toString() throws, so the run is still
                // logged as a success rather than reported as a script error.
                String s = "<exception>";
                try {
                    s = r.toString();
                } catch (Throwable tw) {
                    cat.debug("Error getting toString of result", tw);
                }
                cat.info("Script executed. Result is " + s);
            }
        } catch (Throwable tw) {
            // Throwable is caught, so Errors too end in a dialog instead of escaping to the Swing
            // event thread.
            LisaGuiPanel.errorMsg(this, CallEditor.title, LisaException.exceptionToString("Error in Script", "Java Script", tw.getMessage(), tw));
        }
    }

    /**
     * Refresh Java Script
     */
    public void refresh() {
        String script = StrUtil.safeString(co.getScript());
        se.setScript(script);
    }

    /**
     * Saves Java Script
     */
    public void save() {
        co.setScript(se.getScript());
    }

    /**
     * Nothing to do on gaining Focus
     * @param focusEvent
     */
    public void focusGained(FocusEvent focusEvent) {
    }

    /**
     * Save on losing Focus
     * @param fe
     */
    public void focusLost(FocusEvent fe) {
        // Without a TestExec, edits are never written back to co.
        if (ts != null) {
            save();
        }
    }
}
