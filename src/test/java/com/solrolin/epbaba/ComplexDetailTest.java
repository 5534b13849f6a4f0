/*
 * Checks a complex-detail window over organizations that embeds a location table module. The
 * location module listens to the window's transfer source, and a query module and a recording node
 * listen to the module, so a record flows from window to module to the query and the node. Each
 * test opens the window on the first organization and waits for its two locations. It then checks
 * the module's enabled state across view and edit modes, the record handed down when a row is
 * selected, and the emptying of every link after moving to an organization with no locations.
 */
package com.solrolin.epbaba;

import com.epb.pst.entity.EpLoc;
import com.epb.pst.entity.EpOrg;
import com.solrolin.epbaba.AbstractMasterEpbApplication.Ordering;
import com.solrolin.epbaba.module.TransferableMasterFunctionModule;
import com.solrolin.epbaba.module.TransferableQueryModule;
import com.solrolin.epbaba.transfer.TransferNode;
import com.solrolin.epbaba.transfer.TransferSource;
import com.solrolin.epbaba.transfer.TransferSourceEvent;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbmft.ui.MasterFileToolBar;
import com.solrolin.epbrnt.ui.RecordNavigationToolBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.Test;

import static com.solrolin.epbaba.CascadeDetailTest.click;
import static com.solrolin.epbaba.CascadeDetailTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The complex detail transfers its record down a chain of transferable modules. */
public class ComplexDetailTest extends EpbTestSupport {

    /**
     * Records the last entity pushed by its transfer source and returns it as its own current
     * entity, so a test can read what reached the end of the chain.
     */
    static class Node extends TransferNode {
        /**
         * The initial string only marks "nothing received yet"; the tests expect opening the
         * window to have overwritten it with null before any row is selected.
         */
        Object received = "nothing";

        public Object getCurrentEntityInstance() { return received; }
        /**
         * Casts the event source to TransferSource, so the node can only listen to senders of that
         * type.
         */
        public void transferSourceEventReceived(TransferSourceEvent event) { received = ((TransferSource) event.getSource()).getCurrentEntityInstance(); }
    }

    /**
     * Organization form whose south part holds the location toolbar and table, with a separate
     * binding group for the module so its bindings stay apart from the form's group.
     */
    public static class OrgComplex extends AbstractComplexDetailEpbApplication {
        EpOrg epOrg = new EpOrg();
        final BooleanBean bb = new BooleanBean();
        final BindingGroup bg = new BindingGroup();
        final BindingGroup moduleGroup = new BindingGroup();
        final RecordNavigationToolBar bar = new RecordNavigationToolBar();
        final MasterFileToolBar locBar = new MasterFileToolBar();
        final List<EpLoc> locs = ObservableCollections.observableList(new ArrayList<EpLoc>());
        final JXTable table = CascadeDetailTest.table(locs, moduleGroup);
        final Node node = new Node();
        TransferableQueryModule query;

        /**
         * The form is built between preInit and postInit; the tests rely on the module chain being
         * in place once construction ends.
         */
        public OrgComplex() {
            preInit();
            CascadeDetailTest.form(this, bg, epOrg, bb, bar, CascadeDetailTest.south(locBar, table), "orgId", "name");
            postInit();
        }

        protected void setupTransferableMasterFunctionModules() {
            // The module fills the shared locs list, ordered ascending by locId, and is driven by
            // the form's toolbar, table and module binding group.
            TransferableMasterFunctionModule module = new TransferableMasterFunctionModule(applicationHomeVariable, EpLoc.class, locs, table, locBar, null, moduleGroup,
                    new String[0], new Object[0], new String[] {"locId"}, new Ordering[] {Ordering.ASC}, null, null, new String[] {"orgId"}, new String[] {"orgId"});
            // Registration order builds the chain: the window feeds the module, then the module
            // feeds both the query and the node.
            addTransferSourceListener(module);
            // The query module keys on locId, so a selected location narrows its result to that
            // one location.
            query = new TransferableQueryModule(EpLoc.class, new String[] {"locId"}, new Ordering[] {Ordering.ASC}, new String[] {"locId"}, new String[] {"locId"});
            module.addTransferSourceListener(query);
            module.addTransferSourceListener(node);
        }

        protected Object getFactualComponentBindingSource() { return epOrg; }
        /**
         * Reassigns the epOrg field when the framework moves to another record, which is why the
         * field is not final while the other parts are.
         */
        protected void setFactualComponentBindingSource(Object source) { epOrg = (EpOrg) source; }
        protected BooleanBean getFactualComponentAvailabilityController() { return bb; }
        protected BindingGroup getFactualBindingGroup() { return bg; }
        protected RecordNavigationToolBar getFactualRecordNavigationToolBar() { return bar; }
    }

    /**
     * Blocks until the module has loaded the first organization's locations, HQ01 then HQ02, so
     * tests start from a filled table.
     */
    private OrgComplex openOnHq() throws Exception {
        OrgComplex dialog = CascadeDetailTest.open(OrgComplex::new);
        waitUntil(() -> ids(dialog.locs).equals(Arrays.asList("HQ01", "HQ02")));
        return dialog;
    }

    /**
     * True only when the table and both the New and View buttons are enabled; any one disabled
     * makes it false.
     */
    private static boolean moduleEnabled(OrgComplex dialog) throws Exception {
        return onEdt(() -> dialog.table.isEnabled() && dialog.locBar.getNewButton().isEnabled() && dialog.locBar.getViewButton().isEnabled());
    }

    /**
     * Runs after each test, before the base class disposes the windows, so an error box raised in
     * any step fails that test.
     */
    @After
    public void noErrorBox() throws Exception {
        assertFalse(onEdt(() -> isShowing("Error")));
    }

    @Test
    public void moduleShowsTheChildRowsAndIsEnabledOnlyInView() throws Exception {
        OrgComplex dialog = openOnHq();
        assertTrue(moduleEnabled(dialog));
        click(dialog.bar.editButton);
        // In edit mode every one of the three controls must be off, which the OR inside
        // assertFalse checks.
        assertFalse(onEdt(() -> dialog.table.isEnabled() || dialog.locBar.getNewButton().isEnabled() || dialog.locBar.getViewButton().isEnabled()));
        click(dialog.bar.cancelButton);
        assertTrue(moduleEnabled(dialog));
    }

    @Test
    public void selectingARowTransfersItDownTheChain() throws Exception {
        OrgComplex dialog = openOnHq();
        // Before any selection the node holds null, not its initial marker, so the opening
        // transfer has already passed through.
        assertNull(onEdt(() -> dialog.node.received));
        // Row 1 is HQ02 in the ascending locId order.
        selectRow(dialog.table, 1);
        assertEquals("HQ02", onEdt(() -> ((EpLoc) dialog.node.received).getLocId()));
        // The query module, reached through the module, now returns only the selected location.
        assertEquals(Arrays.asList("HQ02"), onEdt(() -> ids(dialog.query.getQueryModule().getResultList())));
    }

    @Test
    public void movingToAnOrgWithoutLocationsEmptiesTheModule() throws Exception {
        OrgComplex dialog = openOnHq();
        selectRow(dialog.table, 1);
        // The last organization, ORG4, has no locations in the sample data.
        click(dialog.bar.lastButton);
        assertEquals("ORG4", onEdt(() -> dialog.epOrg.getOrgId()));
        assertTrue(onEdt(() -> dialog.locs.isEmpty() && dialog.table.getRowCount() == 0));
        // With no row to select the module passes null on, clearing both the node and the query
        // results.
        assertNull(onEdt(() -> dialog.node.received));
        assertTrue(onEdt(() -> dialog.query.getQueryModule().getResultList().isEmpty()));
    }
}
