package com.solrolin.epbaqb.event;

import com.solrolin.epbaqb.ui.AdvancedQueryBuilder;

import java.util.EventObject;

/**
 * The Query button of an advanced query builder was pressed.
 */
public class AdvancedQueryBuilderEvent extends EventObject {

    public AdvancedQueryBuilderEvent(AdvancedQueryBuilder source) {
        super(source);
    }
}
