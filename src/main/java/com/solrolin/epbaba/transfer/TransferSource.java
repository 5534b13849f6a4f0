/*
 * Contract for an object that exposes a current entity instance and notifies registered listeners
 * when it fires.
 */
package com.solrolin.epbaba.transfer;

public interface TransferSource {
    
    public void addTransferSourceListener(TransferSourceListener transferSourceListener);

    public void removeTransferSourceListener(TransferSourceListener transferSourceListener);
    
    public void fireTransferSourceEvent();
    
    public Object getCurrentEntityInstance();
    

}
