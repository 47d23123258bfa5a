/*
 * Robolectric tests for push handling: push extras in intents to LdccActivity and Firebase
 * messages to FCMService end up as engine variables, calls to a push action, notifications and
 * badge broadcasts. Results are read from TestApp.engineLog() and ScreenManager's local and common
 * variables, and from the shadows of the notification manager and the application's broadcasts.
 * Some delivery runs off the main thread, so waitFor polls the log while idling the main looper.
 * ScreenManager.strCheckPushDataActionName is static, so it is reset after every test so one
 * test's push action does not carry into the next.
 */
package kr.co.belratix.smhplib.jni.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.R;
import com.telvetro.funmoney.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Push intake (intent extras) and Firebase messages, into the engine's variables and the push action. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@After
	public void forgetPushAction() {
		ScreenManager.strCheckPushDataActionName = null;	// static: set by checkPushData
	}

	private static List<String> calls(String start) {
		// Returns the logged lines in log order, so get(0) is the first matching call.
		return TestApp.engineLog().stream().filter(l -> l.startsWith(start)).toList();
	}

	private static Set<String> params(String call) {
		// Drops the "callAction " prefix and splits on commas, giving a set of the action name and
		// its variable names so that their order does not matter.
		return new HashSet<>(Arrays.asList(call.substring("callAction ".length()).split(",")));
	}

	/** Runs the main looper until the engine logged the line (work handed over from other threads). */
	private static void waitFor(String line) throws InterruptedException {
		// Tries up to 100 times with 50 ms sleeps, about 5 s in all, before the final assertion
		// reports the whole log.
		for (int i = 0; i < 100 && !TestApp.engineLog().contains(line); i++) {
			Thread.sleep(50);
			TestApp.idle();
		}
		assertTrue(line + " in " + TestApp.engineLog(), TestApp.engineLog().contains(line));
	}

	@Test
	public void pushIntoTheRunningAppBecomesLocalVariablesAndThePushAction() {
		ActivityController<LdccActivity> app = TestApp.start(TestApp.launcher());
		ShadowLog.clear();
		// Extras are copied into local variables with an "apns_" prefix, and apns_appState 5
		// becomes apns_state 5.
		app.newIntent(new Intent().putExtra("apns_appState", 5).putExtra("msg", "hello")
				.putExtra("data", "{\"a\":\"1\",\"b\":{\"c\":\"x\"}}").putExtra("bad", "{oops"));

		assertEquals("hello", ScreenManager.getLocalVar("apns_msg"));
		assertEquals("1", ScreenManager.getLocalVar("apns_data_a"));
		// Nested JSON in "data" is flattened with underscores: {"b":{"c":"x"}} gives apns_data_b_c
		// = x.
		assertEquals("x", ScreenManager.getLocalVar("apns_data_b_c"));
		assertEquals(new HashSet<>(Arrays.asList("fn_push_receive", "apns_state", "apns_apns_appState", "apns_msg",
				"apns_data_a", "apns_data_b_c")), params(calls("callAction").get(0)));
		assertEquals("setLocalVar apns_state 5", calls("setLocalVar apns_state").get(0));
		assertFalse(TestApp.engineLog().toString().contains("apns_bad"));	// unreadable JSON is left out
	}

	@Test
	public void pushThatStartedTheAppReachesTheActionTheScriptAsksWith() throws Exception {
		TestApp.start(new Intent(TestApp.launcher()).putExtra("apns_appState", 2).putExtra("msg", "hi"));
		// onCreate delivers once by itself with apns_state 1, so this waits for that delivery
		// before checkPushData asks.
		waitFor("setLocalVar apns_state 1");	// onCreate's own delivery, once the screens are up

		ScreenManager.checkPushData("fn_my_push");	// the engine asks for it
		// The action is the name checkPushData was given, and the state sent with it is the launch
		// intent's appState 2.
		waitFor("callAction fn_my_push,apns_state,apns_msg");
		assertTrue(TestApp.engineLog().contains("setLocalVar apns_state 2"));
		assertEquals("hi", ScreenManager.getLocalVar("apns_msg"));

		// asked again: the push is used up, only apns_state 4 goes to the default action
		ScreenManager.checkPushData("");
		// An empty name falls back to fn_push_receive, with only the state variable sent.
		waitFor("callAction fn_push_receive,apns_state");
		assertEquals("4", ScreenManager.getLocalVar("apns_state"));
	}

	@Test
	public void firebaseTokenAndMessagesReachScriptNotificationAndBadge() throws Exception {
		TestApp.launch();
		String token = FirebaseInstanceId.getInstance().getToken();
		// At launch the Firebase token is stored as apns_RegKey and sent to the default push
		// action.
		assertEquals(token, ScreenManager.getLocalVar("apns_RegKey"));
		assertTrue(TestApp.engineLog().contains("callAction fn_push_receive,apns_state,apns_RegKey"));
		// Clears the log so the calls("callAction") checks below see only what the messages cause.
		ShadowLog.clear();

		Application context = RuntimeEnvironment.getApplication();
		NotificationManager nm = context.getSystemService(NotificationManager.class);
		FCMService service = Robolectric.buildService(FCMService.class).create().get();

		// app not in front: a notification with app_name, ic_launcher and the message; the badge broadcast
		service.onMessageReceived(new RemoteMessage(Map.of("message", "Pay day", "ips", "{\"ips\":{\"badge\":\"3\"}}"),
				new RemoteMessage.Notification("Title1", "Body1")));
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		// The notification title is the app label, not the remote notification's own title.
		assertEquals("FunMoney", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Pay day", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(R.drawable.ic_launcher, posted.get(0).getSmallIcon().getResId());
		Intent click = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// Tapping the notification opens the app with apns_appState 1 and the message data as
		// extras.
		assertEquals(1, click.getIntExtra("apns_appState", -1));
		assertEquals("Pay day", click.getStringExtra("message"));
		assertEquals("Title1", ScreenManager.getCommonVar("p_noti_Title"));
		assertEquals("Body1", ScreenManager.getCommonVar("p_noti_Body"));
		List<Intent> badges = shadowOf(context).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).toList();
		assertEquals(1, badges.size());
		assertEquals(3, badges.get(0).getIntExtra("badge_count", -1));
		assertEquals(LdccActivity.class.getName(), badges.get(0).getStringExtra("badge_count_class_name"));
		// While the app is not in front, a message only posts a notification and calls no script
		// action.
		assertTrue(calls("callAction").isEmpty());

		// no "message" in the data: the text is the notification's title; a badge that is no number sends none
		service.onMessageReceived(new RemoteMessage(Map.of("ips", "{\"ips\":{\"badge\":\"many\"}}"),
				new RemoteMessage.Notification("Only title", null)));
		posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		// A second notification is added next to the first, not in place of it.
		assertTrue(posted.stream().anyMatch(n -> "Only title".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
		Notification older = posted.stream().filter(n -> "Pay day".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().get();
		// Each notification's tap intent keeps the extras of its own message, so the first still
		// opens badge "3" although a later message arrived.
		assertEquals("the older notification opens its own message", "{\"ips\":{\"badge\":\"3\"}}", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("ips"));
		// A notification with a null body stores "" in p_noti_Body.
		assertEquals("", ScreenManager.getCommonVar("p_noti_Body"));
		// The count of badge broadcasts stays 1, because "many" is not a number.
		assertEquals(1, shadowOf(context).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).count());

		// app in front: straight to the script (state 3), no notification
		TestApp.appInFront(true);
		service.onMessageReceived(new RemoteMessage(Map.of("message", "Hi again"), null));
		// When the app is in front, the message goes straight to fn_push_receive with apns_state
		// 3, and its data key "message" becomes apns_message.
		assertEquals(List.of("callAction fn_push_receive,apns_state,apns_message"), calls("callAction"));
		assertEquals("3", ScreenManager.getLocalVar("apns_state"));
		assertEquals("Hi again", ScreenManager.getLocalVar("apns_message"));
		// Still two notifications: none is posted while the app is in front.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}
}
