/*
 * Robolectric tests that seed a launched activity's device services (accounts, secure settings,
 * telephony, Wi-Fi, display rotation, power manager) through their shadows and check what
 * DeviceUtil reads back. DeviceUtil is called with no context here, so each test launches the app
 * before touching it and seeds the services through that activity.
 */
package kr.co.belratix.smhplib.jni.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.telvetro.funmoney.LdccActivity;
import com.telvetro.funmoney.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	@Test
	public void accountIdsAndAddressesComeFromTheDevice() throws Exception {
		LdccActivity activity = TestApp.launch();
		// With no account added yet, the name is null.
		assertNull(DeviceUtil.getName());
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.example"));
		shadowOf(accounts).addAccount(new Account("first@gmail.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("second@gmail.com", "com.google"));
		// Of the three accounts, the result is the first com.google account added, not the first
		// account overall.
		assertEquals("first@gmail.com", DeviceUtil.getName());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", DeviceUtil.getAndroidId());
		// No line number is ever set on the telephony shadow, and with true the phone number comes
		// back as the same Android ID.
		assertEquals("9774d56d682e549c", DeviceUtil.getPhoneNumber(true));

		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("356938035643809", DeviceUtil.getDeviceId());
		String uuid = DeviceUtil.getUUID();
		// The UUID is stable across calls while the device ID stays the same.
		assertEquals(uuid, DeviceUtil.getUUID());
		shadowOf(telephony).setDeviceId("356938035643817");
		// Changing only the device ID changes the UUID, so the UUID depends on the device ID.
		assertNotEquals(uuid, DeviceUtil.getUUID());
		// The random variant differs on each call.
		assertNotEquals(DeviceUtil.getUUID_Random(), DeviceUtil.getUUID_Random());

		List<String> ipv4 = new ArrayList<>();
		// Builds the expected value from the host's own interfaces: the first non-loopback IPv4
		// address in enumeration order.
		for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(intf.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) ipv4.add(address.getHostAddress());
			}
		}
		assertEquals("the host's first IPv4 address", ipv4.get(0), DeviceUtil.getIPAddress());
	}

	@Test
	public void macAddressWithoutAWifiAddressComesFromTheInterface() {
		LdccActivity activity = TestApp.launch();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With Wi-Fi reporting no MAC address, the value must come from the fallback below.
		shadowOf(info).setMacAddress(null);	// Wi-Fi reports no address
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
		// The fallback reads the wlan0 interface through ScreenManager.
		assertEquals(ScreenManager.getMACAddress("wlan0"), DeviceUtil.getMacAddress());
	}

	@Test
	public void orientationCodesFollowTheRotation() {
		TestApp.launch();
		// Rotation to code: 0 gives 1, 90 gives 3, 180 gives 2 and 270 gives 4, so 90 and 180 do
		// not follow rotation order.
		int[][] cases = { { Surface.ROTATION_0, 1 }, { Surface.ROTATION_90, 3 }, { Surface.ROTATION_180, 2 },
				{ Surface.ROTATION_270, 4 } };
		for (int[] c : cases) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(c[0]);
			assertEquals(c[1], DeviceUtil.getOrientation());
		}
	}

	@Test
	public void lockScreenHoldsOneWakeLockUntilUnlocked() {
		TestApp.launch();
		DeviceUtil.setLockScreen(true);
		// The first lock acquires a wake lock and holds it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		DeviceUtil.setLockScreen(true);
		// A second lock while already locked creates no new wake lock.
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());
		DeviceUtil.setLockScreen(false);
		assertFalse(lock.isHeld());
		// A second unlock with nothing held is accepted.
		DeviceUtil.setLockScreen(false);
		DeviceUtil.setLockScreen(true);
		// Locking again after an unlock holds a wake lock once more.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Ends unlocked so no held wake lock is left behind.
		DeviceUtil.setLockScreen(false);
	}
}
