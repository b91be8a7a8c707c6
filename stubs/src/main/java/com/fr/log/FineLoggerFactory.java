/*
 * Stand-in for FineReport's com.fr.log.FineLoggerFactory (the host's logger), which is not to be had.
 * It hands on to java.util.logging.
 */
package com.fr.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FineLoggerFactory {

    private static final FineLogger LOGGER = new FineLogger();

    public static FineLogger getLogger() {
        return LOGGER;
    }

    public static class FineLogger {

        private final Logger logger = Logger.getLogger("com.fr");

        public void error(String message) {
            logger.log(Level.SEVERE, message);
        }

        public void error(String message, Throwable e) {
            logger.log(Level.SEVERE, message, e);
        }

        public void warn(String message) {
            logger.warning(message);
        }

        public void info(String message) {
            logger.info(message);
        }
    }
}
