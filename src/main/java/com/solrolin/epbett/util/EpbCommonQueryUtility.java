/*
 * Reads messages, settings and display names over Engine's shared connection. Each single-value
 * look-up goes through getFirstValue, which gives null when there is no connection, no row, or an
 * error (the error is also shown to the user). getMessage instead falls back to a new EpMsg built
 * from the caller's defaults, so it never returns null.
 */
package com.solrolin.epbett.util;

import com.epb.pst.entity.EpMsg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Common look-ups on the shared connection: messages, settings and the names of apps, orgs and locs.
 */
public class EpbCommonQueryUtility {

    // the EP_MSG row of that message, else a message carrying the defaults
    public static EpMsg getMessage(String charset, String appCode, String className, String msgId, String defaultMsg, String defaultTitle) {
        // With no connection the list is null, so the defaults below are used;
        // getEntityBeanResultList also returns null when the query fails.
        List<EpMsg> epMsgs = Engine.getSharedConnection() == null ? null
                : EpbApplicationUtility.getEntityBeanResultList(EpMsg.class,
                "SELECT * FROM EP_MSG WHERE CHARSET = ? AND APP_CODE = ? AND CLASS_NAME = ? AND MSG_ID = ?",
                Arrays.asList(charset, appCode, className, msgId));
        if (epMsgs != null && !epMsgs.isEmpty()) {
            // Among several matching rows, the first in result order is used.
            return epMsgs.get(0);
        }
        EpMsg epMsg = new EpMsg();
        epMsg.setCharset(charset);
        epMsg.setAppCode(appCode);
        epMsg.setClassName(className);
        epMsg.setMsgId(msgId);
        epMsg.setMsg(defaultMsg);
        epMsg.setMsgTitle(defaultTitle);
        return epMsg;
    }

    public static String getAppSetting(ApplicationHomeVariable applicationHomeVariable, String settingId) {
        // Of the home values, only the app code takes part.
        return getFirstValue("SELECT SETTING_VALUE FROM EP_APP_SETTING WHERE APP_CODE = ? AND SETTING_ID = ?",
                applicationHomeVariable.getHomeAppCode(), settingId);
    }

    public static String getSetting(String settingId) {
        return getFirstValue("SELECT SETTING_VALUE FROM EP_SETTING WHERE SETTING_ID = ?", settingId);
    }

    public static String getAppId(String appCode) {
        return getFirstValue("SELECT APP_ID FROM EP_APP WHERE APP_CODE = ?", appCode);
    }

    public static String getAppName(String appCode, String charset) {
        return getFirstValue("SELECT APP_NAME FROM EP_APP WHERE APP_CODE = ? AND CHARSET = ?", appCode, charset);
    }

    public static String getOrgName(String orgId) {
        return getFirstValue("SELECT NAME FROM EP_ORG WHERE ORG_ID = ?", orgId);
    }

    public static String getLocName(String locId) {
        return getFirstValue("SELECT NAME FROM EP_LOC WHERE LOC_ID = ?", locId);
    }

    // the first column of the first row, or null
    private static String getFirstValue(String sql, Object... parameters) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            if (Engine.getSharedConnection() == null) {
                return null;
            }
            // Parameters are bound in the order they were passed.
            preparedStatement = EpbApplicationUtility.prepareStatement(sql, Arrays.asList(parameters));
            resultSet = preparedStatement.executeQuery();
            // A SQL NULL in the first column gives null, just as no row does.
            return resultSet.next() ? resultSet.getString(1) : null;
        } catch (Throwable th) {
            Logger.getLogger(EpbCommonQueryUtility.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
            return null;
        } finally {
            // Also runs on the early return with no connection; release skips the null statement
            // and result set.
            EpbApplicationUtility.release(resultSet, preparedStatement);
        }
    }

    private EpbCommonQueryUtility() {
    }
}
