package androidx.appcompat.app;

import com.sec.android.app.billing.util.BillingLogger;

/**
 * The program's shared string and log helpers: concatenations that many call sites share, and
 * log lines built from a prefix and a value. The log members write through the program's logger.
 */
public final class w_2 {
    private w_2() {
    }

    public static String b(String a, String b) {
        return a + b;
    }

    public static String c(String a, String b, String c) {
        return a + b + c;
    }

    public static String d(StringBuilder sb, Object a, Object b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder e(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb;
    }

    /** Logs the prefix in sb followed by the exception's message, as an error. */
    public static void f(Throwable e, StringBuilder sb) {
        sb.append(e.getMessage());
        BillingLogger.error(sb.toString());
    }

    /** Throws a NullPointerException for a null value, and does nothing otherwise. */
    public static void h(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public static void i(String prefix, Object value) {
        BillingLogger.info(prefix + value);
    }

    public static void j(StringBuilder sb, Object value) {
        sb.append(value);
        BillingLogger.info(sb.toString());
    }

    /** Appends the four values to sb; the caller appends the rest and logs it. */
    public static void k(StringBuilder sb, Object a, Object b, Object c, Object d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static String l(String a, String b) {
        return a + b;
    }

    /** Logs the prefix in sb followed by the exception itself (class and message), as an error. */
    public static void m(Throwable e, StringBuilder sb) {
        sb.append(e);
        BillingLogger.error(sb.toString());
    }
}
