/*
 * A JTable whose editor teardown commits the edited value. Removing the editor while editing first
 * stops editing, and stopping writes the editor's value to the model before removal, while
 * cancelling discards it.
 */
package com.obvelor.util.swing.controls;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class ITKOJTables extends JTable {
    private static final long serialVersionUID = 8075824864955263297L;

    public ITKOJTables() {
        super();
    }

    public ITKOJTables(TableModel model) {
        super(model);
    }

    public ITKOJTables(AbstractTableModel model) {
        super(model);
    }

    public ITKOJTables(String[][] allData, String[] headers) {
        super(allData, headers);
    }

    /**
     * Stopping first fires editingStopped, which saves the value; otherwise a pending edit would
     * be lost.
     */
    public void removeEditor() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        super.removeEditor();
    }

    public void editingCanceled(ChangeEvent e) {
        super.removeEditor();
    }

    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            Object value = editor.getCellEditorValue();
            setValueAt(value, editingRow, editingColumn);
            // super.removeEditor avoids re-entering the overridden removeEditor, which would try
            // to stop editing again.
            super.removeEditor();
        }
    }
}
