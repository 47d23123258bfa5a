/*
 * Drives ListViewEx as the engine and script do. rows() writes each row's cells into
 * ScreenManager's common array variable named after the list's pointer, showList() places the list
 * under the SCREEN layout through ViewUtil, and drag() and tap() feed synthetic touch sequences.
 * Assertions read the built row views and TestApp's engine log of the list's callbacks
 * (setRowFrame, scrollViewDidScroll, deleteRow, moveRow). launch() must run first so that
 * ViewUtil.addView can find the SCREEN layout by its pointer.
 */
package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class ListViewExTest {
	/**
	 * Pointer of the parent layout that every list is added under.
	 */
	private static final long SCREEN = 0x1000;

	private LdccActivity activity;

	/** The script's part: the list's rows in the variable the engine reads for it (see smhpLib.c). */
	private static void rows(long list, String... rows) {
		// For example, 0x1001 gives the variable "0x1001": lowercase hex with no padding.
		String name = String.format("0x%x", list);
		ScreenManager manager = ScreenManager.getInstance();
		// Clearing first stops rows dropped in a later call (8 rows down to 6, say) from
		// lingering.
		manager.clearCommonArrayVar(name);
		for (int r = 0; r < rows.length; r++) {
			// split takes a regex, so the pipe is escaped; "Milk|60|1|1" gives columns 0 to 3 as
			// Milk, 60, 1, 1.
			String[] cells = rows[r].split("\\|");
			for (int c = 0; c < cells.length; c++) {
				manager.setCommonArrayVar(name, r, c, cells[c]);
			}
		}
	}

	@Before
	public void launch() {
		activity = TestApp.launch();
		ScreenManager.getContentView().addView(new RelativeLayoutEx(activity, SCREEN));
	}

	/** The engine's part: a list on the screen, placed with ViewUtil. */
	private ListViewEx showList(long pointer, int height) {
		ListViewEx list = new ListViewEx(activity, pointer);
		ViewUtil.setLayoutParams(list, 0, 0, 320, height);
		ViewUtil.addView(null, SCREEN, list);
		// Idling lets layout run, so the row views exist before any assertion.
		TestApp.idle();
		return list;
	}

	private static String text(View row) {
		// A row's first child is a group whose first child holds the text.
		return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** A user's finger on the list, from (x, y) to (x, toY), then lifted. */
	private static void drag(ListViewEx list, int x, int y, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves in equal quarter steps 20 ms apart; for 180 to 40 that gives 145, 110, 75 and
		// 40.
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
		TestApp.idle();
	}

	/** A tap on a row's button (child 1 edit, 2 delete, 3 move grip). */
	private static void tap(ListViewEx list, int row, int button) {
		View rowView = list.getChildAt(row);
		View b = ((ViewGroup) rowView).getChildAt(button);
		// Centre of the button in list coordinates: the row's offset plus the button's offset
		// inside the row.
		int x = rowView.getLeft() + b.getLeft() + b.getWidth() / 2;
		int y = rowView.getTop() + b.getTop() + b.getHeight() / 2;
		// A drag that ends where it starts acts as a tap.
		drag(list, x, y, y);
	}

	@Test
	public void showsTheEngineRowsReportsScrollingAndRefreshes() {
		rows(0x1001, "Row 0|50", "Row 1|50", "Row 2|50", "Row 3|50", "Row 4|50", "Row 5|50", "Row 6|50", "Row 7|50");
		ListViewEx list = showList(0x1001, 200);

		assertEquals(8, list.getCount());
		// Eight 50 px rows in a 200 px list leave four rows on screen.
		assertEquals(4, list.getChildCount());
		assertEquals("Row 1", text(list.getChildAt(1)));
		assertEquals(50, list.getChildAt(1).getHeight());
		// Row 1 is framed at y=50, directly below row 0.
		assertTrue(TestApp.engineLogged("setRowFrame ptr=0x1001 1 x=0 y=50 w=320 h=50"));
		assertTrue(TestApp.engineLogged("scrollViewDidScroll ptr=0x1001 offset=0 pos=0 first=0 last=3 y=0"));

		// the engine scrolls to row 3, then past the end (row 20 of 8): the list stops at its last rows
		ViewUtil.setSelection_ListView(null, 0x1001, 3, 0);
		TestApp.idle();
		assertEquals(3, list.getFirstVisiblePosition());
		// pos=150 is three rows of 50 px.
		assertTrue(TestApp.engineLogged("scrollViewDidScroll ptr=0x1001 offset=0 pos=150 first=3 last=6 y=0"));
		ViewUtil.setSelection_ListView(null, 0x1001, 20, 0);
		TestApp.idle();
		// A selection past the end (20 of 8) stops with row 7, the last row, visible.
		assertEquals(7, list.getLastVisiblePosition());

		// the script renames row 2 and drops rows 6 and 7; the engine refreshes the list
		rows(0x1001, "Row 0|50", "Row 1|50", "Renamed|50", "Row 3|50", "Row 4|50", "Row 5|50");
		ViewUtil.notifyDataSetChanged(null, 0x1001);
		// Scrolling back to the top puts rows 0 to 3 on screen for the check of child 2.
		ViewUtil.setSelection_ListView(null, 0x1001, 0, 0);
		TestApp.idle();
		assertEquals(6, list.getCount());
		assertEquals("Renamed", text(list.getChildAt(2)));

		// a list the script gave no rows shows none
		ListViewEx empty = showList(0x1002, 200);
		assertEquals(0, empty.getCount());
		assertEquals(0, empty.getChildCount());
	}

	@Test
	public void aRoundedListClipsToItsCurrentSizeAndRadius() {
		// Uses the shared ViewsTest check with the expected clip rectangle.
		ViewsTest.clipsToItsCurrentSizeAndRadius(showList(0x1041, 200), 0, 0, 300, 150);
	}

	@Test
	public void aScaledChildIsDrawnScaledAndTurned() {
		RelativeLayoutEx child = new RelativeLayoutEx(activity, 0x1042);
		// A 100 by 60 layout puts the centre at (50, 30).
		child.layout(0, 0, 100, 60);
		child.setScale(2);
		child.setRotate(90);
		Transformation t = new Transformation();
		new ListViewEx(activity, 0x1041).getChildStaticTransformation((NativeViewInterface) child, t);
		float[] corner = {0, 0};
		t.getMatrix().mapPoints(corner); // doubled, then turned, about the centre (50, 30)
		// Doubling about (50, 30) maps (0, 0) to (-50, -30); turning that 90 degrees about the
		// centre gives (110, -70).
		assertEquals("110,-70", Math.round(corner[0]) + "," + Math.round(corner[1]));
	}

	@Test
	public void dividerColourHeightAndStyleKeepRowPlusDividerAtTheEngineHeight() {
		rows(0x1011, "A|50", "B|50", "C|50");
		ListViewEx list = showList(0x1011, 300);

		list.setDividerColor(255, 255, 0, 0);
		list.setDividerHeight(2);
		ViewUtil.notifyDataSetChanged(null, 0x1011);
		TestApp.idle();
		assertEquals(0xffff0000, ((ColorDrawable) list.getDivider()).getColor());
		// A 2 px divider takes row 0 from 50 to 48, so row plus divider stays 50.
		assertEquals(48, list.getChildAt(0).getHeight());
		assertEquals(46, list.getChildAt(2).getHeight());
		// Row 1 still starts at 50, the engine's position.
		assertEquals(50, list.getChildAt(1).getTop());

		list.setDividerStyle(0);
		ViewUtil.notifyDataSetChanged(null, 0x1011);
		TestApp.idle();
		assertEquals(0, list.getDividerHeight());
		// Style 0 drops the divider, so rows get their full 50 px.
		assertEquals(50, list.getChildAt(2).getHeight());

		list.setDividerStyle(1);
		ViewUtil.notifyDataSetChanged(null, 0x1011);
		TestApp.idle();
		// Style 1 sets a grey 1 px divider, so rows shrink to 49.
		assertEquals(0xff888888, ((ColorDrawable) list.getDivider()).getColor());
		assertEquals(1, list.getDividerHeight());
		assertEquals(49, list.getChildAt(0).getHeight());
	}

	@Test
	public void editModeDeletesAndMovesRowsThroughTheEngine() {
		// rows: text | height | deletable | movable
		rows(0x1021, "Milk|60|1|1", "Bread|60|1|1", "Eggs|60|0|1", "Note|60|0|0");
		ListViewEx list = showList(0x1021, 300);
		ViewGroup note = (ViewGroup) list.getChildAt(3);
		// Column 2 shows the edit button (child 1) for deletable Milk and hides it for Eggs;
		// column 3 hides the grip (child 3) for Note.
		assertEquals(View.VISIBLE, ((ViewGroup) list.getChildAt(0)).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) list.getChildAt(2)).getChildAt(1).getVisibility());
		assertEquals(View.GONE, note.getChildAt(3).getVisibility());

		// the edit button shows the delete button
		tap(list, 1, 1);
		ViewGroup bread = (ViewGroup) list.getChildAt(1);
		// Tapping the edit button reveals the delete button, child 2.
		assertEquals(View.VISIBLE, bread.getChildAt(2).getVisibility());

		// delete: the engine hears deleteRow, the script drops the row, the list refreshes
		tap(list, 1, 2);
		// The list only reports the deletion; the script must rewrite the rows and the engine
		// refresh before the row disappears.
		assertTrue(TestApp.engineLogged("deleteRow ptr=0x1021 1"));
		rows(0x1021, "Milk|60|1|1", "Eggs|60|0|1", "Note|60|0|0");
		ViewUtil.notifyDataSetChanged(null, 0x1021);
		TestApp.idle();
		assertEquals(3, list.getCount());
		assertEquals("Eggs", text(list.getChildAt(1)));

		// Milk's grip dragged over Note: moveRow 0,2; a drag released on its own row moves nothing
		View grip = ((ViewGroup) list.getChildAt(0)).getChildAt(3);
		int x = grip.getLeft() + grip.getWidth() / 2;
		// Rows are 60 px high, so y=30 is inside Milk and y=150 lies in row 2 (120 to 180).
		drag(list, x, 30, 150);
		assertTrue(TestApp.engineLogged("moveRow ptr=0x1021 0,2"));
		// After the drop, the list is no longer in dragging state.
		assertFalse(list.isDragalble());
		// y=50 is still inside row 0, so no move is reported and the count of moveRow lines stays
		// at 1.
		drag(list, x, 30, 50);
		assertEquals(1, TestApp.engineLog().stream().filter(l -> l.startsWith("moveRow")).count());
	}

	@Test
	public void lockScrollStopsAUsersDrag() {
		rows(0x1031, "1|50", "2|50", "3|50", "4|50", "5|50", "6|50", "7|50", "8|50", "9|50", "10|50");
		ListViewEx list = showList(0x1031, 200);

		list.setLockScroll(true);
		// Locked, a 140 px upward drag leaves the first row at the top.
		drag(list, 100, 180, 40);
		assertEquals(0, list.getChildAt(0).getTop());
		assertEquals(0, list.getFirstVisiblePosition());

		list.setLockScroll(false);
		drag(list, 100, 180, 40);
		assertTrue(list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0);
		// Unlocked, the same drag scrolls, and a scroll report with a non-zero position is logged.
		assertTrue(TestApp.engineLog().stream().anyMatch(l -> l.startsWith("scrollViewDidScroll ptr=0x1031") && !l.contains("pos=0 ")));
	}
}
