/*
 * Shows the stored alarm messages of one device, picked by the extras passed in, and lets the user
 * page through them, clear them all or delete one with a long press. onCreate reads the user id
 * from preferences, then reads the extras, builds the views, loads the first page from
 * AlarmMessageDB and binds the adapter; getIntentData must run before initViews because the device
 * type it derives decides the settings icon. msgsList is the one list shared by paging, the
 * adapter, both delete paths and live pushes, which arrive only while the activity is resumed. For
 * some device types a settings screen can be opened, and its success result closes this screen
 * with the same result.
 */
package com.veldelia.android.device_output.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.AlarmMessage;
import com.veldelia.android.database.dao.AlarmMessageDB;
import com.veldelia.android.device_output.util.ConstantUtil;
import com.veldelia.android.device_output.util.ScreenUtil;
import com.veldelia.android.device_output.view.DialogListView;
import com.veldelia.android.eipush.PushMsgReceiver;
import com.veldelia.android.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoActivity extends Activity implements PushMsgReceiver.onNewMessageListener{

	public ImageView ivClearInfoImg;
	public DialogListView mListView;
	
	private LayoutInflater inflater;
	private DialogListAdapter adapter;
	private AlarmMessageDB alarmMsgDB;
	/**
	 * devId, mac and name come from the launching Intent's extras; name is later searched for a
	 * keyword when choosing a row's background.
	 */
	private String devId = null, mac = null, name = null;
	private List<AlarmMessage> msgsList = new ArrayList<AlarmMessage>();
	/**
	 * Set while a load-more cycle is running so that repeated scroll callbacks do not start more
	 * worker threads.
	 */
	private boolean isLoadingMore = false;
	private View footerView;
	private TextView footerViewText;
	private ProgressBar footerViewBar;
	/**
	 * Total rows stored for this user and device, refreshed on every loadData and compared with
	 * the loaded count to decide whether more pages exist.
	 */
	private int sumRows;
	private Long userid;
	private MyOnclickListener mListener;
	/**
	 * Device type prefixes for which the settings icon is made visible; for other types it keeps
	 * the visibility set in the layout.
	 */
	private String[] showSettingsDevs = new String[] {"17","20"};
	private ImageView settingsImg;
	private String curType;

	private static final int HIDE_FOOTER_VIEW = 0;
	private static final int NOTIFY_DATASET_CHANGED = 1;
	private static final int NO_MORE_DATA = 2;
	
	private DisplayMetrics metrics;
	
	public void getIntentData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		devId = bundle.getString("devId");
		mac = bundle.getString("mac");
		name = bundle.getString("name");
		
		// The device type is the first two characters of devId, so devId must be at least two
		// characters long or substring throws.
		curType = devId.substring(0,2);
		// alarmMsgDB is not assigned yet at this point, so the DAO is fetched from the application
		// directly; opening the screen marks this device's messages as read.
		MyApplication.getInstance().getAlarmMessageDB().updateReadedByDevId(devId);
	}
	
	public void initViews(){
		mListView = (DialogListView) findViewById(R.id.lv_dev_output_v2_alertInfo);
		mListView.setOnRefreshListener(new refreshListener());
		adapter = new DialogListAdapter();
		
		mListener = new MyOnclickListener();
		
		ivClearInfoImg = (ImageView) findViewById(R.id.iv_tv_dev_output_v2_clear_icon);
		ivClearInfoImg.setOnClickListener(mListener);
		
		footerView = LayoutInflater.from(AlarmInfoActivity.this).inflate(R.layout.listview_footer, null);
		mListView.setFooterView(footerView);
	
		footerViewBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_load_progress);
		footerViewText = (TextView) footerView.findViewById(R.id.pull_to_refresh_loadmore_text);
	
		inflater = LayoutInflater.from(AlarmInfoActivity.this);
		
		settingsImg = (ImageView) findViewById(R.id.iv_dev_output_v2_lora_device_setting_img);
		// Stops at the first match; a type in neither slot leaves the icon as the layout defines
		// it.
		for(int i = 0; i < showSettingsDevs.length; i++){
			if(curType.equals(showSettingsDevs[i])){
				settingsImg.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		settingsImg.setOnClickListener(mListener);
	}
	
	class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_dev_output_v2_lora_device_setting_img:
				// The request code depends on the device type; for a type with no case here,
				// nothing is started.
				Intent mIntent = new Intent(AlarmInfoActivity.this,DevSettingActivity.class);
				mIntent.putExtra("devId", devId);
				/**
				 * 根据不同的设备类型使用不同的请求码
				 */
				switch (curType) {

				case "17":
					startActivityForResult(mIntent, ConstantUtil.ALARM_BUTTON_REQUEST_CODE);
					break;
				case "18":
					startActivityForResult(mIntent, ConstantUtil.EI_MAGNETIC_SWITCH_CODE);
					break;
				case "15":// 燃气探测器
					startActivityForResult(mIntent, ConstantUtil.EI_LORA_GAS_CODE);
					break;
				case "19":// 入侵红外
					startActivityForResult(mIntent, ConstantUtil.EI_INFRA_RED_CODE);
					break;
				case "14":
					startActivityForResult(mIntent, 168);
					break;
				case "20":// 水浸传感器
					startActivityForResult(mIntent, ConstantUtil.EI_WATER_IMMERSION_REQUEST_CODE);
					break;

				default:
					break;
				}
				break;
			case R.id.iv_tv_dev_output_v2_clear_icon:
				clearAllInfo();
				break;

			default:
				break;
			}
		}
		
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // 根据上面发送过去的请求码来区分  
    	if(requestCode == ConstantUtil.ALARM_BUTTON_REQUEST_CODE && resultCode == ConstantUtil.RESULT_CODE_SUCCESS){
    		this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
			finish();
    	}
    	if(requestCode == ConstantUtil.EI_MAGNETIC_SWITCH_CODE && resultCode == ConstantUtil.RESULT_CODE_SUCCESS){
    		this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
			finish();
    	}
        if(requestCode == ConstantUtil.EI_WATER_IMMERSION_REQUEST_CODE && resultCode == ConstantUtil.RESULT_CODE_SUCCESS){//水浸传感器
        	this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
			finish();
        }
        if(requestCode == ConstantUtil.EI_INFRA_RED_CODE && resultCode == ConstantUtil.RESULT_CODE_SUCCESS){//入侵红外
        	this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
			finish();
        }
        if(requestCode == ConstantUtil.EI_LORA_GAS_CODE && resultCode == ConstantUtil.RESULT_CODE_SUCCESS){
        	this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
			finish();
        }
        if(requestCode == ConstantUtil.EI_LORA_SMOKE_H12_CODE && resultCode == ConstantUtil.RESULT_CODE_SUCCESS){
        	this.setResult(ConstantUtil.RESULT_CODE_SUCCESS);
			finish();
        }
    }
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dev_output_v2_alart_info_activity);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("config",Context.MODE_PRIVATE);
		// Falls back to 0 when no user id was saved; the id is used as a string key in every
		// database call.
		userid = pref.getLong("userid", 0L);
		metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Order matters: getIntentData sets curType, which initViews reads, and loadData needs
        // alarmMsgDB assigned just before it.
        getIntentData();
        initViews();
        
        alarmMsgDB = MyApplication.getInstance().getAlarmMessageDB();
        // adapter.getCount reads msgsList directly, so it is valid here even before the adapter is
        // attached to the list.
        loadData();
        mListView.setAdapter(adapter);
    }
    
	/**
	 * Sets or clears only the translucent-status bit, leaving every other window flag as it was.
	 */
	private void setTranslucentStatus(boolean on) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);

    }
    
    /**
     * Uses the current item count as the offset of the next page and appends what the DAO returns.
     * For example, with 25 stored rows and 10 already shown, the query starts at offset 10. It
     * does not notify the adapter; callers either attach the adapter afterwards or send
     * NOTIFY_DATASET_CHANGED.
     */
    public void loadData(){
    	sumRows = alarmMsgDB.getSumRows(String.valueOf(userid), devId);
    	System.out.println("------sumRows------" + sumRows);
    	int listSize = adapter.getCount();
    	List<AlarmMessage> list = alarmMsgDB.queryByUserDevPager(String.valueOf(userid), devId, listSize);

    	// An empty or null page leaves the list unchanged.
    	if(list == null || list.size() == 0){
    		return ;
    	}
    	for(int i=0; i < list.size(); i++){
    		msgsList.add(list.get(i));
    	}
    }
    
    public class refreshListener implements DialogListView.OnRefreshListener{

		@Override
		public void onLoadingMore() {
			if(isLoadingMore){
				System.out.println("正在刷新...");
				return;
			}
			int listSize = adapter.getCount();
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			System.out.println("listSize:" + listSize + ",lastItemPosition:" + lastVisiblePosition);
			// Loading starts only when the last visible position equals the item count, e.g. 10
			// items and last visible position 10; any other position returns at once.
			if(lastVisiblePosition != listSize){
				System.out.println("不符合刷新条件");
				return;
			}
			
			isLoadingMore = true;
			System.out.println("------执行上拉加载操作------");
			footerViewBar.setVisibility(View.VISIBLE);
			footerViewText.setText("拼命加载中...");
			mListView.displayFooterView();
			mListView.setSelection(lastVisiblePosition);
			// If rows remain unloaded, the next page is fetched after a delay; otherwise the
			// footer says there is no more data.
			if(listSize < sumRows){
	        	new Thread(){
	        		@Override
	                public void run() {
	                    try {
	                        Thread.sleep(3000);
	                        // The page is added on the main thread, where the list reads msgsList.
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                loadData();
	                            }
	                        });
	                        // The Handler was created on the main thread and uses its queue, and
	                        // the runnable above was posted to that queue first, so loadData runs
	                        // before the adapter is notified and the footer is hidden.
	                        hanler.sendEmptyMessage(NOTIFY_DATASET_CHANGED);
	                        hanler.sendEmptyMessage(HIDE_FOOTER_VIEW);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    isLoadingMore = false;
	                }
	        	}.start();
			}else{
				new Thread(){
	                @Override
	                public void run() {
	                    try {
	                        // The no-more-data text appears after one second, and the footer hides
	                        // 1.5 seconds later.
	                        sleep(1000);
	                        hanler.sendEmptyMessage(NO_MORE_DATA);
	                        sleep(1500);
	                        hanler.sendEmptyMessage(HIDE_FOOTER_VIEW);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    isLoadingMore = false;
	                }
	            }.start();
			}
		}
    	
    }
    
    //清空数据
    public void clearAllInfo(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(AlarmInfoActivity.this);   
        builder.setTitle("提示");  
  
        builder.setMessage("确定清空？");  
  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                // The check uses the in-memory list, so an empty list shows a toast instead of
                // querying the database.
                if (msgsList.size() > 0) {
					int result = alarmMsgDB.deleteAllByUser(String.valueOf(userid), devId);//返回受影响的记录数
					// The list is cleared only when the database reports deleted rows, so a failed
					// delete leaves the displayed rows in place.
					if (result != 0) {
						msgsList.clear();
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(),"删除失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),"无数据", Toast.LENGTH_SHORT).show();
				}
                
                
            }  
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.cancel();   
            }  
        });  
          
        Dialog dialog = builder.create();  
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    	
    }
	
    public void deleteMsg(final int position){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// position comes from the long-pressed row in getView, so it is a valid index into
		// msgsList at the moment the dialog opens.
		final AlarmMessage message = msgsList.get(position);
		builder.setMessage("确定删除吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The message was taken when the dialog opened, so rows pushed in meanwhile do not
				// shift it. It is removed from the list only after the database reports a deleted
				// record, so the list and the database stay in step.
				int msgId = message.getId();
				int result = alarmMsgDB.deleteByUserDev(String.valueOf(userid), devId, String.valueOf(msgId));
				if (result != 0) {
					msgsList.remove(message);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
    }
    
    /**
     * Runs on the main thread, so the worker threads that load more rows send these codes to touch
     * views and the adapter.
     */
    Handler hanler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_FOOTER_VIEW:
				mListView.hideFooterView();
				break;
			case NOTIFY_DATASET_CHANGED:
				adapter.notifyDataSetChanged();
				break;
			case NO_MORE_DATA:
				footerViewBar.setVisibility(View.INVISIBLE);
				footerViewText.setText("没有更多数据啦！");
				break;
			}
		}
	};
   
	public class DialogListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// msgsList is the adapter's only data source; the null checks return an empty result
			// instead of throwing.
			return msgsList == null ? 0 : msgsList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgsList == null ? null : msgsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; it is not the database id of the message.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AdapterViewHolder holder = null;
			// New rows are inflated once, and their child views are cached in a holder stored as
			// the view's tag; recycled rows reuse that holder.
			if(convertView == null){
				holder =  new AdapterViewHolder();
				convertView = inflater.inflate(R.layout.dev_output_v2_alert_info_item, null);
				holder.rlListItem = (RelativeLayout) convertView.findViewById(R.id.tv_dev_output_v2_alarm_listview_item);
				float _5Dp = ScreenUtil.dip2pix(AlarmInfoActivity.this, 5);
				float _10Dp = ScreenUtil.dip2pix(AlarmInfoActivity.this, 10);

				float _5DpPxel = ScreenUtil.dip2pix(AlarmInfoActivity.this, 5);
				// Padding is chosen only when a row is inflated: 5 dp on top for a row first
				// created at position 0, 10 dp for the others, and 5 dp at the bottom for both.
				if(position == 0){
					holder.rlListItem.setPadding(0, (int)_5Dp, 0, (int)_5DpPxel);				
				}else{
					holder.rlListItem.setPadding(0, (int)_10Dp, 0, (int)_5DpPxel);
				}
				holder.tvInfoTime = (TextView) convertView.findViewById(R.id.tv_dev_output_v2_info_time);
				holder.tvAlertInfo = (TextView) convertView.findViewById(R.id.tv_dev_output_v2_laertInfo_description);
				holder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_dev_output_v2_alertInfo_img);
				
				convertView.setTag(holder);
			}else{
				holder = (AdapterViewHolder) convertView.getTag();
			}
			
			final String infoTime = msgsList.get(position).getRecvTime();
			holder.tvInfoTime.setText(infoTime);
			
			String timeSamp = msgsList.get(position).getTimeSamp();
			String alertDescribe = msgsList.get(position).getNote()  
			+ " " + msgsList.get(position).getMessage();

			//设置最大宽度，内容为多行时自动换行
			float reduceWidth_px = ScreenUtil.dip2pix(AlarmInfoActivity.this, 85);
			// The bubble width is the screen width minus 85 dp, so long text wraps. For example,
			// if dip2pix gives 255 px on a 1080-px-wide screen, the maximum width is 825 px.
			int maxWidth = metrics.widthPixels - (int)reduceWidth_px;
			holder.tvAlertInfo.setMaxWidth(maxWidth);
			
			// Text containing the alarm keyword, or the action keyword when the device name
			// contains the intrusion keyword, gets the alarm background. Only the first case
			// labels the timestamp as alarm time; the others label it as send time.
			if(alertDescribe.contains("报警")){
				holder.tvAlertInfo.setBackground(getResources().getDrawable(R.drawable.dev_output_v2_dialog_alerm));
				alertDescribe += "\n报警时间：" + timeSamp;

			}else if(alertDescribe.contains("动作") && name.contains("入侵")){
				holder.tvAlertInfo.setBackground(getResources().getDrawable(R.drawable.dev_output_v2_dialog_alerm));
				alertDescribe += "\n发送时间：" + timeSamp;

			}else{
				holder.tvAlertInfo.setBackground(getResources().getDrawable(R.drawable.dev_output_v2_dialog_normal));
				alertDescribe += "\n发送时间：" + timeSamp;
			}
			holder.tvAlertInfo.setText(alertDescribe);
			holder.tvAlertInfo.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					deleteMsg(position);
					System.out.println("position:" + position);
					// Returning false leaves the long-press event unconsumed.
					return false;
				}
			});
			
			// The icon is picked by device type; types not listed keep the icon the row already
			// shows.
			switch (curType) {
			case "01":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.smoke_detector_icon));
				break;
			case "04":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.natural_gas_icon));
				break;
			case "08":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.intrusion_detector_icon));
				break;
			case "13":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.lora_smoke_h12_online));
				break;
			case "30":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.lora_smoke_h12_online));
				break;
			case "14":
			case "23":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.lora_smoke_h12_online));
				break;
			case "33":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.nb_smoke_8014n_online));
				break;
			case "15":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.lora_gas_online));
				break;
			case "16":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.natural_gas_icon));
				break;
			case "17":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.alarm_button_online));
				break;
			case "18":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.magentic_switch_online));
				break;
			case "19":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.infre_red_online));
				break;					
			case "20":
				holder.ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.water_immersion_online));
				break;					
			
			default :
				break;
			}
			return convertView;
		}
		
		
	}

	 class AdapterViewHolder{
		public RelativeLayout rlListItem;
		public TextView tvInfoTime,tvAlertInfo;
		public ImageView ivDeviceIcon;
	}
	@Override
	public void onNewMessage(final AlarmMessage msg) {
		Log.i("AlertInfoActivity", "onNewMessage");
		String devid = msg.getDevid();
		String dev = String.valueOf(devId);
		// Messages with no device id are dropped, and so are all messages when this screen has an
		// empty device id.
		if (devid == null || "".equals(devid) ||
				dev == null || dev.equals("")) {
			return;
		}
		// Every accepted push is stored, including those for other devices; only the matching
		// device's message is also added to the screen.
		alarmMsgDB.addMessage("_alarmsg", msg);
		if (devid.equals(dev)) {// 消息对应的设备
			alarmMsgDB.updateReadedByDevId(devId);
			// The database id is read back from queryByUserDev and set on the message before it is
			// shown, so deleteMsg can later delete it by that id.
			msg.setId(alarmMsgDB.queryByUserDev(String.valueOf(userid), devId).getId());
			// New messages go to the front of the list, so the newest message is shown first.
			msgsList.add(0,msg);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The static listener list refers to this activity only between onResume and onPause, so
		// pushes are delivered only while the screen is in the foreground.
		PushMsgReceiver.msgListeners.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushMsgReceiver.msgListeners.add(this);
	}
	
}
