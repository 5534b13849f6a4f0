/*
 * Sets up what a host supplies before the Org master application runs. openDatabase builds an
 * in-memory H2 database from the classpath schema script and SAMPLE_ROWS. logIn stores that
 * connection in Engine, and stores the frame and log-in values in EpbSharedObjects. main opens the
 * database on its own thread, then on the Swing event thread builds the frame and desktop, logs
 * in, shows the frame and adds the master application.
 */
package com.solrolin.epbaba.example;

import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The host's part, and no more: an in-memory database standing in for the Oracle server, the
 * log-in values, and a shell frame with a desktop on which the Org master application opens.
 */
public class ExampleShell {

    /**
     * The inserts give no column list, so each VALUES tuple must follow the column order of the
     * schema script. User ADMIN, loc HQ01 and app code EPORG match what logIn and
     * OrgMasterApplication use.
     */
    private static final String[] SAMPLE_ROWS = {
        "INSERT INTO EP_ORG VALUES (1, 'HQ', 'Head Office', 'Y', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_ORG VALUES (2, 'ORG1', 'North Branch', 'N', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_ORG VALUES (3, 'ORG2', 'South Branch', 'N', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_ORG VALUES (4, 'ORG3', 'East Branch', 'N', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_ORG VALUES (5, 'ORG4', 'West Branch', 'N', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_LOC VALUES (1, 'HQ01', 'HQ', 'Head Office Main', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_LOC VALUES (2, 'HQ02', 'HQ', 'Head Office Store', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_LOC VALUES (3, 'ORG101', 'ORG1', 'North Shop', TIMESTAMP '2026-01-05 09:00:00')",
        "INSERT INTO EP_APP VALUES ('EPORG', 'E', 'EPORG', 'Organization Master')",
        "INSERT INTO EP_PRIV VALUES ('ADMIN', 'HQ01', 'EPORG', 'NEW')",
        "INSERT INTO EP_PRIV VALUES ('ADMIN', 'HQ01', 'EPORG', 'EDIT')",
        "INSERT INTO EP_PRIV VALUES ('ADMIN', 'HQ01', 'EPORG', 'DELETE')",
        "INSERT INTO EP_PRIV VALUES ('ADMIN', 'HQ01', 'EPORG', 'EXPORT')",
        "INSERT INTO MASTER_QUERY_SETUP VALUES (1, 'EPORG', 'ORG_ID', 'S', 1)",
        "INSERT INTO MASTER_QUERY_SETUP VALUES (2, 'EPORG', 'NAME', 'S', 2)"
    };

    // an in-memory H2 database in Oracle mode, loaded with the shipped schema and the sample rows
    public static Connection openDatabase(String databaseName) throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive for the life of the JVM, even
        // after its last connection closes.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + databaseName + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        Statement statement = connection.createStatement();
        // The schema has to exist before the inserts, so the script runs first on the same
        // statement.
        statement.execute("RUNSCRIPT FROM 'classpath:/epb-schema.sql'");
        for (String sampleRow : SAMPLE_ROWS) {
            statement.execute(sampleRow);
        }
        statement.close();
        return connection;
    }

    // what the shell sets at log-in
    public static void logIn(Connection connection, JFrame shellFrame) {
        Engine.setSharedConnection(connection);
        EpbSharedObjects.setShellFrame(shellFrame);
        EpbSharedObjects.setUserId("ADMIN");
        EpbSharedObjects.setOrgId("HQ");
        EpbSharedObjects.setLocId("HQ01");
        EpbSharedObjects.setCharset("E");
        EpbSharedObjects.setSiteNum(1);
        EpbSharedObjects.setMaxLineNumberForPage(50);
    }

    public static void main(String[] args) throws Exception {
        // Opened before any Swing work and declared final so the anonymous Runnable can use it; a
        // SQLException here ends main before a window appears.
        final Connection connection = openDatabase("epb");
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame shellFrame = new JFrame("epbaba example shell");
                shellFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                JDesktopPane desktopPane = new JDesktopPane();
                shellFrame.setContentPane(desktopPane);
                shellFrame.setSize(new Dimension(1000, 700));
                shellFrame.setLocationRelativeTo(null);
                // logIn runs before OrgMasterApplication is built, so the shared values are in
                // place when framework code reads them. AdvancedQueryBuilderDialog reads the shell
                // frame this way, and EpbTableModel reads the connection.
                logIn(connection, shellFrame);
                shellFrame.setVisible(true);

                OrgMasterApplication orgMasterApplication = new OrgMasterApplication();
                desktopPane.add(orgMasterApplication);
                orgMasterApplication.setBounds(20, 20, 900, 560);
                orgMasterApplication.setVisible(true);
            }
        });
    }
}
