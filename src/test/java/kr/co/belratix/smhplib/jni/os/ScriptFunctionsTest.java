/*
 * Calls the script functions the way the engine does. launch() reads the engine log that TestApp
 * collects and keeps each four-field addFunction line as a name mapped to a method and class.
 * call() then invokes that static method by reflection, passing the function name and the
 * parameters. The tests cover the registrations of every module, the device answers of the common
 * functions, permission checks and requests whose result comes back as an action, and QR scans
 * that end in a variable and an action. Results are the strings "true" and "false"; side effects
 * are checked through Robolectric shadows, ScreenManager variables and the engine log.
 */
package kr.co.belratix.smhplib.jni.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Script functions as the engine calls them: through the table Java registered with addFunction. */
@RunWith(RobolectricTestRunner.class)
public class ScriptFunctionsTest {
	private LdccActivity activity;
	/** script name -> {method, class}, as the engine stand-in logged them */
	private final Map<String, String[]> table = new HashMap<>();

	@Before
	public void launch() {
		activity = TestApp.launch();
		for (String line : TestApp.engineLog()) {
			// Log lines are space-separated; an addFunction entry holds the word, the script name,
			// the method name and the class name.
			String[] f = line.split(" ");
			// A later line with the same script name replaces the earlier entry.
			if (f[0].equals("addFunction") && f.length == 4) table.put(f[1], new String[] { f[2], f[3] });
		}
	}

	/** The engine's call of a registered function: static String method(String funcName, String[] params). */
	private String call(String name, String... params) throws Exception {
		String[] entry = table.get(name);
		assertNotNull("not registered: " + name, entry);
		// The receiver is null because registered methods are static, which the first test checks
		// for every entry.
		return (String) Class.forName(entry[1]).getMethod(entry[0], String.class, String[].class).invoke(null, name, params);
	}

	@Test
	public void everyModuleRegistersCallableFunctions() throws Exception {
		// Names from each module that must be present; the loop after this one checks the
		// signature of every registered entry, not just these.
		for (String name : Arrays.asList("isAndroid", "isIPhone", "getSDKInt", "isPermission", "requestPermission",
				"goPhoneSetting", "getSettingList", "getPermissionList", "isNotClipPathAPI", "setHiddenGoneFlag",
				"start_vaccine", "getdeviceaddress", "getipaddress", "getmacaddress", "ssl_connect", "ssl_isconnect",
				"ssl_close", "ssl_allclose", "ssl_send", "ssl_delete", "getQRCode", "androidTestFunction")) {
			assertTrue(name, table.containsKey(name));
		}
		for (Map.Entry<String, String[]> e : table.entrySet()) {
			Method m = Class.forName(e.getValue()[1]).getMethod(e.getValue()[0], String.class, String[].class);
			assertTrue(e.getKey(), Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class);
		}
		assertEquals("return Test", call("androidTestFunction", "a", "b"));
	}

	@Test
	public void commonFunctionsAnswerFromTheDevice() throws Exception {
		assertEquals("true", call("isAndroid"));
		assertEquals("false", call("isIPhone"));
		// The SDK level the tests run under, returned as a string.
		assertEquals("35", call("getSDKInt"));
		// isNotClipPathAPI answers the opposite of OSUtil.isClipPathAPI.
		assertEquals(OSUtil.isClipPathAPI() ? "false" : "true", call("isNotClipPathAPI"));

		call("setHiddenGoneFlag", "YES");
		assertTrue(OSUtil.g_bHiddenGoneFlag);
		call("setHiddenGoneFlag");
		assertTrue("a missing parameter keeps the flag", OSUtil.g_bHiddenGoneFlag);
		// "0" clears the flag that "YES" set.
		call("setHiddenGoneFlag", "0");
		assertFalse(OSUtil.g_bHiddenGoneFlag);

		String address = call("getdeviceaddress");
		System.out.println("getipaddress=" + call("getipaddress") + " getmacaddress=" + call("getmacaddress")
				+ " getdeviceaddress=" + address);
		// The address either starts with P or equals the IP address; the printout above shows
		// which one this host gives.
		assertTrue(address.startsWith("P") || address.equals(call("getipaddress")));

		// tables into array variables: local by default, common when asked
		assertEquals("true", call("getPermissionList", "perms"));
		// getPermissionList fills rows of short name and full permission name, and reading columns
		// 0 and 1 rebuilds the map to compare.
		int rows = ScreenManager.getArrayVarCount("perms");
		Map<String, String> perms = new HashMap<>();
		for (int i = 0; i < rows; i++) {
			perms.put(ScreenManager.getArrayVarValueString("perms", i, 0), ScreenManager.getArrayVarValueString("perms", i, 1));
		}
		assertEquals(OSCommonFunction.getCommonFunction().getPermissionMap(), perms);
		assertEquals("com.android.voicemail.permission.ADD_VOICEMAIL", perms.get("ADD_VOICEMAIL"));
		// The COMMON parameter puts the table in the common scope, which the log shows as scope=1.
		assertEquals("true", call("getSettingList", "sets", "COMMON"));
		assertTrue(TestApp.engineLogged("setArrayVarValue sets[0][1] scope=1 "));
		assertEquals(OSCommonFunction.getCommonFunction().getSettingMap().size(), ScreenManager.getArrayVarCount("sets"));

		ShadowActivity shadow = shadowOf((Activity) activity);
		// A known ACTION_ name starts the matching settings intent; an unknown name returns false
		// and starts nothing.
		assertEquals("true", call("goPhoneSetting", "ACTION_WIFI_SETTINGS"));
		assertEquals("android.settings.WIFI_SETTINGS", shadow.getNextStartedActivity().getAction());
		assertEquals("false", call("goPhoneSetting", "WIFI"));
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void permissionsAreCheckedRequestedAndTheResultReported() throws Exception {
		// Permissions are short names joined by |, and the result is true only when every one of
		// them is granted.
		assertEquals("false", call("isPermission", "CAMERA|RECORD_AUDIO"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		// Empty pieces between separators are skipped, and an empty list is true.
		assertEquals("true", call("isPermission", "CAMERA||"));
		assertEquals("false", call("isPermission", "CAMERA|RECORD_AUDIO"));
		// A name that isn't known makes the check false even though CAMERA is granted.
		assertEquals("false", call("isPermission", "CAMERA|FOO"));
		assertEquals("true", call("isPermission", ""));

		// Without a callback action name the request is refused, and it is also refused when a
		// permission name is unknown.
		assertEquals("false", call("requestPermission", "CAMERA"));
		assertEquals("false", call("requestPermission", "CAMERA|FOO", "onPerm"));
		// The request uses code 1001 and the full Android permission names.
		assertEquals("true", call("requestPermission", "CAMERA|RECORD_AUDIO", "onPerm"));
		ShadowActivity.PermissionsRequest request = shadowOf((Activity) activity).getLastRequestedPermission();
		assertEquals(1001, request.requestCode);
		assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.RECORD_AUDIO"),
				Arrays.asList(request.requestedPermissions));

		// the system's answer: camera granted, microphone denied
		activity.onRequestPermissionsResult(1001, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		// With one of the two permissions denied, the callback is queued with false followed by
		// 2,1,1.
		assertTrue(TestApp.engineLogged("callActionTimer onPerm,false,2,1,1"));
		// A second answer with the same code reaches no action, so one request gets at most one
		// callback.
		activity.onRequestPermissionsResult(1001, request.requestedPermissions, new int[] { 0, 0 });
		assertEquals("one request, one answer", 1, TestApp.engineLog().stream().filter(l -> l.contains("onPerm")).count());
	}

	@Test
	public void qrScanEndsInTheVariableAndTheAction() throws Exception {
		// without a scanner app the integrator offers to install one
		assertEquals("false", call("getQRCode", "onQr", "qrText"));
		// With nothing installed to handle the scan intent, getQRCode returns false and shows a
		// dialog instead of starting a scan.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf((Activity) activity).getNextStartedActivityForResult());

		// the device has the Barcode Scanner app
		ResolveInfo scanner = new ResolveInfo();
		// A resolver entry for the SCAN intent with the default category makes the scan intent
		// resolvable on the shadow package manager.
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

		// The call still returns false, because the scanned text arrives later as the activity
		// result.
		assertEquals("false", call("getQRCode", "onQr", "qrText"));
		ShadowActivity.IntentForResult started = shadowOf((Activity) activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		// receiveResult hands the scan result to the activity as if the scanning app had returned
		// it.
		shadowOf((Activity) activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "first code 1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		// The scanned text goes into the named variable, and the action is called with true and
		// the text.
		assertEquals("first code 1", ScreenManager.getVarValueString("qrText"));
		assertTrue(TestApp.engineLogged("callAction onQr,true,first code 1"));

		call("getQRCode", "onQr", "qrText");
		started = shadowOf((Activity) activity).getNextStartedActivityForResult();
		// A cancelled scan clears the variable and calls the action with false and no text.
		shadowOf((Activity) activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", ScreenManager.getVarValueString("qrText"));
		assertTrue(TestApp.engineLogged("callAction onQr,false,"));
	}
}
