/*
 * Static helpers that hold no state and do their database work on Engine's shared connection. SQL
 * text is built from the @Table and @Column names that EpbBeansUtility reads. Parameters are bound
 * through prepareStatement, and statements and result sets are closed through release. Database
 * methods return false, null or an empty list when the connection is absent. Any Throwable is
 * logged at EpbGlobalSetting's level and shown through EpbExceptionMessenger, and the caller gets
 * false or null instead of an exception.
 */
package com.solrolin.epbtls;

import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbtls.internal.AssembledQueryPackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingx.JXTable;

/**
 * Static tools shared by the applications: privileges, home variables, titles, entity persistence on
 * the shared connection, query assembly, bindings, export and UI properties.
 */
public class EpbApplicationUtility {

    /**********************************************************************************************
     * privileges and home variables
     **********************************************************************************************/
    // a row of EP_PRIV grants the privilege
    public static boolean checkPrivilege(String userId, String locId, String appCode, String privId) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // With no connection the privilege is refused.
            if (Engine.getSharedConnection() == null) {
                return false;
            }
            preparedStatement = prepareStatement("SELECT COUNT(*) FROM EP_PRIV WHERE USER_ID = ? AND LOC_ID = ? AND APP_CODE = ? AND PRIV_ID = ?",
                    Arrays.asList(userId, locId, appCode, privId));
            resultSet = preparedStatement.executeQuery();
            // Any positive count grants the privilege, so duplicate rows do no harm.
            return resultSet.next() && resultSet.getInt(1) > 0;
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return false;
        } finally {
            // Also runs on the early return, closing only what was opened.
            release(resultSet, preparedStatement);
        }
    }

    /**
     * Arguments come in the order org, loc, charset, user, app code; all are Strings, so a swapped
     * pair still compiles.
     */
    public static void initializeApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable, String orgId, String locId, String charset, String userId, String appCode) {
        applicationHomeVariable.setHomeOrgId(orgId);
        applicationHomeVariable.setHomeLocId(locId);
        applicationHomeVariable.setHomeCharset(charset);
        applicationHomeVariable.setHomeUserId(userId);
        applicationHomeVariable.setHomeAppCode(appCode);
    }

    // "APP_ID.App name [ user @ org name.loc name ]" on an internal frame, a dialog or a frame
    public static void setApplicationTitle(Container container, ApplicationHomeVariable applicationHomeVariable) {
        // For example, app id A1, name Sales, user u1, org HQ and loc L2 give "A1.Sales [ u1 @
        // HQ.L2 ]". A look-up that returns null shows as the text null.
        String title = EpbCommonQueryUtility.getAppId(applicationHomeVariable.getHomeAppCode())
                + "." + EpbCommonQueryUtility.getAppName(applicationHomeVariable.getHomeAppCode(), applicationHomeVariable.getHomeCharset())
                + " [ " + applicationHomeVariable.getHomeUserId()
                + " @ " + EpbCommonQueryUtility.getOrgName(applicationHomeVariable.getHomeOrgId())
                + "." + EpbCommonQueryUtility.getLocName(applicationHomeVariable.getHomeLocId()) + " ]";
        // Containers of any other type are left untitled.
        if (container instanceof JInternalFrame) {
            ((JInternalFrame) container).setTitle(title);
        } else if (container instanceof Dialog) {
            ((Dialog) container).setTitle(title);
        } else if (container instanceof Frame) {
            ((Frame) container).setTitle(title);
        }
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * entity beans on the shared connection
     **********************************************************************************************/
    public static List getEntityBeanResultList(Class entityClass, String queryString, List parameterList) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            if (Engine.getSharedConnection() == null) {
                // No connection gives an empty list while an error gives null, so callers can tell
                // the two apart.
                return new ArrayList();
            }
            preparedStatement = prepareStatement(queryString, parameterList);
            resultSet = preparedStatement.executeQuery();
            Vector<Vector> dataVector = new Vector<Vector>();
            while (resultSet.next()) {
                Vector lineVector = new Vector();
                // Values are read by position, so each row vector lines up with the metadata
                // handed to buildEntityInstanceList.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    lineVector.add(resultSet.getObject(i));
                }
                dataVector.add(lineVector);
            }
            // The metadata is read while the result set is still open; the finally block closes it
            // only afterwards.
            return EpbBeansUtility.buildEntityInstanceList(entityClass, resultSet.getMetaData(), dataVector);
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return null;
        } finally {
            release(resultSet, preparedStatement);
        }
    }

    public static Object findEntityBeanWithRecKey(Class entityClass, BigDecimal recKey) {
        // The REC_KEY column name is fixed here rather than taken from the entity's annotations.
        List entityInstances = getEntityBeanResultList(entityClass,
                "SELECT * FROM " + EpbBeansUtility.parseTableAnnotation(entityClass) + " WHERE REC_KEY = ?", Arrays.asList(recKey));
        // Null both when no row matches and when the query failed.
        return entityInstances == null || entityInstances.isEmpty() ? null : entityInstances.get(0);
    }

    // UPDATE by REC_KEY, or INSERT with the next REC_KEY when the entity has none; TIME_STAMP is stamped now
    public static boolean persistEntityBeanWithRecKey(List entityInstances) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            for (Object entityInstance : entityInstances) {
                String tableName = EpbBeansUtility.parseTableAnnotation(entityInstance);
                // The stamp is injected before the values are read below, so the new time is what
                // gets written.
                if (EpbBeansUtility.toColumnToValueMapping(entityInstance).containsKey("TIME_STAMP")) {
                    EpbBeansUtility.inject(entityInstance, "timeStamp", new Date());
                }
                // An entity without a readable recKey is reported to the user and treated as new.
                BigDecimal recKey = EpbBeansUtility.parseRecKey(entityInstance);
                boolean inserting = recKey == null;
                if (inserting) {
                    // An empty table gives COALESCE(NULL, 0) + 1 = 1, and a table whose largest
                    // key is 41 gives 42.
                    preparedStatement = prepareStatement("SELECT COALESCE(MAX(REC_KEY), 0) + 1 FROM " + tableName, new ArrayList());
                    resultSet = preparedStatement.executeQuery();
                    resultSet.next();
                    recKey = resultSet.getBigDecimal(1);
                    // Closed at once because both variables are reused for the write below;
                    // closing them again in finally is harmless, since JDBC close has no effect on
                    // an already closed object.
                    release(resultSet, preparedStatement);
                    EpbBeansUtility.inject(entityInstance, "recKey", recKey);
                }
                // Rebuilt after the stamp and the new key were injected, so both are included.
                Map<String, Object> columnToValueMapping = EpbBeansUtility.toColumnToValueMapping(entityInstance);
                StringBuilder columnsStringBuilder = new StringBuilder();
                StringBuilder valuesStringBuilder = new StringBuilder();
                List<Object> parameterList = new ArrayList<Object>();
                for (Map.Entry<String, Object> entry : columnToValueMapping.entrySet()) {
                    // On update REC_KEY goes only into the WHERE clause and is not SET.
                    if (!inserting && "REC_KEY".equals(entry.getKey())) {
                        continue;
                    }
                    // With columns ORG_ID and NAME, an insert builds "ORG_ID, NAME" with "?, ?",
                    // and an update builds "ORG_ID = ?, NAME = ?".
                    columnsStringBuilder.append(columnsStringBuilder.length() == 0 ? "" : ", ").append(entry.getKey()).append(inserting ? "" : " = ?");
                    valuesStringBuilder.append(valuesStringBuilder.length() == 0 ? "?" : ", ?");
                    parameterList.add(entry.getValue());
                }
                String sql;
                if (inserting) {
                    sql = "INSERT INTO " + tableName + " (" + columnsStringBuilder + ") VALUES (" + valuesStringBuilder + ")";
                } else {
                    sql = "UPDATE " + tableName + " SET " + columnsStringBuilder + " WHERE REC_KEY = ?";
                    // Appended last to match the WHERE placeholder, which follows all the SET
                    // placeholders.
                    parameterList.add(recKey);
                }
                preparedStatement = prepareStatement(sql, parameterList);
                preparedStatement.executeUpdate();
                release(preparedStatement);
            }
            return true;
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return false;
        } finally {
            // Closes only the statement of the last step that was still open.
            release(resultSet, preparedStatement);
        }
    }

    public static boolean removeEntityBeanWithRecKey(List entityInstances) {
        PreparedStatement preparedStatement = null;
        try {
            for (Object entityInstance : entityInstances) {
                // Each instance gets its own statement, keyed on REC_KEY alone.
                preparedStatement = prepareStatement("DELETE FROM " + EpbBeansUtility.parseTableAnnotation(entityInstance) + " WHERE REC_KEY = ?",
                        Arrays.asList(EpbBeansUtility.parseRecKey(entityInstance)));
                preparedStatement.executeUpdate();
                release(preparedStatement);
            }
            return true;
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return false;
        } finally {
            release(preparedStatement);
        }
    }

    // SELECT * FROM T WHERE (COL op ?) AND ... ORDER BY COL ASC|DESC, names being entity property names
    public static AssembledQueryPackage getAssembledQueryPackage(Class entityClass, String[] whereClauseColumnNames, String[] whereClauseColumnOperators,
            Object[] whereClauseColumnValues, boolean[] whereClauseColumnNullabilities, String[] orderByClauseColumnNames, boolean[] orderByClauseColumnOrderings) {
        // For example, names {orgId, name}, operators {=, LIKE}, values {HQ, null} and
        // nullabilities {true} on EpOrg give "SELECT * FROM EP_ORG WHERE (ORG_ID = ? OR ORG_ID IS
        // NULL) AND (NAME IS NULL)" with parameters [HQ].
        StringBuilder queryStringBuilder = new StringBuilder("SELECT * FROM " + EpbBeansUtility.parseTableAnnotation(entityClass));
        List<Object> parameterList = new ArrayList<Object>();
        // The operator and value arrays must be at least as long as the names array.
        for (int i = 0; i < whereClauseColumnNames.length; i++) {
            String columnName = EpbBeansUtility.parseColumnAnnotation(entityClass, whereClauseColumnNames[i]);
            queryStringBuilder.append(i == 0 ? " WHERE (" : " AND (").append(columnName);
            // A null value ignores its operator and adds no parameter.
            if (whereClauseColumnValues[i] == null) {
                queryStringBuilder.append(" IS NULL");
            } else {
                queryStringBuilder.append(" ").append(whereClauseColumnOperators[i]).append(" ?");
                parameterList.add(whereClauseColumnValues[i]);
                // The nullabilities array may be null or shorter than the names array; a missing
                // entry counts as false.
                if (whereClauseColumnNullabilities != null && i < whereClauseColumnNullabilities.length && whereClauseColumnNullabilities[i]) {
                    queryStringBuilder.append(" OR ").append(columnName).append(" IS NULL");
                }
            }
            queryStringBuilder.append(")");
        }
        for (int i = 0; i < orderByClauseColumnNames.length; i++) {
            // The orderings array must be at least as long as the order-by names, and true means
            // ascending.
            queryStringBuilder.append(i == 0 ? " ORDER BY " : ", ").append(EpbBeansUtility.parseColumnAnnotation(entityClass, orderByClauseColumnNames[i]));
            queryStringBuilder.append(orderByClauseColumnOrderings[i] ? " ASC" : " DESC");
        }
        return new AssembledQueryPackage(queryStringBuilder.toString(), parameterList);
    }

    // a statement on the shared connection with its parameters set, dates as timestamps
    public static PreparedStatement prepareStatement(String sql, List parameterList) throws Exception {
        Connection sharedConnection = Engine.getSharedConnection();
        // With no connection this throws NullPointerException to the caller, which catches it.
        PreparedStatement preparedStatement = sharedConnection.prepareStatement(sql);
        for (int i = 0; i < parameterList.size(); i++) {
            Object parameter = parameterList.get(i);
            // Any Date subclass is rebuilt as a Timestamp with the same milliseconds, and a
            // Character is sent as a one-character String. JDBC parameter indexes start at 1.
            if (parameter instanceof Date) {
                parameter = new Timestamp(((Date) parameter).getTime());
            } else if (parameter instanceof Character) {
                parameter = parameter.toString();
            }
            preparedStatement.setObject(i + 1, parameter);
        }
        return preparedStatement;
    }

    public static void release(AutoCloseable... resources) {
        // Each resource is closed on its own, so one failure does not skip the rest. Failures are
        // only logged, never shown, and null entries are skipped.
        for (AutoCloseable resource : resources) {
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (Throwable th) {
                Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            }
        }
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * bindings, tables and components
     **********************************************************************************************/
    public static Binding findBinding(JComponent component, BindingGroup bindingGroup) {
        for (Binding binding : bindingGroup.getBindings()) {
            // Matching is by identity; the first binding whose target is the component wins, and
            // null means none.
            if (binding.getTargetObject() == component) {
                return binding;
            }
        }
        return null;
    }

    // a Number property shown as text gets a converter for its exact type in which an empty text is null
    public static void adjustNumberToStringConvertorSourceType(BindingGroup bindingGroup) {
        try {
            if (bindingGroup == null) {
                return;
            }
            for (Binding binding : bindingGroup.getBindings()) {
                Object sourceObject = binding.getSourceObject();
                Object targetObject = binding.getTargetObject();
                // Only pairs that can be written on both sides are adjusted.
                if (!binding.getSourceProperty().isWriteable(sourceObject) || !binding.getTargetProperty().isWriteable(targetObject)) {
                    continue;
                }
                final Class sourceType = binding.getSourceProperty().getWriteType(sourceObject);
                if (!Number.class.isAssignableFrom(sourceType) || binding.getTargetProperty().getWriteType(targetObject) != String.class) {
                    continue;
                }
                // The converter can only be swapped while unbound, because the beans binding
                // library refuses changes to a bound binding. The binding is then bound again only
                // if it was bound before.
                boolean bound = binding.isBound();
                if (bound) {
                    binding.unbind();
                }
                binding.setConverter(new Converter() {

                    @Override
                    public Object convertForward(Object value) {
                        // For example, BigDecimal 12.50 shows as "12.50".
                        return value.toString();
                    }

                    @Override
                    public Object convertReverse(Object value) {
                        // The type captured above decides the result: "" gives null, and "7" gives
                        // 7 for an Integer property.
                        return EpbBeansUtility.convertValue(value, sourceType);
                    }
                });
                if (bound) {
                    binding.bind();
                }
            }
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        }
    }

    public static void setCustomizedColumnControl(JXTable table) {
        table.setColumnControlVisible(true);
    }

    // every EP_UI_PROPERTY row of the user sets that property of the named component in the container
    public static void applyUiProperties(String userId, Container container) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            if (Engine.getSharedConnection() == null) {
                return;
            }
            // Only the given user's rows are read.
            preparedStatement = prepareStatement("SELECT COMPONENT_NAME, PROPERTY_NAME, PROPERTY_VALUE FROM EP_UI_PROPERTY WHERE USER_ID = ?", Arrays.asList(userId));
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                // The first component anywhere in the container's tree with that name is used.
                Component component = findComponent(container, resultSet.getString(1));
                if (component != null) {
                    // The text is converted to the property's type by inject; for example "false"
                    // for enabled gives false.
                    EpbBeansUtility.inject(component, resultSet.getString(2), resultSet.getString(3));
                }
            }
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        } finally {
            release(resultSet, preparedStatement);
        }
    }

    public static JButton getViewMasterButton() {
        JButton viewMasterButton = new JButton(new ImageIcon(EpbApplicationUtility.class.getResource("/com/solrolin/epbaba/resources/view.gif")));
        viewMasterButton.setToolTipText("View");
        return viewMasterButton;
    }

    public static JButton getEditMasterButton() {
        JButton editMasterButton = new JButton(new ImageIcon(EpbApplicationUtility.class.getResource("/com/solrolin/epbaba/resources/edit.gif")));
        editMasterButton.setToolTipText("Edit");
        return editMasterButton;
    }

    private static Component findComponent(Container container, String componentName) {
        // Depth first: a component's own name is checked before its children, and its children
        // before later siblings.
        for (Component component : container.getComponents()) {
            if (componentName.equals(component.getName())) {
                return component;
            }
            Component foundComponent = component instanceof Container ? findComponent((Container) component, componentName) : null;
            if (foundComponent != null) {
                return foundComponent;
            }
        }
        return null;
    }
    /**********************************************************************************************/



    /**********************************************************************************************
     * export: every row of the query (the rows shown when there is none) as CSV
     **********************************************************************************************/
    public static void exportFullTableFromLocal(JXTable table, JTableBinding tableBinding, Class entityClass, ApplicationHomeVariable applicationHomeVariable, String queryString, List parameterList) {
        PrintWriter printWriter = null;
        try {
            JFileChooser fileChooser = new JFileChooser();
            // The suggested name comes from the table, for example "EP_ORG.csv".
            fileChooser.setSelectedFile(new File(EpbBeansUtility.parseTableAnnotation(entityClass) + ".csv"));
            // A cancelled dialog writes nothing.
            if (fileChooser.showSaveDialog(EpbSharedObjects.getShellFrame()) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // Without a query string the rows come from the table binding's source; with one they
            // are fetched again, so rows not on screen are included.
            List rows = queryString == null
                    ? (List) tableBinding.getSourceProperty().getValue(tableBinding.getSourceObject())
                    : getEntityBeanResultList(entityClass, queryString, parameterList);
            // A failed query, already reported to the user, leaves no file, since the file is
            // opened only below.
            if (rows == null) {
                return;
            }
            List<JTableBinding.ColumnBinding> columnBindings = tableBinding.getColumnBindings();
            // Written as UTF-8, replacing any existing file.
            printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileChooser.getSelectedFile()), "UTF-8"));
            List<Object> headers = new ArrayList<Object>();
            for (JTableBinding.ColumnBinding columnBinding : columnBindings) {
                // Only bound columns are exported, in binding order, headed by the model's column
                // names.
                headers.add(table.getModel().getColumnName(columnBinding.getColumn()));
            }
            printWriter.println(toCsvLine(headers));
            for (Object row : rows) {
                List<Object> values = new ArrayList<Object>();
                for (JTableBinding.ColumnBinding columnBinding : columnBindings) {
                    // A property the row cannot read gives an empty cell.
                    values.add(columnBinding.getSourceProperty().isReadable(row) ? columnBinding.getSourceProperty().getValue(row) : null);
                }
                printWriter.println(toCsvLine(values));
            }
        } catch (Throwable th) {
            Logger.getLogger(EpbApplicationUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        } finally {
            // Closing flushes the writer. PrintWriter records write errors instead of throwing
            // them, so those errors do not reach the catch block.
            release(printWriter);
        }
    }

    private static String toCsvLine(List<Object> values) {
        StringBuilder lineStringBuilder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            // A null value gives an empty cell.
            String text = values.get(i) == null ? "" : values.get(i).toString();
            // For example, He said "hi", ok becomes "He said ""hi"", ok" once quoted.
            if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
                text = "\"" + text.replace("\"", "\"\"") + "\"";
            }
            lineStringBuilder.append(i == 0 ? "" : ",").append(text);
        }
        return lineStringBuilder.toString();
    }
    /**********************************************************************************************/

    private EpbApplicationUtility() {
    }
}
