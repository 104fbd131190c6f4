/*
 * List editor for an ArrayEditor that reports each deleted DynObject element back to it.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.editor.ListEditor;

import java.awt.Component;

class ListEditorTrackDeletes extends ListEditor {
    ArrayEditor ae = null;
    public ListEditorTrackDeletes(ArrayEditor ae, String tit, Component editor) {
        super(ae, tit, editor);
        this.ae = ae;
    }
    protected void delElement() {
        // Read before the delete, while it is still the current element.
        Object o = getCurrElement();
        super.delElement();
        if (o != null && o instanceof DynObject) {
            ae.deletedElement((DynObject)o);
        }
    }
}
