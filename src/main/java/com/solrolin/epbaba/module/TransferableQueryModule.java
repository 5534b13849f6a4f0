/*
 * Wraps a query module with no user interface and refreshes it whenever an upstream transfer
 * source announces a new current entity. Each upstream event is turned into default filter columns
 * and values, paired by index from columnsToInject and columnsToParse, and the query is rerun. As
 * a source, it reports no current entity, so listeners it notifies receive null.
 */
package com.solrolin.epbaba.module;

import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbaba.transfer.TransferSource;
import com.solrolin.epbaba.transfer.TransferSourceEvent;
import com.solrolin.epbaba.transfer.TransferSourceListener;
import com.solrolin.epbbns.util.EpbBeansUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransferableQueryModule implements TransferSource, TransferSourceListener {

    @Override
    public void addTransferSourceListener(TransferSourceListener transferSourceListener) {
        transferSourceListeners.add(transferSourceListener);
    }

    @Override
    public void removeTransferSourceListener(TransferSourceListener transferSourceListener) {
        transferSourceListeners.remove(transferSourceListener);
    }

    @Override
    public void fireTransferSourceEvent() {
        for (final TransferSourceListener transferSourceListener: transferSourceListeners) {
            // Unlike the master module, a new event object is built for each listener; the
            // listener list must not change during this loop.
            transferSourceListener.transferSourceEventReceived(new TransferSourceEvent(this));
        }
    }

    @Override
    public Object getCurrentEntityInstance() {
        // Has no selection of its own, so it always answers null.
        return null;
    }

    @Override
    public void transferSourceEventReceived(TransferSourceEvent transferSourceEvent) {
        // The filter names are copied from columnsToInject, so later changes to that array do not
        // alter a filter already set.
        final String[] defaultWhereClauseColumnNames = Arrays.copyOf(columnsToInject, columnsToInject.length);
        final Object[] defaultWhereClauseColumnValues = new Object[defaultWhereClauseColumnNames.length];
        final Object entityInstance = ((TransferSource) transferSourceEvent.getSource()).getCurrentEntityInstance();
        // The loop runs over columnsToParse but writes into an array sized by columnsToInject, so
        // columnsToParse must not be longer. Example: parse {"recKey"} with upstream recKey 7
        // gives the value [7] for the first name in columnsToInject.
        for (int i = 0; i < columnsToParse.length; i++) {
            defaultWhereClauseColumnValues[i] = EpbBeansUtility.parse(entityInstance, columnsToParse[i]);
        }
        queryModule.setDefaultWhereClauseColumnNames(defaultWhereClauseColumnNames);
        queryModule.setDefaultWhereClauseColumnValues(defaultWhereClauseColumnValues);
        // Runs right after the filter is set, so each upstream change triggers a reload.
        queryModule.queryWithCriterias();
    }

    private final List<TransferSourceListener> transferSourceListeners = new ArrayList<>();
    private final QueryModule queryModule = new QueryModule();
    private String[] columnsToParse = new String[0];
    private String[] columnsToInject = new String[0];
    

    public TransferableQueryModule(final Class entityClass,
                                   final String[] orderByClauseColumnNames,
                                   final AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings,
            String[] columnsToParse,
            String[] columnsToInject) {
        queryModule.setEntityClass(entityClass);
        // Starts with an empty filter until the first upstream event supplies one.
        queryModule.setDefaultWhereClauseColumnNames(new String[0]);
        queryModule.setDefaultWhereClauseColumnValues(new Object[0]);
        queryModule.setOrderByClauseColumnNames(orderByClauseColumnNames);
        queryModule.setOrderByClauseColumnOrderings(orderByClauseColumnOrderings);
        // The arrays are stored as given, not copied.
        this.columnsToParse = columnsToParse;
        this.columnsToInject = columnsToInject;
    }

    public String[] getColumnsToInject() {
        return columnsToInject;
    }

    public void setColumnsToInject(String[] columnsToInject) {
        this.columnsToInject = columnsToInject;
    }

    public String[] getColumnsToParse() {
        return columnsToParse;
    }

    public void setColumnsToParse(String[] columnsToParse) {
        this.columnsToParse = columnsToParse;
    }

    /**
     * Returns the live wrapped query module, so callers can read its results or change its
     * settings.
     */
    public QueryModule getQueryModule() {
        return queryModule;
    }
}
