package kr.co.belratix.smhplib.jni.os;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Hands out sockets from its own SSLContext instead of the parent's, so the TLS setup can be
 * supplied by the caller.
 */
public class OSWebEasy extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public OSWebEasy(KeyStore truststore)
    throws NoSuchAlgorithmException, KeyManagementException, 
    KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        
        // Server certificates are checked against the given trust store (system store if null)
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        
        sslContext.init(null, tmf.getTrustManagers(), null);
    }
    
    public OSWebEasy(SSLContext context) 
    throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, 
    UnrecoverableKeyException {
        // The parent is built with the system trust store. Both createSocket overrides bypass the
        // parent and use sslContext.
        super((KeyStore) null);
        sslContext = context;
    }
    
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket, such as one tunnelled through a proxy, and
        // checks the host name with this factory's verifier, as the parent does.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
