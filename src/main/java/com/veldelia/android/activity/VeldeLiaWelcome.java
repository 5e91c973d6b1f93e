/*
 * Start screen: a stored non-zero "userid" skips straight to the home page; otherwise it shows the
 * login form. Login checks the account and fetches a token on a worker thread. The result is
 * handed back to the UI thread, which then saves the session in preferences, adds a local user row
 * if needed and opens the home page.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelia.android.activity.register.RegisterActivity;
import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.utils.CheckPasswordUtil;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

/**
 * 启动界面：已登录直接进入主页，否则显示登录
 */
public class VeldeLiaWelcome extends Activity implements View.OnClickListener {
	private EditText mAccount;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() removes this screen, so back does not return to it.
		if (getSharedPreferences("config", MODE_PRIVATE).getLong("userid", 0) != 0) {
			startActivity(new Intent(this, VeldeLiaHomePage.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_veldelia_welcome);
		mAccount = (EditText) findViewById(R.id.et_welcome_account);
		mPassword = (EditText) findViewById(R.id.et_welcome_password);
		findViewById(R.id.btn_welcome_login).setOnClickListener(this);
		findViewById(R.id.btn_welcome_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_welcome_register) {
			startActivity(new Intent(this, RegisterActivity.class));
			return;
		}
		final String account = mAccount.getText().toString().trim();
		final String password = mPassword.getText().toString().trim();
		// Blank fields after trimming are rejected before any network call.
		if (account.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled while the request runs and is enabled again on the UI thread.
		v.setEnabled(false);
		final View loginButton = v;
		new Thread() {
			@Override
			public void run() {
				// A result above 0 means success, and only then is a token requested.
				final long userId = VeldeLiaWebServiceUtil.checkAccountPassword(account, password);
				final String token = userId > 0 ? VeldeLiaWebServiceUtil.GetToken(account, password, userId) : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginButton.setEnabled(true);
						if (userId <= 0) {
							Toast.makeText(VeldeLiaWelcome.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
							return;
						}
						// A null token is stored as "".
						login(userId, account, password, token == null ? "" : token);
					}
				});
			}
		}.start();
	}

	private void login(long userId, String account, String password, String token) {
		SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
		editor.putLong("userid", userId);
		editor.putString("username", account);
		// Only a digest of the password is saved, both here and in the user row.
		editor.putString("password", CheckPasswordUtil.digest(password));
		editor.putString("token", token);
		editor.commit();
		VeldeliaDBHelper dbHelper = new VeldeliaDBHelper(this);
		UserInfoDaoImpl userInfoDao = new UserInfoDaoImpl(dbHelper);
		// The user row is inserted only when isUserExist returns 0.
		if (userInfoDao.isUserExist(userId) == 0) {
			UserInfo userInfo = new UserInfo(userId, account, CheckPasswordUtil.digest(password), null);
			userInfo.setToken(token);
			userInfoDao.insertUserInfo(userInfo);
		}
		// Closes the helper created just above.
		dbHelper.close();
		startActivity(new Intent(this, VeldeLiaHomePage.class));
		finish();
	}
}
