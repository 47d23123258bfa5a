/*
 * Robolectric tests for AppUtil, ViewUtil and ScreenManager helpers: package facts, opening PDFs
 * and other files through a viewer app, voice recognition, opening links or other apps, and badge
 * broadcasts. Apps on the device are simulated with ShadowPackageManager through installApp and
 * filter. Downloads come from a local HttpServer started by serve and stopped after each test.
 * Download work finishes off the main thread, so await idles the main looper and polls until a
 * started activity or an alert shows up. assertProvides then checks that the content URI given to
 * the viewer serves the downloaded bytes from the app's external Downloads folder.
 */
package kr.co.belratix.smhplib.jni.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;

import com.sun.net.httpserver.HttpServer;
import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Supplier;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

/**
 * Each test launches LdccActivity through TestApp first, because the helpers act on the running
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
	private static final String APP = "com.telvetro.funmoney";
	private static final String OTHER_APP = "com.example.viewer";
	/**
	 * The content URI prefix the app's file provider gives to files in its download folder;
	 * viewers get these instead of file paths.
	 */
	private static final String PROVIDER = "content://com.telvetro.funmoney.fileprovider/download/";
	/**
	 * Set only by serve(), so tests without a download leave it null and stopServer skips it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	@Test
	public void packageFactsInstalledAndRunning() throws Exception {
		LdccActivity activity = TestApp.launch();
		assertEquals("1.0", AppUtil.getVersion());
		// getShortVersion returns an int, 1 here, while getVersion returns the string "1.0".
		assertEquals(1, AppUtil.getShortVersion());
		assertEquals(APP, AppUtil.getPackageName());
		assertEquals("FunMoney", AppUtil.getAppLabel());

		assertTrue(AppUtil.isInstalled(APP));
		assertFalse(AppUtil.isInstalled(OTHER_APP));
		installApp(OTHER_APP, filter(Intent.ACTION_MAIN, null));
		assertTrue(AppUtil.isInstalled(OTHER_APP));
		// The package name check is case-sensitive: "com.example.Viewer" does not match the
		// installed "com.example.viewer".
		assertFalse(AppUtil.isInstalled("com.example.Viewer"));

		// the device lists the app's task with LdccActivity on top; its process is in the foreground
		TestApp.appInFront(true);
		// True only with the right package, the class on top of its task and the app in the
		// foreground.
		assertTrue(AppUtil.isRunning(activity, APP, LdccActivity.class, true));
		assertFalse(AppUtil.isRunning(activity, APP, null, false));
		assertFalse(AppUtil.isRunning(activity, APP, ScreenManager.class, true));
	}

	@Test
	public void openPdfAndFileViewerDownloadOrCopyAndOpenTheFile() throws Exception {
		LdccActivity activity = TestApp.launch();
		String base = serve();

		AppUtil.openPDF(base + "/docs/report.pdf", "");
		// With no app taking a PDF view intent, openPDF shows an alert instead of starting an
		// activity.
		assertEquals("연결 프로그램을 찾을수 없습니다. PDF뷰어를 스토어에서 다운로드 받으시기 바랍니다.", awaitAlert());
		AppUtil.openFileViewer("", "pdf", "/android_asset/test.pdf", true);
		// Without a viewer, openFileViewer starts nothing and shows no alert that the test waits
		// for.
		assertNull(shadowOf(activity).getNextStartedActivity());

		installApp(OTHER_APP, filter(Intent.ACTION_VIEW, "application/pdf"));
		installApp("com.example.sheets", filter(Intent.ACTION_VIEW, "application/vnd.ms-excel"));
		// a download that fails opens nothing: the only viewer started is for report.pdf
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		AppUtil.openPDF("http://127.0.0.1:" + gone.getLocalPort() + "/docs/missing.pdf", "");
		AppUtil.openPDF(base + "/docs/report.pdf", "");
		// await returns the first started activity, so this intent belongs to report.pdf and not
		// to the failed download before it.
		Intent view = awaitStarted(activity);
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.parse(PROVIDER + "report.pdf"), view.getData());
		// The viewer gets read permission on the content URI, since it belongs to another app.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertProvides(activity, view.getData(), "report.pdf", body("/docs/report.pdf"));
		assertNull("no viewer for the failed download", shadowOf(activity).getNextStartedActivity());

		// no .pdf in the URL: the name comes from the response's Content-Disposition
		AppUtil.openPDF(base + "/view.jsp?id=2", null);
		view = awaitStarted(activity);
		assertEquals(Uri.parse(PROVIDER + "statement.pdf"), view.getData());
		// The query string is not part of the path, so the server answered /view.jsp?id=2 with
		// body("/view.jsp").
		assertProvides(activity, view.getData(), "statement.pdf", body("/view.jsp"));

		// Android's own check: a file:// URI handed to another app throws
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		AppUtil.openFileViewer("application/pdf", "pdf", "/android_asset/test.pdf", true);
		view = awaitStarted(activity);
		try (InputStream asset = activity.getAssets().open("test.pdf")) {
			assertProvides(activity, view.getData(), "test.pdf", asset.readAllBytes());
		}

		AppUtil.openFileViewer("application/vnd.ms-excel", "xls", base + "/sheet.jsp?m=3", false);
		view = awaitStarted(activity);
		assertEquals("application/vnd.ms-excel", view.getType());
		// The saved name is the URL's last segment with the given extension in place of .jsp:
		// sheet.jsp with "xls" gives sheet.xls.
		assertProvides(activity, view.getData(), "sheet.xls", body("/sheet.jsp"));
	}

	@Test
	public void headerFileNameIsEmptyWithoutAResponse() {
		// A helper that never read a response gives "", not null.
		assertEquals("", new IOUtil.HttpHeaderHelper().getFileName());
	}

	@Test
	public void voiceRecognitionStartsTheRecognizer() {
		LdccActivity activity = TestApp.launch();

		AppUtil.runVoiceRecognition("fn_voice", "voice_list", "", null, 0);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Integer.MAX_VALUE, started.requestCode);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertEquals(APP, started.intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
		// With an empty prompt, a null language and a max of 0, the intent carries "SPEECH.", the
		// default locale and 5 results.
		assertEquals("SPEECH. " + Locale.getDefault() + " 5", voiceExtras(started.intent));
		assertEquals("fn_voice", ScreenManager.getInstance().m_sVoiceActionName);
		// The action and array names are kept on the ScreenManager instance for the result that
		// comes back later.
		assertEquals("voice_list", ScreenManager.getInstance().m_sVoiceArrayName);

		AppUtil.runVoiceRecognition("fn_voice2", "voice_list2", "금액을 말하세요", "ko_KR", 3);
		// Given values replace the defaults: prompt, "ko_KR" and 3 results.
		assertEquals("금액을 말하세요 ko_KR 3", voiceExtras(shadowOf(activity).getNextStartedActivityForResult().intent));
	}

	private static String voiceExtras(Intent intent) {
		return intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT) + " " + intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE)
				+ " " + intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, -1);
	}

	@Test
	public void openUrlOpensALinkOrAnAppHandingOnParamData() throws Exception {
		LdccActivity activity = TestApp.launch();

		// A URL with a scheme opens as ACTION_VIEW on that URI, with the second argument as the
		// paramData extra.
		assertTrue(ViewUtil.openURL("funmoney://open?user_id=u1", "goods=7"));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("funmoney://open?user_id=u1"), link.getData());
		assertEquals("goods=7", link.getStringExtra("paramData"));
		TestApp.launch(link);
		// Launching with that intent hands paramData to the engine through SethandleOpenURL.
		assertTrue(TestApp.engineLog().contains("SethandleOpenURL goods=7"));

		assertFalse(ViewUtil.canOpenURL(OTHER_APP));
		// A package name that is not installed can neither be checked nor opened, and an empty
		// string fails too; none of them starts an activity.
		assertFalse(ViewUtil.openURL(OTHER_APP, "goods=8"));
		assertFalse(ViewUtil.openURL(""));
		assertNull(shadowOf(activity).getNextStartedActivity());

		ComponentName other = installApp(OTHER_APP, filter(Intent.ACTION_MAIN, null));
		assertTrue(ViewUtil.canOpenURL(OTHER_APP));
		assertTrue(ViewUtil.openURL(OTHER_APP, "goods=8"));
		Intent launch = shadowOf(activity).getNextStartedActivity();
		// Once installed, the same name opens that app's launcher activity, still with paramData.
		assertEquals(other, launch.getComponent());
		assertEquals("goods=8", launch.getStringExtra("paramData"));
	}

	@Test
	public void setBadgeCountBroadcastsTheCount() {
		TestApp.launch();
		ScreenManager.setBadgeCount(4);
		ScreenManager.setBadgeCount(0, RuntimeEnvironment.getApplication());
		// Holds exactly two counts, so a third badge broadcast would overflow the array and fail
		// the test.
		int[] counts = new int[2];
		int n = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (!"android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) continue;
			assertEquals(APP, intent.getStringExtra("badge_count_package_name"));
			assertEquals(LdccActivity.class.getName(), intent.getStringExtra("badge_count_class_name"));
			counts[n++] = intent.getIntExtra("badge_count", -1);
		}
		// Counts arrive in call order, and 0 is sent as a count like any other, not left out.
		assertArrayEquals(new int[] { 4, 0 }, counts);
	}

	/** The device's part: another app with one activity taking the filter. */
	static ComponentName installApp(String pkg, IntentFilter filter) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// The activity is named pkg + ".Main" and is returned so tests can match it against a
		// started intent's component.
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(component);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Launcher activities take MAIN, others VIEW on the given type or scheme, as a DEFAULT category. */
	static IntentFilter filter(String action, String typeOrScheme) throws Exception {
		// typeOrScheme is read only for actions other than MAIN, so MAIN callers pass null.
		IntentFilter filter = new IntentFilter(action);
		if (action.equals(Intent.ACTION_MAIN)) {
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// A value with "/" is taken as a MIME type (addDataType can throw, hence throws
			// Exception), any other value as a scheme.
			if (typeOrScheme.contains("/")) filter.addDataType(typeOrScheme); else filter.addDataScheme(typeOrScheme);
		}
		return filter;
	}

	private static byte[] body(String path) {
		// Starts with a PDF header and includes the path, so each URL path gives different bytes
		// that assertProvides can match.
		return ("%PDF-1.4 body of " + path).getBytes(UTF_8);
	}

	/** A server on 127.0.0.1 answering every path with body(path); /view.jsp names its file. */
	private String serve() throws Exception {
		// Port 0 lets the system pick a free port, which the returned base URL reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/view.jsp")) {
				exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=statement.pdf");
			}
			byte[] body = body(path);
			// Every response is typed application/octet-stream, so the type in the viewer intent
			// comes from the app rather than from the server.
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// The length is sent up front, and the exchange is closed after the body is written so
			// the client sees a complete response.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The provider serves the URI as the downloaded file, which holds what the server sent. */
	private static void assertProvides(LdccActivity activity, Uri uri, String name, byte[] body) throws Exception {
		try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
			// The provider must answer a query for the URI with a row giving display name and
			// size.
			assertTrue(cursor.moveToFirst());
			assertEquals(name, cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			assertEquals(body.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
		}
		// The bytes are compared with the file in the app's external Downloads folder under the
		// same name.
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	private static Intent awaitStarted(LdccActivity activity) throws Exception {
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	private static String awaitAlert() throws Exception {
		return await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A showing ProgressDialog does not count as the alert, so polling goes on past it.
			boolean alert = dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
			return alert ? String.valueOf(shadowOf(dialog).getMessage()) : null;
		});
	}

	/** Idles the main looper until the background download has led to a result (10 s at most). */
	private static <T> T await(Supplier<T> result) throws Exception {
		// Up to 500 rounds of idling, reading and a 20 ms sleep, about 10 s, before failing with
		// "nothing came".
		for (int i = 0; i < 500; i++) {
			TestApp.idle();
			T value = result.get();
			if (value != null) return value;
			Thread.sleep(20);
		}
		throw new AssertionError("nothing came");
	}
}
