package com.veldelia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelia.android.StandIns;
import com.veldelia.stubs.cloud.CloudServer;
import com.veldelia.stubs.cloud.CloudState;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the camera-cloud calls rest on: the signature over the sorted entries, numeric pages for cameraList. */
@RunWith(RobolectricTestRunner.class)
public class VeldeliaYSCameralUtilsTest {
	private static CloudServer cloud;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandIns.startCloud();
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Test
	public void signsSortedEntriesWithMethodTimeAndSecret() throws Exception {
		cloud.state().reload();
		long from = System.currentTimeMillis() / 1000;
		VeldeliaYSCameralUtils.getCameraInfo("at.demo", "D00000001");
		long to = System.currentTimeMillis() / 1000;
		CloudState.Call call = cloud.state().log().get(0);
		boolean signed = false;
		for (long t = from; t <= to; t++) {
			signed |= DigestUtils.md5Hex("accessToken:at.demo,deviceSerial:D00000001,method:camera/getCameraInfo,time:" + t
					+ ",secret:YOUR_APP_SECRET").toUpperCase().equals(call.params.get("sign"));
		}
		assertTrue(signed);
		assertNull(VeldeliaYSCameralUtils.getCameraList("at.demo", "ten", "0"));
		assertEquals(1, cloud.state().log().size());
	}
}
