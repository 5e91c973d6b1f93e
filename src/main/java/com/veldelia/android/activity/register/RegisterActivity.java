/*
 * Hosts the registration form: it checks that a phone number was entered, then lets
 * StepSetPassword validate and carry out the next step. Steps call back here for the phone number
 * and to open the home page.
 */
package com.veldelia.android.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaHomePage;

/**
 * 注册：手机号、账号和密码
 */
public class RegisterActivity extends Activity {
	private EditText mPhone;
	private StepSetPassword mStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentRootView = getLayoutInflater().inflate(R.layout.activity_register, null);
		setContentView(contentRootView);
		mPhone = (EditText) findViewById(R.id.reg_et_phone);
		// The step gets the root view so it can find its own widgets.
		mStep = new StepSetPassword(this, contentRootView);
		findViewById(R.id.reg_btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone check runs first; doNext runs only when validate() passes.
				if (mPhone.getText().toString().trim().length() == 0) {
					Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (mStep.validate()) {
					mStep.doNext();
				}
			}
		});
	}

	/**
	 * Returns the trimmed phone text.
	 */
	public Object getPhone() {
		return mPhone.getText().toString().trim();
	}

	public void startHomePage() {
		// Clearing the task means back cannot return to registration.
		startActivity(new Intent(this, VeldeLiaHomePage.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}
}
