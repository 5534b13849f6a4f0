package com.solrolin.epbmft.event;

import java.util.EventListener;

public interface PaginationSupportListener extends EventListener {

    // true when the previous or next page was shown
    public boolean paginationSupportEventReceived(MasterFileToolBarEvent masterFileToolBarEvent);
}
