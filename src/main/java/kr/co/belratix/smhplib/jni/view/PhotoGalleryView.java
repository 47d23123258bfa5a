/*
 * Shows a full-screen image picker that first lists the device's image folders and then a grid of
 * checkable thumbnails for the chosen folder. Folder rows and photo rows come from MediaStore
 * queries. The grid is built on a background task, and each new view is handed to a main-thread
 * Handler to be attached. Thumbnails are decoded on a worker thread, and only for boxes inside the
 * visible scroll window; this runs after a layout pass or once scrolling has settled. Code outside
 * this class reads the checked photos by their selection order, and button presses and Back are
 * reported to the native object whose pointer is held here.
 */
package kr.co.belratix.smhplib.jni.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ResourceMap;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.DatabaseUtil;
import kr.co.belratix.smhplib.jni.util.GraphicUtil;
import kr.co.belratix.smhplib.jni.util.IOUtil;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/**
 * Acts as its own click, check-change and global-layout listener, so one set of callbacks serves
 * both the folder mode and the photo mode, told apart by isFolder.
 */
public class PhotoGalleryView extends LinearLayout implements View.OnClickListener, ImageCheckBox.OnCheckedChangeListener,
		NativeViewInterface, ViewTreeObserver.OnGlobalLayoutListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "PhotoGalleryView";

	/**
	 * These ids are set on the top-menu buttons and title, and findViewById uses them later to
	 * toggle visibility and relabel the views per mode.
	 */
	private static final int VIEWID_LEFTBUTTON = 1;
	private static final int VIEWID_RIGHTBUTTON = 2;
	private static final int VIEWID_TITLE = 3;

	/**
	 * contentsRoot holds either groupContents (folder list) or contents (photo grid), and the two
	 * are swapped in and out as the mode changes.
	 */
	private LinearLayout contentsRoot;
	private LinearLayout groupContents;
	private RelativeLayout contents;
	/**
	 * Holds at most one thumbnail worker at a time; it is replaced by updateVisibleImages and
	 * cleared by stopUpdateThread.
	 */
	private UpdateVisibleImagesThread updateThread;
	private ArrayList<Boolean> states = null;

	// 폴더 보여줄때 사용하는 쿼리 인자들
	private static String[] IMAGE_FOLDER_PROJECTION = new String[] {
			"DISTINCT " + MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	/**
	 * One row of the folder list; id is the bucket id later used to filter the photo query.
	 */
	class FolderItem {
		int id;
		String displayName;
	}

	private ArrayList<FolderItem> folderItems = null;

	// 썸네일 보여줄때 사용하는 쿼리 인자들
	private static final int INDEX_ID = 0;
	/**
	 * Column positions within IMAGE_PROJECTION, so they must stay in the same order as that array.
	 */
	private static final int INDEX_DATA_PATH = 1;
	private static final int INDEX_DATA_TAKEN = 2;
	private static final int INDEX_MINI_THUMB_MAGIC = 3;
	private static final int INDEX_ORIENTATION = 4;
	private static final int INDEX_TITLE = 5;
	private static final int INDEX_MIME_TYPE = 6;
	private static final int INDEX_DATE_MODIFIED = 7;

	/**
	 * Read by buildLayout; only the data path, orientation and MIME type columns are read from
	 * each row.
	 */
	private static String[] IMAGE_PROJECTION = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.MINI_THUMB_MAGIC,
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_MODIFIED };

	/**
	 * width and height hold the display size after orientation is applied, so a 4000x3000 file
	 * stored at 90 degrees is kept as 3000x4000.
	 */
	class PhotoItem {
		String dataPath;
		String mimeType;
		float  degrees;
		int    width;
		int    height;
	}

	/**
	 * Parallel to the decodable rows of the open folder; UpdateVisibleImagesThread reads entry i
	 * for child i of contents.
	 */
	private ArrayList<PhotoItem> photoItems = null;

	/**
	 * Column positions within IMAGE_FOLDER_PROJECTION; the DISTINCT prefix on its first column
	 * asks for each bucket id and name pair once rather than one row per image.
	 */
	private static final int INDEX_BUCKET_ID = 0;
	private static final int INDEX_BUCKET_DISPLAY_NAME = 1;

	// 폴더 보고있는지 사진들 보고있는지 알려줌
	private boolean isFolder = true;
	/**
	 * Set only from the runnable posted at the end of buildLayout and cleared by onGlobalLayout,
	 * so one grid build starts exactly one thumbnail pass from layout.
	 */
	private boolean isNeedLoad = false;

	// native측 객체 포인터
	private long m_lNativePointer;
	/**
	 * Edge length in pixels of each square thumbnail box, computed in buildLayout and reused as
	 * the decode target width.
	 */
	private int boxSize;
	private int displayDpi;

	ScrollView scrollView;

	/**
	 * Builds the top bar (back button, title, close/save button) and a scrolling white content
	 * area, then opens in folder mode.
	 */
	public PhotoGalleryView(Context context, long nativePointer) {
		super(context);

		m_lNativePointer = nativePointer;
		// The native pointer is stored as the view tag as well as in the field.
		setTag(m_lNativePointer);

		WindowManager wm = (WindowManager)this.getContext().
			getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The density is kept so every dip size in this view and its adapter converts through
		// GraphicUtil with the same value.
		displayDpi = metrics.densityDpi;

		this.setBackgroundColor(Color.BLACK);
		this.setOrientation(LinearLayout.VERTICAL);

		{// top menu
			Button btnLeft, btnRight;
			TextView tvTitle;
			LinearLayout.LayoutParams param;

			LinearLayout topMenu = new LinearLayout(context);
			topMenu.setGravity(Gravity.CENTER_VERTICAL);
			String pkgName = getContext().getPackageName();
			String imagename = ResourceMap.getPhotoGalleryView_top_bg();
			topMenu.setBackgroundResource(getResources().getIdentifier(imagename, "drawable", pkgName));
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GraphicUtil.dipToPixel(44, displayDpi));
			topMenu.setPadding(GraphicUtil.dipToPixel(5, displayDpi),0,GraphicUtil.dipToPixel(5, displayDpi),0);
			topMenu.setLayoutParams(param);
			addView(topMenu);

			String imageName = ResourceMap.getPhotoGalleryView_btn_rollover();

			btnLeft = new Button(context);
			btnLeft.setBackgroundResource(getResources().getIdentifier(imageName, "drawable", pkgName));
			btnLeft.setId(VIEWID_LEFTBUTTON);
			btnLeft.setTextColor(Color.WHITE);
			btnLeft.setText("뒤 로");
			btnLeft.setOnClickListener(this);
			param = new LinearLayout.LayoutParams(GraphicUtil.dipToPixel(40, displayDpi), GraphicUtil.dipToPixel(35, displayDpi));
			btnLeft.setLayoutParams(param);
			topMenu.addView(btnLeft);

			tvTitle = new TextView(context);
			tvTitle.setId(VIEWID_TITLE);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextSize(30);

			param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.weight = 1.0f;
			tvTitle.setLayoutParams(param);
			topMenu.addView(tvTitle);

			btnRight = new Button(context);
			btnRight.setBackgroundResource(getResources().getIdentifier(imageName, "drawable", pkgName));
			btnRight.setId(VIEWID_RIGHTBUTTON);
			btnRight.setTextColor(Color.WHITE);
			btnRight.setText("닫 기");
			btnRight.setOnClickListener(this);
			param = new LinearLayout.LayoutParams(GraphicUtil.dipToPixel(40, displayDpi), GraphicUtil.dipToPixel(35, displayDpi));
			btnRight.setLayoutParams(param);
			topMenu.addView(btnRight);
		}

		{ //  Contents
			LinearLayout.LayoutParams param;

			// ScrollView for contents
			scrollView = new ScrollView(context);
			scrollView.setFillViewport(true);
			// In photo mode a drag that ends in ACTION_UP schedules a scroll-settle check; a tap
			// without movement schedules nothing.
			scrollView.setOnTouchListener(new OnTouchListener() {
				private boolean isMoved = false;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!isFolder) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							isMoved = false;
							break;
						case MotionEvent.ACTION_UP:
							if (isMoved) {
								isMoved = false;
								// The ScrollView may still be flinging at this point, so the
								// current offset is passed on and compared again 500 ms later.
								sendStartScrollingCheck(v, v.getScrollY());
							}
							break;
						case MotionEvent.ACTION_MOVE:
							isMoved = true;
							break;
						}
					}
					// Returning false leaves the event unconsumed so the ScrollView still scrolls
					// normally.
					return false;
				}
			});
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			param.weight = 1.0f;
			scrollView.setLayoutParams(param);
			this.addView(scrollView);

			// 폴더, 이미지들을 root로 부터 추가
			contentsRoot = new LinearLayout(context);
			contentsRoot.setBackgroundColor(Color.WHITE);
			contentsRoot.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(contentsRoot);
		}

		buildFolderListLayout();
	}

	/**
	 * Switches to folder mode: stops any thumbnail worker, clears the photo grid and the old list,
	 * queries the buckets again and shows them in a new ListView.
	 */
	private void buildFolderListLayout() {
		isFolder = true;

		// 기존 이미지들을 보고있었으면 전 이미지들을 remove시킴
		stopUpdateThread();
		// Both the children and the container are removed so an old grid cannot stay attached
		// under the folder list.
		if (contents != null) {
			contents.removeAllViews();
			contentsRoot.removeView(contents);
		}

		// 기존 폴더를 보고있었으면 전 폴더를 remove시킴
		if (groupContents != null) {
			groupContents.removeAllViews();
			contentsRoot.removeView(groupContents);
		}

		// 컨텍스트 얻음
		Context context = getContext();

		// 화상 디렉토리 쿼리인자 대로 질의해서 반환된 cursor를 열기
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_FOLDER_PROJECTION);
		if (cursor != null)
			DatabaseUtil.printCursorInfo(cursor);

		// 폴더 정보들 저장할 컬렉션 비움
		if (folderItems == null) {
			folderItems = new ArrayList<FolderItem>();
		} else {
			folderItems.clear();
		}

		// 폴더 정보들 모음
		if (cursor.moveToFirst()) {
			do {
				FolderItem item = new FolderItem();
				item.id = cursor.getInt(INDEX_BUCKET_ID);
				item.displayName = cursor.getString(INDEX_BUCKET_DISPLAY_NAME);
				folderItems.add(item);
			} while (cursor.moveToNext());
		}

		// The cursor is read fully into folderItems before closing, so the adapter never touches
		// it.
		cursor.close();

		// 폴더 보여주는 리스트로 넣어줄 레이아웃 만듬
		if (groupContents != null) {
			// The reused layout is detached first so the addView below does not fail on a view
			// that already has a parent.
			contentsRoot.removeView(groupContents);
		} else {
			groupContents = new LinearLayout(context);
		}

		LinearLayout.LayoutParams param;
		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.weight = 1.0f;
		groupContents.setLayoutParams(param);
		// Setting isFolder first, before the list exists, keeps any running worker's loop check
		// and the touch listener from treating this as photo mode.
		contentsRoot.addView(groupContents);

		// left menu button 숨김
		findViewById(VIEWID_LEFTBUTTON).setVisibility(View.INVISIBLE);

		// title 변경
		TextView tvTitle = (TextView) findViewById(VIEWID_TITLE);
		tvTitle.setText("앨범 선택");
		tvTitle.setTextSize(21);
		tvTitle.setTextColor(Color.WHITE);

		// right menu button 변경
		Button btnRight = (Button)findViewById(VIEWID_RIGHTBUTTON);
		btnRight.setText("닫 기");

		// 폴더 보여줄 리스트 생성
		ListView lvAlbumFolders = new ListView(context);
		lvAlbumFolders.setBackgroundColor(Color.WHITE);

		// 리스트뷰 아답터 생성
		ImageFolderAdapter adapterImageFolder = new ImageFolderAdapter(context, 0, folderItems);
		lvAlbumFolders.setAdapter(adapterImageFolder);
		// The id argument is the bucket id, because ImageFolderAdapter.getItemId returns it.
		lvAlbumFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The ListView is removed from its parent at once so the folder list disappears
				// while the photo task runs.
				ViewGroup parentView = (ViewGroup)parent.getParent();
				if (parentView != null)  {
					parentView.removeView(parent);
				}

				// left menu button 표시
				findViewById(VIEWID_LEFTBUTTON).setVisibility(View.VISIBLE);

				// title 변경
				TextView tvTitle = (TextView) findViewById(VIEWID_TITLE);
				tvTitle.setText("사진 선택");

				// right menu button 표시
				Button btnRight = (Button)findViewById(VIEWID_RIGHTBUTTON);
				btnRight.setText("저 장");

				new PhotoLoaderTask().execute(id);
			}
		});

		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lvAlbumFolders.setLayoutParams(param);

		groupContents.addView(lvAlbumFolders);
	}

	/**
	 * Runs off the UI thread inside PhotoLoaderTask: it queries the bucket's images, works out the
	 * grid, and creates one ImageCheckBox per decodable file. Every attach goes through the
	 * Handler, and because the messages are queued in order, contents is reattached before any box
	 * is added to it.
	 */
	private void buildLayout(long id) {
		isFolder = false;

		Context context = getContext();

		// 사진 디렉토리 쿼리인자 대로 질의해서 반환된 cursor를 열기
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
				MediaStore.Images.Media.BUCKET_ID + "=" + id
				, "");

		if (cursor != null)
			DatabaseUtil.printCursorInfo(cursor);

		// The count includes rows that fail to decode later, so states can be longer than the list
		// of boxes.
		int count = cursor.getCount();

		// The states are made anew each time a folder opens, as its new boxes all start unchecked.
		states = new ArrayList<Boolean>();
		for (int i = 0; i < count; i++) {
			states.add(false);
		}

		// 아이템 정보들 저장할 컬렉션 비움
		if (photoItems == null) {
			photoItems = new ArrayList<PhotoItem>();
		} else {
			photoItems.clear();
		}

		// 아이템이 하나도 없을경우는 처리 종료
		if (!cursor.moveToFirst())
			return;

		// Only the screen width is needed; it drives the column count and the wrap point of each
		// row.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screens = new Point();
		display.getSize(screens);
		int screenWidth = screens.x;

		// 이미지 정보들 모음
		Rect rect = new Rect();
		int left, top, margin;
		top = margin = 5;
		left = margin;
		// Three columns with four 5 px gaps by default, e.g. a 720 px screen gives (720 - 20) / 3
		// = 233 px boxes.
		boxSize = (screenWidth - margin * 4) / 3;
		if (boxSize > 240) {
			boxSize = 240;
			// Boxes larger than 240 px are capped and the spare width is spread evenly: a 1080 px
			// screen gives 4 columns and a margin of (1080 - 960) / 5 = 24 px.
			int col = screenWidth / boxSize;
			margin = (screenWidth - (boxSize * col)) / (col + 1);
			left = top =margin;
		}

		// The layout listener is registered only when contents is first created, so repeated
		// folder opens do not stack listeners.
		if (contents == null) {
			contents = new RelativeLayout(context);
			contents.setBackgroundColor(Color.WHITE);

			// contents의 크기변화 이벤트핸들러
			contents.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contents.setLayoutParams(param);

		// contents를 root에 추가하도록 핸들러에 메시지 보냄
		sendParentViewAddMessage(contents);

		// Each row's item is added first and then removed if its bounds cannot be read, so
		// photoItems ends up with only the entries that have a box.
		do {
			PhotoItem item = new PhotoItem();
			item.dataPath = cursor.getString(INDEX_DATA_PATH);
			item.degrees = cursor.getFloat(INDEX_ORIENTATION);
			item.mimeType = cursor.getString(INDEX_MIME_TYPE);
			photoItems.add(item);

			// 이미지 파일이 이미지가 아닐수 있으므로
			// 이미지를 디코드할 수 있으면 (Bitmap으로)
			// 처리하도록 예외처리함
			boolean successDecoding = decodeThumbnailSize(item.dataPath, item.degrees, rect);
			// A file the bitmap decoder cannot read gets no box and does not advance the grid
			// position.
			if (!successDecoding) {// 디코드 가능한 포멧이 아님
				photoItems.remove(item);
			} else {
				item.width = rect.width();
				item.height = rect.height();

				ImageCheckBox box = new ImageCheckBox(context);

				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(boxSize, boxSize);
				param2.topMargin = top;
				param2.leftMargin = left;
				box.setLayoutParams(param2);
				box.setOnCheckedChangeListener(this);

				// 핸들러에 새로운 view를 생성할 필요있다고 메시지 보냄
				sendViewAddMessage(box);
				// Moves one column right, then wraps when another box would not fit; with 233 px
				// boxes on 720 px, left goes 5, 243, 481, then 719 wraps back to 5.
				left += boxSize + margin;
				if (left + boxSize >= screenWidth) {
					left = margin;
					top += boxSize + margin;
				}
			}
		} while (cursor.moveToNext());

		// The cursor is closed only on this path, after all rows are read.
		cursor.close();

		// contents에 대한 크기변화 핸들러가 작동할 필요있음
		// Set on the UI thread after the boxes are added, with a layout pass that runs the handler;
		// set here, a layout that came first would leave the thumbnails unloaded.
		handler.post(new Runnable() {
			@Override
			public void run() {
				isNeedLoad = true;
				contents.requestLayout();
			}
		});
	}

	/**
	 * Decodes a file scaled so its longer side is about screenWidth / sampleSize pixels, rotates
	 * it by degrees, and scales it by sampleSize. For a 3000x2000 file, screenWidth 240 and
	 * sampleSize 1, inSampleSize is 3000 / 240 = 12. Returns null when the full decode fails.
	 */
	public Bitmap createThumbnailBitmap(String dataPath, int screenWidth, int sampleSize,
			float degrees, Rect resultRect) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		// 비트맵의 가로, 세로를 읽어옴
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dataPath, bitmapOptions);

		// 화면에 맞춰 줄이기 위하여 샘플사이즈 결정함
		int width = bitmapOptions.outWidth;
		int height = bitmapOptions.outHeight;

		// resultRect receives the unscaled size with width and height swapped for 90 and 270
		// degrees.
		if (resultRect != null) {
			if (90.0f == degrees || 270.0f == degrees)
				resultRect.set(0, 0, height, width);
			else
				resultRect.set(0, 0, width, height);
		}

		int largerOne = width > height ? width : height;
		int weightSize = screenWidth / sampleSize;

		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inDither = true;
		// Integer division means an image smaller than the target gives 0, which the decoder
		// treats like 1 and so decodes at full size.
		bitmapOptions.inSampleSize = largerOne / weightSize;

		// 실제 비트맵 만듬
		Bitmap unRotatedBitmap = BitmapFactory.decodeFile(dataPath, bitmapOptions);

		// rotation정보로 회전만듬
		Matrix matrix = new Matrix();
		// Rotation is applied before scaling in the matrix, so the rotated bitmap carries the
		// final orientation.
		matrix.postRotate(degrees);
		matrix.postScale(sampleSize, sampleSize);

		// 돌려진 비트맵 만듬
		Bitmap rotatedBitamp = null;
		if( unRotatedBitmap != null) {
			rotatedBitamp = Bitmap.createBitmap(unRotatedBitmap, 0, 0, unRotatedBitmap.getWidth(), unRotatedBitmap.getHeight(), matrix, false);
		}

		return rotatedBitamp;
	}

	/**
	 * Reads only the header bounds of a file to test whether it decodes, filling resultRect with
	 * the oriented size as createThumbnailBitmap does.
	 */
	public boolean decodeThumbnailSize(String dataPath, float degrees, Rect resultRect) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		// 비트맵의 가로, 세로를 읽어옴
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dataPath, bitmapOptions);

		int width = bitmapOptions.outWidth;
		int height = bitmapOptions.outHeight;

		if (resultRect != null) {
			if (90.0f == degrees || 270.0f == degrees)
				resultRect.set(0, 0, height, width);
			else
				resultRect.set(0, 0, width, height);
		}

		// The decoder reports -1 for width and height when it cannot read the file, which is the
		// only case treated as a failure.
		if (width == -1 || height == -1)
			return false;

		return true;
	}

	/**
	 * Back on key release closes the picker through native code from the folder list, or returns
	 * to the folder list from the grid. It is consumed in both cases, so the host does not also
	 * handle it.
	 */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (isFolder) {
					onNativeClick(m_lNativePointer, false);
				} else {
					sendBuildFolderLayout();
				}
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Measures and places this view directly against its parent's measured size and its own
	 * margins, without a full layout request. Negative layout sizes (match or wrap) fall back to
	 * the measured size. The parent must supply RelativeLayoutEx.LayoutParams.
	 */
	@Override
	public void fastRelayout() {
		View parentView = (View) getParent();
		RelativeLayoutEx.LayoutParams param = (RelativeLayoutEx.LayoutParams) getLayoutParams();

		if (parentView == null || param == null)
			return;

		int parentWidth  = parentView.getMeasuredWidth();
		int parentHeight = parentView.getMeasuredHeight();

		measure(ViewUtil.getMeasureSpec(parentWidth, param.width),
				ViewUtil.getMeasureSpec(parentHeight, param.height));

		layout(param.leftMargin, param.topMargin,
			   param.leftMargin + (param.width < 0 ? getMeasuredWidth() : param.width),
			   param.topMargin + (param.height < 0 ? getMeasuredHeight() : param.height));
	}

	/**
	 * Maps the n-th checked entry to its position in states. With states false, true, false, true,
	 * index 1 returns 3. An index beyond the checked count returns states.size(), and an index
	 * outside 0 to size - 1 returns -1.
	 */
	private int getArrayIndexFromSelectedIndex(int index) {
		int size = states.size();
		if (index < 0 || index > size - 1)
			return -1;

		// selectIndex starts at -1 so the first true entry makes it 0.
		int i = size;
		for (int selectIndex = -1, arrayIndex = 0; arrayIndex < size; arrayIndex++) {
			if (states.get(arrayIndex))
				selectIndex++;

			if (selectIndex == index) {
				i = arrayIndex;
				break;
			}
		}

		return i;
	}

	/**
	 * Counts true entries in states, which is the number of boxes currently checked.
	 */
	public int getCheckedCount() {
		int count = 0;
		Iterator<Boolean> iterator = states.iterator();
		while (iterator.hasNext()) {
			count += iterator.next() ? 1 : 0;
		}

		return count;
	}

	/**
	 * The getters below share one mapping; an index that maps to -1 gives an empty path or a 0
	 * size.
	 */
	public String getCheckedImageDataPath(int index) {
		int arrayIndex = getArrayIndexFromSelectedIndex(index);
		return arrayIndex > -1 ? photoItems.get(arrayIndex).dataPath : "";
	}

	public int getCheckedImageWidth(int index) {
		int arrayIndex = getArrayIndexFromSelectedIndex(index);
		return arrayIndex > -1 ? photoItems.get(arrayIndex).width : 0;
	}

	public int getCheckedImageHeight(int index) {
		int arrayIndex = getArrayIndexFromSelectedIndex(index);
		return arrayIndex > -1 ? photoItems.get(arrayIndex).height : 0;
	}

	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}

	/**
	 * While attached, the ScreenManager keeps orientation locked, passes key events, and treats
	 * this view as modal; onDetachedFromWindow undoes all three.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ScreenManager mgr = ScreenManager.getInstance();
		if (mgr != null) {
			mgr.setOrientationLock(true);
			mgr.setPasssKeyEvent(true);
			mgr.setModalView(this);
		}
	}

	/**
	 * A box's child position in contents is used as its index into states, so boxes must be added
	 * in photoItems order.
	 */
	@Override
	public void onCheckedChanged(ImageCheckBox box, boolean isChecked) {
		if (contents == null)
			return;

		int indexInContent = contents.indexOfChild(box);
		if (indexInContent > -1)
			states.set(indexInContent, isChecked);
	}

	/**
	 * In folder mode only the right button acts, closing through native code with false; in photo
	 * mode left returns to the folders and right reports a save with true.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (isFolder) {
			if (id == VIEWID_RIGHTBUTTON) {
				onNativeClick(m_lNativePointer, false);
			}
		} else {
			if (id == VIEWID_LEFTBUTTON) {
				sendBuildFolderLayout();
			} else if (id == VIEWID_RIGHTBUTTON) {
				onNativeClick(m_lNativePointer, true);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		ScreenManager mgr = ScreenManager.getInstance();
		if (mgr != null) {
			mgr.setOrientationLock(false);
			mgr.setPasssKeyEvent(false);
			mgr.setModalView(null);
		}
	}

	/**
	 * Runs on every layout of contents but loads thumbnails only on the first layout after a grid
	 * build.
	 */
	@Override
	public void onGlobalLayout() {
		if (isNeedLoad) {
			isNeedLoad = false;
			updateVisibleImages(scrollView.getScrollY());
		}
	}

	/**
	 * Walks every box of contents once, decoding a thumbnail for each box that overlaps the scroll
	 * window starting at y and clearing the image of each box outside it. Decoded images are kept
	 * until their box scrolls out.
	 */
	class UpdateVisibleImagesThread extends Thread {
		private int y;
		/**
		 * Set by start and cleared by stopUpdateThread; the loop checks it before each child, so a
		 * stopped worker finishes at most the box it is on.
		 */
		boolean isRun;

		public UpdateVisibleImagesThread(int y) {
			this.y = y;
		}

		@Override
		public void run() {
			int childCount = contents.getChildCount();
			Rect rect = new Rect();

			for (int i = 0; i < childCount; i++) {
				// isFolder is checked too, so a worker still running after a switch back to
				// folders stops at the next child.
				if (!isRun || isFolder)
					break;

				View childView = contents.getChildAt(i);
				childView.getHitRect(rect);

				ImageCheckBox child = (ImageCheckBox) childView;

				// A box counts as visible if its bottom is below y and its top is above y plus
				// this view's layout height; e.g. with y = 500, a 240 px box at top 480 is
				// visible.
				if (rect.top - y + rect.height() > 0 && (rect.top - y) < getLayoutParams().height) {
					// Boxes that already hold a bitmap are skipped, so scrolling back and forth
					// inside the window does not decode again.
					if (child.isEmptyImageBitmap()) {
						PhotoItem item = photoItems.get(i);
						Bitmap bitmap = createThumbnailBitmap(item.dataPath, boxSize, 1, item.degrees, rect);
						child.setImageBitmap(bitmap);
					}
				} else {
					// Dropping the bitmap of an off-screen box bounds how many thumbnails stay in
					// memory.
					child.setImageBitmap(null);
				}
			}
		}

		/**
		 * isRun is set before the thread starts so the first loop check sees it as running.
		 */
		@Override
		public synchronized void start() {
			isRun = true;
			super.start();
		}
	}

	/**핸들러에 보내는 메시지 내용중 obj.가 View타입인 경우에 사용한다.*/
	private void sendParentViewAddMessage(View obj) {
		// what = 1 tells the Handler to empty contents and reattach it to contentsRoot on the UI
		// thread.
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**핸들러에 보내는 메시지 내용중 obj.가 View타입인 경우에 사용한다.
	 * 핸들러에서 동작 수행시 Main UI Thread에서 UI처리하지 않으면 오류가 발생*/
	private void sendViewAddMessage(View obj) {
		// what = 2 adds one box to contents on the UI thread, in the order the messages were sent.
		Message message = handler.obtainMessage();
		message.what = 2;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**핸들러에 보내는 메시지 내용중 obj.가 View타입인 경우에 사용한다.*/
	private void sendStartScrollingCheck(View obj, int position) {
		Message message = handler.obtainMessage();
		message.what = 5;
		message.obj = obj;
		message.arg1 = position;
		// The 500 ms delay gives a fling time to move; if the offset changed, the Handler sends
		// this again, so loading waits until scrolling stops.
		handler.sendMessageDelayed(message, 500);
	}

	/**핸들러에 메시지를 보낸다*/
	private void sendBuildFolderLayout() {
		// what = 3 rebuilds the folder list on the UI thread.
		Message message = handler.obtainMessage();
		message.what = 3;
		handler.sendMessage(message);
	}

	/**핸들러에 메시지를 보낸다*/
	private void sendBuildLayout(long id) {
		// what = 4 carries a bucket id as a Long, and the Handler calls buildLayout directly on
		// the UI thread.
		Message message = handler.obtainMessage();
		message.what = 4;
		message.obj = id;
		handler.sendMessage(message);
	}

	/**
	 * Created with the constructor, so its messages run on the thread that built this view;
	 * message codes 1 to 5 match the send methods above.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				PhotoGalleryView.this.contents.removeAllViews();
				contentsRoot.removeView(PhotoGalleryView.this.contents);
				contentsRoot.addView(PhotoGalleryView.this.contents);
			} else if (msg.what == 2) {
				View v = (View) msg.obj;
				if (contents != null)
					contents.addView(v);
			} else if (msg.what == 3) {
				buildFolderListLayout();
			} else if (msg.what == 4) {
				buildLayout((Long)msg.obj);
			} else if (msg.what == 5) {
				View v = (View) msg.obj;
				int prevOrigin = msg.arg1;
				int curOrigin = v.getScrollY();
				// The check repeats until two readings 500 ms apart match, then loads thumbnails
				// for that offset.
				if (prevOrigin != curOrigin) {
					sendStartScrollingCheck(v, curOrigin);
				} else {
					updateVisibleImages(curOrigin);
				}
			}
		}
	};

	/**
	 * Runs buildLayout for an Integer bucket id in the background behind a progress dialog, the
	 * same way as PhotoLoaderTask.
	 */
	private AsyncTask<Integer, Void, Boolean> photoLoaderTask = new AsyncTask<Integer,  Void, Boolean>() {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), null, "이미지 로딩중입니다.");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			int id = params[0];

			buildLayout(id);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null)
				dialog.dismiss();
		}
	};

	/**
	 * Shows a progress dialog on the UI thread, runs buildLayout with the bucket id on a worker
	 * thread, and dismisses the dialog when it finishes.
	 */
	class PhotoLoaderTask extends AsyncTask<Long,  Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), null, "이미지 로딩중입니다.");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			long id = params[0];

			buildLayout(id);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null)
				dialog.dismiss();
		}
	}


	/**
	 * Only signals the worker through isRun and does not wait; the old thread may still finish the
	 * box it is on.
	 */
	private void stopUpdateThread() {
		if (updateThread != null) {
			updateThread.isRun = false;
			updateThread = null;
		}
	}

	/**
	 * Requires both contents and scrollView; any earlier worker is told to stop before a new one
	 * starts for offset y.
	 */
	private void updateVisibleImages(int y) {
		if (contents == null)
			return;

		if (scrollView == null)
			return;

		stopUpdateThread();
		updateThread = new UpdateVisibleImagesThread(y);
		updateThread.start();
	}

	/**
	 * Renders folderItems as rows of a folder icon and the bucket name, ignoring the resource id
	 * passed to ArrayAdapter.
	 */
	class ImageFolderAdapter extends ArrayAdapter<FolderItem> {

		public ImageFolderAdapter(Context context, int textViewResourceId,
				List<FolderItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public long getItemId(int position) {
			// Returns the bucket id instead of the position, which is what the list's click
			// listener passes on as id.
			return folderItems.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already holds the icon and the title with id 1, so only the text is
			// set again.
			LinearLayout item = (LinearLayout) convertView;
			if (item == null) {
				item = new  LinearLayout(getContext());
				item.setLayoutParams(new AbsListView.LayoutParams
						(LayoutParams.MATCH_PARENT, GraphicUtil.dipToPixel(45, displayDpi)));
				item.setPadding(GraphicUtil.dipToPixel(10, displayDpi),
						0,
						GraphicUtil.dipToPixel(15, displayDpi),
						0);
				item.setGravity(Gravity.CENTER_VERTICAL);

				ImageView icon = new ImageView(getContext());
				String imageName = ResourceMap.getPhotoGalleryView_folder();
				String pkgName = getContext().getPackageName();
				icon.setImageResource(getResources().getIdentifier(imageName, "drawable", pkgName));
				icon.setPadding(0,0,GraphicUtil.dipToPixel(10, displayDpi),0);
				item.addView(icon);

				TextView title = new TextView(getContext());
				title.setId(1);
				title.setTextSize(21);
				item.addView(title);
			}

			TextView title = (TextView) item.findViewById(1);
			title.setText(folderItems.get(position).displayName);

			return item;
		}
	}

	/**
	 * Reports a close (false) or a save (true) to the native object named by nativePointer.
	 */
	private native void onNativeClick(long nativePointer, boolean click);

	/**
	 * Writes the index-th checked photo as a PNG at destDataPath, decoded and rotated so its
	 * longer side is about the screen width.
	 */
	public void writeCheckedPNGImage(int index, String destDataPath) {
		WindowManager wm = (WindowManager)this.getContext().
				getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screens = new Point();
		display.getSize(screens);
		int screenWidth = screens.x;

		int arrayIndex = getArrayIndexFromSelectedIndex(index);
		String dataPath = photoItems.get(arrayIndex).dataPath;
		Bitmap bitmap = createThumbnailBitmap(dataPath, screenWidth, 1,
				photoItems.get(arrayIndex).degrees, null);
		try {
			FileOutputStream stream = new FileOutputStream(destDataPath);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			IOUtil.closeSilently(stream);
		} catch (FileNotFoundException e) {
			Logger.e(TAG, String.format("Source name=%s Dest name=%s", dataPath, destDataPath), e);
		}
		// The bitmap is recycled after writing, including when the file could not be opened.
		bitmap.recycle();
	}

	/**
	 * Part of NativeViewInterface; this view does nothing with activity results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void setStaticTransformationsEnabled(boolean enable) {
		super.setStaticTransformationsEnabled(enable);
	}

	/***
	 * NativeViewInterface로 부터 받은 메소드들로 구현코드가 없다.
	 */
	@Override public float getRotate()                                               { return  0.0f; }
	/**
	 * The NativeViewInterface members from here on are stubs: getters return identity values (no
	 * rotation, scale 1, empty description) and setters change nothing.
	 */
	@Override public float getScale()                                                { return  1.0f; }
	@Override public void 	setScale				(float fltScale)                     { }
	@Override public void 	setOpacity				(float fltOpacity)                   { }
	@Override public void 	setLockScroll			(boolean lockScroll)                 { }
	@Override public void 	setGesture				()                                   { }
	@Override public void 	removeGesture			()                                   { }
	@Override public String getDescription			()                                   { return ""; }
	@Override public void 	setCornerRadius			(float fltRadius)                    { }
	@Override public void 	setCornerRadiusColor	(float fltRadius, int backgroundColor,
													int borderColor, int borderWidth)    { }
	@Override public void 	getChildStaticTransformation(NativeViewInterface targetView, Transformation outTransform)  { }
	@Override public void 	setRotate				(float fltDegree)                    { }
}
