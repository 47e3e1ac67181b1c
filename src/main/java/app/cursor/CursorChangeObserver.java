/*
 * Keeps a CursorHolder current when watched content changes: onChange requeries the holder's
 * source cursor and stores the result, but only while the holder's notifying flag is set and that
 * source cursor is still open.
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public final class CursorChangeObserver extends ContentObserver {
    public final CursorHolder holder;

    public CursorChangeObserver(CursorHolder cursorHolder) {
        // A Handler built with no arguments uses the constructing thread's looper, so onChange is
        // delivered on that thread.
        super(new Handler());
        this.holder = cursorHolder;
    }

    @Override // android.database.ContentObserver
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean z) {
        CursorHolder cursorHolder = this.holder;
        if (cursorHolder.notifying) {
            Cursor cursor = cursorHolder.sourceCursor;
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            cursorHolder.cursor = cursorHolder.sourceCursor.requery();
        }
    }
}
