/*
 * Draws the activity's decor view into an ARGB bitmap, writes it as a PNG to target/<name>.png and
 * returns that file; opening the stream throws if target/ does not exist.
 */
package com.telvetro.funmoney;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: draws the activity's decor view into a PNG under target/. */
public final class Screenshot {
	private Screenshot() {}

	public static File save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Before layout the decor is 0 wide and high, and createBitmap rejects zero sizes, hence
		// the 480 by 800 fallback.
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
		return file;
	}
}
