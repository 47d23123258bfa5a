/*
 * Tests WebViewNative placed under a root layout tagged 0x400, driven both through ViewUtil by its
 * tag and by direct calls. Results are read from ShadowWebView, from the activities the app
 * starts, and from TestApp's engine log. placeWebView builds the web view as an anonymous subclass
 * that records each postUrl in posted before passing it on, because the sandbox's web view keeps
 * no record of posts. The tests cover GET and POST loads, address rewriting for files, PDFs and
 * videos, intent links, and the callbacks the engine receives.
 */
package kr.co.belratix.smhplib.jni.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.telvetro.funmoney.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;

/** The engine's web view, placed as the engine does it and driven through ViewUtil by its tag. */
@RunWith(RobolectricTestRunner.class)
public class WebViewNativeTest {
	private Activity activity;
	private RelativeLayoutEx root;
	private WebViewNative web;
	private ShadowWebView shadow;
	/**
	 * Each entry is the posted address and its body, joined by a space.
	 */
	private final List<String> posted = new ArrayList<>();

	@Before
	public void placeWebView() {
		activity = TestApp.launch();
		root = new RelativeLayoutEx(activity, 0x400);
		ViewUtil.setLayoutParams(root, 0, 0, 320, 400);
		ScreenManager.getContentView().addView(root);
		// the web view as the engine makes it; it only notes what is posted, which the sandbox's web view drops
		web = new WebViewNative(activity, 0x401) {
			@Override
			public void postUrl(String url, byte[] data) {
				// The body bytes are turned back into text with the platform's default charset.
				posted.add(url + " " + new String(data));
				super.postUrl(url, data);
			}
		};
		ViewUtil.setLayoutParams(web, 10, 20, 300, 300);
		// Added by the parent's tag, so ViewUtil's tag operations below can find the web view as
		// 0x401.
		ViewUtil.addView(null, 0x400, web);
		TestApp.idle();
		shadow = shadowOf(web);
	}

	@Test
	public void pagesLoadByTagWithGetPostDataReloadAndStop() {
		// Empty post data loads the address with a plain GET.
		ViewUtil.loadUrl(null, 0x401, "http://127.0.0.1:8080/list?page=2", "");
		assertEquals("http://127.0.0.1:8080/list?page=2", shadow.getLastLoadedUrl());
		// Non-empty post data goes through postUrl, which the subclass records.
		ViewUtil.loadUrl(null, 0x401, "http://127.0.0.1:8080/login", "id=u1&pw=secret");
		assertEquals("[http://127.0.0.1:8080/login id=u1&pw=secret]", posted.toString());
		ViewUtil.loadDataWithBaseURL(null, 0x401, "<p>hello</p>", "text/html", "UTF-8");
		ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
		assertEquals("<p>hello</p> text/html UTF-8", data.data + " " + data.mimeType + " " + data.encoding);
		ViewUtil.stopLoading(null, 0x401);
		ViewUtil.reload(null, 0x401);
		// stopLoading then reload counts exactly one reload.
		assertEquals(1, shadow.getReloadInvocations());

		// a tag that isn't there, or isn't a web view, is passed over
		ViewUtil.loadUrl(null, 0x999, "http://127.0.0.1:8080/x", "");
		ViewUtil.loadUrl(null, 0x400, "http://127.0.0.1:8080/x", "");
		// The last loaded address is still the GET from the start, so neither the unknown tag
		// 0x999 nor the root layout 0x400 loaded anything.
		assertEquals("http://127.0.0.1:8080/list?page=2", shadow.getLastLoadedUrl());
	}

	@Test
	public void securePagesLoadNoInsecureContent() {
		// Mixed content is never allowed in the web view's settings.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
	}

	@Test
	public void fileQueryPdfAndVideoLinksAreRewrittenAndThePageCanReadTheQuery() throws Exception {
		web.loadUrl("file:///android_asset/html/page%20one.html?user=u1&n=2");
		// For a local asset, the escaped space is decoded and the query is removed before loading.
		assertEquals("file:///android_asset/html/page one.html", shadow.getLastLoadedUrl());
		// the page's script reaches querystring() through "jsinterface": only annotated methods are open to it
		assertSame(web, shadow.getJavascriptInterface("jsinterface"));
		assertTrue(WebViewNative.class.getMethod("querystring").isAnnotationPresent(JavascriptInterface.class));
		// The removed query is kept for querystring to hand to the page.
		assertEquals("user=u1&n=2", web.querystring());
		web.loadUrl("http://127.0.0.1:8080/a.html");
		// Loading an address that is not a file clears the kept query to an empty string.
		assertEquals("", web.querystring());

		web.loadUrl("http://127.0.0.1:8080/doc/terms.pdf");
		// A PDF address is loaded inside a public document viewer, with the whole original address
		// form-encoded as the url parameter.
		assertEquals("http://docs.google.com/viewer?embedded=true&url=http%3A%2F%2F127.0.0.1%3A8080%2Fdoc%2Fterms.pdf",
				shadow.getLastLoadedUrl());
		// the document's own query stays in its address
		web.loadUrl("http://127.0.0.1:8080/file?id=7&name=terms.pdf");
		assertEquals("http://docs.google.com/viewer?embedded=true&url=http%3A%2F%2F127.0.0.1%3A8080%2Ffile%3Fid%3D7%26name%3Dterms.pdf",
				shadow.getLastLoadedUrl());

		web.loadUrl("http://127.0.0.1:8080/clip.mp4");
		Intent video = shadowOf(activity).getNextStartedActivity();
		// A video address opens an external viewer intent with the video/mp4 type instead of
		// loading in the page.
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8080/clip.mp4 video/mp4",
				video.getAction() + " " + video.getData() + " " + video.getType());
		TestApp.idle(); // no outside player is running, so the engine gets its web view back
		assertTrue(TestApp.engineLog().contains("returnWebView ptr=0x401"));

	}

	@Test
	public void anOutsidePlayerKeepsTheEngineOnItUntilItCloses() {
		// Android lists only the app's own task, with the player started from it on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(activity, activity.getClass());
		task.topActivity = new ComponentName("com.sec.android.app.videoplayer", "com.sec.android.app.videoplayer.Player");
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		web.loadUrl("http://127.0.0.1:8080/clip.mp4");
		TestApp.idle();
		// While another app's activity is on top of the app's own task, the engine is told only
		// that the player was launched.
		assertEquals("[luanchMoviePlayer ptr=0x401]", playerLines().toString());
		task.topActivity = task.baseActivity; // the player is closed
		// One second of looper time is enough for the web view to see its own activity on top
		// again and give the engine its web view back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[luanchMoviePlayer ptr=0x401, returnWebView ptr=0x401]", playerLines().toString());
	}

	@Test
	public void navigationAsksTheEngineAlertsGoToItAndIntentLinksStartTheirApp() {
		WebViewClient client = shadow.getWebViewClient();
		// The client asks the engine, whose log shows true, and then loads the address itself,
		// returning true so the web view does not load it too.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/next.html"));
		assertEquals("http://127.0.0.1:8080/next.html", shadow.getLastLoadedUrl());
		// the engine shows the alert, and the page's script goes on
		List<Boolean> answers = new ArrayList<>();
		assertTrue(shadow.getWebChromeClient().onJsAlert(web, "http://127.0.0.1:8080/next.html", "saved",
				new JsResult(result -> answers.add(result.getResult()))));
		assertEquals("[true]", answers.toString());

		ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("scan");
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers an app whose filter accepts browsable VIEW links with the scan scheme.
		pm.addIntentFilterForActivity(scanner, filter);
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://code/1#Intent;scheme=scan;package=com.example.scanner;end"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("scan://code/1 com.example.scanner", started.getData() + " " + started.getPackage());
		// no app for the link: its store page instead
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=nopay;package=com.example.nopay;end"));
		// When no app accepts the link, the store page for its package is opened instead.
		assertEquals("market://details?id=com.example.nopay", shadowOf(activity).getNextStartedActivity().getDataString());

		List<String> lines = new ArrayList<>(TestApp.engineLog());
		lines.removeIf(line -> !line.contains("ptr=0x401"));
		// Only the plain navigation and the alert reach the engine for this view; the intent links
		// log nothing under its tag.
		assertEquals(java.util.Arrays.asList(
				"shouldStartLoad ptr=0x401 http://127.0.0.1:8080/next.html true",
				"runJavaScriptAlertPanelWithMessage ptr=0x401 saved"), lines);
	}

	private static List<String> playerLines() {
		List<String> lines = new ArrayList<>(TestApp.engineLog());
		// Keeps only the player-launch and web-view-return lines, in their logged order.
		lines.removeIf(line -> !line.startsWith("luanchMoviePlayer") && !line.startsWith("returnWebView"));
		return lines;
	}
}
