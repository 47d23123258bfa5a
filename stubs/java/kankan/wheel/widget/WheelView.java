// Stand-in for the android-wheel widget library (kankan.wheel.widget), which is not available here.
// A small working replacement of its WheelView: it draws the adapter's item views with the current
// item centred, a vertical drag moves the current item by whole rows (wrapping when cyclic,
// clamped otherwise), and listeners hear every change. setCurrentItem does not animate.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private WheelViewAdapter viewAdapter = null;
	private boolean cyclic = false;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/** Item views made by the adapter, by index; dropped when the adapter or the size changes. */
	private final SparseArray<View> items = new SparseArray<View>();
	private final Paint linePaint = new Paint();
	private float lastTouchY = 0;
	/** Drag distance not yet turned into whole rows; the rows are drawn shifted by it. */
	private float scrollOffset = 0;

	public WheelView(Context context) {
		super(context);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		items.clear();
		// A smaller new adapter leaves the current item on its last row.
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped otherwise; nothing happens
	 * without rows. The animated flag is accepted, but the change is shown at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The item view, measured and laid out at the wheel's width. */
	private View getItemView(int index) {
		View view = items.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, null);
			if (view == null) {
				return null;
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int heightSpec = (params != null && params.height > 0)
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			items.put(index, view);
		}
		return view;
	}

	/** Row height: the current item's height, at least 1px. */
	private int getItemHeight() {
		View view = getItemsCount() > 0 ? getItemView(currentItem) : null;
		return (view == null) ? 1 : Math.max(1, view.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		items.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		int count = getItemsCount();
		if (count <= 0 || getWidth() <= 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centreTop = (getHeight() - itemHeight) / 2f;
		int rows = getHeight() / (2 * itemHeight) + 2;
		for (int i = -rows; i <= rows; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = getItemView(index);
			if (view == null) {
				continue;
			}
			canvas.save();
			canvas.translate(0, centreTop + i * itemHeight + scrollOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the current row.
		canvas.drawLine(0, centreTop, getWidth(), centreTop, linePaint);
		canvas.drawLine(0, centreTop + itemHeight, getWidth(), centreTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() <= 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scrollOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Dragging down brings the rows above into the centre.
			moveRows(-(int) (scrollOffset / itemHeight), itemHeight);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A partial row of more than half a row height counts as one more row.
			if (Math.abs(scrollOffset) > itemHeight / 2f) {
				moveRows(scrollOffset > 0 ? -1 : 1, itemHeight);
			}
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the current item by rows and takes them out of the drag offset; at an end the offset is dropped. */
	private void moveRows(int rows, int itemHeight) {
		if (rows == 0) {
			return;
		}
		int count = getItemsCount();
		int target = currentItem + rows;
		if (!cyclic && (target < 0 || target >= count)) {
			scrollOffset = 0;
		} else {
			scrollOffset += rows * itemHeight;
		}
		setCurrentItem(target, false);
	}
}
