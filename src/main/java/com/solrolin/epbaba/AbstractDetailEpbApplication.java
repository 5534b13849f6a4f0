/*
 * Base for a modal detail dialog that shows one entity record at a time and is driven by a record
 * navigation toolbar. The constructor fills the instance's own home variable from the shared
 * static one, prepare hands the records to the toolbar and registers this dialog as its listener,
 * and postInit wires the window, title and toolbar. After that, each toolbar event swaps the
 * binding source to the toolbar's current entity, rebinds the affected bindings and sets the
 * editable flag. Subclasses supply the binding group, toolbar, binding source and availability
 * controller. Public steps catch every throwable, then log it and show it instead of rethrowing.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpMsg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbbns.util.EpbBeansUtility;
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

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;

/**
 * Application class part for one-entity-binding application with master-detail page.
 */
public abstract class AbstractDetailEpbApplication extends JDialog implements EpbApplication, RecordNavigationToolBarListener {

    /**
     * Constructs instance.
     */
    public AbstractDetailEpbApplication() {
        // The owner is the shared shell frame and true makes the dialog modal, so setVisible(true)
        // blocks its caller until the dialog is hidden or disposed.
        super(EpbSharedObjects.getShellFrame(), true);
        // Runs before any subclass code, so the user, org, location and app code are in place by
        // the time postInit and the title code read this instance's home variable.
        EpbBeansUtility.copyContent(LATEST_APPLICATION_HOME_VARIABLE, applicationHomeVariable);
    }

    /**
     * Reads the instance copy, which copyApplicationHomeVariable keeps once it is non-empty.
     */
    public String getAppCode() {
        return applicationHomeVariable.getHomeAppCode();
    }

    /**
     * Ignores the map; this dialog takes its inputs through prepare and the inject setters.
     */
    @Override
    public void setParameters(Map<String, Object> paramMap) {
    }

    /**
     * No-op; context changes arrive through copyApplicationHomeVariable instead.
     */
    @Override
    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
    }

    @Override
    public Container getApplicationView() {
        // The dialog itself is the view.
        return this;
    }

    @Override
    public Map<String, Object> getOutputs() {
        // Callers always get null here, not an empty map.
        return null;
    }

    /**
     * Prepare the record navigation tool bar with the given information.
     *
     * @param controlledEntityClass class of controlled entity
     * @param controlledEntityInstances list of controlled entity instances
     * @param initialPosition initial record position
     * @param initialActionState initial action state
     */
    public void prepare(Class controlledEntityClass, List controlledEntityInstances, int initialPosition, RecordNavigationToolBarActionState initialActionState) {
        // Passing null reaches the non-Map branch below, so referencingEntityInstance is set to
        // null.
        prepare(controlledEntityClass, controlledEntityInstances, initialPosition, initialActionState, null);
    }

    /**
     * Prepare the record navigation tool bar with the given information.
     *
     * @param controlledEntityClass class of controlled entity
     * @param controlledRecKeyList column rec_key of controlled entity instances
     * @param initialPosition initial record position
     * @param initialActionState initial action state
     * @param referencingEntityInstance entity instance from which this page is opened
     */
    public void prepare(Class controlledEntityClass, List controlledRecKeyList, int initialPosition, RecordNavigationToolBarActionState initialActionState, final Object referencingEntityInstance) {
        try {
            // The listener is added only after the toolbar is prepared, so no event fired during
            // the toolbar's own prepare call reaches this dialog.
            getFactualRecordNavigationToolBar().prepare(controlledEntityClass, controlledRecKeyList, initialPosition, initialActionState);
            getFactualRecordNavigationToolBar().addRecordNavigationToolBarListener(this);
            // Null and any non-Map object are stored; a Map leaves the field as it was.
            if ((referencingEntityInstance instanceof Map) == false) {
                this.referencingEntityInstance = referencingEntityInstance;
            } else {
                EpbSimpleMessenger.showSimpleMessage("TODO");
            }
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Stored by reference and read only when the toolbar is in NEW state; index i here pairs with
     * index i of injectColumnValues.
     */
    public void setInjectColumnNames(String[] injectColumnNames) {
        this.injectColumnNames = injectColumnNames;
    }

    /**
     * Must hold at least as many entries as injectColumnNames, or the injection loop throws and
     * the handler's catch reports it.
     */
    public void setInjectColumnValues(Object[] injectColumnValues) {
        this.injectColumnValues = injectColumnValues;
    }

    /**
     * Carries the data of home variable to this instance.
     *
     * @param applicationHomeVariable application home variable
     */
    public void copyApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
        try {
            // The charset, user, org and location are always replaced from the argument.
            this.applicationHomeVariable.setHomeCharset(applicationHomeVariable.getHomeCharset());
            this.applicationHomeVariable.setHomeUserId(applicationHomeVariable.getHomeUserId());
            this.applicationHomeVariable.setHomeOrgId(applicationHomeVariable.getHomeOrgId());
            this.applicationHomeVariable.setHomeLocId(applicationHomeVariable.getHomeLocId());
            // Once set, the app code belongs to this instance. With "ABC" already set and "XYZ"
            // passed, the code stays "ABC" and only the title is rebuilt. With null or "" set,
            // "XYZ" is taken, and the title is not rebuilt here.
            if ((this.applicationHomeVariable.getHomeAppCode() != null) && (!this.applicationHomeVariable.getHomeAppCode().equals(""))) {
                resetTitleWithApplicationHomeVariable();
            } else {
                this.applicationHomeVariable.setHomeAppCode(applicationHomeVariable.getHomeAppCode());
            }
            // Re-applied because the user id may have just changed.
            EpbApplicationUtility.applyUiProperties(this.applicationHomeVariable.getHomeUserId(), this);
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Resets the application frame title with the current home variable.
     */
    public void resetTitleWithApplicationHomeVariable() {
        try {
            // Builds "appId.appName [ userId @ orgName.locName ]". For example, id "A01", name
            // "Orders", user "u1", org "HQ" and location "Main" give "A01.Orders [ u1 @ HQ.Main
            // ]". A null lookup result appears as the text "null".
            String homeAppId = EpbCommonQueryUtility.getAppId(this.applicationHomeVariable.getHomeAppCode());
            String homeAppName = EpbCommonQueryUtility.getAppName(this.applicationHomeVariable.getHomeAppCode(), this.applicationHomeVariable.getHomeCharset());
            String homeOrgName = EpbCommonQueryUtility.getOrgName(this.applicationHomeVariable.getHomeOrgId());
            String homeLocName = EpbCommonQueryUtility.getLocName(this.applicationHomeVariable.getHomeLocId());
            StringBuilder titleStringBuilder = new StringBuilder(128);
            titleStringBuilder.append(homeAppId);
            titleStringBuilder.append(".");
            titleStringBuilder.append(homeAppName);
            titleStringBuilder.append(" [ ");
            titleStringBuilder.append(this.applicationHomeVariable.getHomeUserId());
            titleStringBuilder.append(" @ ");
            titleStringBuilder.append(homeOrgName);
            titleStringBuilder.append(".");
            titleStringBuilder.append(homeLocName);
            titleStringBuilder.append(" ]");
            setTitle(titleStringBuilder.toString());
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Returns the getFactualComponentBindingSource() class.
     *
     * @return component binding source class
     */
    public Class getComponentBindingSourceType() {
        // The class follows whatever the subclass currently holds, so it changes as the toolbar
        // moves between entities.
        return getFactualComponentBindingSource() == null ? null : getFactualComponentBindingSource().getClass();
    }

    @Override
    public Container getResidingContainer() {
        return this;
    }

    @Override
    public void preInit() {
    }

    @Override
    public void postInit() {
        try {
            // The converters are adjusted on the subclass's binding group, so subclasses must
            // create that group before postInit runs.
            EpbApplicationUtility.adjustNumberToStringConvertorSourceType(getFactualBindingGroup());
            EpbApplicationUtility.setApplicationTitle(this, applicationHomeVariable);
            // The close button does nothing by itself and goes through exit(), which may ask to
            // save and may return without disposing.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowOpened(WindowEvent e) {
                    super.windowOpened(e);
                    // The handler ignores events while the dialog is hidden, so the first record
                    // is loaded into the bindings only by this refire once the window is open.
                    getFactualRecordNavigationToolBar().fireRecordNavigationToolBarEvent();
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    super.windowClosing(e);
                    // Same path as the toolbar's exit event.
                    exit();
                }
            });
            EpbFunctionProvider.provideScriptGenerationFunctionFor(this, getFactualBindingGroup());
            EpbApplicationUtility.applyUiProperties(applicationHomeVariable.getHomeUserId(), this);
            // The toolbar receives this dialog's own home variable object.
            getFactualRecordNavigationToolBar().setApplicationHomeVariable(applicationHomeVariable);
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * No-op; exit() does not call it.
     */
    @Override
    public void prepareToExit() {
    }

    /**
     * Exits the application by showing confirmation messages.
     */
    private void exit() {
        try {
            // In VIEW state the dialog closes at once. Otherwise the user is asked whether to
            // save. Yes with a successful save closes. Yes with a failed save in NEW state drops
            // the unsaved entry and closes. Yes with a failed save in any other state returns and
            // leaves the dialog open. Any other answer, including closing the prompt
            // (CLOSED_OPTION), drops a NEW entry or cancels the edit, then closes.
            if (getFactualRecordNavigationToolBar().getCurrentActionState().equals(RecordNavigationToolBarActionState.VIEW) == false) {
                // MSG_ID_2 is passed as the default text for the lookup keyed by charset,
                // "EPBABA", this class's simple name and "MSG_ID_2".
                EpMsg message = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractDetailEpbApplication.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                int confirmationOption = EpbSimpleMessenger.showSimpleConfirmation(this, message.getMsg(), message.getMsgTitle(), JOptionPane.YES_NO_OPTION);
                if (confirmationOption == JOptionPane.YES_OPTION) {
                    if (getFactualRecordNavigationToolBar().saveCurrentRecord() == false) {
                        if (getFactualRecordNavigationToolBar().getCurrentActionState().equals(RecordNavigationToolBarActionState.NEW) == false) {
                            // Keeps the dialog open so the user can correct the record that failed
                            // to save.
                            return;
                        }
                        // Removes the never-saved record at the current position so it does not
                        // stay in the toolbar's list.
                        getFactualRecordNavigationToolBar().getControlledEntityInstances().remove(getFactualRecordNavigationToolBar().getCurrentRecordPosition());
                    }
                } else {
                    if (getFactualRecordNavigationToolBar().getCurrentActionState().equals(RecordNavigationToolBarActionState.NEW)) {
                        getFactualRecordNavigationToolBar().getControlledEntityInstances().remove(getFactualRecordNavigationToolBar().getCurrentRecordPosition());
                    } else {
                        // Not in NEW state here, so the toolbar's cancel restores the existing
                        // record's edit.
                        getFactualRecordNavigationToolBar().doCancel();
                    }
                }
                dispose();
            } else {
                dispose();
            }
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    @Override
    public ApplicationHomeVariable getApplicationHomeVariable() {
        // Returns the live field, so a caller's changes alter this dialog's context.
        return applicationHomeVariable;
    }

    @Override
    public void recordNavigationToolBarEventReceived(RecordNavigationToolBarEvent recordNavigationToolBarEvent) {
        try {
            // Events fired before the window opens are dropped, which is why postInit refires on
            // windowOpened.
            if (isVisible() == false) {
                return;
            }
            if (recordNavigationToolBarEvent.isExitEvent()) {
                exit();
            } else {
                RecordNavigationToolBar recordNavigationToolBar = (RecordNavigationToolBar) recordNavigationToolBarEvent.getSource();
                boolean originalComponentAvailability = getFactualComponentAvailabilityController().isEditable();
                // Every state other than VIEW makes components editable.
                getFactualComponentAvailabilityController().setEditable(recordNavigationToolBar.getCurrentActionState().equals(RecordNavigationToolBarActionState.VIEW) == false);
                boolean currentComponentAvailability = getFactualComponentAvailabilityController().isEditable();
                // Bindings whose source is the availability controller are rebound only when the
                // flag really changed, so their targets reread it. Unbound ones are left alone.
                if (originalComponentAvailability != currentComponentAvailability) {
                    for (Binding binding : getFactualBindingGroup().getBindings()) {
                        if (binding.getSourceObject() == getFactualComponentAvailabilityController()) {
                            if (binding.isBound()) {
                                binding.unbind();
                                binding.bind();
                            }
                        }
                    }
                }
                // An empty list, such as after the last record is deleted, closes the dialog.
                if (recordNavigationToolBar.getControlledEntityInstances().size() == 0) {
                    dispose();
                } else {
                    Object newEntityInstance = recordNavigationToolBar.getCurrentEntityInstance();
                    if (recordNavigationToolBar.getCurrentActionState().equals(RecordNavigationToolBarActionState.NEW)) {
                        // In NEW state, an entity without recKey gets the subclass defaults from
                        // getFactualNewEntityInstance, and the base default of null applies none.
                        // An entity that already has a recKey has it cleared to null and receives
                        // no defaults.
                        if (EpbBeansUtility.parse(newEntityInstance, "recKey") == null) {
                            Object factualNewEntityInstance = getFactualNewEntityInstance();
                            if (factualNewEntityInstance != null) {
                                EpbBeansUtility.copyContent(factualNewEntityInstance, newEntityInstance);
                            }
                        } else {
                            EpbBeansUtility.inject(newEntityInstance, "recKey", null);
                        }
                        // Each named column is set to the value at the same index, on every
                        // NEW-state event.
                        if ((injectColumnNames != null) && (injectColumnValues != null)) {
                            for (int i = 0; i < injectColumnNames.length; i++) {
                                String column = injectColumnNames[i];
                                Object value = injectColumnValues[i];
                                EpbBeansUtility.inject(newEntityInstance, column, value);
                            }
                        }
                    }
                    // The old source is kept so bindings can be matched by identity. Bindings
                    // pointing at another object, such as the availability controller, are
                    // skipped.
                    Object originalComponentBindingSourceReference = getFactualComponentBindingSource();
                    setFactualComponentBindingSource(newEntityInstance);
                    for (Binding binding : getFactualBindingGroup().getBindings()) {
                        if (binding.getSourceObject() == originalComponentBindingSourceReference) {
                            // A bound binding is unbound, given the new source and rebound so its
                            // target shows the new entity. An unbound binding only gets the
                            // source, which it uses when bound later.
                            if (binding.isBound()) {
                                binding.unbind();
                                binding.setSourceObject(getFactualComponentBindingSource());
                                binding.bind();
                            } else {
                                binding.setSourceObject(getFactualComponentBindingSource());
                            }
                        }
                    }
                    // Runs after every event that has records, so a false flag disables the button
                    // each time. A true flag leaves the toolbar's own button state unchanged.
                    if (newActionEnabled == false) {
                        getFactualRecordNavigationToolBar().newButton.setEnabled(false);
                    }
                    if (editActionEnabled == false) {
                        getFactualRecordNavigationToolBar().editButton.setEnabled(false);
                    }
                    if (deleteActionEnabled == false) {
                        getFactualRecordNavigationToolBar().deleteButton.setEnabled(false);
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }
    }

    /**
     * Subclasses override these; the base returns empty arrays.
     */
    protected String[] getFactualSendOutColumnNames() {
        return new String[0];
    }

    protected Object[] getFactualSendOutColumnValues() {
        return new Object[0];
    }

    /**
     * Base default of null means a new record gets no defaults.
     */
    protected Object getFactualNewEntityInstance() {
        return null;
    }

    /**
     * Returns the factual value of componentBindingSource.
     *
     * @return value of componentBindingSource.
     */
    protected abstract Object getFactualComponentBindingSource();

    /**
     * Sets the factual value of componentBindingSource.
     *
     * @param componentBindingSource new value of componentBindingSource.
     */
    protected abstract void setFactualComponentBindingSource(Object componentBindingSource);

    /**
     * Returns the factual component availability controller.
     *
     * @return availability controller
     */
    protected abstract BooleanBean getFactualComponentAvailabilityController();

    /**
     * Returns the factual BindingGroup.
     *
     * @return the binding group instance
     */
    protected abstract BindingGroup getFactualBindingGroup();

    /**
     * Returns the factual record navigation tool bar.
     *
     * @return the navigation tool bar instance
     */
    protected abstract RecordNavigationToolBar getFactualRecordNavigationToolBar();

    /**
     * Validate bindings.
     *
     * @return true if validation pass
     */
    public boolean validationPassed() {
        try {
            for (Binding binding : getFactualBindingGroup().getBindings()) {
                // Checks only bound bindings whose target is a JComponent with a verifier and
                // whose source class name contains the entity package. Sources whose property text
                // contains "docId" or "recKey" are skipped. A bound binding with a null source
                // throws here, and the catch returns false.
                if ( // binding is activated
                        binding.isBound()
                        // target is JComponent
                        && (binding.getTargetObject() instanceof JComponent)
                        // source is one of the entities
                        && binding.getSourceObject().getClass().getName().contains("com.epb.pst.entity")
                        // JComponent has inputVerifier
                        && (((JComponent) binding.getTargetObject()).getInputVerifier() != null)
                        // source property is not docId nor recKey
                        && (!binding.getSourceProperty().toString().contains("docId"))
                        && (!binding.getSourceProperty().toString().contains("recKey"))) {
                    JComponent component = (JComponent) binding.getTargetObject();
                    // Any other verifier type on a qualifying component throws ClassCastException,
                    // which the catch turns into false.
                    AllInOneInputVerifierWrapper verifier = (AllInOneInputVerifierWrapper) component.getInputVerifier();
                    // The first failing component stops the loop: its message is shown, it
                    // receives focus, and false is returned.
                    if (verifier.verify(component) == false) {
                        EpMsg message = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractDetailEpbApplication.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, null);
                        EpbSimpleMessenger.showSimpleMessage(message.getMsg());
                        component.requestFocusInWindow();
                        return false;
                    }
                }
            }
            // Also true when no binding qualifies, for example an empty group.
            return true;
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        }
    }

    /**
     * Save all bindings that are bound.
     */
    public void synchronizeUi() {
        try {
            // Pushes each bound target's value back into its source; unbound bindings are skipped.
            // An exception on one binding stops the rest, and the earlier saves are kept.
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

    public boolean isDeleteActionEnabled() {
        return deleteActionEnabled;
    }

    public void setDeleteActionEnabled(boolean deleteActionEnabled) {
        this.deleteActionEnabled = deleteActionEnabled;
    }

    public boolean isEditActionEnabled() {
        return editActionEnabled;
    }

    public void setEditActionEnabled(boolean editActionEnabled) {
        this.editActionEnabled = editActionEnabled;
    }

    public boolean isNewActionEnabled() {
        return newActionEnabled;
    }

    public void setNewActionEnabled(boolean newActionEnabled) {
        this.newActionEnabled = newActionEnabled;
    }

       
    /*DEFAULT MESSAGES*/
    public static final String MSG_ID_1 = "Please fill in this field."; 

    /**
     * MSG_ID_1 and this constant are only default texts for the message lookups in
     * validationPassed and exit.
     */
    public static final String MSG_ID_2 = "Do you want to save the current record?"; 

    /**
     * Latest application home variable initially copied to applicationHomeVariable property.
     */
    public static final ApplicationHomeVariable LATEST_APPLICATION_HOME_VARIABLE = new ApplicationHomeVariable();

    /**
     * Application home variable to hold the context information.
     */
    protected final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();

    /**
     * Names of those table columns to be injected with values on the record page.
     */
    protected String[] injectColumnNames;

    /**
     * Values of those table columns to be injected on the record page.
     */
    protected Object[] injectColumnValues;

    /**
     * Entity instance from which this record page is opened. It is the specified on page
     * preparation.
     */
    protected Object referencingEntityInstance;    
    
    /**
     * Setting this false disables the toolbar's New button on every record event; the other two
     * flags work the same way for Edit and Delete.
     */
    private boolean newActionEnabled = true;
    
    private boolean editActionEnabled = true;
    
    private boolean deleteActionEnabled = true;
}
