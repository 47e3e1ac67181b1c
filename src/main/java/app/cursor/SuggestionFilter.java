/*
 * Runs search-suggestion queries for a SuggestionsAdapter through the Filter machinery:
 * performFiltering queries with the typed text and wraps the returned cursor in FilterResults, and
 * publishResults passes a new cursor to the adapter. The one owner object is cast both to
 * SuggestionsAdapter and to CursorHolder, so it must be both.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

public final class SuggestionFilter extends Filter {
    public final CursorAdapterOwner adapter;

    public SuggestionFilter(CursorAdapterOwner cursorAdapterOwner) {
        this.adapter = cursorAdapterOwner;
    }

    @Override // android.widget.Filter
    public final CharSequence convertResultToString(Object obj) {
        Cursor cursor = (Cursor) obj;
        return ((SuggestionsAdapter) this.adapter).convertToString(cursor);
    }

    @Override // android.widget.Filter
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        String str;
        Cursor cursor;
        Cursor cursor2;
        SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) this.adapter;
        // A null constraint is queried as the empty string rather than skipped.
        if (charSequence == null) {
            str = "";
        } else {
            str = charSequence.toString();
        }
        View view = suggestionsAdapter.mSearchView;
        // 0 is View.VISIBLE; if either the search view or its window is not visible, no query runs
        // and the results carry a null cursor with count 0.
        if (view.getVisibility() != 0 || view.getWindowVisibility() != 0) {
            cursor = null;
        } else {
            try {
                cursor2 = suggestionsAdapter.g(suggestionsAdapter.mSearchable, str);
                if (cursor2 != null) {
                    // Calling getCount makes the query do its work inside the try, so a
                    // RuntimeException it raises is logged and becomes a null cursor instead of
                    // escaping the filter.
                    cursor2.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor2 = null;
            }
            cursor = cursor2;
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        CursorAdapterOwner cursorAdapterOwner = this.adapter;
        Cursor cursor = ((CursorHolder) cursorAdapterOwner).sourceCursor;
        Object obj = filterResults.values;
        // Null results leave the adapter's cursor unchanged, and the cursor it already holds is
        // never passed to changeCursor again.
        if (obj == null || obj == cursor) {
            return;
        }
        Cursor cursor2 = (Cursor) obj;
        ((SuggestionsAdapter) cursorAdapterOwner).changeCursor(cursor2);
    }
}
