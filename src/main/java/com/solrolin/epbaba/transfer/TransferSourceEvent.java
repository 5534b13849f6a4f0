/*
 * Carries the firing transfer source as its event source, read through getSource().
 */
package com.solrolin.epbaba.transfer;

import java.util.EventObject;

public class TransferSourceEvent extends EventObject {

    public TransferSourceEvent(TransferSource transferSource) {
        super(transferSource);
    }
    
}
