package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.telvetro.funmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/** The engine's plain views and layouts, created, placed and driven the way the engine does it. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	private Activity activity;
	private RelativeLayoutEx root, box;
	private ViewEx view;
	private TextViewEx text, inner;
	private ImageViewEx image;
	private RelativeLayoutNotNative plain;
	private ActivityIndicatorViewEx spinner;

	@Before
	public void placeScreen() {
		activity = TestApp.launch();
		// the engine hangs its screen's root layout in the content view, at the content frame
		float[] frame = ViewUtil.getContentFrame();
		root = new RelativeLayoutEx(activity, 0x100);
		ViewUtil.setLayoutParams(root, 0, 0, (int) frame[2], (int) frame[3]);
		ScreenManager.getContentView().addView(root);
		view = place(new ViewEx(activity, 0x101), 0x100, 20, 30, 100, 60);
		text = place(new TextViewEx(activity, 0x102), 0x100, 140, 30, 120, 60);
		image = place(new ImageViewEx(activity, 0x103), 0x100, 20, 110, 100, 80);
		box = place(new RelativeLayoutEx(activity, 0x104), 0x100, 140, 110, 160, 120);
		inner = place(new TextViewEx(activity, 0x105), 0x104, 10, 20, 100, 40);
		plain = place(new RelativeLayoutNotNative(activity, 0x106), 0x100, 20, 250, 120, 80);
		spinner = place(new ActivityIndicatorViewEx(activity, 0x107), 0x100, 180, 260, 60, 60);
		TestApp.idle();
	}

	@Test
	public void viewsSitWhereTheEngineSaysAndItsTouchesComeBackWithTheirPoints() {
		assertEquals("20,30 100x60|140,30 120x60|20,110 100x80|140,110 160x120|10,20 100x40|20,250 120x80|180,260 60x60|",
				frames(view, text, image, box, inner, plain, spinner));
		assertTrue(spinner.isIndeterminate() && spinner.isAnimating());

		// a new frame for a placed view is applied at once (fastRelayout), no layout pass needed
		ViewUtil.setLayoutParams(view, 30, 40, 80, 50);
		assertEquals("30,40 80x50|", frames(view));

		// a finger on the view, moved inside, then out of it: the rest of that touch is dropped
		touch(MotionEvent.ACTION_DOWN, view, 10, 5);
		touch(MotionEvent.ACTION_MOVE, view, 30, 20);
		touch(MotionEvent.ACTION_MOVE, view, 200, 20);
		touch(MotionEvent.ACTION_UP, view, 200, 20);
		touch(MotionEvent.ACTION_DOWN, view, 4, 6);
		touch(MotionEvent.ACTION_UP, view, 5, 7);
		// a finger on the box beside its child goes to the box, in the box's coordinates
		touch(MotionEvent.ACTION_DOWN, box, 150, 100);
		touch(MotionEvent.ACTION_UP, box, 150, 100);
		List<String> lines = new ArrayList<>(TestApp.engineLog());
		lines.removeIf(line -> !line.startsWith("touches"));
		assertEquals(Arrays.asList(
				"touchesBegan ptr=0x101 1,1 x1=10 y1=5 x2=10 y2=5",
				"touchesMoved ptr=0x101 1,1 x1=30 y1=20 x2=30 y2=20",
				"touchesCancelled ptr=0x101 1,1 x1=200 y1=20 x2=200 y2=20",
				"touchesBegan ptr=0x101 1,1 x1=4 y1=6 x2=4 y2=6",
				"touchesEnded ptr=0x101 1,1 x1=5 y1=7 x2=5 y2=7",
				"touchesBegan ptr=0x104 1,1 x1=150 y1=100 x2=150 y2=100",
				"touchesEnded ptr=0x104 1,1 x1=150 y1=100 x2=150 y2=100"), lines);
	}

	@Test
	public void aMatchParentOrWrapContentSideTakesTheMeasuredSize() {
		ViewUtil.setLayoutParams(text, 140, 30, 120, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewUtil.setLayoutParams(box, 140, 110, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// the box wraps its child, which ends at 20 + 40
		assertEquals("140,30 120x" + root.getMeasuredHeight() + "|140,110 " + root.getMeasuredWidth() + "x60|", frames(text, box));
	}

	@Test
	public void aRoundedViewClipsToItsCurrentSizeAndRadius() {
		clipsToItsCurrentSizeAndRadius(text, 140, 30, 150, 70);
	}

	@Test
	public void aTurnedLayoutGetsAFingerItsChildLeavesAtItsOwnPoint() {
		box.setRotate(180); // (100, 70) turns to (60, 50), on its child, which takes no touch
		touch(MotionEvent.ACTION_DOWN, box, 100, 70);
		touch(MotionEvent.ACTION_UP, box, 100, 70);
		assertTrue(TestApp.engineLogged("touchesBegan ptr=0x104 1,1 x1=100 y1=70 x2=100 y2=70"));
	}

	@Test
	public void tagOperationsActOnTheViewTheyNameAndSkipAnUnknownTag() {
		ViewUtil.setHidden(null, null, 0x101, true, false);
		assertEquals(View.GONE, view.getVisibility()); // INVISIBLE, reported as GONE
		ViewUtil.setHidden(null, null, 0x102, true, false);
		assertEquals(View.INVISIBLE, text.getVisibility());
		ViewUtil.setHidden(null, null, 0x103, true, true);
		assertEquals(View.GONE, image.getVisibility());
		ViewUtil.setEnabled(null, null, 0x105, false);
		assertFalse(inner.isEnabled());

		// the parent draws a rotated or scaled child through its static transformation
		ViewUtil.setRotate(null, null, 0x101, 90);
		assertTrue("the view's own parent draws the rotation", drawsTransformations(root));
		ViewUtil.setScale(null, 0x105, 2);
		assertTrue("the view's own parent draws the scale", drawsTransformations(box));
		Transformation t = new Transformation();
		root.getChildStaticTransformation((NativeViewInterface) view, t);
		float[] corner = {0, 0};
		t.getMatrix().mapPoints(corner); // about the centre (50, 30)
		assertEquals("80,-20", Math.round(corner[0]) + "," + Math.round(corner[1]));

		ViewUtil.bringChildToFront(root, null, 0x101);
		assertSame(view, root.getChildAt(root.getChildCount() - 1));
		ViewUtil.sendSubviewToBack(root, null, 0x101);
		assertSame(view, root.getChildAt(0));
		assertSame(inner, ViewUtil.removeView(null, 0x105));
		assertNull(inner.getParent());
		assertEquals(0, box.getChildCount());

		// an unknown tag changes nothing
		ViewUtil.setHidden(null, null, 0x999, true, true);
		ViewUtil.bringChildToFront(root, null, 0x999);
		assertNull(ViewUtil.removeView(null, 0x999));
		assertSame(view, root.getChildAt(0));
		assertEquals(6, root.getChildCount());
	}

	/** Whether the group asks for its children's static transformations when it draws them. */
	private static boolean drawsTransformations(ViewGroup group) {
		int flag = ReflectionHelpers.getStaticField(ViewGroup.class, "FLAG_SUPPORT_STATIC_TRANSFORMATIONS");
		return (ReflectionHelpers.<Integer>getField(group, "mGroupFlags") & flag) != 0;
	}

	private static <T extends View> T place(T child, long parentTag, int left, int top, int width, int height) {
		ViewUtil.setLayoutParams(child, left, top, width, height);
		ViewUtil.addView(null, parentTag, child);
		return child;
	}

	/** A view rounded by 8 and drawn, then drawn after a new frame, then after a radius of 20: each draw clips to the size and radius of the moment. */
	static void clipsToItsCurrentSizeAndRadius(View v, int left, int top, int width, int height) {
		((NativeViewInterface) v).setCornerRadius(8);
		assertEquals(v.getWidth() + "x" + v.getHeight() + " holds 4,4", clip(v));
		ViewUtil.setLayoutParams(v, left, top, width, height);
		assertEquals(width + "x" + height + " holds 4,4", clip(v));
		((NativeViewInterface) v).setCornerRadius(20);
		assertEquals(width + "x" + height + " cuts 4,4", clip(v));
	}

	/** The clip path a draw of the view sets: its size, and whether its corner holds the point (4, 4). */
	private static String clip(View v) {
		Path[] clip = {null};
		v.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean clipPath(Path path) {
				clip[0] = new Path(path);
				return super.clipPath(path);
			}
		});
		RectF bounds = new RectF();
		clip[0].computeBounds(bounds, true);
		Region region = new Region();
		region.setPath(clip[0], new Region(0, 0, 400, 400));
		return Math.round(bounds.width()) + "x" + Math.round(bounds.height()) + (region.contains(4, 4) ? " holds 4,4" : " cuts 4,4");
	}

	private static String frames(View... views) {
		StringBuilder out = new StringBuilder();
		for (View v : views) out.append(v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "|");
		return out.toString();
	}

	/** A finger at (x, y) of the view, sent to the activity in window coordinates. */
	private void touch(int action, View target, float x, float y) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}
}
