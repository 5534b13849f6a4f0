/*
 * Runs each test inside a fresh login of the example shell, with its own database, and gives tests
 * a set of helpers. The helpers run code on the Swing event thread, poll conditions, find
 * components by name or text, find and answer dialogs, and read or write the database over the
 * shared connection. logIn before each test opens a new numbered database and a shell frame, and
 * logOut after it disposes every window and closes the shared connection. The second half adds
 * helpers for the example organization master placed on the shell's desktop, which tests open with
 * openMaster before calling the table and toolbar helpers.
 */
package com.solrolin.epbaba;

import com.solrolin.epbaba.example.ExampleShell;
import com.solrolin.epbaba.example.OrgMasterApplication;
import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbmft.ui.MasterFileToolBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Each test runs logged in as the example shell logs in, over a fresh database with the schema and
 * the example's sample rows; dialogs are found among the windows and answered as a user would.
 */
public abstract class EpbTestSupport {

    /**
     * Numbers each test's database, so no test sees rows written by an earlier one.
     */
    private static final AtomicInteger DATABASE_COUNT = new AtomicInteger();

    @Rule
    public Timeout timeout = Timeout.seconds(40);

    protected JFrame shellFrame;
    protected JDesktopPane desktopPane;

    @Before
    public void logIn() throws Exception {
        onEdt(() -> {
            shellFrame = new JFrame("shell");
            desktopPane = new JDesktopPane();
            shellFrame.setContentPane(desktopPane);
            shellFrame.setSize(1000, 700);
            ExampleShell.logIn(ExampleShell.openDatabase("test" + DATABASE_COUNT.incrementAndGet()), shellFrame);
            shellFrame.setVisible(true);
            return null;
        });
    }

    @After
    public void logOut() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Disposing every window also clears any message box a failed test left open.
                window.dispose();
            }
            return null;
        });
        // Closed after the windows are gone, so the next login opens a new connection.
        Engine.getSharedConnection().close();
    }

    /**
     * Blocks until the callable has run on the event thread and rethrows its failure wrapped by
     * FutureTask.get; invokeAndWait throws if this is called from the event thread itself.
     */
    protected static <T> T onEdt(Callable<T> callable) throws Exception {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        SwingUtilities.invokeAndWait(futureTask);
        return futureTask.get();
    }

    // for actions that may open a modal dialog
    protected static void later(Runnable runnable) {
        // Returns at once, so a modal dialog opened by the action does not block the test thread.
        SwingUtilities.invokeLater(runnable);
    }

    protected static void waitUntil(BooleanSupplier condition) throws Exception {
        // Each check of the condition runs on the event thread, with a 50 ms pause between checks.
        while (!onEdt(condition::getAsBoolean)) {
            Thread.sleep(50);
        }
    }

    /**
     * Matches a showing dialog by its title or by the message of a contained option pane, and
     * returns the first such window.
     */
    protected static JDialog waitForDialog(String titleOrMessage) throws Exception {
        JDialog[] found = new JDialog[1];
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && (titleOrMessage.equals(((JDialog) window).getTitle())
                        || titleOrMessage.equals(optionPaneMessage((JDialog) window)))) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    // waits for the message box and presses its button
    protected static void answer(String message, String buttonText) throws Exception {
        JDialog dialog = waitForDialog(message);
        onEdt(() -> {
            // Throws NullPointerException if no button with that text is in the dialog.
            find(dialog, AbstractButton.class, buttonText).doClick();
            return null;
        });
    }

    protected static String optionPaneMessage(JDialog dialog) {
        JOptionPane optionPane = find(dialog, JOptionPane.class, null);
        // Null when the dialog holds no option pane, so title-only dialogs still match by title.
        return optionPane == null ? null : String.valueOf(optionPane.getMessage());
    }

    // the first component of the type whose text or name is given (any, when null)
    @SuppressWarnings("unchecked")
    protected static <T extends Component> T find(Container container, Class<T> type, String textOrName) {
        // Depth-first in component order, so the first match in that order wins.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (textOrName == null || textOrName.equals(component.getName())
                    || component instanceof AbstractButton && textOrName.equals(((AbstractButton) component).getText()))) {
                return (T) component;
            }
            // Searches each child's subtree before moving on to the next sibling.
            T found = component instanceof Container ? find((Container) component, type, textOrName) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static Object queryValue(String sql) throws Exception {
        try (Statement statement = Engine.getSharedConnection().createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            // Only the first column of the first row is read; no rows gives null.
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }

    protected static void execute(String sql) throws Exception {
        try (Statement statement = Engine.getSharedConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    /**********************************************************************************************
     * the example's Org master on the shell's desktop
     **********************************************************************************************/
    protected static final String TITLE = "EPORG.Organization Master [ ADMIN @ Head Office.Head Office Main ]";

    protected OrgMasterApplication master;
    protected JXTable table;
    protected MasterFileToolBar toolBar;

    protected void openMaster() throws Exception {
        onEdt(() -> {
            master = new OrgMasterApplication();
            desktopPane.add(master);
            // The fixed bounds give the master window a size on the desktop.
            master.setBounds(0, 0, 900, 500);
            master.setVisible(true);
            table = find(master, JXTable.class, null);
            toolBar = find(master, MasterFileToolBar.class, null);
            return null;
        });
    }

    protected List<Object> shownOrgIds() throws Exception {
        return onEdt(() -> {
            List<Object> orgIds = new ArrayList<Object>();
            for (int i = 0; i < table.getRowCount(); i++) {
                // Column 0 holds the orgId.
                orgIds.add(table.getValueAt(i, 0));
            }
            return orgIds;
        });
    }

    protected void queryAndWait(int expectedRowCount) throws Exception {
        later(master::queryForResults);
        // Requires openMaster to have run first; the wait also covers the closing of the "Query"
        // dialog the master shows while querying.
        waitUntil(() -> table.getRowCount() == expectedRowCount && !isShowing("Query"));
    }

    protected static boolean isShowing(String dialogTitle) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && dialogTitle.equals(((JDialog) window).getTitle())) {
                return true;
            }
        }
        return false;
    }

    protected void press(String buttonText) {
        // The button is looked up on the event thread when the click runs, not when press is
        // called.
        later(() -> find(toolBar, JButton.class, buttonText).doClick());
    }

    protected void select(int row) throws Exception {
        selectRow(table, row);
    }

    protected static void selectRow(JTable table, int row) throws Exception {
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            return null;
        });
    }
}
