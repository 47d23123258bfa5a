package kr.co.belratix.smhplib.jni.os;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import kr.co.belratix.smhplib.jni.util.Logger;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Worker thread that opens one TLS connection per server key. It retries on failure, then reads
 * until stopped, and reports every event to the listener under that key.
 */
public class OSSSLSocket extends Thread 
{
    private static final boolean DEBUG = false;
    private static final String TAG = "OSSSLSocket";
    protected OnSSLSocketMessageReceived mMessageListener = null;
    private volatile boolean mRun = false;
    private volatile boolean isConnect = false;
    private volatile String m_sServerKey = null;
    private String mServer_Ip;
    private int mServer_Port;
    

    OutputStream mBufferOut;
    private InputStream mIs;
    public int  connectRetryCount = 3;
	Socket mSocket;
	
	
	byte byteBuffer[] = new byte[1024*1024];
	int byteBufferSize = 0;
	
    /**
     * Constructor of the class. The listener receives the messages from the server
     */
    public OSSSLSocket(String sServerKey, String sIp, int iPort, OnSSLSocketMessageReceived listener) 
    {
    	m_sServerKey = sServerKey;
        mServer_Ip = sIp;
        mServer_Port = iPort;
    	
        mMessageListener = listener;
    }

    public String getServerKey() 
    {
    	return m_sServerKey;
    }
    
    public boolean isConnect()
    {
  	  	return isConnect;
    }
    
    
    /**
     * Puts TLS over an already connected socket using the platform's default trust managers. It
     * then checks the host name with the verifier inherited from the Apache factory.
     */
    class SFSSLSocketFactory extends SSLSocketFactory 
    { 
        SSLContext sslContext = SSLContext.getInstance("TLS"); 
    
        public SFSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
        { 
            super(truststore); 
    
            // Use the platform's default trust managers to verify the server certificate
            sslContext.init(null, null, null); 
        } 
    
        @Override 
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
        { 
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose); 
            try 
            { 
                getHostnameVerifier().verify(host, sslSocket); 
            } 
            catch (IOException e) 
            { 
                // The socket that failed the host name check is closed before rethrowing, so it is
                // not left open.
                sslSocket.close(); 
                throw e; 
            } 
            return sslSocket; 
        } 
    
        @Override 
        public Socket createSocket() throws IOException { 
            return sslContext.getSocketFactory().createSocket(); 
        } 
    }    
    
    
    /**
     * Each call starts its own thread, which polls every 100 ms until the read loop has set
     * isConnect, or gives up once the key is cleared (stopped, or no connection came up).
     * Separate calls therefore have no guaranteed order on the wire.
     */
    public void sendMessage(final byte[] messageData)
    {
    	Thread t = new Thread()
    	{
    		public void run()
    		{
    	    	while (!isConnect && m_sServerKey != null)
    	    	{
    		    	try 
    	            {
    	          	  	Thread.sleep(100);
    	            } 
    	    		catch (InterruptedException e) 
    	            {
    	            }
    	    	}
    	    	
    	    	try 
    			{
    	    		mBufferOut.write(messageData);
    				mBufferOut.flush();
    			} 
    			catch (Exception e) 
    			{
    				Logger.i(TAG, "sendMessage Exception " + e);
    	        } 
    		}
    	};
    
    	t.start();    	
    }

    /**
     * Close the connection and release the members
     */
    public void stopClient() 
    {
    	// Clearing mRun first ends both the retry wait and the read loop. Closing the streams
    	// unblocks a pending read.
    	mRun = false;
    	isConnect = false;
    	
    	// The key and listener are cleared after notifying and before the streams are closed, so
    	// the finally block in run() sees them null and does not report the disconnect a second time.
    	if (mMessageListener != null && m_sServerKey != null)
    	{
    		mMessageListener.onDisconnected(m_sServerKey);
    	}
    	
        mMessageListener = null;
        m_sServerKey = null;

        if (mBufferOut != null) 
        {
            try 
            {
                mBufferOut.flush();
                mBufferOut.close();
			} 
            catch (IOException e) 
            {
			}
        }

        if (mIs != null) 
        {
            try 
            {
            	mIs.close();
            } 
            catch (IOException e) 
            {
            }
            mIs = null;
        }    	
    	
        mBufferOut = null;

    	if (mSocket != null)
    	{
    		try 
    		{
    			mSocket.close();
			}
    		catch (Exception e) 
			{
			}
    		finally
    		{
    			mSocket = null;
    		}
    	}    	
    }

    public void run() 
    {
        mRun = true;
        
    	// Up to connectRetryCount attempts (3 by default). With all three failing there are three
    	// onFailedToConnect calls and up to about 15 s of waiting.
    	for ( int nRetry = 0 ; nRetry < connectRetryCount ; nRetry++ )
    	{
        	try 
        	{
    	        InetAddress serverAddr = InetAddress.getByName(mServer_Ip);
    	        KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType()); 
    	        truststore.load(null, null);
	
    	        SFSSLSocketFactory sf = new SFSSLSocketFactory(truststore);
    	    	Socket plainSocket = new Socket(serverAddr, mServer_Port);
	
    	    	// The IP string given by the caller is also the name passed to the host name
    	    	// verifier. mSocket is only set once TLS is up, so a failed attempt leaves it null.
    	    	// Closing the TLS socket also closes the plain one.
    	    	mSocket = sf.createSocket(plainSocket, mServer_Ip, mServer_Port, true);
				break;
			}
        	catch (UnknownHostException e1) 
        	{
			} 
        	catch (IOException e1) 
        	{
			}
        	catch (Exception e) 
        	{
			}
        	
        	try 
        	{
        		// Waits up to 5 s in 1 s steps and stops early once stopClient has cleared mRun.
        		for ( int iCnt = 0 ; iCnt < 5 && mRun ; iCnt++ )
        		{
        	  	  	Thread.sleep(1000);        			
        		}
            } 
    		catch (InterruptedException e) 
            { 
            }
        	
            if (mMessageListener != null)
            	mMessageListener.onFailedToConnect(m_sServerKey);
    	}
    	
        try 
        {
            // Also reached after every attempt failed. A null mSocket then throws into the catch
            // below, and the finally block still runs.
            mBufferOut = mSocket.getOutputStream();
            mIs = mSocket.getInputStream();
            
        	if (mSocket.isConnected() && mMessageListener != null)
        		mMessageListener.onConnected(m_sServerKey);        	
        	
            while (mRun) 
            {
            	// Only set once the streams exist, which is what releases threads waiting in
            	// sendMessage.
            	isConnect = true;
            	
                // This is blocking, it blocks until the server sends a response
                byte[] dataBuffer = new byte[1024 * 1000];
                // A new buffer each time, so the listener may keep the array. One read can hold
                // part of a server message or several of them, up to 1,024,000 bytes.
                int dataSize = mIs.read(dataBuffer);

                // The server closed the connection
                if (dataSize < 0)
                	break;

                if (mMessageListener != null)
                	mMessageListener.messageReceived(m_sServerKey, dataBuffer, dataSize);
                               	
            } 
        } 
        catch (Exception e) 
        {
        } 
        finally 
        {
        	// Closes the socket on every exit: end of stream, an exception or stopClient.
        	if (mSocket != null)
        	{
        		try 
        		{
        			mSocket.close();
    			}
        		catch (Exception e) 
    			{
    			}
    			mSocket = null;
        	}

        	if (mMessageListener != null && m_sServerKey != null)
        	{
        		mMessageListener.onDisconnected(m_sServerKey);
        	}

        	m_sServerKey = null;
	        mMessageListener = null;	       	
        }
    }

    /**
     * Callbacks run on the socket thread. In messageReceived only the first iMessageSize bytes of
     * byteMessage are valid.
     */
    public interface OnSSLSocketMessageReceived 
    {
        public void messageReceived(String sServerKey, byte[] byteMessage, int iMessageSize);
        public void onConnected(String sServerKey);
        public void onDisconnected(String sServerKey);
        public void onFailedToConnect(String sServerKey);
    }
}
