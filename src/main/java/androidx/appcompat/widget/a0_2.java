package androidx.appcompat.widget;

/**
 * A pending font load of a text view (CallbackTask kind 6): the view, held weakly (a), and its
 * text state (b, an h0_2). (AppCompatTextHelper keeps its own package-private.)
 */
public final class a0_2 {
    public final Object a;
    public final Object b;

    public a0_2(Object weakTextView, Object textHelper) {
        this.a = weakTextView;
        this.b = textHelper;
    }
}
