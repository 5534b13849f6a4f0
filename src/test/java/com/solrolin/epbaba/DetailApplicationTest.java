/*
 * Drives the example organization detail dialog through its master window as a user would: open
 * the master, query its five organizations, optionally select a row, press a master toolbar button
 * and wait for the dialog. Tests then press navigation toolbar buttons, type into named text
 * fields and answer message boxes. They check field text, editability and toolbar state in the
 * dialog, and rows in the database and the master table. Button clicks go through later because
 * many of them open modal dialogs that this thread must answer.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.example.OrgDetailApplication;
import com.solrolin.epbaba.example.OrgMasterApplication;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar.RecordNavigationToolBarActionState;

import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The detail dialog of the example, opened from its master as a user opens it.
 */
public class DetailApplicationTest extends EpbTestSupport {

    /**
     * Set by each openDetail call or by a test that opens the dialog itself; the field helpers
     * search inside it.
     */
    private JDialog detail;
    private RecordNavigationToolBar navigation;

    /**
     * A negative row skips selection, as the New action needs.
     */
    private void openDetail(String masterButton, int row) throws Exception {
        // A test may install its own master first; one is opened only when none exists.
        if (master == null) {
            openMaster();
        }
        queryAndWait(5);
        if (row >= 0) {
            select(row);
        }
        press(masterButton);
        detail = waitForDialog(TITLE);
        navigation = find(detail, RecordNavigationToolBar.class, null);
        // A new record is ready at once, while an existing one is ready once its orgId field has
        // been filled.
        waitUntil(() -> navigation.getCurrentActionState() == RecordNavigationToolBarActionState.NEW || field("orgIdTextField").getText().length() != 0);
    }

    /**
     * Looks the field up by component name each time, so the dialog must already be set.
     */
    private JTextField field(String name) {
        return find(detail, JTextField.class, name);
    }

    private String text(String name) throws Exception {
        return onEdt(() -> field(name).getText());
    }

    private void type(String name, String text) throws Exception {
        onEdt(() -> {
            field(name).setText(text);
            return null;
        });
    }

    /**
     * Does not wait; callers follow it with waitUntil or answer.
     */
    private void click(JButton button) {
        later(button::doClick);
    }

    @Test
    public void navigatesThroughTheMasterRecords() throws Exception {
        // Row 1 of the query result is ORG1.
        openDetail("View", 1);
        assertEquals("North Branch", text("nameTextField"));
        click(navigation.nextButton);
        waitUntil(() -> "ORG2".equals(field("orgIdTextField").getText()));
        click(navigation.lastButton);
        waitUntil(() -> "ORG4".equals(field("orgIdTextField").getText()));
        // At the last record the Next button is disabled, and at the first record the Previous
        // button is disabled.
        assertFalse(onEdt(navigation.nextButton::isEnabled));
        click(navigation.firstButton);
        waitUntil(() -> "HQ".equals(field("orgIdTextField").getText()));
        assertFalse(onEdt(navigation.previousButton::isEnabled));
    }

    @Test
    public void editAndSaveWritesTheRowAndTheMasterList() throws Exception {
        openDetail("View", 1);
        // View mode leaves the fields read-only until Edit is pressed.
        assertFalse(onEdt(field("nameTextField")::isEditable));
        click(navigation.editButton);
        waitUntil(() -> field("nameTextField").isEditable());
        type("nameTextField", "North Office");
        click(navigation.saveButton);
        // Saving returns the dialog to read-only, which marks the save as done.
        waitUntil(() -> !field("nameTextField").isEditable());
        assertEquals("North Office", queryValue("SELECT NAME FROM EP_ORG WHERE ORG_ID = 'ORG1'"));
        // Saving also renews the row's time stamp past an earlier fixed point.
        assertTrue(((Timestamp) queryValue("SELECT TIME_STAMP FROM EP_ORG WHERE ORG_ID = 'ORG1'")).after(Timestamp.valueOf("2026-01-05 09:00:00")));
        click(navigation.exitButton);
        waitUntil(() -> !detail.isShowing());
        // The master's row 1, column 1 shows the saved name without a new query.
        assertEquals("North Office", onEdt(() -> table.getValueAt(1, 1)));
    }

    @Test
    public void newAndSaveInsertsWithSendOutValuesAndDefaults() throws Exception {
        onEdt(() -> {
            // This master sends out name = "Sent Out", which a new record in the detail takes as
            // its starting value.
            master = new OrgMasterApplication() {
                @Override
                protected String[] getFactualSendOutColumnNames() {
                    return new String[] {"name"};
                }

                @Override
                protected Object[] getFactualSendOutColumnValues() {
                    return new Object[] {"Sent Out"};
                }
            };
            desktopPane.add(master);
            master.setVisible(true);
            // The shared table and toolBar fields must point at this master, since openDetail and
            // the checks use them.
            table = find(master, JXTable.class, null);
            toolBar = find(master, com.solrolin.epbmft.ui.MasterFileToolBar.class, null);
            return null;
        });
        openDetail("New", -1);
        waitUntil(() -> "Sent Out".equals(field("nameTextField").getText()));
        type("orgIdTextField", "ORG9");
        click(navigation.saveButton);
        waitUntil(() -> navigation.getCurrentActionState() == RecordNavigationToolBarActionState.VIEW);
        // The new row takes record key 6, the sent-out name, and SYS_FLG "N" set by default.
        assertEquals(Arrays.asList((Object) "ORG9", "Sent Out", "N"), Arrays.asList(queryValue("SELECT ORG_ID FROM EP_ORG WHERE REC_KEY = 6"),
                queryValue("SELECT NAME FROM EP_ORG WHERE REC_KEY = 6"), queryValue("SELECT SYS_FLG FROM EP_ORG WHERE REC_KEY = 6")));
        // The master table gains the inserted row, from five to six.
        assertEquals(6, (int) onEdt(table::getRowCount));
    }

    @Test
    public void cancelRevertsAnEditAndDropsANewRecord() throws Exception {
        openDetail("Edit", 1);
        type("nameTextField", "Scratch");
        click(navigation.cancelButton);
        waitUntil(() -> !field("nameTextField").isEditable());
        assertEquals("North Branch", text("nameTextField"));
        // New adds a row to the master table at once, and Cancel removes it again.
        click(navigation.newButton);
        waitUntil(() -> table.getRowCount() == 6);
        click(navigation.cancelButton);
        waitUntil(() -> table.getRowCount() == 5 && !field("nameTextField").isEditable());
    }

    @Test
    public void requiredFieldLeftEmptyRefusesToSave() throws Exception {
        // No row is selected, and the required orgId field is left empty.
        openDetail("New", -1);
        click(navigation.saveButton);
        answer("Please fill in this field.", "OK");
        assertEquals(5L, queryValue("SELECT COUNT(*) FROM EP_ORG"));
        // After the refusal the dialog stays in NEW and nothing is written.
        assertEquals(RecordNavigationToolBarActionState.NEW, onEdt(navigation::getCurrentActionState));
    }

    @Test
    public void closingWhileEditingAsksToSave() throws Exception {
        openDetail("Edit", 2);
        // Clearing orgId sets up a save that must fail on the required field.
        type("orgIdTextField", "");
        later(() -> detail.dispatchEvent(new WindowEvent(detail, WindowEvent.WINDOW_CLOSING)));
        // Answering Yes tries to save, the required-field refusal then keeps the dialog open, and
        // the master's rows are unchanged.
        answer("Do you want to save the current record?", "Yes");
        answer("Please fill in this field.", "OK");
        assertTrue(onEdt(detail::isShowing));
        assertEquals(5, (int) onEdt(table::getRowCount));
        type("orgIdTextField", "ORG2");
        type("nameTextField", "South Office");
        later(() -> detail.dispatchEvent(new WindowEvent(detail, WindowEvent.WINDOW_CLOSING)));
        answer("Do you want to save the current record?", "Yes");
        waitUntil(() -> !detail.isShowing());
        assertEquals("South Office", queryValue("SELECT NAME FROM EP_ORG WHERE ORG_ID = 'ORG2'"));
    }

    @Test
    public void switchedOffActionsStayOffOnEveryRecord() throws Exception {
        // Record keys 2 and 3 are ORG1 and ORG2; the list is mutable because the dialog writes
        // into it.
        List<Object> recKeys = new ArrayList<Object>(Arrays.asList(new java.math.BigDecimal(2), new java.math.BigDecimal(3)));
        OrgDetailApplication orgDetail = onEdt(() -> {
            OrgDetailApplication detailApplication = new OrgDetailApplication();
            detailApplication.setNewActionEnabled(false);
            detailApplication.setEditActionEnabled(false);
            detailApplication.setDeleteActionEnabled(false);
            // The actions are switched off before prepare, and the tests require them to stay off
            // on each record.
            detailApplication.prepare(EpOrg.class, recKeys, 0, RecordNavigationToolBarActionState.VIEW);
            return detailApplication;
        });
        later(() -> orgDetail.setVisible(true));
        detail = orgDetail;
        navigation = find(detail, RecordNavigationToolBar.class, null);
        waitUntil(() -> "ORG1".equals(field("orgIdTextField").getText()));
        click(navigation.nextButton);
        waitUntil(() -> "ORG2".equals(field("orgIdTextField").getText()));
        assertFalse(onEdt(() -> navigation.newButton.isEnabled() || navigation.editButton.isEnabled() || navigation.deleteButton.isEnabled()));
        // Moving to a record replaced its key in the passed list with the loaded entity.
        assertTrue(recKeys.get(1) instanceof EpOrg);
    }

    @Test
    public void deleteRemovesTheRecordUnlessAnotherUserChangedIt() throws Exception {
        // Row 4 is ORG4, the last record, so after its deletion the dialog moves back to ORG3.
        openDetail("View", 4);
        click(navigation.deleteButton);
        answer("Confirm Delete?", "Yes");
        waitUntil(() -> "ORG3".equals(field("orgIdTextField").getText()));
        assertEquals(0L, queryValue("SELECT COUNT(*) FROM EP_ORG WHERE ORG_ID = 'ORG4'"));
        assertEquals(4, (int) onEdt(table::getRowCount));
        // Changing ORG3's stamp from outside makes the dialog's copy stale, so its delete is
        // refused.
        execute("UPDATE EP_ORG SET TIME_STAMP = CURRENT_TIMESTAMP WHERE ORG_ID = 'ORG3'");
        click(navigation.deleteButton);
        answer("Confirm Delete?", "Yes");
        answer("RECORD_CHANGED: The record has been changed or deleted by another user", "OK");
        assertEquals(1L, queryValue("SELECT COUNT(*) FROM EP_ORG WHERE ORG_ID = 'ORG3'"));
    }
}
