/*
 * Builds two small detail dialogs on the shared form helper: LocDetail over one EpLoc, and
 * OrgCascade over an EpOrg with a table and toolbar for that organization's EpLoc children. open
 * fills the home variable, gives the dialog every EP_ORG row in REC_KEY order, starting at index 0
 * in VIEW state, and then shows it. The tests press the toolbar buttons, answer the prompts these
 * raise, and check the bound child list, the child dialog and the database. After each test
 * noErrorBox checks that no window titled "Error" is showing.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpLoc;
import com.epb.pst.entity.EpOrg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbmft.ui.MasterFileToolBar;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar.RecordNavigationToolBarActionState;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.internal.AllInOneInputVerifierWrapper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;
import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cascade detail loads, guards and operates the child rows of its current record. */
public class CascadeDetailTest extends EpbTestSupport {

    /**
     * The child dialog that OrgCascade's View and New buttons open; each hook returns the same
     * loc, bb, bg and bar that form wired together.
     */
    public static class LocDetail extends AbstractDetailEpbApplication {
        EpLoc loc = new EpLoc();
        final BooleanBean bb = new BooleanBean();
        final BindingGroup bg = new BindingGroup();
        final RecordNavigationToolBar bar = new RecordNavigationToolBar();

        public LocDetail() {
            preInit();
            // The fields are locId and name, with no south panel, so locId is the required field.
            form(this, bg, loc, bb, bar, null, "locId", "name");
            postInit();
        }

        protected Object getFactualComponentBindingSource() { return loc; }
        protected void setFactualComponentBindingSource(Object source) { loc = (EpLoc) source; }
        protected BooleanBean getFactualComponentAvailabilityController() { return bb; }
        protected BindingGroup getFactualBindingGroup() { return bg; }
        protected RecordNavigationToolBar getFactualRecordNavigationToolBar() { return bar; }
    }

    /**
     * Every cascading hook returns a one-element array, so index 0 throughout describes a single
     * child set: EpLoc rows in locs, shown in table and driven by locBar.
     */
    public static class OrgCascade extends AbstractCascadeDetailEpbApplication {
        EpOrg epOrg = new EpOrg();
        final BooleanBean bb = new BooleanBean();
        final BindingGroup bg = new BindingGroup();
        final RecordNavigationToolBar bar = new RecordNavigationToolBar();
        final MasterFileToolBar locBar = new MasterFileToolBar();
        /**
         * Observable, so the table binding follows each time the child list is refilled or loses a
         * row.
         */
        final List<EpLoc> locs = ObservableCollections.observableList(new ArrayList<EpLoc>());
        /**
         * Bound through its own BindingGroup, apart from bg, which holds the form's field
         * bindings.
         */
        final JXTable table = table(locs, new BindingGroup());

        public OrgCascade() {
            preInit();
            form(this, bg, epOrg, bb, bar, south(locBar, table), "orgId", "name");
            postInit();
        }

        protected Class[] getFactualCascadingEntityClasses() { return new Class[] {EpLoc.class}; }
        protected List[] getFactualCascadingEntityInstanceLists() { return new List[] {locs}; }
        protected String[] getFactualCascadingTableReferenceColumnNames() { return new String[] {"orgId"}; }
        /**
         * Reads epOrg on each call, so after navigation the children are filtered by the new
         * record's orgId, for example "HQ" on the first record.
         */
        protected Object[] getFactualCascadingTableReferenceColumnValues() { return new Object[] {epOrg.getOrgId()}; }
        protected String[][] getFactualCascadingTableOrderByColumnNames() { return new String[][] {{"locId"}}; }
        /**
         * DESC on locId lists HQ02 before HQ01, the order that openOnHq waits for.
         */
        protected Ordering[][] getFactualCascadingTableOrderByColumnOrderings() { return new Ordering[][] {{Ordering.DESC}}; }
        protected JXTable[] getFactualCascadingTables() { return new JXTable[] {table}; }
        protected MasterFileToolBar[] getFactualCascadingMasterFileToolBars() { return new MasterFileToolBar[] {locBar}; }
        protected JXTable getFactualActiveCascadingTable() { return table; }
        protected Class getFactualActiveCascadingDetailEpbApplicationClass() { return LocDetail.class; }
        protected Class getFactualActiveCascadingEntityClass() { return EpLoc.class; }
        protected List getFactualActiveCascadingEntityInstanceList() { return locs; }
        protected String[] getFactualSendOutColumnNames() { return new String[] {"orgId"}; }
        /**
         * Gives a new child its orgId, so New on HQ opens a LocDetail whose loc already has orgId
         * "HQ".
         */
        protected Object[] getFactualSendOutColumnValues() { return new Object[] {epOrg.getOrgId()}; }
        protected Object getFactualComponentBindingSource() { return epOrg; }
        protected void setFactualComponentBindingSource(Object source) { epOrg = (EpOrg) source; }
        protected BooleanBean getFactualComponentAvailabilityController() { return bb; }
        protected BindingGroup getFactualBindingGroup() { return bg; }
        protected RecordNavigationToolBar getFactualRecordNavigationToolBar() { return bar; }
    }

    /**
     * Adds one text field per property, named after it so that find can locate it. Each field gets
     * a READ_WRITE text binding to that property of source and a READ binding of its editable flag
     * to editable. The toolbar goes north, the fields in the centre and the optional south panel
     * below, and pack runs last.
     */
    static void form(AbstractDetailEpbApplication dialog, BindingGroup group, Object source, BooleanBean editable, RecordNavigationToolBar bar, JComponent south, String... properties) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        for (String property : properties) {
            JTextField field = new JTextField(12);
            field.setName(property);
            // The panel is empty only on the first pass, so only the first property gets the
            // required-field verifier: locId in LocDetail and orgId in OrgCascade.
            if (panel.getComponentCount() == 0) {
                field.setInputVerifier(new AllInOneInputVerifierWrapper());
            }
            group.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, source, ELProperty.create("${" + property + "}"), field, BeanProperty.create("text")));
            // READ only, so the fields follow the BooleanBean's editable value, such as read-only
            // locId in VIEW state.
            group.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ, editable, ELProperty.create("${editable}"), field, BeanProperty.create("editable")));
            panel.add(field);
        }
        // Binds only after all of the fields' bindings have been added to the group.
        group.bind();
        dialog.getContentPane().add(bar, BorderLayout.NORTH);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        if (south != null) {
            dialog.getContentPane().add(south, BorderLayout.SOUTH);
        }
        dialog.pack();
    }

    /**
     * Two columns, locId then name, read from locs; with READ the table never writes back into the
     * beans.
     */
    static JXTable table(List<EpLoc> locs, BindingGroup group) {
        JXTable table = new JXTable();
        JTableBinding binding = SwingBindings.createJTableBinding(UpdateStrategy.READ, locs, table);
        binding.addColumnBinding(ELProperty.create("${locId}"));
        binding.addColumnBinding(ELProperty.create("${name}"));
        group.addBinding(binding);
        group.bind();
        return table;
    }

    /**
     * Puts the toolbar above the child table, which scrolls beneath it.
     */
    static JPanel south(MasterFileToolBar bar, JXTable table) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(bar, BorderLayout.NORTH);
        panel.add(new JScrollPane(table));
        return panel;
    }

    /**
     * The home variable is copied into LATEST_APPLICATION_HOME_VARIABLE before maker.call() builds
     * the dialog, and prepare runs only after construction.
     */
    static <T extends AbstractDetailEpbApplication> T open(Callable<T> maker) throws Exception {
        T dialog = onEdt(() -> {
            ApplicationHomeVariable home = new ApplicationHomeVariable();
            EpbApplicationUtility.initializeApplicationHomeVariable(home, "HQ", "HQ01", "E", "ADMIN", "EPORG");
            EpbBeansUtility.copyContent(home, AbstractDetailEpbApplication.LATEST_APPLICATION_HOME_VARIABLE);
            T made = maker.call();
            // Index 0 in REC_KEY order is HQ, whose children openOnHq waits for; the next record
            // is the organization that owns ORG101.
            made.prepare(EpOrg.class, EpbApplicationUtility.getEntityBeanResultList(EpOrg.class, "SELECT * FROM EP_ORG ORDER BY REC_KEY", new ArrayList<Object>()),
                    0, RecordNavigationToolBarActionState.VIEW);
            return made;
        });
        // Shown through later, so open returns without waiting on setVisible.
        later(() -> dialog.setVisible(true));
        return dialog;
    }

    /**
     * Polls every open window until one of the given type is showing, then returns the first match
     * found.
     */
    static <T extends Window> T window(Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    // List.add returns true, so the same call records the window and ends the
                    // wait.
                    return found.add(type.cast(window));
                }
            }
            return false;
        });
        return found.get(0);
    }

    static List<String> ids(List<EpLoc> locs) {
        return locs.stream().map(EpLoc::getLocId).collect(Collectors.toList());
    }

    static void click(JButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /**
     * Waits until HQ's two children are loaded in descending locId order before a test goes on.
     */
    private OrgCascade openOnHq() throws Exception {
        OrgCascade dialog = open(OrgCascade::new);
        waitUntil(() -> ids(dialog.locs).equals(Arrays.asList("HQ02", "HQ01")));
        return dialog;
    }

    /**
     * True only when New, View and Delete on the child toolbar are all enabled.
     */
    private static boolean childActionsEnabled(OrgCascade dialog) throws Exception {
        return onEdt(() -> dialog.locBar.getNewButton().isEnabled() && dialog.locBar.getViewButton().isEnabled() && dialog.locBar.getDeleteButton().isEnabled());
    }

    /**
     * Fails a test that leaves a window titled "Error" showing, even if its own assertions passed.
     */
    @After
    public void noErrorBox() throws Exception {
        assertFalse(onEdt(() -> isShowing("Error")));
    }

    @Test
    public void childRowsOfTheCurrentRecordAreLoadedInTheGivenOrder() throws Exception {
        OrgCascade dialog = openOnHq();
        assertEquals("HQ02", onEdt(() -> dialog.table.getValueAt(0, 0)));
        // Moving to the next record reloads the children for it: only ORG101, and the table
        // shrinks to one row.
        click(dialog.bar.nextButton);
        assertEquals(Arrays.asList("ORG101"), onEdt(() -> ids(dialog.locs)));
        assertEquals(1, (int) onEdt(dialog.table::getRowCount));
    }

    @Test
    public void childToolBarIsEnabledOnlyInView() throws Exception {
        OrgCascade dialog = openOnHq();
        assertTrue(childActionsEnabled(dialog));
        // Edit disables all three child buttons, and Cancel must enable them again.
        click(dialog.bar.editButton);
        assertFalse(onEdt(() -> dialog.locBar.getNewButton().isEnabled() || dialog.locBar.getViewButton().isEnabled() || dialog.locBar.getDeleteButton().isEnabled()));
        click(dialog.bar.cancelButton);
        assertTrue(childActionsEnabled(dialog));
    }

    @Test
    public void viewOpensTheSelectedChildAndDeleteRemovesIt() throws Exception {
        OrgCascade dialog = openOnHq();
        // View with no child selected prompts and opens nothing.
        later(dialog.locBar.getViewButton()::doClick);
        answer("Please select a record", "OK");
        // Row 1 is HQ01 because of the DESC order; the child opens in view with locId read-only.
        selectRow(dialog.table, 1);
        later(dialog.locBar.getViewButton()::doClick);
        LocDetail child = window(LocDetail.class);
        waitUntil(() -> "HQ01".equals(find(child, JTextField.class, "locId").getText()));
        assertFalse(onEdt(find(child, JTextField.class, "locId")::isEditable));
        click(child.bar.exitButton);
        // Row 0 is HQ02; answering No keeps both of HQ's children in the database.
        selectRow(dialog.table, 0);
        later(dialog.locBar.getDeleteButton()::doClick);
        answer("Confirm Delete?", "No");
        assertEquals(2L, queryValue("SELECT COUNT(*) FROM EP_LOC WHERE ORG_ID = 'HQ'"));
        later(dialog.locBar.getDeleteButton()::doClick);
        answer("Confirm Delete?", "Yes");
        // Yes removes HQ02 from the bound list and from EP_LOC.
        waitUntil(() -> ids(dialog.locs).equals(Arrays.asList("HQ01")));
        assertEquals(0L, queryValue("SELECT COUNT(*) FROM EP_LOC WHERE LOC_ID = 'HQ02'"));
    }

    @Test
    public void newOpensTheChildWithTheReferenceInjectedAndSaveInsertsIt() throws Exception {
        OrgCascade dialog = openOnHq();
        later(dialog.locBar.getNewButton()::doClick);
        LocDetail child = window(LocDetail.class);
        waitUntil(() -> "HQ".equals(child.loc.getOrgId()));
        assertEquals(RecordNavigationToolBarActionState.NEW, onEdt(child.bar::getCurrentActionState));
        // The first save, with locId still empty, is refused with a prompt; the second, after
        // locId is set to HQ03, goes through.
        later(child.bar.saveButton::doClick);
        answer("Please fill in this field.", "OK");
        onEdt(() -> {
            find(child, JTextField.class, "locId").setText("HQ03");
            return null;
        });
        later(child.bar.saveButton::doClick);
        // A non-null recKey shows that the insert completed, and the row must carry the injected
        // ORG_ID of HQ.
        waitUntil(() -> child.loc.getRecKey() != null);
        assertEquals("HQ", queryValue("SELECT ORG_ID FROM EP_LOC WHERE LOC_ID = 'HQ03'"));
    }
}
