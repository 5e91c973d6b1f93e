// Stand-in for a daimajia swipe adapter name the real library lacks: a SimpleCursorAdapter binding columns to views.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class ListViewCursorAdapter extends SimpleCursorAdapter {
	public ListViewCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}
