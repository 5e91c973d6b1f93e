/*
 * Shows the contact list for one device and lets the user add, edit and delete contacts through
 * web-service calls. onCreate reads the device id from the launching intent, loads the list once,
 * then wraps it in a swipe-list adapter whose row callbacks start edits and deletes. Add and edit
 * send their request from a dialog on a new thread, and parsed results are reported by posting a
 * numbered message to the shared handler. The handler shows a toast and, on success, reloads the
 * whole list into the adapter. The token read from the "config" preferences goes with every call,
 * so getData must run before any of them.
 */
package com.veldelia.android.device_output.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.adapters.PersonAdapter;
import com.veldelia.android.adapters.PersonAdapter.onItemResetClickListener;
import com.veldelia.android.adapters.PersonAdapter.onLeftItemClickListener;
import com.veldelia.android.adapters.PersonAdapter.onLeftItemLongClickListener;
import com.veldelia.android.adapters.PersonAdapter.onRightItemDelClickListener;
import com.veldelia.android.adapters.PersonAdapter.onRightItemOtherClickListener;
import com.veldelia.android.database.bean.PersonListInfoBean;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.fxsky.swipelist.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输出设备----联系人列表
 */
public class PersonListActivity extends Activity implements OnClickListener {
    public static final String TAG = PersonListActivity.class
            .getSimpleName();
    /**
     * Found in initView. Its right-view width sizes the adapter's swipe area, so it must be set
     * before the adapter is built.
     */
    private SwipeListView mListView;
    private TextView headerText;
    private PersonAdapter adapter;
    /**
     * Rows shown by the list, each a map with the keys devId, personName and personPhone. Reloads
     * assign a new list here and hand it to the adapter through setPersonListMaps.
     */
    private List<Map<String, Object>> personListMaps = null;

    private LayoutInflater inflater;
    private Button btnGetGuide = null;
    private Button btnAdd = null;

    /**
     * A single toast is reused, so a new result replaces the text of the last one instead of
     * queueing another toast.
     */
    private Toast toast;

    /**
     * Taken from the launching intent's "devId" extra. Loading, adding and editing use it, while
     * delete uses each row's own devId.
     */
    private String devId = null;

    private long userid = 0;
    /**
     * Read in getData from the "config" preferences and is the empty string when not stored.
     */
    private String token = null;
    /**
     * Raw response of the most recent list load.
     */
    private String jsonString = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_list);
        inflater = getLayoutInflater();
        personListMaps = new ArrayList<>();
        Intent intent = getIntent();
        devId = intent.getStringExtra("devId");
        this.initView(); // 初始化标题栏
        // getData assigns a new list to personListMaps, so the adapter is built only after it.
        // Built earlier, it would hold the empty list created just above.
        getData();
        adapter = new PersonAdapter(this, personListMaps, mListView.getRightViewWidth());
        adapter.notifyDataSetChanged();
        mListView.setAdapter(adapter);
        // The listeners are set on the adapter, so this call must come after the adapter is
        // created.
        setViewClickListeners();
    }

    public void initView() {
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText("联系人列表");
        btnGetGuide = (Button) findViewById(R.id.header_btn_left);
        btnGetGuide.setVisibility(View.GONE);
        btnAdd = (Button) findViewById(R.id.header_btn_right);
        mListView = (SwipeListView) findViewById(R.id.listview);
    }

    @Override
    public void onClick(View v) {
        // Only the header's right button is handled; clicks from any other view id fall through
        // and do nothing.
        switch (v.getId()) { // 标题栏右侧按钮
            case R.id.header_btn_right:
                addPerson();
                break;
        }

    }

    /**
     * 从服务器获取数据
     */
    public void getData() {
        // A missing userid becomes 0 and a missing token becomes the empty string.
        SharedPreferences sp = this.getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
        userid = sp.getLong("userid", 0);
        token = sp.getString("token", "");
        Log.i(TAG, "getData");
        // A null result, meaning no data, becomes an empty list here, so the adapter never starts
        // with null.
        personListMaps = getDataFromServer();
        if (personListMaps == null) personListMaps = new ArrayList<>();
    }

    private List<Map<String, Object>> getDataFromServer() {

        SharedPreferences sp = this.getSharedPreferences("config", MODE_PRIVATE);
        // 存放联系人的列表
        List<Map<String, Object>> personListMap = new ArrayList<Map<String, Object>>();

        // 存放联系人信息的map
        Map<String, Object> map = new HashMap<String, Object>();

        // The response arrives as the return value, so the calling thread waits for it.
        jsonString = VeldeLiaWebServiceUtil.GetPersonList(token, devId);

        // Null, or a body exactly equal to {"Table":[]}, counts as no data and yields null rather
        // than an empty list. Any other body goes on to be parsed.
        if (jsonString == null || jsonString.equals("{\"Table\":[]}")) {
            System.out.println("---------------jsonString为空-------------------");
            return null;
        } else {
            System.out.println("---------------jsonString有数据-------------------" + jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Expects the shape {"data":{"rows":[...]}}; a body without these keys throws and
                // leaves the list empty.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray rows = dataObject.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    // Reading the row with getString and then parsing it again accepts a row that
                    // is either an object or a string holding JSON.
                    JSONObject p = new JSONObject(rows.getString(i));
                    map = new HashMap<String, Object>();
                    map.put("devId", p.getString("devId"));
                    map.put("personName", p.getString("personName"));
                    map.put("personPhone", p.getString("personPhone"));
                    PersonListInfoBean personListInfoBean = new PersonListInfoBean();
                    personListInfoBean.setDevId(devId);
                    personListInfoBean.setPersonName(p.getString("personName"));
                    personListInfoBean.setPersonPhone(p.getString("personPhone"));
                    personListMap.add(map);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing key throws out of the loop, and rows added before it are kept. With three
            // rows where the second lacks personPhone, only the first is returned.
            return personListMap;
        }
    }

    /**
     * This field is initialised while the activity is constructed on the main thread, so messages
     * are handled on the UI thread. Worker threads post here so that toasts and adapter updates
     * run there. Codes 1 and 2 mean add success and failure, 3 and 4 delete, and 5 and 6 edit.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (toast == null) {
                        toast = Toast.makeText(PersonListActivity.this,
                                "添加成功 ", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("添加成功");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // Success reloads the full list from the server instead of changing the local
                    // rows. The result here is null when the server reports no data.
                    personListMaps = getDataFromServer();
                    adapter.setPersonListMaps(personListMaps);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (toast == null) {
                        toast = Toast.makeText(PersonListActivity.this,
                                "添加失败 ", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("添加失败");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // Failure shows the toast only; the list and the adapter stay as they were.
                    break;
                case 3:
                    if (toast == null) {
                        toast = Toast.makeText(PersonListActivity.this,
                                "删除成功 ", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("删除成功");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    personListMaps = getDataFromServer();
                    adapter.setPersonListMaps(personListMaps);
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    if (toast == null) {
                        toast = Toast.makeText(PersonListActivity.this,
                                "删除失败 ", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("删除失败");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    break;
                case 5:
                    if (toast == null) {
                        toast = Toast.makeText(PersonListActivity.this,
                                "修改成功 ", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("修改成功");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    personListMaps = getDataFromServer();
                    adapter.setPersonListMaps(personListMaps);
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    if (toast == null) {
                        toast = Toast.makeText(PersonListActivity.this,
                                "修改失败 ", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("修改失败");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    };

    private void setViewClickListeners() {
        // 标题栏右侧按钮
        btnAdd.setOnClickListener(this);


        // listView 长点击
        adapter.setOnLeftItemLongClickListener(new onLeftItemLongClickListener() {

            // The long-press, reset and left-item tap callbacks are registered with empty bodies,
            // so those gestures do nothing on this screen.
            @Override
            public void onLeftItemLongClick(View view, int position, Map<String, Object> data) {
            }
        });

        adapter.setOnItemResetClickListener(new onItemResetClickListener() {

            @Override
            public void onItemResetClick(View view, int position, Map<String, Object> data) {
            }
        });

        adapter.setOnLeftItemClickListener(new onLeftItemClickListener() {

            @Override
            public void onLeftItemClick(View view, int position, Map<String, Object> data) {

            }

        });
        adapter.setOnRightItemOtherClickListener(new onRightItemOtherClickListener() {


            // The right-side extra button opens the edit dialog for the tapped row.
            @Override
            public void onRightItemOtherClick(View view, int position, final Map<String, Object> data) {
                modPersion(position, data);

            }


        });

        adapter.setOnRightItemDelClickListener(new onRightItemDelClickListener() {

            @Override
            public void onRightItemDelClick(View view, int position, final Map<String, Object> data) {
                // Delete is keyed by the row's own devId and personPhone. It runs on the thread
                // that delivers the adapter callback, and the handler message triggers the toast
                // and reload.
                String result = VeldeLiaWebServiceUtil.DelPersonList(token,
                        data.get("devId").toString(), data.get("personPhone").toString());

                if (result == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Only an errno of "0" counts as success and any other value posts failure. A
                    // missing errno or an unparsable body throws and posts nothing.
                    if (object.getString("errno").equals("0")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the shared person dialog filled in with the row's name and phone. OK reads the fields
     * on a new thread, sends the edit and posts 5 or 6. Cancel only closes the dialog, and
     * touching outside it does not dismiss it.
     */
    public void modPersion(int position, final Map<String, Object> data) {
        View serverView = inflater.inflate(R.layout.dev_output_v2_setting_person_dialog,
                null);
        final Dialog dialog = new Dialog(PersonListActivity.this,
                R.style.customDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(serverView);

        // name
        final EditText editText = (EditText) serverView
                .findViewById(R.id.tv_dev_output_v2_setting_person_name_dialog_content);
        // The values shown at opening are captured, so the request carries both the old and the
        // new name and phone.
        final String name_old = data.get("personName").toString();
        editText.setText(name_old);


        // phone
        final EditText editText2 = (EditText) serverView
                .findViewById(R.id.tv_dev_output_v2_setting_person_phone_dialog_content);
        final String phone_old = data.get("personPhone").toString();
        editText2.setText(phone_old);


        Button ok = (Button) serverView.findViewById(R.id.dev_output_v2_setting_person_dialog_ok);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        // The fields are read on the worker thread when OK is pressed, so they
                        // hold whatever the user typed by then.
                        String name = editText.getText().toString();
                        String phone = editText2.getText().toString();
                        // An empty name ends the thread with no request and no message, and the
                        // dialog stays open.
                        if (name == null || "".equals(name)) {
                            return;
                        }

                        String result = VeldeLiaWebServiceUtil.ModPersonList(token,
                                devId, name_old, phone_old, name, phone);
                        // Null means no response arrived, so failure is posted and the dialog is
                        // closed at once.
                        if (result == null) {
                            handler.sendEmptyMessage(6);
                            dialog.dismiss();
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            // Success or failure is judged from errno exactly as in delete.
                            if (object.getString("errno").equals("0")) {
                                handler.sendEmptyMessage(5);
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after success, failure or a JSON error. After a JSON error no
                        // message is posted, but the dialog still closes.
                        dialog.dismiss();
                    }
                }.start();

            }
        });
        Button cancel = (Button) serverView
                .findViewById(R.id.dev_output_v2_setting_person_dialog_cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog and flow as modPersion, but the fields start empty, AddPersonList is called with
     * the activity's devId, and codes 1 and 2 are posted.
     */
    public void addPerson() {
        View serverView = inflater.inflate(R.layout.dev_output_v2_setting_person_dialog,
                null);
        final Dialog dialog = new Dialog(PersonListActivity.this,
                R.style.customDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(serverView);

        // name
        final EditText editText = (EditText) serverView
                .findViewById(R.id.tv_dev_output_v2_setting_person_name_dialog_content);


        // phone
        final EditText editText2 = (EditText) serverView
                .findViewById(R.id.tv_dev_output_v2_setting_person_phone_dialog_content);


        Button ok = (Button) serverView.findViewById(R.id.dev_output_v2_setting_person_dialog_ok);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        String name = editText.getText().toString();
                        String phone = editText2.getText().toString();
                        // As in the edit dialog, an empty name returns without a request or a
                        // message, and the dialog remains open. The phone may be empty.
                        if (name == null || "".equals(name)) {
                            return;
                        }

                        String result = VeldeLiaWebServiceUtil.AddPersonList(token, devId,
                                name, phone);
                        // No response posts failure and closes the dialog without parsing.
                        if (result == null) {
                            handler.sendEmptyMessage(2);
                            dialog.dismiss();
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getString("errno").equals("0")) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Closes the dialog after success, failure or a JSON error; only the first
                        // two post a message.
                        dialog.dismiss();
                    }
                }.start();

            }
        });
        Button cancel = (Button) serverView
                .findViewById(R.id.dev_output_v2_setting_person_dialog_cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
