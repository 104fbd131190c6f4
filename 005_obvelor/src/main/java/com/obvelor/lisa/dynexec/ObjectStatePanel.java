/*
 * Shows the properties of one wrapped object in a three-column table and lets the user edit values
 * or fill setters from matching test state. The constructor picks up the test case's exec, and
 * setup builds an ObjectStateTableModel around it inside a BrandedTable. It also puts an editable
 * combo box in the value column, offering the model's special entries plus each state variable as
 * a {{key}} reference. The table stays empty until setObject loads an object. The bottom button
 * runs applySettersFromState, which invokes setters for eligible rows whose field name matches a
 * state object and then refreshes the model.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.gui.ClientUtils;
import com.obvelor.lisa.gui.LisaGradientPanel;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.ResourceLoader;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.swing.ButtonMFListener;
import com.obvelor.util.swing.StripedTableCellRenderer;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ObjectStatePanel extends JPanel {

	/**
	 * Read once when the class loads, defaulting to false; the model uses it with a null exec to
	 * list declared Java fields instead of bean properties.
	 */
	static final boolean EXEC_FIELD_MODE = StrUtil.safeBooleanValue(System.getProperty("lisa.java.fieldmode"), false);

    static final String title = Strings.get("dynexec.objstate.objstatetitle");

    private TestCaseInfo tc;
    private TestExec ts;

    private BrandedTable stateTable;
    private ObjectStateTableModel model;

    public ObjectStatePanel(TestCaseInfo tc) {
        this.tc = tc;
        // ts stays null when no test case is given; makeAllTheListEntries and
        // applySettersFromState check for that case.
        if (tc != null)
            ts = tc.getTestExec();
	    // setup must run after ts is assigned because it hands ts to the new model.
	    setup();
    }

    /**
     * The model first runs the object's setter calls and then rebuilds its rows; a DynExecEx from
     * either step reaches the caller.
     */
    public void setObject(ComplexObj o) throws DynExecEx {
        model.setObject(o);
    }

    public BrandedTable getTable() {
    	return stateTable;
    }

    private void setup() {
        setLayout(new BorderLayout(0, 0));

        model = new ObjectStateTableModel(ts);

        stateTable = new BrandedTable(model, false, title, false);

        // Rows come only from the loaded object's properties, so the table's own add, delete and
        // reorder actions are turned off.
        stateTable.getAddAction().setEnabled(false);
        stateTable.getDelAction().setEnabled(false);
        stateTable.getUpAction().setEnabled(false);
        stateTable.getDownAction().setEnabled(false);
        stateTable.render(false);

        JTable jt = stateTable.getTable();
        StripedTableCellRenderer.installInTable(jt,
                ClientUtils.LISTCOLOR1, ClientUtils.BLACK,
                ClientUtils.LISTCOLOR2, ClientUtils.BLACK, model);
        SwingMisc.resizeTableColumnWidth(stateTable.getTable(), 0, true);

        // The model also serves as the mouse motion listener, so it can set a tooltip for the cell
        // under the pointer.
        jt.addMouseMotionListener(model);

        JComboBox cb = new JComboBox(makeAllTheListEntries());
        cb.setEditable(true);
        // Column 2 is the model's VALUE_COL. The combo is editable, so a user can type a literal
        // or pick a special entry or a state reference.
        SwingMisc.insertComboAsColumn(jt, 2, cb);

        add(stateTable, BorderLayout.CENTER);

        makeButtonPanel();
    }

    //
    // Button panel
    //
    private void makeButtonPanel() {
        ButtonMFListener bf = new ButtonMFListener();
        JButton all = new JButton();
        all.setIcon(new ImageIcon(ResourceLoader.loadImage(
                Strings.get("icon.multi-merge-left", "doc.gif"))));
        all.setOpaque(false);
        all.setContentAreaFilled(false);
        all.setBorder(BorderFactory.createEtchedBorder());
        all.setBorderPainted(false);
        all.addMouseListener(bf);
        all.addFocusListener(bf);
        all.setToolTipText(Strings.get("editor.apstate.autoapply"));
        all.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                applySettersFromState();
            }
        });

        JPanel buttons = new LisaGradientPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(all);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * With no test case, this returns the model's own firstValues array. Otherwise it returns a
     * new array: the two special entries first, then one {{key}} per state variable. For example,
     * variables "user" and "id" give four entries, ending in "{{user}}" and "{{id}}".
     */
    private String[] makeAllTheListEntries() {

        if (tc == null)
            return ObjectStateTableModel.firstValues;

        ParameterList pl = tc.getAllStateVariables();
        List all = new ArrayList(pl.size() + ObjectStateTableModel.firstValues.length);
        for (int i = 0; i < ObjectStateTableModel.firstValues.length; i++)
            all.add(ObjectStateTableModel.firstValues[i]);

        for (int i = 0; i < pl.size(); i++) {
            Parameter p = pl.get(i);
            all.add("{{" + p.getKey() + "}}");
        }

        return (String[])all.toArray(new String[all.size()]);
    }

    //
    // This will iterate the entire table, pulling out all table entries
    // that have a property name identical to a state object name and then
    // make setters and apply them.
    //
    private void applySettersFromState() {

        // Eligible rows have a write method and no setter yet; an empty list shows a message and
        // stops before anything is changed.
        List l = model.getAutoApplyEligibleEntries();
        if (l.size() == 0) {
            LisaGuiPanel.infoMsg(this, title,
                    "No fields are eligible to apply.  The fields either cannot " +
                    "be changed or already have changed values.");
            return;
        }

        StringBuffer whatWeDid = new StringBuffer(128);
        whatWeDid.append("The following fields were automatically set to properties: ");

        boolean hit = false;

        for (Iterator i = l.iterator(); i.hasNext(); ) {
            BeanPropCallObjInfo prop = (BeanPropCallObjInfo)i.next();

            String fn = prop.getFieldName();
            try {
                // With no exec nothing is found in state, so no field is applied and the message
                // ends with "none".
                Object o = ts == null ? null : ts.getStateObject(fn);
                if (o != null) { // was something in state by that name?
                    // The setter is given the {{fn}} reference text, not the state object fetched
                    // above; that object only proves the name exists.
                    prop.makeAndInvokeSetter(ts, "{{" + fn + "}}");
                    // hit puts commas between names, so matched fields a and b produce
                    // "...properties: a, b".
                    if (hit)
                        whatWeDid.append(", ");
                    whatWeDid.append(fn);
                    hit = true;
                }
            } catch (Throwable tw) {
                LisaGuiPanel.errorMsg(this, title,
                        "Error applying state to data view for field " +
                        prop.getFieldName() + ": " + tw.getMessage(), tw);
            }
        }

        // The rows are rebuilt only when at least one setter was invoked.
        if (hit)
            model.refresh();
        else
            whatWeDid.append("none.  Note that the name of the field and the property name must match exactly.");

        LisaGuiPanel.infoMsg(this, title, whatWeDid.toString());
    }

}
