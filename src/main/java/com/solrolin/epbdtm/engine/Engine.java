package com.solrolin.epbdtm.engine;

import java.sql.Connection;

/**
 * Holds the JDBC connection that the shell opens at log-in and every application shares.
 */
public class Engine {

    private static Connection sharedConnection;

    public static Connection getSharedConnection() {
        return sharedConnection;
    }

    public static void setSharedConnection(Connection sharedConnection) {
        Engine.sharedConnection = sharedConnection;
    }

    private Engine() {
    }
}
