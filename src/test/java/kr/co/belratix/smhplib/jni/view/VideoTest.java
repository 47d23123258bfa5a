/*
 * Checks VideoViewNative and the full-screen VideoPlayActivity under Robolectric without a real
 * decoder. media registers a clip's length and an optional error time with ShadowMediaPlayer. play
 * does the device's part: it wires a new MediaPlayer to the listeners the VideoView registered,
 * prepares it, and advances the main looper. Views go under a root layout tagged 0x700 through
 * place, and engine callbacks come back through videoEvents from TestApp's engine log.
 */
package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.telvetro.funmoney.R;
import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.belratix.smhplib.jni.activity.VideoPlayActivity;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ActivityUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/** The engine's video view, and the full-screen player ActivityUtil.startVideoPlay opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Addresses that key the clips registered through media, not files that are fetched.
	 */
	private static final String CLIP = "http://127.0.0.1/clip1.mp4", BROKEN = "http://127.0.0.1/clip2.mp4";

	@Test
	public void videoViewPlaysItsUriSizesItselfAndTellsTheEngine() throws Exception {
		Activity activity = TestApp.launch();
		media(CLIP, 1000, -1);
		// Both clips last 1000 ms; BROKEN fails at 300 ms.
		media(BROKEN, 1000, 300);
		RelativeLayoutEx root = new RelativeLayoutEx(activity, 0x700);
		ScreenManager.getContentView().addView(root);
		VideoViewNative video = place(new VideoViewNative(activity, 0x701), 10, 20, 200, 120);
		VideoViewNative broken = place(new VideoViewNative(activity, 0x702), 10, 160, 200, 120);
		TestApp.idle();
		assertEquals("10,20 200x120", frame(video));

		// With no media controller a tap reaches the engine as OnClicked, unlike the second test.
		video.SetMediaController(false);
		video.play(CLIP);
		broken.play(BROKEN);
		play(video);
		play(broken);
		touch(activity, video);
		// The order follows the calls: the first clip is prepared and completes, the broken one is
		// prepared, reports its error and then completion, and the tap comes last.
		assertEquals(Arrays.asList("nativeOnPrePared ptr=0x701", "nativeOnCompletion ptr=0x701",
				"nativeOnPrePared ptr=0x702", "nativeOnError ptr=0x702", "nativeOnCompletion ptr=0x702",
				"OnClicked ptr=0x701"), videoEvents());

		video.SetVideoSize(160, 90);
		// The new size only takes effect after a layout pass, and the origin stays at 10,20.
		video.requestLayout();
		TestApp.idle();
		assertEquals("10,20 160x90", frame(video));
		video.SetFullMode(true);
		video.requestLayout();
		TestApp.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		// Full mode turns the activity to landscape and sizes the view to the display, less the
		// status bar's height, keeping its origin.
		assertEquals("10,20 " + size.x + "x" + (size.y - ScreenManager.getStatusBarHeight()), frame(video));
		video.stop();
		// Stopping turns the activity back to portrait and stops the underlying VideoView.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void withAMediaControllerOrNoEnginePeerNothingReachesTheEngine() throws Exception {
		Activity activity = TestApp.launch();
		media(CLIP, 500, -1);
		RelativeLayoutEx root = new RelativeLayoutEx(activity, 0x700);
		ScreenManager.getContentView().addView(root);
		VideoViewNative video = place(new VideoViewNative(activity, 0x703), 10, 20, 200, 120);
		// Tag 0 means the view has no engine peer, so its playback reports nothing.
		VideoViewNative orphan = place(new VideoViewNative(activity, 0), 10, 160, 200, 120);
		TestApp.idle();
		video.SetMediaController(true);
		touch(activity, video);
		orphan.play(CLIP);
		play(orphan);
		// The controller takes the tap, and the tag-0 view reports nothing, so the log holds no
		// video lines at all.
		assertEquals(new ArrayList<String>(), videoEvents());
	}

	@Test
	public void startVideoPlayOpensThePlayerFullScreenWhichClosesAtTheEnd() throws Exception {
		Activity activity = TestApp.launch();
		media(CLIP, 1000, -1);
		// A non-empty address returns true and starts the player through an intent.
		assertTrue(ActivityUtil.startVideoPlay(CLIP));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

		// The activity is built from the intent the app started.
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		TestApp.idle();
		VideoView video = player.findViewById(R.id.video_view);
		Point screen = new Point();
		player.getWindowManager().getDefaultDisplay().getSize(screen);
		// The video view fills the player's whole display.
		assertEquals(screen.x + "x" + screen.y, video.getWidth() + "x" + video.getHeight());
		assertEquals(CLIP, shadowOf(video).getVideoURIString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "loading..." until prepared
		play(video);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The player finishes once the clip completes.
		assertTrue(player.isFinishing()); // back after completion
	}

	@Test
	public void anEmptyUrlOpensNoPlayer() {
		Activity activity = TestApp.launch();
		assertFalse(ActivityUtil.startVideoPlay(""));
		// An empty or null address returns false and starts no activity.
		assertFalse(ActivityUtil.startVideoPlay(null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Registers a clip on the device: its length, and the ms at which it fails (-1: never). */
	private static void media(String uri, int duration, int errorAt) {
		// The second argument is the preparation delay, 50 ms, which play waits out.
		MediaInfo info = new MediaInfo(duration, 50);
		// Only a non-negative errorAt schedules an error, at that many ms into playback.
		if (errorAt >= 0) info.scheduleErrorAtOffset(errorAt, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), info);
	}

	/** The device's part: a media player plays what the VideoView was given, to the VideoView's listeners. */
	private static void play(VideoView view) throws Exception {
		ShadowVideoView shadow = shadowOf(view);
		MediaPlayer player = new MediaPlayer();
		// The player reports to the VideoView's own listeners, so the view's prepared, completion
		// and error code runs as on a device.
		player.setOnPreparedListener(shadow.getOnPreparedListener());
		player.setOnCompletionListener(shadow.getOnCompletionListener());
		player.setOnErrorListener(shadow.getOnErrorListener());
		player.setDataSource(shadow.getVideoURIString());
		player.prepareAsync();
		TestApp.idle();
		// 100 ms covers the 50 ms preparation delay, so onPrepared has run before the start check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Starts only if the view itself asked to start once prepared.
		if (shadow.getCurrentVideoState() == ShadowVideoView.START) player.start();
		// Two seconds outlast the 1000 ms clips, so completion, or the error at 300, has fired
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static VideoViewNative place(VideoViewNative video, int left, int top, int width, int height) {
		ViewUtil.setLayoutParams(video, left, top, width, height);
		ViewUtil.addView(null, 0x700, video);
		return video;
	}

	private static String frame(View v) {
		return v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
	}

	private static List<String> videoEvents() {
		List<String> lines = new ArrayList<>(TestApp.engineLog());
		// Keeps only the prepared, completion and error callbacks and the taps, in their logged
		// order.
		lines.removeIf(line -> !line.startsWith("nativeOn") && !line.startsWith("OnClicked"));
		return lines;
	}

	/** A finger down and up in the middle of the view, sent to the activity in window coordinates. */
	private static void touch(Activity activity, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Both events carry the same time and the same point, 20 pixels in from the view's
			// top-left corner.
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 20, at[1] + 20, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
