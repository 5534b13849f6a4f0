/*
 * Lists EpOrg rows: an observable list is bound read-only to a table, and the org id and name
 * fields supply query criteria. The Query and Advanced buttons call the inherited queryForResults
 * and showAdvancedQueryBuilderDialog. AbstractMasterEpbApplication gets the rest through the
 * getFactual overrides: app code, entity class, fixed ordering, detail application class, and
 * three where clause arrays. Those arrays are built from whichever criteria fields are filled and
 * are matched by index. The constructor runs preInit, initComponents and postInit in that order.
 */
package com.solrolin.epbaba.example;

import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.AbstractMasterEpbApplication;
import com.solrolin.epbmft.ui.MasterFileToolBar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;

/**
 * A concrete master application: the list of organizations, queried by org id and name (typed
 * with SQL wildcards), opening OrgDetailApplication.
 */
public class OrgMasterApplication extends AbstractMasterEpbApplication {

    public OrgMasterApplication() {
        preInit();
        initComponents();
        postInit();
    }

    private void initComponents() {
        setClosable(true);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);

        // Because epOrgList is observable, rows added to or removed from it show in the table
        // without rebinding. READ together with setEditable(false) keeps the table from writing
        // back.
        JTableBinding tableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, epOrgList, table);
        tableBinding.addColumnBinding(ELProperty.create("${orgId}")).setColumnName("Org ID").setColumnClass(String.class);
        tableBinding.addColumnBinding(ELProperty.create("${name}")).setColumnName("Name").setColumnClass(String.class);
        // sysFlg is a single character, hence Character as the column class.
        tableBinding.addColumnBinding(ELProperty.create("${sysFlg}")).setColumnName("System").setColumnClass(Character.class);
        tableBinding.setEditable(false);
        bindingGroup.addBinding(tableBinding);
        bindingGroup.bind();

        JButton queryButton = new JButton("Query");
        queryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                queryForResults();
            }
        });
        JButton advancedButton = new JButton("Advanced");
        advancedButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showAdvancedQueryBuilderDialog();
            }
        });
        orgIdTextField.setName("orgIdTextField");
        nameTextField.setName("nameTextField");
        JPanel criteriaPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        criteriaPanel.add(new JLabel("Org ID"));
        criteriaPanel.add(orgIdTextField);
        criteriaPanel.add(new JLabel("Name"));
        criteriaPanel.add(nameTextField);
        criteriaPanel.add(queryButton);
        criteriaPanel.add(advancedButton);

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(masterFileToolBar, BorderLayout.NORTH);
        northPanel.add(criteriaPanel, BorderLayout.SOUTH);
        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        pack();
    }

    // the criteria typed in, blank ones left out, each compared with LIKE
    private List<JTextField> getFilledCriteriaTextFields() {
        List<JTextField> filledCriteriaTextFields = new ArrayList<JTextField>();
        // Fixed order, org id before name, which every assembled array below follows.
        for (JTextField criteriaTextField : new JTextField[] {orgIdTextField, nameTextField}) {
            // trim() makes a field holding only spaces count as blank; for example org id "" and
            // name "  North%" leave only the name field.
            if (criteriaTextField.getText().trim().length() != 0) {
                filledCriteriaTextFields.add(criteriaTextField);
            }
        }
        return filledCriteriaTextFields;
    }

    @Override
    protected String getFactualAppCode() {
        return "EPORG";
    }

    @Override
    protected String[] getFactualDefaultWhereClauseColumnNames() {
        return new String[0];
    }

    @Override
    protected Object[] getFactualDefaultWhereClauseColumnValues() {
        return new Object[0];
    }

    @Override
    protected String[] getFactualOrderByClauseColumnNames() {
        // Order by orgId ascending. The names and orderings arrays are matched by index, so they
        // must keep the same length.
        return new String[] {"orgId"};
    }

    @Override
    protected Ordering[] getFactualOrderByClauseColumnOrderings() {
        return new Ordering[] {Ordering.ASC};
    }

    @Override
    protected BindingGroup getFactualBindingGroup() {
        return bindingGroup;
    }

    @Override
    protected Class getFactualEntityClass() {
        return EpOrg.class;
    }

    @Override
    protected List getFactualEntityInstanceList() {
        return epOrgList;
    }

    @Override
    protected JXTable getFactualTable() {
        return table;
    }

    @Override
    protected MasterFileToolBar getFactualMasterFileToolBar() {
        return masterFileToolBar;
    }

    @Override
    protected Class getFactualDetailEpbApplicationClass() {
        return OrgDetailApplication.class;
    }

    @Override
    protected String[] getFactualAssembledWhereClauseColumnNames() {
        // Each assembled array calls getFilledCriteriaTextFields again, so the arrays line up only
        // while the fields' text stays unchanged between the calls. With org id "ORG%" and name
        // blank, the names are {"orgId"}, the operators {"LIKE"} and the values {"ORG%"}.
        List<String> columnNames = new ArrayList<String>();
        for (JTextField criteriaTextField : getFilledCriteriaTextFields()) {
            // Only two fields are checked, so any field that is not the org id field is the name
            // field. The names used are entity property names, the same ones the table binding
            // reads.
            columnNames.add(criteriaTextField == orgIdTextField ? "orgId" : "name");
        }
        return columnNames.toArray(new String[0]);
    }

    @Override
    protected String[] getFactualAssembledWhereClauseColumnOperators() {
        // One LIKE per filled field, so typed wildcards take effect; a value with no wildcard
        // matches only that exact text.
        String[] operators = new String[getFilledCriteriaTextFields().size()];
        Arrays.fill(operators, "LIKE");
        return operators;
    }

    @Override
    protected Object[] getFactualAssembledWhereClauseColumnValues() {
        List<Object> values = new ArrayList<Object>();
        for (JTextField criteriaTextField : getFilledCriteriaTextFields()) {
            // Values are trimmed, so a leading or trailing space typed into a field does not
            // become part of the LIKE pattern.
            values.add(criteriaTextField.getText().trim());
        }
        return values.toArray();
    }

    private final BindingGroup bindingGroup = new BindingGroup();
    /**
     * Observable so the table binding sees changes made through getFactualEntityInstanceList.
     */
    private final List<EpOrg> epOrgList = ObservableCollections.observableList(new ArrayList<EpOrg>());
    private final JXTable table = new JXTable();
    private final MasterFileToolBar masterFileToolBar = new MasterFileToolBar();
    private final JTextField orgIdTextField = new JTextField(8);
    private final JTextField nameTextField = new JTextField(16);
}
