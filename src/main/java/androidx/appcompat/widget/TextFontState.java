package androidx.appcompat.widget;

import android.graphics.Typeface;

/**
 * The font state of a text view that a loaded typeface is applied to: whether a load is pending,
 * the typeface and the text style.
 */
public final class TextFontState {
    public boolean loadPending;
    public Typeface typeface;
    public int style;
}
