/*
 * Fills two-line platform list rows from a cursor: newView inflates a row, and bindView puts the
 * title column in text1 and the artist column in text2.
 */
package com.music.hero;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/** The search box's suggestions: title and artist of each matching song (LibrarySearch's cursor). */
public class SearchSuggestionsAdapter extends CursorAdapter {
    public SearchSuggestionsAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer, so new results appear only when a new cursor is
        // swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view adds the row itself.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a title or artist
     * column.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
    }
}
