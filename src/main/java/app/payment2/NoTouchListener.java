package app.payment2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a card screen's page (kind 0 registration, 1 list, 2 guest) the focus when it is touched,
 * so its fields get the keyboard; the touch itself goes on to the page.
 */
public final class NoTouchListener implements View.OnTouchListener {
    public final int kind;

    public NoTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
