/*
 * Handles the password step of registration. validate() checks the account, password and repeat
 * fields and, when they pass, keeps the trimmed user name and password in fields that doNext()
 * then reads. doNext() checks the name through the web-service helper on a background task. On
 * success it registers the user with the activity's phone number, saves id, name, digested
 * password and token to the "config" preferences, inserts a userinfo row and opens the home page.
 * One text watcher on all three fields only marks the step as changed.
 */
package com.veldelia.android.activity.register;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.VeldeliaDatabaseManager;
import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.utils.CheckPasswordUtil;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

public class StepSetPassword extends RegisterStep implements TextWatcher{

	
	private EditText mEtPwd;
	private EditText mEtRePwd;
	private EditText mAccount;
	private String mUserName;
	private String mPassword;
	/**
	 * Starts true and is only ever set to true by onTextChanged, so isChange() reports true for
	 * this step.
	 */
	private boolean mIsChange = true;

	
	public StepSetPassword(RegisterActivity activity, View contentRootView) {
		super(activity, contentRootView);
	}

	@Override
	public void initViews() {
		mEtPwd = (EditText) findViewById(R.id.reg_setpwd_et_pwd);
		mEtRePwd = (EditText) findViewById(R.id.reg_setpwd_et_repwd);
		mAccount = (EditText) findViewById(R.id.reg_setAccount);
	}

	@Override
	public void initEvents() {
		mEtPwd.addTextChangedListener(this);
		mEtRePwd.addTextChangedListener(this);
		mAccount.addTextChangedListener(this);
	}

	public String getPassword(){
		return mPassword;
	}
	
	public String getUserName(){
		return mUserName;
	}

	@Override
	public void doNext() {
		
		putAsyncTask(new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在提交,请稍候..."); // 显示加载进度
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The name check runs only after a two-second pause; an interrupt during the
					// pause skips the check and the task yields false.
					Thread.sleep(2000);
					int mRes=VeldeLiaWebServiceUtil.checkUserName(mUserName);
					// Only a result of 1 from checkUserName counts as success; any other code
					// falls through to false and the toast in onPostExecute.
					if (1==mRes) {
						return true;
					}
				} catch (InterruptedException e) {
				}
				return false;		

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// 关闭进度
				dismissLoadingDialog();
				if (result) {
					//注册成功后，保存用户信息，记录登陆状态
					String mPhone=mActivity.getPhone().toString();
					// A non-positive id is treated as failure, so nothing is written to
					// preferences or the database and the page stays open.
					long userId=VeldeLiaWebServiceUtil.addFamilyUser(mUserName,mPassword,mPhone);
					if (userId <= 0) { showCustomToast("账号不可用,请检查是否输入正确"); return; }
					saveRegisterInfo(mActivity, userId, mUserName, mPassword);

					VeldeliaDatabaseManager dbManager=new VeldeliaDatabaseManager(mActivity);
					//向数据库插入用户信息
					UserInfo user=new UserInfo(userId,mUserName,mPassword,mPhone);
			    	ContentValues cv = new ContentValues(4);
			    	cv.put("userId", user.getUserId());
			    	cv.put("userName", user.getUserName());
			    	// The password column gets CheckPasswordUtil.digest of the plain text,
			    	// matching what saveRegisterInfo writes to preferences; the other three values
			    	// go in as given.
			    	cv.put("password", CheckPasswordUtil.digest(user.getPassword()));
			    	cv.put("phoneNum", user.getPhoneNum());		    		    	
			    	dbManager.insertData("userinfo", cv);
					dbManager.close();
					// Calling finish() after starting the home page removes the registration
					// screen from the back stack.
					mActivity.startHomePage();
					mActivity.finish();
				} else {
					showCustomToast("账号不可用,请检查是否输入正确");
				}
			}

		});
	
	}
	
	/**
	 * 保存注册信息，设置已登陆状态
	 */
	private void saveRegisterInfo(Context context,long userId,String userName,String password) {
		// Writes to the private "config" preferences. The stored password is the digest, but
		// GetToken receives the plain password together with the name and id.
		SharedPreferences sharedPre=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPre.edit();//获取编辑器
		//保存用户注册信息
		editor.putLong("userid", userId);
		editor.putString("username", userName);
		editor.putString("password", CheckPasswordUtil.digest(password));
		editor.putString("token", VeldeLiaWebServiceUtil.GetToken(userName, password, userId));
		editor.commit();//提交修改
	}
	
	@Override
	public boolean validate() {

		// Checks run in a fixed order and stop at the first failure, showing one toast and
		// focusing that field: empty password, empty account, password under 6 characters, empty
		// repeat, then mismatch. For example "abc123" with repeat " abc123 " passes, because both
		// are trimmed before comparing.
		boolean result = false;

		// Cleared first so that a failed validation leaves both values null rather than the values
		// from an earlier attempt.
		mUserName = null;
		mPassword = null;

		if (isNull(mEtPwd)) {
			showCustomToast("请输入密码");
			mEtPwd.requestFocus();

		} else if(isNull(mAccount)){
			showCustomToast("请输入用户名");
			mAccount.requestFocus();
		}else {

			String pwd = mEtPwd.getText().toString().trim();

			// Length is measured after trim, so surrounding spaces do not count toward the
			// 6-character minimum.
			if (pwd.length() < 6) {
				showCustomToast("密码不能小于6位");
				mEtPwd.requestFocus();
			} else if (isNull(mEtRePwd)) {
				showCustomToast("请重复输入一次密码");
				mEtRePwd.requestFocus();
			} else {

				String rePwd = mEtRePwd.getText().toString().trim();

				if (!pwd.equals(rePwd)) {
					showCustomToast("两次输入的密码不一致");
					mEtRePwd.requestFocus();
				} else {

					mUserName = mAccount.getText().toString().trim();
					// rePwd equals pwd here, so the stored password is the trimmed text of either
					// field.
					mPassword = rePwd;

					result = true;
				}

			}
		}
		return result;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit in any of the three fields sets the flag; the other two watcher callbacks do
		// nothing.
		mIsChange = true;
	}

}
