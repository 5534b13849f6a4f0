/*
 * Provides a Swing master-detail screen base: whenever the main record's navigation toolbar fires,
 * each cascading child entity list is reloaded by an SQL query filtered on the main record's
 * reference values, and each child table gets a master-file toolbar for new, edit, view and
 * delete. Subclasses supply parallel arrays through the abstract getters; entity classes, instance
 * lists, order-by settings and tables share one cascade index, while the reference column names
 * and values apply to every cascading class. Edits open a reflectively created detail application
 * on the active table's list. Deletes go through the web service before the row leaves the list.
 * Toolbar events arrive only after postInit has registered this class as their listener.
 */
package com.solrolin.epbaba;

import com.epb.ap.ReturnValueManager;
import com.epb.pst.entity.EpMsg;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmft.event.MasterFileToolBarEvent;
import com.solrolin.epbmft.event.MasterFileToolBarListener;
import com.solrolin.epbmft.ui.MasterFileToolBar;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.event.RecordNavigationToolBarEvent;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXTable;

/**
 * A composite EpbApplication that allows the display of an entity and its
 * cascading entities in a MAIN + DETAIL mode. The cascading entity can be
 * operated in the MAIN area and is referencing a selected record in a cascading
 * entity table managed as its DETAIL area.
 *
 */
public abstract class AbstractCascadeDetailEpbApplication extends AbstractDetailEpbApplication implements MasterFileToolBarListener {

    /**
     * Default texts passed to the message lookup together with the ids MSG_ID_1 to MSG_ID_3 and
     * this class's simple name under the module code EPBABA.
     */
    public final static String MSG_ID_1 = "Confirm Delete?";
    public final static String MSG_ID_2 = "Error talking to web service";
    public final static String MSG_ID_3 = "Please select a record";

    /**
     * Sort direction per order-by column; the constant's name is appended verbatim into the ORDER
     * BY clause, so ASC and DESC must remain valid SQL keywords.
     */
    public enum Ordering {ASC, DESC};

    /**
     * Dispatches a child toolbar action against the active cascading table; every action except
     * NEW first requires exactly one selected row.
     */
    public void masterFileToolBarEventReceived(MasterFileToolBarEvent masterFileToolBarEvent) {
        if (masterFileToolBarEvent.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.NEW)) {
            // A new record has no existing row, so position 0 is passed only as a starting index
            // for the detail dialog.
            showDetailDialog(0, RecordNavigationToolBar.RecordNavigationToolBarActionState.NEW);
        } else if (masterFileToolBarEvent.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.EDIT)) {
            if (checkSelection()) {
                // The selected view row is converted to a model index so that sorting or filtering
                // in the JXTable does not pick the wrong entity from the backing list.
                int initialPosition = getFactualActiveCascadingTable().convertRowIndexToModel(getFactualActiveCascadingTable().getSelectedRow());
                showDetailDialog(initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState.EDIT);
            }
        } else if (masterFileToolBarEvent.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.DELETE)) {
            if (checkSelection()) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractCascadeDetailEpbApplication.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, "Delete");
                // Any answer other than Yes, including closing the dialog, cancels the delete.
                if (JOptionPane.showConfirmDialog(EpbSharedObjects.getShellFrame(), msg.getMsg(), msg.getMsgTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                int deletePosition = getFactualActiveCascadingTable().convertRowIndexToModel(getFactualActiveCascadingTable().getSelectedRow());
                Object objectToDelete = getFactualActiveCascadingEntityClass().cast(getFactualActiveCascadingEntityInstanceList().get(deletePosition));
                // The remote delete identifies the record by its table annotation, record key and
                // timestamp, and runs as the home user and charset of this application.
                ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeDelete(applicationHomeVariable.getHomeCharset(), EpbSharedObjects.getSiteNum(), applicationHomeVariable.getHomeUserId(), EpbBeansUtility.parseTableAnnotation(objectToDelete), EpbBeansUtility.parseRecKey(objectToDelete), EpbBeansUtility.parseTimeStamp(objectToDelete));
                msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractCascadeDetailEpbApplication.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                // A null result is treated as a failed web service call; a non-OK message id shows
                // the service's own formatted details instead, and in both cases the row stays in
                // the list.
                if (returnValueManager == null) {
                    EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                    return;
                } else if (!returnValueManager.getMsgID().equals("OK")) {
                    EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                    return;
                } else if (!EpbApplicationUtility.removeEntityBeanWithRecKey(Arrays.asList(objectToDelete))) {
                    return;
                }
                getFactualActiveCascadingEntityInstanceList().remove(objectToDelete);
            }
        } else if (masterFileToolBarEvent.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.VIEW)) {
            if (checkSelection()) {
                int initialPosition = getFactualActiveCascadingTable().convertRowIndexToModel(getFactualActiveCascadingTable().getSelectedRow());
                showDetailDialog(initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW);
            }
        } else if (masterFileToolBarEvent.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.EXPORT)) {
            //Nothing to do
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void recordNavigationToolBarEventReceived(RecordNavigationToolBarEvent recordNavigationToolBarEvent) {
        // Lets the base class handle the main record first, then refreshes the cascading children
        // so that they match the record now shown.
        super.recordNavigationToolBarEventReceived(recordNavigationToolBarEvent);
        RecordNavigationToolBar recordNavigationToolBar = (RecordNavigationToolBar) recordNavigationToolBarEvent.getSource();
        // Child toolbars are enabled only in VIEW state, so cascading rows cannot be changed while
        // the main record is being created or edited.
        for (MasterFileToolBar masterFileToolBar : getFactualCascadingMasterFileToolBars()) {
            masterFileToolBar.setEnabled(recordNavigationToolBar.getCurrentActionState().equals(RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW));
        }
        for (int i = 0; i < getFactualCascadingEntityClasses().length; i++) {
            Class entityBeanClass = getFactualCascadingEntityClasses()[i];
            String tableName = EpbBeansUtility.parseTableAnnotation(entityBeanClass);
            String selectClause = "SELECT * FROM " + tableName;
            StringBuilder whereClauseStringBuilder = new StringBuilder();
            List<Object> parameterList = new ArrayList<Object>();
            // Every cascading class is filtered on the same reference fields, so each class must
            // declare them; with no reference fields the query has no WHERE clause and loads the
            // whole table.
            for (int j = 0; j < getFactualCascadingTableReferenceColumnNames().length; j++) {
                String entityFieldName = getFactualCascadingTableReferenceColumnNames()[j];
                String columnName = EpbBeansUtility.parseColumnAnnotation(entityBeanClass, entityFieldName);
                // Values are bound as positional parameters in the same order as the placeholders.
                // For example, fields orgId and custId give WHERE ORG_ID = ? AND CUST_ID = ? with
                // parameters in that order, assuming those column annotations.
                Object parameter = getFactualCascadingTableReferenceColumnValues()[j];
                parameterList.add(parameter);
                whereClauseStringBuilder.append(whereClauseStringBuilder.length() == 0 ? " WHERE " : " AND ");
                whereClauseStringBuilder.append(columnName + " = ? ");
            }
            StringBuilder orderByClauseStringBuilder = new StringBuilder();
            String[][] orderByColumnNames = getFactualCascadingTableOrderByColumnNames();
            Ordering[][] orderByColumnOrderings = getFactualCascadingTableOrderByColumnOrderings();
            // Ordering is applied only when both arrays exist, have an entry for this cascade
            // index, and pair names and directions one to one; any mismatch drops the ORDER BY
            // silently instead of failing.
            if (orderByColumnNames != null && orderByColumnOrderings != null && orderByColumnNames.length == orderByColumnOrderings.length && i < orderByColumnNames.length && orderByColumnNames[i] != null && orderByColumnOrderings[i] != null && orderByColumnNames[i].length == orderByColumnOrderings[i].length) {
                for (int j = 0; j < orderByColumnNames[i].length; j++) {
                    String entityFieldName = orderByColumnNames[i][j];
                    String columnName = EpbBeansUtility.parseColumnAnnotation(entityBeanClass, entityFieldName);
                    Ordering ordering = orderByColumnOrderings[i][j];
                    orderByClauseStringBuilder.append(orderByClauseStringBuilder.length() == 0 ? " ORDER BY " : ", ");
                    orderByClauseStringBuilder.append(columnName + " " + ordering);
                }
            }
            String queryString = selectClause + whereClauseStringBuilder.toString() + orderByClauseStringBuilder.toString();
            // A null result leaves the previous rows in place; otherwise the same list instance is
            // cleared and refilled, so anything holding that list sees the new rows.
            Collection data = EpbApplicationUtility.getEntityBeanResultList(entityBeanClass, queryString, parameterList);
            if (data != null) {
                List entityInstanceList = getFactualCascadingEntityInstanceLists()[i];
                entityInstanceList.clear();
                entityInstanceList.addAll(data);
            }
        }
    }

    @Override
    public void postInit() {
        // The base initialisation runs first; afterwards each cascading table gets the customised
        // column control.
        super.postInit();
        for (JXTable table : getFactualCascadingTables()) {
            EpbApplicationUtility.setCustomizedColumnControl(table);
        }
        for (MasterFileToolBar masterFileToolBar : getFactualCascadingMasterFileToolBars()) {
            // Registers this class as the listener; without this, child toolbar actions never
            // reach masterFileToolBarEventReceived.
            masterFileToolBar.addMasterFileToolBarListener(this);
            masterFileToolBar.getPrintButton().setVisible(false);
            //Hide COPY button
            masterFileToolBar.getCopyButton().setVisible(false);
            //Hide DUPLICATE button
            masterFileToolBar.getDuplicateButton().setVisible(false);
            //Hide TRANSFER button
            masterFileToolBar.getTransferButton().setVisible(false);
        }
    }

    /**
     * Zero or several selected rows both show the "select a record" message and return false.
     */
    protected boolean checkSelection() {
        if (getFactualActiveCascadingTable().getSelectedRowCount() != 1) {
            EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractCascadeDetailEpbApplication.class.getSimpleName(), "MSG_ID_3", MSG_ID_3, null);
            EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
            return false;
        }
        return true;
    }

    /**
     * Opens a separate detail application on the active cascading entity list, starting at the
     * given model index and action state.
     */
    protected void showDetailDialog(int initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState initialActionState) {
        AbstractDetailEpbApplication abstractDetailEpbApplication = null;
        try {
            // The detail class needs an accessible no-argument constructor; if instantiation
            // fails, the error is logged and shown, and no dialog opens.
            abstractDetailEpbApplication = (AbstractDetailEpbApplication) getFactualActiveCascadingDetailEpbApplicationClass().newInstance();
        } catch (InstantiationException ex) {
            Logger.getLogger(AbstractCascadeDetailEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), ex.getMessage(), ex);
            EpbExceptionMessenger.showExceptionMessage(ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(AbstractCascadeDetailEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), ex.getMessage(), ex);
            EpbExceptionMessenger.showExceptionMessage(ex);
        }
        if (abstractDetailEpbApplication == null) {
            return;
        }
        // The child inherits the home variables and receives the send-out column names and values,
        // so new detail records can be filled with the main record's values.
        abstractDetailEpbApplication.copyApplicationHomeVariable(applicationHomeVariable);
        abstractDetailEpbApplication.setInjectColumnNames(getFactualSendOutColumnNames());
        abstractDetailEpbApplication.setInjectColumnValues(getFactualSendOutColumnValues());
        // The detail application works on the same list instance that the cascading table uses.
        abstractDetailEpbApplication.prepare(getFactualActiveCascadingEntityClass(), getFactualActiveCascadingEntityInstanceList(), initialPosition, initialActionState, getFactualComponentBindingSource());
        // Passing null centres the window on the screen.
        abstractDetailEpbApplication.setLocationRelativeTo(null);
        abstractDetailEpbApplication.setVisible(true);
        Collections.copy(getFactualActiveCascadingEntityInstanceList(), getFactualActiveCascadingEntityInstanceList());
    }

    /**
     * One entity class per cascade index; the index links it to the instance list, the order-by
     * arrays and the table.
     */
    protected abstract Class[] getFactualCascadingEntityClasses();

    protected abstract List[] getFactualCascadingEntityInstanceLists();

    /**
     * Entity field names, mapped to columns through their annotations; they pair by index with the
     * reference values.
     */
    protected abstract String[] getFactualCascadingTableReferenceColumnNames();

    protected abstract Object[] getFactualCascadingTableReferenceColumnValues();

    /**
     * Per cascade index, the field names to sort by; they pair with the orderings at the same
     * position.
     */
    protected abstract String[][] getFactualCascadingTableOrderByColumnNames();

    protected abstract Ordering[][] getFactualCascadingTableOrderByColumnOrderings();

    protected abstract JXTable[] getFactualCascadingTables();

    protected abstract MasterFileToolBar[] getFactualCascadingMasterFileToolBars();

    /**
     * The table whose selection drives edit, view and delete; it must match the active entity
     * class and the active instance list.
     */
    protected abstract JXTable getFactualActiveCascadingTable();

    protected abstract Class getFactualActiveCascadingDetailEpbApplicationClass();

    protected abstract Class getFactualActiveCascadingEntityClass();

    protected abstract List getFactualActiveCascadingEntityInstanceList();
}
