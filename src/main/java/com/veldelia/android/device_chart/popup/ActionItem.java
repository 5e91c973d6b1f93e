/*
 * Holds an icon and a title for one menu entry. They are set directly or resolved from resources
 * through a Context.
 */
package com.veldelia.android.device_chart.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 功能描述：指示集合
 */
public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }

    public ActionItem(Context context, CharSequence title, int iconresId) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(iconresId);
    }

    public ActionItem(Context context, int titleId, int drawableId) {
        mTitle = context.getResources().getText(titleId);
        mDrawable = context.getResources().getDrawable(drawableId);
    }

    /**
     * Sets only the title, so mDrawable stays null and callers must handle a missing icon.
     */
    public ActionItem(Context context, CharSequence charSequence) {

        mTitle = charSequence;
    }
}
