package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kr.co.belratix.smhplib.jni.sm.ResourceMap;
import kr.co.belratix.smhplib.jni.util.GraphicUtil;

/**
 * ListView whose rows (DDListRowView) can carry an edit and a delete button (deletable rows) and a
 * move grip (movable rows). A drag started on a grip moves that row with the finger and, when it is
 * released over a row, ends in DropListener.drop with adapter positions. The delete button ends in
 * RemoveListener.remove.
 */
public class DDListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static final int EDIT_TYPE_DELETE = 0x01;
	private static final int EDIT_TYPE_MOVE = 0x10;

	/** Button height in dip; a lower row makes its buttons as high as the row. */
	private static final int BUTTON_SIZE_DIP = 40;

	/** Row heights for dragging, filled by the subclass from its first row. */
	protected int mItemHeightNormal = 0;
	protected int mItemHeightHalf = 0;
	protected int mItemHeightExpanded = 0;

	/** While true, the list neither intercepts touches nor scrolls. */
	protected boolean lockScroll = false;

	private DropListener mDropListener = null;
	private RemoveListener mRemoveListener = null;

	/** The row being dragged, null when no drag is running. */
	private DDListRowView mDragRowView = null;
	private int mDragPosition = INVALID_POSITION;
	private int mDragStartY = 0;

	// Drawable ids of the ResourceMap names; 0 (no background) when the app has no such drawable.
	private final int mResEdit;
	private final int mResEditPressed;
	private final int mResDelete;
	private final int mResMove;
	private final int mResMovePressed;

	public DDListView(Context context) {
		super(context);

		String packageName = context.getPackageName();
		mResEdit = getResources().getIdentifier(ResourceMap.getDragnDropView_btn_edit(), "drawable", packageName);
		mResEditPressed = getResources().getIdentifier(ResourceMap.getDragnDropView_btn_edit_pressed(), "drawable",
				packageName);
		mResDelete = getResources().getIdentifier(ResourceMap.getDragnDropView_btn_delete(), "drawable", packageName);
		mResMove = getResources().getIdentifier(ResourceMap.getDragnDropView_btn_move(), "drawable", packageName);
		mResMovePressed = getResources().getIdentifier(ResourceMap.getDragnDropView_btn_move_pressed(), "drawable",
				packageName);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public boolean isDragalble() {
		return mDragRowView != null;
	}

	public DDListRowView makeEmptyRowView() {
		return new DDListRowView(getContext());
	}

	/**
	 * Index of the child whose laid-out bounds hold y, or -1. Translation is not part of those
	 * bounds, so the dragged row still counts at its own slot.
	 */
	private int childIndexAtY(int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (lockScroll) {
			return false;
		}

		// A down on the grip of a movable row starts a drag. The gesture is then taken from the
		// children and handled in onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			final int index = childIndexAtY(y);

			if (index >= 0 && getChildAt(index) instanceof DDListRowView) {
				DDListRowView rowView = (DDListRowView) getChildAt(index);

				if (rowView.isOnMoveButton(x - rowView.getLeft(), y - rowView.getTop())) {
					mDragRowView = rowView;
					mDragPosition = getFirstVisiblePosition() + index;
					mDragStartY = y;

					rowView.mMoveButton.setBackgroundResource(mResMovePressed);
					rowView.setTranslationZ(1.0f);

					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					return true;
				}
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragRowView != null) {
			final int y = (int) ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The dragged row follows the finger.
				mDragRowView.setTranslationY(y - mDragStartY);
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				DDListRowView rowView = mDragRowView;
				mDragRowView = null;

				rowView.setTranslationY(0);
				rowView.setTranslationZ(0);
				rowView.mMoveButton.setBackgroundResource(mResMove);
				invalidate();

				// Released over a row: both positions are given without the header views.
				final int index = childIndexAtY(y);
				if (ev.getAction() == MotionEvent.ACTION_UP && index >= 0
						&& getChildAt(index) instanceof DDListRowView && mDropListener != null) {
					mDropListener.drop(mDragPosition - getHeaderViewsCount(),
							getFirstVisiblePosition() + index - getHeaderViewsCount());
				}
			}
				break;
			}
			return true;
		}

		if (lockScroll) {
			return false;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * A list row: the content view (its RelativeLayoutEx.LayoutParams kept) and, by edit type, an
	 * edit button at the left with a delete button it shows and hides at the right (0x01), and a
	 * move grip at the right end (0x10). The content is shifted right past the edit button.
	 */
	public class DDListRowView extends ViewGroup {
		private View mContentsView = null;
		private final View mEditButton;
		private final View mDeleteButton;
		private final View mMoveButton;

		public DDListRowView(Context context) {
			super(context);

			mEditButton = new View(context);
			mEditButton.setBackgroundResource(mResEdit);
			mEditButton.setVisibility(View.GONE);
			mEditButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteButton(mDeleteButton.getVisibility() != View.VISIBLE);
				}
			});
			addView(mEditButton);

			mDeleteButton = new View(context);
			mDeleteButton.setBackgroundResource(mResDelete);
			mDeleteButton.setVisibility(View.GONE);
			mDeleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteButton(false);

					final int position = getPositionForView(DDListRowView.this);
					if (position != INVALID_POSITION && mRemoveListener != null) {
						mRemoveListener.remove(position - getHeaderViewsCount());
					}
				}
			});
			addView(mDeleteButton);

			mMoveButton = new View(context);
			mMoveButton.setBackgroundResource(mResMove);
			mMoveButton.setVisibility(View.GONE);
			addView(mMoveButton);
		}

		private void showDeleteButton(boolean show) {
			mDeleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
			mEditButton.setBackgroundResource(show ? mResEditPressed : mResEdit);
		}

		/** The content becomes the first child, below the buttons. A previous content is removed. */
		public void setContentsView(View view) {
			if (mContentsView != null) {
				removeView(mContentsView);
			}
			mContentsView = view;
			addView(view, 0);
		}

		public void setEditType(int editType) {
			mEditButton.setVisibility((editType & EDIT_TYPE_DELETE) != 0 ? View.VISIBLE : View.GONE);
			showDeleteButton(false);
			mMoveButton.setVisibility((editType & EDIT_TYPE_MOVE) != 0 ? View.VISIBLE : View.GONE);
			requestLayout();
		}

		/** The content's frame in list coordinates, a new Rect each call. */
		public Rect getContentsFrame() {
			if (mContentsView == null) {
				return new Rect(getLeft(), getTop(), getRight(), getBottom());
			}
			return new Rect(getLeft() + mContentsView.getLeft(), getTop() + mContentsView.getTop(),
					getLeft() + mContentsView.getRight(), getTop() + mContentsView.getBottom());
		}

		boolean isOnMoveButton(int x, int y) {
			return mMoveButton.getVisibility() == View.VISIBLE && x >= mMoveButton.getLeft()
					&& x < mMoveButton.getRight() && y >= mMoveButton.getTop() && y < mMoveButton.getBottom();
		}

		/** A button is as high as the row allows, up to BUTTON_SIZE_DIP, in its drawable's aspect. */
		private void measureButton(View button, int rowHeight) {
			final int height = Math.min(rowHeight,
					GraphicUtil.dipToPixel(BUTTON_SIZE_DIP, getResources().getDisplayMetrics().densityDpi));
			final Drawable drawable = button.getBackground();
			int width = height;
			if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
			}
			button.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = 0;
			int height = 0;

			if (mContentsView != null) {
				measureChild(mContentsView, widthMeasureSpec, heightMeasureSpec);

				final RelativeLayoutEx.LayoutParams lp = (RelativeLayoutEx.LayoutParams) mContentsView
						.getLayoutParams();
				width = lp.leftMargin + mContentsView.getMeasuredWidth();
				height = lp.topMargin + mContentsView.getMeasuredHeight();
			}

			width = resolveSize(width, widthMeasureSpec);
			height = resolveSize(height, heightMeasureSpec);

			measureButton(mEditButton, height);
			measureButton(mDeleteButton, height);
			measureButton(mMoveButton, height);

			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			final int width = r - l;
			final int height = b - t;
			int left = 0;
			int right = width;

			if (mEditButton.getVisibility() != View.GONE) {
				final int top = (height - mEditButton.getMeasuredHeight()) / 2;
				mEditButton.layout(0, top, mEditButton.getMeasuredWidth(), top + mEditButton.getMeasuredHeight());
				left = mEditButton.getMeasuredWidth();
			}

			if (mMoveButton.getVisibility() != View.GONE) {
				final int top = (height - mMoveButton.getMeasuredHeight()) / 2;
				mMoveButton.layout(right - mMoveButton.getMeasuredWidth(), top, right,
						top + mMoveButton.getMeasuredHeight());
				right -= mMoveButton.getMeasuredWidth();
			}

			if (mDeleteButton.getVisibility() != View.GONE) {
				final int top = (height - mDeleteButton.getMeasuredHeight()) / 2;
				mDeleteButton.layout(right - mDeleteButton.getMeasuredWidth(), top, right,
						top + mDeleteButton.getMeasuredHeight());
			}

			if (mContentsView != null) {
				final RelativeLayoutEx.LayoutParams lp = (RelativeLayoutEx.LayoutParams) mContentsView
						.getLayoutParams();
				final int contentsLeft = left + lp.leftMargin;
				mContentsView.layout(contentsLeft, lp.topMargin, contentsLeft + mContentsView.getMeasuredWidth(),
						lp.topMargin + mContentsView.getMeasuredHeight());
			}
		}

		@Override
		protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
			return p instanceof RelativeLayoutEx.LayoutParams;
		}

		@Override
		protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
			return new RelativeLayoutEx.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
		}

		@Override
		protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
			return new RelativeLayoutEx.LayoutParams(p);
		}
	}
}
