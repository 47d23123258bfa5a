/*
 * Forwards calls to KakaoLink using the Activity held by the ScreenManager singleton. Each method
 * returns false when there is no ScreenManager instance or no Activity. The two open methods also
 * return false when isAvailableIntent reports false; otherwise they call KakaoLink with the fixed
 * charset "UTF-8" and return true.
 */
package kr.co.belratix.smhplib.jni.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class KaKaoUtil {
	public static boolean isAvailableIntent() {
		ScreenManager scrMgr = ScreenManager.getInstance();

		if (null == scrMgr)
			return false;

		Activity activity = scrMgr.getActivity();

		if (null == activity)
			return false;

		KakaoLink kakaoLink = KakaoLink.getLink(activity);

		return kakaoLink.isAvailableIntent();
	}

	public static boolean openKakaoLink(String linkId, String appId,
			String appVer, String execparam, String msg) {

		ScreenManager scrMgr = ScreenManager.getInstance();

		if (null == scrMgr)
			return false;

		Activity activity = scrMgr.getActivity();

		if (null == activity)
			return false;

		KakaoLink kakaoLink = KakaoLink.getLink(activity);
        if (kakaoLink.isAvailableIntent() == false)
            return false;

		// A true result reports that this call was made, not how it turned out.
		kakaoLink.openKakaoLink(activity, linkId, appId, appVer, execparam,
				msg, "UTF-8");

		return true;
	}
	
	public static boolean openKakaoAppLink(String linkId, String appId, 
			String appVer, String execparam, String msg, ArrayList<Map<String, String>> metaInfo) {
		
		ScreenManager scrMgr = ScreenManager.getInstance();

		if (null == scrMgr)
			return false;

		Activity activity = scrMgr.getActivity();

		if (null == activity)
			return false;

		KakaoLink kakaoLink = KakaoLink.getLink(activity);
		
        if (kakaoLink.isAvailableIntent() == false)
            return false;

		// Same steps as openKakaoLink, with metaInfo passed through as given.
		kakaoLink.openKakaoAppLink(activity, linkId, appId, appVer, execparam,
				msg, "UTF-8", metaInfo);

		return true;
	}
}
