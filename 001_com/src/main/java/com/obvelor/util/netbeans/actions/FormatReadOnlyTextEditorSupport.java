package com.obvelor.util.netbeans.actions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Support for the editor to know whether read-only text has been formatted yet. We track this information with a
 * {@link javax.swing.text.Document} property to enable the feature of toggling on and off formatting in continuous
 * fashion.
 */
public final class FormatReadOnlyTextEditorSupport {

    /** Property name whenever we fire a property change when the text formatted state is set. */
    public static final String TEXT_FORMATTED_PROPERTY_NAME = "TextFormatted"; //$NON-NLS-1$
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean textFormatted;

    /**
     * @return true if the text is formatted for read only.
     */
    public boolean isTextFormatted() {
        return textFormatted;
    }

    /**
     * Called to indicate that read-only text has been formatted. The property {@link #TEXT_FORMATTED_PROPERTY_NAME} is
     * fired on a change.
     * 
     * @param textIsFormatted true if the text has been formatted for read.
     */
    public void setTextFormatted(boolean textIsFormatted) {
        boolean oldValue = this.textFormatted;
        this.textFormatted = textIsFormatted;
        // PropertyChangeSupport fires only when the old and new values differ, so setting the same
        // state again notifies no one.
        propertyChangeSupport.firePropertyChange(TEXT_FORMATTED_PROPERTY_NAME, oldValue, this.textFormatted);
    }

    /**
     * Adds a property change listener
     * 
     * @param propertyChangeListener the listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Removes a property change listener
     * 
     * @param propertyChangeListener the listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * @param target The text component of interest.
     * @return the FormatReadOnlyTextEditorSupport contained in the Document of the text component.
     */
    public static FormatReadOnlyTextEditorSupport getEditorSupport(JTextComponent target) {
        // There is one instance per document, created on first request and stored as a document
        // property keyed by this class. Listeners added to it last as long as the document holds
        // it.
        Document document = target.getDocument();
        FormatReadOnlyTextEditorSupport editorSupport =
                (FormatReadOnlyTextEditorSupport) document.getProperty(FormatReadOnlyTextEditorSupport.class);

        // Absent until first requested. A new instance starts unformatted.
        if (editorSupport == null) {
            editorSupport = new FormatReadOnlyTextEditorSupport();
            document.putProperty(FormatReadOnlyTextEditorSupport.class, editorSupport);
        }

        return editorSupport;
    }
}
