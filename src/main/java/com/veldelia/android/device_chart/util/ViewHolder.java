package com.veldelia.android.device_chart.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.veldelia.android.device_chart.fragment.FragmentCircle;
import com.zcw.togglebutton.ToggleButton;

/**
 * 类描述： 仪表实时数据 自定义 内部类
 * ViewHolder中定义的是二级联动中的隐藏组件的定义
 */
public class ViewHolder {

    // ======================= 仪表左侧信息 start =====================

    public TextView pDevType;       //设备类型
    public TextView pDevID;         //设备ID
    public TextView pDevStatus;     //设备状态
    public TextView pDataValveID;   //阀门ID

    // ======================= 仪表左侧信息 end =======================

    // ======================= 仪表中间信息 start =====================

    public static FragmentCircle fragCircle_0;   //第一个仪表圈定义
    /**
     * The gauge fields are static, so all ViewHolder instances share them. Assigning one through
     * any holder replaces it for every holder. The text views and buttons belong to a single
     * holder.
     */
    public static FragmentCircle fragCircle_1;   //第二个仪表圈定义
    public static FragmentCircle fragCircle_2;   //第三个仪表圈定义

    // ======================= 仪表中间信息 end =====================


    // ==================== 仪表右侧信息 start ==================

    public TextView pDataType;  //显示浓度类型
    public TextView pDataValue; //显示最新设备数据
    public TextView pTime;      //显示最新时间

    // ==================== 仪表右侧信息 end ==================


    public TextView refreshDevOutputTime; //手动刷新时间，显示 刷新设备数据 的提示时间

    public ToggleButton toggleBtn;      //仪表 开关按钮
    public ImageView refreshDevOutputBtn;   //刷新  设备输出 图标按钮

}
