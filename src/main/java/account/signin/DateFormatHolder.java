package account.signin;

import android.content.Context;
import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared helpers of the purchase screens: the date formats a server date may come in, the tablet
 * check, and parsing of error ids and country codes.
 */
public final class DateFormatHolder {

    /**
     * Fallback formats tried in order when a date is not in the primary ISO form.
     */
    public static final SimpleDateFormat[] dateFormats = {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd", Locale.US),
            new SimpleDateFormat("yyyyMMdd", Locale.US)
    };

    private DateFormatHolder() {
    }

    /**
     * True on a large or extra-large screen.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * An error id such as "0002" as a number, or -1 when it is not one.
     */
    public static int getErrorId(String errorId) {
        try {
            return Integer.parseInt(errorId.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A mobile country code as a number: -1 when it is missing or not three digits, 0 for the test
     * network code "000".
     */
    public static int indexOfMcc(String mcc) {
        if (mcc == null || !mcc.matches("\\d{3}")) {
            return -1;
        }
        return Integer.parseInt(mcc);
    }
}
