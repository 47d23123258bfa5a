/*
 * Drives the screen transitions of OSUtil, OSTransitView and OSTransitFrame on a 300x400
 * RelativeLayoutEx panel. The panel holds two full-size screens, red as the old one and blue as
 * the new one. A running transition lays two OSCaptureView snapshots over the panel, so the child
 * count goes from 2 to 4 and back to 2 when it ends. The tests read that count and the snapshots'
 * pixels, advance time by idling the main looper through frames, and read engine callbacks from
 * TestApp's log.
 */
package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.view.RelativeLayoutEx;

@RunWith(RobolectricTestRunner.class)
public class TransitionTest {
	/**
	 * The four directions that push transitions accept; any other direction is tested as unknown.
	 */
	private static final String[] DIRECTIONS = { "FROMTOP", "FROMBOTTOM", "FROMLEFT", "FROMRIGHT" };

	/** Every type puts snapshots of the old and the new screen over the panel and takes them away when it ends. */
	@Test
	public void startAnimationSwapsTheScreensThroughSnapshots() {
		Activity activity = TestApp.launch();
		RelativeLayoutEx panel = panel(activity);
		ViewGroup old = screen(panel, Color.RED), next = screen(panel, Color.BLUE);
		TestApp.idle();

		for (String direction : DIRECTIONS) {
			// The new screen is passed before the old one, so snapshot 2 is blue (new) and
			// snapshot 3 is red (old).
			OSUtil.startAnimation(panel, "PUSH", 300, direction, next, old);
			assertEquals("PUSH " + direction, 4, panel.getChildCount());
			assertEquals(Color.BLUE, ((OSCaptureView) panel.getChildAt(2)).bit.getPixel(5, 5));
			assertEquals(Color.RED, ((OSCaptureView) panel.getChildAt(3)).bit.getPixel(5, 5));
			frames(activity, 300);
			assertEquals("PUSH " + direction + " ended", 2, panel.getChildCount());
		}
		// FADE takes no direction.
		OSUtil.startAnimation(panel, "FADE", 300, "", next, old);
		assertEquals(4, panel.getChildCount());
		frames(activity, 300);
		assertEquals(2, panel.getChildCount());

		// Here the type itself names the flip side, and it is matched regardless of case, as
		// "fromright" shows.
		for (String flip : new String[] { "FROMLEFT", "fromright" }) {
			OSUtil.startAnimation(panel, flip, 400, "", next, old);
			View newShot = panel.getChildAt(2), oldShot = panel.getChildAt(3);
			// drawn frames of the 3D flip, at 0, 100, 300 and 400 ms
			Animation flipping = panel.getAnimation();
			Transformation t = new Transformation();
			// The first getTransformation at 1000 sets the start, so 1100, 1300 and 1400 are 100,
			// 300 and 400 ms in, and the last one is the end of the 400 ms flip.
			flipping.initialize(300, 400, 300, 400);
			flipping.getTransformation(1000, t);
			flipping.getTransformation(1100, t);
			// Before the middle, the new snapshot stays hidden while the old one shows.
			assertEquals(View.GONE, newShot.getVisibility());
			assertEquals(View.VISIBLE, oldShot.getVisibility());
			flipping.getTransformation(1300, t);
			assertNull("past the middle the old screen is gone", oldShot.getParent());
			assertEquals(View.VISIBLE, newShot.getVisibility());
			flipping.getTransformation(1400, t);
			assertEquals(flip, 2, panel.getChildCount());
			// Cleared so that the next flip starts with no animation on the panel.
			panel.clearAnimation();
		}

		// An unknown direction starts no animation and removes the snapshots at once.
		OSUtil.startAnimation(panel, "PUSH", 300, "SIDEWAYS", next, old);
		assertEquals("unknown direction: snapshots removed at once", 2, panel.getChildCount());
		// NONE still sets an animation on the panel, but with duration 0.
		OSUtil.startAnimation(panel, "NONE", 300, "", next, old);
		assertEquals(2, panel.getChildCount());
		assertEquals(0, panel.getAnimation().getDuration());
	}

	/** The engine's transitions report their end (flips their middle) and an expand animation its end. */
	@Test
	public void transitionsTellTheEngineWhenTheyEnd() {
		Activity activity = TestApp.launch();
		RelativeLayoutEx panel = panel(activity);
		ViewGroup old = screen(panel, Color.RED), next = screen(panel, Color.BLUE);
		TestApp.idle();

		for (int i = 0; i < DIRECTIONS.length; i++) {
			// Lower-case "push" is accepted. The pointer and index that follow are echoed back in
			// onAnimationEnd.
			OSTransitView.startAnimation(panel, next, old, "push", 200, DIRECTIONS[i], 0x77, i);
			frames(activity, 200);
			assertTrue(DIRECTIONS[i], TestApp.engineLogged("onAnimationEnd ptr=0x77 index=" + i));
		}
		OSTransitView.startAnimation(panel, next, old, "FADE", 200, "", 0x77, 4);
		// Started right after the FADE, within the same 200 ms. The FADE must report its end, and
		// the MOVEIN with an unknown direction must report nothing.
		OSTransitView.startAnimation(panel, next, old, "MOVEIN", 200, "SIDEWAYS", 0x77, 5);
		frames(activity, 200);
		assertTrue(TestApp.engineLogged("onAnimationEnd ptr=0x77 index=4"));
		assertFalse("an unknown direction starts nothing", TestApp.engineLogged("onAnimationEnd ptr=0x77 index=5"));

		OSTransitView.startAnimation(panel, next, old, "FROMRIGHT", 400, "", 0x78, 6);
		frames(activity, 400);
		// Counted as an exact line, so the middle must be reported exactly once.
		assertEquals(1, TestApp.engineLog().stream().filter(l -> l.equals("onAnimationMiddle ptr=0x78 index=6")).count());

		// 300 ms of frames is past the 200 ms duration, so the end callback for 0x55 must have
		// fired.
		OSUtil.viewExpandAnimation(next, "", 200, 50, 0x55, false);
		frames(activity, 300);
		assertTrue(TestApp.engineLogged("onAnimationEnd ptr=0x55"));
	}

	/** Frame moves run as animations; a rotation ends them at once in their target frame. */
	@Test
	public void frameAnimationsEndInTheirFrameOnRotation() {
		Activity activity = TestApp.launch();
		RelativeLayoutEx panel = panel(activity);
		ViewGroup a = screen(panel, Color.RED), b = screen(panel, Color.BLUE);
		TestApp.idle();

		OSTransitFrame frame = new OSTransitFrame();
		// Begin, add, set duration and commit are called in that order; addViewSize takes x, y,
		// width and height.
		frame.beginAnimations();
		frame.addViewSize(a, 10, 20, 100, 50);
		// With duration 0 the target frame is applied at commit, with no animation left behind.
		frame.setDuration(0);
		frame.commitAnimations();
		assertFrame(a, 10, 20, 100, 50);

		frame.beginAnimations();
		frame.addViewSize(b, 30, 40, 120, 60);
		frame.setDuration(5);
		frame.commitAnimations();
		// With a duration the frame is still the original 0,0 300x400 after commit, and an
		// animation is attached; the target frame comes only when it ends.
		assertFrame(b, 0, 0, 300, 400);
		assertTrue(b.getAnimation() != null);

		// Rotating to 2 ends the animation at once in its target frame and tells the engine
		// onConfigurationChanged 2.
		ScreenManager.getInstance().rotateDevice(2);
		assertFrame(b, 30, 40, 120, 60);
		assertNull(b.getAnimation());
		assertTrue(TestApp.engineLogged("onConfigurationChanged 2"));
	}

	/**
	 * Compares margins and size as one string, so a failure shows the whole frame at once.
	 */
	private static void assertFrame(View v, int x, int y, int w, int h) {
		RelativeLayoutEx.LayoutParams lp = (RelativeLayoutEx.LayoutParams) v.getLayoutParams();
		assertEquals(x + "," + y + " " + w + "x" + h, lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
	}

	private static RelativeLayoutEx panel(Activity activity) {
		// A fixed 300x400, so the 300x400 screens fill it exactly.
		RelativeLayoutEx panel = new RelativeLayoutEx(activity, 0x100);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel, new FrameLayout.LayoutParams(300, 400));
		return panel;
	}

	private static ViewGroup screen(RelativeLayoutEx panel, int color) {
		// A solid colour, so pixel (5,5) of a snapshot tells which screen it shows.
		FrameLayout screen = new FrameLayout(panel.getContext());
		screen.setBackgroundColor(color);
		panel.addView(screen, new RelativeLayoutEx.LayoutParams(300, 400, 0, 0));
		return screen;
	}

	/** Lets the host run the animations for the given time. */
	private static void frames(Activity activity, long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
