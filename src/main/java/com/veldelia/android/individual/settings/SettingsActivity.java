/*
 * Settings screen for the logged-in user. It reads the user id and token from the "config"
 * preferences and update details from the launching intent, then builds its views. Methods taking
 * a View handle presses: some open other screens, others call the web service. Calibration and
 * delete-all each show a confirm dialog built from the same layout and treat a reply of exactly 1
 * as success. Exit clears stored login fields, leaves push and EZOpenSDK, and restarts the app at
 * the welcome screen in a new task.
 */
package com.veldelia.android.individual.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.VeldeLiaAboutUs;
import com.veldelia.android.activity.VeldeLiaInstructions;
import com.veldelia.android.activity.VeldeLiaWelcome;
import com.veldelia.android.activity.MyActivityManager;
import com.veldelia.android.activity.R;
import com.veldelia.android.eipush.PushManager;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.android.utils.UpdateManager;
import com.videogo.openapi.EZOpenSDK;

/*
 * 个人中心->设置页面
 */
public class SettingsActivity extends Activity {
	/**
	 * Set only from the intent extra; false when the extra is absent.
	 */
	private boolean hasNewVersion;
	/**
	 * Read from the intent only when hasNewVersion is true; otherwise stays null.
	 */
	private String downloadUrl;
	private long userId = 0;
	/**
	 * Overwritten in onCreate, becoming an empty string when no token is stored.
	 */
	private String token = null;

	private SharedPreferences sharedPre;
	
	private RelativeLayout rlQuestions; // 常见问题容器
	private RelativeLayout rlContract; // 意见反馈容器
	private RelativeLayout rlAboutUs; // 关于我们容器
	private RelativeLayout rlUpdate; // 检查更新容器
	private TextView tvUpdateTips; // 检查更新提示

	private Button exitBtn; // 退出软件按钮
	private Button delBtn; // 主设备一键删除键
	
	/**
	 * Shared by both confirm dialogs; each open replaces it, and OK or Cancel dismisses the one
	 * created last.
	 */
	private Dialog delDialog;
	
	public void initViews() {
		rlQuestions = (RelativeLayout) findViewById(R.id.rl_settings_activity_questions_container);
		rlContract = (RelativeLayout) findViewById(R.id.rl_settings_activity_contract_container);
		rlAboutUs = (RelativeLayout) findViewById(R.id.rl_settings_activity_about_us_container);
		rlUpdate = (RelativeLayout) findViewById(R.id.rl_settings_activity_software_update_container);
		// Any stored value, even an empty one, hides the update row.
		String callEIFamily = sharedPre.getString("callEIFamily", null);
		if(callEIFamily != null) {
			//如果此时app已被EIFamily打开，则隐藏掉软件更新按钮
			rlUpdate.setVisibility(View.GONE);
		}
		tvUpdateTips = (TextView) findViewById(R.id.tv_settings_activity_software_update_tips);
		// The tip text and colour are set once, when the screen is created, and are not refreshed
		// afterwards.
		if (hasNewVersion) {
			tvUpdateTips.setText("有新版本，请更新");
			tvUpdateTips.setTextColor(Color.RED);
		} else {
			tvUpdateTips.setText("已为最新版本");
			tvUpdateTips.setTextColor(Color.BLACK);
		}
		exitBtn = (Button) findViewById(R.id.personal_info_activity_setting_exit_btn);
		delBtn = (Button) findViewById(R.id.personal_info_activity_setting_delete_btn);
	}

	public void getIntentData() {
		Intent intent = getIntent();
		hasNewVersion = intent.getBooleanExtra("hasNewVersion", false);
		if (hasNewVersion) {
			downloadUrl = intent.getStringExtra("downloadUrl");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉应用程序标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.individual_center_settings_activity);

		sharedPre = getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		userId = sharedPre.getLong("userid", 0);
		token = sharedPre.getString("token", "");

		// Must come before initViews, which reads hasNewVersion to choose the update tip.
		getIntentData();
		initViews();
	}

	public void onQuestionClick(View view) {
		startActivity(new Intent(this, VeldeLiaInstructions.class));
	}

	public void onContractClick(View view) {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	public void onAboutClick(View view) {
		startActivity(new Intent(this, VeldeLiaAboutUs.class));
		overridePendingTransition(R.anim.activity_up, R.anim.fade_out);
	}

	public void onUpdateClick(View view) {
		// Does nothing at all when no new version was reported.
		if (!hasNewVersion)
			return;
		// A missing or empty URL gives an error toast instead of the update dialog.
		if (null == downloadUrl || "".equals(downloadUrl)) {
			Toast.makeText(this, "更新出错", Toast.LENGTH_SHORT).show();
			return;
		}
		UpdateManager manager = new UpdateManager(this);
		manager.showNoticeDialog(downloadUrl);
	}

	public void onAssociatedClick(View view) {
		startActivity(new Intent(this, AssociateStatusActivity.class));
	}
	
	public void OneKeyCalibration(View view) {
		
		delDialog = new Dialog(this, R.style.customDialog);
		delDialog.setCanceledOnTouchOutside(true);
		
		View delDialogView = LayoutInflater.from(this).inflate(R.layout.individual_center_setting_update_confirm_dialog, null);
		delDialog.setContentView(delDialogView);

		TextView tvDialogTips = (TextView) delDialogView.findViewById(R.id.tv_settings_activity_software_update_dialog_tips);
		Button btnDialogOk = (Button) delDialogView.findViewById(R.id.btn_settings_activity_software_update_dialog_ok);
		Button btnDialogCancel = (Button) delDialogView.findViewById(R.id.btn_settings_activity_software_update_dialog_cancel);
		
		tvDialogTips.setText("是否执行一键校准命令？");

		btnDialogOk.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * 点击确定执行一键校准
			 */
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				// Runs synchronously after the dialog closes; any reply other than 1 shows the
				// failure toast.
				int response = VeldeLiaWebServiceUtil.OneKeyCalibration(token, userId);
				if(1 == response) {
					Toast.makeText(SettingsActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SettingsActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
		
	}
	public void aKeyToDelete(View view) {
		
		delDialog = new Dialog(this, R.style.customDialog);
		delDialog.setCanceledOnTouchOutside(true);
		
		View delDialogView = LayoutInflater.from(this).inflate(R.layout.individual_center_setting_update_confirm_dialog, null);
		delDialog.setContentView(delDialogView);

		TextView tvDialogTips = (TextView) delDialogView.findViewById(R.id.tv_settings_activity_software_update_dialog_tips);
		Button btnDialogOk = (Button) delDialogView.findViewById(R.id.btn_settings_activity_software_update_dialog_ok);
		Button btnDialogCancel = (Button) delDialogView.findViewById(R.id.btn_settings_activity_software_update_dialog_cancel);
		
		tvDialogTips.setText("是否删除所有设备？");

		btnDialogOk.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * 点击确定执行一键删除
			 */
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				// Same rule as calibration: only a reply of exactly 1 counts as success.
				int response = VeldeLiaWebServiceUtil.deleteAllDevice(token, userId);
				if(1 == response) {
					Toast.makeText(SettingsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SettingsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
	}
	
	public void exitSoftware(View view) {
		// Sends an empty client id; the reply is only logged when it is 1, and exit continues
		// either way.
		int response = VeldeLiaWebServiceUtil.deleteClientId(token, userId, "");
		if(1 == response) {
			Log.d("deleteClientId", "已删除当前clientid");
		}
		// 清空SharedPreferences中的用户信息字段
		SharedPreferences.Editor editor = sharedPre.edit();
		// Only these three keys are removed; "token" and "callEIFamily" stay in preferences.
		editor.remove("username");
		editor.remove("password");
		editor.remove("userid");
		// commit writes synchronously, so the keys are gone before the welcome screen starts.
		editor.commit();

		Intent intent = new Intent(this, VeldeLiaWelcome.class);
		// 设置标记，使intent所跳转到的activity为一个新task，并在原task中清空所有Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		
		// 退出推送
		PushManager.getInstance().actionUnSubscribe(this);
		// 退出EZOpenSDK
		if(EZOpenSDK.getInstance() != null) {
			EZOpenSDK.getInstance().logout();	
		}
		// The welcome screen is started before MyActivityManager's exit is called.
		this.startActivity(intent);

		MyActivityManager.getInstance().exit();
	}
}
