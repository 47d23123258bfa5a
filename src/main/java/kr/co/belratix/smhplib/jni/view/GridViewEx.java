/*
 * A scroll view tied to native code through a stored pointer, which it passes to every native call
 * and skips, with a log line, while the pointer is 0. Children added through any addView overload
 * go into one inner RelativeLayoutEx content layout, created lazily, instead of onto the
 * ScrollView directly. Scroll offsets and touch coordinates are forwarded to native callbacks.
 * Drawing is layered: native content, then the content layout's children, then a native border,
 * optionally under a rounded clip. Locking scroll stops touch interception here and is passed up
 * to any NativeViewInterface parent.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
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

public class GridViewEx extends ScrollView implements NativeViewInterface {
	
	private static final String TAG = "MenuScreen";
	
	// Attributes
	private float scale = 1.0f;
	private float rotate = 0.0f;
	private float opacity = 1.0f;
	/**
	 * When true, onInterceptTouchEvent returns false, so a drag over a child is not taken over by
	 * this view's scrolling.
	 */
	private boolean lockScroll = false;

	/**
	 * draw clips to a rounded rectangle only while this is above 0 and m_bCornerRadiusColor is
	 * false.
	 */
	private float cornerRadius = 0.0f;
	/**
	 * Once setCornerRadiusColor sets this, it is never cleared, so a later positive
	 * setCornerRadius no longer turns clipping on.
	 */
	private boolean m_bCornerRadiusColor = false;
	
	/**
	 * A value of 0 disables every native call; the constructor also stores the pointer as the view
	 * tag.
	 */
	private long m_lNativePointer;
	
	/**
	 * The ScrollView's single direct child; removeView, bringChildToFront and setContentSize only
	 * act on it once it exists.
	 */
	private RelativeLayoutEx viewParent = null;
	/**
	 * Cached clip shape, reset to null whenever the size or corner radius changes and rebuilt on
	 * the next draw.
	 */
	private Path clipPath = null;
	
	@Override
	public void removeGesture() {
	}

	@Override
	public void setGesture() {
	}

	
	public void setLockScrollIgnore(boolean ignore) {
	}
	@Override
	public void setLockScroll(boolean lock) {
		lockScroll = lock;
		
		// Each NativeViewInterface ancestor is given the same lock value, so parents stop
		// intercepting the same gesture too.
		ViewParent parent = getParent();
		if (parent != null && parent instanceof NativeViewInterface) {
			((NativeViewInterface)parent).setLockScroll(lock);
		}
	}

	public GridViewEx(Context context, long lNativePointer) {
		super(context);
		m_lNativePointer = lNativePointer;
		this.setTag(m_lNativePointer);
		this.setSmoothScrollingEnabled(true);
	}

	
	public void initGridViewEx() {
		this.setFocusable(true);
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		this.setBackgroundColor(Color.TRANSPARENT);
		// Without this the ViewGroup may skip its own draw pass, and the layered drawing below
		// would not run.
		this.setWillNotDraw(false);
	}
	
	public void setContentSize(int width, int height) {
		// Needs layout params to be set already; getLayoutParams() returning null would throw
		// here.
		int nMainWidth = this.getLayoutParams().width;
		int nMainHeight = this.getLayoutParams().height;
		
		if( viewParent != null )
		{			
			// Only the case where both sizes are 0 falls back to this view's own size. For
			// example, 0x0 with params 320x480 gives 320x480, while 300x0 is left unchanged and
			// ignored by the next check.
			if(width == 0 && height == 0) {
				width = nMainWidth;
				height = nMainHeight;
			}
			
			Logger.e(TAG, String.format("setContentSize width[%d] height[%d] viewParent[%s]", width, height, viewParent.toString()));
			
			if (width != 0 && height != 0) {
				viewParent.setMinimumWidth(width);
				viewParent.setMinimumHeight(height);
				viewParent.fastRelayout();
			}
		}
		else
		{
			Logger.e(TAG, String.format("ContentView is null."));
		}
		
	}
	
	public void setContentOffset(int x, int y) {
		Logger.e(TAG, String.format("setContentOffset current offset y[%d] new[%d,%d] ", getScrollY(), x, y));
		// scrollTo triggers onScrollChanged, which reports the new offset to native code.
		scrollTo(x, y);
	}
		
	public void printViewTrace() {
		ScreenManager.printViewTrace(this);
	}
	
	/**
	 * Ignored, so scrollbar visibility stays at the ScrollView default.
	 */
	@Override
	public void setHorizontalScrollBarEnabled(boolean enable) {
	}
	
	@Override
	public void setVerticalScrollBarEnabled(boolean enable) {
	}
	
	/* 자식 뷰 부모 객체 생성. */
	public boolean checkViewParent() {
		// Safe to call repeatedly; only the first call creates and attaches the content layout.
		if (viewParent != null) {
			return true;
		}

		viewParent = new RelativeLayoutEx(getContext());
		if (viewParent == null) {
			return false;
		}
		
		viewParent.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		viewParent.setLayoutParams(flp);
		Logger.e(TAG, String.format("setLayoutParams checkViewParent width[%d] height[%d] ", flp.width, flp.height));
		
		// super.addView bypasses this class's add override, making the content layout the
		// ScrollView's own child. viewParent is assigned before this call, so when the framework's
		// add routes back into the overrides, addChildViewData recognises the layout and lets the
		// normal add finish.
		super.addView(viewParent);
		
		return true;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		Logger.e(TAG, String.format("setLayoutParams width[%d] height[%d] ", params.width, params.height));
		if (viewParent != null) {
			ViewGroup.LayoutParams tempFlp = viewParent.getLayoutParams();
			Logger.e(TAG, String.format("setLayoutParams viewParent width[%d] height[%d] ", tempFlp.width, tempFlp.height));
		}
		super.setLayoutParams(params);
		// The content layout is therefore created the first time layout params are assigned, if no
		// child was added earlier.
		checkViewParent();
	}

	/* Adds the child to the inner content layout instead of to the ScrollView itself. */
	public boolean addChildViewData(View child, int index, ViewGroup.LayoutParams params) {
		if (child == null) {
			return false;
		}
		
		Logger.e(TAG,  String.format("addView index[%d] .. ", index) + "params [" + params + "]");
		
		// The content layout itself is excluded so that it is never pulled out of this view.
		ViewGroup oldParent = child != viewParent ? (ViewGroup)child.getParent() : null;
		if (oldParent != null) {
			// The child is detached from whatever layout holds it, without a relayout, before it
			// is moved into this view's content layout.
			oldParent.removeViewInLayout(child);
		}
		
		// Reached when the content layout is being attached. false lets the caller's super.addView
		// complete the add; if something is already attached, true swallows the call, because a
		// ScrollView allows only one child.
		if (child == viewParent)  {
			int count = this.getChildCount();
			if (count > 0) {
				Logger.e(TAG, String.format("addView getChildCount [%d] Error.. One Child", count));
				return true;
			}
			return false;
		}

		//자식 뷰를 먼저 붙이기 위해서 생성한다.
		if (checkViewParent())
		{			
			// addViewInLayout does not request a layout pass, and an index below 0 appends at the
			// end.
			if( params == null ) {
				if(index<0) viewParent.addViewInLayout(child);
				else viewParent.addViewInLayout(child, index);
			} else {
				if(index<0) viewParent.addViewInLayout(child, params);
				else viewParent.addViewInLayout(child, index, params);
			}
		}
		
		// Since no layout pass was requested, a native child that still needs layout is positioned
		// at once through its own fastRelayout.
		if (child.isLayoutRequested()) {
			if( child instanceof NativeViewInterface )
			{				
				((NativeViewInterface)child).fastRelayout();
			}
		}
		return true;
	}


	//ScrollView는 하나의 자식객체만 붙일 수 있다. 그래서 addView 함수를 overide하였다.
	@Override	
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == null) {
			return;
		}
		// A true result means the child was placed in the content layout or deliberately dropped;
		// only false falls through to the ScrollView's own add.
		if (addChildViewData(child, index, params)) {
			return;			
		}
		
		super.addView(child, index, params);
	}
	

	@Override	
	public void addView(View child, int index) {
		if (child == null) {
			return;
		}
		
		if (addChildViewData(child, index, null)) {
			return;
		}
		super.addView(child, index);
	}
	
	@Override	
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (child == null) {
			return;
		}
		
		if (addChildViewData(child, -1, params)) {
			return;
		}
		super.addView(child, params);
	}
	
	@Override
	public void addView(View child) {
		if (child == null) {
			return;
		}

		if (addChildViewData(child, -1, null)) {
			return;
		}
		
		super.addView(child);
	}
	
	@Override
	public void removeView(View child) {
		// Only children of the content layout can be removed; with no content layout the call does
		// nothing.
		if (viewParent != null) {
			viewParent.removeView(child);
		}
	}
	
	private native void scrollViewDidScroll(long nativePointer, float l, float t);
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (m_lNativePointer != 0) {
			// Offsets are passed in pixels, converted to float.
			this.scrollViewDidScroll(m_lNativePointer, l, t);
		}
		else {
			Logger.e(TAG, String.format("Native address is null."));
		}
	}
	
	private native void skiaDraw(Canvas canvas, long nativePointer);
	private native void skiaDrawBoarder(Canvas canvas, long nativePointer);

	@Override
	public void postInvalidate() {
		Logger.e(TAG, String.format("GridView postInvalidate Call Success"));
		
		super.postInvalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {

		// An invisible view draws nothing at all, scrollbars included.
		if(getVisibility() != VISIBLE) return;
		// Restoring to this count at the end undoes the clip and every later save in one step.
		int iSaveCount = canvas.save();
		// super.draw is never called, so this method alone decides what appears, and in what
		// order.
		if (cornerRadius > 0 && m_bCornerRadiusColor == false) {
				// The canvas comes scrolled, so the clip is set with the scroll undone, on the viewport.
				canvas.translate(this.getScrollX(), this.getScrollY());
				// The path is built once and reused until the size or the radius changes.
				if (clipPath == null) {
					clipPath = new Path();
					clipPath.addRoundRect(new RectF(0,0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
				}
				try {
					canvas.clipPath(clipPath);
				}
				catch (UnsupportedOperationException e) {
					// clipPath may be unsupported on a hardware-accelerated canvas; fall back to a software layer.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						try {
							final Field field = this.getClass().getField("LAYER_TYPE_SOFTWARE");
							final int layerTypeSoftware = field.getInt(this);
							Method method = this.getClass().getMethod("setLayerType", int.class, Paint.class);
							method.invoke(this, layerTypeSoftware, null);
							canvas.clipPath(clipPath);
						}
						catch (Throwable throwable) {
							Logger.e(TAG, "clipPath Exception", throwable);
						}
					}
		        }
				// The scroll offset is put back so children are drawn at their scrolled positions
				// inside the viewport clip.
				canvas.translate(-this.getScrollX(), -this.getScrollY());
		}
		
		canvas.save();    
        // Native content is drawn in viewport coordinates, so it stays fixed while the children
        // scroll.
        canvas.translate(this.getScrollX(), this.getScrollY());
        
        Logger.e(TAG, String.format("Native draw call success."));
        if (m_lNativePointer != 0) {
        	this.skiaDraw(canvas, m_lNativePointer);
	    }
		else {
			Logger.e(TAG, String.format("Native address is null."));
		}
	    canvas.restore();
	    
	    // Children are drawn here directly with drawChild because the usual dispatch through
	    // super.draw does not run.
	    if (viewParent != null) {
		    viewParent.notDrawOnlyLink(canvas);
		    
			int layerCount = viewParent.getChildCount();
			for (int i = 0; i < layerCount; i++) {
				final View child = viewParent.getChildAt(i);
				if (child != null) {
					drawChild(canvas, child, getDrawingTime());
				}
			}
	    }
	    
	    canvas.save();  
	    // The native border is drawn last, over the children, again in viewport coordinates.
	    canvas.translate(this.getScrollX(), this.getScrollY());     
		if (m_lNativePointer != 0) {
			this.skiaDrawBoarder(canvas, m_lNativePointer);
		}
		else {
			Logger.e(TAG, String.format("Native address is null."));
		}
	    canvas.restoreToCount(iSaveCount);
		
		try{
			// Drawn after the restore, so the scrollbars are not cut by the rounded clip.
			onDrawScrollBars(canvas);
		}catch (NullPointerException e) {
			Logger.i(TAG, "onDrawScrollBars NullPointerException Call *******************");	
		}
	}

	//When scrolling is locked, touch events are not intercepted so nested scrolling does not happen.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (lockScroll) {
			return false;		
		}

		return super.onInterceptTouchEvent(event);
	}
	
	private native boolean touchesBegan(long nativePointer, int pointerID, int numTaps, float x, float y, float x1, float y1);
	private native boolean touchesEnded(long nativePointer, int pointerID, int numTaps, float x, float y, float x1, float y1);
	private native boolean touchesCancelled(long nativePointer, int pointerID, int numTaps, float x, float y, float x1, float y1);
	private native boolean touchesMoved(long nativePointer, int pointerID, int numTaps, float x, float y, float x1, float y1);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_lNativePointer == 0) {
			Logger.e(TAG, String.format("Native address is null."));
			return super.onTouchEvent(event);
		}
				
		int count = event.getPointerCount();
		
		float x = 0, y = 0, x2 = 0, y2 = 0;
		// With one pointer the second point repeats the first. With more pointers only the first
		// two are sent, and any others are ignored.
		switch (count) {
			case 1: {				
				x = event.getX();
				y = event.getY();
				
				x2 = x;
				y2 = y;
				
				break;
			}
			default: {
				x = event.getX(0);
				y = event.getY(0);
				
				x2 = event.getX(1);
				y2 = event.getY(1);
				
				break;
			}
		}

		// getAction keeps the pointer-index bits, so secondary finger down or up events land in
		// the default case and are not sent. The pointer count is passed as both the second and
		// the third argument; for example, a two-finger move sends touchesMoved(ptr, 2, 2, x0, y0,
		// x1, y1).
		int action = event.getAction();
		
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				touchesBegan(m_lNativePointer, count, count, x, y, x2, y2);
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				touchesMoved(m_lNativePointer, count, count, x, y, x2, y2);
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				touchesEnded(m_lNativePointer, count, count, x, y, x2, y2);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				touchesCancelled(m_lNativePointer, count, count, x, y, x2, y2);
				break;
			}
			default: {
				break;
			}
		}
		
		// The native results are ignored; the ScrollView still handles every event for flinging
		// and scrolling.
		return super.onTouchEvent(event);

	}
	
	@Override
	public void bringChildToFront(View child) {
		if (viewParent == null) {
			super.bringChildToFront(child);
			return;
		}
		
		// With a content layout present, the child is reordered there, since that is where added
		// children live.
		if (viewParent != null) {
			viewParent.bringChildToFront(child);
		}
	}
	
	@Override
	public void fastRelayout() {
		View parent = (View) getParent();
		// The layout params must be RelativeLayoutEx.LayoutParams, or this cast throws.
		RelativeLayoutEx.LayoutParams flp = (RelativeLayoutEx.LayoutParams) getLayoutParams();

		if (parent == null || flp == null ) {
			return;
		}
		
		int width = parent.getMeasuredWidth();
		int height = parent.getMeasuredHeight();

		// The parent's measured size limits the measure, so the parent must have been measured
		// first.
		measure(ViewUtil.getMeasureSpec(width, flp.width), ViewUtil.getMeasureSpec(height, flp.height));
		// flp.width and flp.height are used directly as the frame size when given in pixels. For
		// example, leftMargin 10 with width 100 gives left 10 and right 110. A match-parent or
		// wrap-content side takes the measured size.
		layout(flp.leftMargin, flp.topMargin, flp.leftMargin + (flp.width < 0 ? getMeasuredWidth() : flp.width)
				, flp.topMargin + (flp.height < 0 ? getMeasuredHeight() : flp.height));		
	}
	
	@Override
	public String getDescription() {
		
		// Without a native pointer, the text ends in "null" instead of the native description.
		if (m_lNativePointer == 0) {
			return String.format("%s[%d:%d:%d:%d]-%s", 
					StringUtil.getSimpleClassName(this.getClass()), this.getLeft(), this.getTop(), this.getWidth(), this.getHeight(), "null");
		}
		
		return String.format("%s[%d:%d:%d:%d]-%s", 
				StringUtil.getSimpleClassName(this.getClass()), this.getLeft(), this.getTop(), this.getWidth(), this.getHeight(),
				nativeGetDescription(m_lNativePointer));

	}	

	private native String nativeGetDescription(long nativePointer);
	
	@Override
	public float getRotate() {
		return rotate;
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public void setOpacity(float opacity) {
		this.opacity = opacity;		
	}
	
	@Override
	public void setRotate(float rotate) {
		this.rotate = rotate;		
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;		
	}
	
	@Override
	public void setCornerRadius(float corner) {
		cornerRadius = corner;
		// Dropping the path makes the next draw rebuild it with the new radius.
		clipPath = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath = null;
	}
	
	@Override
	public void setCornerRadiusColor(float radius, int backgroundColor, int borderColor, int borderWidth)
	{
		// A negative radius together with the flag keeps draw's clip branch off; the rounded look
		// comes from ViewUtil.setBorderInfo instead.
		cornerRadius = -1.0f;
		m_bCornerRadiusColor = true;
		
		ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, radius);
	}
	
	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Ignored, so static child transformations stay at whatever the ViewGroup default is.
	 */
	@Override
	public void setStaticTransformationsEnabled(boolean enabled) {
		
	}
	
	@Override
	public void getChildStaticTransformation(NativeViewInterface child,
			Transformation t) {
	}
}
