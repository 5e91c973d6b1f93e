/*
 * Builds, for the wrapped activity, the only dialog it knows: a notice that WiFi is not connected,
 * with a button that opens the system WiFi settings. However the dialog closes, its dismiss
 * listener sets VeldeLiaDevicesAdd.sIsNetworkAlertVisible back to false.
 */
package com.veldelia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.veldelia.android.activity.VeldeLiaDevicesAdd;

/**
 * 添加设备页面的对话框
 */
public class VeldeLiaDialogManager {
	private static final int NO_NETWORK_DIALOG_ID = 2;
	private final Activity mActivity;

	public VeldeLiaDialogManager(Activity activity) {
		mActivity = activity;
	}

	public Dialog onCreateDialog(int id) {
		// Every id other than 2 yields null, so callers must handle a null dialog.
		if (id != NO_NETWORK_DIALOG_ID) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("网络未连接")
				.setMessage("WiFi未连接，请先连接WiFi网络")
				.setPositiveButton("设置WiFi", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).setNegativeButton("取消", null).create();
		// A dismiss listener fires after either button, a back press or a cancel, so the flag is
		// reset on every path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				VeldeLiaDevicesAdd.sIsNetworkAlertVisible = false;
			}
		});
		return dialog;
	}
}
