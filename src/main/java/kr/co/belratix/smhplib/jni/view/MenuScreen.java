/*
 * Scroll view that hosts a native-drawn screen. It keeps one RelativeLayoutEx content layout as
 * its only direct child and places every other added view inside it. The content layout is created
 * on first need, by setLayoutParams or by adding a view. Native code, reached through the stored
 * pointer, paints the background and border fixed to the viewport, and it is told about each
 * scroll change and touch phase. Drawing goes in this order: an optional rounded clip, the native
 * content, the content layout's children, the native border, then the scroll bars outside the
 * clip. Touch handling decides on each move whether the parent may take over the gesture.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class MenuScreen extends ScrollView implements NativeViewInterface {
	private static final String TAG = "MenuScreen";

	/**
	 * scale, rotate and opacity are only stored for the NativeViewInterface getters and setters;
	 * draw uses none of them.
	 */
	private float scale = 1.0f;
	private float rotate = 0.0f;
	private float opacity = 1.0f;
	/**
	 * While true, onInterceptTouchEvent never intercepts, so this view does not take a gesture
	 * away from its children.
	 */
	private boolean lockScroll = false;
	/**
	 * A radius above zero turns on path clipping in draw; setCornerRadiusColor sets it to -1 and
	 * raises the flag below, so the clip is skipped.
	 */
	private float cornerRadius = 0.0f;
	private boolean m_bCornerRadiusColor = false;
	/**
	 * The content layout: null until checkViewParent runs, then the ScrollView's single direct
	 * child that holds all added views.
	 */
	private RelativeLayoutEx viewParent = null;
	/**
	 * Cached rounded clip. It is set to null whenever the radius or the size changes, so draw
	 * rebuilds it at the current size.
	 */
	private Path clipPath = null;
	/**
	 * Handle of the native peer. Zero means there is none, and the native calls below are then
	 * skipped.
	 */
	private long m_lNativePointer = 0;

	/**
	 * Y of the first pointer at ACTION_DOWN. Moves compare against it to tell a downward drag from
	 * an upward one.
	 */
	private float m_cfTouchBeginY = 0.f;

	public MenuScreen(Context context, long nativePointer) {
		super(context);
		m_lNativePointer = nativePointer;
		this.setTag(m_lNativePointer);
		this.setSmoothScrollingEnabled(true);
	}

	public void initMenuScreen() {
		this.setFocusable(true);
		this.setDescendantFocusability(ScrollView.FOCUS_AFTER_DESCENDANTS);
		this.setBackgroundColor(Color.TRANSPARENT);
		// With willNotDraw cleared, the framework calls draw on this view group, and draw does all
		// of the painting here.
		this.setWillNotDraw(false);
	}

	/**
	 * ScrollView의 컨텐츠 객체의 크기를 설정한다.
	 * @param width
	 * @param height
	 */
	public void setContentSize(int width, int height) {
		// Reads this view's own layout params, so they must be set before the call. Example:
		// setContentSize(0, 0) on a view with 320x480 params sets the content minimum to 320x480.
		// If either size is still zero after that, nothing changes.
		int layoutWidth = this.getLayoutParams().width;
		int layoutHeight = this.getLayoutParams().height;
		if (this.viewParent != null) {
			if (width == 0 && height == 0) {
				width = layoutWidth;
				height = layoutHeight;
			}
			if (width != 0 && height != 0) {
				this.viewParent.setMinimumWidth(width);
				this.viewParent.setMinimumHeight(height);

				this.viewParent.fastRelayout();
			}
		} else {
			Logger.e(TAG, "ContentView is null.");
		}
	}

	@Override
	public void setLockScroll(boolean lock) {
		this.lockScroll = lock;

		// The lock is also passed to a parent that implements the interface, and that parent may
		// pass it on further.
		ViewParent parent = this.getParent();
		if (parent != null && parent instanceof NativeViewInterface) {
			((NativeViewInterface)parent).setLockScroll(lock);
		}
	}

	public void setLockScrollIgnore(boolean lock) {
	}

	public void setContentOffset(int x, int y) {
		// Jumps without animation. When the offset changes, onScrollChanged reports it to native.
		this.scrollTo(x, y);
	}

	public void printViewTrace() {
		ScreenManager.printViewTrace(this);
	}

	/**
	 * Creates the content layout once; later calls return true at once. The layout is added
	 * through super.addView, and the overridden addView variants then see the content layout
	 * itself. While this view has no child yet, they let the ScrollView perform that add.
	 */
	public boolean checkViewParent() {
		if (this.viewParent != null) return true;
		this.viewParent = new RelativeLayoutEx(this.getContext());
		if (this.viewParent == null) return false;
		this.viewParent.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.viewParent.setLayoutParams(frameParams);
		super.addView(this.viewParent);
		return true;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (this.viewParent != null) this.viewParent.getLayoutParams();
		super.setLayoutParams(params);
		// The content layout is set up after the params are applied, so the first call to this
		// method creates it.
		this.checkViewParent();
	}

	/**
	 * Returns true when the child is handled here, either by placing it in the content layout or
	 * because the content layout is already attached. Returns false only for the content layout
	 * while this view is still empty, which tells addView to fall back to the ScrollView's own
	 * add. A negative index appends the child.
	 */
	public boolean addChildViewData(View child, int index, ViewGroup.LayoutParams params) {
		if (child == null) return false;

		// Detaches the child, without a layout request, from whatever layout holds it before it is
		// re-added here; the content layout is left where it is.
		ViewGroup oldParent = child != this.viewParent ? (ViewGroup)child.getParent() : null;
		if (oldParent != null) oldParent.removeViewInLayout(child);

		if (child == this.viewParent) {
			return (this.getChildCount() > 0);
		} else {
			if (this.checkViewParent()) {
				if (params == null) {
					if (index < 0) {
						this.viewParent.addViewInLayout(child);
					} else {
						this.viewParent.addViewInLayout(child, index);
					}
				} else {
					if (index < 0) {
						this.viewParent.addViewInLayout(child, params);
					} else {
						this.viewParent.addViewInLayout(child, index, params);
					}
				}
			}
			// addViewInLayout does not request a layout pass, so a child still waiting for layout
			// is laid out at once through its own fastRelayout.
			if (child.isLayoutRequested()) {
				if (child instanceof NativeViewInterface) ((NativeViewInterface)child).fastRelayout();
			}
			return true;
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == null) return;
		// Every addView overload goes through addChildViewData; only the first add of the content
		// layout reaches the ScrollView implementation.
		if (this.addChildViewData(child, index, params)) return;
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, int index) {
		if (child == null) return;
		if (this.addChildViewData(child, index, null)) return;
		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (child == null) return;
		if (this.addChildViewData(child, -1, params)) return;
		super.addView(child, params);
	}

	@Override
	public void addView(View child) {
		if (child == null) return;
		if (this.addChildViewData(child, -1, null)) return;
		super.addView(child);
	}

	@Override
	public void removeView(View view) {
		// Only children of the content layout are removed; the content layout itself stays
		// attached.
		if (this.viewParent != null) this.viewParent.removeView(view);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (m_lNativePointer != 0) {
			// Called on each scroll change, including those made by scrollTo; the offsets go to
			// native as floats.
			this.scrollViewDidScroll(m_lNativePointer, l, t);
		} else {
			Logger.e(TAG, "Native address is null.");
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		// An invisible view draws nothing, not even its scroll bars.
		if (this.getVisibility() != View.VISIBLE) return;

		// The outer save is undone by the final restore, so the rounded clip covers the native
		// content, the children and the border, but not the scroll bars.
		canvas.save();
		if (this.cornerRadius > 0 && !this.m_bCornerRadiusColor) {
			// The canvas comes scrolled, so the clip is set with the scroll undone, on the viewport.
			canvas.translate(this.getScrollX(), this.getScrollY());
			// The path is built once and reused until the size or the radius changes.
			if (this.clipPath == null) {
				this.clipPath = new Path();
				this.clipPath.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
			}
			try {
				canvas.clipPath(this.clipPath);
			} catch(UnsupportedOperationException e) {
				try {
					// 하드웨어 가속에서 clipPath가 지원되지 않으면 소프트웨어 레이어로 전환한다.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The constant and the method are looked up by reflection. Any failure is
						// logged, and drawing goes on without the clip.
						Class<?> viewClass = this.getClass();
				    	Field field = viewClass.getField("LAYER_TYPE_SOFTWARE");
						int LAYER_TYPE_SOFTWARE = field.getInt(this);
						Method fsetLayerType = this.getClass().getMethod("setLayerType", int.class, Paint.class);
						fsetLayerType.invoke(this, LAYER_TYPE_SOFTWARE, null);
						canvas.clipPath(this.clipPath);
					}
				} catch (Throwable t) {
					Logger.e(TAG, "clipPath Exception", t);
				}
			}
			// Returns to scrolled coordinates; the clip stays in place until the outer restore.
			canvas.translate(-this.getScrollX(), -this.getScrollY());
		}
		canvas.save();
		// Native content is drawn at the viewport origin, so it stays put while the children
		// scroll over it.
		canvas.translate(this.getScrollX(), this.getScrollY());
		if (m_lNativePointer != 0) {
			this.skiaDraw(canvas, m_lNativePointer);
		} else {
			Logger.e(TAG, "Native address is null.");
		}
		canvas.restore();
		if (this.viewParent != null) {
			this.viewParent.notDrawOnlyLink(canvas);
			// Children of the content layout are drawn straight into this canvas, in the scrolled
			// coordinates the framework supplies.
			for (int i = 0, count = this.viewParent.getChildCount(); i < count; i++) {
				View child = this.viewParent.getChildAt(i);
				if ( child == null )
					continue;
				this.drawChild(canvas, child, this.getDrawingTime());
			}
		}
		// The border is drawn after the children so it lies over them; count is the level to
		// restore back to.
		int count = canvas.save();
		canvas.translate(getScrollX(), getScrollY());
		if (m_lNativePointer != 0) {
			this.skiaDrawBoarder(canvas, m_lNativePointer);
		} else {
			Logger.e(TAG, "Native address is null.");
		}
		canvas.restoreToCount(count);
		canvas.restore();

		try
		{
			// Scroll bars are drawn after the clip is removed. A NullPointerException from them is
			// logged and ignored.
			this.onDrawScrollBars(canvas);
		}
		catch( NullPointerException e)
		{
			Logger.i(TAG, "onDrawScrollBars NullPointerException Call *******************");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b_intercept = false;

		if(this.lockScroll == false)
			b_intercept = super.onInterceptTouchEvent(ev);
		
		return b_intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_lNativePointer == 0) {
			Logger.e(TAG, "Native address is null.");
			return super.onTouchEvent(ev);
		}
		boolean b_parentTouch = true;

		// Two points always go to native. With one pointer its point is repeated; with more, the
		// first two pointers are sent. Both count arguments receive the pointer count.
		int iFocuesCount = ev.getPointerCount();
		float cfTouch1stX = 0.f;
		float cfTouch1stY = 0.f;
		float cfTouch2ndX = 0.f;
		float cfTouch2ndY = 0.f;
		if( iFocuesCount == 1)
		{
			cfTouch1stX = ev.getX();
			cfTouch1stY = ev.getY();
			cfTouch2ndX = cfTouch1stX;
			cfTouch2ndY = cfTouch1stY;
		}
		else
		{
			cfTouch1stX = ev.getX( 0);
			cfTouch1stY = ev.getY( 0);
			cfTouch2ndX = ev.getX( 1);
			cfTouch2ndY = ev.getY( 1);
		}

		int iCurrentScrollY = getScrollY();
		// Height of the first child, the content layout. This is the full content height, not the
		// largest scroll offset.
		int iMaxScrollY = getChildAt( 0).getHeight();
		int iMyHeight = getHeight();

		// getAction is not masked, so the pointer cases list the values for pointer indexes 0, 1
		// and 2; other pointer indexes fall to default.
		switch( ev.getAction())
		{
		case MotionEvent.ACTION_DOWN: // 0
			touchesBegan( m_lNativePointer, iFocuesCount, iFocuesCount, cfTouch1stX, cfTouch1stY, cfTouch2ndX, cfTouch2ndY);
			// Only the primary down records the start Y, so a later finger does not move the
			// reference point.
			m_cfTouchBeginY = cfTouch1stY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 5
		case MotionEvent.ACTION_POINTER_2_DOWN: // 261
		case MotionEvent.ACTION_POINTER_3_DOWN: // 517
			touchesBegan( m_lNativePointer, iFocuesCount, iFocuesCount, cfTouch1stX, cfTouch1stY, cfTouch2ndX, cfTouch2ndY);
			break;
		case MotionEvent.ACTION_POINTER_UP: // 6
		case MotionEvent.ACTION_POINTER_2_UP: // 262
		case MotionEvent.ACTION_POINTER_3_UP: // 518
			touchesEnded( m_lNativePointer, iFocuesCount, iFocuesCount, cfTouch1stX, cfTouch1stY, cfTouch2ndX, cfTouch2ndY);
			break;
		case MotionEvent.ACTION_UP: // 1
			touchesEnded( m_lNativePointer, iFocuesCount, iFocuesCount, cfTouch1stX, cfTouch1stY, cfTouch2ndX, cfTouch2ndY);
			break;
		case MotionEvent.ACTION_MOVE: // 2
			touchesMoved( m_lNativePointer, iFocuesCount, iFocuesCount, cfTouch1stX, cfTouch1stY, cfTouch2ndX, cfTouch2ndY);

			{
				// Only single-finger moves can release the parent; with more fingers,
				// b_parentTouch stays true and the parent stays blocked.
				if( iFocuesCount == 1 )
				{
					if( cfTouch1stY > m_cfTouchBeginY)
					{ // 아래로 드래그: 맨 위이면 부모가 터치를 가로챌 수 있도록 한다.
						if( iCurrentScrollY <= 0)
							b_parentTouch = false;
						else
							b_parentTouch = true;
					}
					else
					{ // 위로 드래그: 맨 아래이면 부모가 터치를 가로챌 수 있도록 한다.
						// Example: scrollY 300, height 500, content 800 gives a bottom of 800. The
						// end is reached, so the parent may take the drag.
						int iScrollBottom = iCurrentScrollY + iMyHeight;
						if( iScrollBottom >= iMaxScrollY)
							b_parentTouch = false;
						else
							b_parentTouch = true;
					}
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL: // 3
			touchesCancelled( m_lNativePointer, iFocuesCount, iFocuesCount, cfTouch1stX, cfTouch1stY, cfTouch2ndX, cfTouch2ndY);
			break;
		default:
			break;
		}

		{
			// true stops the parent from intercepting; false lets it intercept at a scroll edge.
			this.getParent().requestDisallowInterceptTouchEvent( b_parentTouch);

			// The ScrollView always handles the event, even when false is returned below.
			boolean b_ret = super.onTouchEvent(ev);
			if( !b_parentTouch)
				return false;

			return b_ret;
		}
	}

	@Override
	public void getChildStaticTransformation(
			NativeViewInterface nvi, Transformation transformation) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void setGesture() {		
	}

	@Override
	public void removeGesture() {
	}
	
	/**
	 * 컨텐츠 객체(RelativeLayoutEx)가 있으면 그 안에서 앞으로 가져온다.
	 */
	@Override
	public void bringChildToFront(View child) {
		if (this.viewParent == null)
			super.bringChildToFront(child);
		else
			this.viewParent.bringChildToFront(child);
	}

	@Override
	public void fastRelayout() {
		View parent = (View)this.getParent();
		// This assumes RelativeLayoutEx layout params; any other type throws ClassCastException.
		// Bounds come from the margins plus the fixed size, e.g. leftMargin 10 and width 200 give
		// left 10, right 210; a match-parent or wrap-content side takes the measured size.
		RelativeLayoutEx.LayoutParams layout = (RelativeLayoutEx.LayoutParams)this.getLayoutParams();
		
		if (parent != null && layout != null) {
			int layoutWidth = parent.getMeasuredWidth();
			int layoutHeight = parent.getMeasuredHeight();
			// Measured against the parent's last measured size. layout then runs directly, without
			// a layout request.
			measure(
					ViewUtil.getMeasureSpec(layoutWidth, layout.width),
					ViewUtil.getMeasureSpec(layoutHeight, layout.height));
			layout(
					layout.leftMargin,
					layout.topMargin,
					layout.leftMargin + (layout.width < 0 ? getMeasuredWidth() : layout.width),
					layout.topMargin + (layout.height < 0 ? getMeasuredHeight() : layout.height));
		}
	}

	@Override
	public String getDescription() {
		// The format is SimpleName[left:top:width:height]-text, using the native description or
		// the word null when there is no native peer.
		if (m_lNativePointer == 0) {
			return String.format("%s[%d:%d:%d:%d]-%s",
					StringUtil.getSimpleClassName(this.getClass()),
					this.getLeft(), this.getTop(),
					this.getWidth(), this.getHeight(), "null");
		} else {
			String nativeDesc = this.nativeGetDescription(m_lNativePointer);
			return String.format("%s[%d:%d:%d:%d]-%s",
					StringUtil.getSimpleClassName(this.getClass()),
					this.getLeft(), this.getTop(),
					this.getWidth(), this.getHeight(), nativeDesc);
		}
	}

	@Override
	public float getRotate() {
		return this.rotate;
	}

	@Override
	public void setRotate(float degree) {
		this.rotate = degree;
	}

	@Override
	public float getScale() {
		return this.scale;
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public void setOpacity(float alpha) {
		this.opacity = alpha;
	}

	@Override
	public void setStaticTransformationsEnabled(boolean enabled) {
	}

	@Override
	public void setCornerRadius(float radius) {
		this.cornerRadius = radius;
		this.clipPath = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached path was built for the old size, so it is dropped here.
		this.clipPath = null;
	}

	@Override
	public void setCornerRadiusColor( float radius, int backgroundColor, int borderColor, int borderWidth) {
		// A negative radius turns off the clip path in draw. The radius and colors go instead to
		// ViewUtil.setBorderInfo.
		this.cornerRadius = -1.0f;
		this.m_bCornerRadiusColor = true;
		ViewUtil.setBorderInfo( this, backgroundColor, borderColor, borderWidth, radius);
	}
	/**
	 * Both scroll bar setters ignore their argument.
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean enabled) {
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
	}

	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}

	/**
	 * 스크롤 위치가 변경되었음을 Native에 알린다.
	 * @param x
	 * @param y
	 */
	private native void scrollViewDidScroll(long nativePointer, float x, float y);
	private native void skiaDraw(Canvas canvas, long nativePointer);
	private native void skiaDrawBoarder(Canvas canvas, long nativePointer);
	private native String nativeGetDescription(long nativePointer);

	/**
	 * The boolean results of these touch calls are not used by onTouchEvent.
	 */
	private native boolean touchesBegan(long nativePointer, int pointerCount, int actionMasked, float cfTouch1stX, float cfTouch1stY, float cfTouch2ndX, float cfTouch2ndY);
	private native boolean touchesMoved(long nativePointer, int pointerCount, int actionMasked, float cfTouch1stX, float cfTouch1stY, float cfTouch2ndX, float cfTouch2ndY);
	private native boolean touchesEnded(long nativePointer, int pointerCount, int actionMasked, float cfTouch1stX, float cfTouch1stY, float cfTouch2ndX, float cfTouch2ndY);
	private native boolean touchesCancelled(long nativePointer, int pointerCount, int actionMasked, float cfTouch1stX, float cfTouch1stY, float cfTouch2ndX, float cfTouch2ndY);
}
