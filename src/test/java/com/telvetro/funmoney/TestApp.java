package com.telvetro.funmoney;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: launches the app as Android does and reads what the engine stand-in logged (tag smhpLib). */
public final class TestApp {
	private TestApp() {}

	/** Launches LdccActivity from the launcher intent and runs the first onStart's AppRunner. */
	public static LdccActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	public static LdccActivity launch(Intent intent) {
		LdccActivity activity = Robolectric.buildActivity(LdccActivity.class, intent).setup().get();
		idle();
		return activity;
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
