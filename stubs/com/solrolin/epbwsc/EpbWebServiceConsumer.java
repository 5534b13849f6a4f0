/*
 * STAND-IN for the maker's application server web service, which can't be had: it does the
 * server's work on the shared connection of the client.
 */
package com.solrolin.epbwsc;

import com.epb.ap.ReturnValueManager;
import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class EpbWebServiceConsumer {

    // deletes the row only while its TIME_STAMP is the one the client read; null when there is no connection
    public ReturnValueManager consumeDelete(String charset, int siteNum, String userId, String tableName, BigDecimal recKey, Date timeStamp) {
        PreparedStatement preparedStatement = null;
        try {
            if (Engine.getSharedConnection() == null) {
                return null;
            }
            List<Object> parameterList = new ArrayList<Object>(Arrays.asList(recKey));
            String sql = "DELETE FROM " + tableName + " WHERE REC_KEY = ? AND TIME_STAMP IS NULL";
            if (timeStamp != null) {
                sql = "DELETE FROM " + tableName + " WHERE REC_KEY = ? AND TIME_STAMP = ?";
                parameterList.add(timeStamp);
            }
            preparedStatement = EpbApplicationUtility.prepareStatement(sql, parameterList);
            if (preparedStatement.executeUpdate() == 0) {
                return new ReturnValueManager("RECORD_CHANGED", "The record has been changed or deleted by another user");
            }
            return new ReturnValueManager("OK", null);
        } catch (Throwable th) {
            Logger.getLogger(EpbWebServiceConsumer.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            return new ReturnValueManager("ERROR", th.getMessage());
        } finally {
            EpbApplicationUtility.release(preparedStatement);
        }
    }

    // at most maxRows rows of the query, from the row numbered firstRow (0 is the first); null when there is no connection
    public OracleCachedRowSet consumeGetOracleCachedRowSet(String sql, int maxRows, int firstRow) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            if (Engine.getSharedConnection() == null) {
                return null;
            }
            preparedStatement = EpbApplicationUtility.prepareStatement(sql + " OFFSET " + firstRow + " ROWS FETCH NEXT " + maxRows + " ROWS ONLY", new ArrayList());
            resultSet = preparedStatement.executeQuery();
            OracleCachedRowSet oracleCachedRowSet = new OracleCachedRowSet();
            oracleCachedRowSet.populate(resultSet);
            return oracleCachedRowSet;
        } catch (Throwable th) {
            Logger.getLogger(EpbWebServiceConsumer.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            return null;
        } finally {
            EpbApplicationUtility.release(resultSet, preparedStatement);
        }
    }
}
