/*
 * Carries the tool bar that fired it as its source and the signal of the pressed button.
 * MasterFileToolBar builds a new one for each click and passes it either to its listeners or to
 * the pagination listener.
 */
package com.solrolin.epbmft.event;

import com.solrolin.epbmft.ui.MasterFileToolBar;

import java.util.EventObject;

/**
 * A button of the master file tool bar was pressed.
 */
public class MasterFileToolBarEvent extends EventObject {

    private final MasterFileToolBar.MasterFileToolBarActionSignal masterFileToolBarActionSignal;

    public MasterFileToolBarEvent(MasterFileToolBar source, MasterFileToolBar.MasterFileToolBarActionSignal masterFileToolBarActionSignal) {
        super(source);
        this.masterFileToolBarActionSignal = masterFileToolBarActionSignal;
    }

    public MasterFileToolBar.MasterFileToolBarActionSignal getMasterFileToolBarActionSignal() {
        return masterFileToolBarActionSignal;
    }
}
