// Stand-in for a daimajia swipe adapter name the real library lacks: an empty placeholder list.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ListViewAdapter extends ArrayAdapter<Object> {
	public ListViewAdapter(Context context) {
		super(context, 0);
	}
}
