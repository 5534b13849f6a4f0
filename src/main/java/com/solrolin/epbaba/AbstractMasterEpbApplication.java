/*
 * Provides the shared base for a master-file screen: an internal frame that lists records of one
 * entity class, lets the user search them, opens a detail dialog to view, add or edit a record,
 * and deletes a record through a web service. Subclasses supply the parts through the getFactual
 * hooks, which postInit reads to build a MasterFunctionModule and which the query and action
 * methods read to build conditions. preInit must run before postInit so the home variable holds
 * the shell's org, location, charset, user and app code that the title, privilege checks and
 * lookups read. Query conditions come from three sources joined in a fixed order: default, then
 * assembled, then those built by the user in the advanced query builder.
 */
package com.solrolin.epbaba;

import com.epb.ap.ReturnValueManager;
import com.epb.framework.ApplicationHome;
import com.epb.framework.ValueContext;
import com.epb.pst.entity.EpMsg;
import com.epb.pst.entity.MasterQuerySetup;
import com.solrolin.epbaba.module.MasterFunctionModule;
import com.solrolin.epbaqb.event.AdvancedQueryBuilderEvent;
import com.solrolin.epbaqb.event.AdvancedQueryBuilderListener;
import com.solrolin.epbaqb.ui.AdvancedQueryBuilder;
import com.solrolin.epbaqb.ui.AdvancedQueryBuilderDialog;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmft.ui.MasterFileToolBar;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.EpbFunctionProvider;
import com.solrolin.epbtls.internal.AssembledQueryPackage;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingx.JXTable;

/**
 * Acts as its own ValueContext, so components can read home values by id. It also listens to its
 * own advanced query builder dialog, and postInit registers it as that listener.
 */
public abstract class AbstractMasterEpbApplication extends JInternalFrame implements EpbApplication, AdvancedQueryBuilderListener, ValueContext {
    
    /**
     * Each text is passed to EpbCommonQueryUtility.getMessage together with its own field name as
     * the message key. IDs 1, 2 and 4 are shown when doAdd, doEdit or doDelete fails its NEW, EDIT
     * or DELETE privilege check.
     */
    public static final String MSG_ID_1 = "No Privilege";
    public static final String MSG_ID_2 = "No Privilege";
    /**
     * Shown by doEdit when the record's sysFlg is 'Y' and the ALLOWCHGSYS app setting is not 'Y'.
     */
    public static final String MSG_ID_3 = "You can not edit system controlled record";
    public static final String MSG_ID_4 = "No Privilege";
    /**
     * Shown by doDelete for any record whose sysFlg is 'Y'; unlike editing, no setting lifts this
     * block.
     */
    public static final String MSG_ID_5 = "You can not delete system controlled record";
    public static final String MSG_ID_6 = "Confirm Delete?";
    /**
     * Shown by doDelete when the delete web service call returns no ReturnValueManager at all.
     */
    public static final String MSG_ID_7 = "Error talking to web service";
    public static final String MSG_ID_8 = "No Privilege";
    /**
     * Shown by checkSelection when getCurrentPosition gives -1, which happens when there is no
     * table model or when zero or several rows are selected.
     */
    public static final String MSG_ID_9 = "Please select a record";
    /**
     * Shown by getEntityBean when the remote lookup returns no row set, or a row set whose size is
     * not exactly one.
     */
    public static final String MSG_ID_10 = "Failed to get record";

    /**********************************************************************************************
     * enum type for the ordering of the order by clause
     **********************************************************************************************/
    public enum Ordering {
        /**
         * Values from getFactualOrderByClauseColumnOrderings pair by position with the names from
         * getFactualOrderByClauseColumnNames when both are handed to MasterFunctionModule.
         */
        ASC, DESC
    }
    /**********************************************************************************************/

    /**********************************************************************************************
     * abstract methods to be implemented by extending class
     **********************************************************************************************/
    // this abstract method supposes to be implemented by extending class
    protected abstract String getFactualAppCode();

    // this abstract method supposes to be implemented by extending class
    // it returns the where clause column names which are application internal properties
    protected abstract String[] getFactualDefaultWhereClauseColumnNames();
    
    // this abstract method supposes to be implemented by extending class
    // it returns the where clause column values which are application internal values
    protected abstract Object[] getFactualDefaultWhereClauseColumnValues();

    // this abstract method supposes to be implemented by extending class
    protected abstract String[] getFactualOrderByClauseColumnNames();

    // this abstract method supposes to be implemented by extending class
    protected abstract Ordering[] getFactualOrderByClauseColumnOrderings();
    
    // this abstract method supposes to be implemented by extending class
    protected abstract BindingGroup getFactualBindingGroup();

    // this abstract method supposes to be implemented by extending class
    // it returns the entity class that corresponding to this entity
    protected abstract Class getFactualEntityClass();

    // this abstract method supposes to be implemented by extending class
    protected abstract List getFactualEntityInstanceList();

    // this abstract method supposes to be implemented by extending class
    protected abstract JXTable getFactualTable();
    
    // this abstract method supposes to be implemented by extending class
    protected abstract MasterFileToolBar getFactualMasterFileToolBar();
    
    // this abstract method supposes to be implemented by extending class
    // it returns the application class that is responsible for the detail dialog
    protected abstract Class getFactualDetailEpbApplicationClass();

    // this abstract method supposes to be implemented by extending class
    protected abstract String[] getFactualAssembledWhereClauseColumnNames();

    // this method can be optionally implemented by extending class
    // an empty array means "=" is used for every assembled where clause column
    protected String[] getFactualAssembledWhereClauseColumnOperators() {
        // An empty result makes advancedQueryBuilderEventRecieved build an array of '=' with one
        // entry per assembled column name. A non-empty result is used as it is, so it must match
        // the names by position and count.
        return new String[0];
    }

    // this abstract method supposes to be implemented by extending class
    protected abstract Object[] getFactualAssembledWhereClauseColumnValues();
    /**********************************************************************************************/



    /**********************************************************************************************
     * concrete protected methods that, if approriate, can be overwritten by extending class
     **********************************************************************************************/
    // this method can be optionally implemented by extending class
    // Note: do not implement this method if you have no sendout value
    protected String[] getFactualSendOutColumnNames() {
        // Send-out names and values go to MasterFunctionModule and are injected into each detail
        // dialog by showDetailDialog. They are paired by position, so both overrides should return
        // arrays of equal length.
        return new String[] {};
    }

    // this method can be optionally implemented by extending class
    // Note: do not implement this method if you have no sendout value
    protected Object[] getFactualSendOutColumnValues() {
        return new Object[] {};
    }
    

    
    // this method can be optionally implemented by extending class
    // Note: most cases you will not use this method 
    protected JComponent[] getFactualUiComponents() {
        return new JComponent[] {};
    }
    /**********************************************************************************************/
    
    
    /**********************************************************************************************
     * methods fulfilling the EpbApplication interface
     **********************************************************************************************/
    public String getAppCode() {
        // Delegates to the subclass hook, so the code reported here is the same one preInit stores
        // in the home variable and getMasterQuerySetups uses to filter MASTER_QUERY_SETUP.
        return getFactualAppCode();
    }
    
    
    // this method can be optionally implemented by extending class
    public void setParameters(Map<String, Object> parameterMap) {
    }
    
    // this method can be optionally implemented by extending class
    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
    }
    
    /**
     * The frame itself is the view the shell displays.
     */
    public Container getApplicationView() {
        return this;
    }
    
    /**
     * A master screen returns null here, so it hands back no outputs to the caller that opened it.
     */
    public Map<String, Object> getOutputs() {
        return null;
    }
    /**********************************************************************************************/
    
    
    
    /**********************************************************************************************/
    // following methods are implemented to fulfill the ValueContext interface
    // please don't amend these methods unless you do understand the entire source code
    public String getConextName() {
        // Reports the application-home context name; getContextValue below answers the value ids
        // for that context.
        return ApplicationHome.CONTEXT_NAME_APPLICATION_HOME;
    }
    
    /**
     * Maps a fixed set of ids to the home variable or to one of its fields. For example, 'orgId'
     * returns getHomeOrgId(). An unknown id gives null, and so does a null id, because equals is
     * always called on the literal rather than on the argument.
     */
    public Object getContextValue(String valueId) {
        // VALUE_ID_HOME, the id 'home', returns the whole home variable rather than a single
        // field.
        if (VALUE_ID_HOME.equals(valueId)) {
            return applicationHomeVariable;
        } else if ("appCode".equals(valueId)) {
            return applicationHomeVariable.getHomeAppCode();
        } else if ("charset".equals(valueId)) {
            return applicationHomeVariable.getHomeCharset();
        } else if ("locId".equals(valueId)) {
            return applicationHomeVariable.getHomeLocId();
        } else if ("orgId".equals(valueId)) {
            return applicationHomeVariable.getHomeOrgId();
        } else if ("userId".equals(valueId)) {
            return applicationHomeVariable.getHomeUserId();
        } else {
            return null;
        }
    }
    /**********************************************************************************************/

    
    
    /**********************************************************************************************
     * event receives from advanced query builder
     **********************************************************************************************/
    public void advancedQueryBuilderEventRecieved(AdvancedQueryBuilderEvent advancedQueryBuilderEvent) {
        // Combines the builder's criteria with the subclass's default and assembled conditions and
        // passes the resulting JPQL to masterFunctionModule. Any failure is logged and shown to
        // the user instead of being thrown back to the builder.
        try {
            // The event source is cast to AdvancedQueryBuilder, so this listener expects events
            // from that type only.
            AdvancedQueryBuilder advancedQueryBuilder = (AdvancedQueryBuilder) advancedQueryBuilderEvent.getSource();
            String[] whereClauseColumnNames = advancedQueryBuilder.getWhereClauseColumnNames();
            String[] whereClauseColumnOperators = advancedQueryBuilder.getWhereClauseColumnOperators();
            Object[] whereClauseColumnValues = advancedQueryBuilder.getWhereClauseColumnValues();
            String[] orderByClauseColumnNames = advancedQueryBuilder.getOrderByClauseColumnNames();
            // The builder gives orderings as booleans, unlike the Ordering enum that the subclass
            // hooks return.
            boolean[] orderByClauseColumnOrderings = advancedQueryBuilder.getOrderByClauseColumnOrderings();

            String[] defaultWhereClauseColumnNames;
            String[] defaultWhereClauseColumnOperators;
            Object[] defaultWhereClauseColumnValues;
            boolean[] nullabilities;
            
            // Default conditions always use '='. When the subclass returns names, the values come
            // from the paired hook and must line up with the names by position. Nullabilities fall
            // back to an empty array when the hook gives null.
            if (getFactualDefaultWhereClauseColumnNames() != null) {
                defaultWhereClauseColumnNames = getFactualDefaultWhereClauseColumnNames();
                defaultWhereClauseColumnOperators = new String[defaultWhereClauseColumnNames.length];
                for (int i = 0; i < defaultWhereClauseColumnOperators.length; i++) {
                    defaultWhereClauseColumnOperators[i] = "=";
                }
                defaultWhereClauseColumnValues = getFactualDefaultWhereClauseColumnValues();
                nullabilities = getFactualDefaultWhereClauseColumnNullabilities() == null ?
                    new boolean[0] : getFactualDefaultWhereClauseColumnNullabilities();
            } else {
                // With no default names, all four arrays are empty, so the copies below add
                // nothing from this source.
                defaultWhereClauseColumnNames = new String[0];
                defaultWhereClauseColumnOperators = new String[0];
                defaultWhereClauseColumnValues = new String[0];
                nullabilities = new boolean[0];
            }
            
            String[] assembledWhereClauseColumnNames;
            String[] assembledWhereClauseColumnOperators;
            Object[] assembledWhereClauseColumnValues;
            
            // Assembled conditions follow the same pattern, except that the subclass may supply
            // operators. Null or empty operators become '=' for each name, so two names give {"=",
            // "="}.
            if (getFactualAssembledWhereClauseColumnNames() != null) {
                assembledWhereClauseColumnNames = getFactualAssembledWhereClauseColumnNames();
                if (getFactualAssembledWhereClauseColumnOperators() != null
                        && getFactualAssembledWhereClauseColumnOperators().length != 0) {
                    assembledWhereClauseColumnOperators = getFactualAssembledWhereClauseColumnOperators();
                } else {
                    assembledWhereClauseColumnOperators = new String[assembledWhereClauseColumnNames.length];
                    for (int i = 0; i < assembledWhereClauseColumnOperators.length; i++) {
                        assembledWhereClauseColumnOperators[i] = "=";
                    }
                }
                assembledWhereClauseColumnValues = getFactualAssembledWhereClauseColumnValues();
            } else {
                // With no assembled names, empty arrays keep the offsets below correct.
                assembledWhereClauseColumnNames = new String[0];
                assembledWhereClauseColumnOperators = new String[0];
                assembledWhereClauseColumnValues = new String[0];
            }
            
            
            // Joins default, assembled and builder names in that order. For example, 1 default, 2
            // assembled and 3 builder names give a 6-slot array, with the builder's names in slots
            // 3 to 5. The operator and value arrays below use the same order, so index i in each
            // describes one condition, as long as each source's three arrays have equal lengths.
            String[] fullWhereClauseColumnNames =
                    new String[defaultWhereClauseColumnNames.length + assembledWhereClauseColumnNames.length + whereClauseColumnNames.length];
            System.arraycopy(defaultWhereClauseColumnNames, 0, fullWhereClauseColumnNames, 0, defaultWhereClauseColumnNames.length);
            System.arraycopy(assembledWhereClauseColumnNames, 0, fullWhereClauseColumnNames,
                    defaultWhereClauseColumnNames.length, assembledWhereClauseColumnNames.length);
            System.arraycopy(whereClauseColumnNames, 0, fullWhereClauseColumnNames,
                    defaultWhereClauseColumnNames.length + assembledWhereClauseColumnNames.length, whereClauseColumnNames.length);

            // Operators use the same offsets as the names, so each operator stays beside its
            // column.
            String[] fullWhereClauseColumnOperators =
                    new String[defaultWhereClauseColumnOperators.length + assembledWhereClauseColumnOperators.length + whereClauseColumnOperators.length];
            System.arraycopy(defaultWhereClauseColumnOperators, 0, fullWhereClauseColumnOperators, 0, defaultWhereClauseColumnOperators.length);
            System.arraycopy(assembledWhereClauseColumnOperators, 0, fullWhereClauseColumnOperators,
                    defaultWhereClauseColumnOperators.length, assembledWhereClauseColumnOperators.length);
            System.arraycopy(whereClauseColumnOperators, 0, fullWhereClauseColumnOperators,
                    defaultWhereClauseColumnOperators.length + assembledWhereClauseColumnOperators.length, whereClauseColumnOperators.length);

            // Values are copied with the same offsets as well, completing the aligned triples.
            Object[] fullWhereClauseColumnValues =
                    new Object[defaultWhereClauseColumnValues.length + assembledWhereClauseColumnValues.length + whereClauseColumnValues.length];
            System.arraycopy(defaultWhereClauseColumnValues, 0, fullWhereClauseColumnValues, 0, defaultWhereClauseColumnValues.length);
            System.arraycopy(assembledWhereClauseColumnValues, 0, fullWhereClauseColumnValues,
                    defaultWhereClauseColumnValues.length, assembledWhereClauseColumnValues.length);
            System.arraycopy(whereClauseColumnValues, 0, fullWhereClauseColumnValues,
                    defaultWhereClauseColumnValues.length + assembledWhereClauseColumnValues.length, whereClauseColumnValues.length);
            
            // Turns the combined triples, the nullabilities and the builder's order-by into a JPQL
            // string and its parameter list. The nullabilities come only from the default hook,
            // whose columns sit first in the combined arrays.
            AssembledQueryPackage assembledQueryPackage =
                    EpbApplicationUtility.getAssembledQueryPackage(getFactualEntityClass(),
                    fullWhereClauseColumnNames, fullWhereClauseColumnOperators,
                    fullWhereClauseColumnValues, nullabilities,
                    orderByClauseColumnNames, orderByClauseColumnOrderings);

            String jpqlQueryString = assembledQueryPackage.getJpqlQueryString();
            List<Object> parameterList = assembledQueryPackage.getParameterList();
            
            System.out.println("jpqlQueryString: " + jpqlQueryString);
            System.out.println("parameterList: " + parameterList);
            
            // postInit leaves masterFunctionModule null when the subclass has no entity instance
            // list; a query here then throws and is reported by the catch below.
            masterFunctionModule.query(jpqlQueryString, parameterList, true);
        } catch (Throwable th) {
            // Catches Throwable, so every error reaches the log and an exception dialog instead of
            // the caller. Most methods in this class use the same pattern.
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }
    /**********************************************************************************************/
    
    
    
    /**********************************************************************************************
     * Master online query
     **********************************************************************************************/
    public boolean isOnlineQueryEnabled() {
        // The app-level MASONLINE setting wins when it is present. Otherwise the general setting
        // decides. Only 'Y' enables online query, so a missing setting, any other value or an
        // error gives false.
        try {
            String setting = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "MASONLINE");
            if (setting != null) return "Y".equals(setting);
            setting = EpbCommonQueryUtility.getSetting("MASONLINE");
            if (setting == null) return false;
            return "Y".equals(setting);
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return false;
        }
    }
    /**********************************************************************************************/
    
    
    
    
    /**********************************************************************************************
     * allowing fancy query conditions
     **********************************************************************************************/
    public void queryForResults() {
        // Pushes the current assembled names, operators and values into the query module before
        // each query, so values that changed since the last call are used. Does nothing when
        // postInit built no module.
        try {
            if (masterFunctionModule != null) {
                masterFunctionModule.getQueryModule().setAssembledWhereClauseColumnNames(getFactualAssembledWhereClauseColumnNames());
                masterFunctionModule.getQueryModule().setAssembledWhereClauseColumnOperators(getFactualAssembledWhereClauseColumnOperators());
                masterFunctionModule.getQueryModule().setAssembledWhereClauseColumnValues(getFactualAssembledWhereClauseColumnValues());
                masterFunctionModule.queryWithCriterias(true);
            }
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    
    public void showAdvancedQueryBuilderDialog() {
        // Centres the dialog on the screen. The dialog is created along with the frame, and
        // postInit wires it to this listener, so confirmed queries arrive in
        // advancedQueryBuilderEventRecieved.
        advancedQueryBuilderDialog.setLocationRelativeTo(null);
        advancedQueryBuilderDialog.setVisible(true);
    }
    /**********************************************************************************************/
    
    
    
    /**********************************************************************************************
     * may be overwritten by extending class
     **********************************************************************************************/
    protected void query() {
    }

    /**
     * The default is null. Then getCurrentPosition returns -1 and getCurrentRecKeyList returns an
     * empty list, so view, edit and delete stop at checkSelection and postInit attaches no
     * double-click listener.
     */
    protected EpbTableModel getEpbTableModel() {
        return null;
    }
    /**********************************************************************************************/
    
    
    /**********************************************************************************************
     * nullabilities of the default where clause columns, null when not applicable
     **********************************************************************************************/
    protected boolean[] getFactualDefaultWhereClauseColumnNullabilities() {
        // Null makes advancedQueryBuilderEventRecieved use an empty array; the null itself is
        // passed unchanged to MasterFunctionModule.
        return null;
    }
    /**********************************************************************************************/
    
    
    
    
    /**********************************************************************************************
     * clean up some resource before exititng the application
     **********************************************************************************************/
    public void prepareToExit() {
    }
    /**********************************************************************************************/
    
    

    /**********************************************************************************************
     * this initialize the application home variable with shell information
     **********************************************************************************************/
    public void preInit() {
        // Copies the shell's shared org, location, charset and user, plus this app's code, into
        // the home variable. This must happen before postInit, whose title, UI properties and
        // later privilege checks read these fields.
        EpbApplicationUtility.initializeApplicationHomeVariable(applicationHomeVariable,
                EpbSharedObjects.getOrgId(), EpbSharedObjects.getLocId(), EpbSharedObjects.getCharset(),
                EpbSharedObjects.getUserId(), getFactualAppCode());
    }

    /**
     * Wires the frame together after the subclass UI exists: it adds close handling, builds the
     * function module, adds the script and UI helpers, registers the query builder listener, loads
     * the search setup and adds the double-click listener. An error partway through is reported,
     * and the remaining steps are skipped.
     */
    public void postInit() {
        try {
            EpbApplicationUtility.adjustNumberToStringConvertorSourceType(getFactualBindingGroup());
            EpbApplicationUtility.setApplicationTitle(this, applicationHomeVariable);
            // On closing, the frame is disposed first and prepareToExit runs afterwards, so
            // subclass cleanup happens after the frame is gone.
            addInternalFrameListener(new InternalFrameAdapter() {

                @Override
                public void internalFrameClosing(InternalFrameEvent e) {
                    super.internalFrameClosing(e);
                    AbstractMasterEpbApplication.this.dispose();
                    prepareToExit();
                }
            });
            
            // The module is built only when the subclass supplies an entity instance list.
            // Otherwise masterFunctionModule stays null, and queryForResults does nothing.
            masterFunctionModule = getFactualEntityInstanceList() == null ? null :
                new MasterFunctionModule(
                applicationHomeVariable, getFactualEntityClass(), getFactualEntityInstanceList(), getFactualTable(),
                getFactualMasterFileToolBar(), getFactualDetailEpbApplicationClass(), getFactualBindingGroup(),
                getFactualDefaultWhereClauseColumnNames(), getFactualDefaultWhereClauseColumnValues(),
                getFactualDefaultWhereClauseColumnNullabilities(),
                getFactualOrderByClauseColumnNames(), getFactualOrderByClauseColumnOrderings(),
                getFactualSendOutColumnNames(), getFactualSendOutColumnValues());

            // Adds the script generation function to this frame for the subclass's binding group.
            EpbFunctionProvider.provideScriptGenerationFunctionFor(this, getFactualBindingGroup());

            EpbApplicationUtility.applyUiProperties(applicationHomeVariable.getHomeUserId(), this);
            // The hook's declared type is JXTable, so this test fails only when the table is null.
            if (getFactualTable() instanceof JXTable) {
                EpbApplicationUtility.setCustomizedColumnControl(getFactualTable());
            }
            
            List<String> excludingColumnNames = new ArrayList<String>();
            if (getFactualDefaultWhereClauseColumnNames() != null && getFactualDefaultWhereClauseColumnNames().length != 0) {
                excludingColumnNames.addAll(Arrays.asList(getFactualDefaultWhereClauseColumnNames()));
            }
            // Registers this frame as the builder's listener, so confirmed queries come back
            // through advancedQueryBuilderEventRecieved.
            advancedQueryBuilderDialog.getAdvancedQueryBuilder().addAdvancedQueryBuilderListener(this);

            // Loads this app's search columns into masterQuerySetupList, which getSearchClause
            // reads. The list only grows, so a second postInit call would add each setup twice.
            List<MasterQuerySetup> masterQuerySetups = getMasterQuerySetups();
            if (masterQuerySetups != null && !masterQuerySetups.isEmpty()) {
                masterQuerySetupList.addAll(masterQuerySetups);
            }

            // The double-click-to-view behaviour needs the table from getEpbTableModel; with the
            // default null model, no listener is attached.
            if (getEpbTableModel() != null) {
                final JTable table = getEpbTableModel().getTable();
                // Pressed, released and clicked events all go to action, which filters out popup
                // triggers and single clicks.
                table.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e) {
                        action(e);
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                        action(e);
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        action(e);
                    }

                    private void action(MouseEvent mouseEvent) {
                        try {
                            // Whether an event is a popup trigger depends on the platform, which
                            // is why all three mouse events pass through this check.
                            if (mouseEvent.isPopupTrigger()) return;
                            if (mouseEvent.getClickCount() < 2) return;
                            if (table.getSelectedRows() == null) return;
                            if (table.getSelectedRows().length != 1) return;
                            // Only a double click on the single selected row opens the view. For
                            // example, with row 4 selected, a double click on row 5 is ignored.
                            // Both indexes here are view indexes, so they compare correctly.
                            if (table.rowAtPoint(mouseEvent.getPoint())
                                    != table.getSelectedRows()[0]) return;
                            AbstractMasterEpbApplication.this.doView();
                        } catch (Throwable th) {
                            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
                            EpbExceptionMessenger.showExceptionMessage(th);
                        }
                    }
                });
            }
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }
    /**********************************************************************************************/
    
    
    /**********************************************************************************************
     * encode search text into a SQL part
     **********************************************************************************************/
    public String getSearchClause(boolean spaceAsWildCard, boolean autoAppendWildCard) {
        // Builds an OR of LIKE tests, one per loaded MasterQuerySetup, in SORT_NUM order and
        // wrapped in parentheses. Blank search text, or no loaded setups, gives an empty string.
        try {
            if (getSearchText() == null || getSearchText().trim().length() == 0) {
                return "";
            }
            // Doubles single quotes so the text fits inside a quoted SQL literal, and doubles
            // backslashes because a backslash is the ESCAPE character below. The text is then
            // upper-cased to match the UPPER() applied to S and N columns.
            String smoothedSearchText = getSearchText().replace("'", "''").replace("\\", "\\\\").toUpperCase();
            // With the text 'ab c', both flags true give '%AB%C%', spaceAsWildCard alone gives
            // 'AB%C', autoAppendWildCard alone gives '%AB C%', and both false give 'AB C'.
            String searchToken = spaceAsWildCard
                    ? (autoAppendWildCard ? "%" + smoothedSearchText.replace(" ", "%") + "%" : smoothedSearchText.replace(" ", "%"))
                    : (autoAppendWildCard ? "%" + smoothedSearchText + "%" : smoothedSearchText);
            
            StringBuilder stringBuilder = new StringBuilder();
            for (MasterQuerySetup masterQuerySetup : masterQuerySetupList) {
                String columnName = masterQuerySetup.getColumnName();
                Character dataType = masterQuerySetup.getDataType();
                // The separator goes before every term except the first.
                stringBuilder.append((stringBuilder.length() == 0) ? "" : " OR ");
                // S columns are compared upper-cased. N columns are formatted with a fixed numeric
                // mask, trimmed and upper-cased so they can match text. D columns are used as they
                // are.
                if (new Character('S').equals(dataType)) {
                    stringBuilder.append("UPPER(");
                    stringBuilder.append(columnName);
                    stringBuilder.append(")");
                } else if (new Character('N').equals(dataType)) {
                    stringBuilder.append("UPPER(TRIM(TO_CHAR(");
                    stringBuilder.append(columnName);
                    stringBuilder.append(",'99999999999999.999999')))");
                } else if (new Character('D').equals(dataType)) {
                    stringBuilder.append(columnName);
                }
                // For example, an S column NAME with the token '%AB%' appends UPPER(NAME) LIKE
                // '%AB%' ESCAPE followed by a single-backslash literal.
                stringBuilder.append(" LIKE ").append("'").append(searchToken).append("' ESCAPE '\\' ");
            }
            // The parentheses keep the OR group intact when a caller joins the clause to other
            // conditions with AND.
            if (stringBuilder.length() != 0) {
                stringBuilder.insert(0, "(");
                stringBuilder.append(")");
            }
            String searchClause = stringBuilder.toString();
            return searchClause;
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return "";
        }
    }
    /**********************************************************************************************/
    
    
    /**********************************************************************************************
     * delegation actions..
     **********************************************************************************************/
    public void doView() {
        // Opens the detail dialog in VIEW state at the selected row's model index, passing the rec
        // keys of all rows so the dialog can move between records.
        try {
            if (checkSelection()) {
                List recKeyList = getCurrentRecKeyList();
                int initialPosition = getCurrentPosition();
                showDetailDialog(recKeyList, initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState.VIEW);
            }
        } catch (Throwable th) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    /**
     * Deletes the selected record only after a DELETE privilege check, a selection check, a
     * non-system record check and the user's confirmation. It deletes through the web service
     * first and then removes the local copy.
     */
    public void doDelete() {
        try {
            
            // Check privilege
            if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(), applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeAppCode(), "DELETE")) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_4", MSG_ID_4, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return;
            }

            if (!checkSelection()) return;
            int position = getCurrentPosition();
            List recKeyList = getCurrentRecKeyList();
            // position is a model index and recKeyList follows model order, so the key matches the
            // selected row even when the table is sorted.
            BigDecimal recKey = (BigDecimal) recKeyList.get(position);
            
            // getEntityBean shows its own message on failure, so a null result here just ends the
            // action.
            Object entityInstance = getEntityBean(getFactualEntityClass(), recKey);
            if (entityInstance == null) {
                return;
            }
            
            // already controlled by system. Can not be deleted
            Character sysFlg = (Character) EpbBeansUtility.parse(entityInstance, "sysFlg", false);
            // Records with sysFlg 'Y' cannot be deleted; a missing flag counts as not set.
            if (sysFlg != null && sysFlg.equals('Y')) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_5", MSG_ID_5 , null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return;
            }
            
            // confirm to remove the entity instance
            EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_6", MSG_ID_6, "Delete");
            // Any answer other than Yes, including closing the dialog, cancels the delete.
            if (JOptionPane.showConfirmDialog(EpbSharedObjects.getShellFrame(),
                    epMsg.getMsg(),
                    epMsg.getMsgTitle(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            // Sends the table name, rec key and timestamp taken from the loaded entity, along with
            // the home charset, site number and user.
            ReturnValueManager returnValueManager =
                    new EpbWebServiceConsumer().consumeDelete(applicationHomeVariable.getHomeCharset(), EpbSharedObjects.getSiteNum(), applicationHomeVariable.getHomeUserId(),
                    EpbBeansUtility.parseTableAnnotation(entityInstance), EpbBeansUtility.parseRecKey(entityInstance), EpbBeansUtility.parseTimeStamp(entityInstance));
            
            // web service access problem
            if (returnValueManager == null) {
                epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_7", MSG_ID_7, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return;
            }

            // Any message id other than 'OK' is shown in full, and the method returns before the
            // local removal.
            if (!returnValueManager.getMsgID().equals("OK")) {
                EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                return;
            }
            
            // The local copy is removed only after the server reports OK, and then query() runs.
            // Its default does nothing, so whether the list reloads depends on a subclass
            // override.
            if (EpbApplicationUtility.removeEntityBeanWithRecKey(Arrays.asList(entityInstance))) {
                query();
            }
        } catch (Throwable th) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    /**
     * Follows doDelete's checks, except that an ALLOWCHGSYS app setting of 'Y' lets system records
     * be edited. It then opens the detail dialog in EDIT state at the selected row.
     */
    public void doEdit() {
        try {
            
            // Check privilege
            if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(), applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeAppCode(), "EDIT")) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return;
            }
            
            if (checkSelection()) {
                int position = getCurrentPosition();
                List recKeyList = getCurrentRecKeyList();
                BigDecimal recKey = (BigDecimal) recKeyList.get(position);

                Object entityInstance = getEntityBean(getFactualEntityClass(), recKey);
                if (entityInstance == null) {
                    return;
                }
                // already controlled by system. Can not be updated
                Character sysFlg = (Character) EpbBeansUtility.parse(entityInstance, "sysFlg", false);
                if (sysFlg != null && sysFlg.equals('Y')) {
                    // check for allow update system controlled flag
                    String setting = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "ALLOWCHGSYS");
                    if (!("Y".equals(setting))) {
                        EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_3", MSG_ID_3, null);
                        EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                        return;
                    }
                }
                showDetailDialog(recKeyList, position, RecordNavigationToolBar.RecordNavigationToolBarActionState.EDIT);
            }
        } catch (Throwable th) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    

    /**
     * Needs only the NEW privilege and no selection. The dialog starts at position 0 in NEW state
     * with the current key list, which may be empty.
     */
    public void doAdd() {
        try {
            
            // Check privilege
            if (!EpbApplicationUtility.checkPrivilege(applicationHomeVariable.getHomeUserId(), applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeAppCode(), "NEW")) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return;
            }
            List recKeyList = getCurrentRecKeyList();
            showDetailDialog(recKeyList, 0, RecordNavigationToolBar.RecordNavigationToolBarActionState.NEW);
        } catch (Throwable th) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }
    /**********************************************************************************************/
    
    
    
    /**********************************************************************************************
     * help methods
     **********************************************************************************************/
    private Object getEntityBean(Class controlledEntityClass, BigDecimal recKey) {
        // Looks for the record locally first. If it is not there, fetches the row by REC_KEY
        // through the web service, builds an entity from it and persists it locally, so the next
        // lookup for the same key is answered locally.
        try {
            Object localResult =
                    EpbApplicationUtility.findEntityBeanWithRecKey(controlledEntityClass, recKey);
            if (localResult != null) {
                return localResult;
            }
            
            String tableName = EpbBeansUtility.parseTableAnnotation(controlledEntityClass);
            // recKey is a BigDecimal, so its string form is appended as a numeric literal without
            // quotes.
            String sql = "SELECT * FROM " + tableName + " WHERE REC_KEY = " + recKey;

            EpbWebServiceConsumer epbWebServiceConsumer = new EpbWebServiceConsumer();
            OracleCachedRowSet oracleCachedRowSet = epbWebServiceConsumer.consumeGetOracleCachedRowSet(sql, 1, 0);
            
            // Zero rows and several rows both count as failure; the user sees MSG_ID_10 and the
            // caller gets null.
            if (oracleCachedRowSet == null || oracleCachedRowSet.size() != 1) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_10", MSG_ID_10, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return null;
            }

            // Moves onto the single row before reading it; column indexes start at 1, as in JDBC.
            oracleCachedRowSet.next();
            Vector<Object> vector = new Vector<Object>();
            for (int i = 1; i <= oracleCachedRowSet.getMetaData().getColumnCount(); i++) {
                Object value = oracleCachedRowSet.getObject(i);
                vector.add(value);
            }
            // The metadata gives the column names that match the row values collected in the
            // vector.
            Object remoteResult = EpbBeansUtility.buildEntityInstance(controlledEntityClass, oracleCachedRowSet.getMetaData(), vector);
            
            EpbApplicationUtility.persistEntityBeanWithRecKey(Arrays.asList(remoteResult));
            return remoteResult;
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return null;
        }
    }
    
    /**
     * Returns true only when getCurrentPosition finds a single selected row; otherwise it shows
     * MSG_ID_9, or reports an error, and returns false.
     */
    private boolean checkSelection() {
        try {
            if (getCurrentPosition() == -1) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(EpbSharedObjects.getCharset(), "EPBABA", AbstractMasterEpbApplication.class.getSimpleName(), "MSG_ID_9", MSG_ID_9, null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg());
                return false;
            }
            return true;
        } catch (Throwable th) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return false;
        }
    }
    
    /**
     * Copies the home variable into the static LATEST_APPLICATION_HOME_VARIABLE before calling
     * newInstance, so the copy is already in place when the detail class's constructor runs.
     * Returns without a dialog when the subclass gives no detail class.
     */
    private void showDetailDialog(List recKeyList, int initialPosition, RecordNavigationToolBar.RecordNavigationToolBarActionState initialActionState) {
        try {
            AbstractDetailEpbApplication abstractDetailEpbApplication = null;
            
            EpbBeansUtility.copyContent(applicationHomeVariable,
                    AbstractDetailEpbApplication.LATEST_APPLICATION_HOME_VARIABLE);
            
            abstractDetailEpbApplication =
                    (getFactualDetailEpbApplicationClass() == null) ? null :
                (AbstractDetailEpbApplication) getFactualDetailEpbApplicationClass().newInstance();
            
            if (abstractDetailEpbApplication == null) {
                return;
            }

            // Inject names and values are set before prepare. prepare then receives the entity
            // class, the keys, the start position and the action state, before the dialog is
            // centred and shown.
            abstractDetailEpbApplication.setInjectColumnNames(getFactualSendOutColumnNames());
            abstractDetailEpbApplication.setInjectColumnValues(getFactualSendOutColumnValues());
            
            abstractDetailEpbApplication.prepare(getFactualEntityClass(), recKeyList, initialPosition, initialActionState);
            abstractDetailEpbApplication.setLocationRelativeTo(null);
            abstractDetailEpbApplication.setVisible(true);
        } catch (Throwable th) {
            Logger.getLogger(AbstractMasterEpbApplication.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }
    
    /**
     * Returns the model index of the single selected row, or -1 when there is no model or when
     * zero or several rows are selected. Converting from the view index keeps the position right
     * when the table is sorted or filtered; for example, view row 0 of a descending sort over ten
     * rows is model row 9.
     */
    private int getCurrentPosition() {
        try {
            if (getEpbTableModel() == null) {
                return -1;
            }

            JTable table = getEpbTableModel().getTable();
            if (table.getSelectedRows() == null) {
                return -1;
            }
            
            if (table.getSelectedRows().length != 1) {
                return -1;
            }

            int viewIndex = table.getSelectedRow();
            int modelIndex = table.convertRowIndexToModel(viewIndex);
            return modelIndex;
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return -1;
        }
    }
    
    /**
     * Collects REC_KEY from every model row in model order, so list positions match
     * getCurrentPosition. Each key is converted through its string form into a BigDecimal. A row
     * without REC_KEY throws, and the method then returns an empty list.
     */
    private List getCurrentRecKeyList() {
        try {
            long t1 = System.currentTimeMillis();
            
            if (getEpbTableModel() == null) {
                return new ArrayList<BigDecimal>();
            }
            EpbTableModel epbTableModel = getEpbTableModel();
            List recKeyList = new ArrayList<BigDecimal>();
            for (int i = 0; i < epbTableModel.getRowCount(); i++) {
                Map<String, Object> columnToValueMapping = epbTableModel.getColumnToValueMapping(i);
                BigDecimal recKey = new BigDecimal(columnToValueMapping.get("REC_KEY").toString());
                recKeyList.add(recKey);
            }
            long t2 = System.currentTimeMillis();
            System.out.println("time elapsed (in milli): " + (t2 - t1));
            return recKeyList;
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return new ArrayList<BigDecimal>();
        }
    }
    
    /**
     * Reads this app's rows from MASTER_QUERY_SETUP over the shared connection, ordered by
     * SORT_NUM so the search terms keep that order, and maps them to entities. No connection, no
     * rows or an error give an empty list. A null statement gives null, which postInit also
     * accepts.
     */
    private List<MasterQuerySetup> getMasterQuerySetups() {
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            Connection sharedConnection = Engine.getSharedConnection();
            if (sharedConnection == null) {
                return new ArrayList<MasterQuerySetup>();
            }
            statement = sharedConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            if (statement == null) {
                return null;
            }

            String appCode = getFactualAppCode();
            String sql = "SELECT * FROM MASTER_QUERY_SETUP " +
                    "WHERE APP_CODE = " + "'" + appCode + "' " +
                    "ORDER BY SORT_NUM";

            resultSet = statement.executeQuery(sql);
            if (resultSet == null) {
                return new ArrayList<MasterQuerySetup>();
            }
            // The first next() both checks for rows and moves the cursor onto the first one, which
            // is why the loop below is a do-while.
            if (!resultSet.next()) {
                return new ArrayList<MasterQuerySetup>();
            }
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            Vector<Vector> dataVector = new Vector<Vector>();
            do {
                Vector lineVector = new Vector();
                for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                    lineVector.add(resultSet.getObject(i));
                }
                dataVector.add(lineVector);
            } while (resultSet.next());
            
            List<MasterQuerySetup> masterQuerySetups =
                    EpbBeansUtility.buildEntityInstanceList(MasterQuerySetup.class, resultSetMetaData, dataVector);
            return masterQuerySetups;
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return new ArrayList<MasterQuerySetup>();
        } finally {
            // Closes the statement before the result set. Either may still be null if an earlier
            // step returned or failed, and release ignores null.
            release(statement);
            release(resultSet);
        }
    }
    
    /**
     * Closes only Statement and ResultSet objects. Anything else, including null, is ignored.
     * Close errors are reported but not thrown, so the finally block above always runs to the end.
     */
    private void release(Object resource) {
        try {
            if (resource instanceof Statement) {
                ((Statement) resource).close();
            } else if (resource instanceof ResultSet) {
                ((ResultSet) resource).close();
            }
        } catch (Throwable th) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }
    /**********************************************************************************************/
    
    
    /**********************************************************************************************
     * search text used by getSearchClause, may be overwritten by extending class
     **********************************************************************************************/
    protected String getSearchText() {
        // Returns an empty string by default, which makes getSearchClause return an empty clause.
        return "";
    }

    /**********************************************************************************************/
    
    

    
    
    
    protected final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
    /**
     * Created along with the frame; postInit registers this frame as its listener, and
     * showAdvancedQueryBuilderDialog displays it.
     */
    private AdvancedQueryBuilderDialog advancedQueryBuilderDialog = new AdvancedQueryBuilderDialog();
    /**
     * Null until postInit runs, and it stays null when the subclass gives no entity instance list.
     */
    private MasterFunctionModule masterFunctionModule;
    
    /**
     * Filled by postInit and read by getSearchClause; final, so the list object is never replaced,
     * although its contents can grow.
     */
    private final List<MasterQuerySetup> masterQuerySetupList = new ArrayList<MasterQuerySetup>();
    /**
     * The id under which getContextValue returns the whole home variable.
     */
    public static final String VALUE_ID_HOME = "home";
}
