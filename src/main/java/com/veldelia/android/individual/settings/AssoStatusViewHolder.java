/*
 * Caches the two views of an association status row so AssociateStatusAdapter can reuse them.
 */
package com.veldelia.android.individual.settings;

import android.widget.LinearLayout;
import android.widget.TextView;

class AssoStatusViewHolder {

    public LinearLayout ll_hiden;
    public TextView assoStatus;
    
}
