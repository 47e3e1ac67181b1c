package androidx.appcompat.widget;

import android.graphics.Typeface;

/**
 * The font state of a text view that a loaded typeface is applied to: whether a load is pending
 * (k), the typeface (j) and the text style (i).
 */
public final class h0_2 {
    public boolean k;
    public Typeface j;
    public int i;
}
