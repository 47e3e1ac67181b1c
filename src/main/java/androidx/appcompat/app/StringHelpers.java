package androidx.appcompat.app;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * The program's shared string and log helpers: concatenations that many call sites share, and
 * log lines built from a prefix and a value. The log members write through the program's logger.
 */
public final class StringHelpers {
    private StringHelpers() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendToString(StringBuilder sb, Object a, Object b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder builderOf(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb;
    }

    /** Logs the prefix in sb followed by the exception's message, as an error. */
    public static void appendMessageAndLogError(Throwable e, StringBuilder sb) {
        sb.append(e.getMessage());
        BillingLogger.error(sb.toString());
    }

    /** Throws a NullPointerException for a null value, and does nothing otherwise. */
    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public static void logInfo(String prefix, Object value) {
        BillingLogger.info(prefix + value);
    }

    public static void appendAndLogInfo(StringBuilder sb, Object value) {
        sb.append(value);
        BillingLogger.info(sb.toString());
    }

    /** Appends the four values to sb; the caller appends the rest and logs it. */
    public static void appendAll(StringBuilder sb, Object a, Object b, Object c, Object d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static String plus(String a, String b) {
        return a + b;
    }

    /** Logs the prefix in sb followed by the exception itself (class and message), as an error. */
    public static void appendAndLogError(Throwable e, StringBuilder sb) {
        sb.append(e);
        BillingLogger.error(sb.toString());
    }
}
