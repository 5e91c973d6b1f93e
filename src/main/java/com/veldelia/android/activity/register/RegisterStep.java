/*
 * Base for registration steps, bound to the activity and its root view. The constructor runs
 * initViews and then initEvents, and it provides helpers for lookups, a loading dialog, toasts,
 * blank checks and starting async tasks.
 */
package com.veldelia.android.activity.register;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 注册步骤的基类
 */
public abstract class RegisterStep {
	protected RegisterActivity mActivity;
	private final View mContentRootView;
	private ProgressDialog mLoadingDialog;

	public RegisterStep(RegisterActivity activity, View contentRootView) {
		mActivity = activity;
		mContentRootView = contentRootView;
		// These run inside the base constructor, before a subclass's own field initializers, so
		// they must not rely on fields that a subclass sets in its declarations.
		initViews();
		initEvents();
	}

	public View findViewById(int id) {
		// Lookups are limited to the registration root view.
		return mContentRootView.findViewById(id);
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void doNext();

	public abstract boolean validate();

	public abstract boolean isChange();

	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
		// Each AsyncTask can be executed only once, so each call needs a new task.
		task.execute();
	}

	protected void showLoadingDialog(String text) {
		mLoadingDialog = ProgressDialog.show(mActivity, null, text);
	}

	protected void dismissLoadingDialog() {
		// Safe to call before any dialog was shown; calling it again only dismisses the last
		// dialog.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showCustomToast(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}

	protected boolean isNull(EditText et) {
		// Whitespace-only input counts as blank.
		return et.getText().toString().trim().length() == 0;
	}
}
