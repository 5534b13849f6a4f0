/*
 * Holds the criteria for a paged native query over one entity class and runs it. Callers first
 * fill in the entity class, the default and assembled where-clause columns and values, and the
 * order-by columns and orderings through the setters. queryWithCriterias then passes these fields
 * to SqlAssembler, which builds the query string and parameter list, and query runs one page of
 * that query, storing the rows in resultList. The last query string and parameters run are cached
 * so that another page can be fetched later by calling query again with a different offset.
 * Failures are logged, shown to the user through EpbExceptionMessenger and reported as false.
 */
package com.solrolin.epbaba.module;

import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbaba.util.SqlAssembler;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.util.List;
import java.util.logging.Logger;

public class QueryModule {
    /**
     * Builds the query from whatever the fields hold at call time, so the setters must run first.
     * Always fetches the first page (offset 0) and returns true only when that page has at least
     * one row.
     */
    public boolean queryWithCriterias() {
        try {
            final SqlAssembler sqlAssembler = SqlAssembler.getNativeQueryStringAndParameterList(
                    entityClass,
                    defaultWhereClauseColumnNames,
                    defaultWhereClauseColumnValues,
                    defaultWhereClauseColumnNullabilities,
                    assembledWhereClauseColumnNames,
                    assembledWhereClauseColumnValues,
                    orderByClauseColumnNames,
                    orderByClauseColumnOrderings
            );
            return query(sqlAssembler.getNativeQueryString(), sqlAssembler.getParameterList(), 0);
        } catch (Throwable throwable) {
            // Catching Throwable means errors as well as exceptions end here: each is logged at
            // the globally configured level, shown to the user, and turned into a false result.
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        }
    }
    /**
     * Appends an OFFSET/FETCH clause to the given string, so queryString must be complete up to
     * the point where that clause can follow. For example, firstResult 40 with a page size of 20
     * runs the query with " OFFSET 40 ROWS FETCH NEXT 20 ROWS ONLY" appended.
     */
    public boolean query(final String queryString, final List<Object> parameterList, int firstResult) {
        try {
            // The cache is written before the query runs, so after a failure it holds the string
            // that failed. resultList is not reassigned on failure and keeps the previous page.
            cachedQueryString = queryString;
            cachedParameterList = parameterList;
            resultList = EpbApplicationUtility.getEntityBeanResultList(entityClass, queryString
                    + " OFFSET " + firstResult + " ROWS FETCH NEXT " + EpbSharedObjects.getMaxLineNumberForPage() + " ROWS ONLY", parameterList);
            // A null list and an empty list both count as no result.
            return resultList != null && resultList.size() != 0;
        } catch (Throwable throwable) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        }
    }
    public String[] getAssembledWhereClauseColumnNames() {
        return assembledWhereClauseColumnNames;
    }
    public void setAssembledWhereClauseColumnNames(final String[] assembledWhereClauseColumnNames) {
        this.assembledWhereClauseColumnNames = assembledWhereClauseColumnNames;
    }
    /**
     * Returns the String[] stored by the setter, typed as Object[].
     */
    public Object[] getAssembledWhereClauseColumnOperators() {
        return assembledWhereClauseColumnOperators;
    }
    public void setAssembledWhereClauseColumnOperators(final String[] assembledWhereClauseColumnOperators) {
        this.assembledWhereClauseColumnOperators = assembledWhereClauseColumnOperators;
    }
    public Object[] getAssembledWhereClauseColumnValues() {
        return assembledWhereClauseColumnValues;
    }
    public void setAssembledWhereClauseColumnValues(final Object[] assembledWhereClauseColumnValues) {
        this.assembledWhereClauseColumnValues = assembledWhereClauseColumnValues;
    }
    public String[] getDefaultWhereClauseColumnNames() {
        return defaultWhereClauseColumnNames;
    }
    /**
     * The array is stored by reference, so the original and the current value are the same object
     * after the first call. Changing that array in place also changes the original. If the first
     * call passes null, no original is recorded, and the next non-null array becomes the original.
     */
    public void setDefaultWhereClauseColumnNames(final String[] defaultWhereClauseColumnNames) {
        this.defaultWhereClauseColumnNames = defaultWhereClauseColumnNames;
        
        //keep the first defaultWhereClauseColumnNames ever set as the original
        originalDefaultWhereClauseColumnNames = originalDefaultWhereClauseColumnNames == null? this.defaultWhereClauseColumnNames: originalDefaultWhereClauseColumnNames;
    }
    public Object[] getDefaultWhereClauseColumnValues() {
        return defaultWhereClauseColumnValues;
    }
    public void setDefaultWhereClauseColumnValues(final Object[] defaultWhereClauseColumnValues) {
        this.defaultWhereClauseColumnValues = defaultWhereClauseColumnValues;
        
        //keep the first defaultWhereClauseColumnValues ever set as the original
        originalDefaultWhereClauseColumnValues = originalDefaultWhereClauseColumnValues == null? this.defaultWhereClauseColumnValues: originalDefaultWhereClauseColumnValues;
    }
    public boolean[] getDefaultWhereClauseColumnNullabilities() {
        return defaultWhereClauseColumnNullabilities;
    }
    /**
     * Unlike names, values and order-by settings, nullabilities keep no original copy.
     */
    public void setDefaultWhereClauseColumnNullabilities(final boolean[] defaultWhereClauseColumnNullabilities) {
        this.defaultWhereClauseColumnNullabilities = defaultWhereClauseColumnNullabilities;
    }
    public Class getEntityClass() {
        return entityClass;
    }
    public void setEntityClass(final Class entityClass) {
        this.entityClass = entityClass;
    }
    public String[] getOrderByClauseColumnNames() {
        return orderByClauseColumnNames;
    }
    public void setOrderByClauseColumnNames(final String[] orderByClauseColumnNames) {
        this.orderByClauseColumnNames = orderByClauseColumnNames;
        
        //keep the first orderByClauseColumnNames ever set as the original
        originalOrderByClauseColumnNames = originalOrderByClauseColumnNames == null? this.orderByClauseColumnNames: originalOrderByClauseColumnNames;
    }
    public AbstractMasterEpbApplication.Ordering[] getOrderByClauseColumnOrderings() {
        return orderByClauseColumnOrderings;
    }
    public void setOrderByClauseColumnOrderings(final AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings) {
        this.orderByClauseColumnOrderings = orderByClauseColumnOrderings;
        
        //keep the first orderByClauseColumnOrderings ever set as the original
        originalOrderByClauseColumnOrderings = originalOrderByClauseColumnOrderings == null? this.orderByClauseColumnOrderings: originalOrderByClauseColumnOrderings;
    }
    public List getResultList() {
        return resultList;
    }
    /**
     * Stays null until a query returns without throwing; after that it holds only the current
     * page.
     */
    private List resultList = null;
    private Class entityClass = null;
    private String[] defaultWhereClauseColumnNames = null;
    private Object[] defaultWhereClauseColumnValues = null;
    private boolean[] defaultWhereClauseColumnNullabilities = null;
    /**
     * The assembled arrays start empty rather than null, while the default and order-by arrays
     * start null until they are set.
     */
    private String[] assembledWhereClauseColumnNames = new String[0];
    private String[] assembledWhereClauseColumnOperators = new String[0];
    private Object[] assembledWhereClauseColumnValues = new Object[0];
    private String[] orderByClauseColumnNames = null;
    private AbstractMasterEpbApplication.Ordering[] orderByClauseColumnOrderings = null;
    /**
     * Written only by the matching setters, and only while still null, so each keeps the first
     * non-null array that was set. No setter resets these fields.
     */
    private String[] originalDefaultWhereClauseColumnNames = null;
    private Object[] originalDefaultWhereClauseColumnValues = null;
    private String[] originalOrderByClauseColumnNames = null;
    private AbstractMasterEpbApplication.Ordering[] originalOrderByClauseColumnOrderings = null;
    private boolean working = false;

    public String[] getOriginalDefaultWhereClauseColumnNames() {
        return originalDefaultWhereClauseColumnNames;
    }

    public Object[] getOriginalDefaultWhereClauseColumnValues() {
        return originalDefaultWhereClauseColumnValues;
    }

    public String[] getOriginalOrderByClauseColumnNames() {
        return originalOrderByClauseColumnNames;
    }

    public AbstractMasterEpbApplication.Ordering[] getOriginalOrderByClauseColumnOrderings() {
        return originalOrderByClauseColumnOrderings;
    }
    /**
     * Set by query on every call, including calls made by queryWithCriterias. A caller can pass
     * these two fields back to query with a new offset to page through the same search.
     */
    private String cachedQueryString;
    private List<Object> cachedParameterList;

    public String getCachedQueryString() {
        return cachedQueryString;
    }

    public List<Object> getCachedParameterList() {
        return cachedParameterList;
    }
    
    /**
     * Sets the entity class and every criteria array to empty arrays, but never runs a query.
     */
    public static void main(String[] args){
        final QueryModule queryModule = new QueryModule();
        queryModule.setEntityClass(EpOrg.class);
        queryModule.setDefaultWhereClauseColumnNames(new String[0]);
        queryModule.setDefaultWhereClauseColumnValues(new Object[0]);
        queryModule.setAssembledWhereClauseColumnNames(new String[0]);
        queryModule.setAssembledWhereClauseColumnValues(new Object[0]);
        queryModule.setOrderByClauseColumnNames(new String[0]);
        queryModule.setOrderByClauseColumnOrderings(new AbstractMasterEpbApplication.Ordering[0]);
    }
}
