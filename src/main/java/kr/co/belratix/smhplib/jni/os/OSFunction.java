/*
 * Registers Java methods that native code can call by name, and gives those methods helpers to
 * read string parameters by position. addFunc first runs ScreenManager's own registration, then
 * maps androidTestFunction through the native addFunction using this class's name. The getParam
 * family turns a missing array or an out-of-range position into an empty string. The typed readers
 * turn empty or unparsable text into the caller's default.
 */
package kr.co.belratix.smhplib.jni.os;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;

public class OSFunction {

	private static final boolean DEBUG = false;
	private static final String TAG = "OSFunction";

	private OSFunction() {

	}
	
	public static void addFunc() {
		ScreenManager.getInstance().addFunc();
		addFunction("androidTestFunction", "androidTestFunction", OSFunction.class.getName());
	}
	
	/**
	 * Sample callable: logs the control id and each parameter, then returns a fixed string.
	 */
	public static String androidTestFunction(String csControlID, String[] p) {

		int paramCount = 0;

		if (p != null) {
			paramCount = p.length;
		}

		Logger.i(TAG,
				String.format("csControlID [%s] paramCount[%d].", csControlID, paramCount));
		
		for (int i = 0; i < paramCount; i++) {
			Logger.i(TAG,
					String.format("[%d] param[%s].", i, p[i]));
		}
		
		return "return Test";
	}
	

	public native static int addFunction(String androidFunctionName, String nativeFunctionName, String className);
	
	/**
	 * pos is checked against both ends, so -1 or p.length yields "".
	 */
	public static String getParam(String[] p, int pos) {
		if (p == null) {
			return "";
		}

		if (p.length > pos && pos >= 0) {
			return p[pos];
		}

		return "";
	}

	public static boolean getParamBoolean(String[] p, int pos, boolean nDefault) {
		return isBoolean(getParam(p, pos), nDefault);
	}

	public static byte getParamHexChar(String[] p, int pos, byte nDefault) {
		return ((byte) ScreenManager.getHexChar(getParam(p, pos),
				nDefault));
	}

	/**
	 * Matching ignores case: TRUE, YES and 1 give true; FALSE, NO and 0 give false. Any other
	 * text, or empty or null input, gives nDefault.
	 */
	public static boolean isBoolean(String csInput, boolean nDefault) {
		if (csInput != null && csInput.length() > 0) {

			if (csInput.equalsIgnoreCase("TRUE")
					|| csInput.equalsIgnoreCase("YES")
					|| csInput.equalsIgnoreCase("1")) {
				return true;
			} else if (csInput.equalsIgnoreCase("FALSE")
					|| csInput.equalsIgnoreCase("NO")
					|| csInput.equalsIgnoreCase("0")) {
				return false;
			}
		}

		return nDefault;
	}

	public static int getParamScope(String[] p, int pos, int nDefault) {
		return getScope(getParam(p, pos), nDefault);
	}

	/**
	 * Unlike isBoolean, only empty or null input yields nDefault. Any non-empty text outside the
	 * common set, such as "no" or "x", gives VARSCOPE_LOCAL.
	 */
	public static int getScope(String csInput, int nDefault) {
		if (csInput != null && csInput.length() > 0) {

			if (csInput.equalsIgnoreCase("TRUE")
					|| csInput.equalsIgnoreCase("YES")
					|| csInput.equalsIgnoreCase("1")
					|| csInput.equalsIgnoreCase("COMMON")) {
				return ScreenManager.VARSCOPE_COMMON;
			} else {
				return ScreenManager.VARSCOPE_LOCAL;
			}
		}

		return nDefault;
	}

	public static int getParamInteger(String[] p, int pos, int nDefault) {
		return getInteger(getParam(p, pos), nDefault);
	}

	public static int getInteger(String csInput, int nDefault) {
		if (csInput != null && csInput.length() > 0) {
			try {
				// Text like "12a", or a value beyond int range, throws NumberFormatException and
				// falls back to nDefault.
				return Integer.parseInt(csInput);
			} catch (NumberFormatException e) {
			}
		}

		return nDefault;
	}
}
