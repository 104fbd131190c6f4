package com.obvelor.lisa.gui;

import com.obvelor.util.swing.UserMessage;
import com.obvelor.util.swing.panels.ProcessingCallback;
import com.obvelor.util.swing.panels.ProcessingDialog;

import java.awt.Component;

/**
 * Message boxes and the processing dialog, as the program's panels show them.
 */
public class LisaGuiPanel {

    public static void errorMsg(Component owner, String title, String msg) {
        errorMsg(owner, title, msg, null);
    }

    /**
     * @param tw the cause, which the user can open; may be null
     */
    public static void errorMsg(Component owner, String title, String msg, Throwable tw) {
        new UserMessage(owner, UserMessage.ERROR_MSG, title, msg, tw).show();
    }

    public static void infoMsg(Component owner, String title, String msg) {
        new UserMessage(owner, UserMessage.INFO_MSG, title, msg, null).show();
    }

    /**
     * @return true if the user answered yes
     */
    public static boolean askYesNo(Component owner, String title, String msg) {
        final boolean[] yes = { false };
        new UserMessage(owner, title, msg, new Runnable() {
            public void run() {
                yes[0] = true;
            }
        }, null).show();
        return yes[0];
    }

    /**
     * Runs the callback while a modal dialog shows the message, and waits for it.
     * @param useCancel true to offer a cancel button
     * @throws Throwable what the callback threw, or ProcessingDialogCancelledException after a cancel
     */
    public static void doProcessingDialog(String title, Component owner, String msg, ProcessingCallback pc, boolean useCancel)
            throws Throwable {
        ProcessingDialog pd = ProcessingDialog.makeProcessingDialog(owner, title, msg, useCancel);
        if (pd == null) {
            pc.doCallback(null);
            return;
        }
        pd.doTask(pc, null);
    }
}
