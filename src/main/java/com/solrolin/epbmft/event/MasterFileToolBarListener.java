/*
 * Receives each record-action event from MasterFileToolBar; page buttons never reach it.
 */
package com.solrolin.epbmft.event;

import java.util.EventListener;

public interface MasterFileToolBarListener extends EventListener {

    public void masterFileToolBarEventReceived(MasterFileToolBarEvent masterFileToolBarEvent);
}
