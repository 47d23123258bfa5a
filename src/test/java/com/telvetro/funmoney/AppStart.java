package com.telvetro.funmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches the app as Android does, from the launcher intent, or with
 * ACTION_VIEW on the URI given as -Duri=..., then writes a screenshot to target/start.png.
 * Not part of the default test run: run it by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String uri = System.getProperty("uri", "");
		Intent intent;
		if (uri.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if (info == null) throw new IllegalStateException("no activity of the manifest takes " + intent);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		System.out.println("launching " + intent);

		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		if (!uri.isEmpty()) {
			System.out.println("p_USERID=" + LdccScreenManager.getCommonVar("p_USERID"));
			System.out.println("p_product_id=" + LdccScreenManager.getCommonVar("p_product_id"));
		}
		Screenshot.save(activity, "start");
	}
}
