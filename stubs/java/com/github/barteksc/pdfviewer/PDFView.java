// Stand-in for the PDF renderer com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer), which is
// not available here. A plain stand-in: load() reads the asset and counts its page objects, but no
// page content is rendered; the view draws a plain white page with a border.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
	private static final String TAG = "PDFView";
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private final Paint paint = new Paint();
	private String assetName = null;
	private int pageCount = 0;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName);
	}

	/**
	 * Pages found in the loaded document, 0 before a load succeeds.
	 */
	public int getPageCount() {
		return pageCount;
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
		 * Reads the asset; when it opens, the view keeps its name and page count and redraws.
		 */
		public void load() {
			InputStream in = null;
			try {
				in = getContext().getAssets().open(name);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				Matcher matcher = PAGE_OBJECT.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
				int pages = 0;
				while (matcher.find()) {
					pages++;
				}
				assetName = name;
				pageCount = pages;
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
