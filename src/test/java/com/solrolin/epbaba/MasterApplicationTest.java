/*
 * Drives an org master window over the EP_ORG fixture of five rows (HQ, ORG1 to ORG4, where HQ is
 * system controlled) and checks what the user sees. Each test opens the master through the support
 * base class, queries, and then presses toolbar actions, answers the message boxes they raise, or
 * inspects the table and the database. Calls that end in a modal dialog are queued with later and
 * then met by waitForDialog or answer, while plain reads and writes go through onEdt. Settings,
 * privileges and UI properties are changed by SQL, either before opening or between actions.
 */
package com.solrolin.epbaba;

import com.solrolin.epbaba.module.MasterFunctionModule;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbmft.ui.MasterFileToolBar;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MasterApplicationTest extends EpbTestSupport {

    @Test
    public void openSetsTitleJoinsModuleAndAppliesUiProperties() throws Exception {
        // This row must exist before openMaster, because the property is applied when the window
        // opens; it asks for a width of 30 columns on nameTextField for ADMIN.
        execute("INSERT INTO EP_UI_PROPERTY VALUES ('ADMIN', 'nameTextField', 'columns', '30')");
        openMaster();
        assertEquals(TITLE, master.getTitle());
        assertEquals(30, (int) onEdt(() -> find(master, JTextField.class, "nameTextField").getColumns()));
        assertFalse(toolBar.getPrintButton().isVisible());

        // The unfiltered query returns all five rows, so row 1 is ORG1.
        queryAndWait(5);
        select(1);
        assertFalse(onEdt(() -> table.isCellEditable(1, 0)));
        // A two-click MOUSE_CLICKED event two pixels below the top of row 1 counts as a double
        // click, which opens the detail dialog for that row in view mode.
        later(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getCellRect(1, 0, true).y + 2, 2, false)));
        JDialog detail = waitForDialog(TITLE);
        waitUntil(() -> "ORG1".equals(find(detail, JTextField.class, "orgIdTextField").getText()));
        assertFalse(onEdt(() -> find(detail, JTextField.class, "orgIdTextField").isEditable()));
    }

    @Test
    public void queryListsMatchingRowsInOrderDroppingBlankCriteria() throws Exception {
        openMaster();
        // Only the org ID criterion is filled, so the blank name criterion must add no condition;
        // the LIKE pattern ORG% then keeps four of the five rows, which are listed in ORG_ID
        // order.
        onEdt(() -> {
            find(master, JTextField.class, "orgIdTextField").setText("ORG%");
            return null;
        });
        queryAndWait(4);
        assertEquals(Arrays.asList("ORG1", "ORG2", "ORG3", "ORG4"), shownOrgIds());
    }

    @Test
    public void pagesMoveThroughTheLastQueryAndStopAtEitherEnd() throws Exception {
        // With two lines per page the five rows split into pages 0 (HQ, ORG1), 1 (ORG2, ORG3) and
        // 2 (ORG4).
        EpbSharedObjects.setMaxLineNumberForPage(2);
        openMaster();
        queryAndWait(2);
        assertEquals(Arrays.asList("HQ", "ORG1"), shownOrgIds());
        press(">");
        waitUntil(() -> toolBar.getCurrentPageIndex() == 1);
        assertEquals(Arrays.asList("ORG2", "ORG3"), shownOrgIds());
        press(">");
        waitUntil(() -> toolBar.getCurrentPageIndex() == 2);
        // A third forward press on the last page must leave the index at 2. The sleep gives any
        // reaction time to start, and the wait lets any Query dialog close before the index is
        // read.
        press(">");
        Thread.sleep(500);
        waitUntil(() -> !isShowing("Query"));
        assertEquals(2, (int) onEdt(toolBar::getCurrentPageIndex));
        assertEquals(Arrays.asList("ORG4"), shownOrgIds());
        press("<");
        waitUntil(() -> toolBar.getCurrentPageIndex() == 1);
        assertEquals(Arrays.asList("ORG2", "ORG3"), shownOrgIds());
        press("<");
        waitUntil(() -> toolBar.getCurrentPageIndex() == 0);
        // Pressing back on page 0 must also leave the index unchanged.
        press("<");
        Thread.sleep(300);
        assertEquals(0, (int) onEdt(toolBar::getCurrentPageIndex));
        assertEquals(Arrays.asList("HQ", "ORG1"), shownOrgIds());
    }

    @Test
    public void advancedQueryJoinsAssembledAndTypedConditionsInTypedOrder() throws Exception {
        openMaster();
        onEdt(() -> {
            find(master, JTextField.class, "orgIdTextField").setText("ORG%");
            return null;
        });
        later(master::showAdvancedQueryBuilderDialog);
        JDialog dialog = waitForDialog("Advanced Query");
        onEdt(() -> {
            // The first JTable found in the dialog goes into slot 0; collectAddButtons fills slot
            // 1 with the other table.
            JTable[] tables = {find(dialog, JTable.class, null), null};
            List<javax.swing.JButton> addButtons = new ArrayList<javax.swing.JButton>();
            collectAddButtons(dialog, addButtons, tables);
            // This relies on the walk order: the first Add button gives the condition table its
            // row, and the second gives the ordering table its row.
            addButtons.get(0).doClick();
            addButtons.get(1).doClick();
            // The typed condition is name LIKE %th%, which matches North Branch and South Branch.
            // Ordering by orgId with the flag FALSE lists ORG2 before ORG1, so typed conditions
            // join the ORG% criterion taken from the form.
            tables[0].setValueAt("name", 0, 0);
            tables[0].setValueAt("LIKE", 0, 1);
            tables[0].setValueAt("%th%", 0, 2);
            tables[1].setValueAt("orgId", 0, 0);
            tables[1].setValueAt(Boolean.FALSE, 0, 1);
            return null;
        });
        later(() -> find(dialog, javax.swing.JButton.class, "Query").doClick());
        waitUntil(() -> table.getRowCount() == 2 && !dialog.isShowing());
        assertEquals(Arrays.asList("ORG2", "ORG1"), shownOrgIds());
    }

    /**
     * Walks the component tree depth first. Every button whose text is Add is collected in the
     * order it is met, and any JTable other than tables[0] is stored in tables[1], so with several
     * such tables the last one met wins. A JTable is matched before the Container branch, so its
     * children are not searched.
     */
    private static void collectAddButtons(java.awt.Container container, List<javax.swing.JButton> addButtons, JTable[] tables) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof javax.swing.JButton && "Add".equals(((javax.swing.JButton) component).getText())) {
                addButtons.add((javax.swing.JButton) component);
            } else if (component instanceof JTable && component != tables[0]) {
                tables[1] = (JTable) component;
            } else if (component instanceof java.awt.Container) {
                collectAddButtons((java.awt.Container) component, addButtons, tables);
            }
        }
    }

    @Test
    public void actionsNeedOneSelectedRow() throws Exception {
        openMaster();
        queryAndWait(5);
        for (String action : new String[] {"Edit", "View", "Delete"}) {
            press(action);
            answer("Please select a record", "OK");
        }
    }

    @Test
    public void actionsNeedTheirPrivilege() throws Exception {
        execute("DELETE FROM EP_PRIV");
        openMaster();
        queryAndWait(5);
        // A row is selected so that the selection check passes and the privilege check is the one
        // that refuses.
        select(2);
        for (String action : new String[] {"New", "Edit", "Delete", "Export"}) {
            press(action);
            answer("No Privilege", "OK");
        }
    }

    @Test
    public void systemRecordIsNeitherDeletedNorEditedUnlessAllowed() throws Exception {
        openMaster();
        queryAndWait(5);
        select(0);
        press("Delete");
        answer("You can not delete system controlled record", "OK");
        press("Edit");
        answer("You can not edit system controlled record", "OK");
        // The setting is inserted after the window is open, so the second Edit press shows that it
        // is read when the action runs.
        execute("INSERT INTO EP_APP_SETTING VALUES ('EPORG', 'ALLOWCHGSYS', 'Y')");
        press("Edit");
        JDialog detail = waitForDialog(master.getTitle());
        waitUntil(() -> find(detail, JTextField.class, "nameTextField").isEditable());
    }

    @Test
    public void deleteAsksThenRemovesTheRowFromDatabaseAndTable() throws Exception {
        openMaster();
        queryAndWait(5);
        select(4);
        press("Delete");
        // Answering No must leave all five rows in the table.
        answer("Confirm Delete?", "No");
        assertEquals(5, (int) onEdt(table::getRowCount));
        press("Delete");
        answer("Confirm Delete?", "Yes");
        waitUntil(() -> table.getRowCount() == 4);
        assertEquals(Arrays.asList("HQ", "ORG1", "ORG2", "ORG3"), shownOrgIds());
        assertEquals(0L, queryValue("SELECT COUNT(*) FROM EP_ORG WHERE ORG_ID = 'ORG4'"));
    }

    @Test
    public void switchedOffActionsDoNothing() throws Exception {
        // Builds the module directly with an empty observable list that query fills, so the
        // switched-off flags can be checked without a master window.
        List<Object> entityInstances = org.jdesktop.observablecollections.ObservableCollections.observableList(new ArrayList<Object>());
        JXTable moduleTable = onEdt(JXTable::new);
        MasterFileToolBar moduleToolBar = onEdt(MasterFileToolBar::new);
        MasterFunctionModule module = onEdt(() -> new MasterFunctionModule(null, com.epb.pst.entity.EpOrg.class, entityInstances, moduleTable, moduleToolBar,
                com.solrolin.epbaba.example.OrgDetailApplication.class, null, new String[0], new Object[0], new String[0], new AbstractMasterEpbApplication.Ordering[0], null, null));
        onEdt(() -> {
            module.query("SELECT * FROM EP_ORG", new ArrayList<Object>());
            module.setViewActionEnabled(false);
            module.setNewActionEnabled(false);
            // The one-column model sized to the five loaded entities only gives the JXTable a row
            // 1 to select and double-click.
            moduleTable.setModel(new javax.swing.table.DefaultTableModel(entityInstances.size(), 1));
            moduleTable.setRowSelectionInterval(1, 1);
            return null;
        });
        assertEquals(5, entityInstances.size());
        assertFalse(moduleToolBar.getViewButton().isEnabled() || moduleToolBar.getNewButton().isEnabled());
        later(() -> moduleTable.dispatchEvent(new MouseEvent(moduleTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, moduleTable.getCellRect(1, 0, true).y + 2, 2, false)));
        // The fixed sleep gives a detail window time to appear if the disabled view action were
        // still run by the double click.
        Thread.sleep(500);
        assertFalse(onEdt(() -> isShowing(TITLE)));
    }

    @Test
    public void exportWritesEveryRowOfTheLastQuery() throws Exception {
        // With two rows per page only HQ and ORG1 are shown, yet the file must hold the header and
        // all five rows of the query.
        EpbSharedObjects.setMaxLineNumberForPage(2);
        openMaster();
        queryAndWait(2);
        File file = File.createTempFile("epb-export", ".csv");
        press("Export");
        JDialog dialog = waitForDialog("Save");
        onEdt(() -> {
            JFileChooser fileChooser = find(dialog, JFileChooser.class, null);
            fileChooser.setSelectedFile(file);
            fileChooser.approveSelection();
            return null;
        });
        waitUntil(() -> !dialog.isShowing());
        // The sleep after the chooser closes gives the export time to finish writing before the
        // file is read.
        Thread.sleep(300);
        assertEquals(Arrays.asList("Org ID,Name,System", "HQ,Head Office,Y", "ORG1,North Branch,N", "ORG2,South Branch,N",
                "ORG3,East Branch,N", "ORG4,West Branch,N"), Files.readAllLines(file.toPath()));
    }

    @Test
    public void findOpensTheTableSearch() throws Exception {
        openMaster();
        queryAndWait(5);
        press("Find");
        // The search may appear either as a find bar inside the master or as a find panel in some
        // other window, so either one satisfies the wait.
        waitUntil(() -> find(master, org.jdesktop.swingx.JXFindBar.class, null) != null || anyFindPanel());
    }

    /**
     * Scans every window the JVM knows and returns true on the first showing one that contains a
     * JXFindPanel.
     */
    private static boolean anyFindPanel() {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (window.isShowing() && window instanceof java.awt.Container && find((java.awt.Container) window, org.jdesktop.swingx.JXFindPanel.class, null) != null) {
                return true;
            }
        }
        return false;
    }
}
