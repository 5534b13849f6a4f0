/*
 * Connects a master record table and its toolbar to querying, paging and record actions (new,
 * edit, delete, view, export, find). The constructor stores the shared entity list, table and
 * toolbar, sets up a QueryModule with the default where and order-by columns, and registers this
 * object as the toolbar's action and pagination listener. Toolbar signals, popup menu items and
 * double-clicks lead to the do- action methods; new, edit and view open a detail application over
 * the same shared list at a model row index. Queries clear that list, reset sorting and the page
 * index, then refill it from the QueryModule result. Paging reuses the query string and parameters
 * the QueryModule cached, so it does nothing until a query has run. The query, paging and action
 * methods catch any Throwable, log it at the global level and show it, instead of throwing it to
 * callers.
 */
package com.solrolin.epbaba.module;

import com.epb.ap.ReturnValueManager;
import com.epb.pst.entity.EpMsg;
import com.solrolin.epbaba.AbstractDetailEpbApplication;
import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmft.event.MasterFileToolBarEvent;
import com.solrolin.epbmft.event.MasterFileToolBarListener;
import com.solrolin.epbmft.event.PaginationSupportListener;
import com.solrolin.epbmft.ui.MasterFileToolBar;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.internal.ProgressDialog;
import com.solrolin.epbtls.internal.ProgressDialog2;
import com.solrolin.epbtls.internal.TableMenu;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingx.JXTable;

public class MasterFunctionModule implements MasterFileToolBarListener, PaginationSupportListener {

    /**
     * Default message texts. Each is passed, together with its own constant name as key, to
     * EpbCommonQueryUtility.getMessage under module EPBABA and the runtime class's simple name. A
     * subclass therefore looks messages up under its own name, and the text shown is whatever
     * getMessage returns.
     */
    public final static String MSG_ID_1 = "No Privilege";
    public final static String MSG_ID_2 = "No Privilege";
    public final static String MSG_ID_3 = "You can not edit system controlled record";
    public final static String MSG_ID_4 = "No Privilege";
    public final static String MSG_ID_5 = "You can not delete system controlled record";
    public final static String MSG_ID_6 = "Confirm Delete?";
    public final static String MSG_ID_7 = "Error talking to web service";
    public final static String MSG_ID_8 = "No Privilege";
    public final static String MSG_ID_9 = "Please select a record";
    private static String lastPath = null;

    /**
     * Routes a toolbar signal to the matching action. Any signal other than these seven is ignored
     * here; PREVIOUS and NEXT reach paginationSupportEventReceived instead. Exceptions from an
     * action are logged and shown, not passed back to the toolbar.
     */
    @Override
    public void masterFileToolBarEventReceived(MasterFileToolBarEvent evt) {
        try {
            if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.NEW)) {
                doNew();
            } else if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.EDIT)) {
                doEdit();
            } else if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.DELETE)) {
                doDelete();
            } else if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.VIEW)) {
                doView();
            } else if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.EXPORT)) {
                doExport();
            } else if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.FIND)) {
                doFind();
            } else if (evt.getMasterFileToolBarActionSignal().equals(MasterFileToolBar.MasterFileToolBarActionSignal.TRANSFER)) {
                doTransfer();
            }
        } catch (Throwable thx) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    @Override
    public boolean paginationSupportEventReceived(MasterFileToolBarEvent evt) {
        try {
            if (MasterFileToolBar.MasterFileToolBarActionSignal.PREVIOUS.equals(evt.getMasterFileToolBarActionSignal())) {
                return nextPage(false);
            } else if (MasterFileToolBar.MasterFileToolBarActionSignal.NEXT.equals(evt.getMasterFileToolBarActionSignal())) {
                return nextPage(true);
            } else {
                return false;
            }
        } catch (Throwable thx) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
            return false;
        }
    }
    /**
     * Holds the criteria, the order-by settings, the last cached query string and parameters, and
     * the result list. All the query, paging and export paths read from or write to this object.
     */
    protected QueryModule queryModule = new QueryModule();
    protected Class controlledEntityClass;
    /**
     * The list the table shows. Queries clear and refill it in place rather than replacing it. The
     * detail application receives this same instance, and delete removes entries from it.
     */
    protected List controlledEntityInstanceList;
    protected JXTable controlledTable;
    protected MasterFileToolBar controlledMasterFileToolBar;
    protected Class controlledDetailEpbApplicationClass;
    protected BindingGroup controlledBindingGroup;
    protected ApplicationHomeVariable controlledApplicationHomeVariable;
    /**
     * Column names and values handed to each new detail application before prepare. They come from
     * the constructor's sendOut arguments.
     */
    protected String[] controlledPreparedInjectColumnNames;
    protected Object[] controlledPreparedInjectColumnValues;
    /**
     * When non-null, these replace the QueryModule's order-by columns and orderings on each
     * criteria query. When null, the query module's original order-by is restored, so clearing an
     * override takes effect on the next query.
     */
    protected String[] overridenOrderByClauseColumnNames = null;
    protected AbstractMasterEpbApplication.Ordering[] overridenOrderByClauseColumnOrderings = null;
    /**
     * Gate the matching actions, the popup menu items and the detail application's buttons.
     * Transfer starts disabled; the others start enabled.
     */
    protected boolean newActionEnabled = true;
    protected boolean editActionEnabled = true;
    protected boolean viewActionEnabled = true;
    protected boolean deleteActionEnabled = true;
    protected boolean transferActionEnabled = false;
    /**
     * Passed to the detail application's prepare. No code here assigns it, so it stays null unless
     * a subclass sets it.
     */
    protected Object referencingEntityInstance;

    /**
     * Delegates to the full constructor with null where-clause nullabilities.
     */
    public MasterFunctionModule(ApplicationHomeVariable applicationHomeVariable, Class entityClass, List entityInstanceList, JXTable table, MasterFileToolBar masterFileToolBar, Class detailEpbApplicationClass, BindingGroup bindingGroup, String[] defaultWhereClauseColumnNames, Object[] defaultWhereClauseColumnValues, String[] orderByClauseColumnNames, AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings, String[] sendOutColumnNames, Object[] sendOutColumnValues) {
        this(applicationHomeVariable, entityClass, entityInstanceList, table, masterFileToolBar, detailEpbApplicationClass, bindingGroup, defaultWhereClauseColumnNames, defaultWhereClauseColumnValues, null, orderByClauseColumnNames, orderByClauseColumnOrderings, sendOutColumnNames, sendOutColumnValues);
    }

    /**
     * Any Throwable during setup is logged and shown rather than thrown. In that case the object
     * can come back only partly wired, for example without the table mouse listener.
     */
    public MasterFunctionModule(ApplicationHomeVariable applicationHomeVariable, Class entityClass, List entityInstanceList, JXTable table, MasterFileToolBar masterFileToolBar, Class detailEpbApplicationClass, BindingGroup bindingGroup, String[] defaultWhereClauseColumnNames, Object[] defaultWhereClauseColumnValues, boolean[] defaultWhereClauseColumnNullabilities, String[] orderByClauseColumnNames, AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings, String[] sendOutColumnNames, Object[] sendOutColumnValues) {
        try {
            controlledEntityClass = entityClass;
            controlledApplicationHomeVariable = applicationHomeVariable;
            controlledEntityInstanceList = entityInstanceList;
            controlledTable = table;
            controlledMasterFileToolBar = masterFileToolBar;
            controlledDetailEpbApplicationClass = detailEpbApplicationClass;
            controlledBindingGroup = bindingGroup;
            controlledPreparedInjectColumnNames = sendOutColumnNames;
            controlledPreparedInjectColumnValues = sendOutColumnValues;

            // The where and order-by settings go to the QueryModule here. The order-by given here
            // is what queryWithCriterias restores when no override is set.
            queryModule.setEntityClass(controlledEntityClass);
            queryModule.setDefaultWhereClauseColumnNames(defaultWhereClauseColumnNames);
            queryModule.setDefaultWhereClauseColumnValues(defaultWhereClauseColumnValues);
            queryModule.setDefaultWhereClauseColumnNullabilities(defaultWhereClauseColumnNullabilities);
            queryModule.setOrderByClauseColumnNames(orderByClauseColumnNames);
            queryModule.setOrderByClauseColumnOrderings(orderByClauseColumnOrderings);

            // Listeners are registered only when a toolbar is given. The query methods and the
            // action-enabled setters, however, call the toolbar without a null check, so they need
            // one.
            if (controlledMasterFileToolBar != null) {
                controlledMasterFileToolBar.addMasterFileToolBarListener(this);
                controlledMasterFileToolBar.setPaginationSupportListener(this);
                controlledMasterFileToolBar.getPrintButton().setVisible(false);
                controlledMasterFileToolBar.getCopyButton().setVisible(false);
                controlledMasterFileToolBar.getDuplicateButton().setVisible(false);
                controlledMasterFileToolBar.getTransferButton().setVisible(false);
                controlledMasterFileToolBar.getSynchronizeButton().setVisible(false);
            }
            // Adds mouse handling to the table: double-click to view, and a right-click style
            // popup menu of actions.
            controlledTable.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent evt) {
                    // While the table is disabled, clicks and popup triggers are ignored.
                    if (!controlledTable.isEnabled()) {
                        return;
                    }
                    // Views only when the click is a double click, exactly one row is selected,
                    // and the click landed on a row. A double click on empty space below the rows
                    // does nothing, even if a row is still selected.
                    if (evt.getClickCount() >= 2 && controlledTable.getSelectedRowCount() == 1 && controlledTable.rowAtPoint(evt.getPoint()) != -1) {
                        doView();
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    if (!controlledTable.isEnabled()) {
                        return;
                    }
                    // The popup is checked on both press and release because Swing platforms
                    // differ in which of the two events reports isPopupTrigger.
                    if (e.isPopupTrigger()) {
                        showMasterFileTableMenu(e);
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (!controlledTable.isEnabled()) {
                        return;
                    }
                    if (e.isPopupTrigger()) {
                        showMasterFileTableMenu(e);
                    }
                }

                private void showMasterFileTableMenu(MouseEvent e) {
                    Point point = e.getPoint();
                    // A click outside any row shows no menu. Otherwise the row under the pointer
                    // becomes the sole selection, so edit, delete and view act on that row rather
                    // than on an earlier selection.
                    int rowIndex = controlledTable.rowAtPoint(point);
                    if (rowIndex == -1) {
                        return;
                    } else {
                        controlledTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    }

                    // A fresh menu with new listeners is built on every popup, so no listeners
                    // pile up on a shared menu.
                    TableMenu masterFileTableMenu = new TableMenu();
                    masterFileTableMenu.getNewMenuItem().addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doNew();
                        }
                    });
                    masterFileTableMenu.getEditMenuItem().addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doEdit();
                        }
                    });
                    masterFileTableMenu.getDeleteMenuItem().addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doDelete();
                        }
                    });
                    masterFileTableMenu.getViewMenuItem().addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doView();
                        }
                    });
                    masterFileTableMenu.getExportMenuItem().addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            doExport();
                        }
                    });
                    // Only new, edit, view and delete follow the action flags. Export stays
                    // enabled here and relies on the privilege check inside doExport.
                    masterFileTableMenu.getNewMenuItem().setEnabled(newActionEnabled);
                    masterFileTableMenu.getEditMenuItem().setEnabled(editActionEnabled);
                    masterFileTableMenu.getViewMenuItem().setEnabled(viewActionEnabled);
                    masterFileTableMenu.getDeleteMenuItem().setEnabled(deleteActionEnabled);

                    masterFileTableMenu.show(controlledTable, e.getX(), e.getY());
                }
            });
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    public ApplicationHomeVariable getControlledApplicationHomeVariable() {
        return controlledApplicationHomeVariable;
    }

    public void setControlledApplicationHomeVariable(ApplicationHomeVariable controlledApplicationHomeVariable) {
        this.controlledApplicationHomeVariable = controlledApplicationHomeVariable;
    }

    public BindingGroup getControlledBindingGroup() {
        return controlledBindingGroup;
    }

    public void setControlledBindingGroup(BindingGroup controlledBindingGroup) {
        this.controlledBindingGroup = controlledBindingGroup;
    }

    public Class getControlledDetailEpbApplicationClass() {
        return controlledDetailEpbApplicationClass;
    }

    public void setControlledDetailEpbApplicationClass(Class controlledDetailEpbApplicationClass) {
        this.controlledDetailEpbApplicationClass = controlledDetailEpbApplicationClass;
    }

    public Class getControlledEntityClass() {
        return controlledEntityClass;
    }

    public void setControlledEntityClass(Class controlledEntityClass) {
        this.controlledEntityClass = controlledEntityClass;
    }

    public List getControlledEntityInstanceList() {
        return controlledEntityInstanceList;
    }

    public void setControlledEntityInstanceList(List controlledEntityInstanceList) {
        this.controlledEntityInstanceList = controlledEntityInstanceList;
    }

    public MasterFileToolBar getControlledMasterFileToolBar() {
        return controlledMasterFileToolBar;
    }

    public void setControlledMasterFileToolBar(MasterFileToolBar controlledMasterFileToolBar) {
        this.controlledMasterFileToolBar = controlledMasterFileToolBar;
    }

    public String[] getControlledPreparedInjectColumnNames() {
        return controlledPreparedInjectColumnNames;
    }

    public void setControlledPreparedInjectColumnNames(String[] controlledPreparedInjectColumnNames) {
        this.controlledPreparedInjectColumnNames = controlledPreparedInjectColumnNames;
    }

    public Object[] getControlledPreparedInjectColumnValues() {
        return controlledPreparedInjectColumnValues;
    }

    public void setControlledPreparedInjectColumnValues(Object[] controlledPreparedInjectColumnValues) {
        this.controlledPreparedInjectColumnValues = controlledPreparedInjectColumnValues;
    }

    public JXTable getControlledTable() {
        return controlledTable;
    }

    public void setControlledTable(JXTable controlledTable) {
        this.controlledTable = controlledTable;
    }

    public String[] getOverridenOrderByClauseColumnNames() {
        return overridenOrderByClauseColumnNames;
    }

    public void setOverridenOrderByClauseColumnNames(String[] overridenOrderByClauseColumnNames) {
        this.overridenOrderByClauseColumnNames = overridenOrderByClauseColumnNames;
    }

    public AbstractMasterEpbApplication.Ordering[] getOverridenOrderByClauseColumnOrderings() {
        return overridenOrderByClauseColumnOrderings;
    }

    public void setOverridenOrderByClauseColumnOrderings(AbstractMasterEpbApplication.Ordering[] overridenOrderByClauseColumnOrderings) {
        this.overridenOrderByClauseColumnOrderings = overridenOrderByClauseColumnOrderings;
    }

    /**
     * Runs the criteria query without a progress dialog.
     */
    public void queryWithCriterias() {
        queryWithCriterias(false);
    }

    /**
     * Runs the QueryModule criteria query and refills the shared list. With showProgress, the work
     * runs on a separate thread registered with a ProgressDialog. Without it, the work runs on the
     * calling thread. The two paths filter where-clause values differently, as noted at each loop.
     */
    public void queryWithCriterias(boolean showProgress) {
        try {
            if (showProgress) {
                // The indeterminate bar is used because no count of work is known in advance. The
                // label text changes as each stage starts.
                final ProgressDialog progressDialog = new ProgressDialog("Query");
                progressDialog.getProgressBar().setIndeterminate(true);
                progressDialog.setLocationRelativeTo(null);
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progressDialog.getLabel().setText("Cleaning UI");
                            // The list is cleared, sorting reset and the page index reset before
                            // querying. If the query then fails, the table is left empty rather
                            // than showing stale rows.
                            controlledEntityInstanceList.clear();
                            controlledTable.resetSortOrder();
                            controlledMasterFileToolBar.resetCurrentPageIndex();
                            // Reapplies the override, or the original order-by from the
                            // constructor, on every call, so a changed or cleared override takes
                            // effect on this query.
                            if (overridenOrderByClauseColumnNames != null) {
                                queryModule.setOrderByClauseColumnNames(overridenOrderByClauseColumnNames);
                            } else {
                                queryModule.setOrderByClauseColumnNames(queryModule.getOriginalOrderByClauseColumnNames());
                            }
                            if (overridenOrderByClauseColumnOrderings != null) {
                                queryModule.setOrderByClauseColumnOrderings(overridenOrderByClauseColumnOrderings);
                            } else {
                                queryModule.setOrderByClauseColumnOrderings(queryModule.getOriginalOrderByClauseColumnOrderings());
                            }

                            // This path drops entries whose value is null or an empty String and
                            // keeps every other value, with its name at the same index. Example:
                            // names [A,B,C] with values ["x","",null] keep only A="x".
                            ArrayList<String> assembledWhereClauseColumnNames = new ArrayList<String>();
                            ArrayList<Object> assembledWhereClauseColumnValues = new ArrayList<Object>();
                            for (int i = 0; i < queryModule.getAssembledWhereClauseColumnValues().length; i++) {
                                Object object = queryModule.getAssembledWhereClauseColumnValues()[i];
                                if (object != null) {
                                    if (!(object instanceof String) || ((String) object).length() != 0) {
                                        assembledWhereClauseColumnNames.add(queryModule.getAssembledWhereClauseColumnNames()[i]);
                                        assembledWhereClauseColumnValues.add(object);
                                    }
                                }
                            }
                            // The query module's arrays are replaced only when at least one entry
                            // was dropped. Since the lists keep the original order, names and
                            // values stay paired by index.
                            if (assembledWhereClauseColumnNames.size() != queryModule.getAssembledWhereClauseColumnValues().length) {
                                String[] assembledWhereClauseColumnNamesArray = new String[assembledWhereClauseColumnNames.size()];
                                assembledWhereClauseColumnNames.toArray(assembledWhereClauseColumnNamesArray);
                                queryModule.setAssembledWhereClauseColumnNames(assembledWhereClauseColumnNamesArray);
                                queryModule.setAssembledWhereClauseColumnValues(assembledWhereClauseColumnValues.toArray());
                            }

                            progressDialog.getLabel().setText("Querying");
                            queryModule.queryWithCriterias();
                            // Rows are added only for a non-null, non-empty result. Otherwise the
                            // list stays empty from the clear above.
                            if (queryModule.getResultList() != null && queryModule.getResultList().size() != 0) {
                                progressDialog.getLabel().setText("Pushing to UI");
                                controlledEntityInstanceList.addAll(queryModule.getResultList());
                            }
                        } catch (Throwable thx) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
                            EpbExceptionMessenger.showExceptionMessage(thx);
                        } finally {
                            progressDialog.dispose();
                        }
                    }
                });
                // The thread is handed to the dialog rather than started here. Showing the dialog
                // comes after the registration.
                progressDialog.registerThread(thread);

                progressDialog.setVisible(true);
            } else {
                // Same steps as the progress path, run on the calling thread with no status
                // labels.
                controlledEntityInstanceList.clear();
                controlledTable.resetSortOrder();
                controlledMasterFileToolBar.resetCurrentPageIndex();
                if (overridenOrderByClauseColumnNames != null) {
                    queryModule.setOrderByClauseColumnNames(overridenOrderByClauseColumnNames);
                } else {
                    queryModule.setOrderByClauseColumnNames(queryModule.getOriginalOrderByClauseColumnNames());
                }
                if (overridenOrderByClauseColumnOrderings != null) {
                    queryModule.setOrderByClauseColumnOrderings(overridenOrderByClauseColumnOrderings);
                } else {
                    queryModule.setOrderByClauseColumnOrderings(queryModule.getOriginalOrderByClauseColumnOrderings());
                }

                ArrayList<String> assembledWhereClauseColumnNames = new ArrayList<String>();
                ArrayList<Object> assembledWhereClauseColumnValues = new ArrayList<Object>();
                // This path keeps null values and drops only empty Strings. Example: names [A,B,C]
                // with values ["x","",null] keep A="x" and C=null.
                for (int i = 0; i < queryModule.getAssembledWhereClauseColumnValues().length; i++) {
                    Object object = queryModule.getAssembledWhereClauseColumnValues()[i];
                    if (object == null || !(object instanceof String) || ((String) object).length() != 0) {
                        assembledWhereClauseColumnNames.add(queryModule.getAssembledWhereClauseColumnNames()[i]);
                        assembledWhereClauseColumnValues.add(object);
                    }
                }
                if (assembledWhereClauseColumnNames.size() != queryModule.getAssembledWhereClauseColumnValues().length) {
                    String[] assembledWhereClauseColumnNamesArray = new String[assembledWhereClauseColumnNames.size()];
                    assembledWhereClauseColumnNames.toArray(assembledWhereClauseColumnNamesArray);
                    queryModule.setAssembledWhereClauseColumnNames(assembledWhereClauseColumnNamesArray);
                    queryModule.setAssembledWhereClauseColumnValues(assembledWhereClauseColumnValues.toArray());
                }

                queryModule.queryWithCriterias();
                if (queryModule.getResultList() != null && queryModule.getResultList().size() != 0) {
                    controlledEntityInstanceList.addAll(queryModule.getResultList());
                }
            }
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    public QueryModule getQueryModule() {
        return queryModule;
    }

    public void setQueryModule(QueryModule queryModule) {
        this.queryModule = queryModule;
    }

    /**
     * Runs a caller-supplied query string and parameters without a progress dialog.
     */
    public void query(String queryString, List<Object> parameterList) {
        query(queryString, parameterList, false);
    }

    /**
     * Unlike queryWithCriterias, this path leaves the where and order-by settings alone and passes
     * the query string straight to the QueryModule. The QueryModule's cached query is what paging
     * and export later reuse.
     */
    public void query(final String queryString, final List<Object> parameterList, boolean showProgress) {
        try {
            if (showProgress) {
                final ProgressDialog progressDialog = new ProgressDialog("Querying");
                progressDialog.getProgressBar().setIndeterminate(true);
                progressDialog.setLocationRelativeTo(null);
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progressDialog.getLabel().setText("Cleaning UI");
                            controlledEntityInstanceList.clear();
                            controlledTable.resetSortOrder();
                            controlledMasterFileToolBar.resetCurrentPageIndex();
                            progressDialog.getLabel().setText("Querying");
                            // The page index is read right after the reset, so the query is given
                            // the index the toolbar reports after resetting.
                            queryModule.query(queryString, parameterList, controlledMasterFileToolBar.getCurrentPageIndex());
                            if (queryModule.getResultList() != null && queryModule.getResultList().size() != 0) {
                                progressDialog.getLabel().setText("Pushing to UI");
                                controlledEntityInstanceList.addAll(queryModule.getResultList());
                            }
                        } catch (Throwable thx) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
                            EpbExceptionMessenger.showExceptionMessage(thx);
                        } finally {
                            progressDialog.dispose();
                        }
                    }
                });
                progressDialog.registerThread(thread);

                progressDialog.setVisible(true);
            } else {
                controlledEntityInstanceList.clear();
                controlledTable.resetSortOrder();
                controlledMasterFileToolBar.resetCurrentPageIndex();
                queryModule.query(queryString, parameterList, controlledMasterFileToolBar.getCurrentPageIndex());
                if (queryModule.getResultList() != null && queryModule.getResultList().size() != 0) {
                    controlledEntityInstanceList.addAll(queryModule.getResultList());
                }
            }
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Opens the detail application in NEW state at position 0 once the flag and the NEW privilege
     * (user, location, app code) pass. No table selection is needed.
     */
    protected void doNew() {
        try {
            if (!newActionEnabled) {
                return;
            }
            if (!EpbApplicationUtility.checkPrivilege(controlledApplicationHomeVariable.getHomeUserId(), controlledApplicationHomeVariable.getHomeLocId(), controlledApplicationHomeVariable.getHomeAppCode(), "NEW")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_1", MSG_ID_1, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            showDetailDialog(0, RecordNavigationToolBar.RecordNavigationToolBarActionState.NEW);
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Needs the flag, the EDIT privilege and exactly one selected row, in that order. Each failed
     * check either returns quietly (flag) or shows a message and returns.
     */
    protected void doEdit() {
        try {
            if (!editActionEnabled) {
                return;
            }
            if (!EpbApplicationUtility.checkPrivilege(controlledApplicationHomeVariable.getHomeUserId(), controlledApplicationHomeVariable.getHomeLocId(), controlledApplicationHomeVariable.getHomeAppCode(), "EDIT")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            if (!checkSelection()) {
                return;
            }
            // The selected view row is converted to a model row before indexing the list, because
            // sorting reorders only the view. Example: if sorting shows model row 4 at view row 0,
            // selecting the top row edits list element 4.
            int initialPosition = controlledTable.convertRowIndexToModel(controlledTable.getSelectedRow());
            Character sysFlg = (Character) EpbBeansUtility.parse(controlledEntityInstanceList.get(initialPosition), "sysFlg", false);
            // A record whose sysFlg is 'Y' can be edited only when the app setting ALLOWCHGSYS is
            // exactly "Y". A missing setting blocks the edit. A null sysFlg puts no limit on the
            // edit.
            if (sysFlg != null && sysFlg.equals('Y')) {
                String setting = EpbCommonQueryUtility.getAppSetting(controlledApplicationHomeVariable, "ALLOWCHGSYS");
                if (!"Y".equals(setting)) {
                    EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_3", MSG_ID_3, null);
                    EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                    return;
                }
            }
            showDetailDialog(initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState.EDIT);
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Checks the flag, the DELETE privilege, the selection, the system flag and the user's
     * confirmation. It then deletes through the web service and finally removes the row locally.
     * Any failed step stops before the list is touched.
     */
    protected void doDelete() {
        try {
            if (!deleteActionEnabled) {
                return;
            }
            if (!EpbApplicationUtility.checkPrivilege(controlledApplicationHomeVariable.getHomeUserId(), controlledApplicationHomeVariable.getHomeLocId(), controlledApplicationHomeVariable.getHomeAppCode(), "DELETE")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_4", MSG_ID_4, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            if (!checkSelection()) {
                return;
            }
            int deletePosition = controlledTable.convertRowIndexToModel(controlledTable.getSelectedRow());
            // Unlike edit, no setting allows deleting a record whose sysFlg is 'Y'.
            Character sysFlg = (Character) EpbBeansUtility.parse(controlledEntityInstanceList.get(deletePosition), "sysFlg", false);
            if (sysFlg != null && sysFlg.equals('Y')) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_5", MSG_ID_5, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }

            // Unlike the other message lookups, this one passes "Delete" as the last getMessage
            // argument. The dialog's title comes from the message returned.
            EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_6", MSG_ID_6, "Delete");
            int selectedOption = JOptionPane.showConfirmDialog(EpbSharedObjects.getShellFrame(), msg.getMsg(), msg.getMsgTitle(), JOptionPane.YES_NO_OPTION);
            // Closing the dialog or choosing No both count as not confirmed.
            if (selectedOption != JOptionPane.YES_OPTION) {
                return;
            }

            Object objectToDelete = controlledEntityInstanceList.get(deletePosition);
            EpbWebServiceConsumer epbWebServiceConsumer = new EpbWebServiceConsumer();
            // The delete request carries the entity's table annotation, record key and time stamp,
            // read from the bean, plus the charset, site number and user id.
            ReturnValueManager returnValueManager = epbWebServiceConsumer.consumeDelete(controlledApplicationHomeVariable.getHomeCharset(), EpbSharedObjects.getSiteNum(), controlledApplicationHomeVariable.getHomeUserId(), EpbBeansUtility.parseTableAnnotation(objectToDelete), EpbBeansUtility.parseRecKey(objectToDelete), EpbBeansUtility.parseTimeStamp(objectToDelete));
            // A null reply is treated as a failed call to the web service. Any reply whose message
            // id is not "OK" is shown in formatted form. In both cases the row stays in the table.
            if (returnValueManager == null) {
                msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_7", MSG_ID_7, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            if (!returnValueManager.getMsgID().equals("OK")) {
                EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                return;
            }

            // After the server accepts the delete, the bean is also removed by record key locally.
            // The row leaves the shared list only when that removal reports true.
            if (EpbApplicationUtility.removeEntityBeanWithRecKey(Arrays.asList(objectToDelete))) {
                controlledEntityInstanceList.remove(objectToDelete);
            }
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Viewing needs only the flag and exactly one selected row; no privilege check is made.
     */
    protected void doView() {
        try {
            if (!viewActionEnabled) {
                return;
            }
            if (!checkSelection()) {
                return;
            }
            int initialPosition = controlledTable.convertRowIndexToModel(controlledTable.getSelectedRow());
            showDetailDialog(initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW);
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Needs the EXPORT privilege. Export uses the table binding found in the binding group, plus
     * the QueryModule's cached query string and parameters, so it follows the last query that ran
     * rather than the rows now visible.
     */
    protected void doExport() {
        try {
            if (!EpbApplicationUtility.checkPrivilege(controlledApplicationHomeVariable.getHomeUserId(), controlledApplicationHomeVariable.getHomeLocId(), controlledApplicationHomeVariable.getHomeAppCode(), "EXPORT")) {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_8", MSG_ID_8, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return;
            }
            JTableBinding tableBinding = (JTableBinding) EpbApplicationUtility.findBinding(controlledTable, controlledBindingGroup);
            EpbApplicationUtility.exportFullTableFromLocal(controlledTable, tableBinding, controlledEntityClass, controlledApplicationHomeVariable, queryModule.getCachedQueryString(), queryModule.getCachedParameterList());
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Invokes the table's own "find" action with a null event. If the table's action map has no
     * such action, nothing happens.
     */
    protected void doFind() {
        try {
            ActionListener actionListener = controlledTable.getActionMap().get("find");
            if (actionListener == null) {
                return;
            }
            actionListener.actionPerformed(null);
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }

    /**
     * Each of these setters stores the flag and enables or disables the matching toolbar button.
     * The flag also controls the popup menu and the detail application on later use.
     */
    public void setNewActionEnabled(boolean newActionEnabled) {
        this.newActionEnabled = newActionEnabled;
        controlledMasterFileToolBar.getNewButton().setEnabled(newActionEnabled);
    }

    public boolean isNewActionEnabled() {
        return newActionEnabled;
    }

    public void setEditActionEnabled(boolean editActionEnabled) {
        this.editActionEnabled = editActionEnabled;
        controlledMasterFileToolBar.getEditButton().setEnabled(editActionEnabled);
    }

    public boolean isEditActionEnabled() {
        return editActionEnabled;
    }

    public void setViewActionEnabled(boolean viewActionEnabled) {
        this.viewActionEnabled = viewActionEnabled;
        controlledMasterFileToolBar.getViewButton().setEnabled(viewActionEnabled);
    }

    public boolean isViewActionEnabled() {
        return viewActionEnabled;
    }

    public void setDeleteActionEnabled(boolean deleteActionEnabled) {
        this.deleteActionEnabled = deleteActionEnabled;
        controlledMasterFileToolBar.getDeleteButton().setEnabled(deleteActionEnabled);
    }

    public boolean isDeleteActionEnabled() {
        return deleteActionEnabled;
    }

    public void setTransferActionEnabled(boolean transferActionEnabled) {
        this.transferActionEnabled = transferActionEnabled;
        controlledMasterFileToolBar.getTransferButton().setEnabled(transferActionEnabled);
    }

    public boolean isTransferActionEnabled() {
        return transferActionEnabled;
    }

    protected void doTransfer() {
        //do nothing now
    }

    /**
     * Loads the page before or after the current one from the cached query. It returns true only
     * when that page had rows. This method does not change the toolbar's page index.
     */
    private boolean nextPage(final boolean forward) {
        try {
            // Until a query has cached both a query string and a parameter list, paging returns
            // false without a dialog.
            if (queryModule.getCachedQueryString() == null || queryModule.getCachedParameterList() == null) {
                return false;
            } else {
                // The work runs as a Callable registered with ProgressDialog2. Its Boolean result
                // is read from the dialog once setVisible returns.
                final ProgressDialog2<Boolean> progressDialog2 = new ProgressDialog2<Boolean>("Query");
                progressDialog2.getProgressBar().setIndeterminate(true);
                progressDialog2.registerCallable(new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        try {
                            String cachedQueryString = queryModule.getCachedQueryString();
                            List<Object> cachedParameterList = queryModule.getCachedParameterList();
                            int currentPageIndex = controlledMasterFileToolBar.getCurrentPageIndex();
                            // Turns the page into a starting row: first result = new page × page
                            // size. Example: current page 2, forward, page size 50 → new page 3,
                            // first result 150. Going back from page 0 gives -1 and first result
                            // -50.
                            int newPage = currentPageIndex + (forward ? 1 : -1);
                            int firstResult = newPage * EpbSharedObjects.getMaxLineNumberForPage();
                            progressDialog2.getLabel().setText("Querying");
                            // The shared list is cleared only when the new page has records. An
                            // empty page leaves the current rows on screen and returns false.
                            boolean recordsFound = queryModule.query(cachedQueryString, cachedParameterList, firstResult);
                            if (recordsFound) {
                                progressDialog2.getLabel().setText("Cleaning UI");
                                controlledEntityInstanceList.clear();
                                controlledTable.resetSortOrder();
                                progressDialog2.getLabel().setText("Pushing to UI");
                                controlledEntityInstanceList.addAll(queryModule.getResultList());
                            }
                            return recordsFound;
                        } catch (Throwable thx) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
                            EpbExceptionMessenger.showExceptionMessage(thx);
                            return false;
                        } finally {
                            // Disposed in finally, so the dialog closes whether the page loaded,
                            // was empty, or threw.
                            progressDialog2.dispose();
                        }
                    }
                });
                progressDialog2.setVisible(true);
                return progressDialog2.getReturnValue();
            }
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
            return false;
        }
    }

    /**
     * True only when exactly one row is selected. With zero or several rows selected, it shows the
     * select-a-record message and returns false.
     */
    private boolean checkSelection() {
        try {
            if (controlledTable.getSelectedRowCount() == 1) {
                return true;
            } else {
                EpMsg msg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", this.getClass().getSimpleName(), "MSG_ID_9", MSG_ID_9, null);
                EpbSimpleMessenger.showSimpleMessage(msg.getMsg());
                return false;
            }
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
            return false;
        }
    }

    /**
     * Creates a fresh detail application for each call and opens it on the shared list at the
     * given model position and action state. When no detail class is set, it returns without
     * showing anything.
     */
    private void showDetailDialog(int initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState initialActionState) {
        try {
            AbstractDetailEpbApplication abstractDetailEpbApplication = null;

            // The home variable is copied into the detail class's static
            // LATEST_APPLICATION_HOME_VARIABLE before the instance is created below.
            EpbBeansUtility.copyContent(controlledApplicationHomeVariable, AbstractDetailEpbApplication.LATEST_APPLICATION_HOME_VARIABLE);

            // newInstance needs a public no-argument constructor on the detail class. If the class
            // is not an AbstractDetailEpbApplication, the cast fails, and the error is logged and
            // shown.
            abstractDetailEpbApplication =
                    controlledDetailEpbApplicationClass == null ? null : (AbstractDetailEpbApplication) controlledDetailEpbApplicationClass.newInstance();

            if (abstractDetailEpbApplication == null) {
                return;
            } else {
                //Setting columns to inject before prepare
                abstractDetailEpbApplication.setInjectColumnNames(controlledPreparedInjectColumnNames);
                abstractDetailEpbApplication.setInjectColumnValues(controlledPreparedInjectColumnValues);

                // The detail application gets the shared list itself, not a copy, so its record
                // navigation works over the rows of the same list the table shows.
                abstractDetailEpbApplication.prepare(controlledEntityClass,
                        controlledEntityInstanceList, initialPosition,
                        initialActionState, referencingEntityInstance);
                // New, edit and delete flags are passed on, so an action disabled here stays
                // disabled in the detail application. The view flag is not passed.
                abstractDetailEpbApplication.setNewActionEnabled(newActionEnabled);
                abstractDetailEpbApplication.setEditActionEnabled(editActionEnabled);
                abstractDetailEpbApplication.setDeleteActionEnabled(deleteActionEnabled);
                abstractDetailEpbApplication.setLocationRelativeTo(null);
                abstractDetailEpbApplication.setVisible(true);
                Collections.copy(controlledEntityInstanceList, controlledEntityInstanceList);
            }
        } catch (Throwable thx) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), thx.getMessage(), thx);
            EpbExceptionMessenger.showExceptionMessage(thx);
        }
    }
}
