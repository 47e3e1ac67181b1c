package app.text;

import java.util.regex.Pattern;

/**
 * Abstract, so only a subclass can be instantiated; the static block runs once on class load.
 */
public abstract class CamelCaseSplitter {
    public static final int DEFAULT_INDEX = 0;

    static {
        // The compiled pattern is not kept.
        Pattern.compile("([A-Z\\d][^A-Z\\d]*)");
    }
}
