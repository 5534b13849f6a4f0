/*
 * Called by AdvancedQueryBuilder once per press of its Query button.
 */
package com.solrolin.epbaqb.event;

import java.util.EventListener;

public interface AdvancedQueryBuilderListener extends EventListener {

    public void advancedQueryBuilderEventRecieved(AdvancedQueryBuilderEvent advancedQueryBuilderEvent);
}
