/*
 * Robolectric tests that drive a launched LdccActivity and ScreenManager, then check what reaches
 * the engine by counting lines in TestApp.engineLog(). They cover key events, lifecycle and screen
 * broadcasts, destroy with two processes, deep-link paths, connectivity loss, orientation codes,
 * voice results, start_vaccine and view capture to PNG. Each test launches the app through TestApp
 * and reads results from the log, the engine's variables or the activity's shadow. Tests that
 * change ScreenManager's singleton state (modal view, key pass-through, orientation lock) reset it
 * in finally blocks, so later tests see the default state.
 */
package kr.co.belratix.smhplib.jni.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.belratix.smhplib.jni.os.OSCommonFunction;
import kr.co.belratix.smhplib.jni.util.AppUtil;

/** What the running app hands the engine: keys, lifecycle, links, network, orientation, results, vaccine, capture. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEventsTest {
	/**
	 * Counts exact matches, not prefixes, so "nativeKeyEvent 0,4" does not also match a longer
	 * line that starts with it.
	 */
	private static long count(String line) {
		return TestApp.engineLog().stream().filter(line::equals).count();
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Broadcast receivers run on the main looper, so the looper is idled before the caller
		// reads the log.
		TestApp.idle();
	}

	@Test
	public void keysGoToTheEngineUnlessAModalViewTakesThem() {
		LdccActivity activity = TestApp.launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The logged pair is action,keycode: ACTION_DOWN is 0 and KEYCODE_BACK is 4, and ACTION_UP
		// is 1 and KEYCODE_ENTER is 66.
		assertEquals(1, count("nativeKeyEvent 0,4"));
		assertEquals(1, count("nativeKeyEvent 1,66"));

		ScreenManager sm = ScreenManager.getInstance();
		View modal = new View(activity);
		List<Integer> seen = new ArrayList<>();
		modal.setOnKeyListener((v, code, event) -> seen.add(code));
		// With a modal view set and key pass-through on, the activity hands keys to the modal
		// view's key listener instead of the engine.
		sm.setModalView(modal);
		sm.setPasssKeyEvent(true);
		try {
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		} finally {
			// Reset in finally so a failed assertion cannot leave the shared ScreenManager routing
			// keys to this modal view in later tests.
			sm.setPasssKeyEvent(false);
			sm.setModalView(null);
		}
		assertEquals(List.of(KeyEvent.KEYCODE_BACK), seen);
		// The count is still 1 from the first BACK press, so the key taken by the modal view was
		// never sent to the engine.
		assertEquals(1, count("nativeKeyEvent 0,4"));
	}

	@Test
	public void backgroundAndBackByStopRestartAndByTheScreen() {
		ActivityController<LdccActivity> app = TestApp.start(TestApp.launcher());
		// The app is marked as not in front before it stops, so the stop counts as entering the
		// background.
		TestApp.appInFront(false);
		app.pause().stop();
		// Runs 500 ms of main-looper time instead of only the tasks that are ready now, so delayed
		// work up to that long is also run before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, count("nativeEnterBackground"));
		TestApp.appInFront(true);
		app.restart().resume();
		TestApp.idle();
		assertEquals(1, count("nativeBecomeActive"));

		// screen off once (a second off is no new transition), then the first of on / user present
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The total is 2: one from the stop above and one from the first SCREEN_OFF, because the
		// second SCREEN_OFF adds none.
		assertEquals(2, count("nativeEnterBackground"));
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// USER_PRESENT followed by SCREEN_ON adds one nativeBecomeActive, so the total goes from 1
		// to 2, not 3.
		assertEquals(2, count("nativeBecomeActive"));
	}

	@Test
	public void destroyReturnsWhileTheAppRunsMoreThanOneProcess() throws Exception {
		ActivityController<LdccActivity> app = TestApp.start(TestApp.launcher());
		String name = app.get().getApplicationInfo().processName;
		ShadowActivityManager processes = shadowOf(app.get().getSystemService(ActivityManager.class));
		// Two running processes share the app's process name prefix, the second with a ":push"
		// suffix.
		processes.setProcesses(List.of(new RunningAppProcessInfo(name, 1, null), new RunningAppProcessInfo(name + ":push", 2, null)));
		// If destroy waited for the list to shrink to one process, this thread would end it after
		// 3 s.
		Thread unstick = new Thread(() -> {	// ends a hang by leaving one process
			try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
			processes.setProcesses(List.of(new RunningAppProcessInfo(name, 1, null)));
		});
		unstick.start();
		app.pause().stop().destroy();
		// The thread is still sleeping only if destroy returned before the 3 s were up, that is,
		// without waiting for the second process to go.
		assertTrue("onDestroy hung until the process list shrank", unstick.isAlive());
		// Interrupting makes the sleeping thread return before it edits the process list.
		unstick.interrupt();
	}

	@Test
	public void restartedLinkHandsItsPathToTheAppParameters() {
		ActivityController<LdccActivity> app = TestApp.start(new Intent(Intent.ACTION_VIEW, Uri.parse("funmoney://open/K1/home")));
		// The path is read on restart and resume: "open/K1/home" gives K1 as g_kakao_code and
		// "home" as g_widget_screen.
		app.pause().stop().restart().resume();
		assertEquals("K1", ScreenManager.getCommonVar("g_kakao_code"));
		assertEquals("home", ScreenManager.getCommonVar("g_widget_screen"));

		// A link with only one segment after "open" clears both variables to "" instead of keeping
		// K1 and home.
		app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("funmoney://open/novalue")));
		app.pause().stop().restart().resume();
		assertEquals("", ScreenManager.getCommonVar("g_kakao_code"));
		assertEquals("", ScreenManager.getCommonVar("g_widget_screen"));
	}

	@Test
	public void lostConnectivityDisconnectsTheEngine() {
		TestApp.launch();
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));	// no extras: not handled
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		// Neither an intent without the extra nor one where it is false leads to a disconnect.
		assertEquals(0, count("disconnectNetwork"));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertEquals(1, count("disconnectNetwork"));
	}

	@Test
	public void orientationCodesAskTheEngineThenRotate() {
		LdccActivity activity = TestApp.launch();
		ShadowLog.clear();
		ScreenManager sm = ScreenManager.getInstance();
		// Each pair is an engine code and the orientation it must request: 1 portrait, 2 reverse
		// portrait, 3 landscape and 4 reverse landscape.
		int[][] steps = { { 2, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT }, { 3, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ 4, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE }, { 1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT },
				{ 7, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT } };	// 7: no such code, nothing changes
		for (int[] step : steps) {
			sm.rotateDevice(step[0]);
			// Each code, including the unknown 7, is passed to the engine exactly once as
			// onConfigurationChanged.
			assertEquals(1, count("onConfigurationChanged " + step[0]));
			// For code 7 the activity keeps portrait, which the step for code 1 set just before.
			assertEquals(step[1], activity.getRequestedOrientation());
		}

		sm.setOrientationLock(true);	// a phone locks to portrait, and codes no longer rotate
		try {
			sm.rotateDevice(3);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
			// The count stays at 1 from the loop, so while the lock is on, rotateDevice(3) neither
			// rotates nor calls the engine.
			assertEquals(1, count("onConfigurationChanged 3"));
		} finally {
			sm.setOrientationLock(false);
		}
		// Turning the lock off hands orientation back to the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		sm.rotateLandscapeDevice();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		sm.rotatePortraitDevice();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void voiceResultsReachTheirAction() {
		LdccActivity activity = TestApp.launch();
		ShadowActivity shadow = shadowOf(activity);

		AppUtil.runVoiceRecognition("onVoice", "arrVoice", null, null, 0);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		// The recognizer is started with request code Integer.MAX_VALUE, and its result comes back
		// through that code.
		assertEquals(Integer.MAX_VALUE, asked.requestCode);
		shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);	// no speech: nothing
		assertEquals(0, count("callAction onVoice,arrVoice"));
		shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("pay rent", "pay bills"))));
		// Each recognized phrase becomes row i, column 0 of the named array before the action
		// runs.
		assertEquals(1, count("setLocalArrayVar arrVoice[0][0] pay rent"));
		assertEquals(1, count("setLocalArrayVar arrVoice[1][0] pay bills"));
		assertEquals(1, count("callAction onVoice,arrVoice"));
	}

	@Test
	public void startVaccineCallsItsActionInTheRunningApp() {
		TestApp.launch();
		// start_vaccine returns the string "true" and calls the action named in its first
		// argument.
		assertEquals("true", OSCommonFunction.start_vaccine("start_vaccine", new String[] { "fnAfterVaccine" }));
		assertEquals(1, count("callAction fnAfterVaccine"));
	}

	@Test
	public void captureWritesAndReturnsThePngOfTheTaggedViewOrTheFirstChild() throws Exception {
		LdccActivity activity = TestApp.launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		View green = new View(activity), red = new View(activity), blue = new View(activity);
		green.setBackgroundColor(Color.GREEN);
		red.setBackgroundColor(Color.RED);
		// Tagged with a Long, while captureContents takes an int, so the lookup must match 101L
		// against 101.
		red.setTag(101L);
		blue.setBackgroundColor(Color.BLUE);
		blue.setTag(202);	// an Integer tag, as a view may carry it
		content.addView(green, new FrameLayout.LayoutParams(30, 30));
		content.addView(red, new FrameLayout.LayoutParams(40, 20));
		content.addView(blue, new FrameLayout.LayoutParams(20, 10));
		TestApp.idle();

		// The folder is deleted first (after its file, since delete only removes an empty folder),
		// so the capture itself must create it, and the permission checks then apply to the new
		// folder.
		File dir = new File("target/capture-i4/sub");
		File png = new File(dir, "red.png");
		png.delete();
		dir.delete();
		ScreenManager sm = ScreenManager.getInstance();
		sm.captureContents(101, png.getPath());
		byte[] bytes = Files.readAllBytes(png.toPath());
		Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The PNG is exactly the tagged view's 40×20 layout size, and (20, 10) is its centre.
		assertEquals(40, shot.getWidth());
		assertEquals(20, shot.getHeight());
		assertEquals(Color.RED, shot.getPixel(20, 10));
		// Both the written file and the folder created for it must be owner-only.
		assertEquals("owner-only file", PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(png.toPath()));
		assertEquals("owner-only folder", PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(dir.toPath()));

		// The overload without a path returns the PNG bytes.
		bytes = sm.captureContents(202);
		shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(20, shot.getWidth());
		assertEquals(Color.BLUE, shot.getPixel(5, 5));

		bytes = sm.captureContents(999);	// no such tag: the first child
		shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Tag 999 matches no view, so the first child, the 30-wide green view, is captured.
		assertEquals(30, shot.getWidth());
		assertEquals(Color.GREEN, shot.getPixel(5, 5));
	}
}
