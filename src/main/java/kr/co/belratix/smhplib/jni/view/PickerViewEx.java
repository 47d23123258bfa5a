/*
 * Native-backed picker of one or more wheel columns. Native code, reached through the stored
 * pointer, supplies the column count, widths, row counts, row heights and row text, and it
 * receives each selection change. The constructor sets padding and a gradient background and
 * registers a one-shot global layout listener. That listener builds the wheels between two
 * weighted spacers that center them. Selections requested before the wheels exist are queued and
 * applied as each wheel is built. Each wheel's WheelAdapter asks native for its rows, and
 * replacing an adapter is how a column is refreshed.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import kr.co.belratix.smhplib.jni.util.Logger;

public class PickerViewEx extends LinearLayout implements OnWheelChangedListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "PickerViewEx";
	/**
	 * One wheel per native component. It is null until the first global layout, and every public
	 * method checks for that.
	 */
	private WheelView[] wheelViews = null;
	/**
	 * Selections requested before the wheels exist, keyed by component. A later request for the
	 * same component replaces the earlier one, and each entry is consumed when its wheel is built.
	 */
	private HashMap<Integer, Integer> willSelectIndexs = new HashMap<Integer, Integer>();
	private long m_lNativePointer = 0;

	private ViewTreeObserver.OnGlobalLayoutListener layoutInitListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
	    public void onGlobalLayout() {
			initComponents();
			// Unregister 처리
			PickerViewEx.this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutInitListener);
	    }
	};

	public PickerViewEx(Context context, long nativePointer) {
		super(context);
		m_lNativePointer = nativePointer;
		this.setTag(m_lNativePointer);
		this.setWillNotDraw(false);
		this.init();
	}

	/**
	 * 현재 선택된 열을 전달받는다.
	 * @param iComponentNo
	 * @return
	 */
	public int getSelectedRow(int iComponentNo) {
		// Before the wheels exist, or for an out-of-range component, the result is 0, the same as
		// row 0.
		if (this.wheelViews == null) return 0;
		if (iComponentNo < 0 || iComponentNo > this.wheelViews.length - 1) return 0;
		return this.wheelViews[iComponentNo].getCurrentItem();
	}

	/**
	 * 초기화 함수
	 */
	private void init() {
		// Padding is in pixels: left 15, top 10, right 15, bottom 5.
		this.setPadding(15, 10, 15, 5);

		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.BLACK, Color.BLACK, 0xFF777777});
		shape.setGradientCenter(0.5f, 0.5f);
		shape.setGradientRadius(90);
		this.setBackground(shape);

		// 레이아웃이 끝난 뒤 컴포넌트를 초기화한다.
		this.getViewTreeObserver().addOnGlobalLayoutListener(layoutInitListener);
	}

	private void initComponents() {
		if (m_lNativePointer != 0) {
			int count = this.getComponentCount(m_lNativePointer);
			this.wheelViews = new WheelView[count];

			// Spacers one pixel wide with weight 1 on both sides split the leftover width equally,
			// which centers the wheels.
			View spaceView = new View(this.getContext());
			LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			spaceParams.weight = 1.0f;
			spaceView.setLayoutParams(spaceParams);
			this.addView(spaceView);

			for (int i = 0; i < count; i++) {
				this.wheelViews[i] = new WheelView(this.getContext());
				this.wheelViews[i].setViewAdapter(new WheelAdapter(this, i));
				this.wheelViews[i].setCyclic(this.getCellLoop(m_lNativePointer, i));
				if (this.willSelectIndexs.containsKey(i)) {
					// The queued row is removed from the map as it is applied.
					int willSelectIndex = this.willSelectIndexs.remove(i);
					this.wheelViews[i].setCurrentItem(willSelectIndex);
				}
				// The listener is added after the initial selection, so that selection is not
				// reported back to native through onChanged.
				this.wheelViews[i].addChangingListener(this);

				int iWidth = (int)this.getComponentWidth(m_lNativePointer, i);
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(iWidth, LayoutParams.MATCH_PARENT);
				itemParams.gravity = Gravity.CENTER_HORIZONTAL;
				// Every wheel after the first gets a 5-pixel left margin.
				if (i != 0) itemParams.leftMargin = 5;
				this.wheelViews[i].setLayoutParams(itemParams);
				this.addView(this.wheelViews[i]);
			}

			spaceView = new View(this.getContext());
			spaceParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			spaceParams.weight = 1.0f;
			spaceView.setLayoutParams(spaceParams);
			this.addView(spaceView);
		} else {
			Logger.e(TAG, "Native address is null.");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ViewParent parent = this.getParent();
		// Requests a layout pass after attaching, which is what fires the global layout listener
		// that builds the wheels.
		if (parent != null && !parent.isLayoutRequested()) {
			this.requestLayout();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (m_lNativePointer != 0) {
			// Each wheel built here carries a WheelAdapter, so the cast holds and supplies the
			// column number.
			WheelAdapter adapter = (WheelAdapter)wheel.getViewAdapter();
			this.didSelectRow(m_lNativePointer, adapter.getComponentNo(), newValue);
		} else {
			Logger.e(TAG, "Native address is null.");
		}
	}

	/**
	 * 해당 열의 행을 선택하도록 한다.
	 * @param iComponentNo
	 * @param iRow
	 * @param b_animated
	 */
	public void setSelectRow(int iComponentNo, int iRow, boolean b_animated) {
		if (this.wheelViews == null) {
			// A queued selection keeps only the row; the animation flag is dropped.
			this.willSelectIndexs.put(iComponentNo, iRow);
			return;
		}
		if (iComponentNo < 0 || iComponentNo > this.wheelViews.length - 1) return;
		this.wheelViews[iComponentNo].setCurrentItem(iRow, b_animated);
	}

	/**
	 * 모든 열을 변경한다.
	 */
	public void updateAllComponents() {
		if (this.wheelViews == null) return;
		for (int i = 0; i < this.wheelViews.length; i++) {
			// A new adapter makes the wheel read its row count and rows from native again.
			this.wheelViews[i].setViewAdapter(new WheelAdapter(this, i));
		}
	}

	/**
	 * 해당 열을 변경한다.
	 * @param iComponentNo
	 */
	public void updateComponent(int iComponentNo) {
		if (this.wheelViews == null) return;
		if (iComponentNo < 0 || iComponentNo > this.wheelViews.length - 1) return;
		this.wheelViews[iComponentNo].setViewAdapter(new WheelAdapter(this, iComponentNo));
	}

	/**
	 * 열선택시 Native로 호출 됨
	 * @param nativePointer
	 * @param iComponentNo
	 * @param iRow
	 */
	private native void didSelectRow(long nativePointer, int iComponentNo, int iRow);
	private native boolean getCellLoop(long nativePointer, int iComponentNo);
	private native int getComponentCount(long nativePointer);
	private native int getCount(long nativePointer, int iComponentNo);
	/**
	 * Receives 0 for size and the TextView to fill for the given row.
	 */
	private native String getView(long nativePointer, int iComponentNo, int iRow, long size, TextView view);
	private native float getComponentWidth(long nativePointer, int iComponentNo);
	private native float getRowHeight(long nativePointer, int iComponentNo);

	/**
	 * Supplies one column's rows. It is replaced rather than notified when the native data
	 * changes.
	 */
	private class WheelAdapter implements WheelViewAdapter {
		private PickerViewEx pickerView = null;
		private int componentNo = -1;

		public WheelAdapter(PickerViewEx view, int iComponentNo) {
			this.pickerView = view;
			this.componentNo = iComponentNo;
		}

		public int getComponentNo() {
			return this.componentNo;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// A new TextView is made on every call; convertView is not reused.
			TextView textView = new TextView(PickerViewEx.this.getContext());
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			if (m_lNativePointer != 0) {
				int height = (int)PickerViewEx.this.getRowHeight(m_lNativePointer, componentNo);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
				PickerViewEx.this.getView(m_lNativePointer, this.componentNo, index, 0, textView);
			} else {
				Logger.e(TAG, "Native address is null.");
			}
			return textView;
		}

		@Override
		public int getItemsCount() {
			if (m_lNativePointer != 0) {
				return this.pickerView.getCount(m_lNativePointer, this.componentNo);
			} else {
				Logger.e(TAG, "Native address is null.");
				return 0;
			}
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) { }
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) { }
	}
}
