/*
 * Serves query results as a table model, and the constructor installs it on its JTable. query
 * replaces the columns with the result's column labels and the rows with one label-to-value map
 * per result row. It reads through EpbApplicationUtility on the connection held by Engine. Errors
 * are logged and shown instead of thrown, and the table is always told its structure changed,
 * since each query may bring different columns.
 */
package com.solrolin.epbdtm.controller;

import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The model of one table, whose rows are column name to value maps read by SQL on the shared
 * connection.
 */
public class EpbTableModel extends AbstractTableModel {

    private final JTable table;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public EpbTableModel(JTable table) {
        this.table = table;
        table.setModel(this);
    }

    public JTable getTable() {
        return table;
    }

    // the rows of the query replace those shown
    public void query(String queryString, List<Object> parameterList) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Clearing first means a missing shared connection leaves the table empty with nothing
            // reported. A failure leaves it holding only the rows read before the failure.
            columnNames.clear();
            rows.clear();
            if (Engine.getSharedConnection() != null) {
                preparedStatement = EpbApplicationUtility.prepareStatement(queryString, parameterList);
                resultSet = preparedStatement.executeQuery();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    columnNames.add(resultSet.getMetaData().getColumnLabel(i));
                }
                while (resultSet.next()) {
                    Map<String, Object> columnToValueMapping = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= columnNames.size(); i++) {
                        // Values are keyed by column label. If two columns share a label, the
                        // later one overwrites the earlier in the map, and both columns then show
                        // its value.
                        columnToValueMapping.put(columnNames.get(i - 1), resultSet.getObject(i));
                    }
                    rows.add(columnToValueMapping);
                }
            }
        } catch (Throwable th) {
            Logger.getLogger(EpbTableModel.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), th.getMessage(), th);
            EpbExceptionMessenger.showExceptionMessage(th);
        } finally {
            EpbApplicationUtility.release(resultSet, preparedStatement);
            fireTableStructureChanged();
        }
    }

    public Map<String, Object> getColumnToValueMapping(int row) {
        // Returns the stored map itself, so changing it changes the model without firing any table
        // event.
        return rows.get(row);
    }

    public void setRow(int row, Map<String, Object> columnToValueMapping) {
        // The map is copied, so later changes to the caller's map do not reach the model.
        rows.set(row, new LinkedHashMap<String, Object>(columnToValueMapping));
        fireTableRowsUpdated(row, row);
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex).get(columnNames.get(columnIndex));
    }
}
