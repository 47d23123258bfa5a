/*
 * Exposes TLS client sockets to the screen script layer through the static functions registered in
 * addFunc; each takes string parameters and returns a result string, mostly "true"/"false" or the
 * server key. All calls go through one lazily created shared instance, which holds the socket list
 * and the three action names. ssl_connect builds an OSSSLSocket under a server key and starts its
 * thread, and later calls find that socket by the same key. Socket events come back through
 * mSSLReceiver, which turns each one into an action string run by ScreenManager.callActionTimer.
 */
package kr.co.belratix.smhplib.jni.os;

import java.util.LinkedList;
import java.util.ListIterator;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class OSSSLSocketFunction 
{
	private static final boolean DEBUG = false;
    private static final String TAG = "OSSSLSocketFunction";
    
    /**
     * Single shared instance, created on the first getSSLSocketFunction call.
     */
    public static OSSSLSocketFunction m_SSLSocketFunction;
    
    /**
     * Every ssl_connect call overwrites these three names, and mSSLReceiver reads them only when
     * an event arrives, so the names from the latest ssl_connect apply to events from all sockets.
     */
    public String m_sConnectAction = null;
    public String m_sCloseAction = null;
    public String m_sRecvAction = null;
    
    public OSSSLSocket m_pSSLSocket = null;
    /**
     * Created on the first add. Entries stay after ssl_close, which only stops the socket.
     */
    public LinkedList<OSSSLSocket> m_lstSSlSocket = null;
    
	private OSSSLSocketFunction(){};
	
    public static OSSSLSocketFunction getSSLSocketFunction()
    {
  	  	if ( m_SSLSocketFunction == null )
  	  	{
  	  		m_SSLSocketFunction = new OSSSLSocketFunction();
      		if ( m_SSLSocketFunction == null )
      	  		return null;
  	  	}
    	
  	  	return m_SSLSocketFunction;
    }
    
    /**
     * Duplicate keys are not rejected here; ssl_connect looks up the key before calling this.
     */
    public boolean addSSLSocket(OSSSLSocket sslSocket)
    {
    	if ( sslSocket == null )
    		return false;
    	
    	if ( m_lstSSlSocket == null )
    	{
    		m_lstSSlSocket = new LinkedList<OSSSLSocket>();
    		if ( m_lstSSlSocket == null )
    			return false;
    	}

    	if ( !m_lstSSlSocket.add(sslSocket) )
    		return false;
    	
    	return true;
    }
    
    /**
     * Stops the socket, which reports onDisconnected, and drops its list entry.
     */
    public void removeSSLSocket(String sServerKey)
    {
		if ( m_lstSSlSocket == null )
    		return;
		
		// The lookup must come before stopClient, because stopClient clears the socket's key and a
		// later lookup would miss it; the entry is then removed by identity.
		OSSSLSocket ds = getSSLSocket(sServerKey);
		if ( ds == null )
			return;
				
		ds.stopClient();
		m_lstSSlSocket.remove(ds);
    	return;
    }

    /**
     * Linear search by exact key, returning null for a null or empty key. Sockets whose key has
     * been cleared, after stopClient or once their thread ends, are skipped, so a closed socket is
     * no longer found even while it stays in the list.
     */
    public OSSSLSocket getSSLSocket(String sServerKey)
    {
		if ( m_lstSSlSocket == null || sServerKey == null || sServerKey.length() <= 0 )
    		return null;
    	
    	ListIterator<OSSSLSocket> it = m_lstSSlSocket.listIterator();
    	while (it.hasNext())
    	{
    		OSSSLSocket ds = it.next();
    		
    		if ( ds == null )
    			continue;
			
    		String sSsKey = ds.getServerKey();
    		if ( sSsKey == null || sSsKey.length() <= 0 )
    			continue;
			
			if ( !sServerKey.equals(sSsKey) )
				continue;
			
			return ds;
    	}
    	
    	return null;
    }
    

    
    public void removeAllSocket()
    {
		if ( m_lstSSlSocket == null )
    		return;
    	
    	// Entries are removed through the iterator so the list can shrink during the walk; null
    	// entries are skipped and kept.
    	ListIterator<OSSSLSocket> it = m_lstSSlSocket.listIterator();
    	while (it.hasNext())
    	{
    		OSSSLSocket ds = it.next();
    		
    		if ( ds == null )
    			continue;
    		
    		ds.stopClient();
    		
    		it.remove();
    	}
    }
    
    /**
     * One receiver serves every socket; the server key passed to each callback is what tells the
     * sockets apart in the action strings.
     */
    OSSSLSocket.OnSSLSocketMessageReceived mSSLReceiver 
    	= new OSSSLSocket.OnSSLSocketMessageReceived() 
	{
        @Override
        public void messageReceived(String sServerKey, byte[] byteMessage, int iMessageSize) 
        {
        	if ( byteMessage == null || iMessageSize <= 0 )
        		return;
        	
        	String sValName = ScreenManager.getRandomKey();
        	// Copies only the bytes actually read, e.g. 512 bytes out of the 1,024,000-byte read
        	// buffer, so the stored value has the exact message length.
        	byte[] byteValue = new byte[iMessageSize];
        	System.arraycopy(byteMessage, 0, byteValue, 0, iMessageSize);
        	
       		ScreenManager.setLocalVarByteArray(sValName, byteValue);
        	
       		// The variable name goes into the action instead of the data:
       		// "recvAction,serverKey,varName".
       		String sAction = m_sRecvAction + "," + sServerKey + "," + sValName;
        	ScreenManager.callActionTimer(sAction);
        }

        @Override
        public void onDisconnected(String sServerKey)
        {
        	String sAction = m_sCloseAction + "," + sServerKey; 
        	ScreenManager.callActionTimer(sAction);
        }
        
        @Override
        public void onConnected(String sServerKey)
        {
        	String sAction = m_sConnectAction + "," + sServerKey + ",true";
        	ScreenManager.callActionTimer(sAction);
        }
        
        @Override
        public void onFailedToConnect(String sServerKey)
        {
        	// The socket sends this after each failed connection attempt, so with
        	// connectRetryCount at 3 a script may get "false" several times, or "false" followed
        	// by a later "true".
        	String sAction = m_sConnectAction + "," + sServerKey + ",false";
        	ScreenManager.callActionTimer(sAction);
        }
    };

	
	
    /*============================================================================
     |
     | ------------------------------ Static Functions ------------------------------
     |
     ============================================================================*/

    public static void addFunc() 
    {
    	// Registers each script function name with this class; the second argument matches the
    	// static method of the same name below.
    	OSFunction.addFunction("ssl_connect", "ssl_connect", OSSSLSocketFunction.class.getName());
    	OSFunction.addFunction("ssl_isconnect", "ssl_isconnect", OSSSLSocketFunction.class.getName());
    	OSFunction.addFunction("ssl_close", "ssl_close", OSSSLSocketFunction.class.getName());
    	OSFunction.addFunction("ssl_allclose", "ssl_allclose", OSSSLSocketFunction.class.getName());
    	OSFunction.addFunction("ssl_send", "ssl_send", OSSSLSocketFunction.class.getName());
    	OSFunction.addFunction("ssl_delete", "ssl_delete", OSSSLSocketFunction.class.getName());
    }

   
    public static String ssl_connect(String sFuncName, String[] sParams)
    {
    	String sFuncReturn = "false";
    	
    	OSSSLSocketFunction pSSLSocketFunction = getSSLSocketFunction();
    	if ( pSSLSocketFunction == null )
	    	return sFuncReturn;

    	// Parameters: 0 host, 1 port, 2 to 4 the connect, close and receive action names, 5 an
    	// optional server key.
    	String sIp = OSFunction.getParam(sParams, 0);
    	int iPort = OSFunction.getParamInteger(sParams, 1, 0);
    	pSSLSocketFunction.m_sConnectAction = OSFunction.getParam(sParams, 2);
    	pSSLSocketFunction.m_sCloseAction = OSFunction.getParam(sParams, 3);
    	pSSLSocketFunction.m_sRecvAction = OSFunction.getParam(sParams, 4);
    	
    	String sServerKey = OSFunction.getParam(sParams, 5);
    	if ( sServerKey != null )
    	{
    		sServerKey = sServerKey.trim();
    	}
    	
    	// A blank key falls back to host and port, e.g. "host" with port 8443 gives "host:8443".
    	if ( sServerKey == null || sServerKey.length() <= 0 )
    	{
    		sServerKey = sIp + ":" + iPort;
    	}
    	
    	// An existing socket with this key is reused, and its key is returned without reconnecting
    	// even if it is still connecting; the action names above have already been replaced.
    	OSSSLSocket sslSocket = pSSLSocketFunction.getSSLSocket(sServerKey);
    	if ( sslSocket != null )
    	{
    		sFuncReturn = sServerKey;
    		return sFuncReturn;
    	}
    	
    	sslSocket = new OSSSLSocket(sServerKey, sIp, iPort, pSSLSocketFunction.mSSLReceiver);
    	// The socket joins the list before its thread starts, so the key can be found at once; the
    	// thread then connects and reports through mSSLReceiver.
    	if ( !pSSLSocketFunction.addSSLSocket(sslSocket) )
    		return sFuncReturn;
    		
    	sslSocket.start();
    	sFuncReturn = sServerKey;
    	
    	return sFuncReturn;
    }
    public static String ssl_isconnect(String sFuncName, String[] sParams)
    {
    	String sFuncReturn = "false";

    	OSSSLSocketFunction pSSLSocketFunction = getSSLSocketFunction();
    	if ( pSSLSocketFunction == null )
    		return sFuncReturn;
    	
    	String sServerKey = OSFunction.getParam(sParams, 0);
    	
    	OSSSLSocket sslSocket = pSSLSocketFunction.getSSLSocket(sServerKey);
    	if ( sslSocket == null )
    		return sFuncReturn;
    	
    	// Only the socket's read loop sets isConnect, after its streams are open, and stopClient
    	// clears it.
    	if ( !sslSocket.isConnect() )
    		return sFuncReturn;
    	
    	sFuncReturn = "true";
    	return sFuncReturn;
    }

    public static String ssl_close(String sFuncName, String[] sParams)
    {
    	String sFuncReturn = "false";
    	
    	OSSSLSocketFunction pSSLSocketFunction = getSSLSocketFunction();
    	if ( pSSLSocketFunction == null )
    		return sFuncReturn;
    	
    	String sServerKey = OSFunction.getParam(sParams, 0);
    	
    	OSSSLSocket sslSocket = pSSLSocketFunction.getSSLSocket(sServerKey);
    	if ( sslSocket == null )
    		return sFuncReturn;
    	
    	// Stops the socket but leaves it in the list. Its key is cleared, so later lookups miss it
    	// and ssl_connect with the same key creates a new socket.
    	sslSocket.stopClient();
    	
    	sFuncReturn = "true";

    	return sFuncReturn;
    }    

    public static String ssl_allclose(String sFuncName, String[] sParams)
    {
    	String sFuncReturn = "false";
    	
    	OSSSLSocketFunction pSSLSocketFunction = getSSLSocketFunction();
    	if ( pSSLSocketFunction == null )
    		return sFuncReturn;
    	
    	pSSLSocketFunction.removeAllSocket();
    	
    	sFuncReturn = "true";
        
    	return sFuncReturn;
    }
    public static String ssl_send(String sFuncName, String[] sParams)
    {
    	String sFuncReturn = "false";
    	
    	OSSSLSocketFunction pSSLSocketFunction = getSSLSocketFunction();
    	if ( pSSLSocketFunction == null )
    	{
    	  	return sFuncReturn;
    	}

    	String sServerKey = OSFunction.getParam(sParams, 0);
    	String sVarName = OSFunction.getParam(sParams, 1);
    	String sSendData = OSFunction.getParam(sParams, 2);
    	
    	OSSSLSocket sslSocket = pSSLSocketFunction.getSSLSocket(sServerKey);
    	if ( sslSocket == null )
    		return sFuncReturn;

    	byte[] byteData = null;
    	// A named variable takes precedence over the literal text; the text is encoded with the
    	// platform default charset.
    	if ( sVarName != null && sVarName.length() > 0 )
    		byteData = ScreenManager.getVarValue(sVarName);
    	else
    		byteData = sSendData.getBytes();
    	
    	if ( byteData == null || byteData.length <= 0 )
    		return sFuncReturn;
    	
    	// This only starts a thread that waits for the connection and then writes, so "true" means
    	// the data was accepted, not that it was sent.
    	sslSocket.sendMessage(byteData);
    	
    	sFuncReturn = "true";

    	return sFuncReturn;
    }

    public static String ssl_delete(String sFuncName, String[] sParams)
    {
    	String sFuncReturn = "false";
    	
    	OSSSLSocketFunction pSSLSocketFunction = getSSLSocketFunction();
    	if ( pSSLSocketFunction == null )
    		return sFuncReturn;
    	
    	String sServerKey = OSFunction.getParam(sParams, 0);
    	
    	// Returns "true" even when no socket has the key.
    	pSSLSocketFunction.removeSSLSocket(sServerKey);
    	
    	sFuncReturn = "true";
        
    	return sFuncReturn;
    }

}
