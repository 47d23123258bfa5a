package kr.co.belratix.smhplib.jni.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.SparseArray;

import java.io.IOException;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class MediaUtil {
	private static final String TAG = "MediaUtil";
	private static final boolean DEBUG = false;

	/**
	 * Players are keyed by sound index. Playing the same index again replaces the earlier entry.
	 */
	private static SparseArray<MediaPlayer> mediaPool = new SparseArray<MediaPlayer>();
	
	private MediaUtil() {
	}

	/**
	 * Play notification sound.
	 * 
	 * @param nSound
	 *            Index of the notification ringtone; if none is found the
	 *            system default notification sound is used.
	 * @param lClientDataPointer
	 *            Native client data passed back when playback completes.
	 */
	public static void playNotification(int nSound, final long lClientDataPointer) {
		ScreenManager scrMgr = ScreenManager.getInstance();

		// out of screen manager
		if (scrMgr == null)
			return;

		Context ctx = scrMgr.getContext();

		// activity not created
		if (ctx == null)
			return;

		// get uri of sound name
		RingtoneManager manager = new RingtoneManager(ctx);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);

		// get ringtone uri or default uri
		final int nIndex = nSound;
		// The index selects from notification ringtones only; if it yields no URI, the system
		// default notification sound is used.
		// getRingtoneUri reads the manager's cursor, which only getCursor() opens.
		manager.getCursor();
		Uri sound = manager.getRingtoneUri(nIndex);
		if (null == sound)
			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// nothing to do
		if (sound == null)
			return;

		// make player.
		final MediaPlayer player = new MediaPlayer();
		// Entries leave the pool only in the callbacks.
		mediaPool.put(nSound, player);

		// play ringtone.
		try {
			player.setDataSource(ctx, sound);
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

			// set event handler for every player: it frees the pool entry and the player, and
			// calls the client back only for a non-zero client pointer.
			{
				class Callback implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

					private int nIndex;
					private long lClientDataPointer;
					
					public Callback(int nIndex, long lClientDataPointer) {
						this.nIndex = nIndex;
						this.lClientDataPointer = lClientDataPointer;
					}
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Removed before release so the pool never holds a released player.
						mediaPool.remove(nIndex);
						
						//client callback if needed...
						if (lClientDataPointer != 0) {
							nativeOnCompletion(nIndex, lClientDataPointer);
						}

						mp.release();
					}

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Handled like completion so the native side is notified and the player
						// released either way. Returning true stops MediaPlayer from also calling
						// onCompletion.
						mediaPool.remove(nIndex);
						
						//client callback if needed...
						if (lClientDataPointer != 0) {
							nativeOnCompletion(nIndex, lClientDataPointer);
						}
						
						mp.release();

						return true;
					}
				}//end class
				
				final Callback callback = new Callback(nIndex, lClientDataPointer);

				player.setOnCompletionListener(callback);
				player.setOnErrorListener(callback);
			}

			// prepare is synchronous, so a slow or unreadable source blocks the caller or lands in
			// the catches below.
			player.prepare();
			player.start();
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

	public static void playVibration() {
		// Vibrates once for 1000 ms.
		Vibrator vibrator = (Vibrator) ScreenManager.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);

		return;
	}

	// Implemented in native code.
	private static native void nativeOnCompletion(int index, long lClientDataPointer);
}
