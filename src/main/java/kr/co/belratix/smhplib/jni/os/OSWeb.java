/*
 * Sends HTTP POST and GET requests and returns the response body as bytes, either directly or from
 * a background thread that stores the body through ScreenManager.setVarValue and then calls
 * ScreenManager.callActionTimer with a status string. The POST path turns an ampersand-separated
 * parameter string into form pairs through setPostData and getURLDecode, and sends them through a
 * client built by OSWebSSL. Both request paths copy the cookies their client received into the
 * Android WebView cookie store when ScreenManager supplies a Context. Both also re-encode EUC-KR
 * bodies as UTF-8. Each failure is logged and returned as the shared EMPTY array.
 */
package kr.co.belratix.smhplib.jni.os;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OSWeb {
    public static final String TAG = "OSWeb";
    public static final boolean DEBUG = false;
    /**
     * Failure sentinel: the async wrappers compare a result to this exact instance with ==, so
     * only this array counts as failure, not any array that merely has zero length.
     */
    public static byte[] EMPTY = new byte[0];

    /**
     * Charset used by getURLEncode and getURLDecode for both directions.
     */
    public static Charset EncodingCharset = Charset.forName("UTF-8");

    /**
     * Splits params on '&' and each piece on '=', adding one pair per piece. StringTokenizer skips
     * empty tokens and only the first two tokens are read, so "a=1&&b" gives (a,"1") and (b,""),
     * and "k=x=y" keeps only (k,"x"). Names are not decoded. A null params makes the tokenizer
     * throw NullPointerException.
     */
    public static void setPostData(ArrayList<BasicNameValuePair> apair, String params)
    {
        String sParam;
        String sParamValue;
        String sParamDecodeValue;
        StringTokenizer tokenParams;
        StringTokenizer tokenParam;

        tokenParams = new StringTokenizer(params, "&");
        while(tokenParams.hasMoreTokens())
        {
            sParam = tokenParams.nextToken();
            tokenParam = new StringTokenizer(sParam, "=");
            sParam = (tokenParam.hasMoreTokens()) ? tokenParam.nextToken() : "";
            sParamValue = (tokenParam.hasMoreTokens()) ? tokenParam.nextToken() : "";
            // Values arrive URL-encoded and are decoded here because UrlEncodedFormEntity encodes
            // them again; "a%20b" becomes "a b" and is sent as "a+b".
            sParamDecodeValue = getURLDecode(sParamValue);
            apair.add(new BasicNameValuePair(sParam, sParamDecodeValue));
        }

    }

    /**
     * Runs the POST on a new thread and reports through ScreenManager.callActionTimer. The action
     * string has the form "action,true,var,url", with ",false" and a trailing ",DATA ACCESS
     * FAILED" when the request fails (the sync call then answers EMPTY).
     */
    public static void postRequestData(String urlString, String postData, final String sActionName, final String sVarName){
        // The worker thread calls the blocking overload, so the caller never waits and learns the
        // outcome only through callActionTimer.
        Thread oSWebThread = new Thread() {
            @Override
            public void run() {
                byte[] data = postRequestData(urlString, postData);
                // An EMPTY result is mapped to null, so true is reported only when the request got
                // through every stage of the blocking call.
                if(data == EMPTY)
                    data = null;
                String sAction = sActionName;

                if(data != null)
                {
                    // The body is stored before callActionTimer is invoked, so the variable
                    // already holds it when the action string is handed over.
                    ScreenManager.setVarValue(sVarName, 0, data);
                    sAction += ",true";
                }
                else
                    sAction += ",false";

                sAction += "," + sVarName;
                sAction += "," + urlString;

                // For action "load", variable "res" and URL "u", a failure yields
                // "load,false,res,u,DATA ACCESS FAILED".
                if(data == null)
                    sAction += ",DATA ACCESS FAILED";
                ScreenManager.callActionTimer(sAction);
            }
        };

        oSWebThread.start();
    }

    /**
     * Blocking POST that builds the form entity, executes it, copies cookies and reads the body.
     * Any exception while building or executing returns EMPTY at once, and a failed read or
     * conversion also ends in EMPTY.
     */
    @SuppressWarnings("unchecked")
    public static byte[] postRequestData(String urlString, String postData) {
        if (urlString == null || "".equals(urlString)) {
            Logger.e(TAG, String.format("%s is invalid url.", urlString));
            return EMPTY;
        }

        // A new client per call means its cookie store holds only cookies received during this
        // request. If wrapClient returns null, the execute call below throws and the generic
        // handler returns EMPTY.
        HttpClient client = OSWebSSL.wrapClient(new DefaultHttpClient());

        byte[] body;
        StringBuilder result = new StringBuilder();

        HttpPost request = null;
        try {
            request = new HttpPost(urlString);

            ArrayList<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
            // A null postData makes setPostData throw, which the last catch turns into EMPTY.
            setPostData(pair, postData);

            request.setHeader("User-Agent", "Profile/DALVIK-1.0 Configuration/Android-2.2");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pair, "UTF-8");
            request.setEntity(ent);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, String.format("%s is invalid url.", urlString), e);
            return EMPTY;
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, String.format("%s is invalid url.", urlString), e);
            return EMPTY;
        } catch (Exception e){
            Logger.e(TAG, String.format("%s is invalid url.", urlString), e);
            return EMPTY;
        };

        HttpResponse response = null;
        try {
            response = client.execute(request);

            // The cast holds because wrapClient builds a DefaultHttpClient.
            DefaultHttpClient client2 = (DefaultHttpClient)client;
            List<org.apache.http.cookie.Cookie> cookies = client2.getCookieStore().getCookies();


            ScreenManager sm = ScreenManager.getInstance();
            Context context = null;
            if( sm != null ){
                context = sm.getContext();	
            }

            // Copy the response cookies into the WebView cookie store
            if( context != null && !cookies.isEmpty()) {
                // createInstance must run before CookieSyncManager.getInstance, which otherwise
                // throws IllegalStateException.
                android.webkit.CookieSyncManager.createInstance(context);
                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

                for( org.apache.http.cookie.Cookie tmpcookie : cookies ) {
                    // Only name, value and path are copied, so expiry and secure flags are
                    // dropped. For cookie SID=abc with domain example.org and path /, this calls
                    // setCookie("example.org", "SID=abc; path=/").
                    String sCookieData = tmpcookie.getName() + "=" + tmpcookie.getValue() + "; " + "path=" + tmpcookie.getPath();

                    cookieManager.setCookie(tmpcookie.getDomain(), sCookieData);
                    

                    android.webkit.CookieSyncManager.getInstance().sync();
                }
            } else {
                Logger.i(TAG,"context is null or cookies is Empty [" + context +"]");
            }
        } catch (ClientProtocolException e) {
            Logger.e(TAG, String.format("%s connection failed.", urlString), e);
            return EMPTY;
        } catch (Exception e) {
            Logger.e(TAG, String.format("%s connection failed.", urlString), e);
            return EMPTY;
        }

        body = EMPTY;
        try {
            // A response without Content-Type makes getFirstHeader return null; the resulting
            // exception is caught below and body stays EMPTY.
            String sContentType = response.getFirstHeader("Content-Type").getValue();
            // EUC-KR responses are converted to UTF-8
            if(sContentType.contains("EUC-KR") || sContentType.contains("EUCKR"))  {
                byte[] bb = EntityUtils.toByteArray(response.getEntity());
                result.append(new String(bb,"EUC-KR"));
                body = result.toString().getBytes("UTF-8");
            }
            else
                body = EntityUtils.toByteArray(response.getEntity());
        }catch (IOException e) {
            Logger.e(TAG, String.format("Convert failed from %s.", urlString), e);
        } catch (Exception e) {
            Logger.e(TAG, String.format("Convert failed from %s.", urlString), e);
        }

        // After a read or conversion failure body is still EMPTY, so callers see a failure even
        // though the request itself completed.
        return body;
    }

    public static String getURLEncode(String sValue)
    {

        // Null is passed through. On any encoding error the unencoded input is returned unchanged.
        // URLEncoder turns spaces into "+".
        if(sValue == null) return sValue;
        try
        {
            sValue = URLEncoder.encode(sValue, EncodingCharset.name());
        }
        catch(UnsupportedEncodingException ex)
        {
            Logger.e(TAG, "getURLEncode UnsupportedEncodingException "+ ex);
        }
        catch(Exception ex) {
            Logger.e(TAG, "getURLEncode Exception ["+sValue+"]["+ex+"]");
        };

        return sValue;
    }

    public static String getURLDecode(String sValue)
    {
        // A malformed escape such as "100%" makes URLDecoder throw IllegalArgumentException; the
        // generic handler catches it and "100%" is returned as given. A "+" decodes to a space.
        if(sValue == null) return sValue;
        try
        {
            sValue = URLDecoder.decode(sValue, EncodingCharset.name());
        }
        catch(UnsupportedEncodingException ex)
        {
            Logger.e(TAG, "getURLDecode UnsupportedEncodingException "+ ex);
        }
        catch(Exception ex) {
            Logger.e(TAG, "getURLDecode Exception "+ex);
        }

        return sValue;
    }


    /**
     * Every member is static, and the private constructor prevents instances.
     */
    private OSWeb(){
    }

    /**
     * GET counterpart of postRequestData, with the same action string format.
     */
    public static void getRequestData(String urlString, final String sActionName, final String sVarName){
        // Same thread and callback flow as the POST wrapper, differing only in the request sent.
        Thread oSWebThread = new Thread() {
            @Override
            public void run() {
                byte[] data = getRequestData(urlString);
                if(data == EMPTY)
                    data = null;
                String sAction = sActionName;

                if(data != null)
                {
                    ScreenManager.setVarValue(sVarName, 0, data);
                    sAction += ",true";
                }
                else
                    sAction += ",false";

                sAction += "," + sVarName;
                sAction += "," + urlString;

                if(data == null)
                    sAction += ",DATA ACCESS FAILED";
                ScreenManager.callActionTimer(sAction);
            }
        };

        oSWebThread.start();
    }

    /**
     * Unlike the POST path, this uses a plain DefaultHttpClient without the OSWebSSL https
     * registration, sets no headers and sends no body. Cookie copying and EUC-KR conversion work
     * as in postRequestData.
     */
    public static byte[] getRequestData(String urlString) {

        if (urlString == null || "".equals(urlString)) {
            Logger.e(TAG, String.format("%s is invalid url.", urlString));
            return EMPTY;
        }

        byte[] body;
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = null;
        StringBuilder result = new StringBuilder();

        try {
            request = new HttpGet(urlString);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, String.format("%s is invalid url.", urlString), e);
            return EMPTY;
        } catch (Exception e){
            Logger.e(TAG, String.format("%s is invalid url.", urlString), e);
            return EMPTY;
        }


        HttpResponse response = null;
        try {
            response = client.execute(request);

            // The cookie copy matches postRequestData, except that nothing is logged when there is
            // no context or no cookies.
            List<org.apache.http.cookie.Cookie> cookies = client.getCookieStore().getCookies();

            ScreenManager sm = ScreenManager.getInstance();
            Context context = null;
            if( sm != null ){
                context = sm.getContext();	
            }	

            // Copy the response cookies into the WebView cookie store
            if( context != null && !cookies.isEmpty())
            {

                android.webkit.CookieSyncManager.createInstance(context);
                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

                for( org.apache.http.cookie.Cookie tmpcookie : cookies ){
                    String sCookieData = tmpcookie.getName() + "=" + tmpcookie.getValue() + "; " + "path=" + tmpcookie.getPath();

                    cookieManager.setCookie(tmpcookie.getDomain(), sCookieData);
                    android.webkit.CookieSyncManager.getInstance().sync();
                }
            }
        } catch (ClientProtocolException e) {
            Logger.e(TAG, String.format("%s connection failed.", urlString), e);
            return EMPTY;
        } catch (Exception e) {
            Logger.e(TAG, String.format("%s connection failed.", urlString), e);
            return EMPTY;
        }


        Logger.i(TAG, "Call **************************************3");

        body = EMPTY;
        try {
            String sContentType = response.getFirstHeader("Content-Type").getValue();
            // EUC-KR responses are converted to UTF-8
            if(sContentType.contains("EUC-KR") || sContentType.contains("EUCKR"))  {
                byte[] bb = EntityUtils.toByteArray(response.getEntity());
                result.append(new String(bb,"EUC-KR"));
                body = result.toString().getBytes("UTF-8");
            }
            else
                body = EntityUtils.toByteArray(response.getEntity());
        }catch (IOException e) {
            Logger.e(TAG, String.format("Convert failed from %s.", urlString), e);
        } catch (Exception e) {
            Logger.e(TAG, String.format("Convert failed from %s.", urlString), e);
        }

        // EMPTY is returned here under the same read and conversion rule as postRequestData.
        return body;
    }
}
