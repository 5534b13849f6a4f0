/*
 * Maps one row of table EP_MSG through javax.persistence annotations, with REC_KEY as the @Id. A
 * plain getter and setter pair serves each column: message text and title, plus the charset, app
 * code, class name and message id.
 */
package com.epb.pst.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "EP_MSG")
public class EpMsg implements Serializable {

    /**
     * BigDecimal equals also compares scale, so keys 1 and 1.0 differ; compare keys with
     * compareTo.
     */
    @Id
    @Column(name = "REC_KEY")
    private BigDecimal recKey;

    @Column(name = "CHARSET")
    private String charset;

    @Column(name = "APP_CODE")
    private String appCode;

    @Column(name = "CLASS_NAME")
    private String className;

    @Column(name = "MSG_ID")
    private String msgId;

    /**
     * Message text and title start as null, since the fields have no default.
     */
    @Column(name = "MSG")
    private String msg;

    @Column(name = "MSG_TITLE")
    private String msgTitle;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }
}
