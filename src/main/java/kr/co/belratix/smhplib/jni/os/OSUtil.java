/*
 * Static bridge between a native engine and Android: it shows and dismisses alert and progress
 * dialogs, plays screen-transition animations, and wraps fonts, ringtones, vibration, the
 * clipboard and native logging. Dialogs are built on the UI thread through runOnUIThread and
 * registered under random non-negative ids in the shared dialogs map, which the caller's thread
 * and the UI thread both touch under its lock. Button clicks go back to native code through
 * nativeAlertClicked, carrying the tag the caller chose. Transitions keep one
 * OSViewAnimationListener in m_CaptureViewListener; its capture views are added when it is created
 * and removed when the incoming animation ends or the transition is abandoned.
 */
package kr.co.belratix.smhplib.jni.os;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

public class OSUtil {
	private static final String	TAG		= "OSUtil";
	private static final boolean	DEBUG	= false;

	/**
	 * Maps each id returned by showAlert or showAlertPrev to its open dialog. Every access locks
	 * on the map itself, because ids are picked on the caller's thread while dialogs are added and
	 * removed on the UI thread.
	 */
	private static SparseArray<DialogInterface> dialogs = new SparseArray<DialogInterface>();

	public static boolean			g_bHiddenGoneFlag = false;
	
	/**
	 * 얼럿창을 클릭한 결과를 엔진에서 처리하기 위하여 Listener를 가진다.
	 */
	private static class AlertListener implements DialogInterface.OnClickListener {
		/**
		 * The engine-supplied value echoed back unchanged with each click; it is separate from the
		 * dialog id used by dismissAlert.
		 */
		private int tag;
		public AlertListener(int tag) {
			this.tag = tag;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int result;
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// ok button
				result = 0;
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// cancel button
				result = 1;
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				// neutral button
				result = 2;
			} else {
				// The three button constants become 0, 1 and 2, and any other value, such as a
				// list position, becomes -(which+1). For example, 0 gives -1 and 3 gives -4, so
				// these never overlap the button codes.
				result = (which * -1) - 1;
			}

			// Dialog click callbacks arrive on the UI thread, so the native side is notified from
			// there.
			nativeAlertClicked(tag, result);
		}
	}
	
	
	/**
	 * 얼럿창을 메인스레드에서 동작시킨다.
	 */
	private static class AlertRunner implements Runnable {
		private Context context;
		private int id;
		private String title;
		private String msg;
		private String negative;
		private String positive;
		private String neutral;
		/**
		 * When isBackKeyUse is true, isBackKeyActive alone sets cancelability; otherwise run()
		 * derives it from how many button labels are empty.
		 */
		private boolean isBackKeyActive;
		private boolean isBackKeyUse;
		
		/**
		 * This is null for the showAlert overload taking isProgress, so clicks on such an alert
		 * are never reported to the engine.
		 */
		private AlertListener listener;
		private boolean isProgress;
		
		
		public AlertRunner(Context context, int id, String title, String msg, String negative, String positive, String neutral, AlertListener listener, boolean isProgress, boolean isBackKeyUse, boolean isBackKeyActive) {
			this.context = context;
			this.id = id;
			this.title = title;
			this.msg = msg;
			this.negative = negative;
			this.positive = positive;
			this.neutral = neutral;
			this.listener = listener;
			this.isProgress = isProgress;
			this.isBackKeyActive = isBackKeyActive;
			this.isBackKeyUse = isBackKeyUse;
		}
		
		@Override
		public void run() {
			DialogInterface dialog;
			
			// Only plain alerts get buttons, a cancel rule and a dismiss hook. A progress dialog
			// has no dismiss hook, so it stays in dialogs until dismissAlert removes it.
			if (!isProgress) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title).setMessage(msg);
				builder.setNegativeButton(positive, listener);
				builder.setPositiveButton(negative, listener);
				builder.setNeutralButton(neutral, listener);
				
				// A dialog with exactly one labelled button ignores the back key. For example,
				// with only positive set and the other two null or empty, the count is 2. Zero,
				// one or three empty labels leave the dialog cancelable.
				boolean isCancelable = true;
				
				if(isBackKeyUse) {
					isCancelable = isBackKeyActive;
				} else {
					// 비어 있는 버튼 수
					int buttonCnt = 0;
					
					if(positive == null || "".equals(positive)) {
						buttonCnt++;
					}
					
					if(negative == null || "".equals(negative)) {
						buttonCnt++;
					}
					
					if(neutral == null || "".equals(neutral)) {
						buttonCnt++;
					}
					
					if(buttonCnt == 2) {
						isCancelable = false;
					}
				}
					
				builder.setCancelable(isCancelable);
				
				dialog = builder.show();
				
				ViewUtil.resizeAlertButton((AlertDialog)dialog, title, msg, negative, positive, neutral);
				
				((AlertDialog)dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dialog is found by value because the id is not captured in this
						// listener. Removing it on every dismissal (button, back key or
						// dismissAlert) frees the id for reuse and keeps dismissAlert from finding
						// a closed dialog.
						synchronized (dialogs) {
							int idx = dialogs.indexOfValue(dialog);
							if (idx > -1)
									dialogs.delete(dialogs.keyAt(idx));
						}
					}
				});


			} else {
				ProgressDialog pdialog = new ProgressDialog(context);
				dialog = pdialog;
				pdialog.setTitle(title);
				pdialog.setMessage(msg);
				pdialog.show();
			}

			synchronized (dialogs) {
				dialogs.put(id, dialog);
			}
		}
		
	}
	
	/**
	 * No instances are made; every member is static.
	 */
	private OSUtil() {
		
	}

	/**
	 * Ids are non-negative so -1 can mean nothing was shown, and keys already in dialogs are
	 * skipped so two live dialogs never share an id. The map is locked because this runs on the
	 * caller's thread while the UI thread fills and empties it.
	 */
	private static int getAlertDialogId() {
		Random random = new Random();
		random.nextInt();
		while(true) {
			int key = random.nextInt();
			if (key < 0)
				continue;
			int index;
			synchronized (dialogs) {
				index = dialogs.indexOfKey(key);
			}
			if (index < 0)
				return key;
		}
	}
	

	/**
	 * Returns -1 and shows nothing when ScreenManager has no content view. Off the UI thread, the
	 * id is returned before the dialog exists. isProgress selects a buttonless ProgressDialog;
	 * either way no listener is attached, so clicks are not reported.
	 */
	public static int showAlert(String title, String msg, String negative, String positive, String neutral, boolean isProgress) {
		View view = ScreenManager.getContentView();
		int id = -1;
		if (view != null) {
			id = getAlertDialogId();
			Runnable r = new AlertRunner(view.getContext(), id, title, msg, negative, positive, neutral, null, isProgress, false, false);
			runOnUIThread(r);
		}
		return id;
	}


	/**
	 * Clicks are forwarded to native code with tag, and back-key cancelability follows the
	 * empty-button rule in AlertRunner.run.
	 */
	public static int showAlert(String title, String msg, String negative, String positive, String neutral, int tag) {
		View view = ScreenManager.getContentView();
		int id = -1;
		if (view != null) {
			id = getAlertDialogId();
			AlertListener listener = new AlertListener(tag);
			Runnable r = new AlertRunner(view.getContext(), id, title, msg, negative, positive, neutral, listener, false, false, false);
			runOnUIThread(r);
		}
		return id;
	}

	/**
	 * Same as the tagged showAlert, except that isBackKeyActive alone decides whether the back key
	 * may close the alert.
	 */
	public static int showAlertPrev(String title, String msg, String negative, String positive, String neutral, int tag, boolean isBackKeyActive) {
		View view = ScreenManager.getContentView();
		int id = -1;
		if (view != null) {
			id = getAlertDialogId();
			AlertListener listener = new AlertListener(tag);
			Runnable r = new AlertRunner(view.getContext(), id, title, msg, negative, positive, neutral, listener, false, true, isBackKeyActive);
			runOnUIThread(r);
		}
		return id;
	}

	/**
	 * The argument is the id returned by showAlert or showAlertPrev, not the tag given to
	 * AlertListener. Unknown ids are ignored. Like showing, it runs on the UI thread, so an alert
	 * still queued there is shown first and then found.
	 */
	public static void dismissAlert(final int id) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				synchronized (dialogs) {
					DialogInterface dialog = dialogs.get(id);
					if (dialog != null)
						dialog.dismiss();
					dialogs.delete(id);
				}
			}
		});
	}
	@SuppressWarnings({ "null", "deprecation", "unused" })
	public static boolean isClipPathAPI() {
		// Probes clipPath on an unattached Canvas using a 100x100 rounded rectangle with radius
		// 10, and returns true if it succeeds. On UnsupportedOperationException, devices below
		// Honeycomb return false, while later ones switch a fresh View to software layering and
		// retry.
		Canvas canvas = new Canvas();
		float width = 100.0f;
		float height = 100.0f;
		int rx = 10;
		int ry = 10;
		Activity activity = ScreenManager.getStaticActivity();
		View view = new View(activity);
		
		Path hwClip = new Path();
		hwClip.addRoundRect(new RectF(0, 0, width, height), rx, ry, Path.Direction.CW);
		hwClip.close();
		
		try {
			canvas.clipPath(hwClip);
		} catch (UnsupportedOperationException uoe) {
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Logger.i(TAG, "isClipPathAPI clipPath UnsupportedOperationException ==> return false **********************");
				return false;
			} 
			
			// LAYER_TYPE_SOFTWARE and setLayerType are looked up by reflection. Any Throwable from
			// the lookup, the invoke or the second clipPath yields false.
			try {
				// SOFTWARE 모드로 재설정한다
				Field field = view.getClass().getField("LAYER_TYPE_SOFTWARE");	// 소프트웨어 설정값 가져오기
				int softWareValue = field.getInt(view);

				Method setMethod = view.getClass().getMethod("setLayerType", new Class[]{int.class, Paint.class});	// 메소드 가져오기
				setMethod.invoke(view, new Object[]{softWareValue, null});					// 소프트웨어 모드로 재설정

				canvas.clipPath(hwClip);
			} catch (Throwable e) {
				Logger.i(TAG, "isClipPathAPI Last clipPath Exception");
				return false;
			}			
		}
		
		return true;
	}

	/**
	 * On the main thread r runs at once, so the dialog is shown and registered before showAlert
	 * returns. Otherwise r is handed to ScreenManager.runOnUiThread and this method returns
	 * immediately.
	 */
	private static void runOnUIThread(Runnable r) {
		if (isUIThread()) {
			r.run();
		} else {
			ScreenManager.runOnUiThread(r);
		}
		
	}
	
	public static Typeface getAssetFont(String name) {
		// A null or empty name, or any exception from Typeface creation, gives null, so callers
		// must handle a null font.
		Typeface font = null;
		if (name != null && name.length() > 0) {
			AssetManager am = ScreenManager.getAssetManager();
			try {
				font = Typeface.createFromAsset(am, name);
			} catch (Exception e) {
			}
		}
		return font;
	}

	/**
	 * flag is passed as the Typeface style, e.g. Typeface.BOLD; the null rules match getAssetFont.
	 */
	public static Typeface getFont(String name, int flag) {
		Typeface font = null;
		if (name != null && name.length() > 0) {
			try {
				font = Typeface.create(name, flag);
			} catch (Exception e) {
			}
		}
		return font;
	}
	
	public static Typeface getFontFile(String path) {
		Typeface font = null;
		// Loads from a filesystem path, with the same null rules as getAssetFont.
		if (path != null && path.length() > 0) {
			try {
				font = Typeface.createFromFile(path);
			} catch (Exception e) {
			}
		}
		return font;
	}

	public static boolean isUIThread() {
		// Compares the main Looper's thread with the current thread; runOnUIThread uses the result
		// to choose between running inline and handing off.
		Looper uiLooper = Looper.getMainLooper();
		Thread uiThread = uiLooper.getThread();
		Thread thisThread = Thread.currentThread();
		return (uiThread.equals(thisThread));
	}
	
	/**
	 * Fills the engine array named variableName with one row per ringtone of the chosen kind and
	 * returns the row count, which is 0 when nothing could be read. Codes 0 to 5 and 9 select
	 * notification, alarm, ringtone, pairwise unions of these, or all kinds; any other code falls
	 * back to notification.
	 */
	public static int setRingtoneListArray(String variableName, int ringtoneType) {
		ScreenManager smanager = ScreenManager.getInstance();
		if(smanager == null){
			return 0;
		}
		
		int totalListCount = 0;
		// The array is cleared before the context check, so a later early return still leaves it
		// empty. A missing ScreenManager returns before the array is touched.
		smanager.clearCommonArrayVar(variableName);
		
		Context context = smanager.getContext();
		if (context == null)
			return 0;
		
		RingtoneManager manager = new RingtoneManager(context);
		switch(ringtoneType){
		case 0:// 알림음(기본)
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 1:
			manager.setType(RingtoneManager.TYPE_ALARM);
			break;
		case 2:
			manager.setType(RingtoneManager.TYPE_RINGTONE);
			break;
		case 3:
			manager.setType(RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
			break;
		case 4:
			manager.setType(RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 5:
			manager.setType(RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM);
			break;
		case 9:
			manager.setType(RingtoneManager.TYPE_ALL);
			break;
		default:
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			break;
		}
		
		Cursor cursor = manager.getCursor();
		if (cursor == null) return 0;

		int id;
		String title;
		if (cursor.moveToFirst()) {
			do {
				Uri uri = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX));
				
				// Column 0 holds the cursor position, e.g. "2" for the third row. With code 0 this
				// is the same index playNotification accepts.
				id = cursor.getPosition();
				title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
				
				smanager.setCommonArrayVar(variableName, totalListCount,0, String.valueOf(id));
				// String.valueOf on a null title stores the four-letter text "null".
				smanager.setCommonArrayVar(variableName, totalListCount,1, String.valueOf(title));
			
				totalListCount++;
			} while(cursor.moveToNext());	
		}
		cursor.close();
		
		return totalListCount;
	}
	
	/**
	 * Looks up the nPosition-th notification sound and plays it once on the notification stream.
	 * When that lookup gives a null URI, the system default notification sound is used instead.
	 * Setup failures are only logged.
	 */
	public static void playNotification(int nPosition, Context context) {
		if (context == null) return;

		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		// getRingtoneUri reads the manager's cursor, which only getCursor() opens.
		manager.getCursor();
		Uri uri = manager.getRingtoneUri(nPosition);
		if (uri == null)
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		if (uri != null) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(context, uri);
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
				Logger.e(TAG, "", e);
			} catch (SecurityException e) {
				Logger.e(TAG, "", e);
			} catch (IllegalStateException e) {
				Logger.e(TAG, "", e);
			} catch (IOException e) {
				Logger.e(TAG, "", e);
			}
		}
	}
	
	public static void playVibration(Context context) {
		if (context == null) return;
		Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Vibrates for a fixed 1000 ms.
		vib.vibrate(1000);
	}
	
	/**
	 * Plays a screen transition named by type. A new OSViewAnimationListener first puts capture
	 * views of tempVG (outgoing) and mainWindow (incoming) inside viewGroup. PUSH, MOVEIN and
	 * REVEAL behave the same: direction decides where the views slide. The listener is attached
	 * only to the incoming animation, so its end removes both capture views.
	 */
	public static void startAnimation(ViewGroup viewGroup, String type, int duration, String direction, ViewGroup mainWindow, ViewGroup tempVG) {
		boolean found = true;
		boolean done = true;
		boolean fadeIn = false;
		AnimationSet anim = new AnimationSet(true);

		// Clearing the previous transition first keeps its capture views from staying stacked in
		// the panel when calls overlap.
		if(m_CaptureViewListener != null)
			m_CaptureViewListener.clearCaptureView();
		m_CaptureViewListener = new OSViewAnimationListener(viewGroup, tempVG, mainWindow);
		
		if(type.equalsIgnoreCase("PUSH") || type.equalsIgnoreCase("MOVEIN") || type.equalsIgnoreCase("REVEAL")){
			
			AnimationSet animSet_Out = new AnimationSet(true);
			AnimationSet animSet_In = new AnimationSet(true);

			// 트랜지션이 시작될 창의 애니메이션을 설정
			if (direction.equalsIgnoreCase("FROMTOP")){

				// Offsets are fractions of each view's own size. For FROMTOP, the outgoing capture
				// rises one full height (Y 0 to -1) while fading, and the incoming one slides from
				// one height below (Y 1) to 0.
				TranslateAnimation anim_From = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
				anim_From.setDuration(duration);
				animSet_Out.addAnimation(anim_From);

				AlphaAnimation alphaAniOut = new AlphaAnimation(1.0f, 0.0f);
				alphaAniOut.setDuration(duration);
				animSet_Out.addAnimation(alphaAniOut);
				
				// reveal에서 다음 화면이 보일 창을 위로 올리는 애니메이션 동작
				TranslateAnimation anim_To = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				anim_To.setDuration(duration);
				anim_To.setAnimationListener(m_CaptureViewListener);

				animSet_In.addAnimation(anim_To);
				
			} else if (direction.equalsIgnoreCase("FROMBOTTOM")) {
				
				// FROMBOTTOM mirrors FROMTOP: the outgoing capture drops to Y 1, and the incoming
				// one arrives from Y -1.
				TranslateAnimation anim_From = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
				anim_From.setDuration(duration);
				animSet_Out.addAnimation(anim_From);

				AlphaAnimation alphaAniOut = new AlphaAnimation(1.0f, 0.0f);
				alphaAniOut.setDuration(duration);
				animSet_Out.addAnimation(alphaAniOut);
				
				// reveal에서 다음 화면이 보일 창을 아래로 내리는 애니메이션 동작
				TranslateAnimation anim_To = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				anim_To.setDuration(duration);
				anim_To.setAnimationListener(m_CaptureViewListener);

				animSet_In.addAnimation(anim_To);
				
			} else if (direction.equalsIgnoreCase("FROMLEFT")) {		// 오른쪽으로 이동

				// reveal에서 트랜지션이 시작된 창을 오른쪽으로 이동 애니메이션 동작
				TranslateAnimation anim_From = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				// The outgoing capture moves right one full width (X 0 to 1) while fading, and the
				// incoming one enters from one width to the left (X -1).
				anim_From.setDuration(duration);
				animSet_Out.addAnimation(anim_From);

				AlphaAnimation alphaAniOut = new AlphaAnimation(1.0f, 0.0f);
				alphaAniOut.setDuration(duration);
				animSet_Out.addAnimation(alphaAniOut);
				
				TranslateAnimation anim_To = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				anim_To.setDuration(duration);
				anim_To.setAnimationListener(m_CaptureViewListener);

				animSet_In.addAnimation(anim_To);
				
			} else if (direction.equalsIgnoreCase("FROMRIGHT")) {		// 왼쪽으로 이동

				// reveal에서 트랜지션이 시작된 창을 왼쪽으로 이동 애니메이션 동작
				TranslateAnimation anim_From = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				// The outgoing capture moves left one full width (X 0 to -1) while fading, and the
				// incoming one enters from one width to the right (X 1).
				anim_From.setDuration(duration);
				animSet_Out.addAnimation(anim_From);

				AlphaAnimation alphaAniOut = new AlphaAnimation(1.0f, 0.0f);
				alphaAniOut.setDuration(duration);
				animSet_Out.addAnimation(alphaAniOut);
				
				TranslateAnimation anim_To = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				anim_To.setDuration(duration);
				anim_To.setAnimationListener(m_CaptureViewListener);

				animSet_In.addAnimation(anim_To);
				
			} else
				done = false;

			// An unrecognized direction starts no animation and removes the capture views at once.
			if ( done ) {
				m_CaptureViewListener.startOldAnimation(animSet_Out);
				m_CaptureViewListener.startNewAnimation(animSet_In);
			} else {
				m_CaptureViewListener.clearCaptureView();
			}

			// These types never reach viewGroup.startAnimation at the end; only the capture views
			// move.
			return;
		}

		// 3D 효과
		else if (type.equalsIgnoreCase("FROMLEFT")) {
			// Rotate 3D effect
			float centerX = viewGroup.getWidth() / 2.0f;
			// The flip pivots on viewGroup's centre, e.g. (240, 400) for a 480x800 group. Unlike
			// the slide types, it animates viewGroup itself through the final startAnimation call.
			float centerY = viewGroup.getHeight() / 2.0f;

			// 트랜지션이 시작될 창의 애니메이션을 설정
			OSFlipAnimation rotation = new OSFlipAnimation(true, centerX, centerY, m_CaptureViewListener);
			rotation.setDuration(duration);
			rotation.setAnimationListener(m_CaptureViewListener);

			anim.addAnimation(rotation);

		} else if (type.equalsIgnoreCase("FROMRIGHT")) {
			// Rotate 3D effect
			float centerX = viewGroup.getWidth() / 2.0f;
			float centerY = viewGroup.getHeight() / 2.0f;

			// Same as FROMLEFT except that false is passed as OSFlipAnimation's first argument.
			OSFlipAnimation rotation = new OSFlipAnimation(false, centerX, centerY, m_CaptureViewListener);
			rotation.setDuration(duration);
			rotation.setAnimationListener(m_CaptureViewListener);

			anim.addAnimation(rotation);

		} else if (type.equalsIgnoreCase("FADE")) {

			// Zero-distance translations keep the two-set structure. The outgoing capture fades
			// from 1 to 0 over the incoming one, which stays fully shown, and the incoming set's
			// listener still removes both at the end.
			AnimationSet animSet_Out = new AnimationSet(true);
			AnimationSet animSet_In = new AnimationSet(true);

			// 트랜지션이 시작될 창의 애니메이션을 설정
			TranslateAnimation anim_From = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			anim_From.setDuration(duration);
			animSet_Out.addAnimation(anim_From);

			AlphaAnimation alphaAniOut = new AlphaAnimation(1.0f, 0.0f);
			alphaAniOut.setDuration(duration);
			animSet_Out.addAnimation(alphaAniOut);
			
			TranslateAnimation anim_To = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			anim_To.setDuration(duration);
			anim_To.setAnimationListener(m_CaptureViewListener);

			animSet_In.addAnimation(anim_To);

			m_CaptureViewListener.startOldAnimation(animSet_Out);
			m_CaptureViewListener.startNewAnimation(animSet_In);

			return;

		} else {
			// Any other type ends up here. Because found is false, the no-effect branch below runs
			// and the capture views are removed immediately.
			found = false;
			fadeIn = true;
		}

		// 아무효과 없음
		if (!found) {
			Animation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			// A zero duration makes the final startAnimation on viewGroup finish at once with no
			// visible change.
			translate.setDuration(0);
			anim.addAnimation(translate);
			m_CaptureViewListener.clearCaptureView();
		} else if ( fadeIn ) {
			Animation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(duration);
			anim.addAnimation(alpha);
			m_CaptureViewListener.clearCaptureView();
		}

		// 트랜지션이 필요없는 창의 애니메이션 설정.
		viewGroup.startAnimation(anim);
	}

	/**
	 * The transition in progress, replaced on each startAnimation call. Because it is static, only
	 * one transition's capture views are tracked at a time.
	 */
	private static OSViewAnimationListener m_CaptureViewListener;

	// 애니메이션생성 처리
	public static void viewExpandAnimation(final ViewGroup view, String direction,
			int duration, int delay, final long listener, boolean reverse) {
		// Grows the view from 100% to 120% about its top-left corner, since no pivot is given.
		// setAnimation only attaches the scale, so it starts once the view is drawn, after the
		// delay offset.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f);
		
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		
		// 애니메이션 완료 이벤트 리스너 설정
		animation.setAnimationListener(new OSAnimationListener(listener));
		
		// 에니메이션 셋팅
		view.setAnimation(animation);
	}

	public static void setClipBoard(String content) {
		
		// Does nothing when no context or clipboard service is available; otherwise it stores
		// content under the label "text".
		Context context = ScreenManager.getStaticContext();
		if (context == null) return;
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) return;
		ClipData data = ClipData.newPlainText("text", content);
		if (data == null)
			return;
		clipboard.setPrimaryClip(data);
		
	}

	public static String getClipBoard() {
		// Returns an empty string rather than null whenever a step is missing. Only the first clip
		// item's text is read, so a first item without text yields "".
		Context context = ScreenManager.getStaticContext();
		if (context == null) return "";
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) return "";
		if (!clipboard.hasPrimaryClip())
			return "";
		ClipData data = clipboard.getPrimaryClip();
		if (data == null) return "";
		ClipData.Item item = data.getItemAt(0);
		if (item == null) return "";
		CharSequence cs = item.getText();
		if (cs == null) return "";
		
		return cs.toString();
	}
	
	public static String getByteString(byte b) {
		// Decodes a single byte with the platform default charset. On Android that charset is
		// UTF-8, so only non-negative byte values map to the matching character.
		byte[] bytes = { b, };
		return new String(bytes);
	}
	
	public native static void onAnimationEnd(long listener);

	/**
	 * Implemented in the engine's native library; AlertListener.onClick is its only caller here.
	 */
	private native static void nativeAlertClicked(int tag, int result);

	public static void logDevice(String tag, String msg) {
		// Calls the native logger only when ScreenManager.isLoadLibrary() is true, because calling
		// a native method whose library is not loaded throws UnsatisfiedLinkError.
		if (!ScreenManager.isLoadLibrary()) return;
		logNativeDevice(tag, msg);
	}
	
	public static native void logNativeDevice(String tag, String msg);
	
}
