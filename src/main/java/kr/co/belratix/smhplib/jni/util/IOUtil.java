/*
 * Fetches the body of a URL as bytes with HTTP GET, in several variants that share the same guard
 * steps. Each variant rejects a null or empty URL, logs failures and returns a fallback instead of
 * throwing. getContents and getContentsThread use the Apache client, convert an EUC-KR body to
 * UTF-8 and return EMPTY on failure. getContentsOld uses HttpURLConnection with 5 s timeouts and
 * returns null when the read fails, and getContentsNew runs it on a worker thread and polls for
 * the result. A HttpHeaderHelper passed to getContents receives the response headers, so the
 * caller can read a download file name afterwards.
 */
package kr.co.belratix.smhplib.jni.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class IOUtil {
	private static final String TAG = "IOUtil";
	private static final Boolean DEBUG = false;
	/**
	 * Zero-length result that getContents and getContentsThread return on each failure, so their
	 * callers get a non-null array and can test its length.
	 */
	private static byte[] EMPTY = new byte[0];
	
	
	/**
	 * Closes c and prints, rather than rethrows, anything close throws; a null argument does
	 * nothing.
	 */
	public static void closeSilently(Closeable c) {
		if (null == c)
			return;

		try {
			c.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static byte[] getContents(String urlAddr) {
		return getContents(urlAddr, null);
	}

	/**
	 * Runs the whole GET on the calling thread. When helper is non-null, it is filled with the
	 * response headers as soon as execute returns, before the body is read.
	 */
	public static byte[] getContents(String urlAddr, HttpHeaderHelper helper) {
		// if release skip ...
		if (DEBUG) Logger.d(TAG, String.format("Connect... %s", urlAddr));

		// null safe
		if (null == urlAddr || "".equals(urlAddr)) {
			Logger.e(TAG, String.format("%s is invalid url.", urlAddr));

			return EMPTY;
		}

		// begin
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = null;

		// HttpGet rejects a malformed URL with IllegalArgumentException, which is logged and
		// turned into EMPTY.
		try {
			getRequest = new HttpGet(urlAddr);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, String.format("%s is invalid url.", urlAddr), e);

			return EMPTY;
		}

		// catch http response
		HttpResponse resp = null;
		try {
			resp = client.execute(getRequest);

			if (null != helper && null != resp) helper.headers = resp.getAllHeaders();
		} catch (ClientProtocolException e) {
			Logger.e(TAG, String.format("%s connection failed.", urlAddr), e);

			return EMPTY;
		} catch (IOException e) {
			Logger.e(TAG, String.format("%s connection failed.", urlAddr), e);

			return EMPTY;
		}

		if (null == resp) {
			Logger.e(TAG, String.format("%s is response null error ****************.", urlAddr));
			return EMPTY;
		}

		// convert response buffer.
		byte[] buff = EMPTY;
		try {
			// Only the Content-Type value is checked, by substring, so "text/html; charset=EUC-KR"
			// selects conversion; a missing header still reads the body unchanged.
			Header header = resp.getFirstHeader("Content-Type");
			if(header == null) {
				Logger.e(TAG, String.format("%s is header null error ****************.", urlAddr));
				buff = EntityUtils.toByteArray( resp.getEntity());
			} else {
				String type = header.getValue();
				if (type.contains("EUC-KR") || type.contains("EUCKR")) {
					buff = EntityUtils.toByteArray(resp.getEntity());
					// Decodes the raw EUC-KR bytes and re-encodes them as UTF-8; a two-byte Hangul
					// syllable in EUC-KR becomes three bytes, so the result is usually longer than
					// the body.
					buff = new String(buff,"EUC-KR").getBytes("UTF-8");
				} else {
					buff = EntityUtils.toByteArray(resp.getEntity());
				}
			}
		} catch (IOException e) {
			// A read failure is logged and the method still returns buff, which is still EMPTY if
			// the body was never read.
			Logger.e(TAG, String.format("Convert failed from %s.", urlAddr), e);
		}

		if (DEBUG) ArrayUtil.DumpArray(TAG, buff, 0, buff.length);

		// Releases the client's connections once the body has been copied into buff.
		client.getConnectionManager().shutdown();
		return buff;
	}
	
	/**
	 * Same flow as getContents but without a header helper; a missing Content-Type is treated as
	 * an empty string, so the body is returned unchanged.
	 */
	public static byte[] getContentsThread(String urlAddr) {
		// if release skip ...
		if (DEBUG) Logger.d(TAG, String.format("Connect... %s", urlAddr));

		// null safe
		if (null == urlAddr || "".equals(urlAddr)) {
			Logger.e(TAG, String.format("%s is invalid url.", urlAddr));

			return EMPTY;
		}

		// begin
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = null;

		try {
			getRequest = new HttpGet(urlAddr);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, String.format("%s is invalid url.", urlAddr), e);

			return EMPTY;
		}

		// catch http response
		HttpResponse resp = null;
		try {
			resp = client.execute(getRequest);
		} catch (ClientProtocolException e) {
			Logger.e(TAG, String.format("%s connection failed.", urlAddr), e);

			return EMPTY;
		} catch (IOException e) {
			Logger.e(TAG, String.format("%s connection failed.", urlAddr), e);

			return EMPTY;
		}

		// convert response buffer.
		byte[] buff = EMPTY;
		try {
			Header header = resp.getFirstHeader("Content-Type");
			String type = header == null ? "" : header.getValue();
			if (type.contains("EUC-KR") || type.contains("EUCKR")) {
				buff = EntityUtils.toByteArray(resp.getEntity());
				buff = new String(buff,"EUC-KR").getBytes("UTF-8");
			}  else {
				buff = EntityUtils.toByteArray(resp.getEntity());
			}
		} catch (IOException e) {
			Logger.e(TAG, String.format("Convert failed from %s.", urlAddr), e);
		}

		if (DEBUG) ArrayUtil.DumpArray(TAG, buff, 0, buff.length);

		client.getConnectionManager().shutdown();
		return buff;
	}

	
	/**
	 * Runs getContentsOld on a worker thread and polls every 100 ms until bytes arrive or the
	 * worker sets the flag. State lives in the worker of each call, so callers at the same time
	 * don't share it. Returns null when the worker produced null.
	 */
	public static byte[]  getContentsNew(final String urlAddr)
	{
		class ContentThread extends Thread {
			/**
			 * Both fields are volatile so the polling loop sees the worker's writes. The bytes are
			 * written before the flag, so once the flag reads true the result is already visible.
			 */
			volatile byte[] m_getContentOldBytes = null;
			volatile boolean m_getContentCheckFlag = false;

		    public void run() {
		        m_getContentOldBytes = getContentsOld(urlAddr);
				m_getContentCheckFlag = true;
		    }
		}
		ContentThread thread = new ContentThread();
		thread.start();
		
		while(true)
		{
			// Checked before sleeping so that a result which arrives early is returned without
			// waiting.
			if(thread.m_getContentOldBytes != null)
			{
				Logger.i(TAG, "GETContentNew Success *****************");
				return thread.m_getContentOldBytes;
			}
			try {
				// An interrupt is swallowed and polling continues.
				Thread.sleep(100);
			} catch (InterruptedException e) {

			}
			
			// Covers the case where getContentsOld returned null: the loop then ends at most one
			// 100 ms sleep after the worker finishes.
			if(thread.m_getContentCheckFlag == true)
			{
				Logger.i(TAG, "GETContentCheckFlag TRUE BREAK *****************");
				break;
			}
				
		}
		
		return thread.m_getContentOldBytes;
	}
	
	/**
	 * Reads the whole body into memory on the calling thread. A null or empty URL yields EMPTY,
	 * but any IOException from connecting or reading leaves buff null.
	 */
	public static byte[] getContentsOld(String urlAddr) {
		// if release skip ...
		if (DEBUG) Logger.d(TAG, String.format("Connect... %s", urlAddr));

		// null safe
		if (null == urlAddr || "".equals(urlAddr)) {
			Logger.e(TAG, String.format("%s is invalid url.", urlAddr));

			return EMPTY;
		}

		// begin
		InputStream is = null;

		// convert response buffer.
		byte[] buff = null;
		try {
			URL url = new URL(urlAddr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
		      
		    conn.setReadTimeout(5000);
		    conn.setConnectTimeout(5000);
		    conn.setRequestMethod("GET");
		    
		    conn.setDoInput(true);
		     // Starts the query
		    
		    conn.connect();
		    
		    // The status code is only logged; an error status shows up when getInputStream throws,
		    // which lands in the catch below.
		    int response = conn.getResponseCode();
		    
		    if(DEBUG) {Logger.e(TAG, "The response is : " + response);}

		    is = conn.getInputStream();

			// Read buf.
			byte[] buf = new byte[500];
			int readlen = 0;

			// read content contents
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Copies the stream in chunks of up to 500 bytes until read returns -1; a 1200-byte
			// body might come as 500, 500 and 200 bytes, then -1.
			while (true) {
				readlen = is.read(buf);

				if (readlen < 0)
					break;

				bos.write(buf, 0, readlen);
			}// end while

		    if(DEBUG) { Logger.e(TAG, "bos is : " + bos.size()); }
		    
			buff = bos.toByteArray();
		} catch (IOException e) {
			Logger.e(TAG, String.format("Convert failed from %s.", urlAddr), e);
		}
		
		// The stream is closed whether or not the read succeeded; a failed close is only logged.
		if(is != null)
		{
			try {
				is.close();
			}catch (IOException e) {
				Logger.e(TAG, String.format("IO failed from %s.", urlAddr), e);
			}
		}

		return buff;
	}

	/**
	 * headers stays unset until a getContents call with this helper gets a response. getFileName
	 * returns the first "filename" parameter, matched case-insensitively; for example "attachment;
	 * filename=a.txt" yields "a.txt". It returns "" if no header has one or there are no headers.
	 */
	static class HttpHeaderHelper {
		private Header[] headers;

		public String getFileName() {
			String rtn = "";

			if (null == headers)
				return rtn;

			for (Header header : headers) {
				for (HeaderElement elem : header.getElements()) {
					for (NameValuePair pair : elem.getParameters()) {
						if ("filename".equalsIgnoreCase(pair.getName()))
							return pair.getValue();
					}
				}
			}

			return rtn;
		}
	}
}
