/*
 * Lets the user change their password. Two text watchers keep the oldPwd and newPwd fields in step
 * with both boxes, and switch the confirm button's background depending on whether both are
 * filled. A tap on confirm checks for empty input, then starts MyThread. MyThread checks the new
 * password's strength, calls the web service, and on success stores the new password's digest in
 * shared preferences and in the local user table. The worker thread talks to the UI only through
 * handler: it sets toastString first and then sends MAKE_TOAST, so that is the order to keep.
 */
package com.veldelia.android.individual.personal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IUserInfoDao;
import com.veldelia.android.utils.CheckPasswordUtil;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

public class ModifyPasswordActivity extends Activity {

	public static final int MAKE_TOAST = 1;
	public static final int FINISH_ACTIVITY = 2;

	private EditText etOldPwd, etNewPwd;
	private Button confirmBtn;
	private String oldPwd, newPwd;
	private SharedPreferences sharedPre;
	private String token;
	private String toastString = "";
	private IUserInfoDao userInfoDao;
	private VeldeliaDBHelper dbHelper;
	private long userId;

	public void initViews() {
		etOldPwd = (EditText) this.findViewById(R.id.et_modify_password_activity_old_password_content);
		etNewPwd = (EditText) this.findViewById(R.id.et_modify_password_activity_new_password_content);
		confirmBtn = (Button) this.findViewById(R.id.modify_password_activity_confirm);
	}
	//获取上一个activtiy传递过来的数据
	public void getIntentData(){
		// The key "userId" matches the extra that PersonalInfoActivity puts. If the extra is
		// absent, userId becomes 0.
		userId=this.getIntent().getLongExtra("userId", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.individual_center_personal_info_modify_password_activity);

		// Same "config" preferences file that PersonalInfoActivity reads. The token is empty when
		// nothing has been stored.
		sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		token = sharedPre.getString("token", "");

		dbHelper = new VeldeliaDBHelper(this);

		userInfoDao = new UserInfoDaoImpl(dbHelper);
		getIntentData();
		initViews();

		etOldPwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("etOldPwd---onTextChanged");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("etOldPwd---beforeTextChanged");
			}

			public void afterTextChanged(Editable s) {
				System.out.println("etOldPwd---afterTextChanged");
				int tempLen1 = s.length();
				Editable temp2 = etNewPwd.getText();
				int tempLen2 = temp2.length();
				oldPwd = s.toString();
				newPwd = temp2.toString();
				// This only changes how the button looks; a tap still reaches onClick either way.
				// For example, old "abc" and new "" give lengths 3 and 0, so the exit selector is
				// used.
				if (tempLen1 == 0 || tempLen2 == 0)
					confirmBtn
							.setBackgroundResource(R.drawable.individual_center_personal_info_activity_exit_selector);
				else
					confirmBtn
							.setBackgroundResource(R.drawable.individual_center_personal_info_pwd_activity_confirm_enable_selector);
			}
		});

		etNewPwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("etNewPwd---onTextChanged");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("etNewPwd---beforeTextChanged");
			}

			public void afterTextChanged(Editable s) {
				System.out.println("etNewPwd---afterTextChanged");
				int tempLen1 = s.length();
				Editable temp2 = etOldPwd.getText();
				int tempLen2 = temp2.length();
				newPwd = s.toString();
				oldPwd = temp2.toString();
				if (tempLen2 == 0 || tempLen1 == 0)
					confirmBtn
							.setBackgroundResource(R.drawable.individual_center_personal_info_activity_exit_selector);
				else
					confirmBtn
							.setBackgroundResource(R.drawable.individual_center_personal_info_pwd_activity_confirm_enable_selector);
			}
		});

		confirmBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String oldPwd_temp = etOldPwd.getText().toString();
				String newPwd_temp = etNewPwd.getText().toString();
				// Reads the boxes directly rather than the watcher-maintained fields, so the empty
				// check always sees the current text.
				if (TextUtils.isEmpty(oldPwd_temp)
						|| TextUtils.isEmpty(newPwd_temp)) {
					toastString = "请输入内容";
					handler.sendEmptyMessage(MAKE_TOAST);
				} else {
					// The strength check and the network call run off the main thread. Results
					// come back only through handler.
					new MyThread().start();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 * MAKE_TOAST reads toastString when the message is handled, not when it is sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_TOAST:
				Toast.makeText(ModifyPasswordActivity.this, toastString,
						Toast.LENGTH_SHORT).show();
				break;
			case FINISH_ACTIVITY:
				finish();
				break;
			}
		}

	};

	class MyThread extends Thread {

		public void run() {
			// Only the codes "2" and "3" stop the change, each with its own toast. Any other
			// returned value goes on to the server call.
			String result1 = CheckPasswordUtil.isStrongPwd(newPwd);
			if (result1.equals("2")) {
				toastString = "密码不能小于8位";
				handler.sendEmptyMessage(MAKE_TOAST);
				return;
			} else if (result1.equals("3")) {
				toastString = "密码应由数字、大小写字母与特殊字符组成";
				handler.sendEmptyMessage(MAKE_TOAST);
				return;
			}
			// A result of 1 means changed and -2 means the old password was wrong. Every other
			// value is treated as a general failure.
			int result = VeldeLiaWebServiceUtil.modifyPassWord(token, userId,
					oldPwd, newPwd);
			System.out.println("result:" + result);
			if (result == 1) {// 修改成功

				toastString = "修改成功";

				SharedPreferences.Editor editor = sharedPre.edit();
				// Stores the digest of the new password, not the plain text. The same digest is
				// written to the SQLite row below.
				editor.putString("password", CheckPasswordUtil.digest(newPwd));
				editor.commit();
				//更新SQLite中userInfo中的密码信息
				userInfoDao.updateSingle(userId, "password", CheckPasswordUtil.digest(newPwd), "String");

				// The handler processes messages in order, so the toast is shown before
				// FINISH_ACTIVITY closes the screen.
				handler.sendEmptyMessage(MAKE_TOAST);
				handler.sendEmptyMessage(FINISH_ACTIVITY);
			} else if (result == -2) {// 旧密码错误
				toastString = "旧密码输入错误";
				handler.sendEmptyMessage(MAKE_TOAST);
			} else {// 修改失败
				toastString = "修改失败，亲稍后重试";
				handler.sendEmptyMessage(MAKE_TOAST);
			}
		}
	}
}
