/*
 * Receives each broadcast, retargets the intent at FCMService in this app's package, starts that
 * service while a wake lock is held, and then sets the result code to RESULT_OK.
 */
package kr.co.belratix.smhplib.jni.sm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class FCMBroadcastReceiver extends WakefulBroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
      Log.i("TEST", "FCMBroadcastReceiver onReceive " + context);
      startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), FCMService.class.getName()))));
      setResultCode(Activity.RESULT_OK);
    }
}
