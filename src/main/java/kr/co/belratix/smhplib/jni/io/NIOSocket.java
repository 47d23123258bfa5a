/*
 * Wraps a non-blocking SocketChannel for a native peer whose int address is passed to every native
 * callback. connect opens the channel on a helper thread bounded by a timeout, then switches it to
 * non-blocking mode and registers it with a selector for reads. The Observer thread waits on that
 * selector and, for each readable event or idle one-second select, posts a native callback to the
 * UI thread and blocks until that callback notifies it; a separate polling thread calls
 * sendPolling once per second. receive and send share this object's lock, so at most one of them
 * runs at a time.
 */
package kr.co.belratix.smhplib.jni.io;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;

/**
 * Simple socket communication class.
 * 
 */
public class NIOSocket {
	private static final String TAG = "NIOSocket";
	private static final boolean DEBUG = false;
    /**
     * Smallest capacity the read buffer is first allocated with; later larger requests allocate
     * exactly their length.
     */
    private static final int DEFAULT_CAPACITY = 1024;
    /**
     * Shared by every instance; created and acquired at most once, the first time
     * isWifiNetworkReachable finds Wi-Fi up.
     */
    private static WifiManager.WifiLock wifiLock;
	
	// for C++ class
	private int nativeAddress = 0;
	// socket configuration
	private int timeout = 0;
	/**
	 * Time in ms at which receive first saw a zero-byte read; -1 means no empty-read wait is being
	 * timed.
	 */
	private long baseWouldblockTime = -1;
	private Selector selector;
	// socket channel
	private SocketChannel sc;
	private Thread thread;
	private Thread pollingThread;
	private InputStream is;
	private OutputStream os;
	/**
	 * Reused read buffer; it only grows, to the largest length requested so far.
	 */
	private ByteBuffer rbuffer;
	/**
	 * When true, both selection loops drain the selected keys without acting on them.
	 */
	private boolean skipReadOp = false;

	/**
	 * The address is only stored; zero means there is no native peer, and the threads and
	 * callbacks check for zero before calling native code.
	 */
	public NIOSocket(int nativeAddress)
	{
		this.nativeAddress = nativeAddress;
	}

	/**
	 * Leaves rbuffer with position 0 and limit len so a read loop stops after exactly len bytes.
	 * Example: a first call with len 300 allocates 1024 bytes; a later call with len 2000 replaces
	 * it with a 2000-byte buffer.
	 */
	private void checkBuffer(int len) {
        if (rbuffer == null) {
            rbuffer = ByteBuffer.allocate(Math.max(DEFAULT_CAPACITY, len));
        } else {
            if (rbuffer.capacity() < len) {
                rbuffer = ByteBuffer.allocate(len);
            }
        }
        rbuffer.clear();

        rbuffer.limit(len);
    }
	   
    /**
     * Yields false when the device reports no mobile network entry at all.
     */
    public static boolean is3GNetworkReachable() 
    {
        ConnectivityManager manager = ScreenManager.getConnectivityManager();
        NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    /**
     * Treats Wi-Fi, Bluetooth and WiMAX alike and returns true if any of the three is connected or
     * connecting. As a side effect, the first call that finds Wi-Fi up creates and acquires the
     * shared reference-counted Wi-Fi lock.
     */
    public static boolean isWifiNetworkReachable() 
    {
    	boolean wifi = false;
    	boolean wibro = false;
    	boolean bluetooth = false;
    	
        ConnectivityManager manager = ScreenManager.getConnectivityManager();
        NetworkInfo ni;
        
        // wifi
        ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null) 
        {
        	wifi = ni.isConnectedOrConnecting();
        } 
        else 
        {
        	wifi = false;
        }
        // Bluetooth
        
        ni = manager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        if (ni != null) 
        {
        	bluetooth = ni.isConnectedOrConnecting();
        } 
        else 
        {
        	bluetooth = false;
        }
        
        ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (ni != null) 
        {
        	wibro = ni.isConnectedOrConnecting();
        } 
        else 
        {
        	wibro = false;
        }
        
        if (wifi)
        {
        	if (wifiLock == null)
        	{
        		wifiLock = ScreenManager.getWifiManager().createWifiLock("wifilock");
        		wifiLock.setReferenceCounted(true);
        		wifiLock.acquire();
        	}
        }
        
        Logger.i(TAG, String.format("BLUETOOTH TEST [%s][%s][%s]",
								wifi ? "WIFI" : "NONE", 
								wibro ? "WIBRO" : "NONE",
								bluetooth ? "BLUETOOTH" : "NONE"));
        
        return wifi || wibro || bluetooth;
    }

	/**
	 * False before connect has run or whenever the channel reports it is not connected.
	 */
	public boolean isValid()
	{
		return (sc != null) ? sc.isConnected() : false;
	}

	/**
	 * Communication connection to the host.
	 * 
	 * @param ip
	 *            host name or ip address
	 * @param port
	 *            port
	 * @param timeout
	 *            connection timeout in milliseconds
	 */
	public boolean connect(final String ip, final int port, int timeout)
	{
		try 
		{			
			sc = SocketChannel.open();
			class Connecter extends Thread {
				private String ip;
				private int port;
				
				public Connecter(String ip, int port) {
					this.ip = ip;
					this.port = port;
				}
				
				@Override
				public void run() {
					try {
						sc.connect(new InetSocketAddress(ip, port));
						
					} catch (Exception e) {
						Logger.e(TAG, String.format("Connection failed. %s:%d", ip, port), e);
					}
				}
			}
			// Connecting runs on a daemon thread so that join(timeout) bounds the wait. If the
			// wait runs out, the channel is closed, which ends that thread's attempt, and this call
			// returns false. A timeout of 0 makes join wait until the attempt ends.
			Connecter connecter = new Connecter(ip, port);
			connecter.setDaemon(true);
			connecter.start();
			connecter.join(timeout);
			
			// Checked after the join because the attempt may still be running; an unfinished
			// attempt counts as failure and the channel is closed.
			boolean isconn = sc.isConnected();
			if (isconn) 
			{
				// Non-blocking mode is required before a channel can be registered with a
				// selector; from then on reads return 0 instead of waiting, which receive handles
				// by timing its own wait.
				sc.configureBlocking(false);
				selector = Selector.open();
				sc.register(selector, SelectionKey.OP_READ);
			} 
			else
				sc.close();
			
			return isconn;
		} 
		catch (Exception e) 
		{
			// Open failures, an interrupted join and selector setup errors all end here and report
			// false.
			Logger.e(TAG, String.format("Connection failed. %s:%d,%d", ip, port, timeout), e);
		}

		return false;
	}

	/**
	 * Disconnect communication with the host.
	 */
	public void disconnect() 
	{
		// Both threads are stopped before the channel and its selector are closed.
		stopThread();
		stopPollingThread();
		
		if (sc != null)
		{
			try 
			{
				sc.close();
				if (selector != null)
					selector.close();
			} 
			catch (IOException e) 
			{
				Logger.w(TAG, String.format("Socket is disconnected"), e);
				sc = null;
			}
		}
		
		Logger.i(TAG, String.format("Socket is disconnected. %s,%s", sc, (sc == null ? "null" : Boolean.toString(sc.isConnected()))));
	}

	/**
	 * The Observer expects connect to have created the selector; until it exists the loop sleeps
	 * and retries every second.
	 */
	public void startThread() {
		thread = new Thread(new Observer());
		thread.start();
	}

	/**
	 * Interrupting wakes the Observer from select or throws out of its wait, ending its loop;
	 * dropping the reference lets startThread create a fresh one.
	 */
	public void stopThread() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
	
	/**
	 * Notifies native code once, then calls sendPolling every second until interrupted or until
	 * native code throws; an interruption during sleep ends the thread through the general
	 * exception handler.
	 */
	public void startPollingThread() {
		pollingThread = new Thread() {

			@Override
			public void run() {
				if (nativeAddress != 0) {
					pollingThreadStart(nativeAddress);
				}
				try {
					while (!Thread.interrupted()) {
						sleep(1000);
						if (nativeAddress == 0) {
							Logger.e(TAG, "Native address is null.");
							return;
						}
						
						sendPolling(nativeAddress);
					}

					Logger.i(TAG, "Polling thread out.");
				} catch (IOException e) {
					Logger.e(TAG, "Socket is invalid", e);
				} catch (Exception e) {
					Logger.e(TAG, "Occur exception in polling thread.", e);
				}
			}

		};
		
		pollingThread.start();
	}
	
	public void stopPollingThread() 
	{
		if (pollingThread != null) 
		{
			pollingThread.interrupt();
			pollingThread = null;
		}
	}

	/**
	 * Read data from the host. This method will be a blocking (wait for data
	 * arrived). Socket timeout will be set before using this method.
	 * 
	 * @param data
	 *            destination array
	 * @param off
	 *            offset in the destination array
	 * @param len
	 *            number of bytes to read
	 * @return number of bytes read, or -1 on error or end of stream
	 */
	synchronized public int receive(byte[] data, int off, int len) {
		if (len < 1) Logger.e(TAG, "length is negative value.");
        
		int ret = 0;
		try {
			checkBuffer(len);

			do {
				// In non-blocking mode this returns at once; -1 means the peer closed the stream.
				int read = sc.read(rbuffer);
				if (read < 0)
				{
					baseWouldblockTime = -1;
					// Returns -1 even when some bytes were already read; those bytes are dropped.
					return -1;
				}
				else if (read == 0) // 데이터가 없을 때
				{ 
					int defaultTimeoutVAL = 5000;
					int timeout = this.timeout;
					if (timeout == 0)
						timeout = defaultTimeoutVAL;

					if (-1 == baseWouldblockTime) {
						baseWouldblockTime = System.currentTimeMillis();
					} else {

						if ((System.currentTimeMillis() - baseWouldblockTime) > timeout) 
						{
							Logger.e(TAG, "Can't read data from socket. wouldblock timeout.");
							if (nativeAddress != 0) 
								nativeDisconnect(nativeAddress);
						}
					}
				}

				ret += read;
			} while (rbuffer.hasRemaining());
		} 
		catch (Exception e) 
		{
			Logger.e(TAG, "Can't read data from socket.", e);
			ret = -1;
		}

		// Resetting here, on both the normal and exception paths, makes the next call start a
		// fresh timer.
		baseWouldblockTime = -1;

        // With len 0 the single read returns 0, so nothing is copied and 0 is returned.
        if (ret > 0) 
        {
			rbuffer.flip();
			rbuffer.get(data, off, len);
		}
        
		return ret;
	}

	/**
	 * Copies the first len bytes into a fresh buffer and writes until all are sent, retrying at
	 * once when a non-blocking write accepts 0 bytes. On an exception it returns the count written
	 * so far, which can be less than len.
	 */
	synchronized public int send(byte[] data, int len) 
	{
		int wlen = 0;

        ByteBuffer sbuffer = ByteBuffer.allocate(len);
        
        sbuffer.clear();
        sbuffer.put(data, 0, len);
        sbuffer.flip();

        try 
        {
            wlen = sc.write(sbuffer);
            while (sbuffer.hasRemaining())
            	wlen += sc.write(sbuffer);
            
		} catch (Exception e) {
			Logger.e(TAG, "Can't send data from socket.", e);
		}

		return wlen;
	}

	/**
	 * Stores the value receive uses for its empty-read timer (0 selects 5000 ms) and also applies
	 * it as SO_TIMEOUT when a channel exists; calls made before connect only store it.
	 */
	public void setTimeout(final int timeout) 
	{
		this.timeout = timeout;
		
		if (sc != null)
		{
			Socket s = sc.socket();
			if (s != null) {
				try {
					s.setSoTimeout(timeout);
				} catch (SocketException e) {
					Logger.e(TAG, "Setting timeout failed.", e);
				}
			}
		}
	}
	
    /**
     * Returns 1 if a selected key is valid with exactly OP_READ ready, 0 if nothing was selected
     * or no key qualified, and -1 if the selector is missing or select failed. Checked keys are
     * removed from the selected set; keys left unchecked after a return of 1 stay in it.
     */
    public int checkRecvSelect(long timeout) 
    {
    	int rtn = -1;
    	
    	try 
    	{
			if (selector != null)
				rtn = selector.select(timeout);
			else
				Logger.e(TAG, "Socket selector is null.");
		} 
    	catch (IOException e) 
    	{
			Logger.e(TAG, "Can't selector failed.", e);
		}
    	
    	if (rtn > 0)
    	{
	    	SelectionKey key;
	    	Iterator<SelectionKey> it = selector.selectedKeys().iterator();
	    	
	    	while (it.hasNext()) 
	    	{
	    		key = it.next();
	    		it.remove();
	    		
	    		if (skipReadOp) 
	    			continue;
	    		
	    		if (key.isValid() && key.readyOps() == SelectionKey.OP_READ) 
	    			return 1;
	    	}

    		return 0;
    	}
    	else if (rtn == 0)
    		return 0;
    	else
    		return -1;
    }

	/**
	 * Native entry points; each receives the address passed to the constructor.
	 */
	native private void threadStart(int nativeAddress);

    native private void pollingThreadStart(int nativeAddress);

	native private void nativeDisconnect(int nativeAddress);

    native private void checkPolling(int nativeAddress);

    /**
     * An exception thrown here ends the polling thread.
     */
    native private void sendPolling(int nativeAddress) throws IOException, Exception;

    native private void readableState(int nativeAddress);

	/**
	 * Hands readiness events to native code on the UI thread one at a time: it posts a Runnable,
	 * then waits on the selector's monitor until that Runnable calls notify, so native callbacks
	 * never overlap and the next select starts only after the previous event was handled.
	 */
	private class Observer implements Runnable {
		
		private Runnable readableUiThread = new Runnable() {
			@Override
			public void run() {
				
				if (nativeAddress != 0)
					readableState(nativeAddress);
				else
					Logger.e(TAG, "Native address is null.");
				
				// The Observer posts the Runnable and waits inside one synchronized block, so this
				// notify cannot run before the Observer is waiting and be lost.
				synchronized (selector) {
					selector.notify();
				}
			}
		};
		
		private Runnable pollingUiThread = new Runnable() {
			@Override
			public void run() {
				if (nativeAddress != 0)
					checkPolling(nativeAddress);
				else
					Logger.e(TAG, "Native address is null.");
				
				synchronized (selector) {
					selector.notify();
				}
			}
		};

		public Observer() {
		}

		@Override
		public void run() {
			if (nativeAddress != 0)
                threadStart(nativeAddress);

			try 
			{
				while (!Thread.interrupted()) 
				{
					if (selector == null) 
					{
						Thread.sleep(1000);
						Logger.e(TAG, "Socket selector is null.");
						continue;
					}

					// Returns 0 after a second with no data, which becomes an idle tick that runs
					// the native polling check.
					int n = selector.select(1000);
					if (n > 0) 
					{
						SelectionKey key;
						Iterator<SelectionKey> it = selector.selectedKeys().iterator();

						while (it.hasNext()) 
						{
							key = it.next();
							it.remove();
													
							if (skipReadOp) 
								continue;
							// readyOps must equal OP_READ exactly, matching the read-only
							// registration made in connect.
							if (key.isValid() && key.readyOps() == SelectionKey.OP_READ) 
							{
								if (key.isReadable()) 
								{
									synchronized (selector) 
									{
										ScreenManager.runOnUiThread(readableUiThread);
										selector.wait();
									} 
								}
							}
						}
					} 
					else if (n == 0) 
					{
						synchronized (selector) 
						{
							ScreenManager.runOnUiThread(pollingUiThread);
							selector.wait();
						} 
					}
					else if (nativeAddress != 0) 
						nativeDisconnect(nativeAddress);
				}
			} catch (IOException e) {
				Logger.e(TAG, "Socket is invalid.", e);
			} catch (InterruptedException e) {
				Logger.e(TAG, "Recv thread is interrupted.", e);
			}
			
			Logger.i(TAG, "Socket thread out.");
		}
	}
}
