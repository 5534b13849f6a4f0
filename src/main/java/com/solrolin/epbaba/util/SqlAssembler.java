/*
 * Builds a native SELECT statement over an entity's table, together with the ordered values for
 * its ? placeholders. A static factory creates an instance, runs the assembly once and returns it,
 * and callers then read the SQL text and parameter list through the getters. Table and column
 * names come from the entity's annotations, while three pairs of arrays supply fixed filters,
 * user-entered filters and ORDER BY columns. The query and parameters are printed to standard
 * output. On bad arguments or any other failure, the error is logged and shown and the query
 * string stays null.
 */
package com.solrolin.epbaba.util;

import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class SqlAssembler {
    
    /**
     * Null until assembly reaches the end successfully.
     */
    private String nativeQueryString;
    
    /**
     * Passes null nullability flags, so every non-null default value becomes a plain equality
     * test.
     */
    public static SqlAssembler getNativeQueryStringAndParameterList(final Class entityClass, 
            final String[] defaultWhereClauseColumnNames,
            final Object[] defaultWhereClauseColumnValues,
            final String[] assembledWhereClauseColumnNames, 
            final Object[] assembledWhereClauseColumnValues, 
            final String[] orderByClauseColumnNames, 
            final AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings) {
        return getNativeQueryStringAndParameterList(entityClass, 
                defaultWhereClauseColumnNames, defaultWhereClauseColumnValues,
                null,
                assembledWhereClauseColumnNames, assembledWhereClauseColumnValues, 
                orderByClauseColumnNames, orderByClauseColumnOrderings);
    }
    
    /**
     * The only way to get an instance. It always returns a new object, even when assembly failed,
     * so callers should check getNativeQueryString for null.
     */
    public static SqlAssembler getNativeQueryStringAndParameterList(final Class entityClass, 
            final String[] defaultWhereClauseColumnNames,
            final Object[] defaultWhereClauseColumnValues,
            final boolean[] defaultWhereClauseColumnNullabilities,
            final String[] assembledWhereClauseColumnNames, 
            final Object[] assembledWhereClauseColumnValues, 
            final String[] orderByClauseColumnNames, 
            final AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings) {
        SqlAssembler sqlAssembler = new SqlAssembler();
        sqlAssembler.doGetNativeQueryStringAndParameterList(entityClass, 
                defaultWhereClauseColumnNames, defaultWhereClauseColumnValues, defaultWhereClauseColumnNullabilities,
                assembledWhereClauseColumnNames, assembledWhereClauseColumnValues, 
                orderByClauseColumnNames, orderByClauseColumnOrderings);
        return sqlAssembler;
    }
    
    /**
     * Receives default values first and then assembled values, in the same order as their ?
     * placeholders. If assembly fails partway, it may hold some values while the query string is
     * still null.
     */
    private List parameterList = new ArrayList();
    
    private SqlAssembler() {
    }
    
    private void doGetNativeQueryStringAndParameterList(final Class entityClass, 
            final String[] defaultWhereClauseColumnNames,
            final Object[] defaultWhereClauseColumnValues,
            final boolean[] defaultWhereClauseColumnNullabilities,
            final String[] assembledWhereClauseColumnNames, 
            final Object[] assembledWhereClauseColumnValues, 
            final String[] orderByClauseColumnNames, 
            final AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings) {
        try {
            // Every array except the nullability array must be non-null. Empty arrays are allowed
            // and simply add no clause.
            if (entityClass == null ||
                    defaultWhereClauseColumnNames == null || defaultWhereClauseColumnValues == null ||
                    assembledWhereClauseColumnNames == null || assembledWhereClauseColumnValues == null ||
                    orderByClauseColumnNames == null || orderByClauseColumnOrderings == null) {
                System.out.println("entityClass: " + entityClass);
                System.out.println("defaultWhereClauseColumnNames: " + defaultWhereClauseColumnNames);
                System.out.println("defaultWhereClauseColumnValues: " + defaultWhereClauseColumnValues);
                System.out.println("assembledWhereClauseColumnNames: " + assembledWhereClauseColumnNames);
                System.out.println("assembledWhereClauseColumnValues: " + assembledWhereClauseColumnValues);
                System.out.println("orderByClauseColumnNames: " + orderByClauseColumnNames);
                System.out.println("orderByClauseColumnOrderings: " + orderByClauseColumnOrderings);
                throw new IllegalArgumentException("Null argument found");
            }
            // Each names array must match its partner's length. The nullability array is not
            // length-checked, so a shorter one fails with an index error that the catch below
            // reports.
            if (defaultWhereClauseColumnNames.length != defaultWhereClauseColumnValues.length ||
                    assembledWhereClauseColumnNames.length != assembledWhereClauseColumnValues.length ||
                    orderByClauseColumnNames.length != orderByClauseColumnOrderings.length) {
                System.out.println("entityClass: " + entityClass);
                System.out.println("defaultWhereClauseColumnNames: " + defaultWhereClauseColumnNames.length);
                System.out.println("defaultWhereClauseColumnValues: " + defaultWhereClauseColumnValues.length);
                System.out.println("assembledWhereClauseColumnNames: " + assembledWhereClauseColumnNames.length);
                System.out.println("assembledWhereClauseColumnValues: " + assembledWhereClauseColumnValues.length);
                System.out.println("orderByClauseColumnNames: " + orderByClauseColumnNames.length);
                System.out.println("orderByClauseColumnOrderings: " + orderByClauseColumnOrderings.length);
                throw new IllegalArgumentException("The paired arrays are of different sizes");
            }             
            String selectClause = "SELECT * FROM ";
            selectClause += EpbBeansUtility.parseTableAnnotation(entityClass);
            selectClause += " ";

            StringBuilder completeWhere = new StringBuilder(128);
            for (int i = 0; i < defaultWhereClauseColumnNames.length; i ++) {


                // The builder is empty only before the first term, so the first condition gets
                // WHERE and every later one, including assembled ones, gets AND.
                completeWhere.append(completeWhere.length() == 0 ? " WHERE " : " AND ");
                completeWhere.append(" (");
                String columnName = EpbBeansUtility.parseColumnAnnotation(entityClass, defaultWhereClauseColumnNames[i]);
                completeWhere.append(columnName);
                if (defaultWhereClauseColumnValues[i] != null) {
                    // A nullable default also matches NULL and empty-string rows while adding only
                    // one parameter. For example, column CODE with value "A1" gives " (CODE = ? OR
                    // CODE IS NULL OR CODE = '') " with parameter "A1".
                    if (defaultWhereClauseColumnNullabilities != null && defaultWhereClauseColumnNullabilities[i]) {
                        completeWhere.append(" = ? OR " + columnName + " IS NULL OR " +  columnName + " = '') ");
                    } else {
                        completeWhere.append(" = ?) ");
                    }
                    parameterList.add(defaultWhereClauseColumnValues[i]);  
                } else {
                    // A null value becomes IS NULL and adds no parameter, which keeps placeholders
                    // and parameters aligned.
                    completeWhere.append(" IS NULL) ");
                }
            }
            for (int i = 0; i < assembledWhereClauseColumnNames.length; i ++) {
                completeWhere.append(completeWhere.length() == 0 ? " WHERE " : " AND ");
                completeWhere.append(" (");
                completeWhere.append(EpbBeansUtility.parseColumnAnnotation(entityClass, assembledWhereClauseColumnNames[i]));
                if (assembledWhereClauseColumnValues[i] != null) {
                    // Numbers are matched with = and every other value with LIKE. The value is
                    // passed as given, so any wildcard must already be in it; for example, "AB%"
                    // gives CODE LIKE ? with parameter "AB%".
                    if (assembledWhereClauseColumnValues[i] instanceof Number) {
                        completeWhere.append(" = ?) ");
                        parameterList.add(assembledWhereClauseColumnValues[i]);
                    } else {
                        completeWhere.append(" LIKE ?) ");
                        parameterList.add(assembledWhereClauseColumnValues[i]);
                    }
                } else {
                    completeWhere.append(" IS NULL) ");
                }
            }

            StringBuilder completeOrderBy = new StringBuilder(128);
            for (int i = 0; i < orderByClauseColumnNames.length; i ++) {
                // Columns are joined with commas after a single ORDER BY, and each ordering's
                // string form is appended after its column.
                completeOrderBy.append(completeOrderBy.length() == 0 ? " ORDER BY " : " , ");
                completeOrderBy.append(" ");
                completeOrderBy.append(EpbBeansUtility.parseColumnAnnotation(entityClass, orderByClauseColumnNames[i]));
                completeOrderBy.append(" ");
                completeOrderBy.append(orderByClauseColumnOrderings[i]);
            }

            // Empty builders add nothing, so with no conditions and no ordering the result is just
            // "SELECT * FROM " followed by the table name and a space.
            nativeQueryString = selectClause + completeWhere + completeOrderBy;
            System.out.println("\n***** QUERY MODULE\n" + nativeQueryString + "\n-----");
            for (int i = 0; i < parameterList.size(); i ++) {
                System.out.println("parameter " + (i + 1) + ": " + parameterList.get(i));  
            }
            System.out.println("*****\n");
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    public String getNativeQueryString() {
        return nativeQueryString;
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller also change this object's
     * parameters.
     */
    public List getParameterList() {
        return parameterList;
    }

}
