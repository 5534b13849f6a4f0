/*
 * Collects conditions and orderings from two editable tables and announces a Query press to
 * registered listeners, which then read the result through the getters. Each table gets Add and
 * Remove buttons from createTablePanel. On Query any open cell edit is committed, then every
 * listener receives the same event. The getters scan the table models at call time and keep only
 * rows whose Column cell is filled, so names, operators and values line up by index.
 */
package com.solrolin.epbaqb.ui;

import com.solrolin.epbaqb.event.AdvancedQueryBuilderEvent;
import com.solrolin.epbaqb.event.AdvancedQueryBuilderListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel where the user types where clause conditions (column, operator, value) and order by
 * columns (column, ascending), column names being the entity's property names, and presses Query.
 */
public class AdvancedQueryBuilder extends JPanel {

    /**
     * Backed by a list, so a listener added twice is called twice, and each remove drops one
     * registration.
     */
    private final List<AdvancedQueryBuilderListener> advancedQueryBuilderListeners = new ArrayList<AdvancedQueryBuilderListener>();
    private final DefaultTableModel whereClauseTableModel = new DefaultTableModel(new Object[] {"Column", "Operator", "Value"}, 0);
    /**
     * Reporting Boolean for column 1 makes the JTable draw and edit the Ascending cells as check
     * boxes.
     */
    private final DefaultTableModel orderByClauseTableModel = new DefaultTableModel(new Object[] {"Column", "Ascending"}, 0) {

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 1 ? Boolean.class : String.class;
        }
    };
    private final JTable whereClauseTable = new JTable(whereClauseTableModel);
    private final JTable orderByClauseTable = new JTable(orderByClauseTableModel);

    public AdvancedQueryBuilder() {
        super(new BorderLayout());
        // The operator cell can only be set through this combo box to one of these seven, and new
        // rows start with "=".
        whereClauseTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(
                new JComboBox(new String[] {"=", "<>", ">", ">=", "<", "<=", "LIKE"})));
        JPanel tablesPanel = new JPanel(new GridLayout(2, 1));
        // The same newRow array is reused on every Add, which works because
        // DefaultTableModel.addRow copies its elements into a new row.
        tablesPanel.add(createTablePanel("Conditions", whereClauseTable, new Object[] {"", "=", ""}));
        tablesPanel.add(createTablePanel("Order By", orderByClauseTable, new Object[] {"", Boolean.TRUE}));
        add(tablesPanel, BorderLayout.CENTER);

        JButton queryButton = new JButton("Query");
        queryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // A cell still being typed in has not reached the model yet. Committing both
                // tables first makes the listeners' getter calls see the last value typed.
                stopEditing(whereClauseTable);
                stopEditing(orderByClauseTable);
                AdvancedQueryBuilderEvent advancedQueryBuilderEvent = new AdvancedQueryBuilderEvent(AdvancedQueryBuilder.this);
                // Iterating over a copy lets a listener add or remove listeners while being
                // notified, without a ConcurrentModificationException.
                for (AdvancedQueryBuilderListener advancedQueryBuilderListener : new ArrayList<AdvancedQueryBuilderListener>(advancedQueryBuilderListeners)) {
                    advancedQueryBuilderListener.advancedQueryBuilderEventRecieved(advancedQueryBuilderEvent);
                }
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(queryButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private JPanel createTablePanel(String title, final JTable table, final Object[] newRow) {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(title));
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((DefaultTableModel) table.getModel()).addRow(newRow);
            }
        });
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The open edit is committed first, so it lands on the row it was started on
                // before row indexes shift.
                stopEditing(table);
                // getSelectedRow gives -1 with no selection and otherwise the lowest selected
                // index, so one row at most is removed per press.
                if (table.getSelectedRow() != -1) {
                    ((DefaultTableModel) table.getModel()).removeRow(table.getSelectedRow());
                }
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        tablePanel.add(buttonPanel, BorderLayout.SOUTH);
        return tablePanel;
    }

    private void stopEditing(JTable table) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    // the rows whose column is typed in
    private List<Integer> getFilledRows(DefaultTableModel tableModel) {
        List<Integer> filledRows = new ArrayList<Integer>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Object columnName = tableModel.getValueAt(i, 0);
            // A row counts only if its Column cell is non-null and not just spaces, and every
            // getter uses this same filter. For example, rows ("orgId","LIKE","H%"), ("","=","x")
            // and (" name ","=","") give filled rows 0 and 2. That yields names {"orgId","name"},
            // operators {"LIKE","="} and values {"H%", null}.
            if (columnName != null && columnName.toString().trim().length() != 0) {
                filledRows.add(i);
            }
        }
        return filledRows;
    }

    public void addAdvancedQueryBuilderListener(AdvancedQueryBuilderListener advancedQueryBuilderListener) {
        advancedQueryBuilderListeners.add(advancedQueryBuilderListener);
    }

    public void removeAdvancedQueryBuilderListener(AdvancedQueryBuilderListener advancedQueryBuilderListener) {
        advancedQueryBuilderListeners.remove(advancedQueryBuilderListener);
    }

    public String[] getWhereClauseColumnNames() {
        List<String> whereClauseColumnNames = new ArrayList<String>();
        for (int row : getFilledRows(whereClauseTableModel)) {
            // Column names are trimmed, so " name " becomes "name".
            whereClauseColumnNames.add(whereClauseTableModel.getValueAt(row, 0).toString().trim());
        }
        return whereClauseColumnNames.toArray(new String[0]);
    }

    public String[] getWhereClauseColumnOperators() {
        List<String> whereClauseColumnOperators = new ArrayList<String>();
        for (int row : getFilledRows(whereClauseTableModel)) {
            whereClauseColumnOperators.add(whereClauseTableModel.getValueAt(row, 1).toString());
        }
        return whereClauseColumnOperators.toArray(new String[0]);
    }

    // an empty value is null, which queries the column IS NULL
    public Object[] getWhereClauseColumnValues() {
        List<Object> whereClauseColumnValues = new ArrayList<Object>();
        for (int row : getFilledRows(whereClauseTableModel)) {
            Object value = whereClauseTableModel.getValueAt(row, 2);
            // Only an empty value becomes null; a value of spaces is not trimmed and is passed on
            // as typed.
            whereClauseColumnValues.add(value == null || value.toString().length() == 0 ? null : value);
        }
        return whereClauseColumnValues.toArray();
    }

    public String[] getOrderByClauseColumnNames() {
        List<String> orderByClauseColumnNames = new ArrayList<String>();
        for (int row : getFilledRows(orderByClauseTableModel)) {
            orderByClauseColumnNames.add(orderByClauseTableModel.getValueAt(row, 0).toString().trim());
        }
        return orderByClauseColumnNames.toArray(new String[0]);
    }

    // true is ascending
    public boolean[] getOrderByClauseColumnOrderings() {
        List<Integer> filledRows = getFilledRows(orderByClauseTableModel);
        boolean[] orderByClauseColumnOrderings = new boolean[filledRows.size()];
        for (int i = 0; i < filledRows.size(); i++) {
            // Boolean.TRUE.equals treats a null cell like an unchecked one, so either gives false.
            orderByClauseColumnOrderings[i] = Boolean.TRUE.equals(orderByClauseTableModel.getValueAt(filledRows.get(i), 1));
        }
        return orderByClauseColumnOrderings;
    }
}
