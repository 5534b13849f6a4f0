/*
 * Shows a modal dialog with a status label above a progress bar, owned by the shared shell frame,
 * and starts the registered thread when the window opens. The getters hand the label and bar to
 * callers so they can report progress while the dialog blocks.
 */
package com.solrolin.epbtls.internal;

import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Modal dialog showing the progress of a registered thread. The thread starts once the dialog is
 * shown, and closes the dialog with dispose() when it is done.
 */
public class ProgressDialog extends JDialog {

    private final JLabel label = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private Thread registeredThread;

    public ProgressDialog(String title) {
        super(EpbSharedObjects.getShellFrame(), title, true);
        // The window's close button does nothing, so the user cannot dismiss the dialog while the
        // work runs.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getRootPane().setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(progressBar, BorderLayout.CENTER);
        setSize(300, 90);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // With no thread registered, opening the dialog starts nothing.
                if (registeredThread != null) {
                    registeredThread.start();
                }
            }
        });
    }

    /**
     * Call this before setVisible(true), because the thread is started from windowOpened.
     */
    public void registerThread(Thread thread) {
        registeredThread = thread;
    }

    public JLabel getLabel() {
        return label;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
