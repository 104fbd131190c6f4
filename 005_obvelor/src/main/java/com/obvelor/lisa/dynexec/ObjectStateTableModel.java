/*
 * Supplies name, type and value rows for the current ComplexObj, plus cell colors and tooltips for
 * the striped renderer. setObject runs the object's setter calls, stores it and its value, and
 * refresh rebuilds the shared fields list. The list comes from one of three sources: remote proxy
 * properties, declared fields (field mode with no exec), or JavaBeans descriptors with writable
 * entries before read-only ones. Row count, editability, colors and tooltips all read that list,
 * so it must be rebuilt with refresh after the object changes. Value edits go through
 * BeanPropCallObjInfo setters.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.gui.LisaGuiPanel;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectProperty;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.swing.IStripedTableCellRendererControl;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ObjectStateTableModel
extends AbstractTableModel
implements IStripedTableCellRendererControl, MouseMotionListener {
  protected static Log cat =
    LogFactory.getLog("com.obvelor.lisa.dynexec.ObjectStateTableModel");
  /**
   * The order here must match NAME_COL, TYPE_COL and VALUE_COL below.
   */
  static String[] COL_NAMES = new String[]{
    Strings.get("dynexec.objstate.field"),
    Strings.get("dynexec.objstate.type"),
    Strings.get("dynexec.objstate.valuestr")};

  final static int NAME_COL = 0;
  final static int TYPE_COL = 1;
  final static int VALUE_COL = 2;

  static Class[] COL_CLASSES =
    {String.class, String.class, String.class};

  private TestExec ts;
  private ComplexObj co;
  private Object o;
  /**
   * Holds DynObjectPropertyInfo entries in display row order.
   */
  private List fields = new ArrayList();

  public final static int SETNULL = 0;
  public final static int RESET = 1;

  /**
   * Indexed by SETNULL and RESET; setValueAt compares the edited text against these exact strings.
   */
  public static String[] firstValues =
    {"{{Set Value To Null}}", "{{Reset Value Back to Default}}"};

  public ObjectStateTableModel(TestExec ts) {
    this.ts = ts;
  }

  /**
   * makeAllSetterCalls runs before co is stored, so if it throws, the previously shown object and
   * rows stay in place.
   */
  public void setObject(ComplexObj co)
  throws DynExecEx {
    // make our props
    co.makeAllSetterCalls(ts);
    this.co = co;
    this.o = co.getValue();
    refresh();
  }

  public void refresh() {
    fields.clear();
    // With no value to inspect, the table is cleared to zero rows.
    if (o == null) {
      fireTableDataChanged();
      return;
    }

    collectObjectFields();
    fireTableDataChanged();
  }

  private void collectObjectFields() {
    try {
      // Collects read-only entries so they can be appended after the editable ones. In field mode
      // every declared field goes through this list.
      List nonEdits = new LinkedList();

      //
      // work remote property case
      //
      if( co instanceof RemoteProxyDynObject ) {
	    	RemoteProxyDynObject remoteProxyDynObject = (RemoteProxyDynObject)co;
	    	RemoteObjectProperty[] objectProperties = remoteProxyDynObject.getObjectProperties();
	    	for(int i = 0; i < objectProperties.length; i++) {
	    		DynObjectPropertyInfo propertyInfo = 
	    			new RemoteProxyDynObjectPropertyInfo(objectProperties[i]);
	    		fields.add(propertyInfo);
	    	}
	    }
	    
	    //
	    // normal bean info mode
	    //
	    else {
	    	if(ObjectStatePanel.EXEC_FIELD_MODE && (ts == null)) {
	    		addFields(nonEdits);
	    	}
	    	else {
           	//
           	// Otherwise, we'll try processing JavaBeans properties.
           	//
	            PropertyDescriptor[] pds =
	            	Introspector.getBeanInfo(co.getValueClass()).getPropertyDescriptors();

	            for(int i = 0; i < pds.length; i++) {
	            	PropertyDescriptor pd = pds[i];
	                //
	                // must have a read or write method
	                //
	                if(pd.getReadMethod() == null && pd.getWriteMethod() == null)
	                    continue;
	                DynObjectPropertyInfo propertyInfo = new BeanPropCallObjInfo(co, pd);
	                if(!propertyInfo.isWriteable())
	                    nonEdits.add(propertyInfo);
	                else
	                     fields.add(propertyInfo);
	            }
	        }
	    }

      //
      // add the non-editable stuff to the end if we have any
      //
      for(Iterator i = nonEdits.iterator(); i.hasNext();)
        fields.add(i.next());

    }
    catch(Exception e) {
      // On failure the rows added so far remain, but the read-only entries still waiting in
      // nonEdits are not appended.
      cat.debug("Couldn't introspect: " + e.getMessage(), e);
      return;
    }
  }

  /**
   * getDeclaredFields covers only the runtime class itself, not inherited fields. The local array
   * shadows the member fields list. If getValue throws, the error is logged and nothing is added.
   */
  private void addFields(List list) {
      Object v;
      try {
        v = co.getValue();
      } catch (Throwable tw) {
        cat.info("Could not get value of object: " + tw.getMessage(), tw);
        return;
      }

      Field[] fields = v.getClass().getDeclaredFields();
      for (int i = 0; i < fields.length; i++) {
        Field field = fields[i];
        FieldObjInfo foi = new FieldObjInfo(v, field);
        list.add(foi);
      }
    }

  /**
   * Uses hasWriteMethod rather than isWriteable. A row with a write method but no setter call yet
   * qualifies, even when it is shown as not editable.
   */
  public List getAutoApplyEligibleEntries() {
    LinkedList ll = new LinkedList();
    for (Iterator i = fields.iterator(); i.hasNext(); ) {
      DynObjectPropertyInfo prop = (DynObjectPropertyInfo)i.next();
      if (prop.hasWriteMethod() && prop.getSetter() == null) // not yet called w/setter
        ll.add(prop);
    }
    return ll;
  }

  public int getRowCount() {
    return fields.size();
  }

  public int getColumnCount() {
    return COL_NAMES.length;
  }

  public Class getColumnClass(int col) {
    return COL_CLASSES[col];
  }

  /**
   * Only the value column is editable, and only for rows reported as writable.
   */
  public boolean isCellEditable(int row, int col) {
    if (col != VALUE_COL)
      return false;
    DynObjectPropertyInfo propertyInfo = (DynObjectPropertyInfo)fields.get(row);
    return propertyInfo.isWriteable();
  }

  public String getColumnName(int col) {
    return COL_NAMES[col];
  }

  public Object getValueAt(int row, int col) {
    DynObjectPropertyInfo propertyInfo = (DynObjectPropertyInfo)fields.get(row);
    switch(col) {
      case NAME_COL:
        return propertyInfo.getFieldName();
      case TYPE_COL:
        return propertyInfo.getTypeName();
      case VALUE_COL:
        return propertyInfo.getCurrentValue();
    } // end switch
    // Reached only for a column index outside 0 to 2.
    return Strings.get("dynexec.objstate.naMsg");
  }

  /**
   * Text equal to the current value is ignored. The SETNULL entry invokes the setter with null,
   * and the RESET entry removes the setter. Any other text becomes the setter argument, so
   * choosing "{{user}}" passes that reference unchanged.
   */
  public void setValueAt(Object aValue, int row, int col) {
    if (col != VALUE_COL)
      return;

    try {
      BeanPropCallObjInfo bp = (BeanPropCallObjInfo)fields.get(row);
      String v = aValue.toString();
      if (v.equals(bp.getCurrentValue())) {
        cat.debug("Got superfluous setValueAt call");
      } else if (v.equals(firstValues[SETNULL])) {
        bp.makeAndInvokeSetter(ts, null);
      } else if (v.equals(firstValues[RESET])) {
        bp.unsetSetter();
      } else {
        bp.makeAndInvokeSetter(ts, aValue.toString());
      }
    }
    catch(DynExecEx ex) {
      // Redraws the cell so it shows the value still held after the failed set.
      fireTableCellUpdated(row, col);
      LisaGuiPanel.errorMsg(null, ObjectStatePanel.title,
          "Error setting data value: " + ex.getMessage(), ex);
    }
  }

  // implement IStripedTableCellRendererControl
  public Color getEvenBackground(int row, int col) { return null; }
  public Color getOddBackground(int row, int col) { return null; }
  /**
   * In the value column, read-only rows draw gray and rows with a user-provided setter draw blue.
   * Everything else keeps the renderer default.
   */
  public Color getEvenForeground(int row, int col) {
    if (col != VALUE_COL)
      return null;

    DynObjectPropertyInfo propertyInfo = (DynObjectPropertyInfo)fields.get(row);
    if(!propertyInfo.isWriteable())
    	return Color.gray;
    if( propertyInfo.getSetter() != null)
    	return Color.blue;
    return null;
  }

  public Color getOddForeground(int row, int col) {
    return getEvenForeground(row, col);
  }

  public Color getSelectedBackground(int row, int col) { return null; }
  public Color getSelectedForeground(int row, int col) { return null; }
  public void mouseDragged(MouseEvent e) {}

  /**
   * Picks the tooltip for the hovered value cell. A provided setter takes precedence, then
   * writability. A row with a write method that is not writable names the bean write method to
   * call instead.
   */
  public void mouseMoved(MouseEvent e) {
    if (! (e.getSource() instanceof JTable))
      return;

    JTable jt = (JTable)e.getSource();
    Point p = e.getPoint();
    int col = jt.columnAtPoint(p);
    int row = jt.rowAtPoint(p);
    // Clearing the tooltip outside the value column stops a value-cell tip from lingering.
    if (col != VALUE_COL) {
      jt.setToolTipText(null);
      return;
    }

    String tip = null;
    DynObjectPropertyInfo propertyInfo = ((DynObjectPropertyInfo)fields.get(row));
    if(propertyInfo.getSetter() != null)
    	tip = "<html>You have provided a value for this field<br>Modify it in this cell</html>";
    else {
    	 if(propertyInfo.isWriteable())
        	tip = "<html>You may modify the value for this field here.</html>";
        else
	        if(propertyInfo.hasWriteMethod() &&  propertyInfo instanceof BeanPropCallObjInfo) {
	        	BeanPropCallObjInfo bp = (BeanPropCallObjInfo)propertyInfo;
	        	tip = "<html>To change this field, execute the Call " + bp.getPd().getWriteMethod().getName();
	        }
	        else {
	            tip = "<html>This is a read-only field.</html>";
	        }
    }
    jt.setToolTipText(tip);
  }

}
