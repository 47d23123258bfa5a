/*
 * Shows a list whose rows, row heights, count and edit rights come from a native peer reached
 * through a JNI pointer. Drag-and-drop moves and removals from DDListView go back to native code,
 * and scrolling reports each visible row's frame and the scroll offset to native. Drawing wraps
 * the children between a native background pass and a native border pass, clipped to a cached
 * rounded path. The inner adapter caches the native row count until notifyDataSetChanged resets
 * it. During a fling that reset is held back and replayed once scrolling leaves the fling state.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Dictionary;
import java.util.Hashtable;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/**
 * The view registers itself as its own drop and remove listener in init, so DDListView drags end
 * in drop and remove below.
 */
public class ListViewEx extends DDListView implements NativeViewInterface, DDListView.DropListener,
		DDListView.RemoveListener {
	private static final String TAG = "ListViewEx";

	private static final boolean DEBUG = false;

	private static final int INVALID_COUNT = -1;

	private ListAdapter listAdapter = null;
	/**
	 * Zero means there is no native peer; draw, remove, getDescription and the adapter skip their
	 * native calls in that case.
	 */
	private long m_lNativePointer; // for skia

	private float cornerRadius = 0;
	/**
	 * Set by setCornerRadiusColor, which also sets cornerRadius to -1; while true, draw applies no
	 * path clip.
	 */
	private boolean m_bCornerRadiusColor = false;
	private float opacity = 1.0f;
	private float scale = 1.0f;
	private float rotate = 0;

	private int dividerColor = Color.WHITE;
	/**
	 * Holds the last height passed to setDividerHeight; setDividerColor reapplies it when the
	 * current divider height is not positive.
	 */
	private int dividerHeight = -1;
	private int editMode = 0x00;
	
	/**
	 * INVALID_COUNT means the adapter must read the count from native again. While flinging, the
	 * reset is deferred, so this keeps the count from the last notify and getView shifts positions
	 * by the difference.
	 */
	private int safeCheckedItemCount = INVALID_COUNT;

	/**
	 * Built lazily in draw; setCornerRadius and onSizeChanged set it to null so it is rebuilt with
	 * the new radius or size.
	 */
	private Path clipPath = null;

	private boolean editable = false;
	/**
	 * True only while the list is flinging; needLayoutRequests records that a notify arrived
	 * meanwhile.
	 */
	private boolean blockLayoutRequests = false;
	private boolean needLayoutRequests = false;

	/**
	 * Row heights keyed by adapter position, filled by getScrollPos for whichever row is first
	 * visible at each call.
	 */
	private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

	public ListViewEx(Context context, long nativePointer) {
		super(context);

		this.m_lNativePointer = nativePointer;

		// The pointer is stored as the view tag, autoboxed to a Long.
		setTag(m_lNativePointer);

		init(context);
	}

	private void addHeaderCell(View childCell) {
		childCell.setBackgroundColor(Color.BLUE);

		addHeaderView(childCell);
	}

	@Override
	public void draw(Canvas canvas) {
		if (getVisibility() != View.VISIBLE) {
			return;
		}

		canvas.save();

		// Skipped when the radius is zero or negative, which includes the -1 set by
		// setCornerRadiusColor.
		if (cornerRadius > 0.0f && !m_bCornerRadiusColor) {
			// The clip path is built once and reused until the size or the radius changes.
			if (clipPath == null) {
				clipPath = new Path();
				clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius,
						Path.Direction.CW);
			}

			try {
				canvas.clipPath(clipPath);
			} catch (UnsupportedOperationException ex) {
				// Below Honeycomb the exception is swallowed and drawing goes on without any clip.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// switch to a software layer so the path clip can be applied, else fall back to a rect clip
					try {
						// The constant and setLayerType are reached by reflection; if either
						// lookup or the second clip fails, the full-bounds rectangle clip drops
						// the rounded corners.
						int SOFTWARE_TYPE = getClass().getField("LAYER_TYPE_SOFTWARE").getInt(this);
						getClass().getMethod("setLayerType", int.class, Paint.class).invoke(this, SOFTWARE_TYPE, null);

						canvas.clipPath(clipPath);
					} catch (Throwable e1) {
						Logger.e(TAG, "clipPath Exception 2", e1);
						canvas.clipRect(new Rect(0, 0, getWidth(), getHeight()));
					}
				}
			}
		}

		// Native background is drawn before the children and the native border after them, so the
		// border lies on top of the rows.
		if (m_lNativePointer != 0) {
			skiaDraw(canvas, m_lNativePointer);
		}

		dispatchDraw(canvas);

		if (m_lNativePointer != 0) {
			skiaDrawBoarder(canvas, m_lNativePointer);
		}

		// Restored before the scroll bars are drawn, so they are not cut by the rounded clip.
		canvas.restore();

		try {
			// 간헐적으로 onDrawScrollBars 호출 시 NullPointerException가 발생함
			onDrawScrollBars(canvas);
		} catch (NullPointerException e) {
			Logger.i(TAG, "onDrawScrollBars NullPointerException Call *******************");
		}
	}

	@Override
	public void drop(int from, int to) {
		// Dropping a row on its own position changes nothing, so neither native code nor the
		// adapter is touched.
		if (from == to)
			return;

		// Native order changes first; the notify then resets the cached count and rebuilds rows
		// from the new order.
		moveRow(m_lNativePointer, from, to);

		notifyDataSetChanged();
	}

	/**
	 * Re-measures and re-lays out this view immediately within its parent.
	 */
	@Override
	public void fastRelayout() {
		View parentView = (View) getParent();

		// The parent must use RelativeLayoutEx.LayoutParams, or this cast fails. The layout uses
		// the params size, and the measured size for a match-parent or wrap-content side.
		RelativeLayoutEx.LayoutParams lpSrc = (RelativeLayoutEx.LayoutParams) getLayoutParams();

		if (parentView == null || lpSrc == null)
			return;

		final int parentWidth = parentView.getMeasuredWidth();
		final int parentHeight = parentView.getMeasuredHeight();

		measure(ViewUtil.getMeasureSpec(parentWidth, lpSrc.width),
				ViewUtil.getMeasureSpec(parentHeight, lpSrc.height));

		// A negative params side (MATCH_PARENT or WRAP_CONTENT) uses the measured size: leftMargin
		// 10 with width 200 gives left 10, right 210, while width -1 gives right 10 plus the
		// measured width.
		layout(lpSrc.leftMargin, lpSrc.topMargin, lpSrc.leftMargin + (lpSrc.width < 0 ? getMeasuredWidth() : lpSrc.width),
				lpSrc.topMargin + (lpSrc.height < 0 ? getMeasuredHeight() : lpSrc.height));
	}

	@Override
	public void getChildStaticTransformation(NativeViewInterface childView, Transformation outTransformation) {
		// Bridges the interface call to the View overload; the argument must also be a View or the
		// cast throws.
		getChildStaticTransformation((View) childView, outTransformation);
	}

	@Override
	protected boolean getChildStaticTransformation(View childView, Transformation outTransformation) {
		if (childView instanceof NativeViewInterface) {
			NativeViewInterface subView = (NativeViewInterface) childView;

			final Matrix matrix = outTransformation.getMatrix();
			final float mid_x = childView.getWidth() / 2;
			final float mid_y = childView.getHeight() / 2;
			final float scale = subView.getScale();
			final float degrees = subView.getRotate();

			matrix.setScale(scale, scale, childView.getWidth() / 2, childView.getHeight() / 2);
			matrix.postRotate(degrees, mid_x, mid_y);

			return true;
		} else {
			return super.getChildStaticTransformation(childView, outTransformation);
		}
	}

	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}

	@Override
	public float getRotate() {
		return rotate;
	}

	@Override
	public float getScale() {
		return scale;
	}

	/**
	 * Estimates the content offset as minus the first child's top plus the heights of all rows
	 * above it. With first visible position 3, top -20 and stored heights of 50 for positions 0 to
	 * 2, the result is 20 + 150 = 170.
	 */
	private int getScrollPos() {
		int childCnt = getChildCount();
		if (childCnt <= 0) {
			return 0;
		}

		int scrollPos = 0;

		View firstChild = getChildAt(0);
		if (firstChild != null) {
			scrollPos = -firstChild.getTop();
		} else {
			return scrollPos;
		}

		// Recorded before summing so the height is still known after this row scrolls off the top.
		listViewItemHeights.put(getFirstVisiblePosition(), firstChild.getHeight());

		for (int i = 0; i < getFirstVisiblePosition(); ++i) {
			if (listViewItemHeights.get(i) != null) {
				scrollPos += listViewItemHeights.get(i);
			} else {
				// With no stored height, the child at index i among the visible children is used;
				// a null child adds nothing.
				View child = getChildAt(i);
				if (child != null) {
					scrollPos += child.getHeight();
				}
			}
		}

		return scrollPos;
	}

	private void init(Context context) {
		listAdapter = new ListAdapter(context, this);
		setAdapter(listAdapter);

		setBackgroundColor(Color.TRANSPARENT);
		setCacheColorHint(Color.TRANSPARENT);
		setScrollingCacheEnabled(false);
		// Starts with no visible divider; dividerHeight ends at 0 after the next call.
		setDividerColor(0x0);
		setDividerHeight(0);
		setSelected(false);

		setVerticalScrollBarEnabled(true);

		setDropListener(this);
		setRemoveListener(this);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {

				// Looks two levels up, so the ScrollViewEx is only notified when it is the list's
				// grandparent.
				ViewParent parentView = ListViewEx.this.getParent();

				if (parentView != null) {
					parentView = parentView.getParent();
				}

				if (parentView instanceof ScrollViewEx) {
					((ScrollViewEx) parentView).notifyNativeScrollReset();
				}

				// Each visible row's contents frame is sent with its top replaced by the row's
				// top, at adapter index firstVisibleItem + i; y keeps the first row's top for the
				// scroll report.
				final int itemCount = getChildCount();
				int y = 0;

				for (int i = 0; i < itemCount; i++) {
					final View itemView = getChildAt(i);
					if (itemView != null && itemView instanceof DDListView.DDListRowView) {
						final Rect rect = ((DDListView.DDListRowView) itemView).getContentsFrame();

						rect.top = itemView.getTop();
						if (i == 0) {
							y = rect.top;
						}

						setRowFrame(m_lNativePointer, firstVisibleItem + i, rect.left, rect.top, rect.width(),
								rect.height());
					}
				}

				if (m_lNativePointer != 0) {
					final float scrollPos = getScrollPos();
					final int firstVisiblePosition = getFirstVisiblePosition();
					final int lastVisiblePosition = getLastVisiblePosition();
					scrollViewDidScroll(m_lNativePointer, 0.0f, scrollPos, firstVisiblePosition, lastVisiblePosition, y);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling defers notifies; any other state unblocks and replays a notify that came
				// in meanwhile.
				if (scrollState == SCROLL_STATE_FLING) {
					blockLayoutRequests = true;

				} else {
					blockLayoutRequests = false;

					if (needLayoutRequests) {
						notifyDataSetChanged();
					}
				}

			}
		});

	}

	/*
	 * ListView throws IllegalStateException when the adapter content changed without a notification;
	 * re-notify the adapter in that case.
	 */
	@Override
	protected void layoutChildren() {

		try {
			super.layoutChildren();

		} catch (final IllegalStateException e) {
			notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged() {
		// With a focused child and the keyboard shown, the notify is dropped, not deferred, since
		// needLayoutRequests stays unchanged.
		if (getFocusedChild() != null) {
			if (ScreenManager.isKeyboardShown()) {
				return;
			}
		}

		if (listAdapter == null)
			return;

		if (blockLayoutRequests) {
			needLayoutRequests = true;
		} else {
			needLayoutRequests = false;
			// Resetting the cache makes the adapter's getCount read the native count again.
			safeCheckedItemCount = INVALID_COUNT;

			listAdapter.notifyDataSetChanged();
		}
	}

	/// ** ListView에서 터치 이벤트 처리시 이상 현상 처리
	private boolean isTouchProcessFlag(MotionEvent ev) {
		// Returns false only on a move while dragging is off, when the last row is visible and
		// fits within the list height, the first visible position is 0 and its top is 0. It then
		// lets the parent intercept the gesture.
		int lastVisiblePosition = getLastVisiblePosition(); // 마지막 아이템 위치 얻기

		if (ev.getAction() == MotionEvent.ACTION_MOVE) // 터치한 상태에서 이동시
		{
			if (!isDragalble()) {
				int lastPosition = getCount() - 1;
				if (lastVisiblePosition == lastPosition) {
					View rowView = getChildAt(lastVisiblePosition);
					if (rowView != null) {
						int rowTop = rowView.getTop();
						// Uses the row's layout params height, which getView sets from the native
						// row height, not the measured height.
						int rowHeight = rowView.getLayoutParams().height;
						int listHeight = getHeight();
						if (listHeight >= (rowTop + rowHeight)) {
							int firstVisiblePosition = getFirstVisiblePosition();
							if (firstVisiblePosition == 0) {
								rowView = getChildAt(firstVisiblePosition);
								if (rowView != null) {
									int firstRowTop = rowView.getTop();
									if (firstRowTop == 0) {
										if (this.getParent() != null) {
											this.getParent().requestDisallowInterceptTouchEvent(false);
										}
										return false;
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On false, the event is still dispatched but reported as not consumed.
		boolean returnval = isTouchProcessFlag(ev);
		if (returnval == false) {
			super.dispatchTouchEvent(ev);
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean returnval = isTouchProcessFlag(ev);
		if (returnval == false) {
			super.onInterceptTouchEvent(ev);
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean isVisibleCell(int position) {
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePosition = getLastVisiblePosition();

		// Both ends are inclusive, so the first and last visible positions count as visible.
		if (firstVisiblePosition <= position && lastVisiblePosition >= position)
			return true;

		return false;
	}

	public native void deleteRow(long m_lNativePointer, int section);

	@Override
	public void remove(int position) {
		if (this.m_lNativePointer != 0) {
			deleteRow(this.m_lNativePointer, position);
			notifyDataSetChanged();
		}
	}

	@Override
	public void requestLayout() {
		// Walks every ancestor and requests layout on any that has none pending yet.
		super.requestLayout();

		ViewParent parentView = getParent();
		while (parentView != null) {
			if (!parentView.isLayoutRequested()) {
				parentView.requestLayout();
			}

			parentView = parentView.getParent();
		}
	}

	@Override
	public void setCornerRadius(final float value) {
		this.cornerRadius = value;
		clipPath = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath = null;
	}

	@Override
	public void setCornerRadiusColor(final float radius, final int backgroundColor, final int borderColor, final int borderWidth) {
		// The -1 radius turns off the path clip in draw; rounding and border come from the view's
		// border setup instead.
		cornerRadius = -1;
		m_bCornerRadiusColor = true;
		ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, radius);
	}

	public void setDividerColor(final int value) {
		dividerColor = value;
		setDivider(new ColorDrawable(dividerColor));

		// After init dividerHeight is 0, so this only restores a height once one was set, such as
		// the 1 from setDividerStyle.
		if (getDividerHeight() <= 0) {
			setDividerHeight(dividerHeight);
		}
	}

	public void setDividerColor(final int nA, final int nR, final int nG, final int nB) {
		dividerColor = Color.argb(nA, nR, nG, nB);
		setDivider(new ColorDrawable(dividerColor));

		if (getDividerHeight() <= 0) {
			setDividerHeight(dividerHeight);
		}
	}

	@Override
	public void setDividerHeight(final int height) {
		dividerHeight = height;
		super.setDividerHeight(dividerHeight);
	}

	//	ePropertyListViewDividerStyleNone = 0     , //! 디바이더 안보임
	//	ePropertyListViewDividerStyleLeft         , //! 좌측 스타트 디바이더
	//	ePropertyListViewDividerStyleRight        , //! 우측 스타트 디바이더
	public void setDividerStyle(int value) {
		// Style 1 and style 2 behave the same here: an unset color becomes gray and an unset
		// height becomes 1. Other values change nothing.
		switch (value) {
		case 0: // None: 0     , //! 디바이더 안보임
			// Color 0 with height 0 hides the divider; the adapter also stops shortening rows
			// because dividerColor is 0.
			setDividerColor(0);
			setDividerHeight(0);
			break;
		case 1: // Left      , //! 좌측 스타트 디바이더
		{
			if (dividerColor == 0) {
				setDividerColor(Color.GRAY);
			}

			if (getDividerHeight() <= 0) {
				setDividerHeight(1);
			}
		}
			break;
		case 2: // Right     , //! 우측 스타트 디바이더
		{
			if (dividerColor == 0) {
				setDividerColor(Color.GRAY);
			}

			if (getDividerHeight() <= 0) {
				setDividerHeight(1);
			}
		}
			break;
		}
	}

	@Override
	public void setLockScroll(boolean isEnable) {
		// Stores the flag, then passes it to the direct parent when that parent is also a native
		// view.
		lockScroll = isEnable;

		final ViewParent parentView = this.getParent();
		if (parentView == null) {
			return;
		}

		if (parentView instanceof NativeViewInterface) {
			((NativeViewInterface) parentView).setLockScroll(isEnable);
		}
	}

	@Override
	public void setOpacity(final float value) {
		this.opacity = value;
	}

	@Override
	public void setRotate(final float value) {
		// Scale and rotate are read back through getScale and getRotate by a parent's
		// getChildStaticTransformation.
		this.rotate = value;
	}

	@Override
	public void setScale(final float value) {
		this.scale = value;
	}

	@Override
	public void setStaticTransformationsEnabled(boolean staticTransformationsEnabled) {
		super.setStaticTransformationsEnabled(staticTransformationsEnabled);
	}

	@Override
	public String getDescription() {
		// Without a native peer the native part of the text is the literal "null".
		String retString = "null";

		if (m_lNativePointer == 0) {
			return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(),
					getWidth(), getHeight(), retString);
		}

		retString = nativeGetDescription(m_lNativePointer);

		return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(),
				getWidth(), getHeight(), retString);
	}

	// JNI Methods
	private native boolean canEditRow(long m_lNativePointer, int rows);

	private native boolean canMoveRow(long m_lNativePointer, int rows);

	private native int getCount(long m_lNativePointer);

	private native float getRowHeight(long m_lNativePointer, int rows);

	private native RelativeLayoutEx getView(long m_lNativePointer, int rows);

	private native String nativeGetDescription(long m_lNativePointer);

	public native void moveRow(long m_lNativePointer, int sourcePosition, int targetPosition);

	private native void scrollViewDidScroll(long nat_view, float offset, float scrollPos, int firstVisiblePosition,
			int lastVisiblePosition, int y);

	private native void setRowFrame(long nat_view, int section, float left, float top, float width, float height);

	private native void skiaDraw(Canvas canvas, long m_lNativePointer);

	private native void skiaDrawBoarder(Canvas canvas, long m_lNativePointer);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void removeGesture() {

	}

	@Override
	public void setGesture() {

	}

	/**
	 * Builds each row from a native view wrapped in a DDListRowView and uses the enclosing view's
	 * pointer and count cache.
	 */
	private class ListAdapter extends BaseAdapter {
		private ListViewEx listViewEx = null;

		public ListAdapter(Context context, ListViewEx listViewEx) {
			super();

			this.listViewEx = listViewEx;
		}

		private boolean canEditRow(int rows) {
			if (m_lNativePointer != 0L) {
				return listViewEx.canEditRow(m_lNativePointer, rows);
			}

			return false;
		}

		private boolean canMoveRow(int rows) {
			if (m_lNativePointer != 0L) {
				return listViewEx.canMoveRow(m_lNativePointer, rows);
			}

			return false;
		}

		@Override
		public int getCount() {
			// Reads native only when the cache is invalid; with a zero pointer it returns 0 and
			// leaves the cache invalid.
			int c = safeCheckedItemCount;

			if (c == INVALID_COUNT) {
				c = 0;
				if (m_lNativePointer != 0) {
					c = listViewEx.getCount(m_lNativePointer);
					safeCheckedItemCount = c;
				}
			}

			return c;
		}

		private float getRowHeight(int rows) {
			if (m_lNativePointer != 0L) {
				return listViewEx.getRowHeight(m_lNativePointer, rows);
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayoutEx viewEx = null;

			if (m_lNativePointer != 0L) {
				// Reads the live native count rather than the cached one, so the two can be
				// compared.
				int count = listViewEx.getCount(m_lNativePointer);

				if (blockLayoutRequests) {
					// Shifts positions by the rows added since the last notify: with a cached 10
					// and a native count of 13, position 4 becomes 7.
					int offset = count - safeCheckedItemCount;
					position += offset;
				} else {
					// When not flinging, the position is clamped to the last native row, so a
					// count that shrank since the cache was set still maps to an existing row. With
					// no native rows left, no row is fetched.
					final int MAX_POSITION = count - 1;
					if (MAX_POSITION < position) {
						position = MAX_POSITION;
					}
				}

				if (position >= 0) {
					viewEx = this.listViewEx.getView(m_lNativePointer, position);
				}
			}

			if (viewEx != null) {
				// The height is looked up for the shifted or clamped position, matching the view
				// just fetched.
				float fHeight = getRowHeight(position);
				int height = (int) fHeight;

				AbsListView.LayoutParams params = new AbsListView.LayoutParams(listViewEx.getWidth(), height);

				// The divider height is subtracted so row plus divider keep the native height;
				// with 50 and a divider of 1 a row gets 49, and the last row 48.
				if (dividerColor != 0 && getDividerHeight() > 0) {
					params.height -= getDividerHeight();
					if (position == getCount() - 1) {
						params.height -= getDividerHeight();
					}
				}

				// android 셋팅 여부 검출
				if (mItemHeightNormal == 0) {
					mItemHeightNormal = height;
					mItemHeightHalf = mItemHeightNormal / 2;
					mItemHeightExpanded = mItemHeightNormal * 2;
				}

				// A zero native height shortened by a divider, 0 - 1 = -1, is clamped back to 0.
				if (fHeight == 0.0f && params.height < 1) {
					params.height = 0;
				}

				// convertView is ignored. A native view not yet in a row is wrapped in a new row;
				// one already in a row reuses that row with fresh params.
				if (viewEx.getParent() == null) {
					DDListRowView rowView = makeEmptyRowView();
					rowView.setLayoutParams(params);
					rowView.setContentsView(viewEx);

					// Bit 0x01 marks an editable row and 0x10 a movable one, so a row with both
					// gets 0x11.
					int editType = (canEditRow(position)) ? 0x01 : 0x00;
					editType = (canMoveRow(position)) ? editType | 0x10 : editType;

					rowView.setEditType(editType);

					return rowView;

				} else {
					View parentView = (View) viewEx.getParent();
					parentView.setLayoutParams(params);

					return parentView;
				}
			}

			// Without a pointer, at a negative position or with no native view, an empty
			// placeholder View is returned.
			return new View(getContext());
		}
	}
}
