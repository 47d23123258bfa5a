package kr.co.belratix.smhplib.jni.os;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class OSCaptureView extends ImageView {
	Bitmap bit = null;

	public OSCaptureView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {

		// Keeps the bitmap it displays in bit so that deleteBitmap can later recycle exactly that
		// one.
		bit = Bitmap.createBitmap(bitmap);

		super.setImageBitmap(bit);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Calling again is a no-op because bit is cleared after recycling.
	 */
	public void deleteBitmap() {
		if (bit == null) {
			return;
		}

		bit.recycle();
		bit = null;
	}

	/**
	 * Returns null when there is no ScreenManager, no context or no view, or when the view has no
	 * drawing to capture yet (not laid out, or zero width or height).
	 */
	public static OSCaptureView getCaptureView(View view) {
		ScreenManager manager = ScreenManager.getInstance();
		if (manager == null) {
			return null;
		}
		
		Context context = manager.getContext();
		if (view == null || context == null) {
			return null;
		}
		
		// The drawing cache is read and handed to the new view first, and only then disabled and
		// destroyed.
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
			return null;
		}
		
		OSCaptureView v = new OSCaptureView(context);
		v.setImageBitmap(bitmap);
		
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
				
		bitmap.recycle();
		
		return v;
	}
	
}
