package com.obvelor.util.swing.panels;

/**
 * Thrown by ProcessingDialog.doTask when the user cancelled the processing.
 */
public class ProcessingDialogCancelledException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessingDialogCancelledException() {
        super("Processing was cancelled");
    }
}
