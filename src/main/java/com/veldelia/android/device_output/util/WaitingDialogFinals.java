/*
 * Distinct int codes 1 to 11 that identify waiting dialog types, covering device actions and
 * repeater guard changes.
 */
package com.veldelia.android.device_output.util;

public class WaitingDialogFinals {

    public static final int RESET_DEVICE = 1; //复位设备

    public static final int CLEAR_VOICE = 2; // 清除告警声音
    public static final int REMOTE_UPDATE = 3; // 远程升级
    public static final int DEVICE_PROGREMME = 4; // 安装设备的对话框
    public static final int DELETE_PROGREMME = 5; //删除设备的对话框
    public static final int RESTORE_FACTORY_SETTING = 6; //恢复出厂设备的对话框
    public static final int DETECT_STATUS = 7; //检测状态的对话框


    /**
     * Codes 8 to 11 split guard on and off for the whole repeater versus a single item.
     */
    public static final int REPEATER_ON_GUARD = 8; //整个中继器的布防
    public static final int REPEATER_OFF_GUARD = 9; //整个中继器的撤防
    public static final int REPEATER_ON_GUARD_BY_ITEM = 10; //单个中继器的布防
    public static final int REPEATER_OFF_GUARD_BY_ITEM = 11; //单个中继器的撤防


}
