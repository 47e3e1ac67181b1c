/*
 * Two wrappers: one returns the first locale of a LocaleList, the other parses HTML in legacy
 * mode, which separates block elements with blank lines.
 */
package compat.ui;

import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

public abstract class TextCompat {

    public static Locale getPrimaryLocale(LocaleList localeList) {
        return localeList.get(0);
    }

    public static Spanned fromHtml (String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }

}
