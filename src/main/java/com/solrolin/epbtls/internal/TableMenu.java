/*
 * Builds a popup menu with New, Edit, Delete and View items, then a separator and Export. No
 * actions are attached here; the getters let callers wire each item.
 */
package com.solrolin.epbtls.internal;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Right-click menu of a master table.
 */
public class TableMenu extends JPopupMenu {

    private final JMenuItem newMenuItem = new JMenuItem("New");
    private final JMenuItem editMenuItem = new JMenuItem("Edit");
    private final JMenuItem deleteMenuItem = new JMenuItem("Delete");
    private final JMenuItem viewMenuItem = new JMenuItem("View");
    private final JMenuItem exportMenuItem = new JMenuItem("Export");

    /**
     * The order of these calls sets the order on screen, and the separator sets Export apart from
     * the four record actions.
     */
    public TableMenu() {
        add(newMenuItem);
        add(editMenuItem);
        add(deleteMenuItem);
        add(viewMenuItem);
        addSeparator();
        add(exportMenuItem);
    }

    public JMenuItem getNewMenuItem() {
        return newMenuItem;
    }

    public JMenuItem getEditMenuItem() {
        return editMenuItem;
    }

    public JMenuItem getDeleteMenuItem() {
        return deleteMenuItem;
    }

    public JMenuItem getViewMenuItem() {
        return viewMenuItem;
    }

    public JMenuItem getExportMenuItem() {
        return exportMenuItem;
    }
}
