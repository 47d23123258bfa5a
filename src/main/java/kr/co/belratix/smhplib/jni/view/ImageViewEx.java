/*
 * An ImageView whose content and border are drawn by native code through a stored native pointer,
 * with optional clipping to a rounded rectangle. onDraw clips to a cached rounded path and then
 * calls skiaDraw and skiaDrawBoarder inside one canvas save/restore pair. setCornerRadius and
 * onSizeChanged clear the cached path so the next draw rebuilds it. setCornerRadiusColor turns the
 * clip off and passes corner and border drawing to ViewUtil. fastRelayout measures and positions
 * the view directly from its RelativeLayoutEx parameters and the parent's measured size.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.ImageView;

import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/**
 * Extended ImageView
 */
public class ImageViewEx extends ImageView implements NativeViewInterface {
	// ************************ Fields ************************
	private static final boolean DEBUG = false;
	/** Debugging tag of this class */
	private static final String TAG = "ImageViewEx";

	/** Native pointer */
	private long	m_lNativePointer;
	/**
	 * A positive value enables the rounded clip in onDraw; zero or negative disables it.
	 */
	private float   cornerRadius = 0;   // 0 is no corner effect
    /**
     * Nothing in this class sets this back to false, so once setCornerRadiusColor runs, a later
     * setCornerRadius no longer brings back the clip.
     */
    private boolean m_bCornerRadiusColor = false;
    private float   opacity = 1.0f;
    private float   scale = 1.0f;
    private float   rotate = 0.0f;
    /**
     * Cached clip shape; null means onDraw rebuilds it from the current size and radius.
     */
    private Path    clipPath = null;

	// ************************ Constructor ************************

	public ImageViewEx ( Context context, long lNativePointer ) {
		super ( context );

		m_lNativePointer = lNativePointer;
		setTag ( m_lNativePointer );
	}

	// ************************ Methods ************************

	/** Call this method to fast re-layout components */
	public void fastRelayout ( ) {
		// The casts require a View parent and RelativeLayoutEx.LayoutParams; any other type throws
		// ClassCastException.
		View parent = (View) this.getParent ( );
		RelativeLayoutEx.LayoutParams params =
			(RelativeLayoutEx.LayoutParams) this.getLayoutParams ( );

		if ( parent != null && params != null ) {
			int width = parent.getMeasuredWidth ( );
			int height = parent.getMeasuredHeight ( );

			// The specs come from the parent's measured size combined with the requested width and
			// height in the params.
			int iWidthMeasureSpec = ViewUtil.getMeasureSpec ( width, params.width );
			int iHeightMeasureSpec = ViewUtil.getMeasureSpec ( height, params.height );

			measure ( iWidthMeasureSpec, iHeightMeasureSpec );
			// Right and bottom are margin plus params.width/height, or plus the measured size for a
			// match-parent or wrap-content side.
			layout ( params.leftMargin, params.topMargin,
					params.leftMargin + ( params.width < 0 ? getMeasuredWidth ( ) : params.width ),
					params.topMargin + ( params.height < 0 ? getMeasuredHeight ( ) : params.height ) );
		}

	}

	public long getNativePointer ( ) {
		return m_lNativePointer;
	}

    public float getRotate ( )
    {
        return rotate;
    }

    public float getScale ( )
    {
        return scale;
    }

    @Override
	protected void onDraw ( Canvas canvas ) {
		// Non-visible views skip all drawing, including the native calls.
		if ( this.getVisibility ( ) != VISIBLE ) {
			return;
		}

		// The matching restore removes the clip before the parent draws anything else.
		canvas.save ( );
        if (cornerRadius > 0 && !m_bCornerRadiusColor) {
            // The path is built once and reused until the size or the radius changes.
            if (clipPath == null) {
                clipPath = new Path();
                // The rectangle uses the current size, so a 200x100 view with radius 16 gets a
                // 200x100 path with 16-pixel corners.
                clipPath.addRoundRect(new RectF(0,0,getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
            }

            {
                try {
                    // Some canvases reject path clipping with UnsupportedOperationException, which
                    // is handled below.
                    canvas.clipPath(clipPath);
                } catch (UnsupportedOperationException e) {
                    // Fall back to software rendering, looked up by reflection
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try
                    {
                        // Reads the software layer type by reflection, switches the view to it,
                        // then retries the clip. If any step fails, it clips to the full view
                        // bounds instead, which loses the rounded corners.
                        int layertype = getClass().getField("LAYER_TYPE_SOFTWARE").getInt(this);
                        getClass().getMethod("setLayerType", int.class, Paint.class).
                                invoke(this, layertype, null);
                        canvas.clipPath(clipPath);
                    }
                    catch (Exception e2)
                    {
                        Logger.e ( TAG, "clipPath Exception 2", e2 );
                        canvas.clipRect(new Rect(0, 0, getWidth(), getHeight()));
                    }
                    }
                }
            }
        }

        // A zero pointer means there is no native object, so nothing is drawn and only an error is
        // logged.
        if ( m_lNativePointer != 0 ) {
			skiaDraw ( canvas, m_lNativePointer );
            // The border is drawn after the content, so it lies on top of it.
            skiaDrawBoarder ( canvas, m_lNativePointer );
		} else {
			Logger.e ( TAG, "Native address is null." );
		}

        canvas.restore ( );
	}

    @Override
    public void setCornerRadius(float r) {
        cornerRadius = r;
        // Clearing the path forces onDraw to rebuild it with the new radius.
        clipPath = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached path matches the old size, so it is dropped here and rebuilt on the next
        // draw.
        clipPath = null;
    }

    @Override
    public void setCornerRadiusColor(float radius, int backgroundColor, int borderColor, int borderWidth) {
        // A value of -1 fails the positive-radius test in onDraw, so no path clip is applied.
        cornerRadius = -1;
        m_bCornerRadiusColor = true;
        ViewUtil.setBorderInfo(this, backgroundColor, borderColor, borderWidth, radius);
    }

    /** {@inheritDoc} */
	public void getChildStaticTransformation ( NativeViewInterface child,
			Transformation t ) {
	}

	/** {@inheritDoc} */
	public void onActivityResult ( int requestCode, int resultCode, Intent data ) {

	}

	/** {@inheritDoc} */
	public void setGesture ( ) {
	}

	/** {@inheritDoc} */
	public void removeGesture ( ) {
	}

	/** {@inheritDoc} */
	public void setLockScroll ( boolean bLockScroll ) {
		// Scroll locking is handed to the parent only when it implements NativeViewInterface;
		// otherwise the call has no effect.
		final ViewParent parentNativeView = getParent ( );

		if ( parentNativeView != null && parentNativeView instanceof NativeViewInterface ) {
			( (NativeViewInterface) parentNativeView ).setLockScroll ( bLockScroll );
		}
	}

	/** {@inheritDoc} */
	public void setStaticTransformationsEnabled ( boolean enabled ) {
	}

    public void setOpacity(float op)
    {
        opacity = op;
    }

    public void setRotate(float rt)
    {
        rotate = rt;
    }

    public void setScale(float scl)
    {
        scale = scl;
    }

	/** Call this method to get description of this object.
	 * 
	 * @return
	 *     Returns description of this object.
	 */
	private native String nativeGetDescription ( long lNativePointer );

	private native void skiaDraw ( Canvas canvas, long lNativePointer );

	private native void skiaDrawBoarder( Canvas canvas, long lNativePointer );

	/** {@inheritDoc} */
	@Override
	public String getDescription ( ) {
		// Both branches format the class name, left, top, width and height. The native description
		// is requested only when the pointer is non-zero, and the text null is used otherwise.
		if ( m_lNativePointer == 0 ) {
			return String.format ( "%s[%d:%d:%d:%d]-null", StringUtil.getSimpleClassName ( getClass ( ) ),
					getLeft ( ), getTop ( ), getWidth ( ), getHeight ( ) );
		} else {
			return String.format ( "%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName ( getClass ( ) ),
					getLeft ( ), getTop ( ), getWidth ( ), getHeight ( ), nativeGetDescription ( m_lNativePointer ) );
		}
	}
}
