package com.telvetro.funmoney;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Deep link: ?user_id=..&product_id=.. into the common variables p_USERID / p_product_id. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	/** The link as Android routes it: through the manifest's filter to the activity that takes it. */
	private static Intent link(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(LdccActivity.class.getName(), info.activityInfo.name);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.activityInfo.launchMode);
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	@Test
	public void linkAtLaunchAndIntoTheRunningAppStoresUserAndProduct() {
		ActivityController<LdccActivity> app = Robolectric.buildActivity(LdccActivity.class,
				link("funmoney://open?user_id=u1&product_id=p9")).setup();
		TestApp.idle();
		assertEquals("u1", LdccScreenManager.getCommonVar("p_USERID"));
		assertEquals("p9", LdccScreenManager.getCommonVar("p_product_id"));
		assertEquals("setVarValue p_USERID scope=1 [2] u1", TestApp.engineLog().stream()
				.filter(l -> l.startsWith("setVarValue p_USERID")).findFirst().get());

		// singleTop: a link while the app is on top goes to onNewIntent of the same activity
		app.newIntent(link("funmoney://open?user_id=u2&product_id=p7"));
		assertEquals("u2", LdccScreenManager.getCommonVar("p_USERID"));
		assertEquals("p7", LdccScreenManager.getCommonVar("p_product_id"));

		// a link without product_id clears it rather than keeping the last one
		app.newIntent(link("funmoney://open?user_id=u3"));
		assertEquals("u3", LdccScreenManager.getCommonVar("p_USERID"));
		assertEquals("", LdccScreenManager.getCommonVar("p_product_id"));
	}
}
