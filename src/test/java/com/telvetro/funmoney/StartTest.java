package com.telvetro.funmoney;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchHandsTheEngineItsWindowScreensAndFunctions() {
		TestApp.launch();

		// Each check is a prefix match anywhere in the log, so the order of these lines is not
		// tested.
		assertTrue(TestApp.engineLogged("nativeInit"));
		assertTrue(TestApp.engineLogged("setMasterFilePath plist/root/data/"));
		assertTrue(TestApp.engineLogged("setBeforeXmlFileName plist/intro_before.xml"));
		assertTrue(TestApp.engineLogged("setFirstXmlFileName plist/root/intro.xml"));
		assertTrue(TestApp.engineLogged("startNativeScreenManager"));
		assertTrue(TestApp.engineLogged("addFunction isAndroid"));
		assertTrue(TestApp.engineLogged("addFunction ssl_connect"));
		assertTrue(TestApp.engineLogged("addFunction getQRCode"));
	}
}
