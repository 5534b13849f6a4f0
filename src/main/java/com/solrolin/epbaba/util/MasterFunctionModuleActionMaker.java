/*
 * Builds Swing actions that add, edit, delete and view records listed in a master table, and
 * carries out the matching operation when an action fires. Each action's handler, and
 * actionPerformed when it matches the action command, calls doAdd, doEdit, doDelete or doView.
 * Edit, delete and view need exactly one selected row, whose view index is converted to a model
 * index into the list of REC_KEY values read from the table model. Add, edit and view open a
 * detail application built from the configured class. Delete goes through a web service and
 * removes the row on success. Failures are logged and shown, not rethrown.
 */
package com.solrolin.epbaba.util;

import com.epb.ap.ReturnValueManager;
import com.epb.pst.entity.EpMsg;
import com.solrolin.epbaba.AbstractDetailEpbApplication;
import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbaba.module.MasterFunctionModule;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Place to store the standard actions shared by the master function modules
 *
 */
public class MasterFunctionModuleActionMaker {

    /**
     * Fallback texts passed, with the matching id string, to EpbCommonQueryUtility.getMessage
     * under module EPBABA and the MasterFunctionModule name. 1, 2 and 4 are for missing NEW, EDIT
     * and DELETE privilege, 3 and 5 for records whose sysFlg is 'Y', 6 is the delete confirmation,
     * 7 is for a null web service reply and 9 is for a wrong selection count.
     */
    public static final String MSG_ID_1 = "No Privilege";
    public static final String MSG_ID_2 = "No Privilege";
    public static final String MSG_ID_3 = "You can not edit system controlled record";
    public static final String MSG_ID_4 = "No Privilege";
    public static final String MSG_ID_5 = "You can not delete system controlled record";
    public static final String MSG_ID_6 = "Confirm Delete?";
    public static final String MSG_ID_7 = "Error talking to web service";
    public static final String MSG_ID_8 = "No Privilege";
    public static final String MSG_ID_9 = "Please select a record";
    
    private final ApplicationHomeVariable applicationHomeVariable;
    /**
     * Instantiated by reflection through its no-argument constructor each time a detail dialog
     * opens; when it is null, add, edit and view return without showing anything.
     */
    private final Class detailEpbApplicationClass;
    /**
     * Used both to look up an entity by record key and as the entity type handed to the detail
     * application's prepare call.
     */
    private final Class entityClass;
    /**
     * Supplies the JTable whose selection drives edit, delete and view, and the REC_KEY column
     * from which the key list is built.
     */
    private final EpbTableModel epbTableModel;
    /**
     * Passed unchanged, together with the values array, to every detail application this object
     * opens.
     */
    private final String[] preparedInjectColumnNames;
    private final Object[] preparedInjectColumnValues;
    
    /**
     * Stored under ACTION_COMMAND_KEY on the matching action and compared against the event's
     * command in actionPerformed.
     */
    public static final String ADD_ACTION_COMMAND = "ADD_ACTION_COMMAND";
    public static final String EDIT_ACTION_COMMAND = "EDIT_ACTION_COMMAND";
    public static final String DELETE_ACTION_COMMAND = "DELETE_ACTION_COMMAND";
    public static final String VIEW_ACTION_COMMAND = "VIEW_ACTION_COMMAND";

    /**
     * Wraps doAdd in an action using add.gif as both its small and large icon. Any throwable while
     * building it, such as a missing icon resource, is logged and shown, and null is returned, so
     * callers must handle a null action.
     */
    public Action getAddAction() {
        try {
            Action addAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doAdd();
                }
            };
            final Icon icon = new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/epbaba/resources/add.gif"));
            addAction.putValue(Action.SMALL_ICON, icon);
            addAction.putValue(Action.LARGE_ICON_KEY, icon);
            addAction.putValue(Action.ACTION_COMMAND_KEY, ADD_ACTION_COMMAND);
            return addAction;
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
        return null;
    }

    /**
     * Same construction as getAddAction, but with edit.gif and doEdit.
     */
    public Action getEditAction() {
        try {
            Action editAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doEdit();
                }
            };
            final Icon icon = new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/epbaba/resources/edit.gif"));
            editAction.putValue(Action.SMALL_ICON,icon);
            editAction.putValue(Action.LARGE_ICON_KEY,icon);
            editAction.putValue(Action.ACTION_COMMAND_KEY, EDIT_ACTION_COMMAND);
            return editAction;
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
        return null;
    }
    
    /**
     * Same construction as getAddAction, but with delete.gif and doDelete.
     */
    public Action getDeleteAction() {
        try {
            Action deleteAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doDelete();
                }
            };
            final Icon icon = new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/epbaba/resources/delete.gif"));
            deleteAction.putValue(Action.SMALL_ICON, icon);
            deleteAction.putValue(Action.LARGE_ICON_KEY, icon);
            deleteAction.putValue(Action.ACTION_COMMAND_KEY, DELETE_ACTION_COMMAND);
            return deleteAction;
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
        return null;
    }

    /**
     * Same construction as getAddAction, but with view.gif and doView.
     */
    public Action getViewAction() {
        try {
            Action viewAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doView();
                }
            };
            final Icon icon = new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/epbaba/resources/view.gif"));
            viewAction.putValue(Action.SMALL_ICON, icon);
            viewAction.putValue(Action.LARGE_ICON_KEY, icon);
            viewAction.putValue(Action.ACTION_COMMAND_KEY, VIEW_ACTION_COMMAND);
            return viewAction;
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
        return null;
    }
    
    /**
     * Dispatches by action command so this object can also serve components that carry one of the
     * four command strings. Any other command, including null, is ignored because the constant is
     * on the left of equals.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (ADD_ACTION_COMMAND.equals(actionEvent.getActionCommand())) {
            doAdd();
        } else if (EDIT_ACTION_COMMAND.equals(actionEvent.getActionCommand())) {
            doEdit();
        } else if (DELETE_ACTION_COMMAND.equals(actionEvent.getActionCommand())) {
            doDelete();
        } else if (VIEW_ACTION_COMMAND.equals(actionEvent.getActionCommand())) {
            doView();
        }
    }

    /**
     * Returns true only when exactly one row is selected. With zero or several rows it shows
     * MSG_ID_9 and returns false. A throwable is reported and also gives false.
     */
    private boolean checkSelection(JTable table) {
        try {
            if (table.getSelectedRowCount() != 1) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(),
                        "EPBABA",
                        MasterFunctionModule.class.getSimpleName(),
                        "MSG_ID_9",
                        MSG_ID_9,
                        null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return false;
            } else {
                return true;                
            }
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
        return false;
    }

    /**
     * Copies the home variable into the static LATEST_APPLICATION_HOME_VARIABLE before
     * newInstance, so those settings are already in place when the detail application's
     * constructor runs. A null class ends the call with no dialog and no table refresh.
     */
    private void showDetailDialog(List entityInstanceList, int initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState initialActionState) {
        try {
            AbstractDetailEpbApplication detailEpbApplication = null;
            EpbBeansUtility.copyContent(applicationHomeVariable, AbstractDetailEpbApplication.LATEST_APPLICATION_HOME_VARIABLE);
            detailEpbApplication = (AbstractDetailEpbApplication) (detailEpbApplicationClass == null ? null : detailEpbApplicationClass.newInstance());
            if (detailEpbApplication == null) {
                return;
            }
            detailEpbApplication.setInjectColumnNames(preparedInjectColumnNames);
            detailEpbApplication.setInjectColumnValues(preparedInjectColumnValues);
            // For add the list is empty and the position is 0. For edit and view it is every
            // REC_KEY in model order plus the selected model index; for example, keys [101, 205,
            // 330] with model row 1 start the dialog on 205.
            detailEpbApplication.prepare(entityClass, entityInstanceList, initialPosition, initialActionState, null);
            detailEpbApplication.setLocationRelativeTo(null);
            detailEpbApplication.setVisible(true);
            // Runs once setVisible returns and tells the table's listeners that every row may have
            // changed, so the view is redrawn from the model's current data.
            epbTableModel.fireTableDataChanged();
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Only the NEW privilege for the home user, location and application code is checked. No
     * selection is needed.
     */
    private void doAdd() {
        try {
            if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(),
                    applicationHomeVariable.getHomeLocId(),
                    applicationHomeVariable.getHomeAppCode(),
                    "NEW")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(),
                        "EPBABA",
                        MasterFunctionModule.class.getSimpleName(),
                        "MSG_ID_1",
                        MSG_ID_1,
                        null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            // Starts the detail dialog with no records in the NEW state.
            showDetailDialog(new ArrayList(), 0, RecordNavigationToolBar.RecordNavigationToolBarActionState.NEW);
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * The order is privilege, then selection, then a fresh lookup of the entity, then the
     * system-record check. Each failing step shows a message or returns silently before any dialog
     * opens.
     */
    private void doEdit() {
        try {
            if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(), applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeAppCode(), "EDIT")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", MasterFunctionModule.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            if (!checkSelection(epbTableModel.getTable())) {
                return;
            }
            // Converts the selected view row to a model row because sorting or filtering can
            // reorder the view, while the key list follows model order. For example, if view row 0
            // shows model row 2, the position is 2.
            int position = epbTableModel.getTable().convertRowIndexToModel(epbTableModel.getTable().getSelectedRow());
            List recKeyList = getRecKeyList();
            // The entity is reloaded by its BigDecimal key. A null result ends the edit without a
            // message.
            Object entityInstance = EpbApplicationUtility.findEntityBeanWithRecKey(entityClass, (BigDecimal) recKeyList.get(position));
            if (entityInstance == null) {
                return;
            }
            Character sysFlg = (Character) EpbBeansUtility.parse(entityInstance, "sysFlg", false);
            // A record whose sysFlg is 'Y' can be edited only when the application setting
            // ALLOWCHGSYS is "Y". A null sysFlg is treated as an ordinary record.
            if (sysFlg != null && sysFlg.equals('Y') && !"Y".equals(EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "ALLOWCHGSYS"))) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", MasterFunctionModule.class.getSimpleName(), "MSG_ID_3", MSG_ID_3, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            showDetailDialog(recKeyList, position, RecordNavigationToolBar.RecordNavigationToolBarActionState.EDIT);
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Runs the same privilege, selection and lookup steps as doEdit. A sysFlg of 'Y' blocks
     * deletion with no setting to override it, and the user must confirm before the web service is
     * called.
     */
    private void doDelete() {
        try {
            if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(), applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeAppCode(), "DELETE")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", MasterFunctionModule.class.getSimpleName(), "MSG_ID_4", MSG_ID_4, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            if (!checkSelection(epbTableModel.getTable())) {
                return;
            }
            int position = epbTableModel.getTable().convertRowIndexToModel(epbTableModel.getTable().getSelectedRow());
            Object entityInstance = EpbApplicationUtility.findEntityBeanWithRecKey(entityClass, (BigDecimal) getRecKeyList().get(position));
            if (entityInstance == null) {
                return;
            }
            Character sysFlg = (Character) EpbBeansUtility.parse(entityInstance, "sysFlg", false);
            if (sysFlg != null && sysFlg.equals('Y')) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", MasterFunctionModule.class.getSimpleName(), "MSG_ID_5", MSG_ID_5, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", MasterFunctionModule.class.getSimpleName(), "MSG_ID_6", MSG_ID_6, "Delete");
            // Any answer other than Yes, including closing the dialog, cancels without contacting
            // the service.
            if (JOptionPane.showConfirmDialog(EpbSharedObjects.getShellFrame(), msg.getMsg(), msg.getMsgTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // The delete request carries the table name, record key and timestamp parsed from the
            // freshly loaded entity, along with the home charset, site number and user id.
            ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeDelete(applicationHomeVariable.getHomeCharset(), EpbSharedObjects.getSiteNum(), applicationHomeVariable.getHomeUserId(),
                    EpbBeansUtility.parseTableAnnotation(entityInstance), EpbBeansUtility.parseRecKey(entityInstance), EpbBeansUtility.parseTimeStamp(entityInstance));
            // A null reply is reported as a failure to reach the web service, and the table is
            // left unchanged.
            if (returnValueManager == null) {
                msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", MasterFunctionModule.class.getSimpleName(), "MSG_ID_7", MSG_ID_7, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            // Any message id other than "OK" shows the formatted reply and keeps the row. getMsgID
            // is assumed to be non-null here, otherwise the catch below reports it.
            if (!returnValueManager.getMsgID().equals("OK")) {
                EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                return;
            }
            // The row is removed from the table model at the model index only when the local
            // entity removal reports success.
            if (EpbApplicationUtility.removeEntityBeanWithRecKey(Arrays.asList(entityInstance))) {
                epbTableModel.removeRow(position);
            }
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Requires no privilege check, only a single selected row, and opens the dialog in the VIEW
     * state.
     */
    private void doView() {
        try {
            if (checkSelection(epbTableModel.getTable())) {
                int position = epbTableModel.getTable().convertRowIndexToModel(epbTableModel.getTable().getSelectedRow());
                showDetailDialog(getRecKeyList(), position, RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW);
            }
        } catch (Throwable t) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Builds one BigDecimal per model row from the string form of that row's REC_KEY value, so
     * index i matches model row i; for example, a value of 42 becomes BigDecimal 42. A missing
     * REC_KEY or a non-numeric value throws, and the calling operation's catch reports it.
     */
    private List getRecKeyList() {
        List recKeyList = new ArrayList();
        for (int i = 0; i < epbTableModel.getRowCount(); i++) {
            recKeyList.add(new BigDecimal(epbTableModel.getColumnToValueMapping(i).get("REC_KEY").toString()));
        }
        return recKeyList;
    }
    
    /**
     * Only stores its arguments, with no validation. A null table model or home variable surfaces
     * later as a reported exception when an action runs.
     */
    public MasterFunctionModuleActionMaker(
            ApplicationHomeVariable applicationHomeVariable,                 
            Class detailEpbApplicationClass, 
            Class entityClass,
            EpbTableModel epbTableModel,
            String[] preparedInjectColumnNames,
            Object[] preparedInjectColumnValues
            ) {
        this.applicationHomeVariable = applicationHomeVariable;
        this.detailEpbApplicationClass = detailEpbApplicationClass;
        this.entityClass = entityClass;
        this.epbTableModel = epbTableModel;
        this.preparedInjectColumnNames = preparedInjectColumnNames;
        this.preparedInjectColumnValues = preparedInjectColumnValues;
    }

}
