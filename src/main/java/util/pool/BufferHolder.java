/*
 * Holds an UpdateCheckTask buffer and empties it in place, nulling the filled item slots and
 * resetting the item count and dirty flag.
 */
package util.pool;

import androidx.appcompat.app.StringHelpers;

import collection.UpdateCheckTask;

public final class BufferHolder {

    public final UpdateCheckTask buffer = new UpdateCheckTask();

    public final void clear() {
        UpdateCheckTask buffer = this.buffer;
        int cnt = buffer.count();

        if (cnt > 0) {
            Object item = buffer.itemAt(0);
            StringHelpers.checkNotNull(item);
            throw null;
        } else {
            // Slots from itemCount up are already null, so only the filled prefix is cleared; for
            // example, three items clear indexes 0 to 2.
            int mCount = buffer.itemCount;
            Object[] items = buffer.items;
            for (int i = 0; i < mCount; ++i) {
                items[i] = null;
            }
            buffer.itemCount = 0;
            buffer.dirty = false;
        }
    }
}
