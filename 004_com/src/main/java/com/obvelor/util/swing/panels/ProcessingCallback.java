package com.obvelor.util.swing.panels;

/**
 * The work that a ProcessingDialog runs on its worker thread while the dialog is shown.
 */
public interface ProcessingCallback {

    /**
     * @param o the object given to ProcessingDialog.doTask
     * @throws Throwable any error, which doTask throws again on the calling thread
     */
    void doCallback(Object o) throws Throwable;
}
