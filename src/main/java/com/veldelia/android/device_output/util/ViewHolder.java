/*
 * Plain holder of public view references for one home page item: location, name and run time
 * texts, the gauge value and description, status rows for environment, valve, alarm history and
 * guard, the bottom bar buttons, ripple widgets and comfort text. It has only the default
 * constructor and no methods, so every field stays null until code assigns it.
 */
package com.veldelia.android.device_output.util;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {

    //首页的TextView
    public TextView tvLocation;
    public TextView tvDevName;
    public TextView tvRunTime;
    //首页提示语容器
    public LinearLayout tvitemtitle;

    //首页的ImageView
    public ImageView ivSetting;

    //首页的RelativeLayout
    public RelativeLayout btnContainer;
    public RelativeLayout rlContainer;

    public RelativeLayout dialGuageContainer;
    public RelativeLayout reLayoutEnvirStatus;
    public RelativeLayout reLayoutValveStatus;
    public RelativeLayout reLayoutHistory;
    public RelativeLayout relayoutGardStatus;
    public RelativeLayout iMsgLayout;

    /**
     * Fields are public and mutable, so any code holding the holder may reassign them.
     */
    public RelativeLayout rippleContainer;

    //首页仪表的
    public TextView tvDialGuageValue;
    public TextView tvDialGuageDesc;

    //环境状态
    public TextView tvEnvirStatusDesc;
    //阀门状态
    public TextView tvValveStatusDesc;

    //报警记录
    public TextView tvAlarmCount;
    //安防状态
    public TextView tvGardStatusDesc;

    public ImageView valveStatusImg;

    //底部按钮
    public Button radioBarSmokeBtn;
    public Button radioBarTempBtn;
    public Button radioBarAmsBtn;


    public RelativeLayout relayoutAddGards;
    public RelativeLayout relayoutIntruSetting;


    public TextView tvRippleTextView;
    public ImageView rippleRoundImg;


    public ImageView ivGardImg;



    //舒适度的TextView
    public TextView tvComfortDesc;

}
