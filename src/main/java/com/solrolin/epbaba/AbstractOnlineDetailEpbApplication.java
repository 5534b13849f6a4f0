/*
 * Provides a modal dialog base that shows and edits one record at a time, taken from the selected
 * row of a table model and driven by a record navigation tool bar. installOnlineEditingButtons
 * adds view and edit buttons to a table tool bar, and each click creates a fresh instance of the
 * given subclass, copies home settings into it, points it at the table model and calls openDetail.
 * openDetail checks privilege and selection, converts every table row to an entity instance, and
 * passes the list and the selected model index to prepare, which registers the dialog as the tool
 * bar's listener. Each tool bar event then toggles editability, moves the UI bindings to the
 * current record, and writes the record back into the table row when editing returns to viewing.
 * Subclasses supply the binding source, binding group, availability controller and tool bar, and
 * postInit wires window closing to exit, which asks to save whenever the state is not VIEW.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpMsg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbdtm.util.EpbTableToolBar;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.event.RecordNavigationToolBarEvent;
import com.solrolin.epbrnt.event.RecordNavigationToolBarListener;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar.RecordNavigationToolBarActionState;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.EpbFunctionProvider;
import com.solrolin.epbtls.internal.AllInOneInputVerifierWrapper;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;

/**
 * This is a class to implement a framework detail dialog application with
 * common behaviour support.
 */
public abstract class AbstractOnlineDetailEpbApplication extends JDialog
    implements EpbApplication, RecordNavigationToolBarListener {

    // properties
    protected final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
    /**
     * Table model the dialog was opened from, set only by the button handlers in
     * installOnlineEditingButtons. getCurrentPosition and getCurrentEntityInstanceList read from
     * it, and after an EDIT-to-VIEW transition the shown record is written back into it.
     */
    private EpbTableModel sourceEpbTableModel = null;
    /**
     * Tool bar action state recorded at the end of the previous event, used to detect the
     * EDIT-to-VIEW transition. It is null until the first event has been handled, so the first
     * event never writes back.
     */
    private RecordNavigationToolBarActionState previousState = null;

    // message IDs
    public final static String MSG_ID_1 = "Please fill in this field.";
    /**
     * Asked by exit when the dialog closes in a state other than VIEW; YES tries to save and NO
     * discards the changes.
     */
    public final static String MSG_ID_2 = "Do you want to save the current record?";
    /**
     * Shown by checkSelection when the source table has no single selected row.
     */
    public final static String MSG_ID_3 = "Please select a record";
    /**
     * Shown by openDetail when the user lacks the EDIT privilege for the home app code.
     */
    public final static String MSG_ID_4 = "No Privilege";
    /**
     * Shown by getEntityInstanceOnline when the query does not return exactly one row.
     */
    public final static String MSG_ID_5 = "Failed to get record";

    /**
     * Constructs this class object.
     */
    public AbstractOnlineDetailEpbApplication() {
        // The owner is the shared shell frame and the dialog is modal, so setVisible(true) in
        // openDetail blocks the caller until the dialog is disposed.
        super(EpbSharedObjects.getShellFrame(), true);
    }

    //<editor-fold defaultstate="collapsed" desc="additional abstract methods">
    /**
     * Provides the focus component binding source. This value is meant to be
     * used to indicate the reference of the currently binding source which come
     * into focus.
     *
     * @return the object to become the focus component binding source
     */
    protected abstract Object getFactualComponentBindingSource();

    /**
     * Replaces the object the UI bindings should point to. recordNavigationToolBarEventReceived
     * calls it and then reads getFactualComponentBindingSource to rebind, so an implementation
     * must make the getter return the value just set.
     */
    protected abstract void setFactualComponentBindingSource(Object componentBindingSource);

    /**
     * Provides the component availability controlling binding source. This
     * object shall configure the editable property of all the binding-ed UI
     * components in order control the editing state of this application.
     *
     * @return the object to config component availability with
     */
    protected abstract BooleanBean getFactualComponentAvailabilityController();

    /**
     * Provides the relating binding group.
     *
     * @return the relating binding group to this application
     */
    protected abstract BindingGroup getFactualBindingGroup();

    /**
     * Provides the relating record navigation tool bar.
     *
     * @return the relating record navigation tool bar to this application
     */
    protected abstract RecordNavigationToolBar getFactualRecordNavigationToolBar();

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="overrided methods">
    @Override
    public ApplicationHomeVariable getApplicationHomeVariable() {
        return applicationHomeVariable;
    }

    @Override
    public String getAppCode() {
        return applicationHomeVariable.getHomeAppCode();
    }

    /**
     * Parameters are ignored; this dialog gets its inputs through prepare and
     * installOnlineEditingButtons.
     */
    @Override
    public void setParameters(Map<String, Object> parameterMap) {
    }

    /**
     * No-op: installOnlineEditingButtons copies home settings straight into the field instead.
     */
    @Override
    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
    }

    @Override
    public Container getApplicationView() {
        return this;
    }

    @Override
    public Map<String, Object> getOutputs() {
        // Returns null, so callers get no result map from this dialog.
        return null;
    }

    @Override
    public void recordNavigationToolBarEventReceived(RecordNavigationToolBarEvent recordNavigationToolBarEvent) {
        // Any failure while handling an event is logged and shown to the user rather than passed
        // back to the tool bar.
        try {
            // Events that arrive while the dialog is hidden are ignored; the first real event is
            // fired from windowOpened, when the dialog is already visible.
            if (!isVisible()) {
                return;
            }

            if (recordNavigationToolBarEvent.isExitEvent()) {
                exit();
                return;
            }

            RecordNavigationToolBar recordNavigationToolBar = (RecordNavigationToolBar) recordNavigationToolBarEvent.getSource();
            // change component availability;
            boolean originalComponentAvailability = getFactualComponentAvailabilityController().isEditable();
            // The components are editable in every state except VIEW, for example EDIT or NEW.
            getFactualComponentAvailabilityController().setEditable(!recordNavigationToolBar.getCurrentActionState().equals(RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW));
            boolean currentComponentAvailability = getFactualComponentAvailabilityController().isEditable();
            // Bindings whose source is the availability controller are rebound only when the flag
            // actually flipped. Rebinding makes the target components pick up the new editable
            // value.
            if (originalComponentAvailability != currentComponentAvailability) {
                for (Binding binding : getFactualBindingGroup().getBindings()) {
                    if (binding.getSourceObject() == getFactualComponentAvailabilityController() && binding.isBound()) {
                        binding.unbind();
                        binding.bind(); // should re-bind since already built-up;
                    }
                }
            }

            // An empty record list leaves nothing to show, so the dialog closes.
            if (recordNavigationToolBar.getControlledEntityInstances().isEmpty()) {
                dispose();
                return;
            }

            // Elements are either entity instances, as built by getCurrentEntityInstanceList, or
            // BigDecimal record keys. A key is resolved by loading the record from the database.
            Object object = recordNavigationToolBar.getControlledEntityInstances().get(recordNavigationToolBar.getCurrentRecordPosition());
            Object newEntityInstance;
            if (object instanceof BigDecimal) {
                // For example, a key of 1001 becomes the string "1001" for the query. A null
                // result means not found or failed; it has already been reported to the user, so
                // the dialog just closes.
                newEntityInstance = getEntityInstanceOnline(object.toString());
                if (newEntityInstance == null) {
                    dispose();
                    return;
                }
            } else {
                newEntityInstance = object;

            }
            // change the source bean object of all binding-ed UI components;
            Object originalComponentBindingSourceReference = getFactualComponentBindingSource();
            setFactualComponentBindingSource(newEntityInstance);
            for (Binding binding : getFactualBindingGroup().getBindings()) {
                if (binding.getSourceObject() == originalComponentBindingSourceReference) {
                    // A bound binding must be unbound before its source changes and then bound
                    // again to push the new record's values into the components. An unbound
                    // binding only has its source switched, ready for a later bind.
                    if (binding.isBound()) {
                        binding.unbind();
                        binding.setSourceObject(getFactualComponentBindingSource());
                        binding.bind();
                    } else {
                        binding.setSourceObject(getFactualComponentBindingSource());
                    }
                }
            }

            // setup record navigation tool bar statuses;
            getFactualRecordNavigationToolBar().newButton.setEnabled(false);
            getFactualRecordNavigationToolBar().saveAndNewButton.setEnabled(false);
            getFactualRecordNavigationToolBar().deleteButton.setEnabled(false);

            // Only on a change from EDIT to VIEW is the shown entity turned back into a column map
            // and written into the source table row. The tool bar position can be used as the row
            // index because the record list was built from all model rows in model order.
            if (RecordNavigationToolBarActionState.EDIT.equals(previousState)
                    && RecordNavigationToolBarActionState.VIEW.equals(recordNavigationToolBar.getCurrentActionState())) {
                Map<String, Object> newColumnToValueMapping = EpbBeansUtility.toColumnToValueMapping(newEntityInstance);
                sourceEpbTableModel.setRow(recordNavigationToolBar.getCurrentRecordPosition(), newColumnToValueMapping);
            }
            // Remembered so that the next event can detect the EDIT-to-VIEW transition.
            previousState = recordNavigationToolBar.getCurrentActionState();

        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    @Override
    public boolean validationPassed() {
        try {
            // Only bound bindings whose target is a Swing component are checked.
            for (Binding binding : getFactualBindingGroup().getBindings()) {
                if (binding.isBound() && binding.getTargetObject() instanceof JComponent) {
                    // Bindings whose source class name lacks the entity package are skipped, for
                    // example those bound to the availability controller.
                    if (!binding.getSourceObject().getClass().getName().contains("com.epb.pst.entity")) {
                        continue; // not bound to an entity object; ignored;
                    }
                    // Components with an input verifier are checked, except those bound to
                    // properties whose names contain docId or recKey. The verifier is cast to
                    // AllInOneInputVerifierWrapper; if the cast fails, the catch below returns
                    // false.
                    if (((JComponent) binding.getTargetObject()).getInputVerifier() != null && !binding.getSourceProperty().toString().contains("docId")
                            && !binding.getSourceProperty().toString().contains("recKey")) {
                        JComponent component = ((JComponent) binding.getTargetObject());
                        AllInOneInputVerifierWrapper verifier = (AllInOneInputVerifierWrapper) component.getInputVerifier();
                        // Stops at the first failing component: it shows the fill-in message,
                        // moves focus to that component and reports failure.
                        if (!verifier.verify(component)) {
                            EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractOnlineDetailEpbApplication.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, null);
                            EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                            component.requestFocusInWindow();

                            return false;
                        }
                    }
                }
            }
            // Also returns true when the group has no bindings to check.
            return true;
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            // Any exception counts as failed validation.
            return false;
        }
    }

    @Override
    public void synchronizeUi() {
        try {
            // Pushes each bound component's current value back into its source object, so the
            // entity reflects the user's input before it is saved; unbound bindings are skipped.
            for (Binding binding : getFactualBindingGroup().getBindings()) {
                if (binding.isBound()) {
                    binding.save();
                }
            }
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Hands the record list, starting index and initial state to the tool bar, then registers this
     * dialog as its listener. The first event reaches the dialog later, from windowOpened in
     * postInit.
     */
    public void prepare(Class controlledEntityClass, List controlledRecKeyList, int initialPosition, RecordNavigationToolBarActionState initialActionState) {
        try {
            getFactualRecordNavigationToolBar().prepare(controlledEntityClass, controlledRecKeyList, initialPosition, initialActionState);
            getFactualRecordNavigationToolBar().addRecordNavigationToolBarListener(this);
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    @Override
    public void resetTitleWithApplicationHomeVariable() {
        try {
            // Builds a title of the form appId.appName [ userId @ orgName.locName ]; for example
            // "A1.Stock [ U1 @ HQ.MAIN ]".
            StringBuilder titleStringBuilder = new StringBuilder(128);
            String appId = EpbCommonQueryUtility.getAppId(applicationHomeVariable.getHomeAppCode());
            String appName = EpbCommonQueryUtility.getAppName(applicationHomeVariable.getHomeAppCode(), applicationHomeVariable.getHomeCharset());
            String orgName = EpbCommonQueryUtility.getOrgName(applicationHomeVariable.getHomeOrgId());
            String locName = EpbCommonQueryUtility.getLocName(applicationHomeVariable.getHomeLocId());

            titleStringBuilder.append(appId);
            titleStringBuilder.append(".");
            titleStringBuilder.append(appName);
            titleStringBuilder.append(" [ ");
            titleStringBuilder.append(applicationHomeVariable.getHomeUserId());
            titleStringBuilder.append(" @ ");
            titleStringBuilder.append(orgName);
            titleStringBuilder.append(".");
            titleStringBuilder.append(locName);
            titleStringBuilder.append(" ]");
            setTitle(titleStringBuilder.toString());
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    @Override
    public Class getComponentBindingSourceType() {
        // Returns null when no binding source is set, otherwise its runtime class; openDetail uses
        // the same class as the entity type.
        return getFactualComponentBindingSource() == null ? null : getFactualComponentBindingSource().getClass();
    }

    @Override
    public Container getResidingContainer() {
        return this;
    }

    //</editor-fold>    
    //<editor-fold defaultstate="collapsed" desc="initialization methods">
    /**
     * Pre-initializes this application with the shared home settings;
     * OVERRIDE for customization if necessary.
     */
    public void preInit() {
        // Copies the session organisation, location, charset and user from the shared objects. The
        // app code is left null, to be filled in by a subclass or by the copy in
        // installOnlineEditingButtons.
        applicationHomeVariable.setHomeOrgId(EpbSharedObjects.getOrgId());
        applicationHomeVariable.setHomeLocId(EpbSharedObjects.getLocId());
        applicationHomeVariable.setHomeCharset(EpbSharedObjects.getCharset());
        applicationHomeVariable.setHomeUserId(EpbSharedObjects.getUserId());
        applicationHomeVariable.setHomeAppCode(null);
    }

    /**
     * Post-initializes this application after the component initialization;
     * OVERRIDE for customization if necessary.
     */
    public void postInit() {
        try {
            // Adjusts the number-to-string converters in the binding group before the title,
            // window listener and UI properties are applied.
            EpbApplicationUtility.adjustNumberToStringConvertorSourceType(getFactualBindingGroup());

            EpbApplicationUtility.setApplicationTitle(this, applicationHomeVariable);

            // The close button does nothing on its own; the listener below routes it to exit, so
            // unsaved edits can be prompted for.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    super.windowOpened(e);
                    // The first tool bar event fires once the window opens. This sets the binding
                    // source and editability for the initial record while isVisible is already
                    // true.
                    getFactualRecordNavigationToolBar().fireRecordNavigationToolBarEvent();
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    super.windowClosing(e);
                    exit();
                }
            });

            EpbFunctionProvider.provideScriptGenerationFunctionFor(this, getFactualBindingGroup());
            EpbApplicationUtility.applyUiProperties(applicationHomeVariable.getHomeUserId(), this);
            // Gives the tool bar the same home settings, so its own operations use this dialog's
            // user, location and app code.
            getFactualRecordNavigationToolBar().setApplicationHomeVariable(applicationHomeVariable);

        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void prepareToExit() {
    }

    //</editor-fold>  
    //<editor-fold defaultstate="collapsed" desc="common methods">
    /**
     * Installs this application to the specified online editing buttons used to
     * trigger the specified factual class of application.
     *
     * @param epbTableToolBar the related EPB table tool bar
     * @param epbTableModel the related EPB table model
     * @param applicationHomeVariable the setup application home variable
     * @param factualClass the factual class which open this application upon
     * button clicked
     */
    public static void installOnlineEditingButtons(EpbTableToolBar epbTableToolBar, final EpbTableModel epbTableModel, final ApplicationHomeVariable applicationHomeVariable, final Class factualClass) {
        try {
            // A null tool bar gets no buttons.
            if (epbTableToolBar == null) {
                return;
            }

            epbTableToolBar.addFunctionComponent(new javax.swing.JSeparator(SwingConstants.VERTICAL));

            javax.swing.JButton viewMasterButton = EpbApplicationUtility.getViewMasterButton();
            javax.swing.JButton editMasterButton = EpbApplicationUtility.getEditMasterButton();

            epbTableToolBar.addFunctionButton(viewMasterButton);
            epbTableToolBar.addFunctionButton(editMasterButton);

            viewMasterButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (factualClass == null) {
                            return;
                        }
                        // newInstance needs a public no-argument constructor in the subclass. Each
                        // click builds a new dialog, so no state carries over between openings.
                        AbstractOnlineDetailEpbApplication factualInstance = (AbstractOnlineDetailEpbApplication) factualClass.newInstance(); // each time will be of a new object;
                        if (applicationHomeVariable != null) {
                            // Home settings are copied into the new instance before its title is
                            // rebuilt from them. With a null variable, the instance keeps whatever
                            // settings it had after construction.
                            EpbBeansUtility.copyContent(applicationHomeVariable, factualInstance.applicationHomeVariable);
                            factualInstance.resetTitleWithApplicationHomeVariable();
                        }

                        // The private field can be set here because the anonymous class is nested
                        // inside this class.
                        factualInstance.sourceEpbTableModel = epbTableModel;
                        factualInstance.openDetail(false);
                    } catch (Throwable throwable) {
                        Logger.getLogger(AbstractOnlineDetailEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
                        EpbExceptionMessenger.showExceptionMessage(throwable);
                    }
                }
            }
            );

            editMasterButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (factualClass == null) {
                            return;
                        }
                        AbstractOnlineDetailEpbApplication factualInstance = (AbstractOnlineDetailEpbApplication) factualClass.newInstance(); // each time will be of a new object;
                        if (applicationHomeVariable != null) {
                            EpbBeansUtility.copyContent(applicationHomeVariable, factualInstance.applicationHomeVariable);
                            factualInstance.resetTitleWithApplicationHomeVariable();
                        }

                        factualInstance.sourceEpbTableModel = epbTableModel;
                        // Same steps as the view button, except the dialog opens in EDIT state
                        // after a privilege check.
                        factualInstance.openDetail(true);
                    } catch (Throwable throwable) {
                        Logger.getLogger(AbstractOnlineDetailEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
                        EpbExceptionMessenger.showExceptionMessage(throwable);
                    }
                }
            }
            );
        } catch (Throwable throwable) {
            Logger.getLogger(AbstractOnlineDetailEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    private void openDetail(boolean editMode) {
        try {
            // check privilege first;
            if (editMode) {
                // Edit mode needs the EDIT privilege for this user, location and app code; viewing
                // skips the check.
                if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(), applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeAppCode(), "EDIT")) {
                    EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractOnlineDetailEpbApplication.class.getSimpleName(), "MSG_ID_4", MSG_ID_4, null);
                    EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                    return;
                }
            }
            // The binding source must already be non-null after construction, because its class
            // selects the entity type. A null source throws, and the catch reports it.
            Class entityClass = getFactualComponentBindingSource().getClass();
            // Every model row is converted, not just the selected one, so the tool bar can
            // navigate across all rows starting at the selected model index.
            List recKeyList = getCurrentEntityInstanceList();
            int position = getCurrentPosition();

            // Opens nothing unless exactly one row is selected; otherwise checkSelection shows a
            // message.
            if (checkSelection()) {
                prepare(entityClass, recKeyList, position, editMode ? RecordNavigationToolBarActionState.EDIT : RecordNavigationToolBarActionState.VIEW);
                // Centres the dialog on screen. Because the dialog is modal, setVisible blocks
                // here until the dialog is disposed.
                setLocationRelativeTo(null); // center on screen;
                setVisible(true);
            }
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    private boolean checkSelection() {
        try {
            // A result of -1 covers both a missing table model and a selection other than exactly
            // one row.
            if (getCurrentPosition() != -1) {
                return true;
            } else {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractOnlineDetailEpbApplication.class.getSimpleName(), "MSG_ID_3", MSG_ID_3, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return false;
            }
        } catch (Throwable throwable) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        }
    }

    private int getCurrentPosition() {
        try {
            if (sourceEpbTableModel == null) {
                return -1;
            }

            JTable table = sourceEpbTableModel.getTable();
            // Returns -1 when no rows or several rows are selected.
            if (table.getSelectedRows() == null || table.getSelectedRows().length != 1) {
                return -1;
            }
            int viewIndex = table.getSelectedRow();
            // Converting the view index to a model index keeps the right record under sorting or
            // filtering; for example, view row 0 of a table sorted in reverse may be model row 9.
            int modelIndex = table.convertRowIndexToModel(viewIndex);
            return modelIndex;
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return -1;
        }
    }

    private List getCurrentEntityInstanceList() {
        try {
            if (sourceEpbTableModel == null) {
                // Returns an empty list rather than null, so callers can iterate without a null
                // check.
                return new ArrayList();
            }

            List entityInstanceList = new ArrayList();

            // Rows are built in model order, so a list index equals a model row index;
            // getCurrentPosition and the write-back in recordNavigationToolBarEventReceived both
            // rely on this.
            for (int i = 0; i < sourceEpbTableModel.getRowCount(); i++) {
                Map<String, Object> columnToValueMapping = sourceEpbTableModel.getColumnToValueMapping(i);
                Object entityInstance = EpbBeansUtility.buildEntityInstance(getFactualComponentBindingSource().getClass(), columnToValueMapping);
                entityInstanceList.add(entityInstance);
            }

            return entityInstanceList;
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return new ArrayList();
        }
    }

    /**
     * Gets the entity instance from the online data base with the specified REC
     * KEY.
     *
     * @param recKeyString the string value to represent the REC KEY of the
     * record
     * @return the found entity instance; null means not found or fails
     */
    private Object getEntityInstanceOnline(String recKeyString) {
        try {
            // The table name comes from the table annotation on the current binding source's
            // entity class.
            String tableName = EpbBeansUtility.parseTableAnnotation(getFactualComponentBindingSource());
            String sql = "SELECT * FROM " + tableName + " WHERE REC_KEY = " + recKeyString;
            EpbWebServiceConsumer epbWebServiceConsumer = new EpbWebServiceConsumer();
            OracleCachedRowSet oracleCachedRowSet = epbWebServiceConsumer.consumeGetOracleCachedRowSet(sql, 1, 0);
            // A null row set, or any row count other than one, is reported to the user and treated
            // as not found.
            if (oracleCachedRowSet == null || oracleCachedRowSet.size() != 1) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractOnlineDetailEpbApplication.class.getSimpleName(), "MSG_ID_5", MSG_ID_5, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return null;
            }

            // Moves to the single row, reads every column value in order from 1 to the column
            // count, and maps them with the metadata into a new instance of the binding source
            // class.
            oracleCachedRowSet.next();
            Vector<Object> vector = new Vector<Object>();
            for (int i = 1; i <= oracleCachedRowSet.getMetaData().getColumnCount(); i++) {
                Object value = oracleCachedRowSet.getObject(i);
                vector.add(value);
            }
            Object entityInstance = EpbBeansUtility.buildEntityInstance(getFactualComponentBindingSource().getClass(), oracleCachedRowSet.getMetaData(), vector);

            return entityInstance;
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return null;
        }
    }

    private void exit() {
        try {
            // In VIEW state there is nothing to save, so the dialog just closes.
            if (!getFactualRecordNavigationToolBar().getCurrentActionState().equals(RecordNavigationToolBarActionState.VIEW)) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractOnlineDetailEpbApplication.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                // YES hands the save to the tool bar; if that fails, the state decides whether the
                // dialog stays open.
                if (EpbSimpleMessenger.showSimpleConfirmation(this, epMsg.getMsg(), epMsg.getMsgTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    if (!getFactualRecordNavigationToolBar().saveCurrentRecord()) {
                        if (getFactualRecordNavigationToolBar().getCurrentActionState() != RecordNavigationToolBarActionState.NEW) {
                            return; // saving an existing record failed: the dialog stays open with its edits;
                        }
                        // saving failed, so the reserved entity instance is removed;
                        getFactualRecordNavigationToolBar().getControlledEntityInstances().remove(getFactualRecordNavigationToolBar().getCurrentRecordPosition());
                    }
                } else {
                    // "NO": drop a new record, or revert changes to an existing one;
                    if (getFactualRecordNavigationToolBar().getCurrentActionState() == RecordNavigationToolBarActionState.NEW) {
                        // NO on a new record removes its reserved entry at the current position.
                        getFactualRecordNavigationToolBar().getControlledEntityInstances().remove(getFactualRecordNavigationToolBar().getCurrentRecordPosition());
                    } else {
                        getFactualRecordNavigationToolBar().doCancel(); // revert any change done for existing record!;
                    }
                }
                // Reached after a successful save, a failed save of a new record, or any NO
                // answer.
                dispose();
            } else {
                dispose();
            }
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    //</editor-fold>  
}
