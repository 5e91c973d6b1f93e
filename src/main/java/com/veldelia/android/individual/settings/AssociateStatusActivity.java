/*
 * Shows the signed-in user's device associations as a swipe-to-refresh list. Each load wipes the
 * user's local association rows and fetches associations from the web service on an IO thread.
 * Back on the main thread it stores one row per pair of association id and device id, then
 * regroups the stored rows into display maps for AssociateStatusAdapter. Startup and
 * pull-to-refresh both run that same load; returning from SetAssociationActivity only regroups
 * what is already stored. The adapter shares the same DAO and deletes local rows itself when an
 * association is removed.
 */
package com.veldelia.android.individual.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AssociationDeviceBean;
import com.veldelia.android.database.bean.DeviceListInfoBean;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.AssociationDeviceImpl;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IAssociationDeviceDAO;
import com.veldelia.android.database.dao.interfaces.IDeviceInfoDao;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.fxsky.swipelist.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AssociateStatusActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Used both as the request code when starting SetAssociationActivity and as the result code
     * that triggers a local reload in onActivityResult.
     */
    public static final int requestSetAssCode = 1;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView tvAddAssociate;
    /**
     * getData rebuilds this list in place. The adapter copies its contents, so clearing it here
     * does not empty the visible list.
     */
    private List<Map<String,String>> assoDevsList;
    private AssociateStatusAdapter adapter;
    private SwipeListView sListview;
    private SharedPreferences sharedPre;
    private VeldeliaDBHelper dbHelper;
    private IAssociationDeviceDAO devAssDao;
    private IDeviceInfoDao devInfoDao;
    /**
     * Read from the "config" preferences; 0 and an empty token are the defaults when nothing is
     * stored.
     */
    private long userId;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //申请无title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.associate_status_activity);
        // 得到本地用户信息配置文件的访问引用
        sharedPre = getSharedPreferences("config", MODE_PRIVATE);
        userId = sharedPre.getLong("userid", 0);
        token = sharedPre.getString("token","");
        dbHelper = VeldeliaDBHelper.getInstance(this);
        devAssDao = new AssociationDeviceImpl(dbHelper);
        devInfoDao = new DeviceInfoDaoImpl(dbHelper);
        assoDevsList = new ArrayList<Map<String,String>>();
        
        // The adapter must exist before initViews attaches it to the list view, and initViews must
        // run before rxGetAssociation, which uses mSwipeLayout.
        adapter = new AssociateStatusAdapter(userId, this,devAssDao);
        initViews();
        rxGetAssociation();
    }

    public void initViews() {
        this.tvAddAssociate = (TextView) this.findViewById(R.id.tv_associatedStatusd_activity_head_add);
        this.tvAddAssociate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //进入设置关联界面
                Intent intent = new Intent(AssociateStatusActivity.this, SetAssociationActivity.class);
                AssociateStatusActivity.this.startActivityForResult(intent, requestSetAssCode);
            }
        });
        // 设置刷新的动画背景颜色
        this.mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.association_status_swipe_container);
        this.mSwipeLayout.setOnRefreshListener(this);
        this.mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        this.sListview = (SwipeListView) this.findViewById(R.id.slv_associatedStatus_listview);
        this.sListview.setAdapter(adapter);
    }
    //使用rxJava异步获取服务器数据
    public void rxGetAssociation(){
        // Shows the spinner at once; each subscriber path ends by hiding it again.
        mSwipeLayout.setRefreshing(true);
        // The local rows are cleared before the request, so after a successful response the table
        // holds only what the server returned. On failure the list is not rebuilt and keeps its
        // previous contents.
        devAssDao.deleteAll(String.valueOf(userId));
        Subscriber<String> subscriber = new Subscriber<String>() {

            @Override
            public void onCompleted() {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AssociateStatusActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();;
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onNext(String res) {
                // An empty response counts as a failure. The exact empty-table payload rebuilds
                // the list from the wiped rows, so it shows no groups.
                if(TextUtils.isEmpty(res)){
                    onError(new Throwable());
                }else if(res.equals("{\"Table\":[]}")){
                    getData();
                    adapter.setAdapterData(assoDevsList);
                    onCompleted();
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray sids = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < sids.length(); i++) {
                            // Each array element is re-parsed from its string form into its own
                            // object.
                            JSONObject sid = new JSONObject(sids.getString(i));
                            int s = sid.getInt("id");
                            String dls = sid.getString("coordev");
                            // coordev lists devices separated by ";", each entry starting with the
                            // device id before a ":". For coordev "A1:x;B2:y" with id 7, the rows
                            // (7, A1) and (7, B2) are inserted.
                            String[] devs = dls.split(";"); 
                            for (int j = 0; j < devs.length; j++) {
                                String devId = devs[j].split(":")[0];  
                                AssociationDeviceBean bean= new AssociationDeviceBean();
                                bean.setsId(s);
                                bean.setUserId(userId);
                                bean.setDevId(devId);
                                devAssDao.insert(bean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reports the failure but then falls through, so rows inserted before the
                        // bad entry are still grouped and shown.
                        onError(new Throwable());
                    }
                    getData();
                    adapter.setAdapterData(assoDevsList);
                    onCompleted();
                }
            }
        };
        // The source emits one response and never completes on its own; the subscriber calls its
        // own onCompleted after processing.
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                
                if(subscriber.isUnsubscribed()){
                    subscriber.onError(new Throwable());
                    return;
                }
                // Blocking network call, run on the IO scheduler chosen below.
                String res = VeldeLiaWebServiceUtil.getAssociation(token,userId);
                System.out.println("res:"+res);
                subscriber.onNext(res);
            }
            });
        // subscribeOn moves the fetch off the main thread. observeOn brings onNext back to it, so
        // the database writes and adapter update happen on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
    
    //从本地数据库获取数据填充adapterData
    public void getData(){
        // Produces one map per association id, with keys "sid" and "info".
        assoDevsList.clear();
        List<Integer> idsList = devAssDao.querySids(String.valueOf(userId));
        if(null!=idsList&&idsList.size()>0){
            for (int i = 0; i < idsList.size(); i++) {
                String s = String.valueOf(idsList.get(i));
                List<AssociationDeviceBean> beanList = devAssDao.query(s);
                Map<String,String> map = new HashMap<String, String>();
                map.put("sid", s);
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < beanList.size(); j++) {
                    String devId = beanList.get(j).getDevId();
                    // Devices without a stored info record are left out of the text.
                    DeviceListInfoBean bean = devInfoDao.query(String.valueOf(userId), devId);
                    if(bean!=null){
                        sb.append(bean.getLocation());
                        sb.append("("+devId+")");
                        // For example, sid 7 with device A1 at "Kitchen" and B2 at "Hall" gives
                        // the info "Kitchen(A1) ; Hall(B2)".
                        if(j<beanList.size()-1){
                            sb.append(" ; ");
                        }
                    }
                    
                }
                map.put("info", sb.toString());
                assoDevsList.add(map);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when SetAssociationActivity finishes with result code 1. The rows are read
        // from the local database, with no server call.
        if (requestCode==requestSetAssCode&&resultCode==requestSetAssCode) {
            getData();
            adapter.setAdapterData(assoDevsList);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Each pull repeats the full wipe-and-fetch cycle.
        rxGetAssociation();
        
    }

}
