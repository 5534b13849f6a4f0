/*
 * Links a master table to an upstream selection. When another transfer source reports a new
 * current entity, this module copies chosen properties of that entity into its inject values and
 * its query filter, reloads its rows, and enables or disables its table and toolbar. It then
 * notifies its own listeners so that further linked modules follow. A settled selection change in
 * its own table also notifies them. The two column arrays are paired by index: columnsToParse
 * names the upstream property and columnsToInject names the local column that receives its value.
 */
package com.solrolin.epbaba.module;

import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbaba.transfer.TransferSource;
import com.solrolin.epbaba.transfer.TransferSourceEvent;
import com.solrolin.epbaba.transfer.TransferSourceListener;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbmft.ui.MasterFileToolBar;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingx.JXTable;

/**
 * Acts both as a source, fed by its table's selection, and as a listener on an upstream source, so
 * modules can be chained.
 */
public class TransferableMasterFunctionModule extends MasterFunctionModule implements TransferSource, TransferSourceListener, ListSelectionListener {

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
        final TransferSourceEvent transferSourceEvent = new TransferSourceEvent(this);
        // One event object is shared by all listeners; the list is iterated directly, so a
        // listener must not add or remove listeners while being notified.
        for (final TransferSourceListener transferSourceListener: transferSourceListeners) {
            transferSourceListener.transferSourceEventReceived(transferSourceEvent);
        }
    }

    @Override
    public Object getCurrentEntityInstance() {
        if (controlledTable.getSelectedRow() == -1) {
            return null;
        }
        // The selected row is a view index, which sorting or filtering can move, so it is mapped
        // to the model index before indexing the entity list.
        final int modelIndex = controlledTable.convertRowIndexToModel(controlledTable.getSelectedRow());
        Object currentObject = controlledEntityInstanceList.get(modelIndex);
        // Some rows hold a Vector rather than a bean; its first element is read as the record key
        // and the bean is loaded by that key.
        if (currentObject instanceof Vector) {
            currentObject = EpbApplicationUtility.findEntityBeanWithRecKey(controlledEntityClass, new BigDecimal(((Vector) currentObject).get(0).toString()));
        }
        return currentObject;
    }

    @Override
    public void transferSourceEventReceived(TransferSourceEvent transferSourceEvent) {
        // The two arrays are paired index by index, so differing lengths are rejected before any
        // state changes.
        if (columnsToInject.length != columnsToParse.length) {
            throw new RuntimeException("columnsToInject and columnsToParse are of defferent sizes");
        }
        final TransferSource transferSource = (TransferSource) transferSourceEvent.getSource();
        final Object transferSourceCurrentEntityInstance = transferSource.getCurrentEntityInstance();
        
        // Kept even when null, so with no upstream selection this module holds no reference
        // entity.
        referencingEntityInstance = transferSourceCurrentEntityInstance;
        
        // Example: columnsToInject {"parentRecKey"} and columnsToParse {"recKey"}, with an
        // upstream entity whose recKey is 42, give inject names ["parentRecKey"] and values [42];
        // a null upstream entity gives [null].
        controlledPreparedInjectColumnNames = Arrays.copyOf(columnsToInject, columnsToInject.length);
        controlledPreparedInjectColumnValues = new Object[controlledPreparedInjectColumnNames.length];
        for (int i = 0; i < columnsToParse.length; i++) {
            final String columnName = columnsToParse[i];
            final Object columnValue =
                    (transferSourceCurrentEntityInstance == null ? null : EpbBeansUtility.parse(transferSourceCurrentEntityInstance, columnName));
            controlledPreparedInjectColumnValues[i] = columnValue;
        }
        
        // Builds a second set of arrays with the same pairs, so the query filter and the inject
        // values do not share one array.
        final String[] defaultWhereClauseColumnNames = Arrays.copyOf(columnsToInject, columnsToInject.length);
        final Object[] defaultWhereClauseColumnValues = new Object[defaultWhereClauseColumnNames.length];
        for (int i = 0; i < columnsToParse.length; i++) {
            final String columnName = columnsToParse[i];
            final Object columnValue = (transferSourceCurrentEntityInstance == null ? null : EpbBeansUtility.parse(transferSourceCurrentEntityInstance, columnName));
            defaultWhereClauseColumnValues[i] = columnValue;
        }
        queryModule.setDefaultWhereClauseColumnNames(defaultWhereClauseColumnNames);
        queryModule.setDefaultWhereClauseColumnValues(defaultWhereClauseColumnValues);
        // The listener is detached while the rows reload so that selection changes caused by the
        // reload do not notify listeners; a single notification follows at the end.
        controlledTable.getSelectionModel().removeListSelectionListener(this);
        queryWithCriterias();

        controlledTable.getSelectionModel().addListSelectionListener(this);

        // With no upstream entity, the table and toolbar are disabled.
        setEnabled(transferSourceCurrentEntityInstance != null);
        // Passes the change on, so downstream modules requery against this module's new selection,
        // which may be empty.
        fireTransferSourceEvent();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events of a drag or keyboard selection, so listeners are notified
        // once per settled selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        fireTransferSourceEvent();
    }

    private final List<TransferSourceListener> transferSourceListeners = new ArrayList<>();
    private String[] columnsToParse = new String[0];
    private String[] columnsToInject = new String[0];
    

    public TransferableMasterFunctionModule(final ApplicationHomeVariable applicationHomeVariable,
                                            final Class entityClass,
                                            final List entityInstanceList,
                                            final JXTable table,
                                            final MasterFileToolBar masterFileToolBar,
                                            final Class detailEpbApplicationClass,
                                            final BindingGroup bindingGroup,
                                            final String[] defaultWhereClauseColumnNames,
                                            final Object[] defaultWhereClauseColumnValues,
                                            final String[] defaultOrderByClauseColumnNames,
                                            final AbstractMasterEpbApplication.Ordering[] defaultOrderByClauseColumnOrderings,
                                            final String[] preparedInjectColumnNames,
                                            final Object[] preparedInjectColumnValues,
                                            final String[] columnsToParse,
                                            final String[] columnsToInject
                                            ) {
        super(applicationHomeVariable, entityClass, entityInstanceList, table, masterFileToolBar, detailEpbApplicationClass, bindingGroup, defaultWhereClauseColumnNames, defaultWhereClauseColumnValues, defaultOrderByClauseColumnNames, defaultOrderByClauseColumnOrderings, preparedInjectColumnNames, preparedInjectColumnValues);
        // The arrays are stored as given, not copied, and both should have the same length.
        this.columnsToParse = columnsToParse;
        this.columnsToInject = columnsToInject;
        controlledTable.getSelectionModel().addListSelectionListener(this);
        // The module starts disabled and stays so until an upstream event brings a non-null
        // entity.
        setEnabled(false);
    }

    /**
     * Controls only the table and the toolbar.
     */
    public void setEnabled(boolean enabled) {
        controlledTable.setEnabled(enabled);
        controlledMasterFileToolBar.setEnabled(enabled);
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
}
