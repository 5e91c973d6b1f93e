/*
 * Runs a send-then-poll job on background threads behind a modal spinner dialog. After an optional
 * delay, a worker thread calls sendCommand once; if it returns 1, a Timer polls queryStatus until
 * that returns 1 or a maximum time passes. Every ending goes through mHandler: TASK_OVER stops the
 * timer, closes the dialog and stops the spinner, and it calls refreshUIFailed only while
 * isTaskOver is still false. TASK_OVER_DELAYED is the timeout path. The chainable setters must run
 * before connecting(), and the result maps turn a returned code into toast text.
 */
package com.veldelia.android.device_output.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldelia.android.activity.R;
import com.veldelia.android.individual.protrait.utils.ImageTools;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WaitingDialogTool {
	/**
	 * WaitingDialogTool类用来处理需要等待的发送命令、循环查询及结束查询的流程；
	 * context = YourActivity.this
	 * 
	 * 变量说明：                                                                                        默认值
	 * 1. sendResultMap 发送结果对应的提示文字                                                              null
	 * 2. queryResultMap 查询结果对应的提示文字                                                             null
	 * 3. delayTime 延迟多少秒后开始查询                                                                  2s        
	 * 4. sendCmdDelayTime 等待多少秒后才发送命令                                                           0s
	 * 5. periodTime 查询的间隔（每多少秒执行一次查询）                                                      3s
	 * 6. maxQueryTime 超过多少秒后就主动结束循环查询                                                       10s
	 * 7. isBackBtnEffective 返回键是否有效                                                               false
	 * 8. isMakingToast 是否弹出Toast                                                                     true
	 * 
	 * 使用流程：
	 * 1.创建一个dialog（可用的变量：7）
	 * WaitingDialogTool waitDialog = new WaitingDialogTool(context).setMaxQueryTime(10).setBackBtnEffective(false).createDialog();
	 * 
	 * 2.为发送和查询结果设置提示文字（可用的变量：1，2）
	 * 注：HashMap的key为sendCommand()或queryStatus()的返回值，value为要显示的文字；
	 * 
	 * 3.实现OnConnectServer接口的四个方法，并通过setConnServer()设置；
	 * 
	 * 4.开始（可用的变量：3，4，5，6）
	 * waitDialog.connecting();
	 * 流程：等待sendCmdDelayTime秒 --> sendCommand()，返回值不为1则结束；
	 *      返回1时延迟delayTime秒后每隔periodTime秒执行queryStatus()，返回1则结束并调用refreshUISuccessed()；
	 *      maxQueryTime秒后若仍未结束则结束查询；
	 *      结束时若isTaskOver为false则调用refreshUIFailed()，并弹出对应的提示文字。
	 */
	
	private Context mContext;                         //放置Dialog的活动
	/**
	 * Created only by createDialog(); TASK_OVER checks it for null, so connecting() also works
	 * when no dialog was built.
	 */
	private Dialog dialog;                            //表示等待dialog
	private View dialogView;
	private ImageView ivRotate;
	private RotateAnimation rotAnima;
	private Bitmap bitmap;
	private LayoutInflater inflater;
	private Timer timer;
	/**
	 * Message codes understood by mHandler.
	 */
	private static final int MAKE_TOAST = 241;
	private static final int TASK_OVER = 243;
	private static final int TASK_OVER_DELAYED = 244; //任务延迟结束
	/**
	 * Set from the Timer thread on success and from the handler on TASK_OVER; once it is true,
	 * refreshUIFailed is skipped and TASK_OVER_DELAYED does nothing.
	 */
	boolean isTaskOver = false;
	/**
	 * The four timings are in seconds and multiplied by 1000 when used; with the defaults, queries
	 * run about 2, 5 and 8 s after sendCommand returns, and the timeout lands at 10 s.
	 */
	private int maxQueryTime = 10;		              //查询的最长时间
	private int delayTime = 2;		                  //延迟查询的时间
	private int sendCmdDelayTime = 0;                 //询问开始的时间
	private int periodTime = 3;			              //查询周期
	private boolean isBackBtnEffective = false;	      //返回按钮是否会关闭等待对话框
	public boolean isMakingToast = true;              //是否弹出toast
	/**
	 * Keyed by the code returned from sendCommand or queryStatus; a null map or a missing key
	 * keeps the previous text, and an empty value becomes a generic failure text.
	 */
	public HashMap<Integer, String> sendResultMap = null;
	public HashMap<Integer, String> queryResultMap = null;
	
	/**
	 * Default toast texts, overwritten by the map lookups and read when the task ends.
	 */
	private String sendResStr = "发送失败";
	private String queryResStr = "执行失败";
	private OnConnectServer connServer;                           //连接服务器的接口
	
	/**
	 * sendCommand runs on the worker thread; queryStatus and refreshUISuccessed run on the Timer
	 * thread; refreshUIFailed runs on the handler's thread.
	 */
	public interface OnConnectServer{
		int sendCommand();  //发送命令，返回1表示发送成功
		int queryStatus();  //查询状态，返回1表示查询成功
			
		void refreshUISuccessed();  //查询成功后刷新UI
		void refreshUIFailed();     //任务结束且未标记完成时刷新UI
		
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this tool, so that
	 * thread must have one, normally the main thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TASK_OVER:   //结束轮询
				if(!isTaskOver && connServer != null)
					connServer.refreshUIFailed();
				
				isTaskOver = true;           //这个标志保证两处结束消息只有一个能生效；
				// java.util.Timer cannot schedule again after cancel(), so each instance supports
				// one connecting() run.
				timer.cancel();
				if(dialog!=null){
					dialog.cancel();
				}
				if(ivRotate!=null){
					ivRotate.clearAnimation();
					// The animation is cleared first so the spinner bitmap is no longer drawn when
					// it is recycled.
					ImageTools.recyleImageViewBitmap(ivRotate);
				}
				break;
			// This is the timeout; if sending failed or a query already succeeded, isTaskOver is
			// true and the message is ignored.
			case TASK_OVER_DELAYED:
				System.out.println("结束查询");
				if(!isTaskOver){
					System.out.println("延时清除");
					mHandler.sendEmptyMessage(TASK_OVER);
					
					// The toast shows the text mapped from the last queryStatus result, or the
					// default failure text.
					Message msg1 = mHandler.obtainMessage();
					msg1.what = MAKE_TOAST;
					msg1.obj = queryResStr;
					mHandler.sendMessage(msg1);
				}
				break;
			case MAKE_TOAST:
				if(isMakingToast){
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Creating the Timer here starts its background thread right away.
	 */
	public WaitingDialogTool(Context mContext){
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		timer = new Timer();
	}
	
	public WaitingDialogTool setMaxQueryTime(int maxQueryTime) {
		this.maxQueryTime = maxQueryTime;
		return this;
	}
	public WaitingDialogTool setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}
	public WaitingDialogTool setPeriodTime(int periodTime) {
		this.periodTime = periodTime;
		return this;
	}
	public WaitingDialogTool setBackBtnEffective(
			boolean isBackBtnEffective) {
		this.isBackBtnEffective = isBackBtnEffective;
		return this;
	}
	public WaitingDialogTool setMakingToast(boolean isMakingToast) {
		this.isMakingToast = isMakingToast;
		return this;
	}
	public WaitingDialogTool setSendCmdResult(
			HashMap<Integer, String> sendResultMap) {
		this.sendResultMap = sendResultMap;
		return this;
	}
	public WaitingDialogTool setQueryResult(
			HashMap<Integer, String> queryResultMap) {
		this.queryResultMap = queryResultMap;
		return this;
	}
	public WaitingDialogTool setSendCmdDelay(int sendCmdDelayTime) {
		this.sendCmdDelayTime = sendCmdDelayTime;
		return this;
	}
	public WaitingDialogTool setConnServer(OnConnectServer connServer) {
		this.connServer = connServer;
		return this;
	}
	
	public WaitingDialogTool createDialog() {
		dialog = new Dialog(mContext, R.style.customDialog);
		dialog.setCanceledOnTouchOutside(false);
		// Back only dismisses the dialog; the polling and the timeout keep running.
		dialog.setCancelable(isBackBtnEffective);
		dialogView = inflater.inflate(R.layout.dev_output_v2_repeater_reset_waiting_dialog, null);
		dialog.setContentView(dialogView);
		ivRotate = (ImageView)dialogView.findViewById(R.id.dev_output_v2_repeater_rest_waiting_dialog_img);
		bitmap = ImageTools.getBitmapWithLessMemory(mContext, R.drawable.progress_loading);
		ivRotate.setImageBitmap(bitmap);
		// Spins the image about its own center, one turn per second, linearly and forever.
		rotAnima = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotAnima.setRepeatCount(RotateAnimation.INFINITE);
		rotAnima.setInterpolator(new LinearInterpolator());
		rotAnima.setDuration(1000);
		ivRotate.startAnimation(rotAnima);
		dialog.show();
		return this;
	}
	
	/**
	 * Runs on a new thread so the initial sleep and sendCommand never block the caller.
	 */
	public void connecting(){    //运行连接服务器的线程
		 new Thread(){
			 @Override
			 public void run() {
				 	try {
						sleep(sendCmdDelayTime*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				 	
					// With no callback set, the task ends as a send failure.
					if(connServer==null){
						mHandler.sendEmptyMessage(TASK_OVER);
						
						Message msg1 = mHandler.obtainMessage();
						msg1.what = MAKE_TOAST;
						msg1.obj = sendResStr;
						mHandler.sendMessage(msg1);
						return;
					}
					int result = connServer.sendCommand();
					if(sendResultMap!=null && sendResultMap.get(result)!=null){
						sendResStr = sendResultMap.get(result);
						if(TextUtils.isEmpty(sendResStr)){
							sendResStr = "操作失败";
						}
					}
					// Any code other than 1 ends the task at once with the send text.
					if(result!=1){
						mHandler.sendEmptyMessage(TASK_OVER);
						
						Message msg1 = mHandler.obtainMessage();
						msg1.what = MAKE_TOAST;
						msg1.obj = sendResStr;
						mHandler.sendMessage(msg1);
					} else{
						// The first query fires after delayTime s and then every periodTime s;
						// Timer.schedule throws if the delay is negative or the period is not
						// positive.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								int status = connServer.queryStatus();
								if(queryResultMap!=null && queryResultMap.get(status)!=null){
									queryResStr = queryResultMap.get(status);
									if(TextUtils.isEmpty(queryResStr)){
										queryResStr = "操作失败";
									}
								}
								if(status==1){
									// Set before TASK_OVER is posted so that the handler skips
									// refreshUIFailed.
									isTaskOver = true;   //已成功，TASK_OVER不再调用refreshUIFailed()
									mHandler.sendEmptyMessage(TASK_OVER);
									
									Message msg2 = mHandler.obtainMessage();
									msg2.what = MAKE_TOAST;
									msg2.obj = queryResStr;
									mHandler.sendMessage(msg2);
									connServer.refreshUISuccessed();
								}
							}
						}, delayTime*1000, periodTime*1000);
					}

					// Posted in both branches and counted from when sendCommand returns; after a
					// send failure it arrives with isTaskOver already true.
					Message msg =mHandler.obtainMessage();
					msg.obj = queryResStr;
					msg.what = TASK_OVER_DELAYED;
					mHandler.sendMessageDelayed(msg, maxQueryTime*1000);  //maxQueryTime秒之后结束查询
			 	}
		 }.start();
	}
}
