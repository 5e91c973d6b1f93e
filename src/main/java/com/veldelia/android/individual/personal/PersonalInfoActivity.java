/*
 * Shows the signed-in user's profile and lets them change gender, birthday and phone number, or
 * open ModifyPasswordActivity. onCreate reads userId, token and username from the "config"
 * preferences, loads the rest from the local database, and queues SET_* messages so handler fills
 * the labels. The gender and birthday dialogs both go through GenderBirthThread, which sends both
 * current values to the server and on success writes both to the database. The phone dialog
 * fetches a verification code on a background thread, compares what the user typed against it,
 * then calls modifyPhoneNum. Background threads share toastString, gender, birthday, phoneNum,
 * verifyCode and isGettingCode with the UI, and hand results back through handler.
 */
package com.veldelia.android.individual.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IUserInfoDao;
import com.veldelia.android.device_chart.util.TimeUtil;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

public class PersonalInfoActivity extends Activity {

	public static final int SET_USERNAME = 1;
	public static final int SET_GENDER = 2;
	public static final int SET_BIRTHDAY = 3;
	public static final int SET_PHONENUM = 4;

	public static final int MAKE_TOAST = 5;

	private String token = "";
	private SharedPreferences sharedPre;
	private VeldeliaDBHelper dbHelper;
	private long userId;

	private String userName = "";
	private String phoneNum = "";
	private String birthday = "";
	private String gender = "";

	private RelativeLayout rlUserName, rlGender, rlBirthday, rlPhone,
			rlPassword;
	private TextView tvUserName, tvGender, tvBirthday, tvPhone;
	//将xml资源文件转换为实例对象 
	private LayoutInflater inflater;
	private MyListener myListener;

	private IUserInfoDao userInfoDao;
	private UserInfo userInfo;

	private String toastString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.individual_center_personal_info_activity);
		myListener = new MyListener();

		dbHelper = new VeldeliaDBHelper(this);
		userInfoDao = new UserInfoDaoImpl(dbHelper);

		inflater = LayoutInflater.from(this);

		sharedPre = getSharedPreferences("config", this.MODE_PRIVATE);
		// The preference key is "userid" in lower case, and it defaults to 0. The value is
		// forwarded to ModifyPasswordActivity under the "userId" extra.
		userId = sharedPre.getLong("userid", 0);
		token = sharedPre.getString("token", "");
		userName = sharedPre.getString("username", "");
		initViews();
		getLocalData();
		// These messages are handled after onCreate returns. By then initViews has assigned the
		// TextViews that handleMessage writes to.
		handler.sendEmptyMessage(SET_USERNAME);
		handler.sendEmptyMessage(SET_GENDER);
		handler.sendEmptyMessage(SET_BIRTHDAY);
		handler.sendEmptyMessage(SET_PHONENUM);
	}

	// 从数据库获取基础的用户信息
	public void getLocalData() {
		// When no row exists, userInfo is null and phoneNum, birthday and gender keep their ""
		// defaults. SET_GENDER then falls back to "男".
		userInfo = userInfoDao.query(userId);
		if (userInfo != null) {
			phoneNum = userInfo.getPhoneNum();
			birthday = userInfo.getBirthday();
			// Code 0 maps to "女" and any other value to "男". GenderBirthThread maps these two
			// labels back to "0" and "1".
			if (userInfo.getGender() == 0)
				gender = "女";
			else
				gender = "男";
			if (TextUtils.isEmpty(phoneNum)) {
				phoneNum = "";
			}
			if (TextUtils.isEmpty(birthday)) {
				birthday = "";
			}
		}
	}

	public void initViews() {
		rlUserName = (RelativeLayout) this
				.findViewById(R.id.rl_personal_info_activity_userName_container);
		rlUserName.setOnClickListener(myListener);
		tvUserName = (TextView) this
				.findViewById(R.id.tv_personal_info_activity_userName_text);

		rlGender = (RelativeLayout) this
				.findViewById(R.id.rl_personal_info_activity_gender_container);
		rlGender.setOnClickListener(myListener);
		tvGender = (TextView) this
				.findViewById(R.id.tv_personal_info_activity_gender_text);

		rlBirthday = (RelativeLayout) this
				.findViewById(R.id.rl_personal_info_activity_birthday_container);
		rlBirthday.setOnClickListener(myListener);
		tvBirthday = (TextView) this
				.findViewById(R.id.tv_personal_info_activity_birthday_text);

		rlPhone = (RelativeLayout) this
				.findViewById(R.id.rl_personal_info_activity_mobilePhone_container);
		rlPhone.setOnClickListener(myListener);
		tvPhone = (TextView) this
				.findViewById(R.id.tv_personal_info_activity_mobilePhone_text);

		rlPassword = (RelativeLayout) this
				.findViewById(R.id.rl_personal_info_activity_code_container);
		rlPassword.setOnClickListener(myListener);

	}

	/**
	 * Replaces the characters at indices 3 to 6 with '*'. For example, "13812345678" becomes
	 * "138****5678", and "12345" becomes "123**". Strings shorter than four characters come back
	 * unchanged.
	 */
	public String phoneNumManager(String num) {
		if (TextUtils.isEmpty(num)) {
			return "";
		}
		char[] arr_num = num.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr_num.length; i++) {
			if (i > 2 && i < 7) {
				arr_num[i] = '*';
			}
			sb.append(arr_num[i]);
		}
		return sb.toString();
	}

	public void showGenderDialog() {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		View rootView = inflater.inflate(
				R.layout.individual_center_personal_info_gender_dialog, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);

		RelativeLayout rl_female = (RelativeLayout) rootView
				.findViewById(R.id.iv_personal_info_activity_genderDialog_female);
		rl_female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = "女";
				// The gender field is changed before the request. The thread gets the same label
				// to choose its server and local codes.
				new GenderBirthThread(gender).start();
				dialog.dismiss();
			}
		});

		RelativeLayout rl_male = (RelativeLayout) rootView
				.findViewById(R.id.iv_personal_info_activity_genderDialog_male);
		rl_male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = "男";
				new GenderBirthThread(gender).start();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//更新性别和生日的线程
	class GenderBirthThread extends Thread {
		/**
		 * These defaults are always overwritten by the constructor. Any label other than "女" maps
		 * to "male" and "1".
		 */
		String gender_server = "female";
		String gender_local = "0";
		
		public GenderBirthThread(String gender_temp){
			if("女".equals(gender_temp)){
				this.gender_server = "female";
				this.gender_local = "0";
			}
			else{
				this.gender_server = "male";
				this.gender_local = "1";
			}
		}

		
		public void run() {
			// 更新基础数据
			int result = VeldeLiaWebServiceUtil.modifyPersonalInfo(token, userId,
					birthday, gender_server, userName);
			// The request also carries the current birthday and userName, so a gender change
			// resends the birthday and a birthday change resends the gender. A result of 1 means
			// success.
			if (result == 1) {
				System.out.println("性别、生日更新成功");
				// Gender is stored as the string "0" or "1", tagged "integer" for the DAO.
				userInfoDao.updateSingle(userId, "gender", gender_local,
						"integer");
				// SET_GENDER shows the gender field, which the dialog set before this thread
				// started.
				handler.sendEmptyMessage(SET_GENDER);
				userInfoDao.updateSingle(userId, "birthday", birthday, "String");
				handler.sendEmptyMessage(SET_BIRTHDAY);
			} else {
				System.out.println("性别、生日更新失败");
				toastString = "更新失败";
				handler.sendEmptyMessage(MAKE_TOAST);
			}
		}
	};

	public void showBirthdayDialog() {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setCanceledOnTouchOutside(true);
		View rootView = inflater.inflate(
				R.layout.individual_center_personal_info_birthday_dialog, null);
		dialog.setContentView(rootView);
		final DatePicker datePicker = (DatePicker) rootView
				.findViewById(R.id.dp_personal_info_activity_birthday_dialog_picker);
		Button birthdayOK = (Button) rootView
				.findViewById(R.id.btn_personal_info_activity_birthday_dialog_ok);
		birthdayOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取生日
				TimeUtil.year = datePicker.getYear();
				TimeUtil.month = datePicker.getMonth();
				TimeUtil.day = datePicker.getDayOfMonth();
				// getStandardDayStr builds the text from TimeUtil's static year, month and day, so
				// they must be set first. DatePicker.getMonth is zero-based (January is 0), and
				// that value is stored into TimeUtil.month as is.
				birthday = TimeUtil.getStandardDayStr();
				// Passes the current gender so the server receives it unchanged along with the new
				// birthday. By the time any dialog can open, SET_GENDER has already replaced an
				// empty gender with "男".
				new GenderBirthThread(gender).start();
				dialog.dismiss();
			}
		});
		Button btnBirthDayCance = (Button) rootView
				.findViewById(R.id.btn_personal_info_activity_birthday_dialog_cancel);
		btnBirthDayCance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showBindPhoneDialog() {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		dialog.setCanceledOnTouchOutside(true);
		View rootView = inflater.inflate(
				R.layout.individual_center_personal_info_bind_phone_dialog,
				null);
		dialog.setContentView(rootView);
		final TextView getVerifyCodeBtn = (TextView) rootView
				.findViewById(R.id.tv_personal_info_bindPhone_dialog_getVerifyCode_btn);
		final EditText etVerifyCode = (EditText) rootView
				.findViewById(R.id.et_personal_info_bindPhone_dialog_verifyCode);
		final EditText etNewPhoneNum = (EditText) rootView
				.findViewById(R.id.et_personal_info_bindPhone_dialog_newPhoneNum);

		getVerifyCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// isGettingCode stays true during the request and the 30-second wait, so
						// taps in that window only show a toast. After a failed fetch the flag is
						// cleared at once.
						if (isGettingCode) {
							toastString = "请30秒后再次获取";
							handler.sendEmptyMessage(MAKE_TOAST);
						} else {
							isGettingCode = true;
							verifyCode = VeldeLiaWebServiceUtil
									.getVerifyCodeByUserId(token, userId);
							if (TextUtils.isEmpty(verifyCode)) {
								toastString = "获取失败";
								handler.sendEmptyMessage(MAKE_TOAST);
							} else {
								// 30秒内不能再次获取验证码
								try {
									// Holds the flag for 30 000 ms, which is the 30-second
									// cooldown. verifyCode keeps the fetched code for the OK
									// button to compare against.
									sleep(30000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							isGettingCode = false;
						}
					}
				}.start();
			}
		});

		// 上传手机号码个验证码，进行校验，成功则更新服务器上的手机号码
		Button btnBindPhoneOK = (Button) rootView
				.findViewById(R.id.btn_personal_info_bindPhone_dialog_ok);
		btnBindPhoneOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String verifyCode_temp = etVerifyCode.getText()
						.toString();
				final String newPhoneNum_temp = etNewPhoneNum.getText()
						.toString();
				// The checks run in order: empty code, empty phone number, then no fetched code or
				// a mismatch with the stored verifyCode. Only when all of them pass is the server
				// contacted.
				if (TextUtils.isEmpty(verifyCode_temp)) {
					toastString = "请填写验证码";
					handler.sendEmptyMessage(MAKE_TOAST);
				} else if (TextUtils.isEmpty(newPhoneNum_temp)) {
					toastString = "请填写新手机号";
					handler.sendEmptyMessage(MAKE_TOAST);
				} else if (TextUtils.isEmpty(verifyCode)
						|| !verifyCode_temp.equals(verifyCode)) {
					toastString = "校验失败";
					handler.sendEmptyMessage(MAKE_TOAST);
				} else {
					new Thread() {
						public void run() {
							System.out.println("newPhoneNum_temp:"
									+ newPhoneNum_temp);
							int result = VeldeLiaWebServiceUtil.modifyPhoneNum(
									token, userId, verifyCode_temp,
									newPhoneNum_temp);
							// -1 means failure and -2 means the number is already bound. On 1 the
							// database, phoneNum and the label are updated and the dialog closes.
							// Any other result shows nothing, and the dialog stays open.
							if (result == -1) {
								toastString = "修改失败";
								handler.sendEmptyMessage(MAKE_TOAST);
							} else if (result == -2) {
								toastString = "手机号已存在";
								handler.sendEmptyMessage(MAKE_TOAST);
							} else if (result == 1) {
								userInfoDao.updateSingle(userId, "phoneNum",
										newPhoneNum_temp, "String");
								phoneNum = newPhoneNum_temp;
								handler.sendEmptyMessage(SET_PHONENUM);
								// The dismiss is posted to handler so it runs on the main thread
								// rather than on this worker.
								handler.post(new Runnable() {

									@Override
									public void run() {
										// 关闭弹窗
										dialog.dismiss();

									}
								});
							}
						}
					}.start();
				}
			}
		});

		Button btnCancel = (Button) rootView
				.findViewById(R.id.btn_personal_info_bindPhone_dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Each SET_* case puts a default in place of an empty field, then writes a prefixed label.
	 * Empty gender becomes "男", and the other fields become "".
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_USERNAME:
				if (TextUtils.isEmpty(userName)) {
					userName = "";
				}
				tvUserName.setText("用户名：" + userName);
				break;
			case SET_BIRTHDAY:
				if (TextUtils.isEmpty(birthday)) {
					birthday = "";
				}
				tvBirthday.setText("生日：" + birthday);
				break;
			case SET_GENDER:
				if (TextUtils.isEmpty(gender)) {
					gender = "男";
				}
				tvGender.setText("性别：" + gender);
				break;
			case SET_PHONENUM:
				if (TextUtils.isEmpty(phoneNum)) {
					phoneNum = "";
				}
				// The phone number is displayed masked, while phoneNum itself keeps the full
				// number.
				tvPhone.setText("绑定手机：" + phoneNumManager(phoneNum));
				break;
			case MAKE_TOAST:
				Toast.makeText(PersonalInfoActivity.this, toastString,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Shared between the code-fetching thread and the OK button's handler. The flag enforces the
	 * cooldown and verifyCode holds the last fetched code.
	 */
	private boolean isGettingCode = false;
	private String verifyCode;

	class MyListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rl_personal_info_activity_gender_container:
				// 性别选择，弹出选择框
				showGenderDialog();
				break;
			case R.id.rl_personal_info_activity_birthday_container:
				// 生日，弹窗选择
				showBirthdayDialog();
				break;
			case R.id.rl_personal_info_activity_mobilePhone_container:
				// 更改手机号码
				showBindPhoneDialog();
				break;
			case R.id.rl_personal_info_activity_code_container:
				// 跳转到修改密码
				Intent intent = new Intent(PersonalInfoActivity.this,
						ModifyPasswordActivity.class);
				// The key "userId" is the one ModifyPasswordActivity.getIntentData reads.
				intent.putExtra("userId", userId);
				PersonalInfoActivity.this.startActivity(intent);
				break;

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
