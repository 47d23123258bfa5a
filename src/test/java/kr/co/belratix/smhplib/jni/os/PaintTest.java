/*
 * Draws into a 300 by 400 bitmap through GraphicUtil and OSPaint the way the engine does. It then
 * checks chosen pixels for each shape, and checks the ink bounds of each text box for alignment,
 * ellipsis and wrapping. The second test checks how text is split into lines by width and at
 * newlines, and how string heights count lines. It also checks the width and height helpers and
 * the dip, pixel and sp conversions. text() makes the 18-size black anti-aliased paint both tests
 * measure with, and ink() scans an area for pixels that aren't white.
 */
package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import kr.co.belratix.smhplib.jni.util.GraphicUtil;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {
	/**
	 * Wider than the 150-wide box it is drawn into, so it has to be ellipsized.
	 */
	private static final String LONG = "A long line that needs an ellipsis";

	/** The engine gets a bitmap canvas and a paint from GraphicUtil and draws shapes, a path, an image and text. */
	@Test
	public void drawsShapesPathImageAndTextIntoTheEnginesCanvas() {
		TestApp.launch();
		Bitmap bmp = GraphicUtil.getBitmap(300, 400);
		Canvas c = GraphicUtil.getBitmapCanvas(bmp);
		// The white background matters: ink() and the empty-corner checks treat any pixel that
		// isn't white as drawn.
		c.drawColor(Color.WHITE);
		OSPaint p = GraphicUtil.getNewPaint();
		// Style 0 fills, as the interior pixel checks below require; style 1 is set later for the
		// stroked arrow.
		p.SetStyle(0);
		p.setColor(Color.RED);
		// Shapes take x, y, width, height, so this rect covers x 10 to 70 and y 10 to 50, and
		// (40,30) lies inside it.
		GraphicUtil.DrawRect(c, p, 10, 10, 60, 40);
		p.setColor(Color.BLUE);
		GraphicUtil.DrawRoundRect(c, p, 80, 10, 60, 40, 12);
		// Yellow fill with a 2-pixel black border. The four flags choose the rounded corners: the
		// first is true and the second false, so the top-left at (151,11) stays white and the
		// square top-right at (209,11) is border black.
		GraphicUtil.makeFillRoundRect(c, Color.YELLOW, Color.BLACK, 2, 150, 10, 60, 40, 12, true, false, false, true);
		p.setColor(Color.GREEN);
		// Android measures angles clockwise from the right, so a sweep from 0 to 270 leaves the
		// top-right quarter of the circle centred at (250,40) empty: (265,25) stays white and
		// (235,25) turns green.
		GraphicUtil.DrawArc(c, p, 220, 10, 60, 60, 0, 270, true);
		p.setColor(Color.MAGENTA);
		GraphicUtil.DrawOval(c, p, 10, 70, 60, 40);
		p.setColor(Color.CYAN);
		// Path points are absolute, so the triangle has its apex at (120,70) and its base at y
		// 110, which puts (120,100) inside it.
		p.MovePath(90, 110);
		p.LinePath(120, 70);
		p.LinePath(150, 110);
		p.ClosePath();
		GraphicUtil.DrawPath(c, p);
		p.SetStyle(1);
		p.setStrokeWidth(2);
		p.setColor(Color.BLACK);
		GraphicUtil.DrawArrow(c, p, 170, 80, 50, 30, 0);
		// A solid orange 20x20 image is drawn at (240,80) and tiled over the 50x15 rect at
		// (240,105). (285,115) is 45 pixels in, so it falls in the third tile.
		Bitmap img = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		img.eraseColor(0xFFFF8800);
		GraphicUtil.DrawImage(c, img, 240, 80);
		GraphicUtil.DrawImageAsPatternInRect(c, img, 240, 105, 50, 15);

		OSPaint t = text();
		// SetAlign takes horizontal then vertical alignment, with 0 start, 1 center and 2 end, as
		// the ink checks of the three boxes confirm.
		t.SetAlign(0, 0);
		GraphicUtil.DrawRectText(c, t, 10, 130, 280, 30, "Left top", false, false);
		t.SetAlign(1, 1);
		GraphicUtil.DrawRectText(c, t, 10, 165, 280, 30, "Centered", false, false);
		t.SetAlign(2, 2);
		// The text is given as bytes. With right-bottom alignment its ink must reach x 287 and y
		// 224 in a box ending at 290 and 230.
		GraphicUtil.DrawRectTextBytes(c, t, 10, 200, 280, 30, "Right bottom".getBytes(), false, false);
		t.SetAlign(0, 1);
		// The last flag ellipsizes, so the ink must end by x 160, the box's right edge.
		GraphicUtil.DrawRectText(c, t, 10, 240, 150, 30, LONG, false, true);
		// With the wrap flag set, the text breaks at the newline and by width inside a box 110
		// high.
		GraphicUtil.DrawRectText(c, t, 10, 280, 150, 110, "Wrapped text over\nseveral lines in a box", true, false);

		assertEquals(Color.RED, bmp.getPixel(40, 30));
		assertEquals(Color.BLUE, bmp.getPixel(110, 30));
		assertEquals("rounded corner left empty", Color.WHITE, bmp.getPixel(81, 11));
		assertEquals(Color.YELLOW, bmp.getPixel(180, 30));
		assertEquals("square top-right corner is bordered", Color.BLACK, bmp.getPixel(209, 11));
		assertEquals("round top-left corner", Color.WHITE, bmp.getPixel(151, 11));
		assertEquals("arc drawn from 0 to 270 degrees", Color.GREEN, bmp.getPixel(235, 25));
		assertEquals("the last quarter stays empty", Color.WHITE, bmp.getPixel(265, 25));
		assertEquals(Color.MAGENTA, bmp.getPixel(40, 90));
		assertEquals(Color.CYAN, bmp.getPixel(120, 100));
		assertEquals(0xFFFF8800, bmp.getPixel(250, 90));
		assertEquals("pattern repeats the image", 0xFFFF8800, bmp.getPixel(285, 115));

		// Each area spans the full width and the height of one text box.
		Rect left = ink(bmp, 0, 130, 300, 160), center = ink(bmp, 0, 165, 300, 195), right = ink(bmp, 0, 200, 300, 230);
		assertTrue(left.toString(), left.left <= 12 && left.top <= 136);
		assertTrue(center.toString(), Math.abs(center.centerX() - 150) <= 3);
		assertTrue(right.toString(), right.right >= 287 && right.bottom >= 224);
		assertTrue("ellipsized text stays in its box", ink(bmp, 0, 240, 300, 270).right <= 160);
		// Ink taller than two 18-size lines means at least three lines were drawn.
		assertTrue("wrapped over several lines", ink(bmp, 0, 280, 300, 390).height() > 2 * 18);
	}

	/** Lines are broken by width and at newlines; heights are counted per line; bad input gives nothing. */
	@Test
	public void textIsMeasuredAndBrokenIntoLines() {
		TestApp.launch();
		OSPaint t = text();
		// w is the width of five letters, so "abcde" just fits on one line and each wrapped line
		// holds five letters: 12 letters give 5, 5 and 2.
		int w = (int) t.measureText("abcde");

		assertEquals(Arrays.asList("ab", "cd"), GraphicUtil.setTextInfo("ab\ncd", w, t));
		// A leading newline gives an empty first line.
		assertEquals(Arrays.asList("", "ab"), GraphicUtil.setTextInfo("\nab", w, t));
		// A carriage return breaks the line as well.
		assertEquals(Arrays.asList("ab", "cd"), GraphicUtil.setTextInfo("ab\rcd", w, t));
		List<String> wrapped = GraphicUtil.setTextInfo("abcdeabcdeab", w, t);
		assertEquals(Arrays.asList("abcde", "abcde", "ab"), wrapped);
		// A width of 0 gives no lines, and so does a width narrower than one letter.
		assertTrue(GraphicUtil.setTextInfo("ab", 0, t).isEmpty());
		assertTrue("nothing fits", GraphicUtil.setTextInfo("ab", 1, t).isEmpty());
		// With a trailing newline, getStringLineList gives a third, empty entry.
		assertArrayEquals(new String[] { "ab", "cd", "" }, OSPaint.getStringLineList("ab\ncd\n".getBytes(), null, 18, w, w));
		assertTrue(OSPaint.setTextInfo("ab", 10, 0, t).isEmpty());

		int line = GraphicUtil.getStringHeight(t, "ab", w, false);
		assertTrue(line > 18);
		// "abcdeabcdeab" wraps into three lines at width w, so its height is three single-line
		// heights.
		assertEquals(3 * line, GraphicUtil.getStringHeight(t, "abcdeabcdeab", w, true));
		assertEquals(0, GraphicUtil.getStringHeight(t, "", w, true));
		assertEquals(0, GraphicUtil.getStringHeightByteArray(t, null, w, true));
		assertEquals(OSPaint.getStringWidth("abcde", null, 18), w);
		// The text height at size 18 is the ascent above the baseline plus 5.
		assertEquals((int) (-t.ascent() + 5), OSPaint.getTextHeight(null, 18));
		// The UTF-8 bytes of non-ASCII text must measure the same as the String, even with 0, 0
		// passed as the extra arguments.
		assertEquals((int) t.measureText("héllo"), (int) t.measureTextBytes("héllo".getBytes(), 0, 0));

		// At density 480 one dip is 480/160 = 3 pixels, so 10 dip is 30 px and back again; 30 px
		// at scale 2 is 15 sp.
		assertEquals(30, GraphicUtil.dipToPixel(10, 480));
		assertEquals(10, GraphicUtil.pixelToDip(30, 480));
		assertEquals(15f, GraphicUtil.pixelsToSp(30, 2f), 0f);
	}

	/**
	 * Shared by both tests; the 18 size is what the line-height checks above rely on.
	 */
	private static OSPaint text() {
		OSPaint t = new OSPaint();
		t.setFontSize(18);
		t.setAntiAlias(true);
		t.setColor(Color.BLACK);
		return t;
	}

	/** The bounds of the pixels that aren't white inside the given area. */
	private static Rect ink(Bitmap b, int l, int t, int r, int bottom) {
		Rect ink = new Rect();
		for (int y = t; y < bottom; y++) {
			for (int x = l; x < r; x++) {
				// union grows the rect to cover each pixel that isn't white; an area with none of
				// them leaves an empty Rect of zeros.
				if (b.getPixel(x, y) != Color.WHITE) ink.union(x, y, x + 1, y + 1);
			}
		}
		return ink;
	}
}
