/*
 * Writes keyed fields into a Parcel, each starting with an 8-byte header of size and key, and can
 * also walk those headers to look for a key. startField leaves the size as 0 and then patches it
 * when the next field starts, using the offsets it recorded. createChild gives a nested writer
 * that shares the parcel and the lookup maps, with a longer indent.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.appcompat.app.StringHelpers;

import lookup.LookupMap;

public final class ParcelBlockWriter extends ParcelWriter {
    /**
     * Maps each started key to the parcel offset of its header, so startField can go back and
     * patch that header's size slot.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final Parcel parcel;
    public final int start, end;
    /**
     * currentKey is -1 until the first startField, so nothing is patched on the first call;
     * nextKey is -1 until skipTo reads a header, and holds the last key read.
     */
    public int position, currentKey = -1, nextKey = -1;
    public final String indent;

    public ParcelBlockWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new LookupMap(), new LookupMap(), new LookupMap());
    }

    public ParcelBlockWriter(Parcel parcel, int start, int end, String indent,
                             LookupMap firstMap, LookupMap secondMap, LookupMap thirdMap) {
        super(firstMap, secondMap, thirdMap);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public ParcelBlockWriter createChild() {
        var parcel = this.parcel;
        var start = parcel.dataPosition();
        // If this writer never advanced, the child inherits the parent's end; otherwise, the child
        // stops at the parent's current position.
        var end = position == this.start ? this.end : position;
        var indent = StringHelpers.appendToString(new StringBuilder(), this.indent, "  ");
        var thirdMap = this.thirdMap;
        return new ParcelBlockWriter(parcel, start, end, indent, firstMap, secondMap, thirdMap);
    }

    // Walks the (size, key) field headers until the key is found or passed.
    @Override
    public boolean skipTo(int key) {
        while (position < end) {
            // A key already read by an earlier call matches without reading the parcel again.
            if (nextKey == key) return true;
            if (String.valueOf(nextKey).compareTo(String.valueOf(key)) > 0) return false;
            var pos = position;
            var parcel = this.parcel;
            parcel.setDataPosition(pos);
            int size = parcel.readInt();
            nextKey = parcel.readInt();
            // The stored size includes the 8-byte header, so this lands on the next field's
            // header. A size of 0 is the final field's unpatched placeholder, so it runs to end.
            position = size == 0 ? end : position + size;
        }
        // Once the scan reaches end, the answer depends only on the last header it read.
        return nextKey == key;
    }

    @Override
    public void startField(int key) {
        var currentKey = this.currentKey;
        var offsets = this.offsets;
        var parcel = this.parcel;
        if (currentKey >= 0) {
            var start = offsets.get(currentKey);
            var pos = parcel.dataPosition();
            parcel.setDataPosition(start);
            parcel.writeInt(pos - start);
            parcel.setDataPosition(pos);
        }
        this.currentKey = key;
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
