package com.videogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.videogo.realplay.RealPlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Camera live view, which nothing starts (no extras): playback of serial "" is requested from the EZVIZ stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowViewTest {

	@Test
	public void startsLivePlayOnCreate() {
		VideoShowView view = Robolectric.buildActivity(VideoShowView.class).setup().get();
		RealPlayerHelper helper = RealPlayerHelper.getInstance(RuntimeEnvironment.getApplication());
		assertSame(view, helper.manager.context);
		assertEquals("", helper.serial);
	}
}
