/*
 * Plays a video whose address comes in the "videourl" intent extra, inside the layout and
 * VideoView that the ScreenManager singleton names. A loading dialog is shown first. When the
 * player reports it is prepared, the dialog is closed and playback starts. When playback
 * completes, the activity stops the video and leaves through onBackPressed. A one-shot timer fires
 * after seven seconds and posts an empty task to the UI thread.
 */
package kr.co.belratix.smhplib.jni.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class VideoPlayActivity extends Activity {

	private VideoView vv;
	private ProgressDialog dialog;
	/**
	 * Ids for showDialog. onCreateDialog builds a ProgressDialog for each, and onCreate uses
	 * DIALOG2_KEY, the version without a title.
	 */
	private static final int DIALOG1_KEY = 0;
	private static final int DIALOG2_KEY = 1;
	private MediaController mc;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager screenManager = ScreenManager.getInstance();
		setContentView(screenManager.GetVideoPlayerID());
		// showDialog calls onCreateDialog, which assigns the dialog field. This must happen before
		// onPrepared can cancel that dialog.
		showDialog(DIALOG2_KEY);
		vv = (VideoView)findViewById(screenManager.GetVideoID());
		mc=new MediaController(this);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("videourl");
		// A null or empty extra falls back to the fixed default URL.
		if(url == null || url.isEmpty()){
			Log.i("SMHP","URL Nothing Setting DefaultURL");
			url = "rtsp://media.example:554/sample/p1.mp4";
		}
		Log.i("SMHP",String.format("play url : %s",url));
		Uri mp4uri = Uri.parse(url);
		vv.setMediaController(mc);
		vv.setVideoURI(mp4uri);
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
	     {
	         // Preparation finishes asynchronously, so closing the dialog and starting playback
	         // wait for this callback.
	         public void onPrepared(MediaPlayer mp) 
	         {
	            // Close the progress bar and play the video
	        	dialog.cancel();
	        	vv.start();
	         }
	     }); 
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				vv.stopPlayback();
				// Without an override, onBackPressed finishes the activity and returns to the
				// previous screen.
				onBackPressed();
				
			}
		});
		TimerTask mTask = new TimerTask() { 

			public void run() { 
			    runOnUiThread(new Runnable() { 				     
			    	@Override 
			        public void run() { 
			    	} 
			    }); 
			} 
		}; 
		Timer timer = new Timer(); 
		// Runs once on the Timer's own thread after 7000 ms.
		timer.schedule(mTask, 7000); 
	}
	
    /**
     * Returns null for any id other than the two keys.
     */
    protected Dialog onCreateDialog(int id) 
    {
        switch(id)
        {
            case DIALOG1_KEY: 
            {
                dialog = new ProgressDialog(VideoPlayActivity.this);
                dialog.setTitle("Indeterminate");
                dialog.setMessage("loading...");
                dialog.setIndeterminate(true);
                return dialog;
            }
            case DIALOG2_KEY: 
            {
                dialog = new ProgressDialog(VideoPlayActivity.this);
                dialog.setMessage("loading...");
                dialog.setIndeterminate(true);
                return dialog;
            }
        }
        return null;
    }
    
    
    
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}		
}
