/*
 * Reads the default display's metrics through the window service and converts between pixels and
 * density-independent units.
 */
package com.veldelia.android.device_output.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    public static DisplayMetrics getScreenInfo(Context context){
        DisplayMetrics d=new DisplayMetrics();
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(d);
        return d;
    }


    /**
     * Divides by density and adds 0.5 without truncating; 30 px at density 3.0 gives 10.5.
     */
    public static float pix2dip(Context context,int px){
        float dp;
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        dp=px/dm.density+0.5f;
        return dp;
    }
    /**
     * Multiplies by density and adds 0.5; 10 dip at density 2.0 returns 20.5, and a cast to int
     * then gives 20.
     */
    public static float dip2pix(Context context,int dip){
        float px;
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        px=dip*dm.density+0.5f;
        return px;
    }

}
