/*
 * Lays out child views at fixed left and top offsets, and hands its own background, border,
 * description and touch input to native code through a long handle. draw() clips to rounded
 * corners. It then draws, either onto the given canvas or into an offscreen bitmap, in this order:
 * native background, children, native border. When rotated, dispatchTouchEvent maps touch points
 * through the inverse rotation to hit-test children, and keeps the chosen child for the rest of
 * the gesture. onTouchEvent turns pointer actions into the touchesBegan, touchesMoved,
 * touchesEnded and touchesCancelled calls. The setters only store the rotation, scale, opacity and
 * corner state that drawing, dispatch and the parent's child transformation read later.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class RelativeLayoutEx extends ViewGroup implements NativeViewInterface
{
	/**
	 * Child position as offsets from this view's top-left padding corner. The copy constructor
	 * keeps only width and height, so both margins start at 0.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int					leftMargin;
		public int					topMargin;
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
		public LayoutParams(int w, int h, int left, int top) {
			super(w, h);
			leftMargin = left;
			topMargin = top;
		}
	};

	private final static String	TAG = "RelativeLayoutEx";
	private final static boolean	DEBUG = false;
	
    /**
     * Handle passed to every native call. Native drawing, touch and description are skipped while
     * it is 0.
     */
    private long m_lNativePointer;
	/**
	 * Set while a multi-pointer phase has been reported to native code with touchesBegan and no
	 * matching end or cancel has followed.
	 */
	private boolean is_used_singletouch = false;
	/**
	 * Clipping happens only when this is above 0. setCornerRadiusColor sets it to -1.
	 */
	private float m_fCornerRadius = 0;
	/**
	 * Set only by setCornerRadiusColor and never cleared in this class, so draw stops clipping
	 * from then on.
	 */
	private boolean m_bCornerRadiusColor = false;
	private float m_fOpacity = 1.0f;
	private float m_fScale = 1.f;
	private float m_fRotate = 0.f;
	/**
	 * Cached rounded clip path. null means draw rebuilds it at the current width and height.
	 */
	private Path m_objClipPath = null;
	/**
	 * True only for the context-only constructor. It mutes the error logs about a 0 handle.
	 */
	private boolean m_bNativePointerNULL = false;

    /**
     * Child that took the ACTION_DOWN during rotated dispatch. Later events of the gesture go to
     * it until up or cancel.
     */
    private View				mMotionTarget = null;
    private Rect				mTempRect = new Rect();
    /**
     * Set when a single pointer moves outside the view. onTouchEvent then drops single-pointer
     * events until the next down.
     */
    private boolean				m_bTouchCancelEventCheck = false;
	
	/**
	 * The handle is also stored as the view tag, as a boxed Long.
	 */
	public RelativeLayoutEx(Context context, long nPointer) {
    	super(context);
    	m_lNativePointer = nPointer;
    	setTag(m_lNativePointer);
        setBackgroundColor(Color.TRANSPARENT);
    }
	/**
	 * The handle stays 0, so native calls are skipped and the missing-handle logs stay quiet.
	 */
	public RelativeLayoutEx(Context context) {
    	super(context);
    	m_bNativePointerNULL = true;
        setBackgroundColor(Color.TRANSPARENT);
    }
	
	@Override
    public void setGesture() {
    }
	@Override
    public void removeGesture() {
    }
	
	/**
	 * The addViewInLayout overloads use generateDefaultLayoutParams, which is WRAP_CONTENT at
	 * offset 0,0, when the child has no params. An index of -1 appends the child.
	 */
	protected boolean addViewInLayout(View child) {
		final ViewGroup.LayoutParams lp = child.getLayoutParams();
		return super.addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp);
    }
	protected boolean addViewInLayout(View child, int index) {
		final ViewGroup.LayoutParams lp = child.getLayoutParams();
		return super.addViewInLayout(child, index, lp == null ? generateDefaultLayoutParams() : lp);
    }
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
		return super.addViewInLayout(child, index, params);
	}
	protected boolean addViewInLayout(View child, ViewGroup.LayoutParams params) { 
		return super.addViewInLayout(child, -1, params);
    }
	/**
	 * Only this class's LayoutParams pass the check. ViewGroup converts any other params through
	 * generateLayoutParams, which resets the margins to 0, so onLayout and onMeasure can safely
	 * cast.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
	/**
	 * Does its own routing only when the rotation is not 0. Every non-down event is consumed.
	 * Example: a 100x100 view rotated 90 maps the point (50,0) through the -90 rotation about
	 * (50,50) to (0,50) before hit-testing.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (0.f != m_fRotate) {
            float fX, fY;
            int nAction = ev.getAction();
            
            fX = ev.getX();
            fY = ev.getY();
            // Scroll is added so the point is in the same space as the children's left, top and
            // hit rects.
            fX += getScrollX();
            fY += getScrollY();
            
            float fCenterX = getWidth() / 2;
            float fCenterY = getHeight() / 2;
            
            if (MotionEvent.ACTION_DOWN != nAction) {
                if (null != mMotionTarget) {
                    float[] fPointXY = new float[]{fX, fY};
                    Matrix objMatrix = new Matrix();
                    objMatrix.setRotate(-m_fRotate, fCenterX, fCenterY);
                    objMatrix.mapPoints(fPointXY);
                    
                    // The event location is rewritten into the target child's coordinates and is
                    // not put back afterwards.
                    ev.setLocation(fPointXY[0] - mMotionTarget.getLeft(), fPointXY[1] - mMotionTarget.getTop());
                    mMotionTarget.dispatchTouchEvent(ev);
                    if (MotionEvent.ACTION_UP == nAction || MotionEvent.ACTION_CANCEL == nAction) {
                        mMotionTarget = null;
                    }
                    return true;
                } else {
                    // With no target, the event goes to this view's own native touch handling.
                    onTouchEvent(ev);
                    return true;
                }
            }             
       
            // Map the touch point back through the rotation before hit-testing children
            if (!onInterceptTouchEvent(ev)) {
                final Rect tempRect = mTempRect;
                float[] fPointXY = new float[]{fX, fY};
                Matrix objMatrix = new Matrix();
                objMatrix.setRotate(-m_fRotate, fCenterX, fCenterY);
                objMatrix.mapPoints(fPointXY);
                
                // The topmost child is tried first. The first child whose hit rect holds the
                // mapped point and that consumes the event becomes the target. The event location
                // is rewritten into that child's coordinates before it is passed on, and put back
                // when the child does not consume it.
                for( int nIndex =  getChildCount() - 1; nIndex >= 0; --nIndex) {
                    final View objChild = getChildAt(nIndex);
                    if (null == objChild) { continue; }

                    objChild.getHitRect(tempRect);
                    if (tempRect.contains((int)fPointXY[0], (int)fPointXY[1])) {
                        ev.setLocation(fPointXY[0] - objChild.getLeft(), fPointXY[1] - objChild.getTop());
                        if (objChild.dispatchTouchEvent(ev)){
                            mMotionTarget = objChild;
                            return true;
                        }
                        // Puts back the original local location before the next child is tried.
                        ev.setLocation(fX - getScrollX(), fY - getScrollY());
                    }
                }
            }
        }
        // Reached when there is no rotation, when the event is intercepted, or when no child
        // consumed the down.
        return super.dispatchTouchEvent(ev);
    }
	@Override
	protected void dispatchDraw(Canvas canvas) { }
    /**
     * Replaces View.draw completely, without calling super. The order is: clip, native background,
     * children, native border.
     */
    @Override
    public void draw(Canvas canvas) {
    	// Not invalidate, check visibility.
    	if (getVisibility() != VISIBLE) {
			return;
    	}
        
        // Balanced by the restore at the end, so the clip and scale do not leak into later drawing
        // on this canvas.
        canvas.save();     
        // A negative radius, as set by setCornerRadiusColor, disables clipping. The path is built
        // once at the current size and rebuilt after onLayout sees a change or the radius changes.
        if (0 < m_fCornerRadius && !m_bCornerRadiusColor) {
			if (null == m_objClipPath) {
				m_objClipPath = new Path();
				m_objClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), m_fCornerRadius, m_fCornerRadius, Path.Direction.CW);
			}
			// The catch handles canvases that reject path clipping. It switches this view to a
			// software layer through reflection and clips again. If that also fails, it falls back
			// to a plain full-size rectangle. Below Honeycomb nothing is clipped.
			try {
				canvas.clipPath(m_objClipPath);
			} catch (UnsupportedOperationException e) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						Method objMethod = getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
						objMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
						canvas.clipPath(m_objClipPath);
					} catch (Throwable objThrowable) {
						canvas.clipRect(new Rect(0, 0, getWidth(), getHeight()));
					}
				}
			}
		}
        
        // Renders to a bitmap the size of the view, then draws it scaled about the origin (0,0).
        // At scale 0.5, 100x100 content lands in the top-left 50x50. Unlike the direct path, this
        // path skips the native calls silently when the handle is 0.
        if ((m_fOpacity < 1.0f) || (m_fScale != 1.f)) { //Opacity
			Bitmap objCacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas objCacheCanvas = new Canvas(objCacheBitmap);
			if (m_lNativePointer != 0) {
				skiaDraw(objCacheCanvas, m_lNativePointer);
			}
			for ( int nCount = 0; nCount < getChildCount(); ++nCount) {
		        final View objChild = getChildAt(nCount);
		        
		        if (null != objChild) {
					drawChild(objCacheCanvas, objChild, getDrawingTime());
		        }
		    }
			if (m_lNativePointer != 0) {
				skiaDrawBoarder(objCacheCanvas, m_lNativePointer);
			}
			Paint objPaint = new Paint();
			if (m_fOpacity < 1.0f) {
				// Alpha is truncated: an opacity of 0.5 gives 127.
				objPaint.setAlpha((int) (m_fOpacity * 255.0f));
			}
			if(m_fScale != 1.f) {
				canvas.scale(m_fScale, m_fScale);
			}
			canvas.drawBitmap(objCacheBitmap, 0.f, 0.f, objPaint);
			// A new bitmap is made on every draw, so it is recycled right after it is drawn.
			objCacheBitmap.recycle();
		} else {
			//draw background
			if (m_lNativePointer != 0) {
				skiaDraw(canvas, m_lNativePointer);
			} else {
				if (!m_bNativePointerNULL) {
					Logger.e(TAG, "Native address is null. draw 1");
				}
			}

			// draw children
			for ( int nCount = 0; nCount < getChildCount(); ++nCount) {
		        final View objChild = getChildAt(nCount);
		        
		        if (null != objChild) {
					drawChild(canvas, objChild, getDrawingTime());
		        }
		    }

			if (m_lNativePointer != 0) {
				skiaDrawBoarder(canvas, m_lNativePointer);
			} else {
				if (!m_bNativePointerNULL) {
					Logger.e(TAG, "Native address is null. draw 2");
				}
			}
        }
        
        canvas.restore();
    }
	@Override
	public void fastRelayout() {
		View objParent = (View)getParent();
    	
    	ViewGroup.LayoutParams objLayoutParams = getLayoutParams();

    	if ((objParent == null) || (objLayoutParams == null)) {
    		return;
    	}
    	
    	int nWidth = objParent.getMeasuredWidth();
        int nHeight = objParent.getMeasuredHeight();

    	final int WmeasureSpec = ViewUtil.getMeasureSpec(nWidth, objLayoutParams.width);
        final int HmeasureSpec = ViewUtil.getMeasureSpec(nHeight, objLayoutParams.height);

        measure(WmeasureSpec, HmeasureSpec);
        
        // These starting values are overwritten in both branches.
        int nLeft = objLayoutParams.width;
        int nTop = objLayoutParams.height;
        
        if (objLayoutParams instanceof FrameLayout.LayoutParams) {
        	FrameLayout.LayoutParams objParams = (FrameLayout.LayoutParams)objLayoutParams;
        	nLeft = objParams.leftMargin;
        	nTop = objParams.topMargin;
        	layout(nLeft, nTop, nLeft+(objParams.width < 0 ? getMeasuredWidth() : objParams.width), nTop+(objParams.height < 0 ? getMeasuredHeight() : objParams.height));
        } else {
        	LayoutParams objParams = (LayoutParams)objLayoutParams;
        	nLeft = objParams.leftMargin;
        	nTop = objParams.topMargin;
        	layout(nLeft, nTop, nLeft+(objParams.width < 0 ? getMeasuredWidth() : objParams.width), nTop+(objParams.height < 0 ? getMeasuredHeight() : objParams.height));
        }
	}
	@Override
	public void getChildStaticTransformation(NativeViewInterface view, Transformation t) {
        // The interface form forwards to the View overload, so the argument must be a View.
        getChildStaticTransformation((View)view, t);        
	}
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		Boolean bResult = false;
		if (child instanceof NativeViewInterface) {
			bResult = true;
			
			NativeViewInterface objNative = (NativeViewInterface) child;
 
			Matrix matrix = t.getMatrix();
			float fCenterX = child.getWidth() / 2;
			float fCenterY = child.getHeight() / 2;
			float fScale = objNative.getScale();
			float fRotate = objNative.getRotate();
			matrix.setScale(fScale, fScale, fCenterX, fCenterY);
			matrix.postRotate(fRotate, fCenterX, fCenterY);
		} else {
			bResult = super.getChildStaticTransformation(child, t);
		}
		return bResult;
	}
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new RelativeLayoutEx.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0, 0);
	}
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		// Only width and height carry over, and the margins stay 0.
		return new RelativeLayoutEx.LayoutParams(p);
	}

	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}

    @Override
	public float getRotate() {
		return m_fRotate;
	}
	@Override
	public float getScale() {
		return m_fScale;
	}
	@Override
    public int getVisibility() {
        int nVisibility = super.getVisibility();
        if (View.INVISIBLE == nVisibility) {
        	nVisibility = View.GONE;
        }         
        return nVisibility;
    }
    /**
     * Draws through View.draw. Because dispatchDraw is empty, the children and the native drawing
     * are left out.
     */
    public void notDrawOnlyLink(Canvas canvas) {
		super.draw(canvas);
    }
    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent objData) { 
    }

    @Override
    protected void onLayout(boolean bChanged, int nLeft, int nTop, final int nRight, final int nBottom)
	{
		final int nCount = getChildCount();

        final int ParentLeft = getPaddingLeft();
		final int ParentTop = getPaddingTop();
		
		for (int i = 0; i < nCount; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                final LayoutParams lp = (LayoutParams)child.getLayoutParams();
                
                int nChildLeft = ParentLeft + lp.leftMargin;
                int nChildTop = ParentTop + lp.topMargin;
                
                child.layout(nChildLeft, nChildTop, nChildLeft+child.getMeasuredWidth(), nChildTop+child.getMeasuredHeight());
            }
        }
		
		// A change in size or position drops the cached clip path, so draw rebuilds it at the new
		// size. Focus is also cleared from any focused descendant.
		if(bChanged) {
			m_objClipPath = null;
			
			View objChildFocus = findFocus();
	        if (objChildFocus != null) {
	        	objChildFocus.clearFocus();
	        }
		}
	}
    @Override
	protected void onMeasure(int WmeasureSpec, int HmeasureSpec) {
		int nCount = getChildCount();
		int maxWidth = 0;
        int maxHeight = 0;
        
		measureChildren(WmeasureSpec, HmeasureSpec);
		
		for (int i = 0; i < nCount; i++) {
            final View child = getChildAt(i);

            final LayoutParams lp = (RelativeLayoutEx.LayoutParams)child.getLayoutParams();
            
            int childRight  = lp.leftMargin + child.getMeasuredWidth();
            int childBottom = lp.topMargin + child.getMeasuredHeight();
 
            maxWidth = Math.max(maxWidth, childRight);
			maxHeight = Math.max(maxHeight, childBottom);
        }
		
		maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        
        setMeasuredDimension(resolveSize(maxWidth, WmeasureSpec),
                resolveSize(maxHeight, HmeasureSpec));
    }
    
    @Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return false;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent objEvent) {
		if (0 == m_lNativePointer) {
			if (m_bNativePointerNULL == false) {
				Logger.e(TAG, "Native address is null.");
			}
    		return super.onTouchEvent(objEvent);
    	}
    	if (getVisibility() != VISIBLE) {
    		return super.onTouchEvent(objEvent);
    	}
    	
    	float fX1 = 0;
    	float fY1 = 0;
    	float fX2 = 0;
    	float fY2 = 0;

    	int nPointerCount = objEvent.getPointerCount();
    	if (1 == nPointerCount) {
    		fX2 = fX1 = objEvent.getX();
    		fY2 = fY1 = objEvent.getY();
    	} else {
    		fX1 = objEvent.getX(0);
    		fY1 = objEvent.getY(0);
    		fX2 = objEvent.getX(1);
    		fY2 = objEvent.getY(1);
    	}
    	
    	boolean bActionDown = false;
    	boolean bActionUp = false;
		
		// The first pass only classifies the action as down or up. The ACTION_POINTER_n constants
		// match pointer indices 0 to 2. Later indices fall through to default.
		switch (objEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			bActionDown = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_1_DOWN: {
			bActionDown = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_2_DOWN: {
			bActionDown = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_3_DOWN: {
			bActionDown = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			bActionUp = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_1_UP: {
			bActionUp = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_2_UP: {
			bActionUp = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_3_UP: {
			bActionUp = true;
			break;
		}
		default: {
		}
		}

		// Ignore the rest of a single-pointer gesture after it was cancelled by leaving the view
		if (bActionDown == false && nPointerCount == 1 && m_bTouchCancelEventCheck == true)
		{
			return false;
		}
		
		// Any event that gets past the check clears the flag, so a new gesture is reported
		// normally.
		m_bTouchCancelEventCheck = false;
    	
		// Begins or ends the multi-pointer phase on a plain move. A two-pointer move with no prior
		// begin reports touchesBegan with count 2. A move back to one pointer after the phase
		// reports touchesEnded.
		if (is_used_singletouch == false && nPointerCount > 1 && bActionDown == false && bActionUp == false) {
			is_used_singletouch = true;
			touchesBegan(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
		}
		else if (is_used_singletouch == true && nPointerCount < 2 && bActionDown == false && bActionUp == false) {
			is_used_singletouch = false;
			touchesEnded(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
		}
    	
    	switch (objEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touchesBegan(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_UP: {
			touchesEnded(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			is_used_singletouch = false;
			touchesCancelled(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// A single pointer outside 0 to width or 0 to height cancels the gesture. With a width
			// of 100, x = 101 cancels and x = 100 still moves.
			if (nPointerCount == 1 && (fX1 < 0 || fY1 < 0 || this.getWidth() < fX1 || this.getHeight() < fY1)) {
				is_used_singletouch = false;
				touchesCancelled(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
				m_bTouchCancelEventCheck = true;
			} else {
				touchesMoved(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_1_DOWN: {
			touchesBegan(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_POINTER_1_UP: {
			touchesEnded(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_POINTER_2_DOWN: {
			is_used_singletouch = true;
			touchesBegan(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_POINTER_2_UP: {
			is_used_singletouch = false;
			touchesEnded(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_POINTER_3_DOWN: {
			is_used_singletouch = true;
			touchesBegan(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		case MotionEvent.ACTION_POINTER_3_UP: {
			is_used_singletouch = false;
			touchesEnded(m_lNativePointer, nPointerCount, nPointerCount, fX1, fY1, fX2, fY2);
			break;
		}
		default: {
		}
		}
		
		// Lets the base class see the event, but ignores its result. This method always returns
		// true once the event has been forwarded.
		super.onTouchEvent(objEvent);

    	return true;
	}

    @Override
	public void setCornerRadius(float fCornerRadius) {
		m_fCornerRadius = fCornerRadius;
		m_objClipPath = null;
	}
	@Override
	public void setCornerRadiusColor(float fCornerRadius, int backgroundColor, int borderColor, int borderWidth) {
		m_fCornerRadius = -1.0f;
		m_bCornerRadiusColor = true;
		
		ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, fCornerRadius);
	}
	@Override
    public void setLockScroll(boolean bFlag) {
        ViewParent objParent = getParent();
        if (null != objParent && objParent instanceof NativeViewInterface) {
            ((NativeViewInterface)objParent).setLockScroll(bFlag);
        }
    }
    @Override
	public void setOpacity(float opacity) {
		m_fOpacity = opacity;
	}
    @Override
	public void setRotate(float fRotate) {
		m_fRotate = fRotate;
	}
	@Override
	public void setScale(float fScale) {
		m_fScale = fScale;
	}
	@Override
	public void setStaticTransformationsEnabled(boolean enabled) {
		super.setStaticTransformationsEnabled(enabled);
	}
	@Override
	public String getDescription() {
		String sRet;
		if (m_lNativePointer == 0) {
			sRet = String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), "null");
		} else {
			sRet = String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), nativeGetDescription(m_lNativePointer));
		}
		return sRet;
	}

	private native String 	nativeGetDescription(long lPointerTemp);

	private native void 	skiaDraw(Canvas objCanvas, long lPointerTemp);

	private native void 	skiaDrawBoarder(Canvas objCanvas, long lPointerTemp);

	/**
	 * The touch calls receive the pointer count twice, and their boolean results are ignored.
	 */
	private native boolean 	touchesBegan(long lPointerTemp, int nPointerCount, int nTouchCount, float fX1, float fY1, float fX2, float fY2);

	private native boolean 	touchesEnded(long lPointerTemp, int nPointerCount, int nTouchCount, float fX1, float fY1, float fX2, float fY2);

	private native boolean 	touchesCancelled(long lPointerTemp, int nPointerCount, int nTouchCount, float fX1, float fY1, float fX2, float fY2);

	private native boolean 	touchesMoved(long lPointerTemp, int nPointerCount, int nTouchCount, float fX1, float fY1, float fX2, float fY2);

}
