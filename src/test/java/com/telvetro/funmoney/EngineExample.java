package com.telvetro.funmoney;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import kr.co.belratix.smhplib.jni.os.OSFile;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.ViewUtil;
import kr.co.belratix.smhplib.jni.view.ActivityIndicatorViewEx;
import kr.co.belratix.smhplib.jni.view.EditTextEx;
import kr.co.belratix.smhplib.jni.view.RelativeLayoutEx;

/**
 * The README example: with the app started, it does the engine's part the way native code does:
 * it creates views and places them, calls a registered script function by its table entry and an
 * OS service, then prints what came back and writes target/example.png.
 * Not part of the default test run: run it by name (-Dtest=EngineExample).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
	@Test
	public void run() throws Exception {
		Activity activity = TestApp.launch();

		// The screen: a root container in the content view, a text field and a spinner in it.
		RelativeLayoutEx root = new RelativeLayoutEx(activity, 100);
		ViewUtil.setLayoutParams(root, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ScreenManager.getContentView().addView(root);

		EditTextEx field = new EditTextEx(activity, 101);
		ViewUtil.setLayoutParams(field, 20, 40, 280, 60);
		ViewUtil.addView(null, 100, field);
		field.setTextBuffer("Hello from the engine");

		ActivityIndicatorViewEx spinner = new ActivityIndicatorViewEx(activity, 102);
		ViewUtil.setLayoutParams(spinner, 120, 140, 80, 80);
		ViewUtil.addView(null, 100, spinner);
		TestApp.idle();

		// A script function, called through the class and method that the engine's table holds.
		Method function = Class.forName("kr.co.belratix.smhplib.jni.os.OSCommonFunction")
				.getMethod("isAndroid", String.class, String[].class);
		System.out.println("isAndroid -> " + function.invoke(null, "isAndroid", new String[0]));

		// An OS service: an asset the app ships.
		byte[] asset = OSFile.readDataFromAsset("test.pdf");
		System.out.println("readDataFromAsset(test.pdf) -> " + asset.length + " bytes, starting "
				+ new String(asset, 0, 8, StandardCharsets.US_ASCII));

		System.out.println("engine lines: " + TestApp.engineLog().size());
		Screenshot.save(activity, "example");
	}
}
