/*
 * Static helpers for the screen-manager host: reading this app's package data, checking whether a
 * package is installed or running, launching speech recognition and fingerprint, and opening PDFs
 * or other files in an outside viewer. Many of them reach the current activity, context or
 * PackageManager through ScreenManager and return a default, or nothing, when it is missing.
 * Viewing works in two steps. The bytes are first written under the app's external Downloads files
 * directory through fileInDirectory, then handed to the viewer as a FileProvider URI with read
 * permission granted. Remote content is fetched on an AsyncTask behind a progress dialog, and the
 * viewer is started back on the UI thread.
 */
package kr.co.belratix.smhplib.jni.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kr.co.belratix.smhplib.jni.device.Fingerprint.Fingerprint;
import kr.co.belratix.smhplib.jni.sm.IActivityCaller;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;

/**
 * The private constructor means no instance is made. VOICE_RECOGNITION_REQUEST_CODE is not
 * declared in this class, so runVoiceRecognition gets it through IActivityCaller.
 */
public class AppUtil implements IActivityCaller {
    // Static
    private static final String TAG = AppUtil.class.getSimpleName();
    private static final boolean DEBUG = false;

    private AppUtil() {
    }

    /**
     * Builds dir/name and throws IOException unless the canonical result lies strictly inside dir.
     * For dir /d/files and name "../x", the canonical path /d/x fails the prefix test. The
     * appended separator stops /d/files2/x from passing as a prefix match of /d/files, and it also
     * rejects an empty name, whose canonical path is dir itself.
     */
    private static File fileInDirectory(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("invalid file name: " + name);
        }
        return file;
    }

    /**
     * Reads versionName for ScreenManager's package name and returns "" if the package lookup
     * fails.
     */
    public static String getVersion() {
        String version = "";
        try {
            PackageManager pm = ScreenManager.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(ScreenManager.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "failed get package version name.");
        }
        return version;
    }

    /**
     * Same lookup as getVersion, but returns the integer versionCode, or 0 on lookup failure.
     */
    public static int getShortVersion() {
        int version = 0;
        try {
            PackageManager pm = ScreenManager.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(ScreenManager.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "failed get package version code.");
        }
        return version;
    }

    /**
     * Returns the packageName that PackageManager reports for ScreenManager's package name, or ""
     * when the lookup fails.
     */
    public static String getPackageName() {
        String package_name = "";
        try {
            PackageManager pm = ScreenManager.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(ScreenManager.getPackageName(), 0);
            package_name = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "failed get package name.");
        }
        return package_name;
    }

    /**
     * loadDescription can give null when the app declares no description, which is mapped to "",
     * the same value returned on lookup failure.
     */
    public static String getPackageDescription() {
        String description = "";
        try {
            PackageManager pm = ScreenManager.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ScreenManager.getPackageName(), 0);
            CharSequence desc = appInfo.loadDescription(pm);
            description = desc != null ? desc.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "failed get package description.");
        }
        return description;
    }

    /**
     * The label comes from the package's ApplicationInfo and is cast to String; on lookup failure
     * the result is "".
     */
    public static String getAppLabel() {
        String app_label = "";
        try {
            PackageManager pm = ScreenManager.getPackageManager();

            PackageInfo pInfo = pm.getPackageInfo(ScreenManager.getPackageName(), 0);
            app_label = (String) pm.getApplicationLabel(pInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, "failed get application label.");
        }
        return app_label;
    }

    /**
     * Picks a strategy by API level. Up to KITKAT_WATCH (API 20) it uses isRunningOld, which is
     * based on getRunningTasks. Up to LOLLIPOP_MR1 (API 22) it uses isRunningLolipop, which reads
     * processes only. Later versions use the AppTask list below.
     */
    public static boolean isRunning(Context context, String packageName, Class<?> cls, boolean includeBackground) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            return isRunningOld(context, packageName, cls, includeBackground);

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return isRunningLolipop(context, packageName, cls, includeBackground);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getAppTasks lists only the calling app's own tasks, so this branch can match only when
        // packageName is this app's package.
        List<ActivityManager.AppTask> taskList = am.getAppTasks();
        if (taskList == null) return false;

        for (ActivityManager.AppTask task : taskList) {
            if (task == null) continue;

            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
            if (taskInfo == null) continue;

            ComponentName cn = taskInfo.topActivity;
            if (cn == null) continue;

            String pn = cn.getPackageName();
            String className = cn.getClassName();

            // The package is compared case-insensitively. A null cls accepts any top activity;
            // otherwise the top activity's class name must equal cls.getName(), also ignoring
            // case.
            if ((pn != null && className != null) && pn.equalsIgnoreCase(packageName)) {
                if (cls != null && !className.equalsIgnoreCase(cls.getName())) continue;

                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                if (appProcesses == null) {
                    Logger.i(TAG, String.format(Locale.getDefault(), "RunningAppProcessInfo List Is Null ****************************"));
                    continue;
                }

                for (ActivityManager.RunningAppProcessInfo appProc : appProcesses) {
                    if (appProc == null) continue;

                    String procName = appProc.processName;
                    if (procName == null) continue;
                    // Lower importance numbers mean more important processes. With
                    // includeBackground true, only values up to IMPORTANCE_VISIBLE (200) pass, so
                    // a foreground process at 100 matches. With false, only values of
                    // IMPORTANCE_SERVICE (300) or above pass, so a cached process at 400 matches.
                    // A process at 230 (perceptible) matches neither.
                    if (includeBackground) {
                        if (appProc.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
                        // The process name must equal packageName exactly and case-sensitively,
                        // unlike the package comparison above.
                        if (!procName.equals(packageName)) continue;
                        return true;
                    } else {
                        if (appProc.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) continue;
                        if (!procName.equals(packageName)) continue;
                        return true;
                    }
                }
                // The first task whose package matches settles the answer: later tasks are not
                // examined once the process scan finds nothing.
                return false;
            }
        }

        return false;
    }

    /**
     * Decides from the running-process list alone, with the same importance windows and exact
     * process-name test as isRunning. Task and top-activity checks are not performed here.
     */
    public static boolean isRunningLolipop(Context context, String packageName, Class<?> cls, boolean includeBackground) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProc : appProcesses) {
            if (appProc == null)
                continue;

            String procName = appProc.processName;
            if (procName == null)
                continue;

            if (includeBackground) {
                if ((appProc.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) || !procName.equals(packageName))
                    continue;

            } else {
                if ((appProc.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) || !procName.equals(packageName))
                    continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Lists every running task (the limit is Integer.MAX_VALUE), then applies the same package,
     * class and process-importance checks as isRunning.
     */
    public static boolean isRunningOld(Context context, String packageName, Class<?> cls, boolean includeBackground) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
        if (taskList == null) return false;

        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (taskInfo == null) return false;

            ComponentName cn = taskInfo.topActivity;
            if (cn == null) continue;

            String pn = cn.getPackageName();
            String className = cn.getClassName();

            if ((pn != null && className != null) && cn.getPackageName().equalsIgnoreCase(packageName)) {
                if (cls != null && !cn.getClassName().equalsIgnoreCase(cls.getName())) continue;

                for (ActivityManager.RunningAppProcessInfo appProc : am.getRunningAppProcesses()) {
                    if (appProc == null) continue;

                    String procName = appProc.processName;
                    if (procName == null) continue;
                    if (includeBackground) {
                        if (appProc.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
                        if (!procName.equals(packageName)) continue;
                        return true;
                    } else {
                        if (appProc.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) continue;
                        if (!procName.equals(packageName)) continue;
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }



    /**
     * Uses the ScreenManager context when an instance exists and returns false otherwise.
     */
    public static boolean isInstalled(String strPkgId) {
        ScreenManager sm = ScreenManager.getInstance();
        if(sm != null)
            return isInstalled(sm.getContext(), strPkgId);

        return false;
    }


    /**
     * Scans every installed application and compares package names exactly and case-sensitively. A
     * match returns at once; an empty list yields false.
     */
    public static boolean isInstalled(Context context, String strPkgId) {
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName.equals(strPkgId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty or null arguments fall back to defaults: prompt "SPEECH.", the default locale's string
     * (for example "ko_KR") as the language, and 5 as the maximum number of results. A zero or
     * negative iMaxResultLength also becomes 5.
     */
    public static void runVoiceRecognition(final String strActionName, final String strActionValue, final String strPrompt, final String strLanguage, int iMaxResultLength) {
        ScreenManager sm = ScreenManager.getInstance();
        if (sm == null)
            return;

        String language = strLanguage;
        String prompt = strPrompt;
        int maxResultLength = iMaxResultLength;

        if(prompt == null || prompt.length() <= 0)
            prompt = "SPEECH.";

        if(language == null || language.length() <= 0)
            language = Locale.getDefault().toString();

        if(maxResultLength <= 0)
            maxResultLength = 5;

        // The action name and value are stored on ScreenManager before launch, because the
        // recognizer's answer comes back later as an activity result tagged with
        // VOICE_RECOGNITION_REQUEST_CODE, not to this method.
        sm.setVoiceActionName(strActionName, strActionValue);
        Activity activity = sm.getActivity();
        // The calling package given to the recognizer is the Java package of the activity's class,
        // not the application's package name.
        String callingPackage = activity.getClass().getPackage().getName();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResultLength);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

        activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }


    /**
     * Method Name : runFingerPrint
     * Description : 지문인식을 시작한다.
     * Arguments?  : [in] strPacket - Fingerprint.start에 전달할 값
     * Return : Fingerprint.start의 결과, Fingerprint 클래스가 없으면 -999
     */
    public static int runFingerPrint(final String strPacket) {
        int nRet = -999;
        try {
            // Only NoClassDefFoundError is caught; other errors or runtime exceptions from
            // Fingerprint.start reach the caller.
            nRet = Fingerprint.start(strPacket);
        }
        catch(NoClassDefFoundError e) {
        }
        return nRet;
    }

    /**
     * Method Name : isFingerPrint
     * Description : 지문인식 사용 가능 여부를 반환한다.
     * Arguments?  : None
     * Return : Fingerprint.isFingerPrint의 결과, Fingerprint 클래스가 없으면 false
     */
    public static boolean isFingerPrint() {
        boolean bRet = false;

        try {
            // As in runFingerPrint, a missing Fingerprint class leaves the default value, here
            // false.
            bRet = Fingerprint.isFingerPrint();
        }
        catch(NoClassDefFoundError e) {
        }

        return bRet;
    }

    public static String getMacAddress() {
        return ScreenManager.getMacAddress();
    }

    public static String getIpAddress() {
        return DeviceUtil.getIPAddress();
    }

    /**
     * Downloads strPdfUrl in the background, saves it under the Downloads files directory and
     * opens it with a PDF viewer. strPdfFileName, when non-empty, replaces the URL as the source
     * of the saved file's name. Nothing happens without a ScreenManager instance and activity.
     */
    public static void openPDF(String strPdfUrl, String strPdfFileName) {

        ScreenManager sm = ScreenManager.getInstance();

        if(sm == null) {
            return;
        }

        final Activity activity = sm.getActivity();
        if(activity == null) {
            return;
        }

        // An AsyncTask. onPreExecute and onPostExecute run on the UI thread, which shows and
        // dismisses the dialog, and doInBackground runs on a worker thread, which does the network
        // and file work.
        class DownloadAntOpen extends AsyncTask<String, Void, File> {
            private Activity activity = null;
            private ProgressDialog dialog = null;

            public DownloadAntOpen(Activity activity) {
                this.activity = activity;
            }
            @Override
            protected void onPreExecute() {
                // Dismisses any dialog still held before showing a new one, so at most one
                // progress dialog belongs to this task.
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                this.dialog= ProgressDialog.show(this.activity, "", "PDF 파일을 다운로드중입니다.");
            }

            /**
             * args[0] is the download URL and args[1] the optional name source; execute below
             * always passes both. A null return means nothing was saved, and onPostExecute then
             * opens no viewer.
             */
            protected File doInBackground(String... args) {
                if (args.length == 0)
                    return null;

                File file = null;
                IOUtil.HttpHeaderHelper outHeadIn = new IOUtil.HttpHeaderHelper();
                byte[] bdata = IOUtil.getContents(args[0], outHeadIn);

                // A failed or empty download produces no file, so no viewer is opened.
                if (bdata == null || bdata.length <= 0) {
                    return null;
                }

                try {
                    // An empty or null name source falls back to the download URL itself.
                    String strPdfFilePath = args[1];
                    if(strPdfFilePath == null || strPdfFilePath.length() <= 0)
                        strPdfFilePath = args[0];

                    File path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

                    if (!path.exists() && !path.mkdirs()) {
                        return null;
                    }

                    Uri url = Uri.parse(strPdfFilePath);
                    String strFileName = url.getLastPathSegment();

                    if(!strFileName.endsWith("pdf")) {
                        strFileName = outHeadIn.getFileName();
                        if("".equals(strFileName)) {
                            int nPos = url.getLastPathSegment().indexOf('.');
                            if(nPos > 0)
                                strFileName = String.format("%s.pdf", url.getLastPathSegment().substring(0, nPos));
                            else
                                strFileName = String.format("%s.pdf", url.getLastPathSegment());
                        }
                    }

                    // Goes through fileInDirectory, so a derived name that would land outside the
                    // Downloads directory raises IOException, which is logged below.
                    file = fileInDirectory(path, strFileName);
                    // The saved copy is registered for deletion when the VM exits, so it does not
                    // outlive the process.
                    file.deleteOnExit();

                    // The stream is closed in finally so that a failed write still releases the
                    // file handle.
                    FileOutputStream fo = new FileOutputStream(file);
                    try {
                        fo.write(bdata);
                    } finally {
                        IOUtil.closeSilently(fo);
                    }

                } catch(Exception e) {
                    // Any failure while naming or writing is logged with the URL and name source.
                    Logger.e(TAG, String.format("%s [%s] download failed.", args[0], args[1]), e);
                }

                return file;
            }

            /**
             * Runs on the UI thread. It always dismisses the dialog first, so a failed download
             * still removes it before returning.
             */
            protected void onPostExecute(File file) {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                if (file == null) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The FileProvider authority is the package name plus ".fileprovider". It must
                // match a provider declared in the manifest, and that provider's paths must cover
                // the Downloads files directory, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this.activity, ScreenManager.getPackageName() + ".fileprovider", file);
                Logger.i(TAG, "OpenViewer 1 [" + uri + "]");

                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Logger.i(TAG, "OpenViewer 1");
                PackageManager pm = ScreenManager.getPackageManager();

                // If no installed app can handle the intent, a message dialog is shown instead of
                // calling startActivity, which would throw ActivityNotFoundException.
                if (pm == null || pm.resolveActivity(intent, 0) == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setMessage("연결 프로그램을 찾을수 없습니다. PDF뷰어를 스토어에서 다운로드 받으시기 바랍니다.");
                    builder.show();
                } else {
                    activity.startActivity(intent);
                }
            }
        };
        new DownloadAntOpen(activity).execute(strPdfUrl, strPdfFileName);
    }


    /**
     * Does nothing unless the MIME type, extension and path are all non-empty. bLocalFlag true
     * copies a local asset or storage file and opens it at once on the calling thread. False
     * downloads strPath on an AsyncTask first.
     */
    public static void openFileViewer(String strMimeType, String strFileExt, String strPath, boolean bLocalFlag) {

        if(strMimeType != null && strFileExt != null && strPath != null
                && strMimeType.length() > 0 && strFileExt.length() > 0 && strPath.length() > 0) {
            Logger.i(TAG, "LocalFlag " + bLocalFlag + ", path = " + strPath);

            if(bLocalFlag){
                Logger.i(TAG, "path [" + strPath + "|" + strMimeType + "|" + strFileExt + "]");

                final Activity activity = ScreenManager.getInstance().getActivity();
                if(activity == null) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Paths starting with "/android_asset/" are read from the app's assets after that
                // 15-character prefix is removed, so "/android_asset/docs/a.hwp" reads
                // "docs/a.hwp". Any other path is read from storage.
                byte [] baContents = strPath.startsWith("/android_asset/") ? FileUtil.readDataFromAsset(strPath.substring(15)) : FileUtil.readDataFromStorage(strPath);
                File path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

                if (!path.exists() && !path.mkdirs()) {
                    return;
                }

                PackageManager pm = ScreenManager.getPackageManager();
                String strFileName = "temp." + strFileExt;
                Uri url = Uri.parse(strPath);
                // The copy keeps the source path's last segment as its name, for example "a.hwp",
                // checked against the Downloads directory by fileInDirectory.
                String strTempFileName = url.getLastPathSegment();

                Logger.i(TAG, "path [" + strPath + "|" + strMimeType + "|" + strFileExt + "|" + strTempFileName + "]");

                try {

                    File file = fileInDirectory(path, strTempFileName);
                    file.deleteOnExit();

                    FileOutputStream fo = new FileOutputStream(file);
                    try {
                        fo.write(baContents);
                    } finally {
                        IOUtil.closeSilently(fo);
                    }
                    // The viewer gets the caller's MIME type together with a provider URI and a
                    // read grant, as in openPDF.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, ScreenManager.getPackageName() + ".fileprovider", file), strMimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Logger.i(TAG, "OpenViewer 2");

                    // No matching viewer leads to a message dialog rather than a startActivity
                    // call.
                    if (pm == null || pm.resolveActivity(intent, 0) == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("연결 프로그램을 찾을수 없습니다. PDF뷰어를 스토어에서 다운로드 받으시기 바랍니다.");
                        builder.show();
                    } else {
                        activity.startActivity(intent);
                    }

                }catch(Exception e){
                    // Read, write or URI failures on the local path are logged and nothing is
                    // opened.
                    Logger.e(TAG, String.format("[%s] open failed.", strPath), e);
                }
            }
            else {
                ScreenManager sm = ScreenManager.getInstance();

                if(sm == null) {
                    return;
                }

                final Activity activity = sm.getActivity();
                if(activity == null) {
                    return;
                }

                // Same flow as openPDF's task, but for any file type. The caller's MIME type and
                // extension drive the naming and the viewer intent.
                class DownloadAntOpen extends AsyncTask<String, Void, File> {
                    private Activity activity = null;
                    private ProgressDialog dialog = null;
                    /**
                     * Starts as "application/pdf", is overwritten in doInBackground with args[0]
                     * and is read in onPostExecute. AsyncTask makes values set in the background
                     * step visible to onPostExecute.
                     */
                    private String m_strMimeType = "application/pdf";

                    public DownloadAntOpen(Activity activity) {
                        this.activity = activity;
                    }
                    @Override
                    protected void onPreExecute() {
                        if (this.dialog != null) {
                            this.dialog.dismiss();
                        }
                        this.dialog = ProgressDialog.show(this.activity, "", "파일을 다운로드중입니다.");
                    }

                    protected File doInBackground(String... args) {
                        // Arguments arrive in the order MIME type, extension, path, matching the
                        // execute call at the end of openFileViewer.
                        m_strMimeType = args[0];

                        String strFileExt = args[1];
                        String strPath = args[2];

                        File file = null;

                        IOUtil.HttpHeaderHelper outHeadIn = new IOUtil.HttpHeaderHelper();

                        try {

                            byte[] bdata = IOUtil.getContents(strPath, outHeadIn);

                            if (bdata == null || bdata.length <= 0) {
                                return null;
                            }

                            File path = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

                            if (!path.exists() && !path.mkdirs()) {
                                return null;
                            }

                            String strFileName = "temp." + strFileExt;
                            Uri url = Uri.parse(strPath);
                            String strTempFileName = url.getLastPathSegment();

                            // The suffix test uses the caller's extension. For extension "hwp" and
                            // URL segment "view.do", with no header file name, the result is
                            // "view.hwp". A segment without a dot, such as "file", becomes
                            // "file.hwp".
                            if(!strTempFileName.endsWith(strFileExt)) {
                                strTempFileName = outHeadIn.getFileName();
                                if("".equals(strTempFileName)) {
                                    int nPos = url.getLastPathSegment().indexOf('.');
                                    if(nPos > 0)
                                        strTempFileName = String.format("%s.%s", url.getLastPathSegment().substring(0, nPos), strFileExt);
                                    else
                                        strTempFileName = String.format("%s.%s", url.getLastPathSegment(), strFileExt);
                                }
                            }

                            file = fileInDirectory(path, strTempFileName);
                            file.deleteOnExit();

                            FileOutputStream fo = new FileOutputStream(file);
                            // Unlike openPDF, the close here is not in a finally block, so it runs
                            // only when the write succeeds.
                            fo.write(bdata);

                            IOUtil.closeSilently(fo);


                        } catch (Exception e) {
                            Logger.e(TAG, String.format("%s [%s] [%s] download failed.", m_strMimeType, strFileExt, strPath), e);
                        }

                        return file;
                    }

                    protected void onPostExecute(File file) {
                        if (this.dialog != null) {
                            this.dialog.dismiss();
                        }

                        if (file == null) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = FileProvider.getUriForFile(this.activity, ScreenManager.getPackageName() + ".fileprovider", file);

                        intent.setDataAndType(uri, m_strMimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Logger.i(TAG, "OpenViewer 3");
                        PackageManager pm = ScreenManager.getPackageManager();

                        if (pm == null || pm.resolveActivity(intent, 0) == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                            builder.setMessage("연결 프로그램을 찾을수 없습니다. PDF뷰어를 스토어에서 다운로드 받으시기 바랍니다.");
                            builder.show();
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                }

                // The three arguments are passed in the order that doInBackground reads them.
                new DownloadAntOpen(activity).execute(strMimeType, strFileExt, strPath);
            }
        }
    }
}
