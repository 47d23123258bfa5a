/*
 * A large-style spinner ProgressBar that also acts as a native-backed view: it keeps the native
 * pointer it was built with, returns it from getNativePointer and stores it as the view tag.
 * fastRelayout sizes and places it straight from RelativeLayoutEx margins and size without a
 * layout pass. Most interface members are empty or return fixed values, rotation 0, scale 1 and
 * description null, so transform, gesture, corner, opacity and activity-result calls have no
 * effect. Redraw requests are sent to the parent recorded when the view is attached, which is what
 * keeps the spinning animation visible inside that parent.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class ActivityIndicatorViewEx extends ProgressBar implements NativeViewInterface {
    private static final String TAG = "ActivityIndicatorViewEx";
	private static final boolean DEBUG = false;

    private long m_lNativePointer;
    private ViewGroup refreshParent;

    public ActivityIndicatorViewEx(Context context, long lNativePointer) {
        super(context, null, android.R.attr.progressBarStyleLarge);
        this.m_lNativePointer = lNativePointer;
        // Boxed so the pointer can be stored as the view tag; getTag then yields the same value as
        // getNativePointer.
        this.setTag(Long.valueOf(this.m_lNativePointer));
    }

    @Override
    public void fastRelayout() {
        View parentView = (View) getParent();

        // The cast assumes RelativeLayoutEx parameters, so any other params type throws
        // ClassCastException; without a parent or params the method does nothing.
        RelativeLayoutEx.LayoutParams params = (RelativeLayoutEx.LayoutParams)getLayoutParams();
        if(parentView == null || params == null){
            return;
        }

        // Measures against the parent's measured size and the requested width and height, then
        // lays out at the margin origin, so a 40x40 view with margins 10,20 occupies 10,20 to
        // 50,60.
        measure(ViewUtil.getMeasureSpec(parentView.getMeasuredWidth(),
        		params.width), ViewUtil.getMeasureSpec(parentView.getMeasuredHeight(), params.height));
        // place by the layout margins and size
        layout(params.leftMargin, params.topMargin, params.leftMargin
        		+ params.width, params.topMargin + params.height);
    }

    @Override
    public float getRotate() {
        return 0.0f;
    }

    @Override
    public void setRotate(float degree) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // The instanceof test already rules out null and non-ViewGroup parents, leaving
        // refreshParent unset for them.
        if(parent != null && parent instanceof ViewGroup){
            refreshParent = (ViewGroup)parent;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        // Once a parent is recorded, every dirty-rectangle request invalidates that whole parent
        // and the rectangle is ignored; before the first attach the normal path runs.
        if(refreshParent != null){
            refreshParent.invalidate();
      	} else {
      		super.invalidate(l, t, r, b);
      	}
    }

    @Override
    public void setGesture() {
    }

    @Override
    public void removeGesture() {
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public void setScale(float scale) {
    }

	@Override
	public void setLockScroll(boolean isScrollLocked) {
		// not used
	}

	@Override
	public void getChildStaticTransformation(
			NativeViewInterface currentNativeView, Transformation nativeTransformation) {
		// not used
	}

	@Override
	public void setStaticTransformationsEnabled(boolean enabled) {
		// not used
	}

	@Override
	public void setCornerRadius(float radius) {
		// not used
	}

	@Override
	public void setOpacity(float opacity) {
		// not used
	}

	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// not used
	}

	@Override
	public void setCornerRadiusColor(float radius, int backgroundColor, int borderColor, int borderWidth) {
		// not used
	}

	@Override
	public String getDescription() {
		// not used
		return null;
	}
}
