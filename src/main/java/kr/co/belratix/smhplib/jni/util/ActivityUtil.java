/*
 * Starts VideoPlayActivity from the screen manager's current activity and passes the URL in the
 * "videourl" extra. It returns false and starts nothing when the URL is null or empty, or when no
 * ScreenManager instance or activity is available.
 */
package kr.co.belratix.smhplib.jni.util;

import android.app.Activity;
import android.content.Intent;

import kr.co.belratix.smhplib.jni.activity.VideoPlayActivity;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class ActivityUtil {
    // Static
    private static final String TAG = ActivityUtil.class.getSimpleName();
    private static final boolean DEBUG = false;

    private ActivityUtil() {}

    public static boolean startVideoPlay(String videourl) {
        if (videourl == null || videourl.length() <= 0) return false;

        ScreenManager sm = ScreenManager.getInstance();
        if (sm == null) return false;

        Activity activity = sm.getActivity();
        if (activity == null) return false;

        // The intent is fired through the activity's startActivity, so the new screen joins that
        // activity's task and needs no new-task flag.
        Intent intent = new Intent(activity.getApplication(), VideoPlayActivity.class);
        intent.putExtra("videourl", videourl);

        activity.startActivity(intent);
        return true;
    }
}
