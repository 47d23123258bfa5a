/*
 * Wraps one TCP connection for native code identified by m_lNativePointer, and adds static checks
 * for mobile, LTE and Wi-Fi or Bluetooth connectivity. connect opens a channel with a bounded
 * wait, switches it to non-blocking mode and registers it with a selector. The Observer thread,
 * checkRecvSelect and disconnect all share that selector. The Observer thread passes each readable
 * event, or each idle second, to native code on the UI thread and waits on the selector monitor
 * until that callback ends; the polling thread calls native sendPolling once a second. receive and
 * send move exact byte counts and are synchronized on the instance, and disconnect stops both
 * threads before it closes the channel and selector.
 */
package kr.co.belratix.smhplib.jni.os;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;

public class OSNetwork
{
	private static final String TAG = "OSNetwork";
	private static final boolean DEBUG = false;


	private static final int	DEFAULT_CAPACITY = 1024;
	/**
	 * Milliseconds set by setTimeout; receive uses it as the limit for consecutive empty reads and
	 * falls back to 5000 when it is 0.
	 */
	private int					timeout = 0;
	/**
	 * Time in milliseconds of the first empty read in the current receive call, or -1 when none is
	 * pending; receive sets it back to -1 on every exit.
	 */
	private long baseWouldblockTime = -1;
	
	/**
	 * Handle passed to every native callback; when it is 0 the threads and callbacks skip the
	 * native call.
	 */
	private long					m_lNativePointer;
	private SocketChannel			sc;
	private ByteBuffer				rbuffer;
	private Selector				selector;
	private Thread					thread;
	private Thread					pollingThread;
	private InputStream				is;
	private OutputStream			os;
	
	private boolean skipReadOp = false;
	
	public OSNetwork(long lNativePointer)
	{
		this.m_lNativePointer = lNativePointer;
	}

	/**
	 * Prepares rbuffer so that a read fills exactly nLength bytes: the first call allocates at
	 * least DEFAULT_CAPACITY, and later calls reallocate only when nLength exceeds the capacity.
	 * For example, a first call with 10 gives capacity 1024 and limit 10, and a later call with
	 * 2000 allocates exactly 2000.
	 */
	private void checkBuffer(int nLength)
	{
		if (rbuffer == null)
		{
			int nCapacity = Math.max(DEFAULT_CAPACITY, nLength);
			rbuffer = ByteBuffer.allocate(nCapacity);
		}
		else if (rbuffer.capacity() < nLength)
		{
			rbuffer = ByteBuffer.allocate(nLength);
		}
		((Buffer) rbuffer).clear();
		((Buffer) rbuffer).limit(nLength);
	}

	/**
	 * Shared by all instances; isWifiNetworkReachable creates and acquires it the first time Wi-Fi
	 * is seen connected, and the null check keeps it from being acquired again while it is set.
	 */
	private static    WifiManager.WifiLock wifilock = null;
	/**
	 * Reports whether the mobile network is connected or connecting; without a ConnectivityManager
	 * it answers true, whereas isWifiNetworkReachable answers false.
	 */
	public static boolean is3GNetworkReachable() {
		ConnectivityManager cm = ScreenManager.getConnectivityManager();

		if (cm == null) {
			return true;
		}

		boolean is3G_on = false;

		NetworkInfo networkInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo2 != null)
			is3G_on = networkInfo2.isConnectedOrConnecting();
		return is3G_on;

	}

	/**
	 * True only when the mobile check passes and TelephonyManager reports LTE as the current
	 * network type; a missing TelephonyManager gives false.
	 */
	public static boolean is4GNetworkReachable() {
		if(!is3GNetworkReachable()){
			return false;
		}
		TelephonyManager tm = ScreenManager.getTelephonyManager();

		if(tm != null){
			if(tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE){	//	LTE
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}

	}

	public static boolean isWifiNetworkReachable() {
		ConnectivityManager cm = ScreenManager.getConnectivityManager();

		if (cm == null) {
			return false;
		}
		boolean isWifi_on = false;
		boolean isBluetooth_on = false;
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo != null)
			isWifi_on = networkInfo.isConnectedOrConnecting();

		NetworkInfo networkInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
		if(networkInfo2 != null)
			isBluetooth_on = networkInfo2.isConnectedOrConnecting();

		// The lock is taken only when Wi-Fi itself is up, never for Bluetooth alone.
		if (isWifi_on && null == wifilock) {
			WifiManager wm = ScreenManager.getWifiManager();
			wifilock = wm.createWifiLock("wifilock");
			wifilock.setReferenceCounted(true);
			wifilock.acquire();
		}

		return isWifi_on || isBluetooth_on;
	}



	
	public boolean isValid()
	{
		if (sc != null)
			return sc.isConnected();
		return false;
	}
	
	/**
	 * Returns true only if the channel connected within connTimeout milliseconds. The blocking
	 * connect runs on a daemon thread so that join bounds the wait; a channel not connected by then
	 * is closed. A connTimeout of 0 makes join wait until the connect finishes or fails.
	 */
	public boolean connect(final String ip, final int port, final int connTimeout)
	{
		try
		{
			// sc is assigned before the connecting thread starts so that its run method works on
			// this new channel.
			sc = SocketChannel.open();
			class Connecter extends Thread
			{
				private String ip;
				private int port;
				
				public Connecter(String ip, int port)
				{
					this.ip = ip;
					this.port = port;
				}
				@Override
				public void run()
				{
					try
					{
						sc.connect(new InetSocketAddress(ip, port));
					}
					catch (Exception e)
					{
						Logger.e(TAG, String.format("Connection failed. %s:%d", ip, port), e);
					}
				}
			}
			Connecter connecter = new Connecter(ip, port);
			connecter.setDaemon(true);
			connecter.start();
			connecter.join(connTimeout);
			if (!sc.isConnected())
			{
				sc.close();
				return false;
			}
			// Non-blocking mode is set only after the blocking connect has finished; a channel
			// must be non-blocking to register with a selector, and the mode lets receive see
			// 0-byte reads.
			sc.configureBlocking(false);
			selector = Selector.open();
			sc.register(selector, SelectionKey.OP_READ);
		}
		catch (Exception e)
		{
			Logger.e(TAG, String.format("Connection failed. %s:%d,%d", ip, port, connTimeout), e);
			return false;
		}
		return true;
	}
	
	public void disconnect()
	{
		// Both threads are stopped first so that neither keeps selecting on, or calling native
		// code for, a channel that is about to close.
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
			catch (IOException ex)
			{
				Logger.w(TAG, String.format("Socket is disconnected"), ex);
				// sc is cleared only when closing throws; after a normal close it stays set, and
				// the log below reports it as not connected.
				sc = null;
			}
		}
		Logger.i(TAG, String.format("Socket is disconnected. %s,%s", sc, sc == null ? "null" : Boolean.toString(sc.isConnected())));
	}
	
	/********************************************************************************************************
	 * 	polling thread 
	 ********************************************************************************************************/
	
	public void startThread()
	{
		// Each call creates a new Observer thread; a previous one keeps running unless stopThread
		// interrupted it.
		thread = new Thread(new Observer());
		thread.start();
	}

	public void stopThread()
	{
		if (thread != null)
		{
			// The interrupt ends the Observer loop either at its interrupted check or through an
			// InterruptedException from sleep or wait; a thread blocked in select is woken by it.
			thread.interrupt();
			thread = null;
		}
	}
	
	private class Observer implements Runnable
	{
		/**
		 * Runs on the UI thread: it passes the readable event to native code, then notifies the
		 * selector monitor to release the Observer thread waiting in selector.wait.
		 */
		private Runnable readableUiThread = new Runnable()
		{
			@Override
			public void run()
			{
				if (0 != m_lNativePointer)
					readableState(m_lNativePointer);
				else
					Logger.e(TAG, "Native address is null.");
				synchronized (selector)
				{
					selector.notify();
				}
			}
		};
		
		/**
		 * Same handshake as readableUiThread, but for the idle tick after a select that found
		 * nothing ready.
		 */
		private Runnable pollingUiThread = new Runnable()
		{
			@Override
			public void run()
			{
				if (0 != m_lNativePointer)
					checkPolling(m_lNativePointer);
				else
					Logger.e(TAG, "Native address is null.");
				synchronized (selector)
				{
					selector.notify();
				}
			}
		};
		
		public Observer()
		{
		}

		public void run()
		{
			
			if (0 != m_lNativePointer)
				threadStart(m_lNativePointer);
			try
			{
				while (!Thread.interrupted())
				{
					if (selector == null)
					{
						Thread.sleep(1 * 1000);
						Logger.e(TAG, "Socket selector is null.");
						continue;
					}
					// Blocks for up to one second; a result of 0 means no key was ready, which
					// drives the polling callback below.
					int count = selector.select(1 * 1000);

					if (count > 0)
					{
						Set<SelectionKey> keys = selector.selectedKeys();
						Iterator<SelectionKey> iter = keys.iterator();
						while (iter.hasNext())
						{
							SelectionKey key = iter.next();
							// The selector never clears its selected set itself, so without this
							// removal the same key would be reported again after the next select.
							iter.remove(); // remove current key
							// The exact comparison with OP_READ skips keys whose ready set holds
							// anything besides read.
							if (skipReadOp == false && key.isValid() && key.readyOps() == SelectionKey.OP_READ)
							{
								if (key.isReadable())
								{
									// The lock is held while posting, so the UI callback can't
									// enter its synchronized block until wait releases the lock;
									// this keeps notify from firing before the wait starts.
									synchronized (selector)
									{
										ScreenManager.runOnUiThread(readableUiThread);
										selector.wait();
									}
								}
							}
						}
					}
					else if (count == 0)
					{
						synchronized (selector)
						{
							ScreenManager.runOnUiThread(pollingUiThread);
							selector.wait();
						}
					}	//	polling
					else
					{
						if (0 != m_lNativePointer)
							nativeDisconnect(m_lNativePointer);
					}
				}	//	while
			}
			catch (IOException e)
			{
				Logger.e(TAG, "Socket is invalid.", e);
			}
			catch (InterruptedException e)
			{
				Logger.e(TAG, "Recv thread is interrupted.", e);
			}
			Logger.i(TAG, "Socket thread out.");
		}	//	run
	}

	
	public void startPollingThread()
	{
		// Calls pollingThreadStart once, then sendPolling every second, and stops when
		// interrupted, when the native call throws, or at once when the native handle is 0.
		pollingThread = new Thread()
		{
			@Override
			public void run()
			{
				if (0 != m_lNativePointer)
					pollingThreadStart(m_lNativePointer);
				try
				{
					while (!Thread.interrupted())
					{
						Thread.sleep(1 * 1000);
						if (0 != m_lNativePointer)
							sendPolling(m_lNativePointer);
						else
						{
							Logger.e(TAG, "Native address is null.");
							return;
						}
					}
					// Reached only when the loop check sees the interrupt; an interrupt during
					// sleep ends in the Exception handler instead.
					Logger.i(TAG, "Polling thread out.");
				}
				catch (IOException e)
				{
					Logger.e(TAG, "Socket is invalid", e);
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Occur exception in polling thread.", e);
				}
			}
		};
		pollingThread.start();
	}

	public void stopPollingThread()
	{
		if (pollingThread == null)
			return;
		pollingThread.interrupt();
		pollingThread = null;
	}
	
	/********************************************************************************************************
	 * 	read / write
	 ********************************************************************************************************/
	public synchronized int receive(byte[] buf, int offset, int length)
	{
		if (length < 1)
			Logger.e(TAG, "length is negative value.");
		
		int ret = 0;
		try
		{
			// Loops until rbuffer holds exactly length bytes and returns length on success, or -1
			// on end of stream or any exception.
			checkBuffer(length);
			do
			{
				// On the non-blocking channel a read returns 0 when no data has arrived, so the
				// loop spins until bytes come or the would-block limit below is reached.
				int readLength = sc.read(rbuffer);
				if (readLength < 0)
				{
					baseWouldblockTime = -1;
					return -1;
				}
				if (readLength == 0)
				{
					// Example: with timeout 0 the limit is 5000 ms; the first empty read records
					// the time, and an empty read more than 5000 ms later calls nativeDisconnect.
					int currentTimeOut = (timeout == 0) ? 5000 : timeout;
					if ((-1) == baseWouldblockTime)
					{
						baseWouldblockTime = System.currentTimeMillis();
					}
					else if (System.currentTimeMillis() - baseWouldblockTime > currentTimeOut)
					{
						Logger.e(TAG, "Can't read data from socket. wouldblock timeout.");
						if (0 != m_lNativePointer)
							nativeDisconnect(m_lNativePointer);
					}
				}
				// Example: a length of 8 arriving as reads of 5, 0 and 3 gives ret 8 and a full
				// buffer.
				ret += readLength;
			}
			while (rbuffer.hasRemaining());
		}
		catch (Exception e)
		{
			Logger.e(TAG, "Can't read data from socket.", e);
			ret = -1;
		}
		baseWouldblockTime = -1;
		if (ret > 0)
		{
			((Buffer) rbuffer).flip();
			// flip sets the limit to the bytes read and the position to 0, so get copies the bytes
			// received into buf starting at offset.
			rbuffer.get(buf, offset, length);
		}
		return ret;
	}
	
	public synchronized int send(byte[] buf, int length)
	{
		// Copies length bytes into a new buffer and writes until none remain; the result is the
		// total written, and after an exception it is the count written before the exception, not
		// -1.
		ByteBuffer buffer = ByteBuffer.allocate(length);
		((Buffer) buffer).clear();
		buffer.put(buf, 0, length);
		((Buffer) buffer).flip();
	
		int ret = 0;
		try
		{
			int writeLength = sc.write(buffer);
			ret = writeLength;
			while (buffer.hasRemaining())
			{
				writeLength = sc.write(buffer);
				ret += writeLength;
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, "Can't send data from socket.", e);
		}
		return ret;
	}
	
	public void setTimeout(int timeout) {
		// One value serves two uses: the would-block limit in receive and the socket's SO_TIMEOUT.
		this.timeout = timeout;
		if (sc != null) {
			Socket socket = sc.socket();
			if (socket != null) {
				try {
					socket.setSoTimeout(timeout);
				} catch (SocketException e) {
					Logger.e(TAG, "Setting timeout failed.", e);
				}
			}
		}
	}
	
	public int checkRecvSelect(long lTimeTick)
	{
		// Waits on the shared selector for up to lTimeTick ms and returns 1 when a key is ready
		// for read alone, 0 when nothing readable is ready, and -1 when the selector is missing or
		// select fails; lTimeTick 0 blocks until a key is ready or the selector is woken.
		int count = -1;
		try
		{
			if (selector != null)
			{
				count = selector.select(lTimeTick); 
			}
			else
			{
				Logger.e(TAG, "Socket selector is null.");
			}
		}
		catch (IOException e)
		{
			Logger.e(TAG, "Can't selector failed.", e);
			count = -1;
		}
		
		if (count > 0)
		{
			Set<SelectionKey> keys = selector.selectedKeys();
			Iterator<SelectionKey> iter = keys.iterator();
			// Keys are removed as they are examined, so the first readable key returns at once and
			// any keys after it stay in the selected set.
			while (iter.hasNext())
			{
				SelectionKey key = iter.next();
				iter.remove(); //remove current key
				if (skipReadOp == false && key.isValid() && key.readyOps() == SelectionKey.OP_READ)
				{
					return 1;
				}
			}
			return 0;  //no readable key
		}
		else if (count == 0)
		{
			return 0;
		}
		return -1;
	}
	/********************************************************************************************************
	 * 	native
	 ********************************************************************************************************/
	private native void threadStart(long lNativePointer);
	private native void nativeDisconnect(long lNativePointer);
	private native void readableState(long lNativePointer);
	private native void checkPolling(long lNativePointer);
	private native void sendPolling(long lNativePointer) throws IOException, Exception;
	private native void pollingThreadStart(long lNativePointer);
	
	
	
}
