package com.solrolin.epbrnt.event;

import com.solrolin.epbrnt.ui.RecordNavigationToolBar;

import java.util.EventObject;

/**
 * The record navigation tool bar changed its record or state, or was asked to exit.
 */
public class RecordNavigationToolBarEvent extends EventObject {

    private final boolean exitEvent;

    public RecordNavigationToolBarEvent(RecordNavigationToolBar source, boolean exitEvent) {
        super(source);
        this.exitEvent = exitEvent;
    }

    public boolean isExitEvent() {
        return exitEvent;
    }
}
