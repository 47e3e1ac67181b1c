package androidx.appcompat.widget;

/**
 * A pending font load of a text view (CallbackTask kind 6): the view, held weakly, and its
 * text state (a TextFontState). (AppCompatTextHelper keeps its own package-private.)
 */
public final class PendingFontLoad {
    public final Object textView;
    public final Object textState;

    public PendingFontLoad(Object weakTextView, Object textHelper) {
        this.textView = weakTextView;
        this.textState = textHelper;
    }
}
