package com.obvelor.lisa.dynexec;

import bsh.EvalError;

import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.javadoc.JavaDocUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParamsTableModel is for showing the parameters of a Dynamic method in a table
 *
 * 
 */
public class ParamsTableModel extends AbstractTableModel {
    protected static Log cat = LogFactory.getLog(ParamsTableModel.class);
    
    // the title of the message boxes and the column names
    private final static String title            = Strings.get("dynexec.paramstm.title");
    /**
     * Order must match the *_COL constants and COL_CLASSES. Value must stay last, because hiding
     * it only reports one fewer column.
     */
    static String[]             COL_NAMES        = { Strings.get("dynexec.paramstm.name"),        // 0
            Strings.get("dynexec.paramstm.basetype"),    // 1
            Strings.get("dynexec.paramstm.actualtype"),  // 2
            Strings.get("dynexec.paramstm.null"),        // 3
            Strings.get("dynexec.paramstm.useprop"),     // 4
            Strings.get("dynexec.paramstm.value")        // 5
    };

    // the column index constants
    final static int            NAME_COL          = 0;
    final static int            BASETYPE_COL      = 1;
    final static int            ACTTYPE_COL       = 2;
    final static int            NULL_COL          = 3;
    final static int            PROP_COL          = 4;
    /**
     * VALUE_COL has to remain the highest index for getColumnCount to hide just this column.
     */
    final static int            VALUE_COL         = 5;
    
    // 0            1                2                3               4           5
    static Class[] COL_CLASSES = { String.class,  String.class,    String.class,  Boolean.class,  Boolean.class,  String.class };

    private CallCtorCommon call;
    
    private Component             owner      = null; // used for showing messages
    private TestNodeInfo          tni        = null; // used for getting extra classpath elements
                                                     // and getting lists of PWCs
    private boolean               editable   = true;
    private boolean               showValueColumn = true;  // if, for some reason we don't want to allow this to be changed (remember that no paramters are still editable)

    /**
     * See other constructor
     * 
     * @param tni
     * @param owner
     * @param call
     */
    public ParamsTableModel(TestNodeInfo tni, Component owner, CallCtorCommon call) {
		this(tni, owner, call, true);
	} // ParamsTableModel

    /**
     * constructor -- the call parameter supplies the parameters shown in the table
     * 
     * @param tni Used for getting extra classpath elements and getting lists of PWCs
     * @param owner Used for showing messages
     * @param call
     * @param showValueColumn if, for some reason we don't want to allow this to be changed
     */
    public ParamsTableModel(TestNodeInfo tni, Component owner, CallCtorCommon call, boolean showValueColumn) {
        this.owner = owner;
        this.tni = tni;
        this.call  = call;
        this.showValueColumn  = showValueColumn;
    } // ParamsTableModel

    /**
     * @return if the Value column is being shown
     */
    public boolean isShowingValueColumn() {
		return showValueColumn;
	}

    /**
     * used for setting if the Value column is being shown
     * Should probably call this prior to installing this table model in the table.
     */
	public void setShowingValueColumn(boolean showIt) {
		// A structure change makes the table rebuild its columns, so the event is sent only when
		// the setting really changes.
		boolean ignore = (showIt == this.showValueColumn);
		if(!ignore) {
			this.showValueColumn = showIt;
			fireTableStructureChanged();
		}
	}

	/**
     * used for disabling any editing in the table
     * 
     * @param editable
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @return is the table editable
     */
    public boolean getEditable() {
        return this.editable;
    }

    /**
     * fires table data changed event
     */
    public void refresh() {
        fireTableDataChanged();
    } // refresh

    /**
     * 
     * @param curOfThisView
     * @return the currently selected param
     */
    public DynObject getCurrentParam(JTable curOfThisView) {
        // Nothing selected gives -1, which is passed to getParameter as is.
        int row = curOfThisView.getSelectedRow();
        return call.getParameter(row);
    } // getCurrentParam

    public int getRowCount() {
        // Rows map one to one onto the call's parameter indexes.
        return call.getNumParameters();
    } // getRowCount

    public int getColumnCount() {
		if(showValueColumn) {
			return COL_NAMES.length;
		} else {
			// Drops the last column, which is VALUE_COL.
			return (COL_NAMES.length - 1);
		}
    } // getColumnCount

    public Class getColumnClass(int col) {
        // The column index is used directly, so it must be within 0..5.
        return COL_CLASSES[col];
    } // getColumnClass

    public boolean isCellEditable(int row, int col) {
        // The editable flag overrides every per-column rule below.
        if (!editable)
            return false;
        DynObject d = call.getParameter(row);
        switch (col) {
            case NAME_COL: // name can't be edited
                return false;
            case BASETYPE_COL: // not used
                return false;
            case ACTTYPE_COL: // yes, here
                return true;
            case NULL_COL: // yes, here
                return true;
            case PROP_COL: // yes, here
                return true;
            case VALUE_COL: // yes, sometimes...
                // A missing parameter can't take a value until a type, Null or Property edit
                // creates one.
                if (d == null)
                    return false;
                if (d.isSimple() || d.isPropForValue()) {
                    return true;
                }
                return true; // yes, if not simple, just use the "value" column as an entry point
                // for launching an editor panel
            default:
                return false;
        } // switch
    } // isCellEditable

    public String getColumnName(int col) {
        return COL_NAMES[col];
    } // getColumnName

    public Object getValueAt(int row, int col) {
        try{
            DynObject d = call.getParameter(row);
            switch (col) {
                case NAME_COL:
                    return call.getNiceParamName(row);
                case BASETYPE_COL:
                    return call.getNiceParamType(row);
                case ACTTYPE_COL:
                {
                    // With no object yet, show the declared parameter type.
                    if (d == null) {
                        return JavaDocUtils.getNiceClassName(call.getParameterType(row));
                    } else {
                        String cls = d.getClassName();
                        // A name holding '(' is a full signature and is shown as is.
                        // massageNewType also leaves such names untouched.
                        if (cls.indexOf('(') == -1) { // just a simple class
                            return JavaDocUtils.getNiceClassName(d.getValueClass());
                        } else {
                            return cls;
                        }
                    } // else
                } // ACTTYPE
                case NULL_COL:
                    // An absent parameter counts as null.
                    if (d == null) {
                        return Boolean.TRUE;
                    } else {
                        return d.isNull() ? Boolean.TRUE : Boolean.FALSE;
                    }
                case PROP_COL:
                    if (d == null)
                        return Boolean.FALSE;
                    return d.isPropForValue() ? Boolean.TRUE : Boolean.FALSE;
                case VALUE_COL:
                    return getValueCol(d);
                default:
                    return Strings.get("dynexec.paramstm.naMsg");
            }
        } catch (Exception ex) {
            // show issue to user
            LisaGuiPanel.errorMsg(owner, title, Strings.get("dynexec.paramstm.badgetparamvalMsg"), ex);
            // The table reads cells repeatedly, so a failing cell can raise this message each time
            // it is read.
            return "";
        }
    } // getValueAt

    /**
     * Order matters: a property reference wins over null, null wins over a plain value, and
     * composite objects show an edit hint.
     */
    private static String getValueCol(DynObject d) throws DynExecEx {
        if (d == null)
            return "";
        if (d.isPropForValue())
            return d.getPropForValue();
        if (d.isNull())
            return Strings.get("dynexec.paramstm.naMsg");
        if (d.isSimple()) {
            if(d.getValue() == null) {
                return "";
            } else {
                return d.getValue().toString();
            }
        }
        if (d.isComposite())
            return Strings.get("dynexec.paramstm.ctrlclick2edMsg");
        return Strings.get("dynexec.paramstm.naMsg");
    } // getValueCol

    /**
     * d may be null here. The resulting exception is caught below and shown as an error.
     */
    private void setValueCol(DynObject d, String val) {
        try {
            if (d.isPropForValue()) {
                d.setPropForValue(val);
            } else {
                // A value typed only as Object can't be built from text, so the user must pick an
                // actual type first.
                if (d.getValueClass().equals(Object.class)) {
                    LisaGuiPanel.errorMsg(owner, title, Strings.get("dynexec.paramstm.cannotsetvalneedtypeMsg"));
                    return;
                }
                if (d.isSimple()) {
                    d.setValue(val);
                }
                // composite does nothing, it is edited w/ special panel
            }
        } catch (Throwable tw) {
            // better catching of multiple types of exceptions
            LisaGuiPanel.errorMsg(owner,title, Strings.get("dynexec.paramstm.badsetvalueMsg"), tw);
        }
    } // setValueCol

    public void setValueAt(Object aValue, int row, int col) {
        try{
            DynObject d = call.getParameter(row);

            switch (col) {
                case NAME_COL:
                    // not editable here
                    break;
                case BASETYPE_COL:
                    // not editable here
                    break;
                case ACTTYPE_COL:
                    // The type arrives as typed text, for example "int" or a full signature.
                    figureOutTypeChange(row, (String) aValue);
                    break;
                case NULL_COL: {
                    Boolean b = (Boolean) aValue;
                    // Toggling Null needs an object, so one of the declared type may be created
                    // first.
                    d = ensureWeHaveOne(row);
                    // An interface can't be instantiated, so it has to stay null.
                    if (d.isInterface() && !b) {
                        LisaGuiPanel.infoMsg(owner, title, Strings.get("dynexec.paramstm.interfacemustbenullMsg"));
                    } else {
                        if (call.getParameter(row).isPrimitive() && b) {
                            LisaGuiPanel.infoMsg(owner, title, Strings.get("dynexec.paramstm.primNoNullMsg"));
                        } else {
                            if (b) {
                                d.setNull(true);
                            } else {
                                // Unchecking Null builds a fresh object of the same class,
                                // replacing the old one and its value.
                                setNewObj(row, d.getClassName(), d); // set up new one
                            }
                        }
                    }
                }
                    break;
                case PROP_COL: {
                    Boolean pb = (Boolean) aValue;
                    d = ensureWeHaveOne(row);
                    d.setIsPropForValue(pb);
                }
                    break;
                case VALUE_COL:
                    setValueCol(d, (String) aValue);
                    break;
            }

            // Fired even for columns that changed nothing.
            fireTableRowsUpdated(row, row);
        } catch (Throwable tw) {
        	// Throwable is caught so that NoClassDefFoundError from object creation is reported
        	// too.
        	handleSetNewObjException(Strings.get("dynexec.paramstm.badsetvalat"), tw);
		}
    } // setValueAt

    public DynObject ensureWeHaveOne(int row) throws DynExecEx, ClassNotFoundException, EvalError {
        DynObject d = call.getParameter(row);
        if (d == null) { // set up as base type
            // Creates an object of the declared parameter type.
            setNewObj(row, call.getParameterType(row).getName(), d);
        }
        // Re-read, because setNewObj may have stored a new object in the call.
        return call.getParameter(row);
    } // ensureWeHaveOne

    private void setNewObj(int row, String typ, DynObject oldD) throws DynExecEx, ClassNotFoundException, NoClassDefFoundError, EvalError {
        // If no object can be made, the old one is marked null instead of being replaced.
        DynObject d = DynObject.makeDynObjectOf(typ, tni.getTestCaseInfo().getTestExec(), tni, owner);
        if (d != null) {
            call.setParameter(row, d);
        } else {
            oldD.setNull(true);
        }
        fireTableRowsUpdated(row, row);
    } // setNewObj


    private void emptyObj(int row) throws DynExecEx {
        call.setParameter(row, null);
        fireTableRowsUpdated(row, row);
    } // emptyObj

    /**
     * used for determining if the dynamic table needs to be completely replaced
     * 
     * @param row
     * @param newType
     */
    public void figureOutTypeChange(int row, String newType) {
        try {
            DynObject d = call.getParameter(row);
            // An empty type clears the parameter. The row then shows the declared type with Null
            // checked.
            if (newType == null || newType.length() == 0) {
                emptyObj(row);
                return;
            }
            // Normalised before comparing, so typing "int" becomes "java.lang.Integer" and matches
            // an existing Integer object.
            newType = massageNewType(newType);
            if (d == null) { // start from scratch
                setNewObj(row, newType, d);
            } else {
                String prevType = d.getClassName();
                // The same type keeps the existing object and its current value.
                if (!prevType.equals(newType)) {
                    setNewObj(row, newType, d);
                }                
            }
        } catch (Exception ex) {
        	handleSetNewObjException(Strings.get("dynexec.paramstm.badsetnewtypeMsg"), ex);
            // Redraw everything so no half-applied change stays on screen.
            refresh(); // need to refresh -- cannot show partial changes on the screen
        }
    } // figureOutTypeChange

    private String massageNewType(String newType) {
        // check for full signature, don't mess with it
        if (newType.indexOf('(')!=-1) {
            return newType;
        }
        newType = primToProper(newType);
        newType = JavaDocUtils.niceNameToRealName(newType);
        return newType;
    } // massageNewType

    /**
     * Primitive names map to their wrapper classes, for example "long" to "java.lang.Long". Null
     * and "void" map to java.lang.Void, and anything else, "int[]" included, is returned
     * unchanged.
     */
    private static String primToProper(String prim) {
        // first brute force, for speed
        if (prim == null) {
            return java.lang.Void.class.getName();
        }
        if (prim.equals("boolean")) {
            return java.lang.Boolean.class.getName();
        }
        if (prim.equals("byte")) {
            return java.lang.Byte.class.getName();
        }
        if (prim.equals("char")) {
            return java.lang.Character.class.getName();
        }
        if (prim.equals("short")) {
            return java.lang.Short.class.getName();
        }
        if (prim.equals("int")) {
            return java.lang.Integer.class.getName();
        }
        if (prim.equals("long")) {
            return java.lang.Long.class.getName();
        }
        if (prim.equals("double")) {
            return java.lang.Double.class.getName();
        }
        if (prim.equals("float")) {
            return java.lang.Float.class.getName();
        }
        if (prim.equals("void")) {
            return java.lang.Void.class.getName();
        }
        return prim;
    } // primToProper
    
    // better catching of multiple types of exceptions
    // capture issue checking if it is a classpath one, if so, display...
    private void handleSetNewObjException(String defError, Throwable tw) {
    	// For classpath problems, the class name parsed from the throwable is appended to the
    	// message.
    	if(Utilities.isClasspathIssue(tw)) {
			LisaGuiPanel.errorMsg(owner, title, Strings.get("dynexec.deed.classnotfoundMsg") + Utilities.parseForClassString(tw), tw);
    	} else {
			LisaGuiPanel.errorMsg(owner, title, defError, tw);
    	} // else
	} // handleSetNewObjException

}
