package com.telvetro.funmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: launches the app as Android does and reads what the engine stand-in logged (tag smhpLib). */
public final class TestApp {
	private TestApp() {}

	/** The launcher intent of the app. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Launches LdccActivity from the launcher intent and runs the first onStart's AppRunner. */
	public static LdccActivity launch() {
		return launch(launcher());
	}

	public static LdccActivity launch(Intent intent) {
		return start(intent).get();
	}

	/** Launches LdccActivity with the intent; the controller drives its later lifecycle. */
	public static ActivityController<LdccActivity> start(Intent intent) {
		ActivityController<LdccActivity> app = Robolectric.buildActivity(LdccActivity.class, intent).setup();
		idle();
		return app;
	}

	/** Android's part: the app's task with LdccActivity on top, its process in front or cached. */
	public static void appInFront(boolean front) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = app.getSystemService(ActivityManager.class);
		ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
		info.topActivity = new ComponentName(app, LdccActivity.class);
		ActivityManager.AppTask task = ShadowAppTask.newInstance();
		shadowOf(task).setTaskInfo(info);
		shadowOf(am).setAppTasks(List.of(task));
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		proc.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(List.of(proc));
	}

	/** Runs what is posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lines the engine stand-in logged since the test began. */
	public static List<String> engineLog() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("smhpLib")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** True when the engine stand-in logged a line starting with the given text. */
	public static boolean engineLogged(String start) {
		for (String line : engineLog()) {
			if (line.startsWith(start)) return true;
		}
		return false;
	}
}
