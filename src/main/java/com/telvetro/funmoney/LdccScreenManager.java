/*
 * Supplies the app's subclass of the library ScreenManager. A static initializer passes the
 * class's canonical name to ScreenManager.syncJava, and getInstance looks up the instance under
 * that same name. The subclass provides the video layout and view ids that VideoPlayActivity uses,
 * finds the app's launcher activity, and resolves vaccine actions by executing them at once.
 */
package com.telvetro.funmoney;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class LdccScreenManager extends ScreenManager {
	private static final String TAG = "LdccScreenManager";

	private ArrayList<DataRecvListener> dataRecvListeners;
	
	static {
		LibraryLogCheck();
		// Runs once when the class is loaded, so the name is synced before the first getInstance
		// call.
		ScreenManager.syncJava(LdccScreenManager.class.getCanonicalName());
	}
	
	public static LdccScreenManager getInstance() 
	{
		// The cast holds only if the instance kept under this canonical name is an
		// LdccScreenManager.
		return (LdccScreenManager)ScreenManager.getInstance(LdccScreenManager.class.getCanonicalName());
	}

	@Override
	public  void startScreenManager() {
		super.startScreenManager();
	}
	
	@Override	
	protected String getLauncherClassName(Context context){
		 
	    PackageManager pm = context.getPackageManager();
	 
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	 
	    List<ResolveInfo> launchables = pm.queryIntentActivities(intent, 0);
	 
	    for(ResolveInfo resolveInfo : launchables)
	    {
	        // The query returns launcher activities of every installed app, so results are
	        // filtered by a case-insensitive package name match.
	        if(resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
	        {
	          return resolveInfo.activityInfo.name;
	        }
	    }
	 
	    return super.getLauncherClassName(context);
	}	

	@Override
	public int GetVideoID() {
		// VideoPlayActivity passes this id to findViewById, so it must name a VideoView inside the
		// layout returned below.
		return R.id.video_view;
	}

	@Override
	public int GetVideoPlayerID() {
		return R.layout.video_player;
	}

	@Override
	public void addFunc() {
		super.addFunc();
	}


	public interface DataRecvListener {
		public void onDataRecv(String strReqParam, int nHandleActivity, String strProtoId, int nCode, Object...objs);
	}
	
	@Override
	public String getManagerParseTag(String strApiTag) {
		return super.getManagerParseTag(strApiTag);
	}
	
	@Override
	public void runVaccine(String strVaccineActionName) {
		// The action name is kept in the inherited field, and both branches below execute it
		// immediately.
		m_sVaccineActionName = strVaccineActionName;
		LdccActivity objActivity = null;
		Context objContext = getContext();
		if (objContext instanceof LdccActivity) {
			objActivity = (LdccActivity) objContext;
		}
		
		if(objActivity == null) {
			ScreenManager.callActionExec(m_sVaccineActionName);
			return;
		}	
		ScreenManager.callActionExec(m_sVaccineActionName);	// the outside vaccine isn't in this app: its action is called as when it ends
	}
	

}
