// Stand-in for the KakaoTalk link SDK's KakaoLink (the KakaoTalk messaging app's link library),
// which is not available here. It does what the link does on a device: builds an ACTION_VIEW
// intent on a kakaolink://send URI carrying the given fields and starts it with the activity;
// whether it can be sent depends on an installed app taking that intent.
package kr.co.belratix.smhplib.jni.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class KakaoLink {
	private static final String LINK_URI = "kakaolink://send";
	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Activity activity) {
		return new KakaoLink(activity);
	}

	/**
	 * True when an app on the device takes the link's ACTION_VIEW intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_URI));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String linkId, String appId, String appVer,
			String execParam, String msg, String encoding) {
		activity.startActivity(makeIntent(linkId, appId, appVer, execParam, msg, encoding, null));
	}

	public void openKakaoAppLink(Activity activity, String linkId, String appId, String appVer,
			String execParam, String msg, String encoding, ArrayList<Map<String, String>> metaInfo) {
		activity.startActivity(makeIntent(linkId, appId, appVer, execParam, msg, encoding, metaInfo));
	}

	/**
	 * Every non-null field goes into the URI's query, URL-encoded with the given encoding; the
	 * meta info list goes in as one JSON array of objects.
	 */
	private static Intent makeIntent(String linkId, String appId, String appVer, String execParam,
			String msg, String encoding, ArrayList<Map<String, String>> metaInfo) {
		StringBuilder uri = new StringBuilder(LINK_URI);
		char sep = '?';
		String[][] fields = { { "linkid", linkId }, { "appid", appId }, { "appver", appVer },
				{ "execparam", execParam }, { "msg", msg }, { "encoding", encoding } };
		for (String[] field : fields) {
			if (field[1] != null) {
				uri.append(sep).append(field[0]).append('=').append(encode(field[1], encoding));
				sep = '&';
			}
		}
		if (metaInfo != null) {
			JSONArray array = new JSONArray();
			for (Map<String, String> meta : metaInfo) {
				array.put(new JSONObject(meta));
			}
			uri.append(sep).append("metainfo=").append(encode(array.toString(), encoding));
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
	}

	private static String encode(String value, String encoding) {
		try {
			return URLEncoder.encode(value, encoding == null ? "UTF-8" : encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding: " + encoding, e);
		}
	}
}
