/*
 * Provides a QR scan that scripts can call: addFunc registers getQRCode with OSFunction. A call
 * stores the result action and variable names on the single shared instance, registers it with
 * ScreenManager for the activity result, and starts the ZXing scanner. When the scan activity
 * returns, onActivityResult stores the scanned text (empty when nothing was read) in the named
 * variable. It then calls the action with a success flag and the text, and drops the registration.
 */
package kr.co.belratix.smhplib.jni.os;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Locale;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class OSQRCode {
    private static final String TAG = "OSQRCode";
    private static final boolean DEBUG = false;

    private static OSQRCode g_QRCode = null;

    private String m_sResultActionName;
    private String m_sSaveVarName;

    private OSQRCode() {}

    public static OSQRCode getInstance()
    {
        if (g_QRCode == null)
            g_QRCode = new OSQRCode();
        return g_QRCode;
    }

    public static void addFunc()
    {
        OSFunction.addFunction("getQRCode", "OSQRCODE_getQRCode", OSQRCode.class.getName());
    }

    /**
     * Always returns "false" at once, and the outcome arrives later through the action; argument 0
     * is the action name and argument 1 the variable name.
     */
    public static String OSQRCODE_getQRCode(String strFuncName, String[] saArg)
    {
        OSQRCode qrcode = getInstance();
        if (qrcode == null) return "false";

        String sResultActionName = OSFunction.getParam(saArg, 0);
        String sSaveVarName = OSFunction.getParam(saArg, 1);
        // The registration comes before the scan starts so that the result can reach this
        // instance.
        ScreenManager.m_ForResultQRCode = qrcode;
        qrcode.m_sResultActionName = sResultActionName;
        qrcode.m_sSaveVarName = sSaveVarName;
        IntentIntegrator integrator = new IntentIntegrator(ScreenManager.getStaticActivity());
        integrator.initiateScan();
        return Boolean.toString(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean bOk = false;
        String sResult = "";

        // A cancelled scan sets the variable to an empty string.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            if (m_sSaveVarName != null && m_sSaveVarName.length() > 0)
            {
                ScreenManager.setVarValueString(m_sSaveVarName, 0, sResult);
            }
            bOk = false;
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null)
            {
                bOk = true;
                sResult = result.getContents();
            }
            if (m_sSaveVarName != null && m_sSaveVarName.length() > 0)
            {
                ScreenManager.setVarValueString(m_sSaveVarName, 0, sResult);
            }
        }

        // The action string joins the name, flag and text with commas, so a scan of ABC with
        // action onScan gives onScan,true,ABC; result codes other than OK and cancelled still
        // report false with empty text.
        if (m_sResultActionName != null && m_sResultActionName.length() > 0)
        {
            ScreenManager.callAction(String.format(Locale.getDefault(), "%s,%s,%s", m_sResultActionName, bOk ? "true" : "false", sResult));
        }
        // Undoes the registration made in OSQRCODE_getQRCode, whatever the result was.
        ScreenManager.m_ForResultQRCode = null;
    }

}
