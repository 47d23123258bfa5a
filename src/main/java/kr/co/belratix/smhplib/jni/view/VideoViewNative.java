/*
 * A VideoView that reports playback events to native code through a pointer. The constructor
 * registers the view for prepared, completion and error callbacks, and each one is forwarded only
 * while the pointer is nonzero. SetFullMode sets the host Activity's orientation and, through
 * m_bFullMode, makes onMeasure fill the screen below the status bar. Outside full mode, onMeasure
 * uses the size from SetVideoSize. SetFullMode and stop need the context to be an Activity.
 */
package kr.co.belratix.smhplib.jni.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;

public class VideoViewNative extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener
{
	private static final String TAG = "VideoViewNative";
	private static final boolean DEBUG = false;
	private Context context = null;
	/**
	 * Native peer address. Callbacks reach native code only while it is nonzero.
	 */
	public long m_lNativePointer;
	public boolean m_bFullMode = false;
	/**
	 * Fixed size set by SetVideoSize. onMeasure uses it outside full mode when both values are
	 * positive.
	 */
	private int m_iOldWidth = 0;
	private int m_iOldHeight = 0;
	
	public VideoViewNative(Context context, long pointer){
		super(context);
		this.m_lNativePointer=pointer;
        setTag(this.m_lNativePointer);
        this.context=context;
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
	}

	/**
	 * true attaches a new MediaController. false removes it and adds a touch listener that sends
	 * each ACTION_DOWN to native code through OnClicked.
	 */
	public void SetMediaController(boolean bSet)
	{
		Logger.i(TAG, "SetMediaController set [" + bSet + "]");
		if(bSet == true){
			MediaController mediaController = new MediaController(context);
			setMediaController(mediaController);
		}else{
			setMediaController(null);
			
			this.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int touch = event.getAction();
					Logger.i(TAG, "SetMediaController Touch [" + touch + "]");
					if(touch == MotionEvent.ACTION_DOWN)
					{
						Logger.i(TAG, "SetMediaController TouchUp");

						OnClicked(m_lNativePointer);
					}
					// Returning false lets the event go on to the view's normal touch handling.
					return false;
				}
			});
		}
	}
	
	public void SetFullMode(boolean bFull)
	{
		m_bFullMode = bFull;
		// This cast throws if the context is not an Activity; the null check only covers a null
		// context.
		Activity activity = (Activity)context;
		if(null == activity)return;

		Logger.i(TAG, "setFullMode Call Success **************************");
		if(true==m_bFullMode)
		{
        	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public void SetVideoSize(int iWidth, int iHeight)
	{
		m_iOldWidth = iWidth;
		m_iOldHeight = iHeight;
	}
	
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
	{
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Logger.i(TAG, "onMeasure width[" + widthMeasureSpec + "] height[" +heightMeasureSpec + "]");
		Logger.i(TAG, "onMeasure1 width[" + m_iOldWidth + "] height[" +m_iOldHeight + "]");
		
		if(m_bFullMode == false){
			// Example: after SetVideoSize(640, 360) the view measures 640 by 360, whatever the
			// specs say. If either value is 0, normal VideoView measuring applies.
			if(m_iOldWidth > 0 && m_iOldHeight > 0){
				setMeasuredDimension(m_iOldWidth, m_iOldHeight);
				return;
			}
			else 
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			return;
		}
		
		// Full mode: fill the screen below the status bar
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();
		Point size = new Point();
		defaultDisplay.getSize(size);
		
		int iStatusHeight = ScreenManager.getStatusBarHeight();
		
		// Example: a 1080 by 1920 display with a 63-pixel status bar gives 1080 by 1857.
		setMeasuredDimension(size.x, size.y - iStatusHeight);
	}

	public void onCompletion(MediaPlayer mediaPlayer)
	{
		if(0 != m_lNativePointer)
		{
			nativeOnCompletion(m_lNativePointer);
		}
	}
	
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		if(0 != m_lNativePointer)
		{
			nativeOnError(m_lNativePointer);
		}
		// Returning false tells the player the error was not handled here.
		return false;
	}

	public void onPrepared(MediaPlayer player)
	{
		Logger.i(TAG, "onPrepared Call Success " + player );
		if(0 != m_lNativePointer)
		{
			nativeOnPrePared(m_lNativePointer);
		}
	}
	
	public void play(String path)
	{
		// Playback starts right after the URI is set. onPrepared fires later, when the player is
		// ready.
		setVideoURI(Uri.parse(path));
		start();
	}
	
	public boolean isPlay() { return isPlaying(); }
	
	public void stop()
	{
		Logger.i(TAG, "stop Call Success");
		Activity activity = (Activity)context;

		// Only the orientation is reset. m_bFullMode stays true, so onMeasure keeps the
		// full-screen size until SetFullMode(false).
		if(m_bFullMode)
		{
			Logger.i(TAG, "stop Call Success **************************");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		stopPlayback();
	}
	
    public String getDescription()
    {
		if (m_lNativePointer == 0)
		{
			return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), "null");
		}
		else
		{
			return String.format("%s[%d:%d:%d:%d]-%s", StringUtil.getSimpleClassName(getClass()), getLeft(), getTop(), getWidth(), getHeight(), nativeGetDescription(m_lNativePointer));
		}
	}

    private native void nativeOnCompletion(long pointer);
	private native void nativeOnError(long pointer);
	private native void nativeOnPrePared(long pointer);
    private native String nativeGetDescription(long pointer);	
	public native void OnClicked(long pointer);
}
