/*
 * Declares what a UI control supplies to the library: orientation settings, data receipt keyed by
 * data code, tag parsing in two calls, named string attributes, callbacks by function name with
 * string arguments, and building the control inside a parent ViewGroup.
 */
package kr.co.belratix.smhplib.jni.os;

import android.view.ViewGroup;

public interface OSUIControlInterface
{
	public boolean setOrientation(int oriType, int oriKind, boolean bInit);
	public boolean setOrientationInfo(int oriType, int oriKind);
	
	public boolean setRealDataRecv(String strDataCode, String strName, String strData, boolean bAppend, boolean bStatic);
	public boolean setDataRecv(String strDataCode, int iOption);
	public boolean setDataRecvWithDataCode(String strDataCode, int iRowCount, String strDataCodes, String strDataType, boolean bSend, String sAlertDatacodes);
	
	public boolean parseTag();
	public boolean parseTagEnd();
	
	public String getAttribute(String strName);
	public void setAttribute(String strName, String strValue);
	
	public void funcCallback(String strFuncName, String[] strArguments);
	
	public void makeControl(ViewGroup vgParent, ViewGroup vgNew, boolean bUpdate);
}
