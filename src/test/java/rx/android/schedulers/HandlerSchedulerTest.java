package rx.android.schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.functions.Action0;

@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {
	private int runs;

	@Test
	public void schedulesOnTheHandlersLooper() throws Exception {
		HandlerScheduler.from(new Handler(Looper.getMainLooper())).createWorker().schedule(new Action0() {
			@Override
			public void call() {
				runs++;
			}
		}, 1, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
		assertEquals(0, runs);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertEquals(1, runs);
	}

	@Test(expected = NullPointerException.class)
	public void refusesNoHandler() throws Exception {
		HandlerScheduler.from(null);
	}
}
