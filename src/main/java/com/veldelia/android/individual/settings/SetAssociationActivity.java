/*
 * Lets the user pick two or more unshared methane gas detectors from the local device table and
 * link them as one association group. onCreate reads the user id and token from the "config"
 * preferences. getData then fills adapterList, and initViews wires up the list and the button.
 * Tapping a row toggles its id in isSelectedList, which SetAssociationAdapter also reads to colour
 * rows. The button joins the selected ids with semicolons, and rxSetAssociation sends that string
 * to the server off the main thread, then stores one local row per device under the returned group
 * id.
 */
package com.veldelia.android.individual.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 
 * @desc 设备关联设备列表
 *
 */
public class SetAssociationActivity extends Activity {

	private SharedPreferences sharedPre;
	private ListView lvDevices;
	private SetAssociationAdapter adapter;
	
	/**
	 * Session token from preferences, empty when none was stored; sent unchanged with the
	 * association request.
	 */
	private String token = "";
	private Button associateBtn;  // 关联按钮
	/**
	 * 0 when preferences hold no "userid"; passed as a string to both DAO lookups.
	 */
	private long userId; 	// 用户id
	
	private VeldeliaDBHelper dbHelper;
	private IDeviceInfoDao devInfoDao;
	private IAssociationDeviceDAO devAssDao; // 关联设备操作
	
	private List<DeviceListInfoBean> adapterList;
	/**
	 * Package-private so SetAssociationAdapter can read it while drawing rows; ids stay in tap
	 * order, which sets the order of the joined string and of the inserted rows.
	 */
	List<String> isSelectedList;	// 选中设备列表
	/**
	 * Rebuilt on each valid button press and read later by the background call, so it must be
	 * filled before rxSetAssociation runs.
	 */
	private StringBuilder association;	// 关联的设备列表，格式：devid;devid...
	
	/**
	 * Returned through setResult both after a successful association and on back press.
	 */
	public static final int resultCode = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 横竖屏禁止切换
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 	
		// 去掉应用程序标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.individual_center_setting_set_association_activity);
		
		sharedPre = getSharedPreferences("config", Activity.MODE_PRIVATE);
		userId = sharedPre.getLong("userid", 0);
		token = sharedPre.getString("token", "");
		
		dbHelper = VeldeliaDBHelper.getInstance(this);
		devAssDao = new AssociationDeviceImpl(dbHelper);
		devInfoDao = new DeviceInfoDaoImpl(dbHelper);
		
		adapter = new SetAssociationAdapter(this);
		adapterList = new ArrayList<DeviceListInfoBean>();
		isSelectedList = new ArrayList<String>();
		
		// getData must run first because initViews hands adapterList to the adapter, which copies
		// its contents at that moment.
		getData();
		initViews();
	}
	//去数据库查询设备信息
	public void getData() {
		List<DeviceListInfoBean> queryList = devInfoDao.queryAll(String.valueOf(userId));
		// A null query result leaves the list empty, and the screen shows no rows.
		if (queryList == null) return;
		String devType;
		int isShared;
		DeviceListInfoBean bean;
		//遍历设备列表，只保留未被共享的甲烷气体探测器
		for(int i = 0; i < queryList.size(); i++) {
			bean = queryList.get(i);
			devType = bean.getDevType();
			isShared = bean.isShared();
			// Keeps only rows whose type is the methane detector string and whose shared flag is
			// 0; of three devices where one is shared and one is another type, one row is shown.
			if("甲烷气体探测器".equals(devType) && isShared == 0) {
				adapterList.add(bean);
			}
		}
	}

	public void initViews() {
		lvDevices = (ListView) findViewById(R.id.lv_deviceAssociated_activity_devices_list);
		// 监听列表项的点击事件
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position indexes adapterList directly, which matches the adapter's rows because
				// the adapter holds a copy in the same order.
				String strDevId = adapterList.get(position).getDevId();
				// 切换设备的选中状态
				if (isSelectedList.contains(strDevId)) {
					isSelectedList.remove(strDevId);
					itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else {
					isSelectedList.add(strDevId);
					itemView.setBackgroundColor(Color.parseColor("#B6B6B6"));
				}
			}
		});
		lvDevices.setAdapter(adapter);
		adapter.setAdapterData(adapterList);
		
		associateBtn = (Button) findViewById(R.id.deviceAssociated_activity_associate_btn);
		associateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With zero or one selected device, a toast is shown and nothing is sent.
				if(isSelectedList.size() < 2) {
					Toast.makeText(SetAssociationActivity.this, "请选择至少两个设备", Toast.LENGTH_SHORT).show();
					return;
				}else {
					association = new StringBuilder();
					for(int i = 0; i < isSelectedList.size(); i++) {
						String devId = isSelectedList.get(i);
						// The first selected id that already has a local association row aborts
						// the whole request; the partly built string is discarded on the next
						// press.
						if(devAssDao.isDevIdExist(devId, String.valueOf(userId) )) {
							Toast.makeText(SetAssociationActivity.this, devId + "已关联，不可添加新关联关系", Toast.LENGTH_SHORT).show();
							return;
						}
						association.append(devId);
						// The separator goes only between ids, so selecting A, B, C gives "A;B;C".
						if (i < isSelectedList.size() -1) {
							association.append(";");
						}
					}
					
					rxSetAssociation();				
				}
			}
		});
	}
	
	public void rxSetAssociation() {
		Subscriber<Integer> subscriber = new Subscriber<Integer>() {
			
			@Override
			public void onNext(Integer response) {
				// A negative reply means failure; zero or more is the group id shared by every
				// inserted row, e.g. reply 7 with two devices inserts two rows with sId 7.
				if(response < 0) {
					Toast.makeText(SetAssociationActivity.this, "关联失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}else {
					int sId = response;
					for(int i = 0; i < isSelectedList.size(); i++) {
						AssociationDeviceBean devAss = new AssociationDeviceBean();
						devAss.setsId(sId);
						devAss.setUserId(userId);
						devAss.setDevId(isSelectedList.get(i));
						devAssDao.insert(devAss);
					}
				}
				// The source emits only onNext, so success handling (toast, result code, finish)
				// runs by calling onCompleted from here.
				onCompleted();
			}
			
			@Override
			public void onError(Throwable e) {
				// Only a toast; the activity stays open with its selection kept for another try.
				Toast.makeText(SetAssociationActivity.this, "关联失败，请重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCompleted() {
				Toast.makeText(SetAssociationActivity.this, "关联成功", Toast.LENGTH_SHORT).show();
				setResult(resultCode);
				finish();
			}
		};
		
		Observable<Integer> observable = Observable.create(new Observable.OnSubscribe<Integer>() {

			@Override
			public void call(Subscriber<? super Integer> subscriber) {
				if(subscriber.isUnsubscribed()) {
					subscriber.onError(new Throwable());
					return;
				}
				// Blocking web call, run on the IO scheduler because of subscribeOn below.
				int response = VeldeLiaWebServiceUtil.setAssociation(token, userId, association.toString());
				subscriber.onNext(response);
			}
		});
		// observeOn brings onNext back to the main thread, where the toasts, database inserts and
		// finish take place.
		observable = observable.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(subscriber);
	}
	
	@Override
	public void onBackPressed() {
		setResult(resultCode);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
