/*
 * Static helpers read whole files into byte arrays from assets, raw resources or storage paths,
 * check an asset's size and existence, and write, read and clear a SharedPreferences file named by
 * the package name plus a suffix. The asset and resource code gets its AssetManager or Resources
 * from ScreenManager, and every reader fills its buffer through readData. A caught I/O error
 * leaves a reader's result null or partly filled and makes the size and existence checks return 0
 * and false. The preference helpers do nothing, or return an empty map, when no ScreenManager
 * instance exists.
 */
package kr.co.belratix.smhplib.jni.util;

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

public class FileUtil {	
	private static final String TAG = "FileUtil";
	private static final boolean DEBUG = false;

	// POSIX file mode bits
	public static final int S_IRUSR = 0400;
	public static final int S_IWUSR = 0200;
	public static final int S_IXUSR = 0100;
	public static final int S_IRGRP = 0040;
	public static final int S_IWGRP = 0020;
	public static final int S_IXGRP = 0010;
	public static final int S_IROTH = 0004;
	public static final int S_IWOTH = 0002;
	public static final int S_IXOTH = 0001;
	/**
	 * As a worked number, S_IRWXU | S_IRGRP | S_IROTH combines to octal 0744.
	 */
	public static final int S_IRWXU = (S_IRUSR | S_IWUSR | S_IXUSR); // 00700
	public static final int S_IRWXG = (S_IRGRP | S_IWGRP | S_IXGRP); // 00070
	public static final int S_IRWXO = (S_IROTH | S_IWOTH | S_IXOTH); // 00007
	
	private FileUtil(){}
	
	/**
	 * Declared native, so a native library that supplies it must be loaded before it is called.
	 */
	public static native int setPermissions(String chmodPath, int terminatedMode);

	/**
	 * Loops because a single read may return fewer bytes than asked. It stops when the array is
	 * full, at end of stream, or on IOException, and returns the same array with any unfilled tail
	 * unchanged (zeros for the fresh arrays the callers here pass).
	 */
	private static byte[] readData(InputStream in, byte[] data) {
		int offset = 0;
		int readData = 0;
		int dataSize = data.length;		
		while (dataSize > 0) {
			try {
				readData = in.read(data, offset, dataSize);
				if (readData < 0) {
					break;
				}
				offset += readData;
				dataSize -= readData;
			} catch (IOException e) {
				break;
			}
		}
		return data;
	}

	
	public static byte[] readDataFromAsset(String fileName) {
		// Asset paths are relative, so one leading separator is dropped: "/img/a.png" becomes
		// "img/a.png".
		if (fileName.startsWith(File.separator)) {
			fileName = fileName.substring(1);
		}
		
		AssetManager assetManager = ScreenManager.getAssetManager();
		byte[] data = null; 
		InputStream is = null;		
		try {
			is = assetManager.open(fileName);
			// The buffer is sized from available() at open, and whatever readData does not fill
			// stays zero.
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

	/**
	 * Reports available() of the opened asset as its size, or 0 if the asset cannot be opened.
	 */
	public static int getSizeFromAsset(String fileName) {
		if (fileName.startsWith(File.separator)) {
			fileName = fileName.substring(1);
		}
		
		AssetManager assetManager = ScreenManager.getAssetManager();
		int FileSize = 0; 
		InputStream is = null;		
		try {
			is = assetManager.open(fileName);
			FileSize = is.available();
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
		
		return FileSize;
	}
	
	public static boolean existDataInAsset(String fileName) {
		if (fileName.startsWith(File.separator)) {
			fileName = fileName.substring(1);
		}
		
		AssetManager assetManager = ScreenManager.getAssetManager();
		InputStream is = null;
		boolean exist = false;
		try {
			is = assetManager.open(fileName);
			// AssetManager.open throws for a missing asset, so that case ends in the catch with
			// exist still false.
			if (is != null) {
				exist = true;
			}
			is.close();
		} catch (IOException e) {
		}
		return exist;
	}

	public static byte[] readDataFromResources(String fileName, String resDefType, String resDefPackage){
		Resources resources = ScreenManager.getResources();
		
		// getIdentifier returns 0 when nothing matches the name, type and package, and then null
		// is returned.
		int rawIndex = resources.getIdentifier(fileName, resDefType, resDefPackage);
		
		byte[] data = null;
		
		if (rawIndex != 0) {
			AssetFileDescriptor afd = resources.openRawResourceFd(rawIndex);
			
			if(afd != null){
				long dataLength = afd.getLength();
				// Only a known length allocates the buffer, e.g. a length of 1024 gives new
				// byte[1024].
				if(dataLength != AssetFileDescriptor.UNKNOWN_LENGTH){
					data = new byte[(int) dataLength];		
				}
				
				try {
					readData(afd.createInputStream(), data);			
				} catch (IOException e) {
				} finally {
					// The descriptor is closed in finally, whether or not the read throws.
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		return data;		
	}

	/**
	 * Reads a file by path into an array sized from available(); returns null when the file cannot
	 * be opened.
	 */
	public static byte[] readDataFromStorage(String fileName) {
		File file = new File(fileName);
		
		InputStream is = null;
		byte[] data = null; 
		
		
		try {
			is = new FileInputStream(file);
			data = new byte[is.available()];
			readData(is, data);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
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
	
	public static String getDocumentDirectory(){
		return ScreenManager.getDocumentDirectory();
	}
	
	/**
	 * Entries are staged by runtime type, and values of any other type, null included, are
	 * skipped. commit() writes synchronously, so the data is stored when this returns.
	 */
	public static void writeSharedPreferencesWithSuffixName(String suffixName, int mode, HashMap<String, Object> forWriteSharedPreferencesList){
		ScreenManager screenManager = ScreenManager.getInstance();
		if(screenManager != null){
			Activity activitiy = screenManager.getActivity();
			// The file name is the package name followed by the suffix, e.g. "pkg" and "_cfg" give
			// "pkg_cfg", the same name the reader and remover build.
			SharedPreferences sharedPreferences = activitiy.getSharedPreferences(String.format("%s%s", activitiy.getPackageName(), suffixName), mode);
			SharedPreferences.Editor editor = sharedPreferences.edit();		
			
			for(String key : forWriteSharedPreferencesList.keySet()){
				Object value = forWriteSharedPreferencesList.get(key);
	
				if(value instanceof String){
					editor.putString(key, (String)value);
				}else if(value instanceof Float){
					editor.putFloat(key, (Float)value);
				}else if(value instanceof Long){
					editor.putLong(key, (Long)value);
				}else if(value instanceof Integer){
					editor.putInt(key, (Integer)value);
				}else if(value instanceof Boolean){
					editor.putBoolean(key, (Boolean)value);
				}
			}
			editor.commit();			
		}
	}
	
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getSharedPreferencesWithSuffixName(String suffixName, int mode){
		HashMap<String, Object> sharedPreferencesList = new HashMap<String, Object>();
		
		ScreenManager screenManager = ScreenManager.getInstance();
		if(screenManager != null){
			Context context = screenManager.getContext();			
			SharedPreferences sharedPreferences = context.getSharedPreferences(String.format("%s%s", context.getPackageName(), suffixName), mode);
			// getAll's Map is cast to HashMap; the annotation above silences the unchecked generic
			// warning. Without an instance, the empty map created above is returned.
			sharedPreferencesList = (HashMap<String, Object>) sharedPreferences.getAll();
		}
		
		return sharedPreferencesList;
	}

	/**
	 * Clears every key in the suffixed preference file and commits synchronously; nothing happens
	 * without a ScreenManager instance.
	 */
	public static void removeSharedPreferencesWithSuffixName(String suffixName, int mode){
		ScreenManager screenManager = ScreenManager.getInstance();
		if(screenManager != null){
			Context context = screenManager.getContext();			
			SharedPreferences sharedPreferences = context.getSharedPreferences(String.format("%s%s", context.getPackageName(), suffixName), mode);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear().commit();
		}
	}	
}
