/*
 * Shows a device's readings as a scrollable line chart and describes the reading under the cursor.
 * onCreate reads the device id, type and token and configures the LineView thresholds, then a
 * background thread fetches today's data. Each later fetch starts when the chart is pulled for
 * more and covers the day before the last one fetched. Fetched readings are appended to dataList,
 * each fetch's count is stored in Dian, and the chart shows a window of up to three consecutive
 * fetches. Worker threads hand chart data, spinner and toast changes to mHandler, and LineView
 * calls back onChange and the two refresh methods.
 */
package com.veldelia.android.device_output.chart.chart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.device_output.chart.bean.Dot;
import com.veldelia.android.device_output.chart.bean.TimeEntity;
import com.veldelia.android.device_output.chart.chart.view.LineView;
import com.veldelia.android.device_output.chart.chart.view.MyHorizontalScrollView;
import com.veldelia.android.device_output.util.ValveUtil;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the chart's dot and refresh listener and, from onCreate until onDestroy, as the
 * default uncaught exception handler for all threads.
 */
public class ChartMainActivity extends Activity implements LineView.OnDotChangeListener, LineView.OnRefreshEvent,
        Thread.UncaughtExceptionHandler {

    private static final String TAG = ChartMainActivity.class.getName();
    /**
     * Message codes for mHandler; the two HIDDEN codes stop the left and right loading spinners.
     */
    private static final int HIDDEN_LOADING_IV_LEFT = 1;
    private static final int SETTING_LINE_LIST = 2;
    private static final int MAKE_TOAST = 3;
    private static final int HIDDEN_LOADING_IV_RIGHT = 4;

    private LineView lineView;

    private TextView mCurrentValueTv;
    private TextView mJibieTv;
    private TextView mInfoTv;
    private TextView mTimeTv;
    private ImageView mLoadingIv_left;
    private ImageView mLoadingIv_right;
    private Animation mLoadingAnimation;

    private String devId = "";
    private String devType = "";
    private String beginTime = "";
    private String endTime = "";
    private String token = "";
    private String dataType;
    /**
     * Every reading fetched so far, in fetch order; each response is appended whole, so the first
     * group is today and each later group is the day before the previous one.
     */
    ArrayList<TimeEntity> dataList = new ArrayList<>();
    /**
     * Size of each appended group, one entry per successful fetch, so summing a prefix gives a
     * group's start index in dataList; Dian [10, 20] means indexes 0–9 and 10–29.
     */
    ArrayList<Integer> Dian = new ArrayList<>();
    /**
     * Day the last successful fetch covered; requestWithWS replaces it with datePre, so each
     * LoadDataThread steps one day further back.
     */
    private Date curDate = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();
    private Date datePre;
    /**
     * Index the chart should highlight in the list it is given next.
     */
    private int curDisplayPoint;
    /**
     * Bounds into dataList of the range last shown or paged to.
     */
    private int leftCursor;
    private int rightCursor;
    /**
     * LOADING_NEW_INC widens the range kept after a fetch; LOADING_EXIST_INC is the step both
     * paging methods move the cursors by.
     */
    private static final int LOADING_NEW_INC = 200;
    private static final int LOADING_EXIST_INC = 100;
    /**
     * Entry count of the latest response, set by analysizeJson and read by requestWithWS.
     */
    private int newDataLength;
    /**
     * Text that MAKE_TOAST shows; it is set on the worker thread before the message is sent.
     */
    private String toastStr;
    /**
     * Lowest y-axis value; only temperature charts set it, to -20.
     */
    private int reviseValue = 0;

    /**
     * Count of groups from the start of dataList through the last group of the current window, so
     * the window covers groups nowData-3 to nowData-1.
     */
    private int nowData = 0;

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Latest fetch thread; onRefreshPreviousStart starts a new one only when this one is no longer
     * alive.
     */
    private Thread loadDataThread;

    /**
     * Created with the activity on the main thread, so handleMessage runs there while the fetch
     * threads send it messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDDEN_LOADING_IV_LEFT:
                    mLoadingIv_left.setVisibility(View.GONE);
                    mLoadingIv_left.clearAnimation();
                    break;
                case SETTING_LINE_LIST:
                    ArrayList<TimeEntity> configs = (ArrayList<TimeEntity>) msg.obj;
                    lineView.setDataList(configs);
                    break;
                case HIDDEN_LOADING_IV_RIGHT:
                    mLoadingIv_right.setVisibility(View.GONE);
                    mLoadingIv_right.clearAnimation();
                    break;
                case MAKE_TOAST:
                    Toast.makeText(ChartMainActivity.this, toastStr, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    /**
     * Reads devId and devType from the launching intent. dataType is set only for types containing
     * the smoke marker: 0 gives detecData, any other value gives tempeData, and it stays null for
     * other types. The token comes from the private config preferences and is empty if absent.
     */
    public void getIntentData() {
        // 从intent中获取数据
        Intent intent = getIntent();
        devId = intent.getStringExtra("devId");
        devType = intent.getStringExtra("devType");

        if (devType != null && devType.contains("感烟")) {
            int dataTypeId = intent.getIntExtra("dataType", 0);
            dataType = dataTypeId == 0 ? "detecData" : "tempeData";
        }
        token = this.getApplicationContext().getSharedPreferences("config", MODE_PRIVATE).getString("token",
                "");
    }

    /**
     * Pushes the warning and alarm thresholds, y-axis maximum and unit to lineView, so it must run
     * after lineView is found. Gas types use the CH4 limits with %LEL. Smoke types use the smoke
     * limits, and temperature data switches the axis to a -20 minimum and 80 maximum in ℃. Other
     * types leave every value at 0 and the unit empty.
     */
    public void initDevValues() {
        int jinGaoValue = 0;
        int baoJinValue = 0;
        int maxYAxisValue = 0;
        String valueUnit = "";
        if (devType.contains("甲烷") || devType.contains("可燃气")) {
            jinGaoValue = ValveUtil.warn_CH4;
            baoJinValue = ValveUtil.alert_CH4;
            maxYAxisValue = ValveUtil.max_CH4;
            valueUnit = "%LEL";
        } else if (devType.contains("感烟")) {
            jinGaoValue = ValveUtil.warn_smoke;
            baoJinValue = ValveUtil.alert_smoke;
            if (dataType.equals("detecData")) {
                maxYAxisValue = ValveUtil.max_smoke;
            } else if (dataType.equals("tempeData")) {
                maxYAxisValue = 80;
                reviseValue = -20;
                lineView.setmMinumumValue(reviseValue);
                valueUnit = "℃";
            }
        }
        lineView.setJinGaoValue(jinGaoValue);
        lineView.setBaoJinValue(baoJinValue);
        lineView.setMaxYAxisValue(maxYAxisValue);
        lineView.setYAxisValueUnit(valueUnit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dev_output_v2_chart_activity_main);

        // From here on, an uncaught exception in any thread ends in uncaughtException, which
        // prints the trace and passes it on to the handler it replaced.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Runs before initDevValues, which reads devType and dataType.
        getIntentData();

        mCurrentValueTv = (TextView) findViewById(R.id.currentValueTv);
        mLoadingIv_left = (ImageView) findViewById(R.id.loadingIv_left);
        mLoadingIv_left.setVisibility(View.GONE);
        mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.dev_out_put_v2_chart_loading_rotate);
        mLoadingIv_right = (ImageView) findViewById(R.id.loadingIv_right);
        mLoadingIv_right.setVisibility(View.GONE);
        mJibieTv = (TextView) findViewById(R.id.jiBieTv);
        mTimeTv = (TextView) findViewById(R.id.timeTv);
        mInfoTv = (TextView) findViewById(R.id.infoTv);

        lineView = (LineView) findViewById(R.id.line_view);
        MyHorizontalScrollView horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        lineView.setHorizontalScrollView(horizontalScrollView);
        lineView.setOnDotChangeListener(this);
        lineView.setOnRefreshEvent(this);
        lineView.setNormalBgColor(getResources().getColor(R.color.normal_background));
        lineView.setJinGaoBgColor(getResources().getColor(R.color.unusual_background));
        lineView.setBaoJinBgColor(getResources().getColor(R.color.unusual_red_background));
        lineView.setVerticalGridNum(5);
        initDevValues();

        // The left spinner shows during the first fetch; requestWithWS hides it 2 s after parsing.
        mLoadingIv_left.setVisibility(View.VISIBLE);
        mLoadingIv_left.startAnimation(mLoadingAnimation);

        // The first fetch covers today from 00:00 to the current minute. subtract 0 makes datePre
        // equal curDate, so the curDate update at the end of requestWithWS leaves it unchanged.
        loadDataThread = new Thread() {
            @Override
            public void run() {
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                endTime = timeFormat.format(curDate);

                int subtract = 0;
                calendar.setTime(curDate);
                calendar.add(Calendar.DAY_OF_MONTH, subtract);
                datePre = calendar.getTime();

                beginTime = sdf.format(datePre) + " 00:00";
                System.out.println(">>>>>>>>>>>>>>第一次请求时间："
                        + beginTime + " to " + endTime + "<<<<<<<<<<<<<<<");

                requestWithWS(devId, devType, beginTime, endTime);
            }
        };
        loadDataThread.start();
    }

    /**
     * Fetches the whole day before curDate, 00:00 to 23:59. A successful fetch moves curDate to
     * that day, while a failed one leaves it, so the next run retries the same day.
     */
    class LoadDataThread extends Thread {
        @Override
        public void run() {

            int subtract = -1;
            calendar.setTime(curDate);
            calendar.add(Calendar.DAY_OF_MONTH, subtract);
            datePre = calendar.getTime();
            String curTime = sdf.format(datePre);
            beginTime = curTime + " 00:00";
            endTime = curTime + " 23:59";
            System.out.println(">>>>>>>>>>>>>>当前请求时间："
                    + beginTime + " to " + endTime + "<<<<<<<<<<<<<<<");

            requestWithWS(devId, devType, beginTime, endTime);
        }
    }

    /**
     * Fills the four text views from the dot that LineView reports. Gas values below 5 get the
     * first level, 5 up to 8 the warning level, and 8 or more the alarm level. Smoke density
     * splits at 10, 35 and 55. Temperature splits at 5, 15, 30 and 37 and leaves the info text
     * empty.
     */
    @Override
    public void onChange(Dot dot) {
        String zhuangtai = "";
        String tiShi = "";
        String dangQian = "";
        if (devType.contains("甲烷") || devType.contains("可燃气")) {
            dangQian = dot.data + "";
            if (dot.data < 5) {
                zhuangtai = "安全";
                tiShi = "天然气浓度安全,可正常使用燃气";
            } else if (dot.data >= 2 && dot.data < 5) {
                zhuangtai = "警觉";
                tiShi = "检测到少量天然气，请检查是否有天然气泄漏";
            } else if (dot.data >= 5 && dot.data < 8) {
                zhuangtai = "预警";
                tiShi = "天然气泄漏，请停止燃气使用，检测燃气是否发生泄漏，确保安全使用";
            } else if (dot.data >= 8) {
                zhuangtai = "报警";
                tiShi = "天然气浓度报警,用户应停止燃气使用,通知物业或燃气公司人员对燃气管道进行检测。确认安全后，用户需要手动打开燃气阀才能使用燃气";
            }
        } else if (devType.contains("感烟")) {
            dangQian = String.valueOf(dot.data);
            if (dataType.equals("detecData")) {
                if (dot.data < 10) {
                    tiShi = "烟检测浓度正常";
                    zhuangtai = "安全";
                } else if (dot.data >= 10 && dot.data < 35) {
                    tiShi = "有少量烟雾，用户需要警惕是否有烟雾产生";
                    zhuangtai = "警觉";
                } else if (dot.data >= 35 && dot.data < 55) {
                    tiShi = "烟检测浓度预警，用户需要立即检查是否有烟雾产生，确保安全";
                    zhuangtai = "预警";
                } else if (dot.data >= 55) {
                    tiShi = "烟检测浓度报警，用户应立即查看探测器周边烟雾情况，在确保安全的情况下，检查是否有烟雾产生。";
                    zhuangtai = "报警";
                }
            } else if (dataType.equals("tempeData")) {
                if (dot.data < 5) {
                    zhuangtai = "温度低";
                } else if (dot.data >= 5 && dot.data < 15) {
                    zhuangtai = "温度较低";
                } else if (dot.data >= 15 && dot.data < 30) {
                    zhuangtai = "温度适宜";
                } else if (dot.data >= 30 && dot.data < 37) {
                    zhuangtai = "温度较高";
                } else if (dot.data >= 37) {
                    zhuangtai = "温度高";
                }
            }
        }

        mCurrentValueTv.setText(dangQian);
        mJibieTv.setText(zhuangtai);
        mTimeTv.setText(dot.completeTime);
        mInfoTv.setText(tiShi);
    }

    /**
     * Moves the window to groups fetched later, which cover earlier days. When those groups are
     * already held, it rebuilds the list from dataList; otherwise it starts LoadDataThread unless
     * a fetch is still running.
     */
    @Override
    public void onRefreshPreviousStart() {

        Log.i(TAG, ">>>>>>>previous");
        mLoadingIv_left.setVisibility(View.VISIBLE);
        mLoadingIv_left.startAnimation(mLoadingAnimation);
        ArrayList<TimeEntity> lineList = null;
        // After a fresh load rightCursor equals the last index, which triggers a fetch. Once
        // onRefreshPastStart has moved it back, this branch pages forward through data already
        // held instead, as long as a later group is held.
        if (rightCursor != dataList.size() - 1 && nowData < Dian.size()) {
            System.out.println("加载旧数据,以rightCursor为中心");
            // 加载旧数据,以rightCursor为中心
            lineList = new ArrayList<>();
            rightCursor += LOADING_EXIST_INC;
            if (rightCursor > dataList.size() - 1) {
                rightCursor = dataList.size() - 1;
            }
            leftCursor = rightCursor - LOADING_EXIST_INC;
            if (leftCursor < 0) {
                leftCursor = 0;
            }

            int size = Dian.size();
            // Advances the window by three groups; from becomes the start index of its first
            // group. With Dian [10, 20, 30, 40] and nowData 1, nowData becomes 4 and from is 10.
            nowData += 3;
            int from = 0;
            for (int i = 0; i < nowData - 3; i++) {
                from += Dian.get(i);
            }
            // index base stays fixed while nowData is trimmed below
            int curNowData = nowData;
            int to = 0;
            // Sums the window's group sizes, newest index first, and drops any index past the last
            // held group while lowering nowData to match. In the example to is 40+30+20 = 90, then
            // 100 after adding from, so indexes 99 down to 10 are shown. With five groups and
            // nowData 4, nowData ends at 5 and only group 4 is shown.
            for (int j = 0; j < 3; j++) {
                if (nowData - 1 >= Dian.size()) {
                    nowData--;
                } else {
                    to += Dian.get(curNowData - 1 - j);
                }
            }
            to += from;
            // Copies in reverse, so the chart list runs from the highest dataList index down.
            for (int x = to - 1; x >= from; x--) {
                lineList.add(dataList.get(x));
            }
            // Highlights the last point of the new list, which is dataList index from.
            curDisplayPoint = lineList.size() - 1;
            lineView.setCurDisplayPoint(curDisplayPoint);
            lineView.setDataList(lineList);
            mHandler.sendEmptyMessageDelayed(HIDDEN_LOADING_IV_LEFT, 2000);

        } else if (!loadDataThread.isAlive()) { // 加载新数据,上一次加载结束后才开始
            System.out.println("加载新数据");
            loadDataThread = new LoadDataThread();
            loadDataThread.start();
        }
    }

    /**
     * Moves the window back three groups toward the first ones fetched, which cover later days.
     * With nowData at 3 or less, nothing lies before the window, so only the spinner is hidden.
     * The cursors are moved in both cases.
     */
    @Override
    public void onRefreshPastStart() {
        Log.i(TAG, ">>>>>>>past");
        System.out.println("加载旧数据,以leftCursor为中心");
        // 加载旧数据,以leftCursor为中心
        mLoadingIv_right.setVisibility(View.VISIBLE);
        mLoadingIv_right.startAnimation(mLoadingAnimation);
        ArrayList<TimeEntity> lineList = new ArrayList<>();
        rightCursor = leftCursor + LOADING_EXIST_INC;
        if (rightCursor > dataList.size() - 1) {
            rightCursor = dataList.size() - 1;
        }
        leftCursor -= LOADING_EXIST_INC;
        if (leftCursor < 0) {
            leftCursor = 0;
        }

        int size = Dian.size();
        if (nowData <= 3) {
            System.out.println("无更多数据");
            mHandler.sendEmptyMessageDelayed(HIDDEN_LOADING_IV_RIGHT, 2000);
        } else {
            // Example with Dian [10, 20, 30, 40], 100 readings and nowData 4: nowData becomes 1
            // and the groups after it total 90, so to is 99 - 90 = 9, the last index of group 0.
            nowData -= 3;
            int to = 0;
            for (int k = Dian.size(); k > nowData; k--) {
                to += Dian.get(k - 1);
            }
            to = dataList.size() - 1 - to;
            int from = 0;
            // Adds up to three group sizes ending at group nowData-1. In the example only group 0
            // counts, so from is 9 - 10 + 1 = 0 and indexes 9 down to 0 are shown.
            for (int i = 0; nowData - 1 - i >= 0 && i < 3; i++) {
                from += Dian.get(nowData - 1 - i);
            }
            from = to - from + 1;
            for (int j = to; j >= from; j--) {
                lineList.add(dataList.get(j));
            }
            // The second point, or the only one when the window holds a single reading.
            curDisplayPoint = Math.min(1, lineList.size() - 1);
            lineView.setCurDisplayPoint(curDisplayPoint);
            lineView.setDataList(lineList);
            mHandler.sendEmptyMessageDelayed(HIDDEN_LOADING_IV_RIGHT, 2000);
        }
    }

    /**
     * Runs on a fetch thread. It calls the web service for the range, parses the reply into
     * dataList, records the group size and sends the newest window to the chart. A null reply or a
     * JSON error shows a toast and returns before nowData, Dian, the cursors and curDate change.
     */
    public void requestWithWS(String devId, String devType, String beginTime, String endTime) {
        String response = null;
        // Smoke types use the temperature endpoint for tempeData and the line-data endpoint for
        // detecData; all other types use the line-data endpoint.
        if (devType.contains("感烟")) {
            if (dataType.equals("detecData")) {
                response = VeldeLiaWebServiceUtil.getLineData(token, devId, devType, beginTime, endTime);
            } else if (dataType.equals("tempeData")) {
                response = null;
            }
            if (dataType.equals("tempeData")) {
                response = VeldeLiaWebServiceUtil.getTemperatureLineData(token, devId, devType, beginTime, endTime);
            }
        } else {
            response = VeldeLiaWebServiceUtil.getLineData(token, devId, devType, beginTime, endTime);
        }
        if (response == null) {
            toastStr = "请求失败";
            mHandler.sendEmptyMessage(MAKE_TOAST);
            return;

        }
        try {
            analysizeJson(response);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessageDelayed(HIDDEN_LOADING_IV_LEFT, 2000);
            toastStr = "请求失败";
            mHandler.sendEmptyMessage(MAKE_TOAST);
            return;
        }

        mHandler.sendEmptyMessageDelayed(HIDDEN_LOADING_IV_LEFT, 2000);

        // Registers the new group, which now ends the window.
        nowData++;
        ArrayList<TimeEntity> lineList = new ArrayList<>();
        int finalNew = newDataLength;
        Dian.add(finalNew);
        // Keeps the new group plus at most 200 earlier readings in range, clamped at 0;
        // rightCursor is the last reading appended.
        leftCursor = dataList.size() - (finalNew + LOADING_NEW_INC);
        if (leftCursor < 0) {
            leftCursor = 0;
        }
        rightCursor = dataList.size() - 1;

        int size = Dian.size();
        int to = 0;
        // to sums up to three group sizes ending at group nowData-1. Example with Dian [50, 30],
        // nowData 2 and 80 readings: leftCursor clamps to 0, to is 80, and indexes 79 down to 0
        // are sent.
        for (int j = 0; nowData - 1 - j >= 0 && j < 3; j++) {
            to += Dian.get(nowData - 1 - j);
        }
        for (int x = rightCursor, from = 0;
             x >= leftCursor && from < to; x--, from++) {
            lineList.add(dataList.get(x));
        }
        System.out.println("lineList.size():" + lineList.size());
        System.out.println("dataList.size():" + dataList.size());
        System.out.println("curDisplayPoint:" + curDisplayPoint);
        lineView.setCurDisplayPoint(curDisplayPoint);
        // The list goes to the main thread through SETTING_LINE_LIST instead of being set here.
        Message msg = mHandler.obtainMessage();
        msg.what = SETTING_LINE_LIST;
        msg.obj = lineList;
        mHandler.sendMessage(msg);
        // This is reached only on success, so the next LoadDataThread steps back one day from this
        // one.
        curDate = datePre;
    }

    /**
     * Expects an object whose data array holds objects, each read as a string, with a time in
     * date, space, hour:minute form and a numeric value string. Appends one TimeEntity per element
     * to dataList.
     */
    public void analysizeJson(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        newDataLength = jsonArray.length();
        // An empty day still adds two zero readings, end time first and then begin time, so the
        // group is never empty; the highlight goes to the second of them.
        if (newDataLength == 0) {
            dataList.add(createTimeEntity(endTime, 0));
            dataList.add(createTimeEntity(beginTime, 0));
            newDataLength = 2;
            curDisplayPoint = 1;
            return;
        }
        for (int i = 0; i < newDataLength; i++) {
            JSONObject dataObject = new JSONObject(jsonArray.getString(i));
            TimeEntity entity = createTimeEntity(dataObject.getString("time"),
                    Integer.valueOf(dataObject.getString("value")));
            dataList.add(entity);
        }
        // Highlights the last reading of this batch.
        curDisplayPoint = newDataLength - 1;
    }

    /**
     * Splits on the space, then splits the date on '-' and the time on ':'; a time with seconds
     * keeps only hours and minutes. A string without a space or with non-numeric fields throws.
     */
    public TimeEntity createTimeEntity(String timeStr, int value) {
        TimeEntity entity = new TimeEntity();
        String[] split = timeStr.split(" ");
        String[] YMD = split[0].split("-");
        entity.year = Integer.valueOf(YMD[0]);
        entity.month = Integer.valueOf(YMD[1]);
        entity.day = Integer.valueOf(YMD[2]);
        String[] HM = split[1].split(":");
        entity.hour = Integer.valueOf(HM[0]);
        entity.minutes = Integer.valueOf(HM[1]);
        entity.value = value;
        return entity;
    }

    /**
     * Prints the trace, then hands the exception to the handler that was the default before
     * onCreate, if there was one.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        exception.printStackTrace();
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, exception);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the earlier handler only if no other code has replaced this one in between.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }
}
