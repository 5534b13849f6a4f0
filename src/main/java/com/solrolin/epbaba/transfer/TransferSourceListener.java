/*
 * Receiver of events from a transfer source it is registered with.
 */
package com.solrolin.epbaba.transfer;

public interface TransferSourceListener {
    
    public void transferSourceEventReceived(TransferSourceEvent transferSourceEvent);
    
}
