/*
 * A scroll container backed by a native peer whose address is kept in m_lNativePointer and also
 * set as the view tag. Children added through any addView overload are routed into one transparent
 * RelativeLayoutEx content layout, made on demand by checkViewParent, so the scroll range follows
 * that layout's size as set by setContentSize or the marker view from setScrollSize. Drawing hands
 * the canvas to native skiaDraw and skiaDrawBoarder around the children, and touch phases and
 * scroll offsets are forwarded to native callbacks. Each native call is guarded by a nonzero
 * pointer; with zero the step is logged and skipped.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.Locale;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class HtmlViewEx extends ScrollView implements NativeViewInterface {
    private static final String TAG = "HtmlViewEx";
    
    /**
     * Native peer address; zero means no peer, and each native call site here checks it before
     * calling.
     */
    private long m_lNativePointer;

    /**
     * Stored by setScale and read by getScale only; nothing in this class applies it to drawing.
     */
    private float scale = 1.0f;

    private float rotate = 0.0f;

    private float opacity = 1.0f;

    /**
     * When true, onInterceptTouchEvent returns false, so a drag reaches children instead of
     * starting a scroll here.
     */
    private boolean lockScroll = false;

    /**
     * Set to -1 by setCornerRadiusColor, which sends the given radius to ViewUtil.setBorderInfo
     * instead.
     */
    private float cornerRadius = 0;
    private boolean m_bCornerRadiusColor = false;

    /**
     * Transparent 1x1 view placed by setScrollSize; each call removes the previous one before
     * adding a new one.
     */
    private View m_lastView = null;

    /**
     * Target offset and view read by the Runnable that setScrollOffset posts.
     */
    private int m_iScrollX;
    private int m_iScrollY;
    private ScrollView m_ScrollView;
    
    /**
     * Content layout holding every added child; once created it is this scroll view's direct
     * child.
     */
    private RelativeLayoutEx viewParent = null;

    private Path clipPath = null;

    /**
     * Each touch callback gets the pointer count twice and two points; with one pointer both
     * points are that pointer's position.
     */
    private native boolean touchesBegan(long pointer, int iNumTaps, int iCount, float x1, float y1, float x2, float y2);

    private native boolean touchesMoved(long pointer, int iNumTaps, int iCount, float x1, float y1, float x2, float y2);

    private native boolean touchesEnded(long pointer, int iNumTaps, int iCount, float x1, float y1, float x2, float y2);

    private native boolean touchesCancelled(long pointer, int iNumTaps, int iCount, float x1, float y1, float x2, float y2);

    /**
     * Receives the new scroll offset in pixels from onScrollChanged.
     */
    private native void scrollViewDidScroll(long pointer, float ScreenX, float ScreenY);

    /**
     * Called with the canvas translated back by the scroll offset, so native content is drawn in
     * viewport coordinates rather than moving with the scrolled children.
     */
    private native void skiaDraw(Canvas canvas, long pointer);

    private native void skiaDrawBoarder(Canvas canvas, long pointer);

    private native String nativeGetDescription(long pointer);

    public HtmlViewEx(Context context, long pointer) {
        super(context);

        // The pointer is also stored as the view tag, boxed as a Long.
        m_lNativePointer = pointer;
        // set scroll view tag
        this.setTag(m_lNativePointer);
        setSmoothScrollingEnabled(true);

        // Field initializers have already run here, so with mMaxYOverscrollDistance at 0 bounces
        // start off.
        if (mMaxYOverscrollDistance > 0)
            m_bBouncesFlag = true;
        else
            m_bBouncesFlag = false;
    }

    /**
     * overscroll option
     */
    private final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    /**
     * Vertical overscroll limit handed to overScrollBy; 0 allows no vertical overscroll.
     */
    private int mMaxYOverscrollDistance = 0;
    /**
     * When true, onTouchEvent always keeps the parent from intercepting, even at a scroll edge.
     */
    private boolean m_bBouncesFlag = false;
    /**
     * Y of the first pointer at the latest down event, compared with later moves to tell a
     * downward drag from an upward one.
     */
    private float m_cfTouchBeginY = 0;
    /**
     * Set on a single-pointer down and cleared as soon as a second pointer is seen; while false,
     * onTouchEvent returns false without ScrollView handling.
     */
    private boolean m_bScrollTouchBeginFlag = false;

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
            int maxOverScrollY, boolean isTouchEvent) {
        // The horizontal limit passes through; the vertical limit is replaced by
        // mMaxYOverscrollDistance.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    }

    @Override
    public void setStaticTransformationsEnabled(boolean enabled) {
        super.setStaticTransformationsEnabled(enabled);
    }

    @Override
    public void getChildStaticTransformation(NativeViewInterface child, Transformation t) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Sets the scrollable range by giving the content layout a minimum size. 0,0 falls back to
     * this view's layout-param size; if either value is still 0 nothing changes. Example: 0,0 with
     * params 320x480 gives a 320x480 minimum, then fastRelayout lays it out at once. Without a
     * content layout only an error is logged.
     */
    public void setContentSize(int width, int height) {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        
        if (viewParent != null) {
            if (width == 0 && height == 0) {
                width = w;
                height = h;
            }
            if (width != 0 && height != 0) {
                viewParent.setMinimumWidth(width);
                viewParent.setMinimumHeight(height);
                viewParent.fastRelayout();
            }
        }
        else
            Logger.e(TAG, "ContentView is null.");
    }
    @Override
    public void setLockScroll(boolean lockScroll) {
    	this.lockScroll = lockScroll;
        
        ViewParent parent = getParent();
        // Passed up so an enclosing native view locks or unlocks together with this one.
        if (parent != null && parent instanceof NativeViewInterface) {
        	((NativeViewInterface)parent).setLockScroll(lockScroll);
        }        
    }

    public void setLockScrollIgnore(boolean bLockScrollIgnore) {
    	
    }
    
    public void setContentOffset(int x, int y) {
        // Scrolls immediately, unlike setScrollOffset, which waits for the next message loop turn.
        scrollTo(x, y);
    }

    public void setHtmlData(String data) {
       
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
       
    }
    
    public void printViewTrace() {
        ScreenManager.printViewTrace(this);
    }
    
    /**
     * Creates the content layout once, match-parent and transparent, and returns true whenever it
     * exists afterwards.
     */
    public boolean checkViewParent() {
    	if (viewParent != null)
    		return true;
    	
        viewParent = new RelativeLayoutEx(getContext());
        if (viewParent != null) {
        	viewParent.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            viewParent.setLayoutParams(lp);
            // super.addView attaches it straight to ScrollView, skipping this class's redirect
            // into the content layout.
            super.addView(viewParent);
            return true;
        }
        return false;
    }    
    
    /**
     * layout.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {  	
    	if (viewParent != null) {
    		ViewGroup.LayoutParams vParams = viewParent.getLayoutParams();
    	}
    	super.setLayoutParams(params);
    	// Each call makes sure the content layout exists, so setting params is one way it gets
    	// created.
    	checkViewParent();
    }        
    
    /**
     * view control.
     */
     public boolean addChildViewData(View view, int index, ViewGroup.LayoutParams params) {
     	if (view == null)
     		return false;
     	
        // parent가 있는 경우 parent로부터 child 제거
        // The child is detached from whatever layout holds it before being added again; the
        // content layout is left where it is.
        ViewGroup oldParent = view != viewParent ? (ViewGroup) view.getParent() : null;
        if (oldParent != null) {
            oldParent.removeViewInLayout(view);
        }
        
        if (view == viewParent)  
        	return getChildCount() > 0;
        
    	// A negative index appends; null params let the content layout use the child's own or
    	// default params.
    	if (checkViewParent()) {
    		if (params == null) {
    			if (index < 0)
    				viewParent.addViewInLayout(view);
    			else 
    				viewParent.addViewInLayout(view, index);
    		} else {
    			if (index < 0) 
    				viewParent.addViewInLayout(view, params);
    			else
    				viewParent.addViewInLayout(view, index, params);
    		}
    	}
    	
        if (view.isLayoutRequested() && view instanceof NativeViewInterface) {
            ((NativeViewInterface)view).fastRelayout();
        }
    	return true;
    }

    /**
     * All four overloads ignore null and route through addChildViewData, passing -1 and null for a
     * missing index or params.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
    	if (child == null)
    		return;
    	
    	if (addChildViewData(child, index, params))
    		return;
    	
        super.addView(child, index, params);
    }
    @Override
    public void addView(View child, int index) {
    	if (child == null)
    		return;

    	if (addChildViewData(child, index, null))
    		return;

        super.addView(child, index);
    }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
    	if (child == null)
    		return;

    	if (addChildViewData(child, -1, params))
    		return;
    	
        super.addView(child, params);
    }
    
    @Override
    public void addView(View child) {
    	if (child == null)
    		return;
    	
    	if (addChildViewData(child, -1, null))
    		return;
    	
        super.addView(child);
    }
   
    @Override
    public void removeView(View child) {
    	if (child == null)
    		return;
    	
    	// Only the content layout is searched, and before it exists the call does nothing.
    	if (viewParent != null) {
    		viewParent.removeView(child);
		}
    }

    /**
     * Scroll
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs on every offset change, including scrollTo from setContentOffset and
        // setScrollOffset.
        if (m_lNativePointer != 0) {
            scrollViewDidScroll(m_lNativePointer, l, t);
        } else {
            Logger.e(TAG, "Native address is null.");
        }
    }

    /**
     * Paint order: ScrollView's own draw, native content, the content layout's children drawn
     * again with drawChild, the native border, then scroll bars. A view that is not VISIBLE draws
     * nothing.
     */
    @Override
    public void draw(Canvas canvas) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        //----------------------------------------------------//
        //		background
        //----------------------------------------------------//
        {
            super.draw(canvas);
        }

        //----------------------------------------------------//
        //		draw
        //----------------------------------------------------//
        {
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());

            if (m_lNativePointer != 0) {
                skiaDraw(canvas, m_lNativePointer);
            } else {
                Logger.e(TAG, "Native address is null.");
            }
            canvas.restore();

           
            if (viewParent != null) {
                viewParent.notDrawOnlyLink(canvas);

                int count = viewParent.getChildCount();
                // Each child is drawn directly by this view on top of the native content, so it
                // appears above what skiaDraw produced.
                for (int i = 0; i < count; i++) {
                    View child = viewParent.getChildAt(i);
                    if (child != null) {
                        drawChild(canvas, child, getDrawingTime());
                    }
                }
            }            
        }

        //----------------------------------------------------//
        //		draw boarder
        //----------------------------------------------------//
        {
            // restoreToCount returns to this saved state even if native drawing left extra saves
            // on the stack.
            int saveCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            if (m_lNativePointer != 0) {
                skiaDrawBoarder(canvas, m_lNativePointer);
            } else {
                Logger.e(TAG, "Native address is null.");
            }
            canvas.restoreToCount(saveCount);
        }

        //----------------------------------------------------//
        //		draw scroll bar
        //----------------------------------------------------//
            try {
                // A NullPointerException from scroll-bar drawing is logged and swallowed so the
                // rest of the frame is kept.
                onDrawScrollBars(canvas);
            } catch (java.lang.NullPointerException nullptEx) {
                Logger.i(TAG, "onDrawScrollBars NullPointerException Call *******************");
            }
    }

    // =========================================================
    // * Functions - Touch Event
    // =========================================================
    /**
     *Function - touch event
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockScroll) {
        	return false;
        }
    	return super.onInterceptTouchEvent(ev);
    }
    @Override
    public void setGesture() {
    
    }
    @Override
    public void removeGesture() {
    
    }
    /**
     * Forwards each touch phase to the native peer with up to two points, then decides whether
     * ScrollView handles the event and whether ancestors may intercept. For a one-finger move,
     * dragging down at the top or up at the bottom frees the parent and makes the result false.
     * Example: height 500, child 800, scrollY 300, finger moving up: 300 + 500 >= 800, so the
     * parent may take the drag; with bounces on, the parent stays blocked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_lNativePointer == 0) {
            Logger.e(TAG, "Native address is null.");
            return super.onTouchEvent(event);
        }
        
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1)
            m_bScrollTouchBeginFlag = false;
        
        final float x1, x2, y1,  y2;

        if (pointerCount == 1) {
            x1 = x2 = event.getX();
            y1 = y2 = event.getY();
        } 
        else {
            x1 = event.getX(0);
            y1 = event.getY(0);
            x2 = event.getX(1);
            y2 = event.getY(1);
        }
        
        int scrollY = this.getScrollY();
        int viewHeight = this.getHeight();
        // Assumes a first child exists, normally the content layout.
        View childView = this.getChildAt(0);
        int childHeight = childView.getHeight();

        boolean bParentsInterceptTouchEvent = true;
        // getAction keeps the pointer-index bits, so the POINTER_2 and POINTER_3 constants match
        // the second and third pointers, and a fourth pointer's down or up goes to default.
        switch (event.getAction()) 
        {
	        case MotionEvent.ACTION_DOWN:		
	        case MotionEvent.ACTION_POINTER_DOWN:
	        case MotionEvent.ACTION_POINTER_2_DOWN:
	        case MotionEvent.ACTION_POINTER_3_DOWN:
	
	            if (pointerCount == 1)
	                m_bScrollTouchBeginFlag = true;
	
	            touchesBegan(m_lNativePointer, pointerCount, pointerCount, x1, y1, x2, y2);
	            // Updated on every down, including extra pointers joining.
	            m_cfTouchBeginY = y1;
	            break;
	            
	        case MotionEvent.ACTION_UP:     	
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_POINTER_2_UP:
	        case MotionEvent.ACTION_POINTER_3_UP:
	
	            touchesEnded(m_lNativePointer, pointerCount, pointerCount, x1, y1, x2, y2);
	            break;
	            
	        case MotionEvent.ACTION_MOVE:
	
	            touchesMoved(m_lNativePointer, pointerCount, pointerCount, x1, y1, x2, y2);
	            
	            if (pointerCount == 1) {
	            	// Y grows downward, so a larger y1 means the finger moved down, pulling the
	            	// content toward its top.
	            	if (y1 > m_cfTouchBeginY) {
		                if (scrollY <= 0) 
		                	bParentsInterceptTouchEvent = false;
	            	}
	                else {
	                    if (scrollY + viewHeight >= childHeight)
	                    	bParentsInterceptTouchEvent = false;
	                }
	            }            
	            break;
	            
	        case MotionEvent.ACTION_CANCEL:		
	        	
	             touchesCancelled(m_lNativePointer, pointerCount, pointerCount, x1, y1, x2, y2);
	             break;

	         default:
	        	 break;
        }

        // Once multi-touch has cleared the flag, the native calls above still happen but
        // ScrollView never sees the event.
        if (m_bScrollTouchBeginFlag == false) {
        	return false;
        }
        
        if (m_bBouncesFlag)
        	bParentsInterceptTouchEvent = true;
        
        // true keeps ancestors from intercepting; false leaves them free to take the gesture at
        // the scroll edge.
        getParent().requestDisallowInterceptTouchEvent(bParentsInterceptTouchEvent);
        boolean bRet = super.onTouchEvent(event);

        if (bParentsInterceptTouchEvent == false)
        	bRet = false;

        return bRet;
    }

    /**
     * override - Child view's ZIndex
     */
    @Override
    public void bringChildToFront(View child) {
        // With a content layout, z-order is changed there, where the added children live.
        if (viewParent == null) {
            super.bringChildToFront(child);
        } else {
            viewParent.bringChildToFront(child);
        }
    }

    /**
     *ViewGroup internal size ref set.
     */
    @Override
    public void fastRelayout() {
        // Layout params must be RelativeLayoutEx.LayoutParams. Their width and height are used as
        // pixel sizes added to the margins; a match-parent or wrap-content side takes the measured
        // size.
        View parent = (View)getParent();
        RelativeLayoutEx.LayoutParams layoutParams = (RelativeLayoutEx.LayoutParams)getLayoutParams();
        if (parent != null && layoutParams != null)
        {
            int parentWidth = parent.getMeasuredWidth();
            int parentHeight = parent.getMeasuredHeight();
            int mWSpec = ViewUtil.getMeasureSpec(parentWidth, layoutParams.width);
            int mHSpec = ViewUtil.getMeasureSpec(parentHeight, layoutParams.height);
            this.measure(mWSpec, mHSpec);
            
            // Example: margins 10,20 with params 100 by -1 lay out at (10, 20, 110, 20 + measured
            // height).
            this.layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + (layoutParams.width < 0 ? getMeasuredWidth() : layoutParams.width),
                    layoutParams.topMargin + (layoutParams.height < 0 ? getMeasuredHeight() : layoutParams.height));
        }
    }

    /**
     * Format is class[left:top:width:height]-description, with "null" in place of the native
     * description when there is no peer.
     */
    @Override
    public String getDescription() {
        if (m_lNativePointer == 0) {
            return String.format(Locale.getDefault(), "%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(this.getClass()), this.getLeft(), this.getTop(), this.getWidth(), this.getHeight(),
                    "null");
        } else {
            return String.format(Locale.getDefault(), "%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(this.getClass()), this.getLeft(), this.getTop(), this.getWidth(), this.getHeight(),
                    nativeGetDescription(m_lNativePointer));
        }
    }

    /*
     * Backup Rotate, Scale Action.
     */
    @Override
    public float getRotate() {
        return rotate;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setOpacity(float _opacity) {
        opacity = _opacity;
    }

    @Override
    public void setRotate(float _rot) {
        rotate = _rot;
    }

    @Override
    public void setScale(float _scale) {
        scale = _scale;
    }

    /**
     * set corner radius.
     * 
     * @param cornerRadius
     */
    @Override
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
    @Override
    public void setCornerRadiusColor(float cornerRadius, int backgroundColor, int borderColor, int borderWidth) {
        // -1 marks that the radius now travels with the colors in ViewUtil's border info rather
        // than through cornerRadius.
        this.cornerRadius = -1.f;
        this.m_bCornerRadiusColor = true;
        ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, cornerRadius);
    }
    @Override
    public long getNativePointer() {
        return m_lNativePointer;
    }

    /**
     * Extends the scrollable area with a transparent 1x1 view whose params carry x and y,
     * replacing the previous marker; negatives clamp to 0, so (-5, 900) becomes (0, 900). On the
     * first call m_lastView is null and removeView returns early.
     */
    public void setScrollSize(int x , int y) {
        x = (x < 0 ? 0 : x);
        y = (y < 0 ? 0 : y);
        removeView(m_lastView);
        m_lastView = new View(getContext());
        RelativeLayoutEx.LayoutParams layoutParams = new RelativeLayoutEx.LayoutParams(1, 1, x, y);
        m_lastView.setLayoutParams(layoutParams);
        m_lastView.setBackgroundColor(Color.TRANSPARENT);
        addView(m_lastView);
    }
    public void setScrollOffset(int x, int y) {
        m_ScrollView = this;

        m_iScrollX = x;
        m_iScrollY = y;
        // The scroll runs after pending work such as layout; each call overwrites the shared
        // fields, so every Runnable still queued uses the latest values.
        m_ScrollView.post(new Runnable() {
            @Override
            public void run() {
                m_ScrollView.scrollTo(m_iScrollX, m_iScrollY);
            }
        });
    }
}
