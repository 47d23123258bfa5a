/*
 * Builds OS UI controls the way the engine does and checks their layout, drawing, touch handling
 * and text fitting. The controls live inside a RelativeLayoutEx screen added to the activity's
 * content view. A control goes through parseTag, parseTagEnd and makeControl before its attributes
 * are set, and layout and touch results show only after TestApp.idle runs the main looper. Drawing
 * is checked by rendering views into white bitmaps and reading pixels, with inkRight finding how
 * far the non-white pixels reach. Taps are sent as down/up pairs, and their effect is read from
 * TestApp's engine log.
 */
package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.belratix.smhplib.jni.view.RelativeLayoutEx;

@RunWith(RobolectricTestRunner.class)
public class UIControlTest {
	/** Made as the engine makes it, placed and recoloured through setAttribute, drawn, and a tap runs its onClicked script. */
	@Test
	public void engineControlIsPlacedDrawnAndTapped() throws Exception {
		Activity activity = TestApp.launch();
		RelativeLayoutEx screen = screen(activity);
		// 0x300 is the pointer that comes back in callControlAction.
		OSUIControl control = new OSUIControl(activity, 0x300);
		assertTrue(control.parseTag());
		assertTrue(control.parseTagEnd());
		control.makeControl(screen, screen, true);
		assertSame(screen, control.getParent());

		// Attribute names match regardless of case ("Y", "WIDTH"). The non-numeric width "wide"
		// keeps the earlier 120, and the unknown "size" reads back as "".
		control.setAttribute("x", "20");
		control.setAttribute("Y", "30");
		control.setAttribute("width", "120");
		control.setAttribute("height", "60");
		control.setAttribute("width", "wide");
		control.setAttribute("backcolor", "#00FF00");
		control.setAttribute("size", "9");
		assertEquals("20,30 120x60", control.getAttribute("x") + "," + control.getAttribute("y") + " "
				+ control.getAttribute("WIDTH") + "x" + control.getAttribute("height"));
		assertEquals("", control.getAttribute("size"));
		control.m_iBorderColor = Color.BLACK; // a border_color / border_width the engine would give
		control.m_iBorderWidth = 4;
		TestApp.idle();
		assertEquals(20, control.getLeft());
		// Bottom is y plus height: 30 + 60 = 90.
		assertEquals(90, control.getBottom());
		Bitmap shot = draw(screen);
		// (80,60) is inside the 20..140 by 30..90 box and clear of the 4 px border, so it shows
		// the green back colour. (20,60) lies on the left edge and is black. (10,10) is outside
		// the control and keeps the white the bitmap was cleared to.
		assertEquals(Color.GREEN, shot.getPixel(80, 60));
		assertEquals(Color.BLACK, shot.getPixel(20, 60));
		assertEquals(Color.WHITE, shot.getPixel(10, 10));

		control.setAttribute("hidden", "true");
		// hidden gives INVISIBLE, so the control keeps its place in the layout.
		assertEquals(View.INVISIBLE, control.getVisibility());
		control.setAttribute("hidden", "false");
		assertEquals(View.VISIBLE, control.getVisibility());
		control.setAttribute("enable", "false");
		assertFalse(control.isEnabled());

		// The tap lands at (30,20) in the control's coordinates. The sleep and idle give any
		// callback time to arrive before the check.
		tap(control);
		Thread.sleep(100);
		TestApp.idle();
		assertFalse("no onClicked script, nothing sent", TestApp.engineLogged("callControlAction"));
		control.m_sOnClicked = "fn_tap"; // the onClicked attribute of the control's tag
		tap(control);
		// Polls up to 100 times at 20 ms each, about 2 seconds, for the action to reach the
		// engine.
		for (int i = 0; i < 100 && !TestApp.engineLogged("callControlAction"); i++) {
			Thread.sleep(20);
			TestApp.idle();
		}
		// The last logged line carries the pointer, the script name and false.
		assertEquals("callControlAction ptr=0x300 fn_tap,false", TestApp.engineLog().get(TestApp.engineLog().size() - 1));
		OSUIControl orphan = new OSUIControl(activity, 0);
		// Pointer 0 means no engine peer, so onTouchEvent declines even a down event.
		assertFalse("no engine peer, no touch", orphan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	/** One-line text shrinks down to the minimum size or is cut with "..."; multi-line text wraps. */
	@Test
	public void textHelpersShrinkCutOrWrapToFit() {
		TestApp.launch();
		String text = "Text too wide for its box";
		// A 100x40 box at the origin. The 300x200 bitmap leaves room to see ink that falls outside
		// the box.
		OSUIControl.ST_RECT rect = OSUIControl.getRect(0, 0, 100, 40);
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		OSPaint p = paint(30);
		// After the rect come the minimum font size, the wrap flag and the cut flag, as the
		// asserts use them. With minimum 5 the size shrinks from 30 until the text fits in 100 px.
		OSUIControl.drawTextRect(canvas, text, p, rect, 5, false, false);
		assertTrue(p.getFontSize() < 30 && p.measureText(text) <= 100);
		p = paint(30);
		// A minimum of 26 stops the shrinking there, even though the text still doesn't fit.
		OSUIControl.drawTextRect(canvas, text, p, rect, 26, false, false);
		assertEquals("stops at the minimum", 26f, p.getFontSize(), 0f);

		bmp.eraseColor(Color.WHITE);
		p = paint(30);
		OSUIControl.drawTextRect(canvas, text, p, rect, 5, false, true);
		assertEquals("cut, not shrunk", 30f, p.getFontSize(), 0f);
		// Cut text ends within the 100 px box but still fills most of it, past 60 px.
		assertTrue(inkRight(bmp, 0, 40) <= 100);
		assertTrue(inkRight(bmp, 0, 40) > 60);

		bmp.eraseColor(Color.WHITE);
		// The box spans rows 40..80. Rows 0..40 above it must stay blank, rows 120..160 below it
		// must hold wrapped lines, and no ink may pass 100 px.
		OSUIControl.drawTextRect(canvas, text, paint(30), OSUIControl.getRect(0, 40, 100, 40), 5, true, false);
		assertEquals("the first line lies inside the box", -1, inkRight(bmp, 0, 40));
		assertTrue("wrapped below the box's first line", inkRight(bmp, 120, 160) > 0);
		assertTrue(inkRight(bmp, 0, 200) <= 100);
	}

	/** The PDFVIEWER tag names OSPDFViewer, which shows test.pdf where the engine places it. */
	@Test
	public void pdfViewerTagShowsTheTestPdf() throws Exception {
		Activity activity = TestApp.launch();
		RelativeLayoutEx screen = screen(activity);
		// Only the exact tag PDFVIEWER maps to a class name; "PDFVIEW" gives null.
		String name = OSUIControl.getManagerParseTag("PDFVIEWER");
		assertNull(OSUIControl.getManagerParseTag("PDFVIEW"));
		// Built by reflection through the (Context, long) constructor, from the class name the tag
		// gave.
		OSUIControl control = (OSUIControl) Class.forName(name).getConstructor(Context.class, long.class).newInstance(activity, 0x400L);
		assertTrue(control instanceof OSPDFViewer);
		control.parseTag();
		control.makeControl(screen, screen, true);
		// makeControl puts the PDF view in as the screen's first child, so its placement is read
		// from it directly.
		PDFView pdf = (PDFView) screen.getChildAt(0);
		control.setAttribute("x", "10");
		control.setAttribute("width", "200");
		control.setAttribute("height", "280");
		TestApp.idle();
		assertEquals(10, pdf.getLeft());
		assertEquals(280, pdf.getHeight());
	}

	/** A snapshot of a laid-out view, held in an image view until deleteBitmap frees it. */
	@Test
	public void captureViewHoldsASnapshotUntilDeleted() {
		Activity activity = TestApp.launch();
		RelativeLayoutEx screen = screen(activity);
		FrameLayout red = new FrameLayout(activity);
		red.setBackgroundColor(Color.RED);
		screen.addView(red, new RelativeLayoutEx.LayoutParams(100, 50, 5, 5));
		TestApp.idle();

		// The view has been laid out by the idle above, so it has a size to capture.
		OSCaptureView capture = OSCaptureView.getCaptureView(red);
		Bitmap bit = capture.bit;
		assertEquals(100, bit.getWidth());
		assertEquals(Color.RED, bit.getPixel(50, 25));
		// Repainting the live view afterwards leaves the snapshot bitmap unchanged.
		red.setBackgroundColor(Color.BLUE);
		assertEquals("a copy, not the live view", Color.RED, bit.getPixel(50, 25));
		capture.deleteBitmap();
		assertTrue(bit.isRecycled());
		// A second deleteBitmap must not throw.
		capture.deleteBitmap();
		assertNull(OSCaptureView.getCaptureView(null));
		// A view that was never laid out has no size, so no capture view is made.
		assertNull("not laid out yet: nothing to capture", OSCaptureView.getCaptureView(new FrameLayout(activity)));
	}

	private static RelativeLayoutEx screen(Activity activity) {
		// Fills the content view (-1 is MATCH_PARENT) and is laid out before it is returned.
		RelativeLayoutEx screen = new RelativeLayoutEx(activity, 0x200);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(screen, new FrameLayout.LayoutParams(-1, -1));
		TestApp.idle();
		return screen;
	}

	private static Bitmap draw(View view) {
		// Sized to the laid-out view and cleared to white, so pixel checks see only what the view
		// draws.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down, then up 50 ms later at the same point, sent through dispatchTouchEvent so the
		// view's own touch handling runs.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 20, 0));
	}

	private static OSPaint paint(float size) {
		// Black, left-aligned and centered vertically, so ink starts near x 0 and the width checks
		// measure the text.
		OSPaint p = new OSPaint();
		p.setFontSize(size);
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setAlign(OSPaint.OSAlign.LEFT);
		p.setAlignV(OSPaint.OSAlign.CENTER);
		return p;
	}

	/** The right edge of the ink in the rows from top to bottom, -1 for none. */
	private static int inkRight(Bitmap b, int top, int bottom) {
		// Rows run from top inclusive to bottom exclusive. Any pixel that is not pure white
		// counts, anti-aliased edges included.
		int right = -1;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (b.getPixel(x, y) != Color.WHITE) right = Math.max(right, x);
			}
		}
		return right;
	}
}
