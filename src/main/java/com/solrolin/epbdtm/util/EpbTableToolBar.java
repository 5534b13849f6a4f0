package com.solrolin.epbdtm.util;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The tool bar shown with a table, to which applications add their functions.
 */
public class EpbTableToolBar extends JToolBar {

    public EpbTableToolBar() {
        setFloatable(false);
    }

    public void addFunctionComponent(JComponent functionComponent) {
        add(functionComponent);
    }

    public void addFunctionButton(JButton functionButton) {
        functionButton.setFocusable(false);
        add(functionButton);
    }
}
