package com.obvelor.util;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParametersTableModel extends AbstractTableModel { 

	protected static Log cat = LogFactory.getLog(ParametersTableModel.class.getName());
	public static final String singleValueString = "<<null>>";
	
	private ParameterList params;
	private boolean valueCol = true;
	private boolean descriptionCol = false;
	private boolean urlEncodeDecode;
	// default to all columns editable
	private boolean editKeys = true;
	private boolean editNames = true;
	private boolean editValues = true;
	
	private String newKey = "Key";
	private String newDesc = "Name";
	private String newValue = "Value";
	private String newName = "Key";			// this should match newKey, it's just used for generating added key names

	private String keyColName = "Key";
	private String valueColName = "Value";
	private String descriptionColName = "Description";
	
	public ParametersTableModel() {
		super();
		setParameters(new ParameterList());
	}
	
	public ParametersTableModel(ParameterList p) { 
		super();
		setParameters(p);
	}
	
	public ParametersTableModel(ParameterList p, boolean addDescriptionColumn, boolean addValueColumn) { 
		super();
		this.descriptionCol = addDescriptionColumn;
		this.valueCol = addValueColumn;
		setParameters(p);
	}
	
	public boolean isValueCol() { 
		return valueCol;
	}
	
	public void setValueCol(boolean valueCol) { 
		this.valueCol = valueCol;
		fireTableStructureChanged();
	}
	
	public boolean isDescriptionCol() { 
		return descriptionCol;
	}
	
	public void setDescriptionCol(boolean descriptionCol) { 
		this.descriptionCol = descriptionCol;
		fireTableStructureChanged();
	}
	
	public void setUrlEncodeDecode(boolean doit) { 
		urlEncodeDecode = doit;
		refresh();
	}
	
	public boolean isUrlEncodeDecode() { 
		return urlEncodeDecode;
	}
	
	public void setEditable(boolean allEditable) { 
		editValues = allEditable;
		editNames = allEditable;
		editKeys = allEditable;
	}

	public void setEditable(boolean keys, boolean names, boolean values) { 
		editKeys = keys;
		editNames = names;
		editValues = values;
	}

	public void setParameters(ParameterList p) {
		params = p;
		refresh();
	}
	
	public ParameterList getParameters() { 
		return params;
	}
	
	/**
	 * sort on values or keys
	 * @param onKeys If true, will sort on key, if false sorts on value
	 */
	public void sort(boolean onKeys) { 
		if (onKeys)
			params.sortOnKeys();
		else
			params.sortOnValues();
		fireTableDataChanged();
	}

	/**
	 * 
	 * @param newKey Default name of NEW key that's added
	 * @param newValue Default value of NEW key that's added
	 */
	public void setNewKeyValueDefaults(String newKey, String newValue) {
		setNewKeyValueDefaults(newKey, null, newValue);
	}

	/**
	 * 
	 * @param keyColumnName
	 * @param valueColumnName
	 */
	public void setColumnNames(String keyColumnName, String valueColumnName) { 
		setColumnNames(keyColumnName, null, valueColumnName);
	}
	
	/**
	 * 
	 * @param newKey Default name of NEW key that's added
	 * @param newName Default name of NEW key that's added, if descrption column is in use
	 * @param newValue Default value of NEW key that's added
	 */
	public void setNewKeyValueDefaults(String newKey, String newName, String newValue) {
		if (newKey == null)
			newKey = "";
		if (newName == null)
			newName = "";
		if (newValue == null)
			newValue = "";
		this.newKey = newKey;
		this.newDesc = newName;
		this.newValue = newValue;
		this.newName = newKey;
	}
	
	/**
	 * 
	 * @param keyColumnName If non-null, overrides name of Key column that appears 
	 * in the table
	 * @param nameColumnName If non-null, overrides name of Name column that appears 
	 * in the table
	 * @param valueColumnName If non-null, overrides name of Value column that appears 
	 * in the table
	 */
	public void setColumnNames(String keyColumnName, String nameColumnName, String valueColumnName) { 
		if (keyColumnName == null)
			keyColumnName = newKey;
		if (nameColumnName == null)
			nameColumnName = newDesc;
		if (valueColumnName == null)
			valueColumnName = newValue;
		this.keyColName = keyColumnName;
		this.descriptionColName = nameColumnName;
		this.valueColName = valueColumnName;
		fireTableStructureChanged();
	}
	
	public void refresh() {
		fireTableDataChanged();
	}

	public Parameter getCurrentTerm(JTable curOfThisView) {
		int row = curOfThisView.getSelectedRow();
		return getCurrentTerm(row);
	}
	
	public Parameter getCurrentTerm(int atThisRow) {
		if (atThisRow < 0)
			return null;
		return params.get(atThisRow);
	}

	public int getRowCount() {
		return params.size();
	}
	
	public int getColumnCount() {
		int c = 1;
		if (valueCol)
			c++;
		
		if (descriptionCol)
			c++;
		
		return c;
	}
	
	/**
	 * Adds row t and selects the last row in the view
	 * 
	 * @param t
	 * @param updateThisView
	 */
	public void addRow(JTable updateThisView, Parameter t) {
		addRow(t);
		updateThisView.setEditingRow(getRowCount() - 1);
		updateThisView.setRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
	}
	
	/**
	 * Adds new next numbered parameter to list
	 */
	public void addRow() {
		addRow(null);
	}
	
	public void addRow(Parameter t) {
		String[] keyarr = params.getKeyArray();
		int count = 1;
		if (keyarr.length < 1) {
			count = 1;
			newKey = newName;
		}
		 
		// if t is null, it's a blank add, find next value
		if (t == null) {
			while (findByName(newKey) != null)
				newKey = newName + count++;
			
			t = new Parameter(newDesc, newKey, newValue);
		}
		
		params.addParameter(t);
		fireTableDataChanged();
	}
	
	private void setCurRowInView(JTable t, int row) {
		if (row < 0)
			row = 0;
		if (row > getRowCount() - 1)
			row = getRowCount() - 1;
		
		t.setEditingRow(row);
		t.setRowSelectionInterval(row, row);
	}
	
	public void delRow(JTable curOfThisView) { 
 		int row = curOfThisView.getSelectedRow();
 		if (row > -1)
 			delRow(row);
 		
		// if we're on the last row, take it back one row
 		if (row == getRowCount())
			row--;
		
 		if (row < 0)
 			return;
 		
 		setCurRowInView(curOfThisView, row);
	}
 	
	public void delRow(int row) { 
   		params.remove(row);
   		fireTableDataChanged();
	}
	
	/**
	 * Moves currently selected row in the provides table up
	 * one row
	 * 
 	 * @param curOfThisView The table with the selected row to move
	 */
	public void moveRowUp(JTable curOfThisView) { 
 		int row = curOfThisView.getSelectedRow();
 		if (row < 0)
 			return;
 	   	moveRowUp(row);
 	   	
 	   	setCurRowInView(curOfThisView, row - 1);
	}
 	
	public void moveRowUp(int row) { 
   		params.moveUp(row);
   		fireTableDataChanged();
	}
	
	/**
	 * Moves currently selected row in the provides table down
	 * one row
	 * 
 	 * @param curOfThisView The table with the selected row to move
	 */
	public void moveRowDown(JTable curOfThisView) { 
 		int row = curOfThisView.getSelectedRow();
 		if (row < 0)
 			return;
		
	   	moveRowDown(row);
	   	
 	   	setCurRowInView(curOfThisView, row + 1);
	}
 	
	public void moveRowDown(int row) { 
   		params.moveDown(row);
   		fireTableDataChanged();
	}
	
	public Object getValueAt(int row, int col) {
		Parameter t = params.get(row);
		Object data = null;
		if (col == getKeyColId()) {
			data = t.getKey();
			if (urlEncodeDecode)
				data = HtmlUtils.encodeDecodeString( (String) data, 0);
		}
		else if (col == getValueColId()) {
			if (t.isSingle()) { 
				data = singleValueString;
			} else { 
				if (urlEncodeDecode)
					data = HtmlUtils.encodeDecodeString( t.getValue(), 0);
				else
					data = t.getValue();
			}
		}
		else if (descriptionCol && (col == getDescriptionColId())) {
			data = t.getName();
		}
		
		if (data == null)
			data = "";
		
    	return data;
    }
	
	public int getDescriptionColId() { 
		return descriptionCol ? 1 : -1;
	}
	
	public int getValueColId() { 
		if (!valueCol)
			return -1;
		
		return descriptionCol ? 2 : 1;
	}
	
	public int getKeyColId() { 
		return 0;
	}
	
	public void setValueAt(Object aValue, int row, int col) {
		try {
			Parameter t = params.get(row);
			if (col == getKeyColId()) {
				String k = aValue.toString();
				if (urlEncodeDecode)
					k = HtmlUtils.encodeDecodeString(k, 1);
				t.setKey(k);
			}
			else if (col == getValueColId()) {
				String s = aValue.toString();
				if (s.equals(singleValueString))
					t.setSingle(true);
				else {
					if (urlEncodeDecode)
						s = HtmlUtils.encodeDecodeString(s, 1);
					t.setValue(s);
				}
			}
			else if (descriptionCol && (col == getDescriptionColId())) {
				String s = aValue.toString();
				t.setName(s);
			}
			fireTableCellUpdated(row, col);
		} 
		catch (Throwable tw) {
			cat.error("Error in setValueAt()", tw);
		}
	}

	public Class getColumnClass(int col) { 
		return String.class;
	}
	
    public boolean isCellEditable(int row, int col) { 
    	if (col == getKeyColId())
    		return editKeys;
    	else if (col == getDescriptionColId())
    		return editNames;
    	else if (col == getValueColId())
    		return editValues;
    	return false;
    }
    
    public String getColumnName(int col) { 
    	if (col == getKeyColId())
    		return keyColName;
    	else if (col == getValueColId())
    		return valueColName;
    	else if (col == getDescriptionColId())
    		return descriptionColName;
    	else
    		return "";
    }
    
    private String[] findByName(String nm) { 
    	String[] keyarr = params.getKeyArray();
    	for (int i = 0; i < keyarr.length; i++) {
			if (keyarr[i].equalsIgnoreCase(newKey))
				return keyarr;
		}
    	return null;
    }
}
