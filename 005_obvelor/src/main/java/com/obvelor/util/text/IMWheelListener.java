package com.obvelor.util.text;

/**
 * Hook that is handed the SourceEditorPane it serves.
 */
public interface IMWheelListener {
    /**
     * on rendering, a mwheel hook may be instantiated as an html panel is specific to a viewer, a active listener will
     * need a link to this panel
     *
     * @param sep The new editor value
     */
    void setEditor(SourceEditorPane sep);
}
