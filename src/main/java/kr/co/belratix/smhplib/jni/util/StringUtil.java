/*
 * Helpers for splitting and joining file paths on the platform separator, shortening class names,
 * reading a URL into one string and parsing comma-grouped numbers. getFilenameExtension builds on
 * getFilename, and getPath may finish by passing its result through getDirectory. All methods are
 * static and keep no state.
 */
package kr.co.belratix.smhplib.jni.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * Keeps the text after the last separator, or returns the input unchanged when there is none;
	 * with '/' as separator "a/b/c.txt" gives "c.txt".
	 */
	public static String getFilename(String actualFilename) {
		String filename = actualFilename;
		int nSeperator = filename.lastIndexOf(File.separatorChar);
		if(nSeperator > -1){
			filename = filename.substring(nSeperator + 1);
		}
		
		return filename;
	}

	/**
	 * Directories are stripped first so a dot in a directory name is ignored; "a/b.tar.gz" gives
	 * "gz", while "dir.v2/file" gives "file" because a name without a dot is returned whole.
	 */
	public static String getFilenameExtension(String actualFilename) {
		actualFilename = getFilename(actualFilename);

		int begIdx = actualFilename.lastIndexOf('.');
		if(begIdx > -1){
			actualFilename = actualFilename.substring(begIdx+1);
		}
		
		return actualFilename;
	}

	/**
	 * Cuts at the last separator only when a '.' follows it, treating that segment as a file name:
	 * "a/b/c.txt" gives "a/b", but "a/b/c" and "a.b/c" come back unchanged.
	 */
	public static String getDirectory(String actualPathname) {
		String directory = actualPathname;
		int endIdx = directory.lastIndexOf(File.separatorChar);
		if( endIdx > -1 && directory.indexOf('.', endIdx + 1) > -1){
			directory = directory.substring(0, endIdx);
		}
		
		return directory;
	}

	public static String getPath(String directory, String filename,
			boolean isDirectory) {
		int nLength = directory.length();
		int nFileLength = filename.length();

		// Leaves exactly one separator at the joint: "a/" + "/b" gives "a/b" and "a" + "b" gives
		// "a/b"; if either part is empty the two are simply concatenated.
		if (nLength > 0 && nFileLength > 0) {
			if (directory.charAt(nLength - 1) == File.separatorChar
					&& filename.charAt(0) == File.separatorChar) {
				// drop the trailing separator so it is not doubled
				directory = directory.substring(0, nLength - 1);
			} else if (directory.charAt(nLength - 1) != File.separatorChar
					&& filename.charAt(0) != File.separatorChar) {
				directory += File.separatorChar;
			}
		}

		String path = directory + filename;
		if (isDirectory) {
			path = getDirectory(path);
		}

		return path;
	}

	public static String getSimpleClassName(Class<?> clazz) {
		String canonclaName = clazz.getCanonicalName();
		
		// Canonical names use dots for nested classes too, so Outer.Inner yields "Inner".
		int dotIndex = clazz.getCanonicalName().lastIndexOf('.');
		if (dotIndex > -1) {
			canonclaName = canonclaName.substring(dotIndex + 1);
		}

		return canonclaName;
	}

	/**
	 * Every failing step prints its stack trace and returns "", so an error looks the same as
	 * empty content; lines are joined without line breaks because readLine drops terminators.
	 */
	public static String getContents(String strUrl){
		URL url;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return "";
		}
		
		URLConnection urlcon;
		try {
			urlcon = url.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";
		}
		
		StringBuffer string = new StringBuffer();

		String line = null;
		try {
			while( (line = br.readLine()) != null){
				string.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
		try {
			// try to close the input stream 
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
		return string.toString();
	}
	
	/**
	 * "1,000,000" becomes 1000000, while anything still unparseable after removing commas, such as
	 * "12.5" or "", yields 0; a null argument throws NullPointerException at replaceAll.
	 */
	public static long parseMoney(String string) {
        long money = 0;
        
        // 1,000,000 --> 1000000
        String tempStr = string.replaceAll(",", "");

        try {
            money = Long.parseLong(tempStr);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        
        return money;
    } 
}
