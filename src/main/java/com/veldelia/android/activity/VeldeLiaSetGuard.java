/*
 * Lists and edits the timed guard entries of one device. Device values come from the launching
 * intent and user values from the "config" preferences, and GuardAdapter shows rows fetched from
 * the web service. Row callbacks change times, the repeat cycle, the next-day flag or the on/off
 * state, or delete a row, and each one writes the change to the server first. guardCount tracks
 * how many rows are on. A change that moves that count between 0 and 1 goes through setGuard,
 * which sends an arm or disarm command through WaitingDialogTool and applies the table change in
 * setGuardState only after the command is verified. Other changes call setGuardState directly, and
 * results reach the UI through mHandler, which shows a toast and reloads the list.
 */
package com.veldelia.android.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veldelia.android.adapters.GuardAdapter;
import com.veldelia.android.device_output.util.ConstantUtil;
import com.veldelia.android.device_output.util.WaitingDialogTool;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置布防
 * 
 */
public class VeldeLiaSetGuard extends Activity implements View.OnClickListener {

    /**
     * Set from the VeldeLiaChooseTime result in onActivityResult and read only by the add case of
     * setGuardState.
     */
    private String startString = null;// 防布开始时间
    private String endString = null;// 防布结束时间

    /**
     * Rows the adapter shows. After the first load this refers to the same object as the field
     * list, so clearing one clears the other.
     */
    private List<Map<String, Object>> timeListMaps = new ArrayList<Map<String, Object>>();
    private GuardAdapter adapter = null;
    private Button addBtn = null;
    private ListView mListView = null;
    private String token = ""; // 安全令牌

    /**
     * 0 is the preference default and means no stored user, in which case getDataFromServer
     * returns null without calling the server.
     */
    private long userid;
    private String devId;
    /**
     * Passed unchanged to every update and add call.
     */
    private int isAllGuard;
    private String mac;// 设备MAC地址
    /**
     * Count of rows with flag > 0. getDataFromServer recounts it, and the toggle listener adjusts
     * it before it chooses setGuard or setGuardState.
     */
    private int guardCount;
    private static final int MAKE_TOAST = 241;
    /**
     * Row that opened the repeat screen, so onActivityResult can find it again when resultCode 2
     * comes back.
     */
    private int pos;// ListView位置

    /**
     * getDataFromServer appends parsed rows here without clearing it, so an earlier reload has to
     * have emptied it through the timeListMaps alias.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Created during construction on the main thread, so handleMessage runs there even when
     * setGuardState posts from the thread started in queryStatus.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MAKE_TOAST) {
                String message = msg.obj.toString();
                Toast.makeText(VeldeLiaSetGuard.this, message, Toast.LENGTH_SHORT)
                        .show();
                // Reloads after every toast so the rows match the server whether the change worked
                // or not.
                updateListView();
            }

        }
    };
    private String jsonString = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veldelia_set_guard);
        getIntentData();
        initViews();
        // Needs the adapter made in initViews and the user values read in getIntentData, so this
        // order must stay.
        updateListView();

        setViewClickListeners();

    }

    /**
     * Clears first so a reload does not append to old rows. On a null result the adapter is
     * pointed at the emptied list.
     */
    private void updateListView() {
        // 防止数据重复， 先清空timeListMaps集合中的所有元素
        if (timeListMaps != null) {
            timeListMaps.clear();
        }
        // Resets and recounts guardCount as a side effect.
        timeListMaps = getDataFromServer();
        if (timeListMaps == null) {
            // null comes back when there is no user, no response, or an empty table, and the
            // adapter then gets the emptied list.
            timeListMaps = list;
        }
        adapter.setMtimeListMaps(timeListMaps);
        adapter.notifyDataSetChanged();
    }

    /**
     * 从服务器端获取数据
     */
    private List<Map<String, Object>> getDataFromServer() {
        // Reset before the early returns, so a missing user or an empty response leaves the count
        // at 0.
        guardCount = 0;

        if (userid == 0) {
            return null;
        }

        jsonString = VeldeLiaWebServiceUtil.getDeviceStatus(token, userid,
                devId);

        // 解析json
        if (jsonString == null || jsonString.equals("{\"Table\":[]}")) {
            // Only that exact text counts as empty. An empty table written with spaces goes to the
            // parse branch and gives an empty list.
            System.out.println("---------------jsonString为空-------------------");
            return null;
        } else {
            System.out.println("---------------jsonString有数据-------------------"
                    + jsonString);
            try {
                // Expects an object whose "Table" array holds row objects. A JSONException stops
                // the loop but keeps the rows already added.
                JSONObject response = new JSONObject(jsonString);
                JSONArray table = response.getJSONArray("Table");
                for (int j = 0; j < table.length(); j++) {
                    // Each element is parsed again from its string form.
                    JSONObject jsonObject = new JSONObject(
                            table.getString(j));
                    // 获取list
                    Map<String, Object> guard = new HashMap<String, Object>();
                    guard.put("Id", jsonObject.getLong("Id"));
                    guard.put("userId", jsonObject.getInt("userId"));
                    guard.put("devId", jsonObject.getString("devId"));
                    guard.put("startTime", jsonObject.getString("startTime"));
                    guard.put("endTime", jsonObject.getString("endTime"));
                    guard.put("isSecondDay",
                            jsonObject.getInt("isSecondDay"));
                    // Colons become spaces and the ends are trimmed, e.g. "周日:周一:" gives "周日 周一 "
                    // and then "周日 周一". Writers reverse this by turning spaces back into colons
                    // and adding a trailing ':'.
                    guard.put(
                            "cycle",
                            jsonObject.getString("cycle").replace(":", " ")
                                    .trim());
                    guard.put("setType", jsonObject.getString("setType"));
                    // flag
                    int flag = jsonObject.getInt("flag");
                    // Any positive flag counts as on.
                    if (flag > 0) {
                        guardCount++;
                    }
                    guard.put("flag", flag);

                    guard.put("remark", jsonObject.getString("remark"));
                    list.add(guard);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 添加布防
     * 
     * @param map
     * @param resource
     */
    public void setGuard(final Map<String, Object> map,
            final int resource) {

        // flag 1 selects disarm, with 11 as the command code for verifyCommand and 0 sent as the
        // guard value. Any other flag selects arm, with 10 and 1.
        final int cmdThread;
        final int guardThread;
        // map must hold an Integer under "flag", or the unboxing throws.
        int isDev = (Integer) map.get("flag");
        if (isDev == 1) { // 撤防
            cmdThread = 11;
            guardThread = 0;
        } else {
            cmdThread = 10;
            guardThread = 1;
        }
        WaitingDialogTool.OnConnectServer connServer = new WaitingDialogTool.OnConnectServer() {

            /**
             * 发送设置布防命令
             */
            @Override
            public int sendCommand() {
                int sendCommand = VeldeLiaWebServiceUtil.updateIsOnGuard(token,
                        userid, devId, mac, guardThread);
                System.out.println("userid:" + userid);
                System.out.println("devId:" + devId);
                System.out.println("mac:" + mac);
                System.out.println("guardThread:" + guardThread);
                System.out.println("发送:" + sendCommand);
                return sendCommand;
            }

            /**
             * 查询设置布防结果 对布防设备更新状态
             */
            @Override
            public int queryStatus() {
                // Only verifyOK 1 leads to the table change.
                final int verifyOK = VeldeLiaWebServiceUtil.verifyCommand(token,
                        userid, mac, devId, cmdThread);
                System.out.print(cmdThread);
                System.out.println("查询:--------------" + verifyOK);
                // setGuardState runs on a new thread after a 100 ms pause, so queryStatus returns
                // verifyOK without waiting for that second web call.
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (verifyOK == 1) {
                            // 更改Guard表中的状态
                            setGuardState(map, resource);
                        }
                    }
                }.start();
                return verifyOK;
            }

            @Override
            public void refreshUISuccessed() {
            }

            @Override
            public void refreshUIFailed() {
            }
        };
        // Code-to-message tables for WaitingDialogTool: ok goes to setSendCmdResult and fail to
        // setQueryResult. The chain below also sets 10 as the query maximum and passes false to
        // setBackBtnEffective.
        HashMap<Integer, String> ok = new HashMap<Integer, String>();
        ok.put(-1, "程序异常");
        ok.put(0, "中继器掉线");
        ok.put(1, "设置成功");
        ok.put(3, "请先添加布防");
        ok.put(2, "设置失败");
        HashMap<Integer, String> fail = new HashMap<Integer, String>();
        fail.put(1, "命令发送成功");
        fail.put(-1, "命令发送异常");
        fail.put(0, "命令发送失败");
        // 创建实例
        new WaitingDialogTool(VeldeLiaSetGuard.this).setMakingToast(true)
                .setSendCmdResult(ok).setQueryResult(fail).setMaxQueryTime(10)
                .setDelayTime(1).setPeriodTime(3).setSendCmdDelay(3)
                .setBackBtnEffective(false).setConnServer(connServer)
                .createDialog().connecting();
    }

    /**
     * 更改设备布防
     * 
     * @param map
     * @param resource
     */
    private void setGuardState(Map<String, Object> map, int resource) {

        // resource 1 toggles on/off, 2 deletes and 3 adds. result 1 is the only value treated as
        // success.
        int result = 0;
        String sucessText = null;
        String failText = null;

        // Every field below is read before the switch, so any map passed in needs startTime,
        // endTime, cycle, setType and remark whatever the case. Id may be absent for case 3, which
        // does not use it.
        Long id = (Long) map.get("Id");
        Integer isonguard = (Integer) map.get("flag");
        String start = map.get("startTime").toString();
        String end = map.get("endTime").toString();
        String cycleStr = map.get("cycle").toString();
        Integer nextstart_end = (Integer) map.get("isSecondDay");
        String title = map.get("setType").toString();
        String remark = map.get("remark").toString();

        switch (resource) {
        case 1:
            // Turns 1 into 0 and any other value into 1.
            int isonGuard = isonguard == 1 ? 0 : 1;// 状态

            // The cycle goes back to colon form, e.g. "周日 周一" becomes "周日:周一:".
            result = VeldeLiaWebServiceUtil.updateDeviceStatus(token, id, userid,
                    devId, start, end, nextstart_end, cycleStr.trim().replace(
                            " ", ":")
                            + ":", title, isonGuard, remark, isAllGuard);
            sucessText = "修改布防成功";
            failText = "修改布防失败";

            break;
        case 2:// 删除
            // 调用webservice删除布防
            result = VeldeLiaWebServiceUtil.deleteDeviceStatus(token, userid, id);
            sucessText = "删除布防成功";
            failText = "删除布防失败";
            break;

        // Ignores the map's times and uses startString and endString from the last chooser result,
        // with a fixed all-week cycle, type "防盗" and next-day 1.
        case 3:
            // 调用webservice添加布防
            String bushou7day = "周日:周一:周二:周三:周四:周五:周六:";
            int iden = 1;// 对应设备网关的地址
            String content = "";
            int isnextDay = 1;
            // 添加布防
            result = VeldeLiaWebServiceUtil.setDeviceModal(token, userid, devId,
                    startString, endString, iden, bushou7day, "防盗", isnextDay,
                    content, isAllGuard);
            sucessText = "添加布防成功";
            failText = "添加布防失败";
            break;
        }
        // 将结果发送给UI
        if (1 == result) {
            Message msg = mHandler.obtainMessage();
            msg.obj = sucessText;
            msg.what = MAKE_TOAST;
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.obj = failText;
            msg.what = MAKE_TOAST;
            mHandler.sendMessage(msg);
        }
    }

    private void setViewClickListeners() {
        addBtn.setOnClickListener(this);
    }

    private void getIntentData() {
        // The launching intent must carry extras with "mac", "devId" and "isAllGuard", since
        // getExtras is dereferenced directly.
        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        devId = bundle.getString("devId");
        isAllGuard = bundle.getInt("isAllGuard");

        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences("config", MODE_PRIVATE);
        // Defaults are 0 and an empty string when nothing was saved.
        userid = preferences.getLong("userid", 0);
        token = preferences.getString("token", "");

    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.time_list);
        addBtn = (Button) findViewById(R.id.add_btn);
        // Wraps the first, empty list. updateListView later hands the adapter each new list
        // through setMtimeListMaps.
        adapter = new GuardAdapter(this, timeListMaps);
        mListView.setAdapter(adapter);
        // listener
        adapter.setmOpenCloseClickListener(new GuardAdapter.onOpenCloseClickListener() {
            @Override
            public void onOpenCloseClick(View view, int position,
                    Map<String, Object> item) {

            }

        });
        adapter.setmDeleteGuardClickListener(new GuardAdapter.onDeleteGuardClickListener() {

            @Override
            public void onDeleteGuardClick(View view, int position,
                    Map<String, Object> map) {
                int isDev = (Integer) map.get("flag");
                // Deleting the only row that is on goes through setGuard, which sees flag 1 and
                // disarms the device before deleting. All other deletes change the table directly.
                if (guardCount == 1 && isDev == 1) {
                    setGuard(map, 2);
                } else {
                    setGuardState(map, 2);
                }
            }

        });

        // 布防开关
        adapter.setmVeldeliaToggleButtonListener(new GuardAdapter.OnVeldeliaToggleButtonClickListener() {

            @Override
            public void onVeldeliaToggleButtonClick(int position,
                    Map<String, Object> map) {
                int isDev = (Integer) map.get("flag");
                int previousGuardCount = guardCount;
                // The count changes before any call. E.g. count 1 with flag 1 gives 0 from a
                // previous 1, so setGuard disarms, and count 0 with flag 0 gives 1, so setGuard
                // arms. Count 2 with flag 0 gives 3 and updates directly.
                guardCount = isDev == 1 ? --guardCount : ++guardCount;
                if ((guardCount == 1 && (previousGuardCount == 0))
                        || (guardCount == 0 && previousGuardCount == 1)) {
                    setGuard(map, 1);
                } else {
                    setGuardState(map, 1);
                }
            }
        });

        // 修改开始时间
        adapter.setmStartListener(new GuardAdapter.onStartTimeClickListener() {

            @Override
            public void onStartTimeClick(View view, int position,
                    final Map<String, Object> map) {
                final Long id = (Long) map.get("Id");
                final Integer isonguard = (Integer) map.get("flag");
                final String start = map.get("startTime").toString();
                final String end = map.get("endTime").toString();
                final String cycleStr = map.get("cycle").toString();
                final Integer nextstart_end = (Integer) map.get("isSecondDay");
                final String title = map.get("setType").toString();
                final String remark = map.get("remark").toString();

                // 解析当前开始时间
                String[] startParts = start.split(":");
                // The stored start time must be two colon-separated numbers such as "08:30", or
                // Integer.valueOf throws. true opens a 24-hour picker.
                TimePickerDialog tpd = new TimePickerDialog(
                        VeldeLiaSetGuard.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                    int hourOfDay, int minute) {
                                // Android's DateFormat reads "kk" as hours 0 to 23, so hour 0,
                                // minute 5 formats as "00:05". The Date only supplies the hour
                                // and minute.
                                String c = DateFormat.format("kk:mm",
                                        new Date(0, 0, 0, hourOfDay, minute)).toString();
                                // 调用webservice更新设备布防时间
                                int result = VeldeLiaWebServiceUtil
                                        .updateDeviceStatus(token, id, userid,
                                                devId, c, end,
                                                nextstart_end.intValue(),
                                                cycleStr.trim().replace(" ", ":")
                                                        + ":", title,
                                                isonguard.intValue(), remark,
                                                isAllGuard);
                                // The row changes only when the server accepts, so on failure it
                                // keeps its old time.
                                if (1 == result) {
                                    map.remove("startTime");
                                    map.put("startTime", c);

                                    // 刷新UI
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }, Integer.valueOf(startParts[0]).intValue(),
                        Integer.valueOf(startParts[1]).intValue(), true);
                tpd.show();
            }
        });

        // 修改结束时间
        adapter.setmEndListener(new GuardAdapter.onEndTimeClickListener() {

            @Override
            public void onEndTimeClick(View view, int position,
                    final Map<String, Object> map) {

                final Long id = (Long) map.get("Id");
                final Integer isonguard = (Integer) map.get("flag");
                final String start = map.get("startTime").toString();
                final String end = map.get("endTime").toString();
                final String cycleStr = map.get("cycle").toString();
                final Integer nextstart_end = (Integer) map.get("isSecondDay");
                final String title = map.get("setType").toString();
                final String remark = map.get("remark").toString();

                // 解析当前结束时间
                String[] endParts = end.split(":");
                // Same flow as the start-time dialog, but the end time is replaced and start is
                // sent as stored.
                TimePickerDialog tpd = new TimePickerDialog(
                        VeldeLiaSetGuard.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                    int hourOfDay, int minute) {
                                String c = DateFormat.format("kk:mm",
                                        new Date(0, 0, 0, hourOfDay, minute)).toString();

                                // 调用webservice更新设备布防时间
                                int result = VeldeLiaWebServiceUtil
                                        .updateDeviceStatus(token, id, userid,
                                                devId, start, c,
                                                nextstart_end.intValue(),
                                                cycleStr.trim().replace(" ", ":")
                                                        + ":", title,
                                                isonguard.intValue(), remark,
                                                isAllGuard);
                                if (1 == result) {
                                    map.remove("endTime");
                                    map.put("endTime", c);

                                    // 刷新UI
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, Integer.valueOf(endParts[0]).intValue(),
                        Integer.valueOf(endParts[1]).intValue(), true);
                tpd.show();
            }
        });

        // 设置“时间重复”界面
        adapter.setmTimeRepeatListener(new GuardAdapter.onTimeRepeatClickListener() {

            @Override
            public void onTimeRepeatClick(View view, int position,
                    Map<String, Object> map) {
                // The repeat screen is expected to answer with resultCode 2 and a space-separated
                // "week", which onActivityResult applies to this row.
                pos = position;
                String week = map.get("cycle").toString();
                Intent intent = new Intent(VeldeLiaSetGuard.this,
                        VeldeLiaTimeRepeat.class);
                Bundle bundle = new Bundle();
                bundle.putString("cycle", week);
                intent.putExtras(bundle);
                // 启动Activity
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.push_buttom_out);
            }
        });

        // 下一天
        adapter.setmNextDayListener(new GuardAdapter.onNextDayCheckedChangeListener() {
            @Override
            public void onNextDayCheckedChange(CompoundButton buttonView,
                    boolean isChecked, int position, Map<String, Object> map) {
                final Long id = (Long) map.get("Id");
                final Integer isonguard = (Integer) map.get("flag");
                final String start = map.get("startTime").toString();
                final String end = map.get("endTime").toString();
                final String cycleStr = map.get("cycle").toString();
                final Integer nextstart_end = (Integer) map
                        .get("isSecondDay");
                final String title = map.get("setType").toString();
                final String remark = map.get("remark").toString();

                // isSecondDay取反0-->1
                int isSecondDay = nextstart_end.intValue() == 1 ? 0 : 1;
                // The new value is the stored one flipped, not isChecked. On failure the map keeps
                // its old value.
                int result = VeldeLiaWebServiceUtil.updateDeviceStatus(token, id,
                        userid, devId, start, end, isSecondDay,
                        cycleStr.trim().replace(" ", ":") + ":", title,
                        isonguard.intValue(), remark, isAllGuard);
                if (1 == result) {
                    map.remove("isSecondDay");// 此处值需要改变
                    map.put("isSecondDay", nextstart_end.intValue() == 1 ? 0
                            : 1);

                    // 刷新UI
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {

        int eid = v.getId();
        // Opens the time chooser with request 1. onActivityResult branches on resultCode, not
        // requestCode.
        if (eid == R.id.add_btn) {
            Intent intent = new Intent();
            intent.setClass(this, VeldeLiaChooseTime.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //添加布防
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK means a new window was chosen, and data must carry "startString" and
            // "endString".
            Bundle bundle = data.getExtras();
            startString = bundle.getString("startString");
            endString = bundle.getString("endString");
            HashMap<String, String> map = new HashMap<String, String>();

            // A new row has no "Id", repeats every day, starts with flag 0, and is not added to
            // timeListMaps here; it appears after the reload that follows the toast.
            Map<String, Object> guard = new HashMap<String, Object>();
            guard.put("userId", userid);
            guard.put("devId", devId);
            guard.put("startTime", startString);
            guard.put("endTime", endString);
            guard.put("isSecondDay", 1);
            guard.put("cycle", "周日:周一:周二:周三:周四:周五:周六:");
            guard.put("setType", "防盗");
            guard.put("flag", 0);
            guard.put("remark", "");

            // With no row on, setGuard sees flag 0 and arms the device (codes 10 and 1) before
            // adding. Otherwise the row is added directly.
            if (guardCount == 0) {
                setGuard(guard, 3);
            } else {
                setGuardState(guard, 3);
            }
        } else if (resultCode == 2) {// 修改布防重复周期

            // Uses the row saved in pos. The week is sent in colon form with a trailing colon, but
            // the row keeps the space-separated form it came back in.
            Map<String, Object> map = timeListMaps.get(pos);
            Long id = (Long) map.get("Id");
            Integer flag = (Integer) map.get("flag");
            String start = map.get("startTime").toString();
            String end = map.get("endTime").toString();
            Integer isSecondDay = (Integer) map.get("isSecondDay");
            String setType = map.get("setType").toString();
            String remark = map.get("remark").toString();

            Bundle bundle = data.getExtras();
            int result = 0;
            String week = bundle.getString("week");
            result = VeldeLiaWebServiceUtil.updateDeviceStatus(token, id, userid,
                    devId, start, end, isSecondDay, week.replace(" ", ":") + ":",
                    setType, flag, remark, isAllGuard);
            if (1 == result) {
                map.remove("cycle");
                map.put("cycle", week);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the caller a fixed result code so it can tell this screen was left by the back
        // key.
        setResult(ConstantUtil.SETTING_GUARD_BACK_PRESSED_CODE);
        finish(); // 结束当前activity
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
