/*
 * Edits one EpOrg in a form. initComponents binds the entity's fields to text fields and binds the
 * BooleanBean's editable flag to the two input fields, then lays them out under the record
 * navigation toolbar. The getFactual overrides hand the entity, flag, binding group and toolbar to
 * AbstractDetailEpbApplication. The constructor runs preInit, initComponents and postInit in that
 * order, so postInit runs after the components and bindings exist.
 */
package com.solrolin.epbaba.example;

import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.AbstractDetailEpbApplication;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbtls.internal.AllInOneInputVerifierWrapper;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * A concrete detail dialog of one organization; the org id is required.
 */
public class OrgDetailApplication extends AbstractDetailEpbApplication {

    public OrgDetailApplication() {
        preInit();
        initComponents();
        postInit();
    }

    private void initComponents() {
        // Rec key and sysFlg are only shown. Their bindings below are READ, so nothing typed there
        // reaches the entity. They are also left out of the editable bindings, so they stay
        // read-only whatever the flag says.
        recKeyTextField.setEditable(false);
        sysFlgTextField.setEditable(false);
        orgIdTextField.setInputVerifier(new AllInOneInputVerifierWrapper());
        orgIdTextField.setName("orgIdTextField");
        nameTextField.setName("nameTextField");

        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, epOrg, ELProperty.create("${recKey}"), recKeyTextField, BeanProperty.create("text")));
        // READ_WRITE pushes text typed into the org id and name fields back into epOrg, while the
        // READ bindings only copy entity values into their fields.
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, epOrg, ELProperty.create("${orgId}"), orgIdTextField, BeanProperty.create("text")));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, epOrg, ELProperty.create("${name}"), nameTextField, BeanProperty.create("text")));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, epOrg, ELProperty.create("${sysFlg}"), sysFlgTextField, BeanProperty.create("text")));
        // Binding editable to the BooleanBean lets one setEditable call lock or unlock both input
        // fields at once, because the bean fires a property change that these bindings follow.
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, booleanBean, ELProperty.create("${editable}"), orgIdTextField, BeanProperty.create("editable")));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, booleanBean, ELProperty.create("${editable}"), nameTextField, BeanProperty.create("editable")));
        bindingGroup.bind();

        // Zero rows with two columns lets the grid add a row per label and field pair, four rows
        // here.
        JPanel formPanel = new JPanel(new GridLayout(0, 2, 6, 6));
        formPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        formPanel.add(new JLabel("Rec Key"));
        formPanel.add(recKeyTextField);
        formPanel.add(new JLabel("Org ID *"));
        formPanel.add(orgIdTextField);
        formPanel.add(new JLabel("Name"));
        formPanel.add(nameTextField);
        formPanel.add(new JLabel("System"));
        formPanel.add(sysFlgTextField);
        getContentPane().add(recordNavigationToolBar, BorderLayout.NORTH);
        getContentPane().add(formPanel, BorderLayout.CENTER);
        pack();
    }

    // a new organization is not system controlled
    @Override
    protected Object getFactualNewEntityInstance() {
        EpOrg newEpOrg = new EpOrg();
        newEpOrg.setSysFlg('N');
        return newEpOrg;
    }

    @Override
    protected Object getFactualComponentBindingSource() {
        return epOrg;
    }

    @Override
    protected void setFactualComponentBindingSource(Object componentBindingSource) {
        // A source that is not an EpOrg fails here with ClassCastException.
        epOrg = (EpOrg) componentBindingSource;
    }

    @Override
    protected BooleanBean getFactualComponentAvailabilityController() {
        return booleanBean;
    }

    @Override
    protected BindingGroup getFactualBindingGroup() {
        return bindingGroup;
    }

    @Override
    protected RecordNavigationToolBar getFactualRecordNavigationToolBar() {
        return recordNavigationToolBar;
    }

    /**
     * Not final because setFactualComponentBindingSource replaces it with the entity being shown.
     */
    private EpOrg epOrg = new EpOrg();
    /**
     * Starts false, so once bound the input fields begin non-editable until setEditable(true) is
     * called.
     */
    private final BooleanBean booleanBean = new BooleanBean();
    private final BindingGroup bindingGroup = new BindingGroup();
    private final RecordNavigationToolBar recordNavigationToolBar = new RecordNavigationToolBar();
    private final JTextField recKeyTextField = new JTextField(12);
    private final JTextField orgIdTextField = new JTextField(12);
    private final JTextField nameTextField = new JTextField(24);
    private final JTextField sysFlgTextField = new JTextField(2);
}
