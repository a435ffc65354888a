/*
 * Checks a server for a newer version code and tells Lua, reads the installed version code and
 * name, and opens this app's store page. The constructor must run first: it sets sInstance, which
 * every static method dereferences, and prepares a horizontal progress dialog. checkUpdateApk
 * fetches on a background thread and sends "1", "0" or "-1" to the stored Lua handler through
 * runNativeCallback, which runs on the GL thread and releases the handler after that one call.
 */
package com.evvelio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    public static final String UPDATESOFTADDRESS ="http://203.0.113.10:8080/spiralsGame/version/apk/slot.apk";
    /**
     * Can be overridden with the system property update.server; it must end with a slash, since
     * SERVER_ADDRESS appends the path directly.
     */
    public static final String SERVER_IP = System.getProperty("update.server", "http://203.0.113.10:8080/");
    public static final String SERVER_ADDRESS = SERVER_IP+"spiralsGame/version/version.txt";
    static PopupWindow popupWindow=null;
    static   ProgressDialog m_progressDlg=null;
    /**
     * Stays -1 when the package lookup fails, so any server code of 0 or more counts as newer.
     */
    static int localVercode=-1;
    static int newVerCode;
    public static String m_appNameStr = "slot";
    protected Activity mActivity;
    /**
     * A single handle; a second check before the first finishes overwrites it, and the first
     * result goes to the second handler.
     */
    public static int luaCallback = 0;
    private static UpdateUtil sInstance;
    public UpdateUtil(Activity activity) {
        mActivity = activity;
        sInstance = this;
        m_progressDlg = new ProgressDialog(sInstance.mActivity);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        m_progressDlg.setCanceledOnTouchOutside(false);
    }

    public static void checkUpdateApk(int callBack) {
        luaCallback = callBack;
        // version.txt holds the newest version code as text.
        new Thread(new Runnable() {
            public void run() {
                String result = "-1";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(SERVER_ADDRESS).openStream()));
                    // readLine returns null for an empty file; trim then throws
                    // NullPointerException, which the catch below takes.
                    newVerCode = Integer.parseInt(reader.readLine().trim());
                    reader.close();
                    result = newVerCode > getVersion() ? "1" : "0";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runNativeCallback(result);
            }
        }).start();
    }

    public static int getVersion(){
        try {
            localVercode = sInstance.mActivity.getPackageManager().getPackageInfo(sInstance.mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVercode;
    }

    public static String getVersionName(){
        String verName = "";
        try {
            verName = sInstance.mActivity.getPackageManager().getPackageInfo(sInstance.mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static void runNativeCallback(final String params) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, params);
                // Released right after the call, so each stored handle answers once.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
            }
        });
    }

    public static void launchMarket() {
        Log.d(TAG, "LaunchMarket");

        // Does nothing when no instance has been constructed.
        if (sInstance != null) {
            sInstance.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    String strPackageName = sInstance.mActivity.getPackageName();//Get Package Name

                    Log.d(TAG, "Package Name " + strPackageName);

                    // A market details link for this app's package; when no app can open it, a
                    // toast is shown instead.
                    Uri uri = Uri.parse("market://details?id=" + strPackageName);

                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    try{
                        sInstance.mActivity.startActivity(myAppLinkToMarket);

                    }catch(ActivityNotFoundException e){

                        Toast.makeText(sInstance.mActivity, " unable to find market app", Toast.LENGTH_LONG).show();
                    }

                }
            });

        }

    }

}
