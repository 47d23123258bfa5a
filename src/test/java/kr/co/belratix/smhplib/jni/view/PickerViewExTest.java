package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class PickerViewExTest {
	private static final long SCREEN = 0x2000;

	private LdccActivity activity;

	@Before
	public void launch() {
		activity = TestApp.launch();
		ScreenManager.getContentView().addView(new RelativeLayoutEx(activity, SCREEN));
	}

	/** The script's part: the picker's components in the variable the engine reads for it (see smhpLib.c). */
	private static void components(long picker, String... components) {
		String name = String.format("0x%x", picker);
		ScreenManager manager = ScreenManager.getInstance();
		manager.clearCommonArrayVar(name);
		for (int c = 0; c < components.length; c++) {
			String[] cells = components[c].split("\\|");
			for (int i = 0; i < cells.length; i++) {
				manager.setCommonArrayVar(name, c, i, cells[i]);
			}
		}
	}

	/** The engine's part: a picker on the screen, placed with ViewUtil. */
	private PickerViewEx showPicker(long pointer, int row) {
		PickerViewEx picker = new PickerViewEx(activity, pointer);
		picker.setSelectRow(0, row, false);
		ViewUtil.setLayoutParams(picker, 0, 0, 320, 216);
		ViewUtil.addView(null, SCREEN, picker);
		TestApp.idle();
		return picker;
	}

	private static String rowText(WheelView wheel, int row) {
		return ((TextView) wheel.getViewAdapter().getItem(row, null, null)).getText().toString();
	}

	@Test
	public void buildsWheelsFromTheEngineAndReportsTheUsersChange() {
		// component: width | row height | loops | rows...
		components(0x2001, "140|40|0|January|February|March|April", "90|40|1|2024|2025|2026");
		PickerViewEx picker = showPicker(0x2001, 2);

		WheelView month = (WheelView) picker.getChildAt(1);
		WheelView year = (WheelView) picker.getChildAt(2);
		assertEquals(4, picker.getChildCount());
		assertEquals(140, month.getWidth());
		assertEquals(90, year.getWidth());
		assertEquals("March", rowText(month, 2));
		assertEquals(40, month.getViewAdapter().getItem(0, null, null).getLayoutParams().height);
		// the row asked for before the wheels existed is set, and not reported as a user's change
		assertEquals(2, picker.getSelectedRow(0));
		assertFalse(TestApp.engineLogged("didSelectRow"));

		// a user drags the year wheel up by one row
		long t = SystemClock.uptimeMillis();
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 45, 100, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 45, 60, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 45, 60, 0));
		assertTrue(TestApp.engineLogged("didSelectRow ptr=0x2001 1,1"));
		assertEquals(1, picker.getSelectedRow(1));

		// a row the engine sets on the wheels is reported too
		picker.setSelectRow(0, 3, true);
		assertEquals(3, picker.getSelectedRow(0));
		assertTrue(TestApp.engineLogged("didSelectRow ptr=0x2001 0,3"));
	}

	@Test
	public void updateRereadsTheEngineAndComponentsOutsideAreIgnored() {
		components(0x2011, "100|40|0|A|B|C");
		// a row queued for a component the engine doesn't have is never applied
		PickerViewEx picker = showPicker(0x2011, 1);
		picker.setSelectRow(5, 1, false);
		assertEquals(0, picker.getSelectedRow(5));
		assertEquals(3, picker.getChildCount());

		components(0x2011, "100|40|0|A|B");
		picker.updateComponent(0);
		WheelView wheel = (WheelView) picker.getChildAt(1);
		assertEquals(1, picker.getSelectedRow(0));
		assertEquals("B", rowText(wheel, 1));
		components(0x2011, "100|40|0|X");
		picker.updateAllComponents();
		assertEquals(0, picker.getSelectedRow(0));
		assertEquals("X", rowText(wheel, 0));

		// a picker the engine gave no components has only its spacers
		PickerViewEx empty = showPicker(0x2012, 0);
		assertEquals(2, empty.getChildCount());
		assertEquals(0, empty.getSelectedRow(0));
	}
}
