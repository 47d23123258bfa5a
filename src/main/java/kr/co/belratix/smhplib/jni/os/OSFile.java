/*
 * Gives native code byte-level access to app assets, raw resources and files on storage, and lets
 * it read, write and clear named shared preference stores. The asset, resource and preference
 * helpers reach the Android context through the ScreenManager singleton. Every byte reader fills
 * its array through readData. Failures are swallowed: readers return null or a partly filled
 * array, and the size and existence checks return 0 or false.
 */
package kr.co.belratix.smhplib.jni.os;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class OSFile {
	/**
	 * 8진수 200<br>
	 * 2진수 10000000<br>
	 * 10진수 128<br>
	 */
	public final static int S_IWUSR = 0000200; // Write permission, owner
	/**
	 * 8진수 400<br>
	 * 2진수 100000000<br>
	 * 10진수 256<br>
	 */
	public final static int S_IRUSR = 0000400; // Read permission, owner
	/**
	 * 8진수 700<br>
	 * 2진수 111000000<br>
	 * 10진수 448<br>
	 */
	public final static int S_IRWXU = 00700; // Read, write, and execute by
	// owner
	/**
	 * 8진수 40<br>
	 * 2진수 100000<br>
	 * 10진수 32<br>
	 */
	public final static int S_IRGRP = 0000040; // Read permission, group
	/**
	 * 8진수 20<br>
	 * 2진수 010000<br>
	 * 10진수 16<br>
	 */
	public final static int S_IWGRP = 0000020; // Write permission, group
	/**
	 * 8진수 70<br>
	 * 2진수 111000<br>
	 * 10진수 56<br>
	 */
	public final static int S_IRWXG = 0000070; // Read, write, and execute by group
	/**
	 * These are bits in the standard POSIX mode layout and combine with bitwise OR, so S_IRUSR |
	 * S_IWUSR gives 0600, which is decimal 384.
	 */
	public final static int S_IXUSR = 0000100; // Execute/search permission, owner

	public final static int S_IXGRP = 0000010; // Execute/search permission, group
	public final static int S_IROTH = 0000004; // Read permission, others
	public final static int S_IWOTH = 0000002; // Write permission, others
	public final static int S_IXOTH = 0000001; // Execute/search permission, others
	public final static int S_IRWXO = 0000007; // Read, write, and execute by others
	private final static String TAG = "OSFile";

	private final static boolean DEBUG = false;

	private OSFile() {

	}

	public native static int setPermissions(String sPath, int mode);

	/**
	 * Fills data from the stream, each time asking for the bytes still missing at offset length
	 * minus remaining. With a 10-byte array and reads of 4 then 6, the second read lands at offset
	 * 4. End of stream or an IOException stops early and returns the array as it stands, with any
	 * unread tail left zero. The array passed in is the one returned.
	 */
	private static byte[] readData(InputStream is, byte[] data)
	{
		int nRead = data.length;
	
		while ((nRead) > 0) {
			try {
				int n = is.read(data, data.length - nRead, nRead);
				if (n < 0) {
					return data;
				}
				nRead -= n;
			} catch (IOException e) {
				return data;
			}
		}
	
		return data;
	}

	/**
     * Passes the AssetManager to the native code.
     */
    public native static boolean setAAssetManaer(AssetManager assetManager);
	
	public static byte[] readDataFromAsset(String filePath) {

		byte data[] = null;
		
		// Asset paths are relative to the asset root, so one leading separator is dropped:
		// "/img/a.png" opens "img/a.png".
		if (filePath.startsWith(File.separator)) {
			filePath = filePath.substring(1);
		}
		
		AssetManager am = ScreenManager.getAssetManager();
		InputStream is = null;

		try {
			is = am.open(filePath);

			// The array is sized from available(). If open fails, data stays null and null is
			// returned.
			data = new byte[is.available()];

			readData(is, data);
			
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}
	
	public static int getSizeFromAsset(String filePath) {

		int nRe = 0;

		if (filePath.startsWith(File.separator)) {
			filePath = filePath.substring(1);
		}

		AssetManager am = ScreenManager.getAssetManager();
		InputStream is = null;

		try {
			is = am.open(filePath);
			// Reports available() as the size; any failure leaves 0.
			nRe = is.available();

		} catch (IOException e) {

		} catch (Exception e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return nRe;
	}
	
	public static boolean existDataInAsset(String filePath) {
		
		boolean bRe = false;
		
		if (filePath.startsWith(File.separator)) {
			filePath = filePath.substring(1);
		}

		AssetManager am = ScreenManager.getAssetManager();
		InputStream is = null;

		try {
			is = am.open(filePath);

			// Existence means only that open succeeded. A missing asset throws, and the result
			// stays false.
			if (is != null) {
				bRe = true;
			}

		} catch (IOException e) {
		}
		
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					
				}
			}
		}
		
		return bRe;
		
	}

	public static byte[] readDataFromResources(String filePath, String directory, String bundle) {

		Resources rs = ScreenManager.getResources();

		byte[] re = null;
		
		// getIdentifier returns 0 when no resource of that name, type and package exists, which
		// returns null here.
		int id = rs.getIdentifier(filePath, directory, bundle);
		
		if (id == 0) {
			return re;
		}
		
		AssetFileDescriptor fd = rs.openRawResourceFd(id);
		
		if (fd == null) {
			return re; 
		}
		
		long length = fd.getLength();

		// The array is allocated only when the descriptor reports a known length.
		if (length != AssetFileDescriptor.UNKNOWN_LENGTH) {
			re = new byte[(int) length];
		}

		try {
			
			InputStream is = fd.createInputStream();
			
			readData(is, re);		
		} catch (IOException e) {

		} finally {
			try {
				// Closing in finally releases the descriptor whether or not the read worked.
				fd.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		
		return re;
		
	}
	
	public static byte[] readDataFromStorage(String filePath) {

		File f = new File(filePath);

		FileInputStream fis = null;
		byte[] data = null;

		try {
			fis = new FileInputStream(f);
			
			// A missing or unopenable file leaves data null.
			data = new byte[fis.available()];
			
			readData(fis, data);
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return data;
	}

	public static String getDocumentDirectory() {

		return ScreenManager.getDocumentDirectory();
				
	}
	
	public static void writeSharedPreferencesWithSuffixName(String suffixName,
			int mode, HashMap<String, Object> map) {
		ScreenManager m = ScreenManager.getInstance();
		if (m == null) {
			return;
		}
		// The store name is the package name followed by suffixName, so a suffix of "_cfg" gives
		// "<package>_cfg". The get and remove methods build the same name, so all three address
		// the same store.
		Activity context = m.getActivity();
		
		SharedPreferences.Editor editor = context.getSharedPreferences(String.format("%s%s",
				context.getPackageName(), suffixName), mode).edit();
		for (String key : map.keySet()) {
			Object ob = map.get(key);
			
			// Only String, Float, Long, Integer and Boolean values are written; any other type, or
			// a null value, is skipped silently.
			if (ob instanceof String) {
				editor.putString(key, (String) ob);
			} else if (ob instanceof Float) {
				editor.putFloat(key, (Float) ob);
			} else if (ob instanceof Long) {
				editor.putLong(key, (Long) ob);
			} else if (ob instanceof Integer) {
				editor.putInt(key, (Integer) ob);
			} else if (ob instanceof Boolean) {
				editor.putBoolean(key, (Boolean) ob);
			}
		}
		
		// commit writes synchronously before this method returns.
		editor.commit();
		
		return;
	}
	
	public static HashMap<String, Object> getSharedPreferencesWithSuffixName(
			String suffixName, int mode) {
		// Without a ScreenManager, an empty map is returned rather than null.
		HashMap<String, Object> m = new HashMap<String, Object>();
		ScreenManager manager = ScreenManager.getInstance();
		if (manager == null) {
			return m;
		}

		Context context = manager.getContext();
		@SuppressWarnings({ "unchecked"})
		HashMap<String, Object> map = (HashMap<String, Object>) context
				.getSharedPreferences(
						String.format("%s%s", context.getPackageName(),
								suffixName), mode).getAll();
		return map;
	}

	public static void removeSharedPreferencesWithSuffixName(String suffixName, int mode) {
		ScreenManager manager = ScreenManager.getInstance();
		if (manager == null) {
			return;
		}
		Context context = manager.getContext();
		// Clears every key in the store and commits synchronously.
		context.getSharedPreferences(
				String.format("%s%s", context.getPackageName(), suffixName),
				mode).edit().clear().commit();
	}
}
