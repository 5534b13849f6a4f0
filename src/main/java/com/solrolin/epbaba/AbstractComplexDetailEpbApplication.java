/*
 * Detail application that pushes record-navigation changes to registered listeners. Each toolbar
 * event first gets the superclass handling, then either disposes the application when the toolbar
 * controls no entities, or fires an event whose source is this object and enables listeners only
 * in the VIEW state. postInit runs the superclass setup before the subclass hook that builds the
 * modules.
 */
package com.solrolin.epbaba;

import com.solrolin.epbaba.module.TransferableMasterFunctionModule;
import com.solrolin.epbaba.transfer.TransferSource;
import com.solrolin.epbaba.transfer.TransferSourceEvent;
import com.solrolin.epbaba.transfer.TransferSourceListener;
import com.solrolin.epbrnt.event.RecordNavigationToolBarEvent;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex EpbApplication that acts as a TransferSource for its registered
 * TransferSourceListeners, notifying them whenever the record navigation
 * changes. All subordinate TransferableMasterFunctionModules are enabled only
 * when this application is in the VIEW action state.
 *
 */
public abstract class AbstractComplexDetailEpbApplication extends AbstractDetailEpbApplication implements TransferSource {

    /**
     * Duplicates are kept, so a listener added twice is notified twice and needs two removals.
     */
    protected final List<TransferSourceListener> transferSourceListeners = new ArrayList<TransferSourceListener>();

    public void addTransferSourceListener(TransferSourceListener transferSourceListener) {
        this.transferSourceListeners.add(transferSourceListener);
    }

    public void removeTransferSourceListener(TransferSourceListener transferSourceListener) {
        this.transferSourceListeners.remove(transferSourceListener);
    }

    /**
     * The event's source is this application, so a listener can read the current entity through
     * getCurrentEntityInstance.
     */
    public void fireTransferSourceEvent() {
        TransferSourceEvent transferSourceEvent = new TransferSourceEvent(this);
        for (TransferSourceListener transferSourceListener : transferSourceListeners) {
            transferSourceListener.transferSourceEventReceived(transferSourceEvent);
        }
    }

    public Object getCurrentEntityInstance() {
        return getFactualComponentBindingSource();
    }

    @Override
    public void recordNavigationToolBarEventReceived(RecordNavigationToolBarEvent recordNavigationToolBarEvent) {
        super.recordNavigationToolBarEventReceived(recordNavigationToolBarEvent);
        RecordNavigationToolBar recordNavigationToolBar = (RecordNavigationToolBar) recordNavigationToolBarEvent.getSource();
        // With no controlled entities the application is disposed and no event is fired.
        if (recordNavigationToolBar.getControlledEntityInstances().size() == 0) {
            dispose();
        } else {
            fireTransferSourceEvent();
            // Every registered listener must be a TransferableMasterFunctionModule; any other
            // listener type causes a ClassCastException here.
            for (TransferSourceListener transferSourceListener : transferSourceListeners) {
                ((TransferableMasterFunctionModule) transferSourceListener).setEnabled(
                        recordNavigationToolBar.getCurrentActionState().equals(RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW));
            }
        }
    }

    @Override
    public void postInit() {
        super.postInit();
        // Runs after the superclass postInit, so the subclass sets up its modules only once the
        // base setup is done.
        setupTransferableMasterFunctionModules();
    }

    protected abstract void setupTransferableMasterFunctionModules();
}
