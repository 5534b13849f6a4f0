/*
 * Checks the View, Add, Edit and Delete actions that MasterFunctionModuleActionMaker builds over a
 * table model filled from EP_ORG. Before each test the model and maker are rebuilt, so every test
 * starts from the same five rows. Actions are fired through later, the prompts they raise are
 * answered with answer, and results are awaited with waitUntil or read back with onEdt.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.example.OrgDetailApplication;
import com.solrolin.epbaba.util.MasterFunctionModuleActionMaker;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The standard View/Add/Edit/Delete actions of MasterFunctionModuleActionMaker over an EpbTableModel of organizations. */
public class ActionMakerTest extends EpbTestSupport {


    /**
     * Rebuilt by makeActions before each test, so a delete in one test does not shift the row
     * indexes used by another.
     */
    private EpbTableModel model;
    private MasterFunctionModuleActionMaker maker;

    @Before
    public void makeActions() throws Exception {
        // The Callable passed to onEdt must yield a value, hence the trailing return null.
        onEdt(() -> {
            model = new EpbTableModel(new JTable());
            // Sorting by ORG_ID fixes the row indexes the tests rely on: 0 is HQ, 1 is ORG1 and 3
            // is ORG3, out of HQ, ORG1, ORG2, ORG3 and ORG4.
            model.query("SELECT * FROM EP_ORG ORDER BY ORG_ID", new ArrayList<Object>());
            ApplicationHomeVariable home = new ApplicationHomeVariable();
            EpbApplicationUtility.initializeApplicationHomeVariable(home, "HQ", "HQ01", "E", "ADMIN", "EPORG");
            maker = new MasterFunctionModuleActionMaker(home, OrgDetailApplication.class, EpOrg.class, model, null, null);
            return null;
        });
    }

    /**
     * Each test calls answer or waitForOrg right after fire, so the test has to go on while the
     * action shows its message or detail dialog.
     */
    private void fire(Action action) {
        later(() -> action.actionPerformed(new ActionEvent(this, 0, null)));
    }

    private static JTextField field(JDialog dialog, String name) {
        return find(dialog, JTextField.class, name);
    }

    /**
     * Returns only once the detail shows the expected orgId and the name field's editability
     * matches, for example "" and true for Add.
     */
    private static JDialog waitForOrg(String orgId, boolean editable) throws Exception {
        JDialog detail = waitForDialog(TITLE);
        waitUntil(() -> orgId.equals(field(detail, "orgIdTextField").getText()) && field(detail, "nameTextField").isEditable() == editable);
        return detail;
    }

    @Test
    public void actionsCarryIconsAndViewAndAddOpenTheDetail() throws Exception {
        Action[] actions = onEdt(() -> new Action[] {maker.getViewAction(), maker.getAddAction(), maker.getEditAction(), maker.getDeleteAction()});
        for (Action action : actions) {
            assertNotNull(action.getValue(Action.SMALL_ICON));
        }
        // Row 1 is ORG1, which View must show with every field read-only.
        selectRow(model.getTable(), 1);
        fire(actions[0]);
        JDialog view = waitForOrg("ORG1", false);
        assertTrue(view instanceof OrgDetailApplication);
        assertFalse(onEdt(() -> field(view, "orgIdTextField").isEditable()));
        onEdt(() -> {
            view.dispose();
            return null;
        });
        fire(actions[1]);
        // Add opens the same detail with an empty orgId field that can be edited.
        JDialog added = waitForOrg("", true);
        assertTrue(onEdt(() -> field(added, "orgIdTextField").isEditable()));
    }

    @Test
    public void editRefusesSystemRecordAndOpensOthersEditable() throws Exception {
        Action edit = onEdt(maker::getEditAction);
        fire(edit);
        // Edit with no row selected gives a prompt and opens no detail.
        answer("Please select a record", "OK");
        selectRow(model.getTable(), 0);
        fire(edit);
        // Row 0 is HQ, which Edit refuses as a system-controlled record.
        answer("You can not edit system controlled record", "OK");
        selectRow(model.getTable(), 1);
        fire(edit);
        JDialog detail = waitForOrg("ORG1", true);
        assertTrue(onEdt(() -> field(detail, "orgIdTextField").isEditable()));
    }

    @Test
    public void deleteConfirmsThenRemovesTheRowFromModelAndDatabase() throws Exception {
        Action delete = onEdt(maker::getDeleteAction);
        selectRow(model.getTable(), 3);
        fire(delete);
        // Answering No must leave all five rows in place.
        answer("Confirm Delete?", "No");
        assertEquals(5, (int) onEdt(model::getRowCount));
        fire(delete);
        answer("Confirm Delete?", "Yes");
        // After Yes, the removal is awaited rather than asserted at once, and the remaining ids
        // must keep their ORG_ID order.
        waitUntil(() -> model.getRowCount() == 4);
        List<Object> orgIds = onEdt(() -> {
            List<Object> ids = new ArrayList<Object>();
            for (int i = 0; i < model.getRowCount(); i++) {
                ids.add(model.getColumnToValueMapping(i).get("ORG_ID"));
            }
            return ids;
        });
        assertEquals(Arrays.asList("HQ", "ORG1", "ORG2", "ORG4"), orgIds);
        // The COUNT(*) value is compared as a Long, hence 0L.
        assertEquals(0L, queryValue("SELECT COUNT(*) FROM EP_ORG WHERE ORG_ID = 'ORG3'"));
    }
}
