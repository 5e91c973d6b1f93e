/*
 * Polls a web service every three seconds for a device's firmware version and shows success or
 * failure on screen. onCreate reads mac, devId and name from the launching intent and a stored
 * token, starts the Timer poll, and queues a 60-second failure message. The timer thread reports
 * to the main-thread Handler only by message: 21 shows the finished image, 22 closes with result
 * 18, and 23 shows the failure image and closes with result 19 two seconds later. Back is
 * swallowed, so the screen stays until one of those results is set.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelia.android.individual.protrait.utils.ImageTools;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 烟感升级
 */
public class VeldeliaFirmWareUp extends Activity {

	private String mac = null;
	private String devId = null;
	private String name = null;
	private Timer timer = null;
	private ProgressBar mProgressBar;
	private TextView upFirmware;
	private TextView upDone;
	private ImageView imgDown;
	private String token = "";

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity, the main
	 * thread; every view change goes through here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 21: {
				// Dropping the pending timeout and stopping the timer keeps a later failure
				// message from overwriting the success screen.
				removeMessages(23);
				timer.cancel();
				upFirmware.setVisibility(View.GONE);
				imgDown.setVisibility(View.GONE);
				ImageTools.recyleImageViewBitmap(imgDown);
				Bitmap bitmap = ImageTools.getBitmapWithLessMemory(
						VeldeliaFirmWareUp.this, R.drawable.up_firmware_finish);
				BitmapDrawable bd = new BitmapDrawable(null, bitmap);
				mProgressBar.setBackground(bd);
				upDone.setVisibility(View.VISIBLE);
			}
				break;
			case 22:
				// Reports result code 18 to the launching activity.
				setResult(18);
				VeldeliaFirmWareUp.this.finish();
				break;
			// Sent only by the 60-second timeout, unless case 21 removed it first.
			case 23: {
				upFirmware.setVisibility(View.GONE);
				imgDown.setVisibility(View.GONE);
				ImageTools.recyleImageViewBitmap(imgDown);
				Bitmap bitmap = ImageTools.getBitmapWithLessMemory(
						VeldeliaFirmWareUp.this, R.drawable.up_firmware_fail);
				BitmapDrawable bd = new BitmapDrawable(null, bitmap);
				mProgressBar.setBackground(bd);
				upDone.setText(R.string.fail_firmware_str);
				upDone.setVisibility(View.VISIBLE);
				// The failure image stays visible for two seconds before the activity closes with
				// result code 19.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setResult(19);
						VeldeliaFirmWareUp.this.finish();
					}
				}, 2000);
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veldelia_firm_ware_up);

		// initView must run before setTimerTask because it creates the Timer. getIntentData must
		// also run first, since the first poll starts at once and reads mac, devId, name and
		// token.
		initView();
		getIntentData();
		setTimerTask();
		setTimeOut();

	}

	private void setTimeOut() {
		// 60 * 1000 = 60000 ms, one minute.
		mHandler.sendEmptyMessageDelayed(23, 60 * 1000);
	}

	private void initView() {
		timer = new Timer();
		upFirmware = (TextView) findViewById(R.id.up_firmware_text);
		mProgressBar = (ProgressBar) findViewById(R.id.up_firmware_bar);
		upDone = (TextView) findViewById(R.id.finish_firmware_text);
		upDone.setVisibility(View.GONE);
		imgDown = (ImageView) findViewById(R.id.img_dowm);
		Bitmap bitmap = ImageTools.getBitmapWithLessMemory(
				VeldeliaFirmWareUp.this, R.drawable.up_firmware);
		imgDown.setImageBitmap(bitmap);

	}

	private void setTimerTask() {
		// Runs on the Timer's own thread, with the first poll at delay 0 and then one every 3000
		// ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 烟感版本更新
				String fireVersion = VeldeLiaWebServiceUtil.getFirmwareVersion(
						token, mac, devId, name);
				// A null reply or an empty Table skips parsing and waits for the next poll.
				if (fireVersion != null
						&& !fireVersion.equals("{\"Table\":[]}")) {
					try {
						JSONObject jsonObjectVersion = new JSONObject(
								fireVersion);
						JSONArray jsonArrVersion = jsonObjectVersion
								.getJSONArray("Table");
						for (int i = 0; i < jsonArrVersion.length(); i++) {
							JSONObject jsonObj = new JSONObject(
									jsonArrVersion.getString(i));
							String fwVer = jsonObj.getString("fwVer");
							String latestVer = jsonObj.getString("latestVer");
							// Any row whose fwVer equals latestVer counts as done. For example,
							// "1.2" and "1.2" send 21 now and 22 after 2000 ms.
							if (fwVer.equals(latestVer)) {
								mHandler.sendEmptyMessage(21);
								mHandler.sendEmptyMessageDelayed(22, 2000);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, 3000);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mac = intent.getStringExtra("mac");
		devId = intent.getStringExtra("devId");
		name = intent.getStringExtra("name");
		// A missing token becomes an empty string. Extras missing from the intent stay null.
		token = getApplicationContext().getSharedPreferences("config",
				MODE_PRIVATE).getString("token", "");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops further scheduled polls and the pending timeout or result after destroy.
		timer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		// Releases both bitmaps. The background is cleared first, so the view no longer refers to
		// a bitmap that is about to be recycled.
		ImageTools.recyleImageViewBitmap(imgDown);
		Drawable d = mProgressBar.getBackground();
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			mProgressBar.setBackgroundResource(0);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true consumes Back, so the user cannot leave before a result code is set.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
