/*
 * Runs PhotoGalleryView against a fake media store. Media is an in-memory SQLite images table
 * registered as the media provider, and photo() writes a real PNG (or a non-image file) under DCIM
 * and inserts its row. The gallery then lists folders, loads tiles with thumbnails in the
 * background, and hands the checked photos to the engine. await() polls by idling the main looper
 * and sleeping, because the loading finishes off the main thread. The last test checks
 * ImageCheckBox alone: detaching recycles its bitmap, and a later draw still has to run.
 */
package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryViewTest {
	/**
	 * Pointer of the parent layout the gallery is added under.
	 */
	private static final long SCREEN = 0x3000;
	/**
	 * Pointer of the gallery, as it appears in the engine log and in removeView.
	 */
	private static final long GALLERY = 0x3001;

	/** The device's media store: the images table a media provider answers from. */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider created starts empty.
			db = SQLiteDatabase.create(null);
			// Columns the gallery's queries can project, select or sort on.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
					+ " bucket_display_name TEXT, datetaken INTEGER, mini_thumb_magic INTEGER, orientation INTEGER,"
					+ " title TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The URI is ignored; every query is answered from the one table, with the caller's
			// sort passed through.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the URI, as a media store insert would.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations give no type and change no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo on the device: its file, and its row in the media store. */
	private static File photo(LdccActivity activity, int bucket, String folder, String name, int width, int height)
			throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		// A positive width writes a PNG of that size, red if wide and blue otherwise.
		if (width > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(width > height ? Color.RED : Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} else {
			// Otherwise the file holds plain text, so decoding it fails.
			Files.write(file.toPath(), "not a picture".getBytes());
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// Rows sharing a bucket id form one folder: Camera (11) gets three files and Screenshots
		// (22) one.
		values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		values.put(MediaStore.Images.Media.TITLE, name);
		// The MIME type is image/png even for the text file, so only decoding can tell it apart.
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.ORIENTATION, 0);
		// The insert goes through the provider registered under the media authority.
		activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		// Depth first, and the starting view itself counts.
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/** Idles the main looper until the background work (loader task, thumbnail thread) shows. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of about 25 ms, roughly five seconds, before the assert below fails
		// the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			TestApp.idle();
			Thread.sleep(25);
		}
		TestApp.idle();
		assertTrue(done.getAsBoolean());
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the tapped view's own space; down and up 50 ms apart make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static void back(PhotoGalleryView gallery) {
		// Back is sent as a key release.
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp.idle();
	}

	@Test
	public void picksPhotosOfAFolderAndWritesOneForTheEngine() throws Exception {
		LdccActivity activity = TestApp.launch();
		// Registering the provider under the media authority makes the MediaStore URIs reach it.
		Robolectric.buildContentProvider(Media.class).create("media");
		File wide = photo(activity, 11, "Camera", "wide.png", 200, 100);
		File tall = photo(activity, 11, "Camera", "tall.png", 120, 160);
		photo(activity, 11, "Camera", "notes.png", 0, 0);
		photo(activity, 22, "Screenshots", "shot.png", 50, 50);
		ScreenManager.getContentView().addView(new RelativeLayoutEx(activity, SCREEN));

		PhotoGalleryView gallery = new PhotoGalleryView(activity, GALLERY);
		ViewUtil.setLayoutParams(gallery, 0, 0, 320, 400);
		ViewUtil.addView(null, SCREEN, gallery);
		TestApp.idle();

		// the folder list; a user opens Camera
		ListView folders = find(gallery, ListView.class, new ArrayList<>()).get(0);
		// One folder per bucket, with Camera first.
		assertEquals(2, folders.getCount());
		assertEquals("Camera", find(folders.getChildAt(0), TextView.class, new ArrayList<>()).get(0).getText());
		folders.performItemClick(folders.getChildAt(0), 0, folders.getItemIdAtPosition(0));

		// two tiles with thumbnails: the file that is no picture is left out
		await(() -> find(gallery, ImageCheckBox.class, new ArrayList<>()).size() == 2);
		List<ImageCheckBox> boxes = find(gallery, ImageCheckBox.class, new ArrayList<>());
		await(() -> !boxes.get(0).isEmptyImageBitmap() && !boxes.get(1).isEmptyImageBitmap());

		// checks both, unchecks and checks the second again, then saves
		tap(boxes.get(0));
		tap(boxes.get(1));
		tap(boxes.get(1));
		// Taps toggle: after three taps the first box is checked and the second is not, so the
		// count is 1.
		assertEquals(1, gallery.getCheckedCount());
		tap(boxes.get(1));
		// Clicking the view with id 2 reports onNativeClick with true for the gallery's pointer.
		gallery.findViewById(2).performClick();
		assertTrue(TestApp.engineLogged("onNativeClick ptr=0x3001 true"));

		// the engine's part: it reads what was checked and has the second written as PNG
		assertEquals(2, gallery.getCheckedCount());
		assertEquals(wide.getPath(), gallery.getCheckedImageDataPath(0));
		// Checked paths follow the tiles' order, wide then tall.
		assertEquals(tall.getPath(), gallery.getCheckedImageDataPath(1));
		assertEquals(120, gallery.getCheckedImageWidth(1));
		assertEquals(160, gallery.getCheckedImageHeight(1));
		// An index past the checked photos gives an empty string.
		assertEquals("", gallery.getCheckedImageDataPath(7));
		File out = new File(activity.getFilesDir(), "picked.png");
		gallery.writeCheckedPNGImage(1, out.getPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes bounds only, enough to read the type and size of the written file.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), options);
		assertEquals("image/png", options.outMimeType);
		assertEquals(120, options.outWidth);
		// The written PNG keeps the photo's own 120 by 160 size.
		assertEquals(160, options.outHeight);

		// Back returns to the folder list, Back again closes (the engine hears it and removes the view)
		back(gallery);
		assertEquals(1, find(gallery, ListView.class, new ArrayList<>()).size());
		// The title view (id 3) shows the folder-list title again.
		assertEquals("앨범 선택", ((TextView) gallery.findViewById(3)).getText());
		back(gallery);
		assertTrue(TestApp.engineLogged("onNativeClick ptr=0x3001 false"));
		// The test removes the view itself, as the engine would after the false click.
		ViewUtil.removeView(null, GALLERY);
	}

	@Test
	public void aFolderOpenedAgainStartsWithNothingChecked() throws Exception {
		LdccActivity activity = TestApp.launch();
		Robolectric.buildContentProvider(Media.class).create("media");
		File wide = photo(activity, 11, "Camera", "wide.png", 200, 100);
		ScreenManager.getContentView().addView(new RelativeLayoutEx(activity, SCREEN));
		PhotoGalleryView gallery = new PhotoGalleryView(activity, GALLERY);
		ViewUtil.setLayoutParams(gallery, 0, 0, 320, 400);
		ViewUtil.addView(null, SCREEN, gallery);
		TestApp.idle();
		// Opens the same folder twice; each pass must begin with nothing checked even though the
		// previous pass checked a photo.
		for (int open = 0; open < 2; open++) {
			ListView folders = find(gallery, ListView.class, new ArrayList<>()).get(0);
			folders.performItemClick(folders.getChildAt(0), 0, folders.getItemIdAtPosition(0));
			// Camera holds only one photo here, so one tile is awaited.
			await(() -> find(gallery, ImageCheckBox.class, new ArrayList<>()).size() == 1);
			assertEquals(0, gallery.getCheckedCount());
			tap(find(gallery, ImageCheckBox.class, new ArrayList<>()).get(0));
			assertEquals(wide.getPath(), gallery.getCheckedImageDataPath(0));
			back(gallery);
		}
		ViewUtil.removeView(null, GALLERY);
	}

	@Test
	public void aCheckBoxShownAgainDrawsWithoutItsRecycledPicture() {
		ViewGroup content = TestApp.launch().findViewById(android.R.id.content);
		ImageCheckBox box = new ImageCheckBox(content.getContext());
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		box.setImageBitmap(picture);
		content.addView(box, 40, 40);
		content.removeView(box);
		// Detaching the box recycles the picture it was given.
		assertTrue(picture.isRecycled());
		assertTrue(box.isEmptyImageBitmap());
		content.addView(box, 40, 40);
		// Drawing after reattaching must not touch the recycled bitmap; the test fails if the draw
		// throws.
		box.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}
}
