/*
 * Builds a fixed row of thirteen buttons, each tied in createButton to one signal, and routes
 * every click by that signal. PREVIOUS and NEXT go only to the single pagination listener, and a
 * true answer from it moves a page counter kept here. Every other signal is sent to all registered
 * record-action listeners. The counter counts only pages that the listener reported as shown, and
 * callers read it with getCurrentPageIndex and set it back to 0 with resetCurrentPageIndex.
 */
package com.solrolin.epbmft.ui;

import com.solrolin.epbmft.event.MasterFileToolBarEvent;
import com.solrolin.epbmft.event.MasterFileToolBarListener;
import com.solrolin.epbmft.event.PaginationSupportListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Tool bar of a master file list: record actions fired to the listeners, and the page buttons.
 */
public class MasterFileToolBar extends JToolBar {

    /**
     * One value per button; PREVIOUS and NEXT are handled as paging and the rest as record
     * actions.
     */
    public enum MasterFileToolBarActionSignal {
        NEW, EDIT, VIEW, DELETE, EXPORT, FIND, PRINT, COPY, DUPLICATE, TRANSFER, SYNCHRONIZE, PREVIOUS, NEXT
    }

    /**
     * Kept in registration order; duplicates are allowed, and each copy is called on every click.
     */
    private final List<MasterFileToolBarListener> masterFileToolBarListeners = new ArrayList<MasterFileToolBarListener>();
    /**
     * At most one; while it is null, both page buttons do nothing.
     */
    private PaginationSupportListener paginationSupportListener;
    /**
     * Zero-based; it never goes below 0 because PREVIOUS needs it above 0 before decrementing, but
     * NEXT checks no upper bound.
     */
    private int currentPageIndex = 0;

    /**
     * createButton adds each button to the bar, so the declaration order of these fields is the
     * left-to-right order on screen.
     */
    private final JButton newButton = createButton("New", MasterFileToolBarActionSignal.NEW);
    private final JButton editButton = createButton("Edit", MasterFileToolBarActionSignal.EDIT);
    private final JButton viewButton = createButton("View", MasterFileToolBarActionSignal.VIEW);
    private final JButton deleteButton = createButton("Delete", MasterFileToolBarActionSignal.DELETE);
    private final JButton exportButton = createButton("Export", MasterFileToolBarActionSignal.EXPORT);
    private final JButton findButton = createButton("Find", MasterFileToolBarActionSignal.FIND);
    private final JButton printButton = createButton("Print", MasterFileToolBarActionSignal.PRINT);
    private final JButton copyButton = createButton("Copy", MasterFileToolBarActionSignal.COPY);
    private final JButton duplicateButton = createButton("Duplicate", MasterFileToolBarActionSignal.DUPLICATE);
    private final JButton transferButton = createButton("Transfer", MasterFileToolBarActionSignal.TRANSFER);
    private final JButton synchronizeButton = createButton("Synchronize", MasterFileToolBarActionSignal.SYNCHRONIZE);
    private final JButton previousPageButton = createButton("<", MasterFileToolBarActionSignal.PREVIOUS);
    private final JButton nextPageButton = createButton(">", MasterFileToolBarActionSignal.NEXT);

    /**
     * The field initialisers have already created and added every button before this body runs;
     * only the page buttons get tool tips, since their texts are bare arrows.
     */
    public MasterFileToolBar() {
        setFloatable(false);
        previousPageButton.setToolTipText("Previous page");
        nextPageButton.setToolTipText("Next page");
    }

    private JButton createButton(String text, final MasterFileToolBarActionSignal masterFileToolBarActionSignal) {
        JButton button = new JButton(text);
        // Not focusable, so a click leaves keyboard focus where it was.
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MasterFileToolBarEvent masterFileToolBarEvent = new MasterFileToolBarEvent(MasterFileToolBar.this, masterFileToolBarActionSignal);
                if (MasterFileToolBarActionSignal.PREVIOUS.equals(masterFileToolBarActionSignal)) {
                    // Checked left to right: at page 0 or with no pagination listener, the
                    // listener is never called, and the index drops only when it returns true.
                    if (currentPageIndex > 0 && paginationSupportListener != null
                            && paginationSupportListener.paginationSupportEventReceived(masterFileToolBarEvent)) {
                        currentPageIndex--;
                    }
                } else if (MasterFileToolBarActionSignal.NEXT.equals(masterFileToolBarActionSignal)) {
                    // The listener decides whether there is a next page; for example, at index 2 a
                    // true answer gives 3 and a false answer leaves 2.
                    if (paginationSupportListener != null && paginationSupportListener.paginationSupportEventReceived(masterFileToolBarEvent)) {
                        currentPageIndex++;
                    }
                } else {
                    // Iterates over a copy, so a listener can add or remove listeners during its
                    // callback without a ConcurrentModificationException; such changes apply from
                    // the next click.
                    for (MasterFileToolBarListener masterFileToolBarListener : new ArrayList<MasterFileToolBarListener>(masterFileToolBarListeners)) {
                        masterFileToolBarListener.masterFileToolBarEventReceived(masterFileToolBarEvent);
                    }
                }
            }
        });
        add(button);
        return button;
    }

    public void addMasterFileToolBarListener(MasterFileToolBarListener masterFileToolBarListener) {
        masterFileToolBarListeners.add(masterFileToolBarListener);
    }

    public void removeMasterFileToolBarListener(MasterFileToolBarListener masterFileToolBarListener) {
        // Removes only the first equal entry, so a listener registered twice stays registered
        // once.
        masterFileToolBarListeners.remove(masterFileToolBarListener);
    }

    public void setPaginationSupportListener(PaginationSupportListener paginationSupportListener) {
        this.paginationSupportListener = paginationSupportListener;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Sets only the counter; no event is fired and the pagination listener is not told.
     */
    public void resetCurrentPageIndex() {
        currentPageIndex = 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a JToolBar does not disable its child buttons, so each of the thirteen is set
        // too; setEnabled(true) also re-enables any button that was disabled on its own before.
        super.setEnabled(enabled);
        for (JButton button : new JButton[] {newButton, editButton, viewButton, deleteButton, exportButton, findButton, printButton,
            copyButton, duplicateButton, transferButton, synchronizeButton, previousPageButton, nextPageButton}) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Callers can hide or disable single buttons through these getters, but a later setEnabled on
     * the bar overrides that per-button state.
     */
    public JButton getNewButton() {
        return newButton;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getViewButton() {
        return viewButton;
    }

    public JButton getDeleteButton() {
        return deleteButton;
    }

    public JButton getExportButton() {
        return exportButton;
    }

    public JButton getFindButton() {
        return findButton;
    }

    public JButton getPrintButton() {
        return printButton;
    }

    public JButton getCopyButton() {
        return copyButton;
    }

    public JButton getDuplicateButton() {
        return duplicateButton;
    }

    public JButton getTransferButton() {
        return transferButton;
    }

    public JButton getSynchronizeButton() {
        return synchronizeButton;
    }

    public JButton getPreviousPageButton() {
        return previousPageButton;
    }

    public JButton getNextPageButton() {
        return nextPageButton;
    }
}
