/*
 * Holds shared int constants: two result codes, and request codes keyed by device type that are
 * distinct except for the two back-pressed codes.
 */
package com.veldelia.android.device_output.util;

public class ConstantUtil {

	
    /**
     * Result codes 241 and 240 sit outside the request code range 161 to 172, so the two sets do
     * not collide.
     */
    public static final  int RESULT_CODE_SUCCESS = 241;//标识返回成功
    public static final  int RESULT_CODE_FAILTURE = 240;//标志返回失败

	public static final int INTRUSION_REQUEST_CODE = 161; //入侵的requestCode
	public static final  int SMOKE_REQUEST_CODE = 162; // 烟雾的requestCode
	public static final int NATURAL_GAS_REQUEST_CODE = 163; //天然气的requestCode
	public static final  int REPEATER_REQUEST_CODE = 164; //中继器的requestCode
	/**
	 * Both back-pressed codes equal 165, so a comparison against one also matches the other.
	 */
	public static final int SETTING_ACTIVITY_BACK_PRESSED_CODE = 165;
	public static final int SETTING_GUARD_BACK_PRESSED_CODE = 165;

	public static final  int EI_WATER_IMMERSION_REQUEST_CODE = 166;//水浸
	public static final int ALARM_BUTTON_REQUEST_CODE = 167;//报警按钮
	public static final int EI_LORA_GAS_CODE = 168; //EI-LORA气敏
	public static final int EI_MAGNETIC_SWITCH_CODE = 169; //EI-LORA磁开关
	public static final int EI_INFRA_RED_CODE = 170; //EI-LORA红外
	public static final int EI_LORA_SMOKE_H12_CODE = 172; //EI-LORA-H12

}
