/*
 * Base for nodes that are both transfer sources and listeners, so nodes can be chained: each keeps
 * its own listener list and notifies every registered listener when fired.
 */
package com.solrolin.epbaba.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TransferNode implements TransferSource, TransferSourceListener {
    protected final List<TransferSourceListener> transferSourceListeners = new ArrayList<TransferSourceListener>();
    
    @Override
    public void addTransferSourceListener(TransferSourceListener transferSourceListener) {
        transferSourceListeners.add(transferSourceListener);
    }
    
    @Override
    public void removeTransferSourceListener(TransferSourceListener transferSourceListener) {
        // ArrayList removes only the first equal entry, so a listener added twice stays registered
        // once.
        transferSourceListeners.remove(transferSourceListener);
    }
    
    @Override
    public void fireTransferSourceEvent() {
        Iterator<TransferSourceListener> iterator = transferSourceListeners.iterator();
        while (iterator.hasNext()) {
            // A new event naming this node is built for each listener; changing the list from
            // inside a callback breaks this fail-fast iteration.
            iterator.next().transferSourceEventReceived(new TransferSourceEvent(this));
        }
    }
    
    @Override
    public abstract Object getCurrentEntityInstance();
    
    @Override
    public abstract void transferSourceEventReceived(TransferSourceEvent transferSourceEvent);
    
}
