/*
 * Thin wrappers over JOptionPane: plain messages always open over the shared shell frame, while
 * confirmations take their parent from the caller and return the option constant that was chosen.
 */
package com.solrolin.epbmsg;

import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message and confirmation boxes.
 */
public class EpbSimpleMessenger {

    public static void showSimpleMessage(String message) {
        JOptionPane.showMessageDialog(EpbSharedObjects.getShellFrame(), message);
    }

    public static int showSimpleConfirmation(Component parentComponent, String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
    }

    private EpbSimpleMessenger() {
    }
}
