/*
 * A TextView whose drawing is done by native code reached through a pointer given at construction.
 * onDraw can clip to a rounded rectangle built from cornerRadius and cached in clipPath, which
 * setCornerRadius and onSizeChanged clear so the next draw rebuilds it. After that it passes the
 * canvas to skiaDraw and then skiaDrawBoarder. setCornerRadiusColor turns the clip off.
 * fastRelayout measures and places the view from its RelativeLayoutEx params without a layout
 * pass.
 */
package kr.co.belratix.smhplib.jni.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class TextViewEx extends TextView implements NativeViewInterface
{
	// +----------------------------------------------------------------------------+
	// | DEFINED AREA |
	// +----------------------------------------------------------------------------+
	private static final boolean DEBUG = false;
	private static final String TAG = "TextViewEx";
	
	
	// +----------------------------------------------------------------------------+
	// | VARIABLE AREA |
	// +----------------------------------------------------------------------------+
	private float cornerRadius = 0;
	/**
	 * When true, onDraw skips the rounded clip. Only setCornerRadiusColor sets it, and this class
	 * never clears it.
	 */
	private boolean m_bCornerRadiusColor = false;
	private float opacity = 1;
	private float scale = 1;
	private float rotate = 0;
	/**
	 * Cached clip for the current size and radius; null means onDraw rebuilds it on the next draw.
	 */
	private Path clipPath = null;
	
	/**
	 * Address of the native peer, passed to every native call. With 0, onDraw logs an error
	 * instead of drawing.
	 */
	private long m_lNativePointer;
	
	
	// +----------------------------------------------------------------------------+
	// | FUNCTION AREA |
	// +----------------------------------------------------------------------------+
	public TextViewEx(Context context, long nativePointer)
	{
		super(context);
		
		m_lNativePointer = nativePointer;
        setTag(m_lNativePointer);
	}

	/**
	 * Sizes against the parent's last measured size. Nothing happens until there is both a parent
	 * and layout params. The params must be RelativeLayoutEx.LayoutParams, or the cast throws.
	 */
	public void fastRelayout()
	{
		View vParent = (View) getParent();
		RelativeLayoutEx.LayoutParams layout = (RelativeLayoutEx.LayoutParams) getLayoutParams();
		
		if (null != vParent && null != layout)
		{
			int iParentWidth = vParent.getMeasuredWidth();
			int iParentHeight = vParent.getMeasuredHeight();
			int iRealMeasuredWidth = ViewUtil.getMeasureSpec(iParentWidth, layout.width);
			int iRealMeasuredHeight = ViewUtil.getMeasureSpec(iParentHeight, layout.height);
			
			measure(iRealMeasuredWidth, iRealMeasuredHeight);
			// Bounds come from the margins plus the requested width and height. With leftMargin 10
			// and width 100, the view spans 10 to 110. A match-parent or wrap-content side takes the
			// measured size.
			layout(layout.leftMargin, layout.topMargin, layout.leftMargin + (layout.width < 0 ? getMeasuredWidth() : layout.width), layout.topMargin + (layout.height < 0 ? getMeasuredHeight() : layout.height));
		}
	}

	public void getChildStaticTransformation(NativeViewInterface child, Transformation t)
	{
	}

	public float getRotate()
	{
		return rotate;
	}

	public float getScale()
	{
		return scale;
	}

	protected void onDraw(Canvas canvas)
	{
		// Hidden and gone views skip all drawing, the native calls included.
		if (getVisibility() != View.VISIBLE)
		{
			return;
		}		
		
		// Paired with the restore at the end, so the clip does not reach later drawing.
		canvas.save();

		// clip
		if (cornerRadius > 0 && !m_bCornerRadiusColor)
		{
			// The path is built once and reused until the size or the radius changes.
			if (clipPath == null)
			{
				clipPath = new Path();
				clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
			}
			
			try
			{
				canvas.clipPath(clipPath);
			}
			catch (UnsupportedOperationException e)
			{
				// Hardware canvas can't clip to a path; fall back to a software layer
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					try
					{
						// getField and getMethod also return public members inherited from View,
						// so the lookup on this class finds them.
						Field field = this.getClass().getField("LAYER_TYPE_SOFTWARE");
						int LAYER_TYPE_SOFT = ((Integer) field.get(this)).intValue();
						Method view_setLayerType = this.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
						view_setLayerType.invoke(this, LAYER_TYPE_SOFT, null);
	
						canvas.clipPath(clipPath);
					}
					catch (Exception f)
					{
						Logger.e(TAG, "clipPath Exception 2", f);
						// If the layer switch fails, the clip falls back to the plain bounds and
						// the corners stay square.
						canvas.clipRect(new Rect(0, 0, getWidth(), getHeight()));
					}
				}
			}
		}

		// TextView's own onDraw is never called, so all visible content comes from these native
		// calls.
		if (0 != m_lNativePointer)
		{
			skiaDraw(canvas, m_lNativePointer);
			skiaDrawBoarder(canvas, m_lNativePointer);
		}
		else
		{
			Logger.e(TAG, "Native address is null.");
		}
		
		canvas.restore();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public void removeGesture()
	{
	}

	/**
	 * A radius of 0 or less turns clipping off. Clearing clipPath makes the next draw use the new
	 * radius.
	 */
	public void setCornerRadius(float cornerRadius)
	{
		this.cornerRadius = cornerRadius;
		clipPath = null;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath = null;
	}

	public void setCornerRadiusColor(float radius, int backgroundColor, int borderColor, int borderWidth)
	{
		// The radius and border arguments are ignored. Only the switch to colour mode is recorded.
		cornerRadius = -1f;
		m_bCornerRadiusColor = true;
	}

	public void setGesture()
	{
	}

	/**
	 * Only a parent that implements NativeViewInterface receives the lock. With any other parent,
	 * or none, nothing happens.
	 */
	public void setLockScroll(boolean lock)
	{
		ViewParent parent = getParent();
		
		if (null != parent)
		{
			if (parent instanceof NativeViewInterface)
			{
				((NativeViewInterface) parent).setLockScroll(lock);
			}
		}
	}

	public void setOpacity(float opacity)
	{
		this.opacity = opacity;
	}

	public void setRotate(float rotate)
	{
		this.rotate = rotate;
	}
	
	@Override
	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public void setStaticTransformationsEnabled(boolean enabled)
	{
	}

	@Override
	public long getNativePointer()
	{
		return m_lNativePointer;
	}

	@Override
	public String getDescription()
	{
		// Shows left, top, width and height, then the native text, or "null" when there is no
		// peer. For example, a view at 10,20 sized 100 by 40 with no peer ends in
		// [10:20:100:40]-null.
		if (m_lNativePointer == 0)
		{
			return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), "null");
		}
		else
		{
			return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), nativeGetDescription(m_lNativePointer));
		}
	}

	private native String nativeGetDescription(long lNativePointer);

	private native void skiaDraw(Canvas canvas, long nativePointer);

	private native void skiaDrawBoarder(Canvas canvas, long nativePointer);
}
