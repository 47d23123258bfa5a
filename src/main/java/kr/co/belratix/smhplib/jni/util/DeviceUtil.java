/*
 * Static helpers report device facts to callers: build fields, the first Google account name,
 * display rotation as orientation codes, the Android ID, the telephony device id, derived or
 * random UUID strings, a local IP address and a MAC address. Many lookups reach Android services
 * or the Context through ScreenManager's static accessors or its instance, so ScreenManager must
 * be ready before they are called. The only mutable state is the wake lock kept between
 * setLockScreen(true) and setLockScreen(false).
 */
package kr.co.belratix.smhplib.jni.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import kr.co.belratix.smhplib.jni.os.OSFont;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceUtil{	
	private static final String TAG = "DeviceUtil";
	private static final boolean DEBUG = false;
	
	
	/**
	 * Orientation codes returned by getOrientation, which never returns UnSpecified: a rotation it
	 * does not match keeps the portrait default.
	 */
	public static final int UIInterfaceOrientationUnSpecified = -1;
    public static final int UIInterfaceOrientationPortrait = 1;
    public static final int UIInterfaceOrientationPortraitUpsideDown = 2;
    public static final int UIInterfaceOrientationLandscapeRight = 3;
    public static final int UIInterfaceOrientationLandscapeLeft = 4;
    
	/**
	 * Non-null exactly while setLockScreen(true) has acquired a lock that setLockScreen(false) has
	 * not yet released.
	 */
	private static PowerManager.WakeLock wl;
	
	private DeviceUtil(){}

	public static String getModel(){
		return Build.MODEL;
	}
	
	public static String getSystemName(){
		return Build.VERSION.RELEASE;
	}
	
	public static int getSystemVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	public static String getDevice(){
		return Build.DEVICE;
	}
	
	public static String getSerialNumber(){
		return Build.SERIAL;
	}
	
	public static String getHardware(){
		return Build.HARDWARE;
	}
	
	public static String getName(){
		// Returns the name of the first account of type com.google, or null when the device has
		// none.
		AccountManager mgr = ScreenManager.getAccountManager();
		Account[] accts = mgr.getAccountsByType("com.google");
		if(accts.length > 0){
		    return accts[0].name;
		}else{			
			return null;
		}
	}	
	
	public static void printFont(){
		OSFont.printFont();
	}
	
	public static int getOrientation(){
		int orientation = UIInterfaceOrientationPortrait;
        Display display = ScreenManager.getDisplay();
        int rotation = display.getRotation();
        // Rotation maps to codes as follows: ROTATION_90 gives LandscapeRight (3), ROTATION_180
        // gives PortraitUpsideDown (2) and ROTATION_270 gives LandscapeLeft (4).
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = UIInterfaceOrientationPortrait;
                break;
            case Surface.ROTATION_90:
            	orientation = UIInterfaceOrientationLandscapeRight;
                break;
            case Surface.ROTATION_180:
            	orientation = UIInterfaceOrientationPortraitUpsideDown;
                break;
            case Surface.ROTATION_270:
            	orientation = UIInterfaceOrientationLandscapeLeft;
                break;
        }      
        return orientation;
	}
	
	public static void setLockScreen(boolean lock){
		// A lock is created only when none is held, so repeated true calls don't stack
		// acquisitions. False releases the lock and clears the field so that a later true builds a
		// new one. A call that matches the current state does nothing.
		if(wl == null && lock){
    		PowerManager pm = (PowerManager) ScreenManager.getSystemService(Context.POWER_SERVICE);
	       	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Tag");
	       	wl.acquire();
		}else if(wl != null && !lock){
			wl.release();
			wl = null;
		}
	}

	// The Android ID is returned in place of the phone number.
	public static String getPhoneNumber(boolean accurate){
		return getAndroidId();
	}
	
	public static String getAndroidId(){
		// Returns null when no ScreenManager instance exists; otherwise ANDROID_ID is read through
		// its Context.
		ScreenManager screenManager = ScreenManager.getInstance();
		if(screenManager == null){
			return null;
		}else{
			Context context = screenManager.getContext();
			return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		}
	}
	
	/**
	 * Returns the telephony device id, the same value that getUUID hashes.
	 */
	public static String getDeviceId(){
		TelephonyManager telManager = (TelephonyManager)ScreenManager.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telManager.getDeviceId();		
	}

	// Builds a UUID from the device id, the SIM serial number and the Android ID.
	public static String getUUID() {		
		TelephonyManager telManager = (TelephonyManager)ScreenManager.getSystemService(Context.TELEPHONY_SERVICE);
		
		ScreenManager screenManager = ScreenManager.getInstance();
		
		// With no ScreenManager instance, an empty string is returned rather than null.
		if(screenManager == null){
			return "";
		}
		
		Context context = screenManager.getContext();		
	  
		final String tmDevice, tmSerial, androidId;
		// Prefixing with an empty string turns a null result into the text "null", so hashCode
		// below always has a string to work on.
		tmDevice = "" + telManager.getDeviceId();
		tmSerial = "" + telManager.getSimSerialNumber();
	  
		androidId = ""
				+ 
				Secure.getString(context.getContentResolver(),
						Secure.ANDROID_ID);

		// The Android ID hash, widened to long, forms the high 64 bits. The low 64 bits put the
		// device-id hash in the upper half and OR in the SIM serial hash. That hash is
		// sign-extended before the OR, so a negative value sets all of the upper 32 bits to one.
		UUID deviceUuid = new UUID((long) androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
				| tmSerial.hashCode());
	  
		return deviceUuid.toString();
	}
	
	
	/**
	 * Each call returns a fresh random UUID, so repeated calls give different strings.
	 */
	public static String getUUID_Random() {	
		Logger.d("DeviceUtil", "test2");
		Log.i(TAG, "getUUID_Random Call Success Start");
		UUID deviceUuid = UUID.randomUUID();
		
		if(deviceUuid == null){
			return "";
		}
		
		Log.i(TAG, "getUUID_Random Call Success [" + deviceUuid.toString() + "][" + deviceUuid + "]");
		return deviceUuid.toString();
	}
	
	/**
	 * Walks every interface and address. Each non-loopback address overwrites returnIP, and the
	 * first non-loopback address whose text is IPv4 is returned at once. Failing that, the last
	 * non-loopback address seen (for example an IPv6 one) is returned, or an empty string if there
	 * is none or SocketException is thrown.
	 */
	public static String getIPAddress() {
		String returnIP = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (inetAddress.isLoopbackAddress()) {
						Log.i("IPAddress", intf.getDisplayName() + "(loopback) | " + inetAddress.getHostAddress());
					} else {
						Log.i("IPAddress", intf.getDisplayName() + " | " + inetAddress.getHostAddress());
						returnIP = inetAddress.getHostAddress();
					}

					// for getting IPV4 format
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
		                            return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex){
		}
		 Logger.i(TAG, "return IPAddress [" + returnIP + "]");
		return returnIP;
		}
	
	public static String getMacAddress(){
		return ScreenManager.getMacAddress();
	}

	/**
	 * Both flags are ignored; the result equals getIPAddress().
	 */
	public static String getIPAddress(boolean useIPv4, boolean useIPv6){
		return getIPAddress();
	}
	
	/**
	 * The flag is ignored; the result equals getMacAddress().
	 */
	public static String getMacAddress(boolean isAdded){
		return getMacAddress();
	}
}
