/*
 * Checks under Robolectric how the os and util helpers send signals back to the engine. Each step
 * calls a helper with a pointer or id, then reads TestApp.engineLog for the line the engine got.
 * Thread and timer signals come from worker threads, so they are polled for with await. Work for
 * the main thread shows up only after TestApp.idle drains the main looper. Alerts are driven
 * through their shadow dialogs. The last test registers a fake media provider so that ringtone
 * listing and notification playback have two sounds to work on.
 */
package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import java.time.Duration;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.MediaUtil;
import kr.co.belratix.smhplib.jni.util.ThreadUtil;
import kr.co.belratix.smhplib.jni.util.TimerUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Threads, timers, alerts, clipboard, ringtones and vibration as the engine starts them. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsAndAlertsTest {
	/**
	 * A fresh activity is launched before each test; the media provider is attached to it and the
	 * vibrator service is taken from it.
	 */
	private LdccActivity activity;

	@Before
	public void launch() {
		activity = TestApp.launch();
	}

	/**
	 * Counts exact matches, so a line logged twice counts 2. The asserts that expect 1 rely on
	 * this to catch repeated signals.
	 */
	private static long count(String line) {
		return TestApp.engineLog().stream().filter(line::equals).count();
	}

	/**
	 * Polls up to 250 times, idling the main looper and sleeping 20 ms each round, so it waits
	 * about 5 seconds at most. It returns as soon as the line appears and otherwise fails with the
	 * whole log.
	 */
	private static void await(String line) throws InterruptedException {
		for (int i = 0; i < 250 && count(line) == 0; i++) {
			TestApp.idle();
			Thread.sleep(20);
		}
		assertTrue("engine never got: " + line + "\n" + TestApp.engineLog(), count(line) > 0);
	}

	@Test
	public void threadsAndTimersSignalTheEngineUntilStopped() throws Exception {
		// Both helpers start a thread that reports its pointer; each signal is awaited on its own,
		// so their order doesn't matter.
		OSThread.setThread(0x71);
		ThreadUtil.setThread(0x72);
		await("occurThreadSignal ptr=0x71");
		await("occurThreadSignal ptr=0x72");
		// a thread no longer listed for its pointer (a later setThread replaced it) skips its signal
		OSThread.setThread(0x76);
		// The registered thread for 0x76 is joined first, so its one signal is already counted
		// before the extra run.
		OSThread.getThread(0x76).join();
		// This JNIThread was never registered through setThread, so running it must not add a
		// second 0x76 line.
		new OSThread.JNIThread(0x76).run();
		assertEquals(1, count("occurThreadSignal ptr=0x76"));
		// The test's own thread is the main looper thread under Robolectric, so this runs at once.
		OSThread.runMainThread(0x73);
		assertEquals("on the main thread it runs at once", 1, count("onMainThreadSignal ptr=0x73"));
		// From another thread the call only posts the work, and runMainEvent posts too, so neither
		// line may appear before idle.
		Thread worker = new Thread(() -> OSThread.runMainThread(0x74));
		worker.start();
		worker.join();
		OSThread.runMainEvent(0x75);
		assertEquals(0, count("onMainThreadSignal ptr=0x74") + count("onMainThreadSignal ptr=0x75"));
		TestApp.idle();
		assertEquals(1, count("onMainThreadSignal ptr=0x74"));
		assertEquals(1, count("onMainThreadSignal ptr=0x75"));

		// As the asserts use them: 0x81 fires once after 10 ms, 0x82 repeats every 40 ms, 0x83
		// fires once but only on the main thread, and 0x84 is stopped before its 300 ms are up.
		TimerUtil.setTimer(0x81, 10, 0, false, false);
		TimerUtil.setTimer(0x82, 0, 40, true, false);
		TimerUtil.setTimer(0x83, 10, 0, false, true);
		TimerUtil.setTimer(0x84, 300, 0, false, false);
		TimerUtil.stopTimer(0x84);
		// Stopping a pointer that has no timer must not throw.
		TimerUtil.stopTimer(0x99);
		Thread.sleep(400);
		assertEquals("one-shot", 1, count("occurTimerSignal ptr=0x81"));
		// 400 ms at a 40 ms period allows about ten runs; only three are required, which leaves
		// slack for a slow host.
		assertTrue("repeating", count("occurTimerSignal ptr=0x82") >= 3);
		assertEquals("UI work waits for the main thread", 0, count("occurTimerSignal ptr=0x83"));
		TestApp.idle();
		assertEquals(1, count("occurTimerSignal ptr=0x83"));
		TimerUtil.stopTimer(0x82);
		// The count is taken right after the stop, and then 200 ms (five periods) must pass with
		// no new runs.
		long repeats = count("occurTimerSignal ptr=0x82");
		Thread.sleep(200);
		assertEquals("stopped", repeats, count("occurTimerSignal ptr=0x82"));
		assertEquals("stopped before it fired", 0, count("occurTimerSignal ptr=0x84"));
	}

	@Test
	public void alertsReportTheClickedButtonAndClose() throws Exception {
		// OSUtil takes (negative, positive) labels, ViewUtil (positive, negative); each reports the button pressed
		int id = OSUtil.showAlert("Title", "Message", "No", "Yes", "", 5);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Called on the main thread, so the dialog is already showing when the handle comes back.
		assertTrue(id >= 0 && dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertEquals(1, count("nativeAlertClicked 5,1"));
		assertFalse(dialog.isShowing());

		// In ViewUtil's order "Cancel" is the negative button and "Later" the neutral one, which
		// is reported as index 2.
		ViewUtil.showAlert("Title", "Message", "OK", "Cancel", "Later", 7);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestApp.idle();
		assertEquals(1, count("nativeAlertClicked 7,2"));

		// Empty labels leave those buttons out; the last argument false turns off cancelling by
		// the back key.
		int prev = ViewUtil.showAlertPrev("Title", "Message", "OK", "", "", 8, false);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse("back key off", shadowOf(dialog).isCancelable());
		ViewUtil.dismissAlert(prev);
		assertFalse(dialog.isShowing());
		// Dismissing the same handle a second time must not throw.
		ViewUtil.dismissAlert(prev);

		// from a worker thread the alert waits for the main thread
		int[] ids = new int[1];
		// The handle is passed out through a one-element array because a lambda can't assign a
		// local; true makes this alert cancelable.
		Thread worker = new Thread(() -> ids[0] = OSUtil.showAlertPrev("T", "M", "", "OK", "", 9, true));
		worker.start();
		worker.join();
		// The show was only posted, so this is the first point where the latest dialog is this
		// alert.
		TestApp.idle();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && shadowOf(dialog).isCancelable());
		OSUtil.dismissAlert(ids[0]);
		assertFalse(dialog.isShowing());
		// Dismissing is not a click, so no nativeAlertClicked line for id 9 may appear.
		assertEquals(0, TestApp.engineLog().stream().filter(l -> l.startsWith("nativeAlertClicked 9,")).count());

		// shown and dismissed from a worker thread before the main thread got to show it: it closes all the same
		worker = new Thread(() -> OSUtil.dismissAlert(OSUtil.showAlert("T", "Wait", "", "", "", true)));
		worker.start();
		worker.join();
		TestApp.idle();
		assertFalse("the progress alert stays up", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clipboardRingtonesAndVibration() throws Exception {
		OSUtil.setClipBoard("first copy");
		assertEquals("first copy", OSUtil.getClipBoard());
		// An empty string must come back as empty.
		OSUtil.setClipBoard("");
		assertEquals("", OSUtil.getClipBoard());

		// the device's media store holds two notification sounds, sorted by title as asked
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(cols);
				if (!uri.toString().contains("internal")) return c;
				// The rows are already in title order, and the order argument is ignored.
				for (String[] row : new String[][] { { "12", "Alpha" }, { "11", "Beta" } }) {
					Object[] values = new Object[cols.length];
					for (int i = 0; i < cols.length; i++) {
						// Each requested column is filled: _id from the row, any column starting
						// with "title" from the row's title, and every other column with the query
						// URI.
						values[i] = cols[i].equals("_id") ? row[0] : cols[i].startsWith("title") ? row[1] : uri.toString();
					}
					c.addRow(values);
				}
				return c;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// attachInfo gives the provider its context and authority before the shadow resolver is
		// told to route "media" to it.
		media.attachInfo(activity, info);
		ShadowContentResolver.registerProviderInternal("media", media);

		// Each of the two rows of "tones" holds its index as a string in column 0 and the title in
		// column 1.
		assertEquals(2, OSUtil.setRingtoneListArray("tones", 0));
		assertEquals("0", ScreenManager.getArrayVarValueString("tones", 0, 0));
		assertEquals("Alpha", ScreenManager.getArrayVarValueString("tones", 0, 1));
		assertEquals("Beta", ScreenManager.getArrayVarValueString("tones", 1, 1));

		// Beta has _id 11, so index 1 must resolve to this URI. MediaInfo(100, 0) gives a 100 ms
		// sound with no preparation delay, so 200 ms of idling reaches completion.
		Uri beta = Uri.parse("content://media/internal/audio/media/11");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beta.toString()), new ShadowMediaPlayer.MediaInfo(100, 0));
		MediaUtil.playNotification(1, 0x91);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("index 1 plays Beta", 1, count("nativeOnCompletion index=1 ptr=0x91"));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of the next player created, so OSUtil's data source can be read.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		OSUtil.playNotification(1, activity);
		assertEquals("OSUtil: index 1 plays Beta too", DataSource.toDataSource(beta.toString()), player[0].getDataSource());
		// Pointer 0 means no engine client, so no completion line is expected; only the player's
		// end state is checked.
		MediaUtil.playNotification(1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("without a client pointer the player is released when done", ShadowMediaPlayer.State.END, player[0].getState());
		// Index 7 is past the two listed sounds, so the default notification URI plays. It needs
		// its own media info to complete.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		MediaUtil.playNotification(7, 0x92);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("no 8th sound: the default plays", 1, count("nativeOnCompletion index=7 ptr=0x92"));

		// playVibration is checked to vibrate for exactly 1000 ms.
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		MediaUtil.playVibration();
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
	}
}
