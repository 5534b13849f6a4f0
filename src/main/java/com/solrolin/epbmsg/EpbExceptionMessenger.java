/*
 * Shows a throwable in a modal error box over the shell frame, using its message, or its toString
 * when the message is null.
 */
package com.solrolin.epbmsg;

import com.solrolin.epbfrw.EpbSharedObjects;

import javax.swing.JOptionPane;

/**
 * Error box telling the user what went wrong.
 */
public class EpbExceptionMessenger {

    public static void showExceptionMessage(Throwable throwable) {
        String message = throwable.getMessage() == null ? throwable.toString() : throwable.getMessage();
        JOptionPane.showMessageDialog(EpbSharedObjects.getShellFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private EpbExceptionMessenger() {
    }
}
