/*
 * Runs fingerprint authentication and reports each outcome to the screen flow as an action string
 * through ScreenManager.callActionExec. The static start method uses a lazily created shared
 * instance. startFingerPrint checks the activity, the permission, the hardware and the enrolled
 * fingerprints, and returns a negative code at the first failure. Otherwise it builds a
 * keystore-backed cipher with CryptoObjectHelper and calls authenticate with this object as the
 * callback. Each callback appends a result code to the stored action name; on success the
 * authenticated cipher must encrypt a fixed message before "0" is reported. The single stored
 * CancellationSignal lets a new start cancel the previous request.
 */
package kr.co.belratix.smhplib.jni.device.Fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;

import javax.crypto.Cipher;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;

public class Fingerprint extends FingerprintManager.AuthenticationCallback {
	private static final String TAG = Fingerprint.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final String SECRET_MESSAGE = "Very secret message";
	private FingerprintManager mFingerprintManager = null;

	/**
	 * The action name from the latest startFingerPrint. Every callback message begins with it.
	 */
	private String g_csActionName;
	private CancellationSignal g_CancellationSignal = null;

	/**
	 * Shared instance, so start and the later callbacks see the same action name and cancellation
	 * signal.
	 */
	public static Fingerprint g_FingerPrint = null;
	public static Fingerprint getFingerPrint()
	{
		if(g_FingerPrint == null)
			g_FingerPrint = new Fingerprint();

		return g_FingerPrint;
	}

	public static int start(String csActionName)
	{
		Fingerprint fingerPrint = getFingerPrint();
		if(fingerPrint == null)
		{
			return -1;
		}
		
		return fingerPrint.startFingerPrint(csActionName);
	}

	/**
	 * Performs the same checks as startFingerPrint but only answers true or false, without
	 * starting authentication.
	 */
	public static boolean isFingerPrint()
	{
		boolean bRet = false;

		ScreenManager screenManager = ScreenManager.getInstance();
		if(screenManager == null)
			return bRet;

		Activity activity = screenManager.getActivity();
		if(activity == null)
			return bRet;

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)!= PackageManager.PERMISSION_GRANTED)
			return bRet;

		FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);

		if(fingerprintManager == null)
			return bRet;

		if (!fingerprintManager.isHardwareDetected())
			return bRet;

		if (!fingerprintManager.hasEnrolledFingerprints())
			return bRet;

		bRet = true;
		return bRet;
	}

	/**
	 * Returns 0 when authentication has started, with the result arriving later through the
	 * callbacks. Error codes: -100 no ScreenManager, -101 no activity, -102 permission missing,
	 * -200 no manager or no hardware, -300 no enrolled fingerprint, -401 no crypto object, -402
	 * authenticate threw IllegalStateException.
	 */
	public int startFingerPrint(String csActionName)
	{
		int nRet = 0;

		boolean bHardwareDetect = false;
		boolean bEnrolledFingerprint = false;

		String csLog = "";
		
		ScreenManager screenManager = ScreenManager.getInstance();
		if(screenManager == null)
			return -100;

		Activity activity = screenManager.getActivity();
		if(activity == null)
			return -101;

		// Stored before the checks below, so the name is replaced even when this call returns an
		// error code.
		g_csActionName = csActionName;

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT)!= PackageManager.PERMISSION_GRANTED) 
		{
			Logger.d(TAG,"You don't have permission");
			return -102;
		}

		mFingerprintManager = activity.getSystemService(FingerprintManager.class);

		if(mFingerprintManager != null)
		{
			bHardwareDetect = mFingerprintManager.isHardwareDetected();
			if (!bHardwareDetect)
				return -200;

			Logger.d(TAG,String.format("FingerprintManager isHardwareDetected1 Result [%s]",(bHardwareDetect?"TRUE":"FALSE")));

			bEnrolledFingerprint = mFingerprintManager.hasEnrolledFingerprints();

			if (!bEnrolledFingerprint)
				return -300;
		}
		else
			return -200;

		// Any earlier request is cancelled before a new signal replaces it, so at most one
		// authentication holds this instance's signal.
		if(g_CancellationSignal != null)
			g_CancellationSignal.cancel();

		// Each start builds a new helper, which opens and loads the keystore again.
		CryptoObjectHelper cryptoHelper = new CryptoObjectHelper();

		g_CancellationSignal = new CancellationSignal();
		
		try
		{
			FingerprintManager.CryptoObject crytoObject = cryptoHelper.BuildCryptoObject();

			if(crytoObject == null)
			{
				Logger.d(TAG,String.format("FingerprintManager cryptoHelper.BuildCryptoObject is null"));
				return -401;
			}
			
			csLog = String.format("FingerprintManager cryptoHelper.BuildCryptoObject crytoObject [" + crytoObject + "]");
			Logger.d(TAG,csLog);

			mFingerprintManager.authenticate(crytoObject, g_CancellationSignal, 0, this, null);
		}
		catch(IllegalStateException e)
		{
			csLog = String.format("FingerprintManager authenticate IllegalStateException [" + e + "]");
			Logger.d(TAG,csLog);
			nRet = -402;
		}

		return nRet;
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) 
	{
		Logger.d(TAG,"FingerprintManager  onAuthenticationSucceeded result[" + result + "] action[" + g_csActionName + "]");

		// This is the cipher passed to authenticate, now unlocked by the successful
		// authentication.
		Cipher cipher = result.getCryptoObject().getCipher();
		validate(cipher);
		
		if(g_CancellationSignal != null)
			g_CancellationSignal.cancel();
	}
	
	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) 
	{
		super.onAuthenticationError(errMsgId, errString);
		Logger.d(TAG,"FingerprintManager  onAuthenticationError errMsgId[" + errMsgId + "] action[" + g_csActionName + "]");

		String csMsg;
		// A cancelled request reports -804 without calling cancel again. Other errors report -803;
		// for action "fp", id 7 and text T the message is "fp,-803,7,$(T)".
		if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
		{
			csMsg = g_csActionName+"," + "-804"+","+errMsgId+",$(" + errString + ")";
			ScreenManager.callActionExec(csMsg);
			return;
		}

		if(g_CancellationSignal != null)
			g_CancellationSignal.cancel();
		
		csMsg = g_csActionName+"," + "-803"+","+errMsgId+",$(" + errString + ")";
		ScreenManager.callActionExec(csMsg);
	}

	@Override
	public void onAuthenticationFailed() 
	{
		Logger.d(TAG,"FingerprintManager onAuthenticationFailed action[" + g_csActionName + "]");

		// An unrecognised finger ends the request here, so the screen flow must call start again.
		// For action "fp" the message is "fp,-802".
		if(g_CancellationSignal != null)
			g_CancellationSignal.cancel();

		String csMsg = g_csActionName+"," + "-802";
		ScreenManager.callActionExec(csMsg);
	}

	/**
	 * Appends ",0" when the cipher can encrypt and ",-801" otherwise; for action "fp" a working
	 * cipher gives "fp,0".
	 */
	private void validate(Cipher cipher)
	{
		String csActionName = g_csActionName;

		if(tryEncrypt(cipher)) 
		{
			csActionName += ",0";
			Logger.d(TAG,"onAuthenticationFailed action[" + g_csActionName + "]");
		}
		else
		{
			csActionName += ",-801";
		}

		ScreenManager.callActionExec(csActionName);
	}

	private boolean tryEncrypt(Cipher cipher) 
	{
		try 
		{
			// Succeeds only when authentication has unlocked the key. The message content does not
			// matter, because the result is discarded.
			cipher.doFinal(SECRET_MESSAGE.getBytes());
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        
		return false;
	}
}
