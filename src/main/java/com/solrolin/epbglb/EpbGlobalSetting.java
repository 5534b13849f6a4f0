package com.solrolin.epbglb;

import java.util.logging.Level;

/**
 * Settings shared by the whole client.
 */
public class EpbGlobalSetting {

    private static final Level LOGGING_LEVEL = Level.SEVERE;

    // the level that every caught throwable is logged at
    public static Level getLoggingLevel() {
        return LOGGING_LEVEL;
    }

    private EpbGlobalSetting() {
    }
}
