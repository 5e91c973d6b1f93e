/*
 * Builds the personal-center screen. It shows the stored user name, the app version passed in the
 * arguments and the portrait kept in the local database, and wires each menu row to an activity.
 * onCreateView reads the login data from the "config" preferences and starts a thread that
 * refreshes the profile and portrait from the web service; unless "callEIFamily" is set, it also
 * starts a thread that checks for a newer version. Worker threads never touch views: they write
 * shared fields such as toastString, downloadUrl and hasNewVersion and post message codes to the
 * handler, which applies them on the main thread. A portrait change goes from the camera or album
 * to ClipActivity, then to an upload thread, then to the local database and finally to the
 * handler.
 */
package com.veldelia.android.individual;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelia.android.activity.VeldeLiaInstructions;
import com.veldelia.android.activity.R;
import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.database.dao.interfaces.IUserInfoDao;
import com.veldelia.android.device_output.util.ScreenUtil;
import com.veldelia.android.individual.personal.PersonalInfoActivity;
import com.veldelia.android.individual.protrait.ClipActivity;
import com.veldelia.android.individual.protrait.utils.DirectoryUtil;
import com.veldelia.android.individual.protrait.utils.ImageTools;
import com.veldelia.android.individual.settings.SettingsActivity;
import com.veldelia.android.individual.share.ShareDeviceActivity;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.videogo.constant.Config;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * 个人中心界面
 */
public class IndividualCenterFragment extends Fragment {
	// 头像操作选项弹出动画
	private Animation animation;
	/** 个人信息父容器 */
	private RelativeLayout rlPersonalInfo,
	/** 设备共享父容器 */
	rlShareDevice,
	/** 摄像头父容器 */
	rlCamera,
	/** 附近摄像头父容器 */
	rlNearby,
	/** 设置父容器 */
	rlSetting,
	/** 常见问题父容器 */
	rlQuestions;
	/**
	 * Root view inflated in onCreateView; every findViewById in this class goes through it, so
	 * both init methods must run after inflation.
	 */
	private View individualView;
	/** 头像缓存路径 */
	private String photoPath;
	/** 拍照头像的名字 */
	private String photoName;
	/**
	 * The mask and the three portrait options (camera, album, cancel) are shown together by a
	 * portrait tap and hidden together by MANAGER_IS_SHOWN.
	 */
	private RelativeLayout rlMask, rlOpenCamera, rlOpenAlbum, rlCancelSelect;
	/** 存放头像按钮容器 */
	private LinearLayout ll_btns;
	/**
	 * Portrait view; a tap on it toggles the options, and its bitmap is recycled before each
	 * replacement and again in onDestroy.
	 */
	private ImageView headPortraitImg;
	/**
	 * One listener shared by every clickable row; it dispatches on view id, so it must exist
	 * before the init methods register it.
	 */
	private MyClickListener mClickListener;
	/**
	 * A worker thread writes this just before posting MAKE_TOAST, and the handler reads it when
	 * the toast is shown, so a later write made before then replaces the text.
	 */
	private String toastString = "";
	/**
	 * Built in onCreateView before initPortraitViews, whose getImgFromLocalDB reads the portrait
	 * through it.
	 */
	private IUserInfoDao userInfoDao;
	/** 是否显示头像遮罩层以及打开拍照或者相册页面的一堆选项 */
	private boolean isShown = false;
	private TextView tvUserName, tvCurrentVersion;
	/**
	 * Read from the "userid" preference, 0 when none is stored; it keys every portrait and profile
	 * row read or written here.
	 */
	private long userId;
	private VeldeliaDBHelper dbHelper;
	private SharedPreferences sharedPreferences;
	/**
	 * The login values come from preferences; the profile fields start empty and are overwritten
	 * by JsonDataThread from the web response.
	 */
	private String password = "", userName, phoneNum = "", birthday = "",
			gender = "", imgUrl = "", token = "";
	/**
	 * Used only to resolve the storage root under which photoPath is built.
	 */
	private DirectoryUtil serviceUtil;
	/**
	 * Set by both newInstance and onAttach, so a fragment recreated by the system still has a
	 * context.
	 */
	private Context mContext;
	/** 版本号系列 */
	private int currentVersion, versionLast;
	/** 版本名称系列 */
	private String curVersionName, verLastName,
			/** download */
			downloadUrl;
	/**
	 * True only when the server reports a version above currentVersion; passed to SettingsActivity
	 * together with downloadUrl.
	 */
	private boolean hasNewVersion = false;
	/**
	 * Badge on the settings row, shown only when a newer version exists and the user has not
	 * opened settings since that version was seen.
	 */
	private View updateIcon;

	/** Handler消息类型 */
	public static final int MANAGER_IS_SHOWN = 1, MAKE_TOAST = 2,
			UPDATE_PORTRAIT = 3, SET_UPDATE_ICON_VISIBLE = 4,
			SET_UPDATE_ICON_INVISIBLE = 5;

	/**
	 * Stores the context and arguments; the arguments should carry "currentVersion" and
	 * "curVersionName", which onCreate reads.
	 */
	public static IndividualCenterFragment newInstance(Context context,
			Bundle bundle) {
		IndividualCenterFragment fragment = new IndividualCenterFragment();
		fragment.mContext = context;
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// 系统重建的Fragment不经过newInstance，上下文取自当前依附的Activity
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Permissions are requested first. A missing version key falls back to 0 or an empty name,
		// so with 0 any server version above 0 counts as new.
		super.onCreate(savedInstanceState);
		requestPermission();
		Bundle bundle = getArguments();
		currentVersion = bundle.getInt("currentVersion", 0);
		curVersionName = (String) bundle.getCharSequence("curVersionName", "");
		initPhotoError();
	}

	/**
	 * Queries the update service with the token and returns a map of version (int), versionName
	 * and downloadPath. It returns null for an empty reply or malformed JSON. The server sends the
	 * version as a string, hence parseInt: {"version":"12",...} yields 12.
	 */
	private HashMap<String, Object> getUpdateJsonData() {
		String jsonString = VeldeLiaWebServiceUtil.checkUpdate(token);
		System.out.println("jsonString:" + jsonString);
		if (jsonString == null || "".equals(jsonString)) {
			return null;
		}
		HashMap<String, Object> versionInfo = new HashMap<String, Object>();
		try {
			JSONObject result = new JSONObject(jsonString);
			versionInfo.put("version",
					Integer.parseInt(result.getString("version")));
			versionInfo.put("versionName", result.getString("versionname"));
			versionInfo.put("downloadPath", result.getString("downloadPath"));
		} catch (JSONException e) {
			System.out.println("jsonString格式解析出错！");
			e.printStackTrace();
			return null;
		}
		return versionInfo;
	}

	/**
	 * 解析url的文件路径获取文件名
	 */
	public String getWebPortraitName(String uri) {
		// url:
		// http://xxx/xxx/xx.jpg
		// 取最后一个'/'之后的部分作为文件名
		String fileFullName = uri.substring(uri.lastIndexOf('/') + 1);
		// Example: "a/b/c.jpg" gives "c.jpg". With no '/', lastIndexOf returns -1, so the offset
		// is 0 and the whole string is returned.
		return fileFullName;
	}

	/**
	 * 初始化主要views
	 */
	public void initPortraitViews() {
		// Needs individualView, mClickListener, userInfoDao, userName and curVersionName set
		// first, as onCreateView does; it ends by loading the stored portrait.
		rlMask = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_bg_mask);
		rlMask.setOnClickListener(mClickListener);
		rlOpenCamera = (RelativeLayout) individualView
				.findViewById(R.id.ll_individual_center_open_camera);
		rlOpenCamera.setOnClickListener(mClickListener);
		rlOpenAlbum = (RelativeLayout) individualView
				.findViewById(R.id.ll_individual_center_open_photos_album);
		rlOpenAlbum.setOnClickListener(mClickListener);
		rlCancelSelect = (RelativeLayout) individualView
				.findViewById(R.id.ll_individual_center_cancel_select);
		rlCancelSelect.setOnClickListener(mClickListener);
		ll_btns = (LinearLayout) individualView
				.findViewById(R.id.rl_individual_center_head_portrait_btns_container);
		headPortraitImg = (ImageView) individualView
				.findViewById(R.id.iv_individual_center_head_portrait_img_inner);
		headPortraitImg.setOnClickListener(mClickListener);
		tvUserName = (TextView) individualView
				.findViewById(R.id.tv_individual_center_user_name);
		tvUserName.setText(userName);
		tvCurrentVersion = (TextView) individualView
				.findViewById(R.id.tv_individual_center_version_info);
		tvCurrentVersion.setText(curVersionName);
		updateIcon = individualView
				.findViewById(R.id.individual_center_setting_update_icon);
		// The argument is not read; the portrait is fetched from the database by userId.
		getImgFromLocalDB(null);
	}

	/**
	 * 初始化不包括头像的所有Items
	 */
	public void initBtnItemViews() {
		// 个人信息子项初始化
		rlPersonalInfo = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_personal_info_container);
		rlPersonalInfo.setOnClickListener(mClickListener);
		// 设备共享子项初始化
		rlShareDevice = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_device_share_container);
		rlShareDevice.setOnClickListener(mClickListener);
		// 摄像头子项初始化
		rlCamera = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_camera_container);
		rlCamera.setOnClickListener(mClickListener);
		// 用户附近摄像头子项初始化
		rlNearby = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_nearby_container);
		rlNearby.setOnClickListener(mClickListener);
		// 设置子项初始化
		rlSetting = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_setting_container);
		rlSetting.setOnClickListener(mClickListener);
		rlQuestions = (RelativeLayout) individualView
				.findViewById(R.id.rl_individual_center_questions_container);
		rlQuestions.setOnClickListener(mClickListener);
	}

	/**
	 * Reads the portrait bytes for userId. When they decode to a bitmap, the view is enlarged and
	 * shows it; otherwise the view keeps its layout image. A missing or empty row only logs.
	 */
	public void getImgFromLocalDB(final Bitmap loadingBitmap) {
		byte[] img = userInfoDao.getPortrait(userId);
		if (img != null && img.length != 0) {
			Bitmap bitmap = ImageTools.convertArrToBitmap(img);
			if (bitmap != null) {
				System.out.println("从数据库读取:" + img.length);
				managerImgDim(true);
				headPortraitImg.setImageBitmap(bitmap);
			}
		} else {
			System.out.println("数据库不存在该数据");
		}
	}

	/**
	 * Converts dp to pixels with the screen metrics: 98 by 98 dp when isLarge, otherwise 60 wide
	 * by 50 high. Example: at density 2.0, 98 dp becomes 196 px, and the int cast truncates any
	 * fraction. The params are cast to RelativeLayout params, so the view's parent must be a
	 * RelativeLayout.
	 */
	public void managerImgDim(boolean isLarge) {
		DisplayMetrics metrics = ScreenUtil.getScreenInfo(mContext);
		int unit = TypedValue.COMPLEX_UNIT_DIP;
		float width = -1f, height = -1f;
		if (isLarge) {
			width = TypedValue.applyDimension(unit, 98f, metrics);
			height = TypedValue.applyDimension(unit, 98f, metrics);
		} else {
			width = TypedValue.applyDimension(unit, 60f, metrics);
			height = TypedValue.applyDimension(unit, 50f, metrics);
		}
		LayoutParams params = (LayoutParams) headPortraitImg.getLayoutParams();
		params.width = (int) width;
		params.height = (int) height;
		// Changing fields on the existing params does not re-measure the view by itself, hence
		// requestLayout.
		headPortraitImg.requestLayout();
		headPortraitImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Runs off the main thread because the check does network IO. It sets versionLast,
	 * verLastName, downloadUrl and hasNewVersion, then tells the handler whether to show the
	 * badge.
	 */
	class CheckUpdateThread extends Thread {
		@Override
		public void run() {
			HashMap<String, Object> versionInfo = getUpdateJsonData();
			if (versionInfo == null) {
				handler.sendEmptyMessage(SET_UPDATE_ICON_INVISIBLE);
				hasNewVersion = false;
				return;
			}
			versionLast = (Integer) versionInfo.get("version");
			verLastName = (String) versionInfo.get("versionName");
			// Last version the user acknowledged by opening settings; 0 if never.
			int hasCheckedVersion = sharedPreferences.getInt(
					"hasCheckedVersion", 0);
			System.out.println("hasCheckedVersion:" + hasCheckedVersion);
			// Example with currentVersion 10 and server 12: a stored 11 is below 12, so the badge
			// shows; a stored 12 marks the version as new but keeps the badge hidden.
			if (versionLast > currentVersion) {
				// Builds a versioned file name. Example: downloadPath "x/app.apk" and name "2.1"
				// give "x/app.apk_V2.1". split, whose argument is a regular expression, keeps
				// "x/app", and the final URL is "x/app_V2.1.apk".
				downloadUrl = (String) versionInfo.get("downloadPath")
						+ "_V"
						+ verLastName;
				downloadUrl = downloadUrl.split(".apk")[0] + "_V" + verLastName + ".apk";
				hasNewVersion = true;
				if (hasCheckedVersion < versionLast) {
					handler.sendEmptyMessage(SET_UPDATE_ICON_VISIBLE);
				} else {
					handler.sendEmptyMessage(SET_UPDATE_ICON_INVISIBLE);
				}
			} else {
				handler.sendEmptyMessage(SET_UPDATE_ICON_INVISIBLE);
				hasNewVersion = false;
			}
		}
	}

	/**
	 * Fetches the profile for token and userId and saves it through updateFromWeb. It then
	 * downloads the portrait named by imgUrl into photoPath, stores its bytes and posts
	 * UPDATE_PORTRAIT. Every step does network or disk IO, hence its own thread.
	 */
	class JsonDataThread extends Thread {
		@Override
		public void run() {
			// 获取json格式的个人信息
			String response = VeldeLiaWebServiceUtil
					.getUserInfo(token, userId);
			System.out.println(response);
			// A null reply or exactly the empty-table string ends the thread with nothing changed.
			if (response != null && !"{\"Table\":[]}".equals(response)) {
				try {
					JSONObject resultComplete = new JSONObject(response);
					JSONArray result = resultComplete.getJSONArray("Table");
					// With several rows the last one wins, since each pass overwrites the same
					// fields.
					for (int i = 0; i < result.length(); i++) {
						JSONObject item = new JSONObject(result.getString(i));
						birthday = item.getString("birthday");
						gender = item.getString("gender");
						phoneNum = item.getString("telephone");
						imgUrl = item.getString("imgUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Saved even if parsing threw, in which case the fields keep their earlier values.
				// userName and password come from preferences, not from the response.
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(userId);
				userInfo.setUserName(userName);
				userInfo.setPassword(password);
				userInfo.setBirthday(birthday);
				userInfo.setPhoneNum(phoneNum);
				// Only "male" maps to 1; any other value, including empty, is stored as 0. The
				// field is then replaced by its display text.
				if ("male".equals(gender)) {
					userInfo.setGender(1);
					gender = "男";
				} else {
					userInfo.setGender(0);
					gender = "女";
				}
				userInfoDao.updateFromWeb(userInfo);
				// Without a URL there is no portrait to fetch, and the locally stored one stays.
				if (TextUtils.isEmpty(imgUrl)) {
					return;
				}
				System.out.println("imgUrl:" + imgUrl);
				String imgName = getWebPortraitName(imgUrl);
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(imgUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					conn.getContentLength();
					is = conn.getInputStream();

					// The local file is named after the URL's last path segment, so a later
					// download with the same name overwrites it.
					File file = new File(photoPath + imgName);
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					// 读取图片并保存
					int t = 0;
					// read returns -1 at end of stream, which the <= 0 test catches; each chunk of
					// up to 1024 bytes is written as it arrives.
					while (true) {
						t++;
						System.out.println("readTimes:" + t);
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
					fos.flush();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					toastString = "服务器异常";
					handler.sendEmptyMessage(MAKE_TOAST);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					toastString = "头像获取失败";
					handler.sendEmptyMessage(MAKE_TOAST);
					return;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 将本地图片转换为Byte存入数据库
				String portPath = photoPath + imgName;
				// Reads the file just written back as bytes for the database.
				byte[] tmp = ImageTools.convertBitmapToArr(portPath);
				// 存入本地数据库，实现头像数据的持久存储
				int row = userInfoDao.insertPortrait(userId, tmp);
				// Exactly one inserted row counts as success. The handler then shows the file and
				// deletes it, leaving the database copy as the lasting one.
				if (row == 1) {
					// 更改ImageView的显示图片
					Message message = handler.obtainMessage();
					message.what = UPDATE_PORTRAIT;
					message.obj = portPath;
					handler.sendMessage(message);
				} else {
					toastString = "头像获取失败";
					handler.sendEmptyMessage(MAKE_TOAST);
				}
			}
		}
	};

	/**
	 * Order matters: preferences and the DAO are set up before initPortraitViews uses userName and
	 * userInfoDao, and mClickListener is created before either init method registers it. The
	 * context is cast to Activity for DirectoryUtil, and the cache directory is created if absent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("----------------onCreateView-----------------");
		individualView = inflater.inflate(R.layout.individual_center_main_activity, null);
		/** 获取SharedPreferences */
		sharedPreferences = mContext.getSharedPreferences("config",
				mContext.MODE_PRIVATE);
		userId = sharedPreferences.getLong("userid", 0L);
		userName = sharedPreferences.getString("username", "");
		password = sharedPreferences.getString("password", "");
		token = sharedPreferences.getString("token", "");
		dbHelper = new VeldeliaDBHelper(mContext);
		userInfoDao = new UserInfoDaoImpl(dbHelper);
		serviceUtil = new DirectoryUtil((Activity) mContext);
		photoPath = serviceUtil.getInnerSdCardPath() + "/EIFamily/portraitCache/";
		File file = new File(photoPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		mClickListener = new MyClickListener();
		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.individual_center_head_portrait_btns_layout_anim);
		initPortraitViews();
		initBtnItemViews();
		// Both threads start each time the view is created; the update check is skipped whenever
		// the "callEIFamily" preference exists.
		new JsonDataThread().start();
		if (sharedPreferences.getString("callEIFamily", null) == null) {
			new CheckUpdateThread().start();
		}
		return individualView;
	};

	/**
	 * Request codes for the three stages of a portrait change: album pick, camera shot and the
	 * crop result returned by ClipActivity.
	 */
	private static final int IMAGE_CPMPLETE = 164;
	private static final int ALBUM_REQUEST_CODE = 161;
	private static final int CAMERA_REQUEST_CODE = 162;

	/**
	 * Album and camera results both go to ClipActivity with photoPath. Its result comes back under
	 * IMAGE_CPMPLETE with the cropped file path, which is uploaded and stored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only null data stops this branch; resultCode is not checked here.
		if (requestCode == ALBUM_REQUEST_CODE) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// android多媒体数据库的封装接口
			Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
			if (cursor == null) {
				return;
			}
			// 获得用户选择的图片的索引值
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			boolean found = cursor.moveToFirst() && column_index >= 0;
			// 最后根据索引值获取图片路径
			String path = found ? cursor.getString(column_index) : null;
			// The cursor is closed before the checks that may return; a missing row or column
			// leaves path null and ends here.
			cursor.close();
			if (path == null) {
				return;
			}

			Intent intent = new Intent(mContext, ClipActivity.class);
			intent.putExtra("actionType", "album");
			intent.putExtra("photoPath", photoPath);
			intent.putExtra("path", path);
			startActivityForResult(intent, IMAGE_CPMPLETE);
		} else if (requestCode == CAMERA_REQUEST_CODE) {
			// The camera wrote straight to photoPath/photoName via EXTRA_OUTPUT, so no result data
			// is read; only the name is forwarded.
			if (resultCode != Activity.RESULT_OK) return;
			Intent intent = new Intent(mContext, ClipActivity.class);
			intent.putExtra("actionType", "camera");
			intent.putExtra("photoPath", photoPath);
			intent.putExtra("photoName", photoName);
			startActivityForResult(intent, IMAGE_CPMPLETE);
		} else if (requestCode == IMAGE_CPMPLETE) {
			if (data == null) {
				System.out.println("剪裁返回空");
				return;
			}
			// "path" is the cropped image and "photoName" is the name sent with the upload.
			final String path = data.getStringExtra("path");
			data.getStringExtra("type");
			// 通过原图路径，拿到Byte数组
			final byte[] imgArr = ImageTools.convertBitmapToArr(path);
			if (imgArr == null) return;
			final String photoName = data.getStringExtra("photoName");
			// 开启线程上传
			Thread t = new Thread() {
				@Override
				public void run() {
					// 将新的头像Byte数组转成Base64字符串
					String base64 = Base64.encode(imgArr);
					// 上传新头像至服务器
					int flag = VeldeLiaWebServiceUtil.uploadPortrait(token, base64, photoName);
					if (flag == 1) {
						System.out.println("头像上传成功");
					} else {
						System.out.println("头像上传失败");
						toastString = "头像上传失败";
						handler.sendEmptyMessage(MAKE_TOAST);
						return;
					}
					// 将新的头像Byte数组存入本地数据库
					int photoId = -1;
					if (imgArr != null && imgArr.length != 0) {
						photoId = userInfoDao.insertPortrait(userId, imgArr);
					}
					// An insertPortrait result below 1 counts as failure. On success the handler
					// shows the image at path and then deletes that file.
					if (photoId < 1) {
						System.out.println("本地存入失败");
						toastString = "头像修改失败";
						handler.sendEmptyMessage(MAKE_TOAST);
					} else {
						System.out.println("本地存入成功");
						// 更改ImageView的显示图片
						Message message = handler.obtainMessage();
						message.what = UPDATE_PORTRAIT;
						message.obj = path;
						handler.sendMessage(message);
					}
				}
			};
			t.start();
		}
	}

	// 初始化萤石Sdk
	private void initEZ() {
		// Turns on SDK logging, registers the application with APP_KEY, sets both service
		// addresses and then initializes EZOpenSDK; any exception is only printed.
		Config.LOGGING = true;
		try {
			// 第一个参数是Application,第二个参数表示应用的AppKey
			EzvizAPI.init(getActivity().getApplication(), APP_KEY);
			// 设置萤石云的服务区域
			EzvizAPI.getInstance().setServerUrl(API_URL, WEB_URL);
			// EZOpenSDK初始化
			EZOpenSDK.initLib(getActivity().getApplication(), APP_KEY, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passed to both EzvizAPI.init and EZOpenSDK.initLib.
	 */
	public static String APP_KEY = "YOUR_EZVIZ_APP_KEY";

	public static String secret_Key = "YOUR_EZVIZ_SECRET_KEY";

	/**
	 * Both addresses go to setServerUrl in initEZ.
	 */
	public static String API_URL = "https://open.ys7.com"; // api的服务区域

	public static String WEB_URL = "https://auth.ys7.com"; // api的服务区域,登录时的验证服务器地址

	/**
	 * Code for the phone-state request made by openEz; REQUEST_PERMISSION_CODES below tags the
	 * startup batch.
	 */
	private static int REQUEST_PERMISSION_CODE = 2;

	/**
	 * Camera row handler. On API 23 and above it opens the SDK login page once phone state is
	 * granted; otherwise it asks for that permission and continues in onRequestPermissionsResult.
	 * Below API 23 it does nothing.
	 */
	public void openEz() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int readPhoneState = ContextCompat.checkSelfPermission(
					this.getContext(), Manifest.permission.READ_PHONE_STATE);
			int ret = PackageManager.PERMISSION_GRANTED;
			if (readPhoneState != ret) {
				requestPermissions(
						new String[] { Manifest.permission.READ_PHONE_STATE },
						REQUEST_PERMISSION_CODE);
			} else {
				initEZ();
				EZOpenSDK.getInstance().openLoginPage();
			}
		}
	}

	private static int REQUEST_PERMISSION_CODES = 5;

	/**
	 * 请求应用所需权限
	 */
	private void requestPermission() {
		// Asks for all seven permissions in one request if any of them is missing; below API 23
		// nothing is asked at run time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int ret = PackageManager.PERMISSION_GRANTED;
			int accessNetState = ContextCompat.checkSelfPermission(
					this.getContext(), Manifest.permission.ACCESS_NETWORK_STATE);
			int internet = ContextCompat.checkSelfPermission(this.getContext(),
					Manifest.permission.INTERNET);
			int accessWifiState = ContextCompat.checkSelfPermission(
					this.getContext(), Manifest.permission.ACCESS_WIFI_STATE);
			int multicastState = ContextCompat
					.checkSelfPermission(this.getContext(),
							Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
			int changeWifiState = ContextCompat.checkSelfPermission(
					this.getContext(), Manifest.permission.CHANGE_WIFI_STATE);
			int writeStorage = ContextCompat.checkSelfPermission(this.getContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int camera = ContextCompat.checkSelfPermission(this.getContext(),
					Manifest.permission.CAMERA);
			if (accessNetState != ret || internet != ret
					|| accessWifiState != ret || multicastState != ret
					|| changeWifiState != ret || writeStorage != ret || camera != ret) {
				requestPermissions(new String[] {
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_WIFI_STATE,
						Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
						Manifest.permission.CHANGE_WIFI_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA },
						REQUEST_PERMISSION_CODES);
			}
		}
	}

	/**
	 * 监听权限结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// For the startup batch, the first permission that needs a rationale shows one toast and
		// stops the loop; otherwise each denied permission shows a toast. For the phone-state
		// request, a grant initializes the SDK and opens its login page.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// APP 读写权限
		if (REQUEST_PERMISSION_CODES == requestCode) {
			for (int i = 0; i < permissions.length; i++) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& shouldShowRequestPermissionRationale(permissions[i])) {
					Toast.makeText(getContext(), "需要权限", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getContext(), "拒绝获取权限",
							Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}
		if (requestCode != REQUEST_PERMISSION_CODE) {
			return;
		}
		// API 23以上获取手机状态权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& shouldShowRequestPermissionRationale(permissions[0])) {
			Toast.makeText(getActivity(), "视频功能需要手机状态", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getActivity(), "拒绝获取手机状态", Toast.LENGTH_SHORT)
					.show();
		} else {
			initEZ();
			EZOpenSDK.getInstance().openLoginPage();
		}


	}

	/**
	 * StrictModeAPI 允许您检测我们的代码中的一些错误 例如:系统在主线程从网络下载 文件，再将该文件存储到文件系统上
	 */
	private void initPhotoError() {
		// Setting a VM policy from an empty builder replaces the default one, which on newer
		// Android rejects the file Uri that the camera option creates with Uri.fromFile.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}
	}

	@Override
	public void onDestroy() {
		// Recycles the portrait bitmap before the fragment goes away.
		ImageTools.recyleImageViewBitmap(headPortraitImg);
		super.onDestroy();
	}

	/**
	 * Rows open their activities, while the portrait and its options show or hide the mask through
	 * MANAGER_IS_SHOWN.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// 个人信息子项点击事件
			case R.id.rl_individual_center_personal_info_container:
				intent = new Intent(getActivity(), PersonalInfoActivity.class);
				startActivity(intent);
				break;
			// 设备共享子项点击事件
			case R.id.rl_individual_center_device_share_container:
				intent = new Intent();
				intent.setClass(getActivity(), ShareDeviceActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_individual_center_camera_container:
				openEz();
				break;
			// 常见问题子项点击事件
			case R.id.rl_individual_center_questions_container:
				intent = new Intent(getActivity(), VeldeLiaInstructions.class);
				startActivity(intent);
				break;
			// 设置子项点击事件
			case R.id.rl_individual_center_setting_container:
				// Records versionLast as acknowledged and hides the badge, so the badge stays off
				// until the server reports a higher version. If the check has not finished,
				// versionLast is still 0 and downloadUrl is null.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("hasCheckedVersion", versionLast);
				editor.commit();
				handler.sendEmptyMessage(SET_UPDATE_ICON_INVISIBLE);
				intent = new Intent(getActivity(), SettingsActivity.class);
				intent.putExtra("downloadUrl", downloadUrl);
				intent.putExtra("hasNewVersion", hasNewVersion);
				startActivity(intent);
				break;
			// 弹出遮罩层以及头像操作选项点击事件
			case R.id.iv_individual_center_head_portrait_img_inner:
				// A second tap hides the options in the same way the mask and the cancel option
				// do.
				if (!isShown) {
					ll_btns.setVisibility(View.VISIBLE);
					ll_btns.startAnimation(animation);
					rlMask.setVisibility(View.VISIBLE);
					isShown = true;
				} else {
					handler.sendEmptyMessage(MANAGER_IS_SHOWN);
				}
				break;
			// 关闭遮罩层点击事件
			case R.id.rl_individual_center_bg_mask:
				handler.sendEmptyMessage(MANAGER_IS_SHOWN);
				break;
			case R.id.ll_individual_center_cancel_select:
				handler.sendEmptyMessage(MANAGER_IS_SHOWN);
				break;
			case R.id.ll_individual_center_open_camera:

				handler.sendEmptyMessage(MANAGER_IS_SHOWN);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Names the shot with the current time in milliseconds plus ".png" and keeps it in
				// photoName for the camera result.
				photoName = String.valueOf(System.currentTimeMillis()) + ".png";
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(photoPath, photoName)));
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
				break;
			case R.id.ll_individual_center_open_photos_album:
				handler.sendEmptyMessage(MANAGER_IS_SHOWN);
				// A picked image returns a content Uri, which onActivityResult resolves to a file
				// path.
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, ALBUM_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created at field initialization, so it is bound to the looper of the thread that constructs
	 * the fragment; worker threads post codes here to update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MANAGER_IS_SHOWN:
				ll_btns.setVisibility(View.GONE);
				rlMask.setVisibility(View.GONE);
				isShown = false;
				break;
			case MAKE_TOAST:
				Toast.makeText(getActivity(),
						toastString,
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_PORTRAIT:
				managerImgDim(true);
				// msg.obj carries the image path. The old bitmap is recycled before the new one is
				// set, and the file is deleted after loading because the database already holds
				// its bytes.
				String loadPath = msg.obj.toString();
				ImageTools.recyleImageViewBitmap(headPortraitImg);
				headPortraitImg
						.setImageBitmap(ImageTools.getLocalImage(loadPath));
				// 删除上传的临时文件
				File file = new File(loadPath);
				if (file.exists()) {
					System.out.println("删除临时头像文件");
					file.delete();
				}
				break;
			case SET_UPDATE_ICON_VISIBLE:
				updateIcon.setVisibility(View.VISIBLE);
				break;
			// INVISIBLE keeps the badge's space in the layout, unlike GONE.
			case SET_UPDATE_ICON_INVISIBLE:
				updateIcon.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		};
	};
}
