/*
 * Drives WaitingDialogTool through three outcomes under Robolectric: a send that fails, a send
 * whose status query succeeds, and a send whose queries keep failing until the query deadline.
 * Each test builds the tool with callbacks that log events into a shared list. It then waits on
 * that list and checks the toast text and whether the dialog is still showing.
 */
package com.veldelia.android.device_output;

import static com.veldelia.android.device_output.ScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.veldelia.android.device_output.util.WaitingDialogTool;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitingDialogToolTest {
	/**
	 * A copy-on-write list lets the callbacks append while the test thread reads, compares or
	 * indexes the list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	/**
	 * sent and verified are the codes that sendCommand and queryStatus return. The maps key the
	 * toast text by those codes, so sent 0 selects the send-failure text, and verified 0 or 1
	 * selects the query failure or success text.
	 */
	private void run(final int sent, final int verified) {
		HashMap<Integer, String> sendTexts = new HashMap<Integer, String>(), queryTexts = new HashMap<Integer, String>();
		sendTexts.put(0, "中继器掉线");
		queryTexts.put(0, "命令发送失败");
		queryTexts.put(1, "命令发送成功");
		new WaitingDialogTool(Robolectric.buildActivity(Activity.class).setup().get()).setSendCmdResult(sendTexts)
				.setQueryResult(queryTexts).setMaxQueryTime(10).setDelayTime(1).setPeriodTime(3)
				.setConnServer(new WaitingDialogTool.OnConnectServer() {
					public int sendCommand() {
						events.add("send");
						return sent;
					}

					public int queryStatus() {
						events.add("query");
						return verified;
					}

					public void refreshUISuccessed() {
						events.add("ok");
					}

					public void refreshUIFailed() {
						events.add("failed");
					}
				}).createDialog().connecting();
		// The dialog must already be showing once connecting() returns, before any callback has
		// finished.
		assertTrue(dialog().isShowing());
	}

	@Test
	public void failedSendEndsWithoutQuery() throws Exception {
		run(0, 1);
		until(() -> events.contains("failed"));
		// With sent 0 the log holds exactly send then failed, so queryStatus is never reached.
		assertEquals(Arrays.asList("send", "failed"), events);
		assertEquals("中继器掉线", toast());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void verifiedCommandSucceeds() throws Exception {
		run(1, 1);
		// The test waits for both the success callback and the dialog closing, because either can
		// happen first. Checking only one of them would race the other.
		until(() -> events.contains("ok") && !dialog().isShowing());
		idle();
		assertFalse(events.contains("failed"));
		assertEquals("命令发送成功", toast());
	}

	@Test
	public void unverifiedCommandEndsAtTheDeadline() throws Exception {
		run(1, 0);
		until(() -> events.contains("query"));
		assertTrue(dialog().isShowing());
		// Advancing the main looper by 10 seconds, the figure passed to setMaxQueryTime, is
		// expected to run out the query deadline. After that, the last logged event must be
		// failed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("failed", events.get(events.size() - 1));
		assertFalse(events.contains("ok"));
		assertEquals("命令发送失败", toast());
		assertFalse(dialog().isShowing());
	}
}
