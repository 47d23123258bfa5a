// Stand-in for the PDF renderer com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer), which is
// not available here. A plain stand-in: load() opens the asset, but no page content is rendered;
// the view draws a plain white page with a border.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
	private static final String TAG = "PDFView";
	private final Paint paint = new Paint();
	private String assetName = null;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (assetName == null) {
			return;
		}
		// One page at the A4 ratio (1 : 1.414), as large as fits with a small margin.
		float margin = 8;
		float width = getWidth() - 2 * margin;
		float height = getHeight() - 2 * margin;
		if (width <= 0 || height <= 0) {
			return;
		}
		if (height > width * 1.414f) {
			height = width * 1.414f;
		} else {
			width = height / 1.414f;
		}
		float left = (getWidth() - width) / 2;
		float top = margin;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + width, top + height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GRAY);
		canvas.drawRect(left, top, left + width, top + height, paint);
	}

	public class Configurator {
		private final String name;

		private Configurator(String name) {
			this.name = name;
		}

		/**
		 * Opens the asset; when it opens, the view keeps its name and redraws.
		 */
		public void load() {
			InputStream in = null;
			try {
				in = getContext().getAssets().open(name);
				assetName = name;
			} catch (IOException e) {
				Log.e(TAG, "Cannot open asset " + name, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			invalidate();
		}
	}
}
