/*
 * Turns Firebase push traffic into app state and system notifications through one lazily created
 * shared instance. initProcess stores the settings and starts a Handler loop that fetches the
 * registration token and retries every 500 ms until the token exists and ScreenManager accepts it;
 * it then publishes the token as apns_RegKey and calls the push action. clearReqID restarts that
 * loop after a token refresh. setFCMMessage copies the message into a Bundle and saves its
 * notification fields and badge count through ScreenManager. It hands the bundle to the screen
 * when the app is in front, and posts a notification that opens the launcher activity unless the
 * app is in front and foreground notices are off. setFCMStartActivity delivers a start-up push
 * bundle to the screen layer, polling on a thread until the screen is ready.
 */
package kr.co.belratix.smhplib.jni.sm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import kr.co.belratix.smhplib.jni.util.AppUtil;
import kr.co.belratix.smhplib.jni.util.Logger;

public class FCMProcess {
	private static final String TAG = "FCMProcess";
	public static final String FCMSERVICE_MSG = "FirebaseMessagingService";
	private static final int FCMPROCESS_MSGCODE = 8999;
	/**
	 * Last badge count parsed by setMessage, written on every message; -1 when the message had no
	 * badge or it was not a number.
	 */
	public static int m_iBadgeCount = -1;
	private Context m_Context = null;
	/**
	 * Cached registration token; a null or empty value makes the Handler fetch it again, which is
	 * how clearRequestID forces re-registration.
	 */
	private String m_Regid = null;
	private boolean m_bRecvMessageLog = false;
	/**
	 * FCM알림메시지에서 추출될 키값 지정하도록 지원
	 */
	private String m_sAlertToken = "message";
	/**
	 * FCM알림메시지에서 여러 키값들 중 하나에서 추출될수 있도록 배지카운트에 대한 키값 지정하도록 지원
	 */
	private String m_sBadgeToken = "ips|ips|badge";
	/**
	 * 노티메시지에 지정될 아이콘 이미지
	 */
	private String m_sIconImageName = "ic_launcher";
	/**
	 * Created by the first initProcess call and reused after that; clearRequestID can only queue a
	 * pass once it exists.
	 */
	private Handler m_FcmMessageQueue = null;
	/**
	 * 포그라운드시 화면 별도 출력용
	 */
	private boolean m_bForegroundNotiFlag = false;
	/**
	 * Shared counter for notification ids; the wrap in setMessage keeps it between 1 and
	 * Integer.MAX_VALUE once a notice has been posted.
	 */
	private static int m_iNotiIndex = 0;
	/**
	 * The start push that setFCMStartActivity's polling thread waits to deliver (that thread keeps
	 * its own bundle); both are reset to null and 0 once a thread ends.
	 */
	public static Bundle g_iStaticTempBundle = null;
	public static int g_iStaticTempNumber = 0;
	
	/**
	 * Created on the first getInstance call; every static entry point goes through it, so settings
	 * from initProcess apply to later messages.
	 */
	private static FCMProcess g_FCMProcess = null;

	public static FCMProcess getInstance() {
		if (g_FCMProcess == null) {
			g_FCMProcess = new FCMProcess();
		}
		return g_FCMProcess;
	}

	/**
	 * Entry point for the host app; it forwards the settings to the shared instance and returns
	 * initProcess's result, which is always true.
	 */
	public static boolean init(Context context, boolean m_bRecvMessageLog, String m_sAlertToken, String m_sBadgeToken, boolean m_bForegroundNotiFlag) {
		FCMProcess fcmProcess = FCMProcess.getInstance();

		if (fcmProcess == null)
			return false;

		return fcmProcess.initProcess(context, m_bRecvMessageLog, m_sAlertToken, m_sBadgeToken, m_bForegroundNotiFlag);
	}
	
	public static void clearReqID() {
		Logger.i(TAG, "clearReqID Call Success");

		FCMProcess fcmProcess = FCMProcess.getInstance();
		if (fcmProcess == null)
			return;
		
		fcmProcess.clearRequestID();
	}
	
	public static void setFCMMessage(RemoteMessage message, Context context) {

		FCMProcess fcmProcess = FCMProcess.getInstance();
		if (fcmProcess == null)
			return;
		
		fcmProcess.setMessage(message, context);
	}
	
	/**
	 * With bAppStartSet true, the bundle goes into the statics and a background thread waits for
	 * the screen layer; with false, it is parsed at once, and nothing happens if ScreenManager has
	 * no instance. A null bundle is ignored.
	 */
	public static void setFCMStartActivity(Bundle bundle, boolean bAppStartSet) {

		if (bundle == null)
			return;

		if (bAppStartSet) {
			g_iStaticTempBundle = bundle;
			g_iStaticTempNumber = 1;
			
			(new Thread(new Runnable() {
				public void run() {
					int iTryCount = 0;
					// Polls every 100 ms until ScreenManager reports its window ready and
					// isActionName accepts fn_push_receive or the custom action name. iTryCount
					// grows only after an uninterrupted sleep, and the loop stops once it exceeds
					// 100, so it gives up after 101 sleeps, about 10 seconds, and the bundle is
					// dropped.
					while (true) {
						if (ScreenManager.isConfirmWindowInit()) {
							Logger.i(TAG, "ScreenManager getInstance Call ************");

							ScreenManager scrManager = ScreenManager.getInstance();
							if (scrManager != null && (ScreenManager.isActionName("fn_push_receive") || ScreenManager.isActionName(ScreenManager.strCheckPushDataActionName))) {
								scrManager.parsePushData(bundle, 1, ScreenManager.strCheckPushDataActionName);
								break;
							}
						}

						try {
							Thread.sleep(100);
							iTryCount++;
						} catch (InterruptedException e) {}
						
						if (iTryCount > 100) {
							Logger.i(TAG, "PushReceive Call Error *****************");	
							break;
						}
					}

					g_iStaticTempBundle = null;
					g_iStaticTempNumber = 0;
				}
			})).start();
		} else {
			ScreenManager scrManager = ScreenManager.getInstance();
			if (scrManager == null)
				return;
			
			scrManager.parsePushData(bundle, 2, ScreenManager.strCheckPushDataActionName);
		}
	}
	
	/**
	 * Must run on a thread with a Looper, because the no-argument Handler constructor binds to the
	 * caller's Looper and throws otherwise; handleMessage then runs on that thread. A later call
	 * keeps the first Handler but replaces the context and settings and queues another pass.
	 */
	public boolean initProcess(Context context, boolean m_bRecvMessageLog, String m_sAlertToken, String m_sBadgeToken, boolean m_bForegroundNotiFlag) {

		if (m_FcmMessageQueue == null) {
			m_FcmMessageQueue = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == FCMPROCESS_MSGCODE) {
						// The token is fetched only when none is cached; getToken can return null
						// before the token exists, and both that case and an exception reschedule
						// this message after 500 ms, with no retry limit.
						if (TextUtils.isEmpty(m_Regid) == true) {
							try {
								m_Regid = FirebaseInstanceId.getInstance().getToken();
							} catch(Exception e) {
								Logger.i(TAG, "FirebaseInstanceId.getInstance() Exception ************ ["+e+"]");
								m_FcmMessageQueue.sendEmptyMessageDelayed(FCMPROCESS_MSGCODE, 500);
								return;
							}

							if (TextUtils.isEmpty(m_Regid) == true) {
								m_FcmMessageQueue.sendEmptyMessageDelayed(FCMPROCESS_MSGCODE, 500);
								return;
							}
						}
						
						boolean bCallOperateSuccess = false;

						// The token is stored only after ScreenManager reports its library loaded
						// and setLocalVar succeeds; otherwise the pass repeats in 500 ms and the
						// cached token is kept.
						if (ScreenManager.isLoadLibrary() == true) {
							bCallOperateSuccess = ScreenManager.setLocalVar("apns_RegKey", m_Regid);

							if (m_Context != null) {
								int iAppID = ScreenManager.getStringResourceID(m_Context, "app_name");
								if (iAppID > 0) {
									String csAppName = m_Context.getString(iAppID);
								}
							}
						}
						
						if (bCallOperateSuccess == false) {
							m_FcmMessageQueue.sendEmptyMessageDelayed(FCMPROCESS_MSGCODE, 500);
							return;
						}
						
						// apns_state is set before the call, so both variables named after the
						// action in the call string already hold values.
						ScreenManager.setLocalVar("apns_state", "0");
						
						// fn_push_receive 또는 사용자정의 action이 설정된 경우 실행처리됨
						if (ScreenManager.strCheckPushDataActionName != null && ScreenManager.strCheckPushDataActionName.length() > 0)
							ScreenManager.callAction(ScreenManager.strCheckPushDataActionName+",apns_state,apns_RegKey");
						else
							ScreenManager.callAction("fn_push_receive,apns_state,apns_RegKey");
					}
				}
			};
		}

		this.m_bForegroundNotiFlag = m_bForegroundNotiFlag;
		
		m_Context = context;
		
		// A null or empty alert or badge key keeps the current one, so the defaults "message" and
		// "ips|ips|badge" survive init calls that pass nothing.
		if (m_sAlertToken != null && m_sAlertToken.length() > 0)
			this.m_sAlertToken = m_sAlertToken;
		
		if (m_sBadgeToken != null && m_sBadgeToken.length() > 0) {
			this.m_sBadgeToken = m_sBadgeToken;
		}

		this.m_bRecvMessageLog = m_bRecvMessageLog;
		
		// Queues the first registration pass; on the Handler's own thread it runs only after this
		// method returns.
		if (m_FcmMessageQueue != null)
			m_FcmMessageQueue.sendEmptyMessage(FCMPROCESS_MSGCODE);

		return true;
	}

	/**
	 * Drops the cached token and queues a new registration pass; returns false and does nothing
	 * more when no Handler exists yet.
	 */
	public boolean clearRequestID() {
		m_Regid = null;
		if (m_FcmMessageQueue != null) {
			m_FcmMessageQueue.sendEmptyMessage(FCMPROCESS_MSGCODE);
			return true;
		}
		return false;
	}
	
	/**
	 * Steps run in a fixed order: data to bundle, notification fields to common vars, badge and
	 * alert lookup, foreground hand-off, badge save, then posting. The hand-off and badge save
	 * therefore happen even when no notice is shown.
	 */
	public void setMessage(RemoteMessage clsData, Context context) {

		Logger.i(TAG, "setMessage Start ****************");

		// If initProcess never ran in this process, the service's context is adopted so the
		// message can still be handled; only a null from both sources stops here.
		if (m_Context == null) {
			Logger.i(TAG, "setMessage CONTEXT IS NULL context["+context+"]");
			
			m_Context = context;

			if (m_Context == null) {
				Logger.i(TAG, "setMessage CONTEXT IS NULL");
				return;
			}
		}
		
		Map<String, String> mapData = clsData.getData();
		
		Logger.i(TAG, "setMessage CONTEXT ["+m_Context+"] m_bRecvMessageLog ["+m_bRecvMessageLog+"] clsData ["+mapData+"]["+mapData.size()+"]");

		/////////////////////////////////////////////////////////////////////////////
		// convert mapData to bundle return..
		/////////////////////////////////////////////////////////////////////////////
		Bundle bundle = new Bundle();

		// This bundle feeds the badge and alert lookup, the foreground hand-off and the tap
		// intent's extras.
		if (mapData != null) {
			// Print log..
			Iterator<Map.Entry<String, String>> ite = mapData.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, String> entry = ite.next();
				Logger.i(TAG, "Recv Extras [" + entry.getKey() + "] value[" + entry.getValue() + "]");
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}

        RemoteMessage.Notification notiData = clsData.getNotification();

        if (notiData != null) {
            try {
                String csBodyData = notiData.getBody();
                String csBodyLocalizationKeyData = notiData.getBodyLocalizationKey();
                String csClickActionData = notiData.getClickAction();
                String csColorData = notiData.getColor();
                String csIconData = notiData.getIcon();
                String csSoundData = notiData.getSound();
                String csTagData = notiData.getTag();
                String csTitleData = notiData.getTitle();
                String csTitleLocalizationKeyData = notiData.getTitleLocalizationKey();

                // Null fields become "" so getBytes cannot fail, and each p_noti_ variable is
                // overwritten by every message that has a notification part.
                csBodyData = (csBodyData == null ? "" : csBodyData);
                csBodyLocalizationKeyData = (csBodyLocalizationKeyData == null ? "" : csBodyLocalizationKeyData);
                csClickActionData = (csClickActionData == null ? "" : csClickActionData);
                csColorData = (csColorData == null ? "" : csColorData);
                csIconData = (csIconData == null ? "" : csIconData);
                csSoundData = (csSoundData == null ? "" : csSoundData);
                csTagData = (csTagData == null ? "" : csTagData);
                csTitleData = (csTitleData == null ? "" : csTitleData);
                csTitleLocalizationKeyData = (csTitleLocalizationKeyData == null ? "" : csTitleLocalizationKeyData);

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                ScreenManager.setCommonVarByteArray("p_noti_Body", csBodyData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_BodyLocalizationKey", csBodyLocalizationKeyData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_ClickAction", csClickActionData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_Color", csColorData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_Icon", csIconData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_Sound", csSoundData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_Tag", csTagData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_Title", csTitleData.getBytes());
                ScreenManager.setCommonVarByteArray("p_noti_TitleLocalizationKey", csTitleLocalizationKeyData.getBytes());

                if(m_bRecvMessageLog) {
                    Logger.i(TAG, "notification getBody() [" + csBodyData + "]");
                    Logger.i(TAG, "notification getBodyLocalizationKey() [" + csBodyLocalizationKeyData + "]");
                    Logger.i(TAG, "notification getBodyLocalizationArgs() [" + notiData.getBodyLocalizationArgs() + "]");
                    Logger.i(TAG, "notification getClickAction() [" + csClickActionData + "]");
                    Logger.i(TAG, "notification getColor() [" + csColorData + "]");
                    Logger.i(TAG, "notification getIcon() [" + csIconData + "]");
                    Logger.i(TAG, "notification getSound() [" + csSoundData + "]");
                    Logger.i(TAG, "notification getTag() [" + csTagData + "]");
                    Logger.i(TAG, "notification getTitle() [" + csTitleData + "]");
                    Logger.i(TAG, "notification getTitleLocalizationKey() [" + csTitleLocalizationKeyData + "]");
                    Logger.i(TAG, "notification getTitleLocalizationArgs() [" + notiData.getTitleLocalizationArgs() + "]");
                }
            } catch (Exception e) {
                // A failure while copying the fields is only logged, so the badge, alert and
                // notice steps still run.
                Logger.i(TAG, "notification setCommonVarByteArray exception [" + e.getMessage() + "]");
            }
        }

		// Both key lists are split on '|' and passed with the bundle to getPushData. If the badge
		// lookup returns null, String.valueOf yields the text "null", which fails to parse below.
		String csBadgeData = String.valueOf(ScreenManager.getPushData(bundle, new StringTokenizer(m_sBadgeToken, "|")));
		String csAlertData = ScreenManager.getPushData(bundle, new StringTokenizer(m_sAlertToken, "|"));
		
		// An empty or missing alert falls back to the notification title, which can itself be null
		// when there is no notification part.
		if (csAlertData == null || csAlertData.length() <= 0) {
			if (notiData != null) {
				csAlertData = notiData.getTitle();
			}
		}
		
		int iBadgeCount = -1;
		
		if (csBadgeData != null && csBadgeData.length() > 0) {
			try {
				// Example: badge data "7" gives 7, which is saved below; "abc" or "null" throws
				// NumberFormatException, which is caught, so the count stays -1 and nothing is
				// saved.
				iBadgeCount = Integer.valueOf(csBadgeData);
			} catch(NumberFormatException e) {}
		}
		
		int iRunningType = 0; //5는 포그라운드
		String packageName = m_Context.getPackageName();
		// This first check passes true; a positive result sets mode 5 and hands the bundle
		// straight to the screen layer.
		boolean bRunning = AppUtil.isRunning(m_Context, packageName, this.m_Context.getClass(), true);

		if (bRunning == true) {
			iRunningType = 5;
			ScreenManager scrManager = ScreenManager.getInstance();
			if (scrManager != null) {
				//매인화면들이 초기화된 상태이면 포그라운드 처리로직이 호출됨
				scrManager.parsePushData(bundle, 3, ScreenManager.strCheckPushDataActionName);
			}
		}

		// The count is saved before the foreground early return, so it updates even when no notice
		// is posted.
		m_iBadgeCount = iBadgeCount;
		if (iBadgeCount >= 0) {
			//서버로부터 넘어온 배지카운트 값을 저장함
			ScreenManager.setBadgeCount(iBadgeCount, m_Context);
		}

		//백그라운드 포함 실행상태
		bRunning = AppUtil.isRunning(m_Context, packageName, this.m_Context.getClass(), false);

		// In the foreground a notice is posted only when m_bForegroundNotiFlag is set; the
		// background and not-running cases always go on.
		if (iRunningType == 5) {
			Logger.i(TAG, "foreground running...alert["+csAlertData+"] iBadgeCount["+iBadgeCount+"] m_bForegroundNotiFlag["+m_bForegroundNotiFlag+"]");
			
			if (m_bForegroundNotiFlag == false) {
				return;
			}
			
		} else if (bRunning == true) {
			Logger.d(TAG, "background running...alert["+csAlertData+"]");
		} else {
			Logger.d(TAG, "not running...alert["+csAlertData+"] packageName["+packageName+"] m_Context ["+m_Context+"] ["+m_Context.getClass()+"]");

		}

        Class<?> clsmain = null;
		// The tap target is the launcher class, loaded by name; if it can't be loaded, nothing is
		// posted, although the badge was already saved.
		String csMainClassPath = ScreenManager.getStaticLauncherClassName(m_Context);
		
		try {
			clsmain = Class.forName(csMainClassPath);
		} catch (ClassNotFoundException classNotFoundException) {}

		if (clsmain == null) {
			Logger.i(TAG, "Class Not Found ******************* ERROR ["+csMainClassPath+"]");
			return;
		}
		
		/////////////////////////////////////////////////////////////////////////////
		// Build up click action intent
		/////////////////////////////////////////////////////////////////////////////
		Intent intentClickAction = new Intent(m_Context, clsmain);
		// apns_appState is 5 in the foreground, 2 when running in the background and 1 when not
		// running.
		intentClickAction.putExtra("apns_appState", (iRunningType == 5 ? 5 : bRunning == true ? 2 : 1));

		// Extras are passed as strings. The PendingIntent below takes the next notification id as
		// its request code, so each notification keeps its own message's extras.
		Iterator<String> keys = bundle.keySet().iterator();

		while (keys.hasNext()) {
			String key = keys.next();

			String value = String.valueOf(bundle.get(key));
			
			intentClickAction.putExtra(key, value);
		}

        /////////////////////////////////////////////////////////////////////////////
        // Build up pending intent for notification
        /////////////////////////////////////////////////////////////////////////////
        PendingIntent pendingIntent = PendingIntent.getActivity(m_Context, m_iNotiIndex + 1, intentClickAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) m_Context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String csAppName = "NONE";
		int iIconId = 0;
		
		if (m_Context != null) {
			int iAppID = ScreenManager.getStringResourceID(m_Context, "app_name");
			if (iAppID > 0) {
				csAppName = m_Context.getString(iAppID);
			}
			if (m_sIconImageName != null && m_sIconImageName.length() > 0)
				iIconId = ScreenManager.getDrawableResourceID(m_Context, m_sIconImageName);
			
			Logger.i(TAG, "AppID ["+iAppID+"] iIconId ["+iIconId+"] csAppName["+csAppName+"]");
		}
		
		// The counter wraps before the increment, so the id after Integer.MAX_VALUE is 1; a posted
		// id is never 0 or negative.
		if (m_iNotiIndex == Integer.MAX_VALUE) {
			m_iNotiIndex = 0;
		}
		m_iNotiIndex++;
		
        NotificationCompat.Builder builder = null;
        // Android 8.0 and later require a channel, so one with a fixed id is created on every
        // message; creating one that already exists adds no second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Logger.i(TAG, "Build.VERSION.SDK_INT ["+android.os.Build.VERSION.SDK_INT+"]");
            
        	int importance = NotificationManager.IMPORTANCE_DEFAULT;
        	
            NotificationChannel notificationChannel = new NotificationChannel("andokdcapp", "andokdcapp", importance);
            
            nm.createNotificationChannel(notificationChannel);
            
            builder = new NotificationCompat.Builder(m_Context, notificationChannel.getId());
        } else {
        	builder = new NotificationCompat.Builder(m_Context);
        }
		
        builder.setSmallIcon(iIconId);
        builder.setTicker(csAppName);
        builder.setWhen(System.currentTimeMillis());
        builder.setNumber(iBadgeCount); //배지번호
        builder.setContentTitle(csAppName);
        builder.setContentText(csAlertData);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes a notice when it is tapped; because each message gets a new id,
        // earlier notices stay until they are tapped or cleared.
        builder.setAutoCancel(true);
        
        nm.notify(m_iNotiIndex, builder.build()); // 통지 날리기
        
        Logger.i(TAG, "Notify Success ["+csAppName+"] alert["+csAlertData+"]");
	}
}
