/*
 * Lets a script-driven screen engine use Android OS features. It maps short permission and
 * settings names to their full Android strings, checks and requests runtime permissions, opens
 * system settings screens, and reports the SDK level and device addresses. addFunc registers the
 * public static handlers with OSFunction; each takes a function name and a parameter array and
 * returns its result as a string, usually "true" or "false". Name lookups go through a lazily
 * created singleton whose constructor fills two HashMaps. Permission requests take two steps:
 * requestPermission stores the caller's action name in a static field, and
 * onRequestPermissionsResult consumes it and passes a comma-separated summary to
 * ScreenManager.callActionTimer.
 */
package kr.co.belratix.smhplib.jni.os;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.DeviceUtil;
import kr.co.belratix.smhplib.jni.util.Logger;

@SuppressWarnings("ALL")
public class OSCommonFunction {
    private static final String TAG = "OSCommonFunction";
    private static final boolean DEBUG = false;

    /**
     * Maps a short permission name such as "CAMERA" to the full string such as
     * "android.permission.CAMERA". Only initPermissionMap writes to it in this class.
     */
    private Map<String, String>  m_MapPermission = null;
    /**
     * Maps a settings constant name such as "ACTION_WIFI_SETTINGS" to the intent action string
     * used to open that screen, here "android.settings.WIFI_SETTINGS".
     */
    private Map<String, String>  m_MapSetting = null;
    /**
     * Holds the single shared instance; getCommonFunction creates it on first use.
     */
    public static OSCommonFunction m_CommonFunction = null;
    /**
     * Holds the script action to run when the pending permission result arrives. Only one request
     * is tracked at a time: a second requestPermission call overwrites the first action, and
     * onRequestPermissionsResult resets it to "" after using it once.
     */
    public static String m_PermissionResultAction;
    /**
     * Both maps must be allocated before the init methods run, because each init method returns
     * early and leaves its table empty when its map is null.
     */
    private OSCommonFunction()
    {
        m_MapPermission = new HashMap<String, String>();
        m_MapSetting = new HashMap<String, String>();
        initPermissionMap();
        initSettingMap();
    }
    /**
     * The first call builds the instance and fills both tables; every later call returns that same
     * instance, so all lookups share one pair of maps.
     */
    static public OSCommonFunction getCommonFunction()
    {
        if( OSCommonFunction.m_CommonFunction == null ) {
            OSCommonFunction.m_CommonFunction = new OSCommonFunction();
            if (OSCommonFunction.m_CommonFunction == null) {
                return null;
            }
        }
        return OSCommonFunction.m_CommonFunction;
    }

    /**
     * Returns the map field itself rather than a copy, so any change a caller makes is seen by
     * every later getPermission lookup.
     */
    public Map<String, String> getPermissionMap() { return m_MapPermission; }

    /**
     * Returns the live settings map, so a caller's changes affect goPhoneSetting and
     * getSettingList.
     */
    public Map<String, String> getSettingMap() { return m_MapSetting; }

    /**
     * Returns the map's key view, which shows the short permission names; it is null only when the
     * map is missing.
     */
    public Set<String> getPermissionSet()
    {
        if( m_MapPermission == null ) return null;
        return m_MapPermission.keySet();
    }

    /**
     * Returns the key view of the settings table, which shows the ACTION_ names.
     */
    public Set<String> getSettingSet()
    {
        if( m_MapSetting == null ) return null;
        return m_MapSetting.keySet();
    }

    /**
     * Resolves a short name through the singleton's table. Null or empty input gives "". A key
     * that is not in the table gives null, because that is what HashMap.get returns; the callers
     * in this class treat both results as failure. Example: "READ_SMS" gives
     * "android.permission.READ_SMS". Matching is exact and case-sensitive, so "read_sms" gives
     * null.
     */
    static public String getPermission(String strKey)
    {
        if( strKey == null || strKey.length() <= 0 ) return "";
        OSCommonFunction commonFunction = OSCommonFunction.getCommonFunction();
        if( commonFunction == null) return "";
        Map<String, String> mapPermission = commonFunction.getPermissionMap();
        if( mapPermission == null ) return "";
        return mapPermission.get(strKey);
    }

    /**
     * Resolves a settings key in the same way: "" for null or empty input, null for an unknown
     * key. Example: "ACTION_DATE_SETTINGS" gives "android.settings.DATE_SETTINGS".
     */
    static public String getSetting(String strKey)
    {
        if( strKey == null || strKey.length() <= 0 ) return "";
        OSCommonFunction commonFunction = OSCommonFunction.getCommonFunction();
        if( commonFunction == null) return "";
        Map<String, String> mapSetting = commonFunction.getSettingMap();
        if( mapSetting == null ) return "";
        return mapSetting.get(strKey);
    }

    /**
     * Fills the permission table. Each key is the part of the permission name after its last dot.
     * Most values sit under android.permission, but a few are in other namespaces, so a full name
     * cannot be rebuilt by adding a prefix to the key.
     */
    private void initPermissionMap()
    {
        if( m_MapPermission == null ) return;
        m_MapPermission.put("ACCESS_CHECKIN_PROPERTIES", "android.permission.ACCESS_CHECKIN_PROPERTIES");
        m_MapPermission.put("ACCESS_COARSE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        m_MapPermission.put("ACCESS_FINE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        m_MapPermission.put("ACCESS_LOCATION_EXTRA_COMMANDS", "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        m_MapPermission.put("ACCESS_NETWORK_STATE", "android.permission.ACCESS_NETWORK_STATE");
        m_MapPermission.put("ACCESS_NOTIFICATION_POLICY", "android.permission.ACCESS_NOTIFICATION_POLICY");
        m_MapPermission.put("ACCESS_WIFI_STATE", "android.permission.ACCESS_WIFI_STATE");
        m_MapPermission.put("ACCOUNT_MANAGER", "android.permission.ACCOUNT_MANAGER");
        // This value is under the voicemail namespace, not android.permission. The same holds for
        // READ_VOICEMAIL and WRITE_VOICEMAIL; the shortcut and alarm entries use their own
        // namespaces too.
        m_MapPermission.put("ADD_VOICEMAIL", "com.android.voicemail.permission.ADD_VOICEMAIL");
        m_MapPermission.put("BATTERY_STATS", "android.permission.BATTERY_STATS");
        m_MapPermission.put("BIND_ACCESSIBILITY_SERVICE", "android.permission.BIND_ACCESSIBILITY_SERVICE");
        m_MapPermission.put("BIND_APPWIDGET", "android.permission.BIND_APPWIDGET");
        m_MapPermission.put("BIND_CARRIER_SERVICES", "android.permission.BIND_CARRIER_SERVICES");
        m_MapPermission.put("BIND_CHOOSER_TARGET_SERVICE", "android.permission.BIND_CHOOSER_TARGET_SERVICE");
        m_MapPermission.put("BIND_DEVICE_ADMIN", "android.permission.BIND_DEVICE_ADMIN");
        m_MapPermission.put("BIND_DREAM_SERVICE", "android.permission.BIND_DREAM_SERVICE");
        m_MapPermission.put("BIND_INCALL_SERVICE", "android.permission.BIND_INCALL_SERVICE");
        m_MapPermission.put("BIND_INPUT_METHOD", "android.permission.BIND_INPUT_METHOD");
        m_MapPermission.put("BIND_MIDI_DEVICE_SERVICE", "android.permission.BIND_MIDI_DEVICE_SERVICE");
        m_MapPermission.put("BIND_NFC_SERVICE", "android.permission.BIND_NFC_SERVICE");
        m_MapPermission.put("BIND_NOTIFICATION_LISTENER_SERVICE", "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
        m_MapPermission.put("BIND_PRINT_SERVICE", "android.permission.BIND_PRINT_SERVICE");
        m_MapPermission.put("BIND_REMOTEVIEWS", "android.permission.BIND_REMOTEVIEWS");
        m_MapPermission.put("BIND_TELECOM_CONNECTION_SERVICE", "android.permission.BIND_TELECOM_CONNECTION_SERVICE");
        m_MapPermission.put("BIND_TEXT_SERVICE", "android.permission.BIND_TEXT_SERVICE");
        m_MapPermission.put("BIND_TV_INPUT", "android.permission.BIND_TV_INPUT");
        m_MapPermission.put("BIND_VOICE_INTERACTION", "android.permission.BIND_VOICE_INTERACTION");
        m_MapPermission.put("BIND_VPN_SERVICE", "android.permission.BIND_VPN_SERVICE");
        m_MapPermission.put("BIND_WALLPAPER", "android.permission.BIND_WALLPAPER");
        m_MapPermission.put("BLUETOOTH", "android.permission.BLUETOOTH");
        m_MapPermission.put("BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_ADMIN");
        m_MapPermission.put("BLUETOOTH_PRIVILEGED", "android.permission.BLUETOOTH_PRIVILEGED");
        m_MapPermission.put("BODY_SENSORS", "android.permission.BODY_SENSORS");
        m_MapPermission.put("BROADCAST_PACKAGE_REMOVED", "android.permission.BROADCAST_PACKAGE_REMOVED");
        m_MapPermission.put("BROADCAST_SMS", "android.permission.BROADCAST_SMS");
        m_MapPermission.put("BROADCAST_STICKY", "android.permission.BROADCAST_STICKY");
        m_MapPermission.put("BROADCAST_WAP_PUSH", "android.permission.BROADCAST_WAP_PUSH");
        m_MapPermission.put("CALL_PHONE", "android.permission.CALL_PHONE");
        m_MapPermission.put("CALL_PRIVILEGED", "android.permission.CALL_PRIVILEGED");
        m_MapPermission.put("CAMERA", "android.permission.CAMERA");
        m_MapPermission.put("CAPTURE_AUDIO_OUTPUT", "android.permission.CAPTURE_AUDIO_OUTPUT");
        m_MapPermission.put("CAPTURE_SECURE_VIDEO_OUTPUT", "android.permission.CAPTURE_SECURE_VIDEO_OUTPUT");
        m_MapPermission.put("CAPTURE_VIDEO_OUTPUT", "android.permission.CAPTURE_VIDEO_OUTPUT");
        m_MapPermission.put("CHANGE_COMPONENT_ENABLED_STATE", "android.permission.CHANGE_COMPONENT_ENABLED_STATE");
        m_MapPermission.put("CHANGE_CONFIGURATION", "android.permission.CHANGE_CONFIGURATION");
        m_MapPermission.put("CHANGE_NETWORK_STATE", "android.permission.CHANGE_NETWORK_STATE");
        m_MapPermission.put("CHANGE_WIFI_MULTICAST_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE");
        m_MapPermission.put("CHANGE_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE");
        m_MapPermission.put("CLEAR_APP_CACHE", "android.permission.CLEAR_APP_CACHE");
        m_MapPermission.put("CONTROL_LOCATION_UPDATES", "android.permission.CONTROL_LOCATION_UPDATES");
        m_MapPermission.put("DELETE_CACHE_FILES", "android.permission.DELETE_CACHE_FILES");
        m_MapPermission.put("DELETE_PACKAGES", "android.permission.DELETE_PACKAGES");
        m_MapPermission.put("DIAGNOSTIC", "android.permission.DIAGNOSTIC");
        m_MapPermission.put("DISABLE_KEYGUARD", "android.permission.DISABLE_KEYGUARD");
        m_MapPermission.put("DUMP", "android.permission.DUMP");
        m_MapPermission.put("EXPAND_STATUS_BAR", "android.permission.EXPAND_STATUS_BAR");
        m_MapPermission.put("FACTORY_TEST", "android.permission.FACTORY_TEST");
        m_MapPermission.put("GET_ACCOUNTS", "android.permission.GET_ACCOUNTS");
        m_MapPermission.put("GET_ACCOUNTS_PRIVILEGED", "android.permission.GET_ACCOUNTS_PRIVILEGED");
        m_MapPermission.put("GET_PACKAGE_SIZE", "android.permission.GET_PACKAGE_SIZE");
        m_MapPermission.put("GLOBAL_SEARCH", "android.permission.GLOBAL_SEARCH");
        m_MapPermission.put("INSTALL_LOCATION_PROVIDER", "android.permission.INSTALL_LOCATION_PROVIDER");
        m_MapPermission.put("INSTALL_PACKAGES", "android.permission.INSTALL_PACKAGES");
        m_MapPermission.put("INSTALL_SHORTCUT", "com.android.launcher.permission.INSTALL_SHORTCUT");
        m_MapPermission.put("INTERNET", "android.permission.INTERNET");
        m_MapPermission.put("KILL_BACKGROUND_PROCESSES", "android.permission.KILL_BACKGROUND_PROCESSES");
        m_MapPermission.put("LOCATION_HARDWARE", "android.permission.LOCATION_HARDWARE");
        m_MapPermission.put("MANAGE_DOCUMENTS", "android.permission.MANAGE_DOCUMENTS");
        m_MapPermission.put("MASTER_CLEAR", "android.permission.MASTER_CLEAR");
        m_MapPermission.put("MEDIA_CONTENT_CONTROL", "android.permission.MEDIA_CONTENT_CONTROL");
        m_MapPermission.put("MODIFY_AUDIO_SETTINGS", "android.permission.MODIFY_AUDIO_SETTINGS");
        m_MapPermission.put("MODIFY_PHONE_STATE", "android.permission.MODIFY_PHONE_STATE");
        m_MapPermission.put("MOUNT_FORMAT_FILESYSTEMS", "android.permission.MOUNT_FORMAT_FILESYSTEMS");
        m_MapPermission.put("MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        m_MapPermission.put("NFC", "android.permission.NFC");
        m_MapPermission.put("PACKAGE_USAGE_STATS", "android.permission.PACKAGE_USAGE_STATS");
        m_MapPermission.put("PROCESS_OUTGOING_CALLS", "android.permission.PROCESS_OUTGOING_CALLS");
        m_MapPermission.put("READ_CALENDAR", "android.permission.READ_CALENDAR");
        m_MapPermission.put("READ_CALL_LOG", "android.permission.READ_CALL_LOG");
        m_MapPermission.put("READ_CONTACTS", "android.permission.READ_CONTACTS");
        m_MapPermission.put("READ_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        m_MapPermission.put("READ_FRAME_BUFFER", "android.permission.READ_FRAME_BUFFER");
        m_MapPermission.put("READ_LOGS", "android.permission.READ_LOGS");
        m_MapPermission.put("READ_PHONE_STATE", "android.permission.READ_PHONE_STATE");
        m_MapPermission.put("READ_SMS", "android.permission.READ_SMS");
        m_MapPermission.put("READ_SYNC_SETTINGS", "android.permission.READ_SYNC_SETTINGS");
        m_MapPermission.put("READ_SYNC_STATS", "android.permission.READ_SYNC_STATS");
        m_MapPermission.put("READ_VOICEMAIL", "com.android.voicemail.permission.READ_VOICEMAIL");
        m_MapPermission.put("REBOOT", "android.permission.REBOOT");
        m_MapPermission.put("RECEIVE_BOOT_COMPLETED", "android.permission.RECEIVE_BOOT_COMPLETED");
        m_MapPermission.put("RECEIVE_MMS", "android.permission.RECEIVE_MMS");
        m_MapPermission.put("RECEIVE_SMS", "android.permission.RECEIVE_SMS");
        m_MapPermission.put("RECEIVE_WAP_PUSH", "android.permission.RECEIVE_WAP_PUSH");
        m_MapPermission.put("RECORD_AUDIO", "android.permission.RECORD_AUDIO");
        m_MapPermission.put("REORDER_TASKS", "android.permission.REORDER_TASKS");
        m_MapPermission.put("REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        m_MapPermission.put("REQUEST_INSTALL_PACKAGES", "android.permission.REQUEST_INSTALL_PACKAGES");
        m_MapPermission.put("SEND_RESPOND_VIA_MESSAGE", "android.permission.SEND_RESPOND_VIA_MESSAGE");
        m_MapPermission.put("SEND_SMS", "android.permission.SEND_SMS");
        m_MapPermission.put("SET_ALARM", "com.android.alarm.permission.SET_ALARM");
        m_MapPermission.put("SET_ALWAYS_FINISH", "android.permission.SET_ALWAYS_FINISH");
        m_MapPermission.put("SET_ANIMATION_SCALE", "android.permission.SET_ANIMATION_SCALE");
        m_MapPermission.put("SET_DEBUG_APP", "android.permission.SET_DEBUG_APP");
        m_MapPermission.put("SET_PROCESS_LIMIT", "android.permission.SET_PROCESS_LIMIT");
        m_MapPermission.put("SET_TIME", "android.permission.SET_TIME");
        m_MapPermission.put("SET_TIME_ZONE", "android.permission.SET_TIME_ZONE");
        m_MapPermission.put("SET_WALLPAPER", "android.permission.SET_WALLPAPER");
        m_MapPermission.put("SET_WALLPAPER_HINTS", "android.permission.SET_WALLPAPER_HINTS");
        m_MapPermission.put("SIGNAL_PERSISTENT_PROCESSES", "android.permission.SIGNAL_PERSISTENT_PROCESSES");
        m_MapPermission.put("STATUS_BAR", "android.permission.STATUS_BAR");
        m_MapPermission.put("SYSTEM_ALERT_WINDOW", "android.permission.SYSTEM_ALERT_WINDOW");
        m_MapPermission.put("TRANSMIT_IR", "android.permission.TRANSMIT_IR");
        m_MapPermission.put("UNINSTALL_SHORTCUT", "com.android.launcher.permission.UNINSTALL_SHORTCUT");
        m_MapPermission.put("UPDATE_DEVICE_STATS", "android.permission.UPDATE_DEVICE_STATS");
        m_MapPermission.put("USE_FINGERPRINT", "android.permission.USE_FINGERPRINT");
        m_MapPermission.put("USE_SIP", "android.permission.USE_SIP");
        m_MapPermission.put("VIBRATE", "android.permission.VIBRATE");
        m_MapPermission.put("WAKE_LOCK", "android.permission.WAKE_LOCK");
        m_MapPermission.put("WRITE_APN_SETTINGS", "android.permission.WRITE_APN_SETTINGS");
        m_MapPermission.put("WRITE_CALENDAR", "android.permission.WRITE_CALENDAR");
        m_MapPermission.put("WRITE_CALL_LOG", "android.permission.WRITE_CALL_LOG");
        m_MapPermission.put("WRITE_CONTACTS", "android.permission.WRITE_CONTACTS");
        m_MapPermission.put("WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        m_MapPermission.put("WRITE_GSERVICES", "android.permission.WRITE_GSERVICES");
        m_MapPermission.put("WRITE_SECURE_SETTINGS", "android.permission.WRITE_SECURE_SETTINGS");
        m_MapPermission.put("WRITE_SETTINGS", "android.permission.WRITE_SETTINGS");
        m_MapPermission.put("WRITE_SYNC_SETTINGS", "android.permission.WRITE_SYNC_SETTINGS");
        m_MapPermission.put("WRITE_VOICEMAIL", "com.android.voicemail.permission.WRITE_VOICEMAIL");
    }

    /**
     * Fills the settings table. Keys copy the Settings constant names, and values are the action
     * strings passed to new Intent in goPhoneSetting.
     */
    private void initSettingMap()
    {
        if( m_MapSetting == null ) return;
        m_MapSetting.put("ACTION_ACCESSIBILITY_SETTINGS", "android.settings.ACCESSIBILITY_SETTINGS");
        m_MapSetting.put("ACTION_ADD_ACCOUNT", "android.settings.ADD_ACCOUNT_SETTINGS");
        m_MapSetting.put("ACTION_AIRPLANE_MODE_SETTINGS", "android.settings.AIRPLANE_MODE_SETTINGS");
        m_MapSetting.put("ACTION_APN_SETTINGS", "android.settings.APN_SETTINGS");
        m_MapSetting.put("ACTION_APPLICATION_DETAILS_SETTINGS", "android.settings.APPLICATION_DETAILS_SETTINGS");
        m_MapSetting.put("ACTION_APPLICATION_DEVELOPMENT_SETTINGS", "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        m_MapSetting.put("ACTION_APPLICATION_SETTINGS", "android.settings.APPLICATION_SETTINGS");
        m_MapSetting.put("ACTION_BATTERY_SAVER_SETTINGS", "android.settings.BATTERY_SAVER_SETTINGS");
        m_MapSetting.put("ACTION_BLUETOOTH_SETTINGS", "android.settings.BLUETOOTH_SETTINGS");
        m_MapSetting.put("ACTION_CAPTIONING_SETTINGS", "android.settings.CAPTIONING_SETTINGS");
        m_MapSetting.put("ACTION_CAST_SETTINGS", "android.settings.CAST_SETTINGS");
        m_MapSetting.put("ACTION_DATA_ROAMING_SETTINGS", "android.settings.DATA_ROAMING_SETTINGS");
        m_MapSetting.put("ACTION_DATE_SETTINGS", "android.settings.DATE_SETTINGS");
        m_MapSetting.put("ACTION_DEVICE_INFO_SETTINGS", "android.settings.DEVICE_INFO_SETTINGS");
        m_MapSetting.put("ACTION_DISPLAY_SETTINGS", "android.settings.DISPLAY_SETTINGS");
        m_MapSetting.put("ACTION_DREAM_SETTINGS", "android.settings.DREAM_SETTINGS");
        m_MapSetting.put("ACTION_HOME_SETTINGS", "android.settings.HOME_SETTINGS");
        m_MapSetting.put("ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS", "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        m_MapSetting.put("ACTION_INPUT_METHOD_SETTINGS", "android.settings.INPUT_METHOD_SETTINGS");
        m_MapSetting.put("ACTION_INPUT_METHOD_SUBTYPE_SETTINGS", "android.settings.INPUT_METHOD_SUBTYPE_SETTINGS");
        m_MapSetting.put("ACTION_INTERNAL_STORAGE_SETTINGS", "android.settings.INTERNAL_STORAGE_SETTINGS");
        m_MapSetting.put("ACTION_LOCALE_SETTINGS", "android.settings.LOCALE_SETTINGS");
        m_MapSetting.put("ACTION_LOCATION_SOURCE_SETTINGS", "android.settings.LOCATION_SOURCE_SETTINGS");
        m_MapSetting.put("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS", "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
        m_MapSetting.put("ACTION_MANAGE_APPLICATIONS_SETTINGS", "android.settings.MANAGE_APPLICATIONS_SETTINGS");
        // These two values sit under "android.settings.action." rather than "android.settings.",
        // so the key-to-value mapping is not one uniform rule.
        m_MapSetting.put("ACTION_MANAGE_OVERLAY_PERMISSION", "android.settings.action.MANAGE_OVERLAY_PERMISSION");
        m_MapSetting.put("ACTION_MANAGE_WRITE_SETTINGS", "android.settings.action.MANAGE_WRITE_SETTINGS");
        m_MapSetting.put("ACTION_MEMORY_CARD_SETTINGS", "android.settings.MEMORY_CARD_SETTINGS");
        m_MapSetting.put("ACTION_NETWORK_OPERATOR_SETTINGS", "android.settings.NETWORK_OPERATOR_SETTINGS");
        m_MapSetting.put("ACTION_NFCSHARING_SETTINGS", "android.settings.NFCSHARING_SETTINGS");
        m_MapSetting.put("ACTION_NFC_PAYMENT_SETTINGS", "android.settings.NFC_PAYMENT_SETTINGS");
        m_MapSetting.put("ACTION_NFC_SETTINGS", "android.settings.NFC_SETTINGS");
        // Unlike most entries, this value and the print settings value keep the ACTION_ prefix
        // after "android.settings.".
        m_MapSetting.put("ACTION_NOTIFICATION_LISTENER_SETTINGS", "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        m_MapSetting.put("ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS", "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
        m_MapSetting.put("ACTION_PRINT_SETTINGS", "android.settings.ACTION_PRINT_SETTINGS");
        m_MapSetting.put("ACTION_PRIVACY_SETTINGS", "android.settings.PRIVACY_SETTINGS");
        m_MapSetting.put("ACTION_QUICK_LAUNCH_SETTINGS", "android.settings.QUICK_LAUNCH_SETTINGS");
        m_MapSetting.put("ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // This value uses the search namespace, not android.settings.
        m_MapSetting.put("ACTION_SEARCH_SETTINGS", "android.search.action.SEARCH_SETTINGS");
        m_MapSetting.put("ACTION_SECURITY_SETTINGS", "android.settings.SECURITY_SETTINGS");
        m_MapSetting.put("ACTION_SETTINGS", "android.settings.SETTINGS");
        m_MapSetting.put("ACTION_SHOW_REGULATORY_INFO", "android.settings.SHOW_REGULATORY_INFO");
        m_MapSetting.put("ACTION_SOUND_SETTINGS", "android.settings.SOUND_SETTINGS");
        m_MapSetting.put("ACTION_SYNC_SETTINGS", "android.settings.SYNC_SETTINGS");
        m_MapSetting.put("ACTION_USAGE_ACCESS_SETTINGS", "android.settings.USAGE_ACCESS_SETTINGS");
        m_MapSetting.put("ACTION_USER_DICTIONARY_SETTINGS", "android.settings.USER_DICTIONARY_SETTINGS");
        m_MapSetting.put("ACTION_VOICE_CONTROL_AIRPLANE_MODE", "android.settings.VOICE_CONTROL_AIRPLANE_MODE");
        m_MapSetting.put("ACTION_VOICE_CONTROL_BATTERY_SAVER_MODE", "android.settings.VOICE_CONTROL_BATTERY_SAVER_MODE");
        m_MapSetting.put("ACTION_VOICE_CONTROL_DO_NOT_DISTURB_MODE", "android.settings.VOICE_CONTROL_DO_NOT_DISTURB_MODE");
        m_MapSetting.put("ACTION_VOICE_INPUT_SETTINGS", "android.settings.VOICE_INPUT_SETTINGS");
        m_MapSetting.put("ACTION_WIFI_IP_SETTINGS", "android.settings.WIFI_IP_SETTINGS");
        m_MapSetting.put("ACTION_WIFI_SETTINGS", "android.settings.WIFI_SETTINGS");
        m_MapSetting.put("ACTION_WIRELESS_SETTINGS", "android.settings.WIRELESS_SETTINGS");
    }

    /**
     * Registers every script-callable handler with OSFunction. Each entry pairs a script name with
     * the identically named static method below and passes this class's fully qualified name. Keep
     * each entry in step with its method when renaming either one.
     */
    static public void addFunc()
    {
        OSFunction.addFunction("isAndroid", "isAndroid", OSCommonFunction.class.getName());
        OSFunction.addFunction("isIPhone", "isIPhone", OSCommonFunction.class.getName());
        OSFunction.addFunction("getSDKInt", "getSDKInt", OSCommonFunction.class.getName());
        OSFunction.addFunction("isPermission", "isPermission", OSCommonFunction.class.getName());
        OSFunction.addFunction("requestPermission", "requestPermission", OSCommonFunction.class.getName());
        OSFunction.addFunction("goPhoneSetting", "goPhoneSetting", OSCommonFunction.class.getName());
        OSFunction.addFunction("getSettingList", "getSettingList", OSCommonFunction.class.getName());
        OSFunction.addFunction("getPermissionList", "getPermissionList", OSCommonFunction.class.getName());
        OSFunction.addFunction("isNotClipPathAPI", "isNotClipPathAPI", OSCommonFunction.class.getName());
        OSFunction.addFunction("setHiddenGoneFlag", "setHiddenGoneFlag", OSCommonFunction.class.getName());

        // vaccine
        OSFunction.addFunction("start_vaccine", "start_vaccine", OSCommonFunction.class.getName());

        // 주소 조회
        OSFunction.addFunction("getdeviceaddress", "getdeviceaddress", OSCommonFunction.class.getName());
        OSFunction.addFunction("getipaddress", "getipaddress", OSCommonFunction.class.getName());
        OSFunction.addFunction("getmacaddress", "getmacaddress", OSCommonFunction.class.getName());
    }

    /**
     * Fixed answer on this platform; the parameters are ignored.
     */
    static public String isAndroid(String fname, String[] param)
    {
        return "true";
    }

    /**
     * Fixed "false" for the other platform query; the parameters are ignored.
     */
    static public String isIPhone(String fname, String[] param)
    {
        return "false";
    }

    /**
     * Reports the running API level as a decimal string, for example "23" on Android 6.0.
     */
    static public String getSDKInt(String fname, String[] param)
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Inverts the OSUtil result: when isClipPathAPI is true this returns "false", and otherwise
     * "true".
     */
    static public String isNotClipPathAPI(String funcName, String[] paramArray)
    {
        return OSUtil.isClipPathAPI() == true ? "false" : "true";
    }

    static public String setHiddenGoneFlag(String funcName, String[] paramArray)
    {
        // Reads parameter 0 as a boolean into the shared OSUtil flag and passes the flag's current
        // value as the default argument. Always returns "true".
        OSUtil.g_bHiddenGoneFlag = OSFunction.getParamBoolean(paramArray, 0, OSUtil.g_bHiddenGoneFlag);
        return "true";
    }


    /**********************************************************************************************/
// vaccine start
/**********************************************************************************************/
    static public String start_vaccine(String strFuncName, String[] strParam)
    {
        // Forwards parameter 0 to ScreenManager.runVaccine. It returns "true" even when there is
        // no ScreenManager and nothing runs.
        String strVariable = OSFunction.getParam(strParam, 0);
        ScreenManager screenManager = ScreenManager.getInstance();
        if( screenManager != null ) {
            screenManager.runVaccine(strVariable);
        }
        return "true";
    }

    /**********************************************************************************************/
// 주소 조회 기능
/**********************************************************************************************/
    static public String getdeviceaddress(String strFuncName, String[] strParam)
    {
        // The lookup result decides between the phone-number form and the IP form of the address.
        String phoneNumber = DeviceUtil.getPhoneNumber(true);
        // 전화번호가 있으면 "P" + 전화번호, 없으면 IP 주소
        if( phoneNumber != null && (phoneNumber.startsWith("989") == false) )
        {
            // This branch is reached only for a non-null number that does not start with "989". A
            // number with that prefix is treated like no number and falls through to the IP
            // address. Example: "123" gives "P123".
            return "P" + phoneNumber;
        }
        else
        {
            // Returns whatever DeviceUtil reports for the IP address, unchanged.
            return DeviceUtil.getIPAddress();
        }
    }

    static public String getipaddress(String strFuncName, String[] strParam)
    {
        // Returns the IP address as DeviceUtil reports it, with no "P" form and no phone-number
        // check.
        return DeviceUtil.getIPAddress();
    }

    static public String getmacaddress(String strFuncName, String[] strParam)
    {
        // Returns the MAC address string as DeviceUtil reports it.
        return DeviceUtil.getMacAddress();
    }


    /**
     * Copies the whole permission table into a two-column array variable named by parameter 0.
     * Each row is an index; column 0 holds the short key and column 1 the full permission string.
     * Parameter 1 picks the variable scope and defaults to local. It returns "false" when there is
     * no ScreenManager or no current activity, even though the activity is not otherwise used.
     */
    static public String getPermissionList(String strFuncName, String[] strParam)
    {
        String strVariable = OSFunction.getParam(strParam, 0);
        int iVarScope = OSFunction.getParamScope(strParam, 1, ScreenManager.VARSCOPE_LOCAL);

        ScreenManager screenManager = ScreenManager.getInstance();
        if( screenManager == null ) return "false";
        if( screenManager.getActivity() == null ) return "false";

        OSCommonFunction commonFunction = OSCommonFunction.getCommonFunction();
        if( commonFunction == null) return "false";

        Map<String, String>  mapPermission = commonFunction.getPermissionMap();
        if( mapPermission == null ) return "false";

        Set<String> setKey = mapPermission.keySet();
        if( setKey == null ) return "false";

        // Row numbers follow the HashMap's iteration order, not the order of the puts in
        // initPermissionMap. Scripts must not expect alphabetical rows; for example, the third key
        // iterated lands in row 2.
        int index = 0;
        for( String strKey : setKey )
        {
            String strValue = mapPermission.get(strKey);

            ScreenManager.setArrayVarValueString(strVariable, index, 0, iVarScope, strKey);
            ScreenManager.setArrayVarValueString(strVariable, index, 1, iVarScope, strValue);
            index++;
        }
        return "true";
    }

    /**
     * Works like getPermissionList but copies the settings table: column 0 is the ACTION_ key and
     * column 1 the intent action string.
     */
    static public String getSettingList(String strFuncName, String[] strParam)
    {
        String strVariable = OSFunction.getParam(strParam, 0);
        int iVarScope = OSFunction.getParamScope(strParam, 1, ScreenManager.VARSCOPE_LOCAL);

        ScreenManager screenManager = ScreenManager.getInstance();
        if( screenManager == null ) return "false";
        if( screenManager.getActivity() == null ) return "false";

        OSCommonFunction commonFunction = OSCommonFunction.getCommonFunction();
        if( commonFunction == null) return "false";

        Map<String, String>  mapSetting = commonFunction.getSettingMap();
        if( mapSetting == null ) return "false";

        Set<String> setKey = mapSetting.keySet();
        if( setKey == null ) return "false";

        // Rows start at 0 and follow HashMap iteration order, so their order is not fixed by the
        // put order.
        int index = 0;
        for( String strKey : setKey )
        {
            String strValue = mapSetting.get(strKey);

            ScreenManager.setArrayVarValueString(strVariable, index, 0, iVarScope, strKey);
            ScreenManager.setArrayVarValueString(strVariable, index, 1, iVarScope, strValue);
            index++;
        }
        return "true";
    }

    /**
     * Opens a system settings screen from a short key in parameter 0, for example
     * "ACTION_WIFI_SETTINGS". It returns "false" when there is no ScreenManager or activity, or
     * when the key is unknown, in which case getSetting returns null or "".
     */
    static public String goPhoneSetting(String strFuncName, String[] strParam)
    {
        String strKeySetting = OSFunction.getParam(strParam, 0);
        ScreenManager screenManager = ScreenManager.getInstance();
        if (screenManager == null) {
            return "false";
        }
        Activity activity = screenManager.getActivity();
        if( activity == null ) {
            return "false";
        }

        String strSetting = OSCommonFunction.getSetting(strKeySetting);
        // This check covers both failure results of getSetting: "" for an empty key and null for a
        // key missing from the table.
        if( strSetting == null || strSetting.length() <= 0 ) return "false";
        // Starting an intent for an action that no installed activity handles throws
        // ActivityNotFoundException; the catch turns that, and any other exception, into "false".
        try {
            Intent intent = new Intent(strSetting);
            // Starts the screen with request code 0; "true" means only that the screen was
            // launched, not that any setting changed.
            activity.startActivityForResult(intent, 0);
            return "true";
        }
        catch( Exception e ) {
            return "false";
        }
    }

    /**
     * Parameter 0 is a "|"-separated list of short names, such as "CAMERA | RECORD_AUDIO".
     * Parameter 1 is the minimum API level at which the check is done, defaulting to 23. The
     * result is "true" only when every listed permission is currently granted.
     */
    static public String isPermission(String strFuncName, String[] strParam)
    {
        String strPermissions = OSFunction.getParam(strParam, 0);
        // 23 : Android 6.0
        int iSDKInt = OSFunction.getParamInteger(strParam, 1, Build.VERSION_CODES.M);
        ScreenManager screenManager = ScreenManager.getInstance();
        if( screenManager == null ) return "false";

        Activity activity = screenManager.getActivity();
        if( activity == null ) return "false";

        // On a device below the threshold the answer is "true" with no check. A threshold of 0 or
        // less turns this shortcut off, so the check always runs.
        if( iSDKInt > 0) {
            if(Build.VERSION.SDK_INT < iSDKInt) return "true";
        }

        // An empty or missing list counts as all granted.
        if( strPermissions == null || strPermissions.length() <= 0 ) return "true";

        // The bar is escaped because split takes a regex. The pieces are trimmed, so "CAMERA |
        // READ_SMS" yields "CAMERA" and "READ_SMS". Empty pieces, as in "CAMERA||", are skipped.
        String[] arrayPermission = strPermissions.split("\\|");
        for( String strData : arrayPermission) {
            if( strData != null ) strData = strData.trim();
            if( strData == null || strData.length() <= 0 ) continue;

            String strPermission = OSCommonFunction.getPermission(strData);
            // A name missing from the table fails the whole call, even if every other listed
            // permission is granted.
            if( strPermission == null || strPermission.length() <= 0 )
            {
                return "false";
            }

            // Each full name is checked against the current activity. The first denied one is
            // logged and ends the loop with "false", so later names are not checked.
            int iRet = ContextCompat.checkSelfPermission(activity, strPermission);
            if (iRet == PackageManager.PERMISSION_DENIED) {
                Logger.i(OSCommonFunction.TAG, String.format(Locale.getDefault(), "KeyValue[%s] PermissingValue[%s] denied", strData, strPermission));
                // 권한이 없으면 false 리턴
                return "false";
            }
        }
        // 모두 권한이 있는 경우 true 리턴
        return "true";
    }

    /**
     * Parameter 0 is the "|"-separated short-name list and parameter 1 the script action to run
     * when the result arrives. Parameter 2 is the API threshold, defaulting to 23. "true" means
     * the request was handed to the system; the real outcome arrives later through
     * onRequestPermissionsResult.
     */
    static public String requestPermission(String strFuncName, String[] strParam)
    {
        String strPermissions = OSFunction.getParam(strParam, 0);
        String strAction = OSFunction.getParam(strParam, 1);
        // 23 : Android 6.0
        int iSDKInt = OSFunction.getParamInteger(strParam, 2, Build.VERSION_CODES.M);

        ScreenManager screenManager = ScreenManager.getInstance();
        if( screenManager == null ) return "false";

        Activity activity = screenManager.getActivity();
        if( activity == null ) return "false";

        // Below the threshold this returns "true" without requesting anything. The action is then
        // never stored or called, so scripts get no result callback in that case.
        if( iSDKInt > 0) {
            if(Build.VERSION.SDK_INT < iSDKInt) return "true";
        }

        // A request without an action name is refused before anything is stored, because the
        // result handler needs that name.
        if( strAction == null || strAction.length() <= 0 ) {
            return "false";
        }
        // Stores the action before the list is validated, so the callback can find it by the
        // shared request code.
        OSCommonFunction.m_PermissionResultAction = strAction;

        String strPermissionsResult = "";
        // Splitting, trimming and skipping empty pieces follow the same rules as isPermission. One
        // unknown short name returns "false" and no request is made.
        String[] arrayPermission = strPermissions.split("\\|");
        for( String strData : arrayPermission) {
            if( strData != null ) strData = strData.trim();
            if( strData == null || strData.length() <= 0 ) continue;

            String strPermission = OSCommonFunction.getPermission(strData);
            if( strPermission == null || strPermission.length() <= 0 ) {
                return "false";
            }
            // The separator goes only between entries. For example, "CAMERA|RECORD_AUDIO" becomes
            // "android.permission.CAMERA|android.permission.RECORD_AUDIO", and the next split
            // turns it back into a two-element array.
            if( strPermissionsResult.length() > 0 ) strPermissionsResult += "|";
            strPermissionsResult += strPermission;
        }

        arrayPermission = strPermissionsResult.split("\\|");
        // 권한 부여 요청
        ActivityCompat.requestPermissions(activity, arrayPermission, ScreenManager.COMMON_PERMISSIN_REQUESTCODE);
        return "true";
    }

    /**
     * Handles the system's permission result for the shared request code; other codes are ignored.
     * It needs a ScreenManager, an activity and a stored action, or it returns without calling
     * anything. It builds the string "action,allGranted,requested,granted,denied" and passes it to
     * ScreenManager.callActionTimer.
     */
    static public void onRequestPermissionsResult(int requestCode, String[] arrayPermission, int[] arrayGrand)
    {
        switch (requestCode)
        {
            case ScreenManager.COMMON_PERMISSIN_REQUESTCODE:
            {
                ScreenManager screenManager = ScreenManager.getInstance();
                if( screenManager == null ) return;

                Activity activity = screenManager.getActivity();
                if( activity == null ) return;

                if( OSCommonFunction.m_PermissionResultAction == null || OSCommonFunction.m_PermissionResultAction.length() <= 0 ) return;

                String strAction = OSCommonFunction.m_PermissionResultAction;
                // The action is cleared before it is used, so a repeated delivery of the same
                // result stops at the check above instead of firing the action twice.
                OSCommonFunction.m_PermissionResultAction = "";
                String strParam = "";
                // For null or empty result arrays, it reports failure with all counts 0. For
                // example, action "onPerm" gives "onPerm,false,0,0,0".
                if( arrayPermission == null || arrayPermission.length <= 0 || arrayGrand == null || arrayGrand.length <= 0 ) {
                    strParam = strAction + "," + "false" + "," + "0" + "," + "0" + "," + "0";
                }
                else {
                    // The loop assumes the grant array is at least as long as the permission
                    // array, since both are read with the same index.
                    int iCount = arrayPermission.length;
                    int iGranted = 0, iDenied = 0;
                    for (int ii = 0; ii < iCount; ii++) {
                        String strPermission = arrayPermission[ii];
                        // A result marked granted counts only if a fresh check does not return
                        // DENIED. A granted result that fails the recheck is logged and counted as
                        // denied, as is any result not marked granted.
                        if (arrayGrand[ii] == PackageManager.PERMISSION_GRANTED) {
                            // 허용 결과라도 실제 권한 상태를 다시 확인
                            int iRet = ActivityCompat.checkSelfPermission(activity, strPermission);
                            if (iRet != PackageManager.PERMISSION_DENIED) {
                                iGranted++;
                                continue;
                            }
                            Logger.i(OSCommonFunction.TAG, String.format(Locale.getDefault(), "GRANTED strPermission[%s] grant[%d]", strPermission, arrayGrand[ii]));
                        } else {
                            Logger.i(OSCommonFunction.TAG, String.format(Locale.getDefault(), "strPermission[%s] grant[%d]", strPermission, arrayGrand[ii]));
                        }
                        iDenied++;
                    }
                    // Example: three permissions with two granted give "act,false,3,2,1", and two
                    // of two granted give "act,true,2,2,0". allGranted is "true" only when granted
                    // equals requested.
                    strParam = strAction;
                    strParam += "," + ((iGranted == iCount) ? "true" : "false");
                    strParam += "," + iCount;
                    strParam += "," + iGranted;
                    strParam += "," + iDenied;
                }
                // Passes the summary to the script engine. The first field is the action name
                // saved by requestPermission.
                ScreenManager.callActionTimer(strParam);
            }
            break;
        }
    }
}
