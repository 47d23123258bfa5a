/*
 * Renders a view's content through native drawing calls tied to a native pointer, and turns
 * Android touch input into native touch and long-click callbacks. draw clips to a cached
 * rounded-corner path. It then lets skiaDraw and skiaDrawBoarder paint either straight to the
 * canvas or, when opacity or scale applies, to an offscreen bitmap. onTouchEvent filters events,
 * tracks single- and multi-touch state and calls the touches natives. Once setGesture installs a
 * detector, its long-press listener sets longClicked and replays the event, and onTouchEvent then
 * routes events to onLongClickEvent and locks the parent's scrolling until an up or cancel.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;

import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class ViewEx extends View implements NativeViewInterface {
    private static final String TAG = "ViewEx";
    private static final boolean DEBUG = false;

    /**
     * Handle of the native peer, also stored as the view tag; 0 makes draw and onTouchEvent return
     * early and getDescription skip the native call.
     */
    private long m_lNativePointer;
    /**
     * A positive value turns on path clipping in draw; setCornerRadiusColor stores -1 so that
     * clipping stays off.
     */
    private float cornerRadius = 0.0f;
    /**
     * Values below 1 make draw go through an offscreen bitmap painted with reduced alpha.
     */
    private float opacity = 1.0f;
    private float scale = 1.0f;
    private float rotate = 0.0f;
    /**
     * Set by the long-press listener and cleared by an up or cancel in onLongClickEvent; while
     * true, onTouchEvent hands every event to onLongClickEvent.
     */
    private boolean longClicked = false;
    /**
     * True while two or more pointers are tracked, so a change in pointer count fires touchesBegan
     * or touchesEnded only once.
     */
    private boolean multiTouchMode = false;
    /**
     * Rounded-rect clip built lazily in draw; cleared to null whenever bounds or radius change.
     */
    private Path clipPath = null;

    private GestureDetector mGestureDetector;

    /**
     * Set when a single finger moves outside the bounds; later single-pointer events other than a
     * down are dropped until a new down arrives.
     */
    private boolean m_bTouchCancelEventCheck = false;
    /**
     * Cleared at the start of each handled event and set again only by a down or an in-bounds
     * move; the long-press listener fires nothing unless it is set.
     */
    private boolean m_bTouchLongPressEventReady = false;
    /**
     * When true, corners come from ViewUtil.setBorderInfo and draw does not clip to a path.
     */
    private boolean m_bCornerRadiusColor = false;

    public ViewEx(Context context, long lNativePointer) {
        super(context);
        this.m_lNativePointer = lNativePointer;
        setTag(this.m_lNativePointer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A new size would leave the cached path with the old dimensions, so it is dropped and
        // rebuilt on the next draw.
        if (changed) {
            clipPath = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // getVisibility maps INVISIBLE to GONE, so invisible views also skip drawing.
        if (GONE == getVisibility()) {
            return;
        }

        if (this.m_lNativePointer == 0) {
            return;
        }

        // Paired with restore at the end so the clip and any scale do not carry over to the
        // parent's later drawing.
        canvas.save();

        int nWidth = getWidth();
        int nHeight = getHeight();

        if (cornerRadius > 0 && !m_bCornerRadiusColor) {

            // The path is cached and rebuilt only after onLayout reports a change in bounds or the
            // radius changes.
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.addRoundRect(new RectF(0, 0, nWidth, nHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                clipPath.close();
            }

            try {
                canvas.clipPath(clipPath);
            } catch (UnsupportedOperationException ex) {
                // Fall back to a software layer when the hardware canvas cannot clip to a path
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        // The constant and method are looked up by name; if either lookup fails,
                        // the clip falls back to the plain bounds, giving square corners. On
                        // versions below Honeycomb the exception is swallowed and nothing is
                        // clipped.
                        int layerType = getClass().getField("LAYER_TYPE_SOFTWARE").getInt(this);
                        getClass().getMethod("setLayerType", int.class, Paint.class).invoke(this, layerType, null);
                        canvas.clipPath(clipPath);
                    } catch (Throwable throwable) {
                        canvas.clipRect(new Rect(0, 0, nWidth, nHeight));
                    }
                }
            }
        }

        // Opacity is applied through the paint alpha, e.g. opacity 0.5 gives (int)(255 * 0.5) =
        // 127. Scale is applied to the canvas about its origin, so a scale of 2 enlarges the
        // bitmap from the top-left corner. The bitmap is recycled right after it is drawn.
        if ((opacity < 1) || (scale != 1)) {
            Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(bitmap);
            skiaDraw(newCanvas, this.m_lNativePointer);
            skiaDrawBoarder(newCanvas, this.m_lNativePointer);

            Paint paint = new Paint();

            if (opacity < 1) {
                paint.setAlpha((int) (255 * opacity));
            }

            if (scale != 1) {
                canvas.scale(scale, scale);
            }

            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.recycle();

        } else {
            skiaDraw(canvas, this.m_lNativePointer);
            skiaDrawBoarder(canvas, this.m_lNativePointer);
        }

        canvas.restore();
    }

    @Override
    public void setCornerRadius(float cornerRadius) {
        // Dropping the path makes the next draw rebuild it with the new radius.
        this.cornerRadius = cornerRadius;
        clipPath = null;
    }

    @Override
    public void setCornerRadiusColor(float radius, int backgroundColor, int borderColor, int borderWidth) {
        // A negative radius fails the positive check in draw, so path clipping is skipped and the
        // border and corner look are left to ViewUtil.
        this.cornerRadius = -1.f;
        m_bCornerRadiusColor = true;
        ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, radius);
    }

    @Override
    public float getRotate() {
        return rotate;
    }

    @Override
    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        // Read by draw, where any value other than 1 scales the offscreen bitmap.
        this.scale = scale;
    }

    @Override
    public void setOpacity(float opacity) {
        // Read by draw; values of 1 or more draw directly without a bitmap.
        this.opacity = opacity;
    }

    @Override
    public void setStaticTransformationsEnabled(boolean enabled) {

    }

    @Override
    public void getChildStaticTransformation(NativeViewInterface child, Transformation t) {

    }

    @Override
    public long getNativePointer() {
        return m_lNativePointer;
    }

    @Override
    public String getDescription() {
        // The format is class name, then left:top:width:height, then a dash and the native
        // description, with "null" in its place when there is no native peer.
        if (this.m_lNativePointer == 0) {
            return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), "null");
        }
        return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), nativeGetDescription(this.m_lNativePointer));
    }

    @Override
    public void fastRelayout() {
        // The parent's last measured size is reused, and the view is placed at its margins with
        // layoutParams width and height as its box (the measured size for a match-parent or
        // wrap-content side), without a pass through the parent's layout.
        View view = (View) getParent();
        // The cast requires RelativeLayoutEx.LayoutParams; a view holding another params type
        // throws ClassCastException here.
        RelativeLayoutEx.LayoutParams layoutParams = (RelativeLayoutEx.LayoutParams) getLayoutParams();

        if ((view != null) && (layoutParams != null)) {
            int nParentWidth = view.getMeasuredWidth();
            int nParentHeight = view.getMeasuredHeight();

            int nWidthMeasureSpec = ViewUtil.getMeasureSpec(nParentWidth, layoutParams.width);
            int nHeightMeasureSpec = ViewUtil.getMeasureSpec(nParentHeight, layoutParams.height);

            measure(nWidthMeasureSpec, nHeightMeasureSpec);
            // A negative width or height, meaning match-parent or wrap-content, uses the measured
            // size. For example, leftMargin 10 and width 100 put the right edge at 110.
            layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + (layoutParams.width < 0 ? getMeasuredWidth() : layoutParams.width),
                    layoutParams.topMargin + (layoutParams.height < 0 ? getMeasuredHeight() : layoutParams.height));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.m_lNativePointer == 0) {
            Logger.e(TAG, "Native address is null.");
            return false;
        }

        if (GONE == getVisibility()) {
            return false;
        }

        int nAction = event.getAction();
        // getAction() is compared raw, and its value carries the pointer index, so only pointers
        // at indices 0 to 2 count as downs or ups here.
        boolean oneDown = (nAction == MotionEvent.ACTION_DOWN || nAction == MotionEvent.ACTION_POINTER_DOWN ||
                nAction == MotionEvent.ACTION_POINTER_2_DOWN || nAction == MotionEvent.ACTION_POINTER_3_DOWN);

        boolean oneUp = (nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_POINTER_UP ||
                nAction == MotionEvent.ACTION_POINTER_2_UP || nAction == MotionEvent.ACTION_POINTER_3_UP);

        int nTouchCount = event.getPointerCount();

        // A finger that has already left the bounds stays cancelled; its moves and up return false
        // without reaching native code.
        if ((oneDown == false) && (nTouchCount == 1)) {
            if (m_bTouchCancelEventCheck == true) {
                return false;
            }
        }

        // A fresh event clears both flags first, so an up or cancel arriving before the long-press
        // timer fires keeps the listener from starting a long click.
        m_bTouchCancelEventCheck = false;
        m_bTouchLongPressEventReady = false;

        float firstPositionX = 0.0f;
        float firstPositionY = 0.0f;
        float secondPositionX = 0.0f;
        float secondPositionY = 0.0f;

        // With one pointer, the second position copies the first, so the natives always receive
        // two coordinate pairs.
        if (nTouchCount == 1) {
            firstPositionX = event.getX();
            firstPositionY = event.getY();
            secondPositionX = firstPositionX;
            secondPositionY = firstPositionY;
        } else {
            firstPositionX = event.getX(0);
            firstPositionY = event.getY(0);
            secondPositionX = event.getX(1);
            secondPositionY = event.getY(1);
        }

        if (longClicked) {
            onLongClickEvent(event);
        } else {
            // This catches pointer-count changes that arrive without a down or up action. For
            // example, a move reporting 2 pointers while multiTouchMode is off calls touchesBegan
            // with count 2, and a later move reporting 1 pointer calls touchesEnded.
            if ((!multiTouchMode) && (2 <= nTouchCount) && (false == oneDown) && (false == oneUp)) {
                multiTouchMode = true;
                touchesBegan(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
            } else if ((multiTouchMode) && (nTouchCount < 2) && (false == oneDown) && (false == oneUp)) {
                multiTouchMode = false;
                touchesEnded(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
            }

            switch (nAction) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                case MotionEvent.ACTION_POINTER_3_DOWN:
                    // Only indices 1 and 2 set multi-touch mode; ACTION_POINTER_DOWN at index 0
                    // shares the primary down path.
                    if (nAction == MotionEvent.ACTION_POINTER_2_DOWN) {
                        multiTouchMode = true;
                    } else if (nAction == MotionEvent.ACTION_POINTER_3_DOWN) {
                        multiTouchMode = true;
                    }

                    m_bTouchLongPressEventReady = true;
                    touchesBegan(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                case MotionEvent.ACTION_POINTER_3_UP:
                    // Any pointer up leaves multi-touch mode, and only a primary ACTION_UP keeps
                    // the current mode.
                    if (nAction == MotionEvent.ACTION_POINTER_UP || nAction == MotionEvent.ACTION_POINTER_2_UP || nAction == MotionEvent.ACTION_POINTER_3_UP) {
                        multiTouchMode = false;
                    }

                    touchesEnded(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A single finger leaving the view bounds cancels the touch sequence
                    if (nTouchCount == 1 && (firstPositionX < 0 || firstPositionY < 0 || getWidth() < firstPositionX || getHeight() < firstPositionY)) {
                        multiTouchMode = false;
                        touchesCancelled(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
                        // The flag makes onTouchEvent drop the remaining single-pointer events of
                        // this sequence.
                        m_bTouchCancelEventCheck = true;
                    } else {
                        m_bTouchLongPressEventReady = true;
                        touchesMoved(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    multiTouchMode = false;
                    touchesCancelled(this.m_lNativePointer, nTouchCount, nTouchCount, firstPositionX, firstPositionY, secondPositionX, secondPositionY);
                    break;
            }

            // The detector exists only after setGesture, and it sees the event after native
            // dispatch so that its long-press timer follows the same down and up.
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
        }

        // The result of super is ignored and true is returned, so this view keeps receiving the
        // event stream once it has a native peer and is visible.
        super.onTouchEvent(event);

        return true;
    }

    /**
     * Runs on the detector's callbacks and reads the outer view's flags, so its checks match the
     * state onTouchEvent last left.
     */
    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int nAction = e.getAction();

            boolean oneDown = (nAction == MotionEvent.ACTION_DOWN || nAction == MotionEvent.ACTION_POINTER_DOWN ||
                    nAction == MotionEvent.ACTION_POINTER_2_DOWN || nAction == MotionEvent.ACTION_POINTER_3_DOWN);

            int nTouchCount = e.getPointerCount();

            // This is the same out-of-bounds filter as in onTouchEvent, so a cancelled
            // single-finger touch cannot turn into a long click.
            if ((oneDown == false) && (nTouchCount == 1)) {
                if (m_bTouchCancelEventCheck == true) {
                    return;
                }
            }

            if (!m_bTouchLongPressEventReady) {
                return;
            }

            // Switch into long-click mode and replay the event through the long-click path
            if (!longClicked) {
                longClicked = true;
                // GestureDetector passes the initial down event to onLongPress, so the replay goes
                // through onLongClickEvent's ACTION_DOWN case. That cancels the pending native
                // touch and starts the long click.
                onTouchEvent(e);
            }

            super.onLongPress(e);
        }
    }

    /**
     * Maps the long-click phase to the longClick natives, passing the second point again as the
     * third pair. Up and cancel end long-click mode. Pointer-down and pointer-up actions match no
     * case and only refresh the scroll lock. The final setLockScroll locks parent scrolling while
     * a long click lasts and unlocks it when the click ends.
     */
    public boolean onLongClickEvent(MotionEvent event) {
        int nAction = 0;
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;

        if (event.getPointerCount() == 1) {
            x1 = event.getX();
            y1 = event.getY();
            x2 = x1;
            y2 = y1;
        } else {
            x1 = event.getX(0);
            y1 = event.getY(0);
            x2 = event.getX(1);
            y2 = event.getY(1);
        }

        nAction = event.getAction();

        switch (nAction) {
            case MotionEvent.ACTION_DOWN:
                int nTouchCount = event.getPointerCount();
                // The touch that began before the long press is cancelled on the native side
                // before the long click starts, so native code does not see both as active.
                touchesCancelled(this.m_lNativePointer, nTouchCount, nTouchCount, x1, y1, x2, y2);
                longClickBegan(this.m_lNativePointer, x1, y1, x2, y2, x2, y2);
                break;
            case MotionEvent.ACTION_MOVE:
                longClickMoved(this.m_lNativePointer, x1, y1, x2, y2, x2, y2);
                break;
            case MotionEvent.ACTION_CANCEL:
                longClicked = false;
                longClickCancelled(this.m_lNativePointer, x1, y1, x2, y2, x2, y2);
                break;
            case MotionEvent.ACTION_UP:
                longClicked = false;
                longClickEnded(this.m_lNativePointer, x1, y1, x2, y2, x2, y2);
                break;
        }

        setLockScroll(longClicked);
        return true;
    }

    // INVISIBLE is reported as GONE
    @Override
    public int getVisibility() {
        int value = super.getVisibility();

        // Callers, including draw and onTouchEvent here, treat an invisible view the same as a
        // gone one.
        if (View.INVISIBLE == value) {
            value = View.GONE;
        }

        return value;
    }

    @Override
    public void setLockScroll(boolean value) {
        ViewParent viewParent = getParent();

        // Only a direct parent that implements NativeViewInterface receives the lock; any other
        // parent leaves scrolling unchanged.
        if ((viewParent != null) && (viewParent instanceof NativeViewInterface)) {
            ((NativeViewInterface) viewParent).setLockScroll(value);
        }
    }

    @Override
    public void setGesture() {
        // Each call builds a new detector and replaces the previous one, along with any long-press
        // timing it held.
        mGestureDetector = new GestureDetector(getContext(), new SimpleGestureListener());
    }

    @Override
    public void removeGesture() {
        // With no detector, long presses never fire, so longClicked stays false and
        // onLongClickEvent is not reached.
        mGestureDetector = null;
    }

    private native void skiaDraw(Canvas canvas, long lNativePointer);

    private native void skiaDrawBoarder(Canvas canvas, long lNativePointer);

    /**
     * Both count arguments receive the pointer count of the event at every call site.
     */
    private native boolean touchesBegan(long lNativePointer, int nTouchCount, int nEventCount, float x1, float y1, float x2, float y2);

    private native boolean touchesCancelled(long lNativePointer, int nTouchCount, int nEventCount, float x1, float y1, float x2, float y2);

    private native boolean touchesEnded(long lNativePointer, int nTouchCount, int nEventCount, float x1, float y1, float x2, float y2);

    private native boolean touchesMoved(long lNativePointer, int nTouchCount, int nEventCount, float x1, float y1, float x2, float y2);

    private native boolean longClickBegan(long lNativePointer, float x1, float y1, float x2, float y2, float x3, float y3);

    private native boolean longClickMoved(long lNativePointer, float x1, float y1, float x2, float y2, float x3, float y3);

    private native boolean longClickCancelled(long lNativePointer, float x1, float y1, float x2, float y2, float x3, float y3);

    private native boolean longClickEnded(long lNativePointer, float x1, float y1, float x2, float y2, float x3, float y3);

    private native String nativeGetDescription(long lNativePointer);

    private native void onClicked(long lNativePointer);
}
