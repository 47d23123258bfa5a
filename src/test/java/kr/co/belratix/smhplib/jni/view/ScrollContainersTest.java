/*
 * Drives the engine's scrollable containers inside a Robolectric activity, placing each one by tag
 * under a 320x400 root layout. The tests then check where children land, how content offsets are
 * clamped, and what the engine log records. Every view goes in through place, which sets the frame
 * before ViewUtil.addView finds the parent by its tag. Touches are built by drag, touch and send,
 * which share downTime so every event of one gesture carries the time of its ACTION_DOWN. Engine
 * callbacks are read back from TestApp's engine log, filtered by prefix through lines.
 */
package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvetro.funmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/** The engine's scroll containers, placed, filled, scrolled and touched the way the engine and Android do. */
@RunWith(RobolectricTestRunner.class)
public class ScrollContainersTest {
	private Activity activity;
	/**
	 * Uptime of the current gesture's ACTION_DOWN, set by drag and by touch on a down and read by
	 * send for every event, so Android treats the following moves and the up as the same gesture.
	 */
	private long downTime;

	@Before
	public void placeRoot() {
		activity = TestApp.launch();
		// Every test places its containers under this root by the tag 0x300; it sits at the origin
		// and is 320x400.
		RelativeLayoutEx root = new RelativeLayoutEx(activity, 0x300);
		ViewUtil.setLayoutParams(root, 0, 0, 320, 400);
		ScreenManager.getContentView().addView(root);
	}

	@Test
	public void childrenGoIntoTheContentWhichIsSizedScrolledAndReported() {
		HtmlViewEx html = place(new HtmlViewEx(activity, 0x301), 0x300, 10, 10, 140, 150);
		GridViewEx grid = place(new GridViewEx(activity, 0x302), 0x300, 170, 10, 140, 150);
		MenuScreen menu = place(new MenuScreen(activity, 0x303), 0x300, 10, 200, 140, 150);
		ScrollViewEx scroll = place(new ScrollViewEx(activity, 0x304), 0x300, 170, 200, 140, 150);
		grid.initGridViewEx();
		menu.initMenuScreen();
		// ScrollViewEx stays out of this loop and is checked afterwards only for repeated scroll
		// reports.
		ViewGroup[] containers = {html, grid, menu};
		for (ViewGroup container : containers) {
			// The tag is the long given to the constructor, so the child's tag is that plus 0x10,
			// for example 0x301 gives 0x311.
			long tag = (Long) container.getTag();
			// At y=500 the child lies inside the 600-high content but far below the 150-high
			// frame, so only scrolling brings it into view.
			ViewEx child = place(new ViewEx(activity, tag + 0x10), tag, 10, 500, 50, 40);
			// Called by reflection because the three classes share setContentSize only by name
			// here, not through a type the test uses.
			call(container, "setContentSize", 140, 600);
			TestApp.idle();
			// The container holds exactly one child, its content, and the placed view went into
			// that content rather than into the container itself.
			assertEquals(1, container.getChildCount());
			assertSame(container.getChildAt(0), child.getParent());
			assertEquals(600, container.getChildAt(0).getHeight());
			assertEquals(500, child.getTop());
			call(container, "setContentOffset", 0, 100);
			call(container, "setContentOffset", 0, 9999); // past the end: stops at 600 - 150
			assertEquals(450, container.getScrollY());
			// The engine gets the clamped offset with the container's tag in hex, for example
			// ptr=0x301 x=0 y=450.
			assertTrue(TestApp.engineLogged("scrollViewDidScroll ptr=0x" + Long.toHexString(tag) + " x=0 y=450"));
		}
		scroll.setContentSize(140, 600);
		TestApp.idle();
		scroll.setContentOffset(0, 450);
		scroll.notifyNativeScrollReset(); // the same offset again
		// Two identical reports show that notifyNativeScrollReset resends the current offset even
		// though it has not changed.
		assertEquals(2, lines("scrollViewDidScroll ptr=0x304 x=0 y=450").size());

		// a finger dragged on the page reaches the engine and scrolls it
		html.setContentOffset(0, 0);
		// The finger moves up by 60 pixels from y=100 to y=40; the engine sees both ends in the
		// view's own coordinates, and the drag also scrolls the page.
		drag(html, 70, 100, 80, 60, 40);
		assertTrue(lines("touches").containsAll(Arrays.asList(
				"touchesBegan ptr=0x301 1,1 x1=70 y1=100 x2=70 y2=100",
				"touchesEnded ptr=0x301 1,1 x1=70 y1=40 x2=70 y2=40")));
		assertTrue(html.getScrollY() > 0);
	}

	@Test
	public void aRoundedGridClipsToItsCurrentSizeAndRadius() {
		GridViewEx grid = place(new GridViewEx(activity, 0x302), 0x300, 10, 10, 140, 150);
		grid.initGridViewEx();
		TestApp.idle();
		// The grid starts at 140x150 and is resized to 120x100 at the same origin inside the
		// check.
		ViewsTest.clipsToItsCurrentSizeAndRadius(grid, 10, 10, 120, 100);
	}

	@Test
	public void aRoundedContainerScrolledDownShowsItsWholeFrame() {
		GridViewEx grid = place(new GridViewEx(activity, 0x302), 0x300, 10, 10, 140, 150);
		MenuScreen menu = place(new MenuScreen(activity, 0x303), 0x300, 170, 10, 140, 150);
		grid.initGridViewEx();
		menu.initMenuScreen();
		for (ViewGroup container : new ViewGroup[] {grid, menu}) {
			((NativeViewInterface) container).setCornerRadius(20);
			// A red view 600 high fills the content from its top, so any part of the frame the
			// clip lets through shows red.
			place(new View(activity), (Long) container.getTag(), 0, 0, 140, 600).setBackgroundColor(Color.RED);
			call(container, "setContentSize", 140, 600);
		}
		TestApp.idle();
		// Both containers are scrolled halfway into the 600-high page.
		grid.setContentOffset(0, 300);
		menu.setContentOffset(0, 300);
		// The root is drawn at its own 320x400. x=80 and x=240 are the middles of the frames at
		// 10..150 and 170..310, and y=20 and y=150 lie just inside their top at 10 and their foot
		// at 160. Red at all four points means the rounded clip covers the whole frame after
		// scrolling.
		Bitmap shot = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		((View) grid.getParent()).draw(new Canvas(shot));
		// the red page under each frame's middle, at its top and its foot
		assertEquals("ffff0000 ffff0000 ffff0000 ffff0000", String.format("%x %x %x %x",
				shot.getPixel(80, 20), shot.getPixel(80, 150), shot.getPixel(240, 20), shot.getPixel(240, 150)));
	}

	@Test
	public void aChildHeldByAnotherLayoutMovesIntoTheContent() {
		ViewGroup holder = place(new RelativeLayoutEx(activity, 0x305), 0x300, 0, 0, 100, 100);
		ViewEx child = place(new ViewEx(activity, 0x311), 0x305, 0, 0, 50, 40);
		for (ViewGroup container : new ViewGroup[] {new HtmlViewEx(activity, 0x301), new GridViewEx(activity, 0x302), new MenuScreen(activity, 0x303)}) {
			place(container, 0x300, 120, 10, 140, 150);
			// Adding by a parent tag takes the child out of the layout that held it, so each round
			// moves the same child.
			ViewUtil.addView(null, (Long) container.getTag(), child);
			assertSame(container.getChildAt(0), child.getParent());
			assertEquals(-1, holder.indexOfChild(child)); // no longer listed where it was
			// The next round checks that the child has also left the content it sits in now.
			holder = (ViewGroup) child.getParent();
		}
	}

	@Test
	public void aLongPressOnAChildLocksScrollingUpTheChain() {
		// Three levels: a menu with 900 of content, a grid in it with 600 of content, and a
		// 300x400 child in the grid, so both containers could take a vertical drag.
		MenuScreen outer = place(new MenuScreen(activity, 0x303), 0x300, 10, 10, 300, 300);
		outer.setContentSize(300, 900);
		GridViewEx grid = place(new GridViewEx(activity, 0x302), 0x303, 0, 0, 300, 200);
		ViewEx child = place(new ViewEx(activity, 0x311), 0x302, 0, 0, 300, 400);
		grid.setContentSize(300, 600);
		// Lets the child report long clicks to the engine, which the longClick lines below depend
		// on.
		ViewUtil.setGesture(null, null, 0x311);
		TestApp.idle();

		// held still: a long click, and while it lasts a drag moves the child, no container
		touch(MotionEvent.ACTION_DOWN, child, 100, 150);
		// The finger stays down for one second of looper time, longer than Android's long-press
		// timeout, so the long click begins before any move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, child, 100, 100);
		touch(MotionEvent.ACTION_MOVE, child, 100, 50);
		touch(MotionEvent.ACTION_UP, child, 100, 50);
		assertEquals(0, grid.getScrollY());
		assertEquals(0, outer.getScrollY());
		// Each report repeats the single finger's point three times, in the child's coordinates.
		assertEquals(Arrays.asList(
				"longClickBegan ptr=0x311 x1=100 y1=150 x2=100 y2=150 x3=100 y3=150",
				"longClickMoved ptr=0x311 x1=100 y1=100 x2=100 y2=100 x3=100 y3=100",
				"longClickMoved ptr=0x311 x1=100 y1=50 x2=100 y2=50 x3=100 y3=50",
				"longClickEnded ptr=0x311 x1=100 y1=50 x2=100 y2=50 x3=100 y3=50"), lines("longClick"));

		// released: the same drag without the hold is taken by the outer scroll view
		drag(child, 100, 150, 130, 100, 50);
		assertTrue(outer.getScrollY() > 0);
		// The child's touch is cancelled at y=130, its first move, where the outer container took
		// the gesture over.
		assertTrue(lines("touchesCancelled").contains("touchesCancelled ptr=0x311 1,1 x1=100 y1=130 x2=100 y2=130"));
	}

	@Test
	public void aMenuScreenHandsADragPastItsEdgeToItsParent() {
		GridViewEx outer = place(new GridViewEx(activity, 0x302), 0x300, 10, 10, 140, 150);
		outer.setContentSize(140, 600);
		MenuScreen menu = place(new MenuScreen(activity, 0x303), 0x302, 0, 0, 140, 150);
		// The menu's 300 of content in a 150-high frame lets it scroll from 0 to 150.
		menu.setContentSize(140, 300);
		TestApp.idle();

		// at its top, dragged up: the menu scrolls itself
		drag(menu, 70, 100, 80, 60, 40, 20);
		assertTrue(menu.getScrollY() > 0);
		assertEquals(0, outer.getScrollY());

		// at its bottom, dragged up: the parent takes the drag over
		menu.setContentOffset(0, 150);
		drag(menu, 70, 100, 80, 60, 40, 20);
		assertEquals(150, menu.getScrollY());
		assertTrue(outer.getScrollY() > 0);
		// The menu's own touch is cancelled at y=60, and from then on the outer grid 0x302 reports
		// the moves.
		assertTrue(lines("touches").containsAll(Arrays.asList(
				"touchesCancelled ptr=0x303 1,1 x1=70 y1=60 x2=70 y2=60",
				"touchesMoved ptr=0x302 1,1 x1=70 y1=20 x2=70 y2=20")));
	}

	private static <T extends View> T place(T child, long parentTag, int left, int top, int width, int height) {
		// The frame is set first, so the layout params are in place when the view joins its
		// parent.
		ViewUtil.setLayoutParams(child, left, top, width, height);
		ViewUtil.addView(null, parentTag, child);
		return child;
	}

	private static void call(Object target, String name, int a, int b) {
		try {
			target.getClass().getMethod(name, int.class, int.class).invoke(target, a, b);
		} catch (ReflectiveOperationException e) {
			// A missing method or a failing call fails the test, with its cause attached.
			throw new AssertionError(e);
		}
	}

	/** A finger put down at (x, ys[0]) of the view, moved through the other ys and lifted, as Android delivers it. */
	private void drag(View target, float x, float... ys) {
		int[] at = new int[2];
		// The window position turns the view-relative points into the window coordinates that the
		// activity dispatches.
		target.getLocationInWindow(at);
		downTime = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, at[0] + x, at[1] + ys[0]);
		for (int i = 1; i < ys.length; i++) send(MotionEvent.ACTION_MOVE, at[0] + x, at[1] + ys[i]);
		send(MotionEvent.ACTION_UP, at[0] + x, at[1] + ys[ys.length - 1]);
		// Runs the queued main-thread work, such as scrolls and engine calls, before the asserts
		// read their results.
		TestApp.idle();
	}

	private void touch(int action, View target, float x, float y) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Only a down starts a new gesture time, so single events sent with looper time between
		// them still form one gesture.
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		send(action, at[0] + x, at[1] + y);
	}

	private void send(int action, float x, float y) {
		// A single pointer with no meta state.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private static List<String> lines(String start) {
		// Works on a copy so the engine log itself is left as it is; lines keep their logged
		// order.
		List<String> lines = new ArrayList<>(TestApp.engineLog());
		lines.removeIf(line -> !line.startsWith(start));
		return lines;
	}
}
