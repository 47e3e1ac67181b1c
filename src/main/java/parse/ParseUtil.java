package parse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Number and date parsing for the purchase server's XML replies.
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * The decimal number in the text, or 0 when there is none.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A server date ("yyyyMMddHHmmss", UTC) as epoch milliseconds; a number is taken as
     * milliseconds already; anything else gives 0.
     */
    public static long toDate(String text) {
        String value = text == null ? "" : text.trim();
        if (value.length() == 14) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text on one line, cut to 1000 characters, for a log message.
     */
    public static String formatForLog(String text) {
        if (text == null) {
            return "null";
        }
        String line = text.replaceAll("\\s*\\n\\s*", " ");
        return line.length() > 1000 ? line.substring(0, 1000) + "..." : line;
    }
}
