/*
 * Maps one row of MASTER_QUERY_SETUP through javax.persistence annotations, with REC_KEY as the
 * @Id and a getter and setter per column. ExampleShell's sample rows for EPORG give values in the
 * order the fields are declared here: key, app code, column name, data type, sort number.
 */
package com.epb.pst.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "MASTER_QUERY_SETUP")
public class MasterQuerySetup implements Serializable {

    @Id
    @Column(name = "REC_KEY")
    private BigDecimal recKey;

    @Column(name = "APP_CODE")
    private String appCode;

    @Column(name = "COLUMN_NAME")
    private String columnName;

    @Column(name = "DATA_TYPE")
    private Character dataType;

    /**
     * Integer rather than int, so a row without a sort number reads as null, and unboxing that
     * null throws NullPointerException.
     */
    @Column(name = "SORT_NUM")
    private Integer sortNum;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Character getDataType() {
        return dataType;
    }

    public void setDataType(Character dataType) {
        this.dataType = dataType;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }
}
