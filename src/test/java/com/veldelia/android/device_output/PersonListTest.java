/*
 * Tests for PersonListActivity, a device's contact list. Contacts are added, edited and deleted
 * through a dialog form, and each change is expected on the cloud. The second test stops the cloud
 * server to check failure toasts and an empty list, then starts a new one.
 */
package com.veldelia.android.device_output;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veldelia.android.StandIns;
import com.veldelia.android.activity.R;
import com.veldelia.android.device_output.activity.PersonListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonListTest extends ScreenTest {

	private static int count(PersonListActivity screen) {
		return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
	}

	/**
	 * With no convertView and the list as parent, each call builds a fresh row that reflects the
	 * adapter's current data.
	 */
	private static View row(PersonListActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Fills the latest dialog's name and phone and presses OK. The form is returned so callers can
	 * check whether it closed.
	 */
	private static Dialog fill(String name, String phone) {
		Dialog form = dialog();
		((EditText) form.findViewById(R.id.tv_dev_output_v2_setting_person_name_dialog_content)).setText(name);
		((EditText) form.findViewById(R.id.tv_dev_output_v2_setting_person_phone_dialog_content)).setText(phone);
		click(form, R.id.dev_output_v2_setting_person_dialog_ok);
		return form;
	}

	@Test
	public void contactsAreAddedEditedAndDeletedOnTheCloud() throws Exception {
		PersonListActivity screen = start(PersonListActivity.class, "devId", PROPANE);
		assertEquals("联系人列表", text(screen, R.id.header_text));
		assertEquals("张三", text(row(screen, 0), R.id.tv_personname));
		click(screen, R.id.header_btn_right);
		// An empty name is expected to be refused. After a pause the form is still open and no
		// add_person_to_device call is logged.
		Dialog form = fill("", "13800000003");
		Thread.sleep(300);
		idle();
		assertTrue(form.isShowing());
		assertNull(last("add_person_to_device"));
		fill("王五", "13800000003");
		until(() -> count(screen) == 2);
		assertEquals("添加成功", toast());

		// The edit button of the new row is expected to open the form prefilled with that
		// contact's name.
		click(row(screen, 1), R.id.item_right_lay_other);
		assertEquals("王五", text(dialog(), R.id.tv_dev_output_v2_setting_person_name_dialog_content));
		fill("王六", "13800000004");
		until(() -> text(row(screen, 1), R.id.tv_personname).equals("王六"));
		assertEquals("修改成功", toast());

		click(row(screen, 0), R.id.item_right_lay_delete);
		assertEquals("删除成功", toast());
		assertEquals(1, count(screen));
		// Deleting row 0 is expected to send that contact's phone number to the cloud.
		assertEquals("13800000001", last("delete_person_to_device").get("person_phone"));
	}

	@Test
	public void noReplyOrNoContactsShowEmptyWithoutCrash() throws Exception {
		PersonListActivity screen = start(PersonListActivity.class, "devId", PROPANE);
		// With the server stopped every request fails. The finally block puts a new server in the
		// shared field so that later checks and stopCloud still have one.
		cloud.stop();
		try {
			click(row(screen, 0), R.id.item_right_lay_delete);
			assertEquals("删除失败", toast());
			click(screen, R.id.header_btn_right);
			Dialog form = fill("王五", "13800000003");
			until(() -> "添加失败".equals(toast()));
			// A failed add is expected to close the form anyway.
			assertFalse(form.isShowing());
			// A screen opened with no server reply is expected to show an empty list.
			assertEquals(0, count(start(PersonListActivity.class, "devId", PROPANE)));
		} finally {
			cloud = StandIns.startCloud();
		}
		// REPEATER has no contacts in the cloud data, so its list is expected to be empty even
		// with the server running.
		assertEquals(0, count(start(PersonListActivity.class, "devId", REPEATER)));
	}
}
