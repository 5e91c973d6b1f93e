/*
 * Lets the user type feedback of up to 200 characters, dial a support number, and submit. A text
 * watcher keeps a live count and switches the submit button's background depending on whether the
 * length is from 1 to 200. Submitting sends the text with the user's id, name, phone number and a
 * timestamp to the web service on a one-off worker thread. Results return to the main thread as
 * MyHandler messages, with the toast text passed through the shared toastString field. On success
 * the input is cleared and an automatic SMS reply is requested.
 */
package com.veldelia.android.individual.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IUserInfoDao;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedbackActivity extends Activity {
    private TextView tvWordsCount;
    private Button submitBtn;
    private EditText etAdvice;
    private SharedPreferences sharedPreferences;
    private IUserInfoDao userInfoDao;
    private String token = "";
    private String userName;
    private long userId;
    private String phoneNum;
    /**
     * The worker thread writes this just before sending a MAKE_TOAST message, and the handler
     * reads it when that message is handled, so each toast shows whatever was written last.
     */
    private String toastString;
    private VeldeliaDBHelper dbHelper;
    
    private void initViews() {
        tvWordsCount = (TextView) findViewById(R.id.tv_setting_activity_feedback_words_count);
        submitBtn = (Button) findViewById(R.id.setting_activity_feedback_submit_btn);
        //设置输入文字监听
        etAdvice = (EditText) findViewById(R.id.et_settings_feedback_content);
        
        etAdvice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int charCount = 0;
                String str;
                // 读取edittext输入的内容
                str = etAdvice.getText().toString();
                if(!TextUtils.isEmpty(str)){
                    // 读取edittext输入的字符串长度
                    charCount = str.length();
                }
                // 判断若字符串不为空，字符串长度不超过限定长度200时，保存按钮可用，否则禁用
                if (charCount == 0||charCount>200) {
                    submitBtn.setBackgroundResource(R.drawable.individual_center_personal_info_activity_exit_selector);
                } else {
                    submitBtn.setBackgroundResource(R.drawable.individual_center_personal_info_pwd_activity_confirm_enable_selector);
                }
                // 显示输入的长度
                tvWordsCount.setText(charCount+"/200");
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.individual_center_settings_feedback_activity);
        
        // The handler is built on the main thread, so its messages are handled there.
        handler = new MyHandler(this);
        
        initViews();

        sharedPreferences = this.getSharedPreferences("config", MODE_PRIVATE);
        // 0 means no stored user id, and it makes submit refuse to send.
        userId = sharedPreferences.getLong("userid", 0);
        token = sharedPreferences.getString("token", "");
        userName = sharedPreferences.getString("username", "");
        dbHelper = new VeldeliaDBHelper(this);
        userInfoDao = new UserInfoDaoImpl(dbHelper);
        // The phone number comes from the local user table, not from preferences.
        phoneNum = userInfoDao.query(userId).getPhoneNum();
        
    }

    public void phoneCall(View view) {
        //拨打客服电话
        Uri uri = Uri.parse("tel:5550100");
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }
    
    public void submit(View view){
        final String feedbackContent = etAdvice.getText().toString();
        final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is taken at the tap, in the pattern "yyyy-MM-dd HH:mm:ss" and the device's
        // default time zone.
        final String subTime = ft.format(new Date());
        if(TextUtils.isEmpty(feedbackContent)){
            toastString = "请输入内容";
            handler.sendEmptyMessage(MAKE_TOAST);
        }else{
            // A new single-thread executor is created per tap. Calling shutdown after execute lets
            // the queued task finish and then ends the thread.
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    // All identity fields must be present. subTime is always set here, so userId,
                    // userName and phoneNum decide the outcome.
                    if (userId != 0 && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(subTime)) {
                        int result = VeldeLiaWebServiceUtil.feedBack(token, userId, userName, phoneNum, feedbackContent, subTime);
                        // The service reports success with exactly 1; any other value is treated
                        // as failure.
                        if (result == 1) {
                            toastString = "提交成功";
                            handler.sendEmptyMessage(MAKE_TOAST);
                            handler.sendEmptyMessage(EDIT_ADVICE);
                            //提交成功后发送短信
                            VeldeLiaWebServiceUtil.autoSMSReply(token, userId, "感谢您对示例家居提出宝贵的意见和建议,我们将及时处理并不断改进");
                        } else {
                            toastString = "提交失败";
                            handler.sendEmptyMessage(MAKE_TOAST);
                        }
                    } else {
                        toastString = "提交出错，请重试";
                        handler.sendEmptyMessage(MAKE_TOAST);
                    }
                }
            });
            exec.shutdown();
        }
    }
    /**
     * Message codes that MyHandler dispatches on.
     */
    public static final int  MAKE_TOAST=1;
    public static final int EDIT_ADVICE = 2;
    
    private MyHandler handler;

    /**
     * Static, so it holds no implicit reference to the outer class; it reaches the activity
     * through the field set in its constructor.
     */
    public static class MyHandler extends Handler {
        private WeakReference<Activity> weakReference;
        private FeedbackActivity activity;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
            this.activity = (FeedbackActivity) weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MAKE_TOAST:
                // Reads toastString at handling time, not when the message was sent.
                Toast.makeText(activity, activity.toastString, Toast.LENGTH_SHORT).show();
                break;
            case EDIT_ADVICE:
                // Clearing the text also fires the watcher, which resets the count to "0/200" and
                // the button style.
                activity.etAdvice.setText("");
                break;
            }
        }
    }
}
