// Stand-in for the connector's LogUtil, which can't be had here: logs through java.util.logging.
package com.ontometrics.qvx.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in logging helper: writes the message and the stack trace at SEVERE.
 */
public class LogUtil {

    private static final Logger LOGGER = Logger.getLogger(LogUtil.class.getName());

    public static void logError(String message, Throwable error) {
        LOGGER.log(Level.SEVERE, message, error);
    }
}
