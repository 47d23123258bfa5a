/*
 * Listens for connectivity-change broadcasts and, when one reports that no network is available,
 * asks the shared screen manager to drop its network connection; other actions are only logged.
 */
package kr.co.belratix.smhplib.jni.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class ConnectionBroadcastReceiver extends BroadcastReceiver 
{
	private static final String TAG = "ConnectionBroadcastReceiver";
	private static final boolean DEBUG = false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		Log.d(TAG, action);
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) 
		{
			// EXTRA_NO_CONNECTIVITY defaults to false, so an intent that lacks it never triggers a
			// disconnect.
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
			{
				ScreenManager manager = ScreenManager.getInstance();
				if (manager != null) manager.disconnectNetwork();
			}
        }
	}

}
