/*
 * Declares the logging operations used with jose4j: level-specific methods, some tagged with the
 * calling object and a single format argument, plus a varargs formatting variant, an
 * expanded-objects message and a debug-level check.
 */
package jose.logging;

import org.jose4j.lang.UncheckedJoseException;

public interface JoseLogger {
    String getName();

    void logDebug(Object callingClass, String formatter, Object argument);

    void logDebugFormat(String format, Object... args);

    void logError(Object callingClass, String message);

    void logExpandedObjectsMessage(Object... args);

    void logFatal(String message);

    void logInfo(String message);

    void logTrace(Object callingClass, String formatter);

    void logUnsupported(String methodOrClassName, UnsupportedOperationException e);

    void logWarn(Object callingClass, String formatter, Object argument0);

    void logException(UncheckedJoseException e);

    boolean isDebugEnabled();
}
