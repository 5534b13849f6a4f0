/*
 * Tests two ways of editing org records online against a table model loaded from EP_ORG in ORG_ID
 * order. OnlineOrgMaster is the master window backed by a single lazily built EpbTableModel.
 * openOnline instead builds a bare model and installs the online editing buttons on an
 * EpbTableToolBar, and those buttons open OnlineOrgDetail. Both paths are driven from the EDT:
 * actions that raise dialogs are queued with later and then answered, and results are checked in
 * the model rows, the detail fields and the database.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.example.OrgDetailApplication;
import com.solrolin.epbaba.example.OrgMasterApplication;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbdtm.util.EpbTableToolBar;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.internal.AllInOneInputVerifierWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Online master (doView/doEdit/doAdd/doDelete over an EpbTableModel) and online detail editing buttons. */
public class OnlineApplicationTest extends EpbTestSupport {

    /**
     * The ORDER BY fixes the row positions used throughout the tests: 0 HQ, 1 ORG1, 2 ORG2, 3
     * ORG3, 4 ORG4.
     */
    static final String SQL = "SELECT * FROM EP_ORG ORDER BY ORG_ID";

    /**
     * Replaces the master's own table model with an EpbTableModel, so doView, doEdit, doAdd and
     * doDelete run on the online path.
     */
    public static class OnlineOrgMaster extends OrgMasterApplication {
        private EpbTableModel model;

        @Override
        protected EpbTableModel getEpbTableModel() {
            // The model is created on first use and then reused, so the model that query fills is
            // the same one the tests later read through getEpbTableModel.
            if (model == null) {
                model = new EpbTableModel(new JTable());
            }
            return model;
        }

        @Override
        protected void query() {
            getEpbTableModel().query(SQL, new ArrayList<Object>());
        }
    }

    /**
     * A minimal online detail dialog: two text fields bound to an EpOrg, whose editability follows
     * a shared BooleanBean, under a record navigation toolbar.
     */
    public static class OnlineOrgDetail extends AbstractOnlineDetailEpbApplication {
        private EpOrg epOrg = new EpOrg();
        private final BooleanBean booleanBean = new BooleanBean();
        private final BindingGroup bindingGroup = new BindingGroup();
        private final RecordNavigationToolBar recordNavigationToolBar = new RecordNavigationToolBar();
        private final JTextField orgIdTextField = new JTextField(12);
        private final JTextField nameTextField = new JTextField(24);

        public OnlineOrgDetail() {
            preInit();
            initComponents();
            postInit();
        }

        private void initComponents() {
            orgIdTextField.setName("orgIdTextField");
            nameTextField.setName("nameTextField");
            // Only the org ID field has the verifier; the edit test shows that leaving it empty on
            // save produces "Please fill in this field." and keeps the dialog open.
            orgIdTextField.setInputVerifier(new AllInOneInputVerifierWrapper());
            for (JTextField field : new JTextField[] {orgIdTextField, nameTextField}) {
                // The property is picked by field identity, so the first field binds to orgId and
                // the second to name.
                String property = field == orgIdTextField ? "${orgId}" : "${name}";
                bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, epOrg, ELProperty.create(property), field, BeanProperty.create("text")));
                // This binding is read only, so the fields become editable or locked as the
                // availability bean changes; the tests tell view mode from edit mode by this flag.
                bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ, booleanBean, ELProperty.create("${editable}"), field, BeanProperty.create("editable")));
            }
            // Binding happens once, after both fields have their two bindings.
            bindingGroup.bind();
            JPanel panel = new JPanel(new GridLayout(0, 1));
            panel.add(orgIdTextField);
            panel.add(nameTextField);
            getContentPane().add(recordNavigationToolBar, BorderLayout.NORTH);
            getContentPane().add(panel, BorderLayout.CENTER);
            pack();
        }

        @Override
        protected Object getFactualComponentBindingSource() {
            return epOrg;
        }

        @Override
        protected void setFactualComponentBindingSource(Object componentBindingSource) {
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
    }

    private OnlineOrgMaster onlineMaster;
    private EpbTableModel model;
    private EpbTableToolBar tableToolBar;

    /**
     * Opens the master inside the shared desktop pane and runs its query. It then keeps the model
     * that query filled, so row selection and reads go to the same table.
     */
    private void openOnlineMaster() throws Exception {
        onEdt(() -> {
            onlineMaster = new OnlineOrgMaster();
            desktopPane.add(onlineMaster);
            onlineMaster.setBounds(0, 0, 900, 500);
            onlineMaster.setVisible(true);
            onlineMaster.query();
            model = onlineMaster.getEpbTableModel();
            return null;
        });
    }

    /**
     * Builds a standalone model with no master window. The home variable is filled before
     * installEditingButtons because the buttons are given it, along with the model and the detail
     * class to open.
     */
    private void openOnline() throws Exception {
        onEdt(() -> {
            model = new EpbTableModel(new JTable());
            model.query(SQL, new ArrayList<Object>());
            tableToolBar = new EpbTableToolBar();
            ApplicationHomeVariable home = new ApplicationHomeVariable();
            EpbApplicationUtility.initializeApplicationHomeVariable(home, "HQ", "HQ01", "E", "ADMIN", "EPORG");
            AbstractOnlineDetailEpbApplication.installOnlineEditingButtons(tableToolBar, model, home, OnlineOrgDetail.class);
            return null;
        });
    }

    /**
     * Clicks every toolbar button whose tooltip equals the text. The click is queued because it
     * may open a modal dialog.
     */
    private void pressTip(String toolTip) {
        later(() -> {
            for (Component component : tableToolBar.getComponents()) {
                if (component instanceof JButton && toolTip.equals(((JButton) component).getToolTipText())) {
                    ((JButton) component).doClick();
                }
            }
        });
    }

    private static JTextField field(JDialog dialog, String name) {
        return find(dialog, JTextField.class, name);
    }

    private static void save(JDialog dialog) {
        // Uses the save button of the first RecordNavigationToolBar found in the dialog, queued
        // because saving can raise message boxes.
        later(() -> find(dialog, RecordNavigationToolBar.class, null).saveButton.doClick());
    }

    private static void close(JDialog dialog) throws Exception {
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }

    /**
     * Reads ORG_ID from each model row's column map in row order, on the EDT.
     */
    private List<Object> orgIds() throws Exception {
        return onEdt(() -> {
            List<Object> orgIds = new ArrayList<Object>();
            for (int i = 0; i < model.getRowCount(); i++) {
                orgIds.add(model.getColumnToValueMapping(i).get("ORG_ID"));
            }
            return orgIds;
        });
    }

    /**
     * Waits for the detail dialog titled TITLE to show the given org ID and for the name field to
     * reach the given editability. A new record shows an empty ID, and a viewed record is not
     * editable.
     */
    private static JDialog waitForOrg(String orgId, boolean editable) throws Exception {
        JDialog detail = waitForDialog(TITLE);
        waitUntil(() -> orgId.equals(field(detail, "orgIdTextField").getText()) && field(detail, "nameTextField").isEditable() == editable);
        return detail;
    }

    @Test
    public void viewAndDoubleClickOpenTheSelectedRowFromRecKeys() throws Exception {
        openOnlineMaster();
        selectRow(model.getTable(), 1);
        later(onlineMaster::doView);
        JDialog detail = waitForOrg("ORG1", false);
        // The master opens its own detail class, OrgDetailApplication, not OnlineOrgDetail.
        assertTrue(detail instanceof OrgDetailApplication);
        assertFalse(onEdt(() -> field(detail, "orgIdTextField").isEditable()));
        List<?> controlled = onEdt(() -> find(detail, RecordNavigationToolBar.class, null).getControlledEntityInstances());
        // The detail is handed every row of the model as REC_KEY values, so the record navigator
        // can step through all five; the entries at positions 0 and 2 are keys 1 and 3.
        assertEquals(5, controlled.size());
        assertEquals(Arrays.asList(new BigDecimal("1"), new BigDecimal("3")), Arrays.asList(controlled.get(0), controlled.get(2)));
        close(detail);
        JTable grid = model.getTable();
        // A double click on row 1 must open the same read-only ORG1 detail as doView.
        later(() -> grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0, 0, 5, grid.getCellRect(1, 0, true).y + 2, 2, false)));
        waitForOrg("ORG1", false);
    }

    @Test
    public void actionsRefuseWithoutSelectionAndOnSystemRecord() throws Exception {
        openOnlineMaster();
        // With nothing selected, view, edit and delete all stop at the selection check.
        for (Runnable action : new Runnable[] {onlineMaster::doView, onlineMaster::doEdit, onlineMaster::doDelete}) {
            later(action);
            answer("Please select a record", "OK");
        }
        // Row 0 is HQ, the system controlled record, so edit and delete are refused.
        selectRow(model.getTable(), 0);
        later(onlineMaster::doEdit);
        answer("You can not edit system controlled record", "OK");
        later(onlineMaster::doDelete);
        answer("You can not delete system controlled record", "OK");
    }

    @Test
    public void actionsRefuseWithoutPrivilegeOrStoredRecord() throws Exception {
        openOnlineMaster();
        // The row is deleted only in the database, so the model still shows ORG2 at row 2 and the
        // lookup by its key fails for both edit and delete.
        execute("DELETE FROM EP_ORG WHERE ORG_ID = 'ORG2'");
        selectRow(model.getTable(), 2);
        later(onlineMaster::doEdit);
        answer("Failed to get record", "OK");
        later(onlineMaster::doDelete);
        answer("Failed to get record", "OK");
        // Once privileges are removed, edit and delete on the same missing record report No
        // Privilege, so the privilege check runs before the record is fetched.
        execute("DELETE FROM EP_PRIV");
        for (Runnable action : new Runnable[] {onlineMaster::doAdd, onlineMaster::doEdit, onlineMaster::doDelete}) {
            later(action);
            answer("No Privilege", "OK");
        }
    }

    @Test
    public void deleteAsksThenRemovesTheRowFromDatabaseAndReloadedModel() throws Exception {
        openOnlineMaster();
        selectRow(model.getTable(), 4);
        later(onlineMaster::doDelete);
        answer("Confirm Delete?", "No");
        later(onlineMaster::doDelete);
        JDialog confirmation = waitForDialog("Confirm Delete?");
        // Closing the confirmation window counts as not confirming, and the check below shows that
        // ORG4 is still stored.
        later(() -> confirmation.dispatchEvent(new WindowEvent(confirmation, WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !confirmation.isShowing());
        Thread.sleep(300);
        assertEquals(1L, queryValue("SELECT COUNT(*) FROM EP_ORG WHERE ORG_ID = 'ORG4'"));
        later(onlineMaster::doDelete);
        answer("Confirm Delete?", "Yes");
        // After a confirmed delete the model is reloaded from the database, so four rows remain in
        // ORG_ID order.
        waitUntil(() -> model.getRowCount() == 4);
        assertEquals(Arrays.asList("HQ", "ORG1", "ORG2", "ORG3"), orgIds());
        assertEquals(0L, queryValue("SELECT COUNT(*) FROM EP_ORG WHERE ORG_ID = 'ORG4'"));
    }

    @Test
    public void addOpensANewRecordThatSaveInserts() throws Exception {
        openOnlineMaster();
        later(onlineMaster::doAdd);
        // An added record opens editable with an empty org ID.
        JDialog detail = waitForOrg("", true);
        onEdt(() -> {
            field(detail, "orgIdTextField").setText("ORG9");
            field(detail, "nameTextField").setText("Ninth Branch");
            return null;
        });
        save(detail);
        // After a successful save the fields become read only, and that is the sign that the
        // insert has finished.
        waitUntil(() -> !field(detail, "nameTextField").isEditable());
        assertEquals("Ninth Branch", queryValue("SELECT NAME FROM EP_ORG WHERE ORG_ID = 'ORG9'"));
        assertEquals(6L, queryValue("SELECT COUNT(*) FROM EP_ORG"));
    }

    @Test
    public void onlineQueryFollowsAppSettingBeforeSetting() throws Exception {
        openOnlineMaster();
        // With neither setting row present the flag is off.
        assertFalse(onEdt(onlineMaster::isOnlineQueryEnabled));
        // The global MASONLINE setting alone turns it on, and the application row for EPORG then
        // overrides it. Each row is inserted while the window is open, so the flag is read again
        // on every call.
        execute("INSERT INTO EP_SETTING VALUES ('MASONLINE', 'Y')");
        assertTrue(onEdt(onlineMaster::isOnlineQueryEnabled));
        execute("INSERT INTO EP_APP_SETTING VALUES ('EPORG', 'MASONLINE', 'N')");
        assertFalse(onEdt(onlineMaster::isOnlineQueryEnabled));
    }

    @Test
    public void onlineViewOpensTheSelectedRowReadOnly() throws Exception {
        openOnline();
        pressTip("View");
        // The installed View button also needs a selected row.
        answer("Please select a record", "OK");
        selectRow(model.getTable(), 1);
        pressTip("View");
        JDialog detail = waitForOrg("ORG1", false);
        // The standalone buttons open the detail class passed to installOnlineEditingButtons.
        assertTrue(detail instanceof OnlineOrgDetail);
        assertFalse(onEdt(() -> field(detail, "orgIdTextField").isEditable()));
        assertEquals("North Branch", onEdt(() -> field(detail, "nameTextField").getText()));
        close(detail);
        execute("DELETE FROM EP_PRIV");
        pressTip("Edit");
        answer("No Privilege", "OK");
    }

    @Test
    public void onlineEditSavesToDatabaseAndTableRow() throws Exception {
        openOnline();
        selectRow(model.getTable(), 2);
        pressTip("Edit");
        JDialog detail = waitForOrg("ORG2", true);
        onEdt(() -> {
            // Clearing the org ID makes the verifier refuse the save that follows the close
            // prompt, and the dialog stays showing.
            field(detail, "orgIdTextField").setText("");
            return null;
        });
        later(() -> detail.dispatchEvent(new WindowEvent(detail, WindowEvent.WINDOW_CLOSING)));
        answer("Do you want to save the current record?", "Yes");
        answer("Please fill in this field.", "OK");
        assertTrue(onEdt(detail::isShowing));
        onEdt(() -> {
            field(detail, "orgIdTextField").setText("ORG2");
            field(detail, "nameTextField").setText("Southern Branch");
            return null;
        });
        save(detail);
        // Saving writes NAME both to the database and to row 2 of the table model, while ORG_ID
        // stays ORG2.
        waitUntil(() -> "Southern Branch".equals(model.getColumnToValueMapping(2).get("NAME")));
        assertEquals("Southern Branch", queryValue("SELECT NAME FROM EP_ORG WHERE ORG_ID = 'ORG2'"));
        assertEquals("ORG2", onEdt(() -> model.getColumnToValueMapping(2).get("ORG_ID")));
        assertFalse(onEdt(() -> field(detail, "nameTextField").isEditable()));
    }
}
