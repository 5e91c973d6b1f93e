/*
 * Drives the home page's personal-centre tab and the screens it opens: personal info, password
 * change, settings, feedback, device associations, sharing, portrait capture and the camera row.
 * These run against a cloud server started once for the class. Most tests first call openTab. It
 * grants the startup permissions, writes a logged-in user 1001 into the config preferences and the
 * user table, opens the home page on the tab, and waits for the cloud profile to sync. Each test
 * reloads the cloud state first and resets the database afterwards. A screen is usually opened
 * from the Intent the previous screen started, so its extras are exercised too.
 */
package com.veldelia.android.individual;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelia.android.StandIns;
import com.veldelia.android.activity.R;
import com.veldelia.android.activity.VeldeLiaAboutUs;
import com.veldelia.android.activity.VeldeLiaHomePage;
import com.veldelia.android.activity.VeldeLiaInstructions;
import com.veldelia.android.activity.VeldeLiaWelcome;
import com.veldelia.android.database.bean.UserInfo;
import com.veldelia.android.database.dao.VeldeliaDBHelper;
import com.veldelia.android.database.dao.impl.DeviceInfoDaoImpl;
import com.veldelia.android.database.dao.impl.UserInfoDaoImpl;
import com.veldelia.android.individual.personal.ModifyPasswordActivity;
import com.veldelia.android.individual.personal.PersonalInfoActivity;
import com.veldelia.android.individual.protrait.ClipActivity;
import com.veldelia.android.individual.settings.AssociateStatusActivity;
import com.veldelia.android.individual.settings.FeedbackActivity;
import com.veldelia.android.individual.settings.SetAssociationActivity;
import com.veldelia.android.individual.settings.SettingsActivity;
import com.veldelia.android.individual.share.ShareDeviceActivity;
import com.veldelia.android.utils.CheckPasswordUtil;
import com.veldelia.android.utils.VeldeLiaWebServiceUtil;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
	private static CloudServer cloud;
	private VeldeLiaHomePage home;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void reset() throws Exception {
		cloud.state().reload();
	}

	@After
	public void resetDatabase() throws Exception {
		StandIns.resetDatabase();
	}

	/**
	 * Polls up to 100 times, each time sleeping 50 ms and advancing the main looper 50 ms, about 5
	 * seconds in all. The last check is asserted so that a timeout fails.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static UserInfoDaoImpl users() {
		return new UserInfoDaoImpl(VeldeliaDBHelper.getInstance(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Scans the whole log and keeps the latest call with this op, or null if there is none.
	 * Repeated operations are therefore checked by their newest parameters.
	 */
	private static CloudState.Call last(String op) {
		CloudState.Call found = null;
		for (CloudState.Call call : cloud.state().log()) {
			found = op.equals(call.op) ? call : found;
		}
		return found;
	}

	/**
	 * Pops the next started activity and fails unless it targets the expected class. Returning the
	 * Intent lets the test open that screen with the same extras.
	 */
	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Draining the main looper after the click runs whatever the click posted before the test
	 * asserts.
	 */
	private static void click(View view) {
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	/**
	 * Resolves an id inside an activity, a dialog, or a plain view such as an adapter row.
	 */
	private static View find(Object screen, int id) {
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	private static String text(Object screen, int id) {
		return ((TextView) find(screen, id)).getText().toString();
	}

	private static void type(Object screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	/**
	 * Encodes a blank bitmap of the given size as PNG. Portrait tests tell images apart by width:
	 * 40 from the cloud, 64 from the album, 300 after clipping.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** demo logged in as the login screen leaves it, startup permissions granted, the personal tab open and synced. */
	private void openTab() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_NETWORK_STATE);
		// The token is built with GetToken from name, password and id, matching what a login
		// stores.
		config().edit().putLong("userid", 1001).putString("username", "demo").putString("password", "Demo@2024")
				.putString("token", VeldeLiaWebServiceUtil.GetToken("demo", "Demo@2024", 1001)).commit();
		users().insertUserInfo(new UserInfo(1001, "demo", "Demo@2024", null));
		home = open(VeldeLiaHomePage.class, new Intent());
		click(home, R.id.news_layout);
		// The phone number appearing in the local user row marks the end of the tab's profile
		// sync.
		waitFor(() -> "13800000000".equals(users().query(1001).getPhoneNum()));
	}

	/**
	 * Finds the tab among the home page's fragments, or returns null if it is not attached. Tests
	 * call its permission callback directly on it.
	 */
	private IndividualCenterFragment tab() {
		for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof IndividualCenterFragment) {
				return (IndividualCenterFragment) fragment;
			}
		}
		return null;
	}

	/**
	 * Reads the width of the bitmap shown as the portrait. The cast fails if the image view holds
	 * any other drawable.
	 */
	private int portraitWidth() {
		return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_individual_center_head_portrait_img_inner)).getDrawable())
				.getBitmap().getWidth();
	}

	private SettingsActivity openSettings() throws Exception {
		openTab();
		click(home, R.id.rl_individual_center_setting_container);
		return open(SettingsActivity.class, next(home, SettingsActivity.class));
	}

	@Test
	public void tabShowsNameVersionAndTheCloudProfileWithItsPortrait() throws Exception {
		// Uploading a 40×30 portrait first makes the tab fetch it. The test then expects it stored
		// in the user table, the cache file gone and the shown bitmap 40 wide.
		assertEquals(1, VeldeLiaWebServiceUtil.uploadPortrait(VeldeLiaWebServiceUtil.GetToken("demo", "Demo@2024", 1001),
				Base64.encode(png(40, 30)), "cloud.png"));
		openTab();
		assertEquals("demo", text(home, R.id.tv_individual_center_user_name));
		assertEquals("1.0", text(home, R.id.tv_individual_center_version_info));
		UserInfo info = users().query(1001);
		assertEquals(1, info.getGender());
		assertEquals("1990-01-01", info.getBirthday());
		File cached = new File(Environment.getExternalStorageDirectory(), "EIFamily/portraitCache/cloud.png");
		waitFor(() -> users().getPortrait(1001) != null && !cached.exists());
		assertEquals(40, portraitWidth());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.individual_center_setting_update_icon).getVisibility());

		// Request code 5 with the camera permission denied must produce the refusal toast.
		tab().onRequestPermissionsResult(5, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("拒绝获取权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personalInfoChangesGenderBirthdayAndBindsANewPhoneWithTheCode() throws Exception {
		openTab();
		click(home, R.id.rl_individual_center_personal_info_container);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, next(home, PersonalInfoActivity.class));
		assertEquals("用户名：demo", text(info, R.id.tv_personal_info_activity_userName_text));
		assertEquals("性别：男", text(info, R.id.tv_personal_info_activity_gender_text));
		assertEquals("生日：1990-01-01", text(info, R.id.tv_personal_info_activity_birthday_text));
		assertEquals("绑定手机：138****0000", text(info, R.id.tv_personal_info_activity_mobilePhone_text));

		// Picking female updates the label, stores gender 0 locally, and sends female to the
		// cloud.
		click(info, R.id.rl_personal_info_activity_gender_container);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_personal_info_activity_genderDialog_female));
		waitFor(() -> "性别：女".equals(text(info, R.id.tv_personal_info_activity_gender_text)));
		assertEquals(0, users().query(1001).getGender());
		assertEquals("female", last("modifyPersonalInfo").params.get("gender"));

		click(info, R.id.rl_personal_info_activity_birthday_container);
		Dialog birthday = ShadowDialog.getLatestDialog();
		((DatePicker) birthday.findViewById(R.id.dp_personal_info_activity_birthday_dialog_picker)).updateDate(2000, 4, 6);
		click(birthday.findViewById(R.id.btn_personal_info_activity_birthday_dialog_ok));
		waitFor(() -> "生日：2000-05-06".equals(text(info, R.id.tv_personal_info_activity_birthday_text)));
		assertEquals("2000-05-06", users().query(1001).getBirthday());
		// The birthday update's cloud call still carries gender female, so it sends the current
		// gender along with the date.
		assertEquals("female", last("modifyPersonalInfo").params.get("gender"));

		click(info, R.id.rl_personal_info_activity_mobilePhone_container);
		Dialog phone = ShadowDialog.getLatestDialog();
		// The OK button checks in order: missing code, missing new number, then the cloud's
		// verification failure for the typed code.
		click(phone.findViewById(R.id.btn_personal_info_bindPhone_dialog_ok));
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et_personal_info_bindPhone_dialog_verifyCode, "123456");
		click(phone.findViewById(R.id.btn_personal_info_bindPhone_dialog_ok));
		assertEquals("请填写新手机号", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et_personal_info_bindPhone_dialog_newPhoneNum, "13900000000");
		click(phone.findViewById(R.id.btn_personal_info_bindPhone_dialog_ok));
		assertEquals("校验失败", ShadowToast.getTextOfLatestToast());
		// Two quick taps on get-code: the second must be refused with the 30 second wait toast.
		click(phone.findViewById(R.id.tv_personal_info_bindPhone_dialog_getVerifyCode_btn));
		click(phone.findViewById(R.id.tv_personal_info_bindPhone_dialog_getVerifyCode_btn));
		waitForToast("请30秒后再次获取");
		// Keeps pressing OK until a press raises no toast at once, meaning the local checks pass.
		// The cloud then refuses this number with the already-exists toast.
		waitFor(() -> {
			ShadowToast.reset();
			click(phone.findViewById(R.id.btn_personal_info_bindPhone_dialog_ok));
			return ShadowToast.getTextOfLatestToast() == null;
		});
		waitForToast("手机号已存在");
		type(phone, R.id.et_personal_info_bindPhone_dialog_newPhoneNum, "13811112222");
		click(phone.findViewById(R.id.btn_personal_info_bindPhone_dialog_ok));
		waitFor(() -> !phone.isShowing());
		// The number is shown masked, keeping its first three and last four digits.
		assertEquals("绑定手机：138****2222", text(info, R.id.tv_personal_info_activity_mobilePhone_text));
		assertEquals("13811112222", users().query(1001).getPhoneNum());

		click(info, R.id.rl_personal_info_activity_code_container);
		assertEquals(1001, next(info, ModifyPasswordActivity.class).getLongExtra("userId", 0));

		// Userid 9999 is unknown to the cloud, so both the gender update and the code request end
		// in failure toasts.
		config().edit().putLong("userid", 9999).commit();
		PersonalInfoActivity stranger = open(PersonalInfoActivity.class, new Intent());
		click(stranger, R.id.rl_personal_info_activity_gender_container);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_personal_info_activity_genderDialog_male));
		waitForToast("更新失败");
		click(stranger, R.id.rl_personal_info_activity_mobilePhone_container);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_personal_info_bindPhone_dialog_getVerifyCode_btn));
		waitForToast("获取失败");
	}

	@Test
	public void passwordClassesLengthFirstThenDigitUpperLowerAndSpecial() {
		// The 7-character string returns 2, so length is judged first. Each 8-character string
		// that lacks one of digit, upper, lower or special returns 3. One string with all four
		// classes returns 1.
		assertEquals("2", CheckPasswordUtil.isStrongPwd("Ab1!xyz"));
		for (String weak : new String[] { "abcdef1!", "ABCDEF1!", "Abcdefg!", "Abcdefg1" }) {
			assertEquals(weak, "3", CheckPasswordUtil.isStrongPwd(weak));
		}
		assertEquals("1", CheckPasswordUtil.isStrongPwd("Abcdef1!"));
	}

	private static void changePassword(ModifyPasswordActivity screen, String old, String now, String toast) throws Exception {
		type(screen, R.id.et_modify_password_activity_old_password_content, old);
		type(screen, R.id.et_modify_password_activity_new_password_content, now);
		click(screen, R.id.modify_password_activity_confirm);
		waitForToast(toast);
	}

	@Test
	public void passwordChangeRefusesShortWeakAndWrongOldThenStoresTheNewOne() throws Exception {
		// The screen takes the user id from its userId extra, and the stored password is what the
		// old-password check compares against.
		config().edit().putString("token", "").putString("password", "Demo@2024").commit();
		users().insertUserInfo(new UserInfo(1001, "demo", "Demo@2024", null));
		Intent intent = new Intent().putExtra("userId", 1001L);
		ModifyPasswordActivity screen = open(ModifyPasswordActivity.class, intent);
		// The refusals come in order: empty fields, length under 8, missing character classes,
		// wrong old password, then success, which finishes the screen.
		changePassword(screen, "", "", "请输入内容");
		changePassword(screen, "Demo@2024", "Ab1!", "密码不能小于8位");
		changePassword(screen, "Demo@2024", "abcdefg1", "密码应由数字、大小写字母与特殊字符组成");
		changePassword(screen, "wrong", "New@20245", "旧密码输入错误");
		changePassword(screen, "Demo@2024", "New@20245", "修改成功");
		assertTrue(screen.isFinishing());
		// Preferences keep the digest of the new password, and the cloud now accepts the new
		// password for user 1001.
		assertEquals(CheckPasswordUtil.digest("New@20245"), config().getString("password", null));
		assertEquals(1001, VeldeLiaWebServiceUtil.checkAccountPassword("demo", "New@20245"));

		// For user 9999 the change fails with the retry toast, even though the new password passes
		// every local check.
		changePassword(open(ModifyPasswordActivity.class, new Intent().putExtra("userId", 9999L)), "x", "New@20245",
				"修改失败，亲稍后重试");
	}

	@Test
	public void settingsOpensQuestionsAboutUpdateAndRunsCalibrationAndDeleteAll() throws Exception {
		// Publishing version 2 makes the tab show the update dot. Opening settings hides the dot,
		// records 2 as hasCheckedVersion, and passes hasNewVersion and the APK download URL along.
		cloud.state().publishVersion(2, "2.0");
		openTab();
		View dot = home.findViewById(R.id.individual_center_setting_update_icon);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		click(home, R.id.rl_individual_center_questions_container);
		open(VeldeLiaInstructions.class, next(home, VeldeLiaInstructions.class));
		click(home, R.id.rl_individual_center_setting_container);
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertEquals(2, config().getInt("hasCheckedVersion", 0));
		Intent intent = next(home, SettingsActivity.class);
		assertTrue(intent.getBooleanExtra("hasNewVersion", false));
		assertTrue(intent.getStringExtra("downloadUrl").endsWith("/files/app/eifamily_V2.0.apk"));

		SettingsActivity settings = open(SettingsActivity.class, intent);
		TextView tips = (TextView) settings.findViewById(R.id.tv_settings_activity_software_update_tips);
		assertEquals("有新版本，请更新", tips.getText());
		// A new version shows its tip text in red.
		assertEquals(Color.RED, tips.getCurrentTextColor());
		click(settings, R.id.rl_settings_activity_questions_container);
		next(settings, VeldeLiaInstructions.class);
		click(settings, R.id.rl_settings_activity_about_us_container);
		assertFalse(open(VeldeLiaAboutUs.class, next(settings, VeldeLiaAboutUs.class)).isFinishing());

		click(settings, R.id.rl_settings_activity_software_update_container);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否立即下载更新？", shadowOf(update).getMessage());
		// Accepting the dialog downloads the APK and then starts an ACTION_VIEW install intent
		// with the package-archive MIME type. The test polls because the install intent does not
		// start immediately.
		click(update.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The calibration and delete-all dialogs reuse the update dialog's tip and OK ids.
		click(settings, R.id.rl_settings_activity_calibration_container);
		Dialog calibrate = ShadowDialog.getLatestDialog();
		assertEquals("是否执行一键校准命令？", text(calibrate, R.id.tv_settings_activity_software_update_dialog_tips));
		click(calibrate.findViewById(R.id.btn_settings_activity_software_update_dialog_ok));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		click(settings, R.id.personal_info_activity_setting_delete_btn);
		Dialog delete = ShadowDialog.getLatestDialog();
		assertEquals("是否删除所有设备？", text(delete, R.id.tv_settings_activity_software_update_dialog_tips));
		click(delete.findViewById(R.id.btn_settings_activity_software_update_dialog_ok));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After delete-all, the cloud's equipment list for user 1001 is empty.
		assertEquals("{\"Table\":[]}", VeldeLiaWebServiceUtil.GetEquipmentInfo_New("", 1001));
	}

	@Test
	public void logoutForgetsTheUserAndTheLauncherShowsTheLoginFormAgain() throws Exception {
		SettingsActivity settings = openSettings();
		click(settings, R.id.personal_info_activity_setting_exit_btn);
		Intent welcome = next(settings, VeldeLiaWelcome.class);
		// The welcome screen is started in a new, cleared task, and the stored user id and name
		// are removed.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
		assertEquals(0, config().getLong("userid", 0));
		assertNull(config().getString("username", null));
		assertEquals("1", last("deleteClientId").reply);
		// Drains every started service, keeping the last one, which must be the unsubscribe
		// request.
		Intent service, unsubscribe = null;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			unsubscribe = service;
		}
		assertEquals("com.veldelia.android.eipush.UNSUBSCRIBE", unsubscribe.getAction());
		// With no stored user, the welcome screen stays open and shows the login form.
		VeldeLiaWelcome form = open(VeldeLiaWelcome.class, welcome);
		assertFalse(form.isFinishing());
		assertNotNull(form.findViewById(R.id.et_welcome_account));
	}

	@Test
	public void feedbackRefusesEmptySendsWithThePhoneAndDialsService() throws Exception {
		SettingsActivity settings = openSettings();
		click(settings, R.id.rl_settings_activity_contract_container);
		FeedbackActivity feedback = open(FeedbackActivity.class, next(settings, FeedbackActivity.class));
		click(feedback, R.id.setting_activity_feedback_submit_btn);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_settings_feedback_content, "报警声音太小");
		// The counter shows characters typed against a limit of 200.
		assertEquals("6/200", text(feedback, R.id.tv_setting_activity_feedback_words_count));
		click(feedback, R.id.setting_activity_feedback_submit_btn);
		waitForToast("提交成功");
		assertEquals("", text(feedback, R.id.et_settings_feedback_content));
		CloudState.Call sent = last("feedBack");
		assertEquals("报警声音太小", sent.params.get("feedBack"));
		// The phone number sent with the feedback is the one synced into the user profile.
		assertEquals("13800000000", sent.params.get("telephoneNum"));
		waitFor(() -> last("autoSMSReply") != null);

		View submit = feedback.findViewById(R.id.setting_activity_feedback_submit_btn);
		ViewGroup form = (ViewGroup) submit.getParent();
		// The dial control is reached by position, as the view right after the submit button in
		// the same parent.
		click(form.getChildAt(form.indexOfChild(submit) + 1));
		Intent dial = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:5550100"), dial.getData());
	}

	@Test
	public void associationsListRemoveAndJoinTwoMethaneDetectors() throws Exception {
		// Before any user is set up, the methane list on the association screen is empty.
		assertEquals(0, ((ListView) open(SetAssociationActivity.class, new Intent())
				.findViewById(R.id.lv_deviceAssociated_activity_devices_list)).getCount());
		// Adds a second methane detector in the cloud. After the settings sync, five devices for
		// user 1001 exist locally.
		assertEquals(1, VeldeLiaWebServiceUtil.addEquipment("", 1001, "040000000002", "甲烷气体探测器", "书房", "C8:93:46:00:00:01"));
		SettingsActivity settings = openSettings();
		waitFor(() -> new DeviceInfoDaoImpl(VeldeliaDBHelper.getInstance(home)).queryAll("1001").size() == 5);
		click(settings, R.id.rl_settings_activity_associated_container);
		AssociateStatusActivity status = open(AssociateStatusActivity.class, next(settings, AssociateStatusActivity.class));
		ListView groups = (ListView) status.findViewById(R.id.slv_associatedStatus_listview);
		waitFor(() -> groups.getAdapter().getCount() == 1);
		View row = groups.getAdapter().getView(0, null, groups);
		// A group row joins its devices as name(id) with " ; " between them.
		assertEquals("卧室(030000000001) ; 厨房(040000000001)", text(row, R.id.tv_association_status_activity_item_info));

		click(status, R.id.tv_associatedStatusd_activity_head_add);
		Intent add = next(status, SetAssociationActivity.class);
		// Associating with a single selected row is refused.
		SetAssociationActivity set = associate(add, 0);
		assertEquals("请选择至少两个设备", ShadowToast.getTextOfLatestToast());
		ListView methane = (ListView) set.findViewById(R.id.lv_deviceAssociated_activity_devices_list);
		View selected = methane.getChildAt(0), other = methane.getChildAt(1);
		// The selected row is grey and others white. Reusing the selected row's view for position
		// 1 turns it white, and reusing the other view for position 0 turns it grey, so recycled
		// views take their colour from their position.
		assertEquals(Color.parseColor("#B6B6B6"), color(selected));
		assertEquals(Color.WHITE, color(methane.getAdapter().getView(1, selected, methane)));
		assertEquals(Color.parseColor("#B6B6B6"), color(methane.getAdapter().getView(0, other, methane)));
		// 040000000001 is already in a group, so joining both detectors is refused by name and the
		// screen stays open.
		set = associate(add, 0, 1);
		assertEquals("040000000001已关联，不可添加新关联关系", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());

		// Tapping the hidden section deletes the existing group. The same two detectors can then
		// be joined, which finishes the screen with result code 1.
		click(row.findViewById(R.id.ll_association_status_item_hidden_section));
		waitForToast("删除成功");
		assertEquals(0, groups.getAdapter().getCount());
		set = associate(add, 0, 1);
		waitForToast("关联成功");
		assertTrue(set.isFinishing());
		assertEquals(1, shadowOf(set).getResultCode());
		// Feeding result 1 back to the status screen makes it reload, showing only the new group.
		shadowOf(status).receiveResult(add, 1, null);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, groups.getAdapter().getCount());
		String joined = "厨房(040000000001) ; 书房(040000000002)";
		assertEquals(joined, text(groups.getAdapter().getView(0, null, groups), R.id.tv_association_status_activity_item_info));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) status.findViewById(R.id.association_status_swipe_container);
		// onRefresh sets refreshing at once and clears it when the reload ends. A group removed
		// straight through the web service vanishes on the next refresh.
		status.onRefresh();
		assertTrue(swipe.isRefreshing());
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(joined, text(groups.getAdapter().getView(0, null, groups), R.id.tv_association_status_activity_item_info));
		int id = new JSONObject(VeldeLiaWebServiceUtil.getAssociation("", 1001)).getJSONArray("Table").getJSONObject(0).getInt("id");
		assertEquals(1, VeldeLiaWebServiceUtil.removeAssociation("", id, 1001));
		status.onRefresh();
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(0, groups.getAdapter().getCount());
	}

	/**
	 * Returns the row background colour; the cast fails if the background is not a ColorDrawable.
	 */
	private static int color(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void associationRowsTappedOneAfterTheOtherEachRemoveTheirOwnGroup() throws Exception {
		// Seeds one more group through the web service, after which the list shows two rows.
		assertEquals(2, VeldeLiaWebServiceUtil.setAssociation("", 1001, "050000000001;020000000001"));
		config().edit().putLong("userid", 1001).putString("token", "").commit();
		AssociateStatusActivity status = open(AssociateStatusActivity.class, new Intent());
		ListView groups = (ListView) status.findViewById(R.id.slv_associatedStatus_listview);
		waitFor(() -> groups.getAdapter().getCount() == 2);
		// Both row views are built while two rows exist. The second view must still remove its own
		// group after the first removal has shifted the positions.
		View first = groups.getAdapter().getView(0, null, groups), second = groups.getAdapter().getView(1, null, groups);
		click(first.findViewById(R.id.ll_association_status_item_hidden_section));
		waitFor(() -> groups.getAdapter().getCount() == 1);
		click(second.findViewById(R.id.ll_association_status_item_hidden_section));
		waitFor(() -> groups.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("{\"Table\":[]}", VeldeLiaWebServiceUtil.getAssociation("", 1001));
	}

	/**
	 * Opens the association screen and idles so the methane list loads exactly two rows. It then
	 * taps the given rows in order and presses associate.
	 */
	private static SetAssociationActivity associate(Intent intent, int... rows) {
		SetAssociationActivity set = open(SetAssociationActivity.class, intent);
		ListView methane = (ListView) set.findViewById(R.id.lv_deviceAssociated_activity_devices_list);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, methane.getAdapter().getCount());
		for (int row : rows) {
			shadowOf(methane).performItemClick(row);
		}
		click(set, R.id.deviceAssociated_activity_associate_btn);
		return set;
	}

	@Test
	public void sharingListsSharesToAUserNameAndStops() throws Exception {
		openTab();
		click(home, R.id.rl_individual_center_device_share_container);
		ShareDeviceActivity share = open(ShareDeviceActivity.class, next(home, ShareDeviceActivity.class));
		ListView list = (ListView) share.findViewById(R.id.lv_share_device_list);
		// The cloud state starts with one share, to friend.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("friend", text(row, R.id.tv_share_device_item_name));
		click(row.findViewById(R.id.btn_share_device_item_stop));
		waitForToast("已取消共享");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("{\"Table\":[]}", VeldeLiaWebServiceUtil.getSharedList("", 1001));

		// Sharing to an unknown user name fails. Sharing to friend succeeds and brings the share
		// back into the list.
		type(share, R.id.et_share_device_user_name, "nobody");
		click(share, R.id.btn_share_device_share);
		waitForToast("共享失败");
		type(share, R.id.et_share_device_user_name, "friend");
		click(share, R.id.btn_share_device_share);
		waitForToast("共享成功");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("friend", text(list.getAdapter().getView(0, null, list), R.id.tv_share_device_item_name));
	}

	/** The media provider Robolectric lacks: files scanned keep their file Uri, a picked image answers its path (none picked: no row). */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set the pick result before the provider is queried. Null makes
		 * the query return an empty cursor.
		 */
		static String picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Uses the requested columns and puts the picked path in the first one.
			MatrixCursor cursor = new MatrixCursor(columns);
			if (picked != null) {
				cursor.addRow(new Object[] { picked });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void portraitFromCameraOrAlbumIsClippedUploadedStoredAndShown() throws Exception {
		// Registers Media under the MediaStore authority so the app's media calls reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		openTab();
		View buttons = home.findViewById(R.id.rl_individual_center_head_portrait_btns_container);
		click(home, R.id.iv_individual_center_head_portrait_img_inner);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		click(home, R.id.rl_individual_center_bg_mask);
		assertEquals(View.GONE, buttons.getVisibility());
		click(home, R.id.iv_individual_center_head_portrait_img_inner);
		click(home, R.id.ll_individual_center_open_camera);
		assertEquals(View.GONE, buttons.getVisibility());
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result starts no clip screen.
		shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).peekNextStartedActivity());
		click(home, R.id.iv_individual_center_head_portrait_img_inner);
		click(home, R.id.ll_individual_center_open_camera);
		camera = shadowOf(home).getNextStartedActivity();
		// The photo file comes from EXTRA_OUTPUT. The clip screen receives its name with
		// actionType camera.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Intent clip = next(home, ClipActivity.class);
		assertEquals("camera", clip.getStringExtra("actionType"));
		assertEquals(photo.getName(), clip.getStringExtra("photoName"));

		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(album);
		out.write(png(64, 48));
		out.close();
		// With nothing picked, the cursor has no row, so the album result is ignored and no clip
		// screen starts.
		Media.picked = null;
		click(home, R.id.iv_individual_center_head_portrait_img_inner);
		click(home, R.id.ll_individual_center_open_photos_album);
		Intent pick = shadowOf(home).getNextStartedActivity();
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertNull(shadowOf(home).peekNextStartedActivity());
		Media.picked = album.getPath();
		click(home, R.id.iv_individual_center_head_portrait_img_inner);
		click(home, R.id.ll_individual_center_open_photos_album);
		pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		clip = next(home, ClipActivity.class);
		assertEquals(album.getPath(), clip.getStringExtra("path"));
		// Pressing OK writes the clipped image and returns its path and photo name in the result
		// intent.
		ClipActivity clipper = open(ClipActivity.class, clip);
		click(clipper, R.id.btn_clip_ok);
		Intent clipped = shadowOf(clipper).getResultIntent();
		File portrait = new File(clipped.getStringExtra("path"));
		assertTrue(portrait.exists());
		shadowOf(home).receiveResult(clip, Activity.RESULT_OK, clipped);
		// Once the upload finishes, the portrait is stored in the user table and the clipped file
		// is deleted. The album original is kept, the upload is named with the photo name, and the
		// shown bitmap is 300 wide.
		waitFor(() -> users().getPortrait(1001) != null && !portrait.exists());
		assertTrue(album.exists());
		assertEquals(clipped.getStringExtra("photoName"), last("UploadFile").params.get("fileName"));
		assertEquals(300, portraitWidth());
	}

	@Test
	public void cameraRowLogsIntoTheEzvizSdkOnceThePhoneStateIsGranted() throws Exception {
		openTab();
		click(home, R.id.rl_individual_center_camera_container);
		// The first tap only asks for READ_PHONE_STATE. A denial with request code 2 gives the
		// refusal toast.
		String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
		tab().onRequestPermissionsResult(2, asked, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("拒绝获取手机状态", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		click(home, R.id.rl_individual_center_camera_container);
		// After the permission is granted, a tap opens the EZOpenSDK login page with the tab's
		// APP_KEY set on EzvizAPI.
		assertTrue(EZOpenSDK.getInstance().loginPageOpened);
		assertEquals(IndividualCenterFragment.APP_KEY, EzvizAPI.getInstance().appKey);
	}
}
