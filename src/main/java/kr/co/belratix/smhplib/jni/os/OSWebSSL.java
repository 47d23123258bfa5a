/*
 * Builds an HttpClient whose https scheme on port 443 uses OSWebEasy over a TLS context with the
 * default trust managers and a browser-compatible host name check.
 */
package kr.co.belratix.smhplib.jni.os;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class OSWebSSL {
    public static HttpClient wrapClient(HttpClient base) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");

            // Default trust managers verify the server certificate chain
            ctx.init(null, null, null);
            OSWebEasy ssf = new OSWebEasy(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            ClientConnectionManager ccm = base.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            
            // The new client shares the base client's connection manager, so the scheme registered
            // above applies to it.
            return new DefaultHttpClient(ccm, base.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the stack trace is printed and null is returned to the caller.
            return null;
        } 
    }
}
