/*
 * Checks that KaKaoUtil reports and opens its links only once an installed activity accepts a VIEW
 * intent for the kakaolink scheme. It also checks that the started intent's query carries the
 * caller's fields in order, followed by a UTF-8 charset and, for app links, the meta list as JSON
 * array text.
 */
package kr.co.belratix.smhplib.jni.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KaKaoUtilTest {
	@Test
	public void linksGoToTheAppThatTakesThemWithEveryField() throws Exception {
		LdccActivity activity = TestApp.launch();
		ArrayList<Map<String, String>> meta = new ArrayList<>();
		// LinkedHashMap keeps os before executeurl, so the JSON text below is predictable.
		meta.add(meta("os", "android", "executeurl", "funmoney://open?product_id=p9"));
		meta.add(meta("os", "ios", "executeurl", "funmoney://open?product_id=p9"));

		// Before any app handles the scheme, all three calls return false and nothing is started.
		assertFalse(KaKaoUtil.isAvailableIntent());
		assertFalse(KaKaoUtil.openKakaoLink("http://localhost/event", "com.telvetro.funmoney", "1.0", "a=1", "hi"));
		assertFalse(KaKaoUtil.openKakaoAppLink("http://localhost/event", "com.telvetro.funmoney", "1.0", "a=1", "hi", meta));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Installs a package with an activity filtered for VIEW on the kakaolink scheme.
		ComponentName talk = AppUtilTest.installApp("com.kakao.talk", AppUtilTest.filter(Intent.ACTION_VIEW, "kakaolink"));
		assertTrue(KaKaoUtil.isAvailableIntent());
		// The ampersand, the percent sign and the Korean text come back intact in the values
		// below, so the fields are encoded into the link.
		assertTrue(KaKaoUtil.openKakaoLink("http://localhost/event", "com.telvetro.funmoney", "1.0", "a=1&b=2", "펀머니 초대 100%"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started intent resolves to the installed component.
		assertEquals(talk, activity.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		// The five arguments come first, then the UTF-8 charset value.
		assertEquals(Arrays.asList("http://localhost/event", "com.telvetro.funmoney", "1.0", "a=1&b=2", "펀머니 초대 100%", "UTF-8"),
				values(intent.getData()));

		assertTrue(KaKaoUtil.openKakaoAppLink("http://localhost/event", "com.telvetro.funmoney", "1.0", "c=3", "hello", meta));
		// The app link adds a seventh value: the meta list as JSON array text.
		assertEquals(Arrays.asList("http://localhost/event", "com.telvetro.funmoney", "1.0", "c=3", "hello", "UTF-8",
				new JSONArray(meta).toString()), values(shadowOf(activity).getNextStartedActivity().getData()));
	}

	/** The values the link carries, in the order the caller handed them on. */
	private static List<String> values(Uri link) {
		// Relies on the names coming back in their order of first appearance in the query. Each
		// name yields its first decoded value, so a repeated name would appear only once.
		return link.getQueryParameterNames().stream().map(link::getQueryParameter).toList();
	}

	private static Map<String, String> meta(String k1, String v1, String k2, String v2) {
		// Insertion order is kept, which fixes the key order in the JSON.
		Map<String, String> map = new LinkedHashMap<>();
		map.put(k1, v1);
		map.put(k2, v2);
		return map;
	}
}
