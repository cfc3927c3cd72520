/*
 * Static wrapper over one java.util.logging logger named "app.rtc.sdk": info logs at INFO level
 * and error at SEVERE.
 */
package app.rtc.sdk.core;

/**
 * SDK log, written to the console through java.util.logging.
 */
public final class Logger {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("app.rtc.sdk");

    private Logger() {
    }

    public static void info(String message) {
        LOG.info(message);
    }

    public static void error(String message) {
        LOG.severe(message);
    }
}
