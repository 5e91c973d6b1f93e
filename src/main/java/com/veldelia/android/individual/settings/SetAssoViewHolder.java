/*
 * Caches the icon and three text views of one device row for reuse.
 */
package com.veldelia.android.individual.settings;

import android.widget.ImageView;
import android.widget.TextView;

class SetAssoViewHolder {
    public ImageView iv;
    public TextView devId;
    public TextView devLocation;
    public TextView devType;
}
