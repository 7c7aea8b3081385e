/*
 * Gathers static Android utilities used by the login module. They start other apps or activities,
 * showing a toast when no target exists, and pick an icon drawable with a fallback to the system
 * default app icon. They also read this app's version name, probe a path with a shell ls, and
 * produce the timestamp string that ApiHelper puts into request signatures. The launchApp
 * overloads all end in methods that call startActivity and catch ActivityNotFoundException, so a
 * missing target only logs and shows the unfound_app message.
 */
package com.dralatro.login.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dralatro.login.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class AppHelper {


    /**
     * 启动第三方的apk程序
     * @param context
     * @param packageName
     * @param className
     */
    public static void launchApp(Context context,String packageName,String className){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets a non-activity context start the activity. The intent then goes through
        // launchApp(Context, Intent), which also adds REORDER_TO_FRONT.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        launchApp(context,intent);
    }

    /**
     * 启动第三方的apk程序
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context,String packageName){

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that is the case that shows the toast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if(intent != null){
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchApp(context,intent);
        }else {
            Toast.makeText(context, context.getString(R.string.unfound_app),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same as launchApp(Context, Intent) but without adding REORDER_TO_FRONT, so the intent's
     * flags are used as given. A null context does nothing and shows no message.
     */
    public static void normalLaunchApp(Context context, Intent intent){
        if(context != null){
            try{
                context.startActivity(intent);
            }catch(ActivityNotFoundException e){
                Log.e("AppHelper","activity not found"+ e.toString());
                Toast.makeText(context, context.getString(R.string.unfound_app),Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void launchApp(Context context, Intent intent){
        if(context != null){
            try{
                // addFlags changes the caller's intent object, so the flag stays on it if the
                // caller reuses the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);

            }catch(ActivityNotFoundException e){
                Log.e("AppHelper","activity not found"+ e.toString());
                Toast.makeText(context, context.getString(R.string.unfound_app),Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void launchApp(Activity context, Intent intent, int requestCode){
        if(context != null){
            try{
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The result comes back to this activity's onActivityResult with requestCode; a
                // null activity means nothing starts.
                context.startActivityForResult(intent,requestCode);

            }catch(ActivityNotFoundException e){
                Log.e("AppHelper","activity not found"+ e.toString());
                Toast.makeText(context, context.getString(R.string.unfound_app),Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Tries a density-specific drawable on newer SDKs and the plain lookup otherwise. A missing
     * resource is swallowed and, like a null result, leads to the system default app icon at the
     * same density.
     */
    private static Drawable getFullResIcon(Resources resources, int iconId,int iconDpi) {
        Drawable d = null;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                d = resources.getDrawableForDensity(iconId, iconDpi);
            } else {
                d = resources.getDrawable(iconId);
            }
        } catch (Resources.NotFoundException e) {

        }

        if (d == null) {
             d = getFullResDefaultActivityIcon(iconDpi);
        }

        return d;
    }

    private static Drawable getFullResDefaultActivityIcon(int iconDpi) {

        int symDefAppIcon =  android.R.mipmap.sym_def_app_icon;
        return getFullResIcon(Resources.getSystem(), symDefAppIcon,iconDpi);
    }


    public static int getIconDpi(){
        // Always DENSITY_HIGH, whatever the device's own density is.
        return DisplayMetrics.DENSITY_HIGH;
    }


    /**
     * 获取本应用的版本名称
     * @param context
     */
    public static String getAPKVersionName(Context context){
            // Stays empty when the package lookup throws or yields no info.
            String versionName = "";
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES);

                if (info != null) {
                    versionName = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }

    /**
     * 判断文件或者文件夹是否存在
     * @param content
     */
    public static String checkDir(String content) {
        String result = null;
        Process exec = null;
        BufferedReader in = null;
        try {
            // exec(String) splits the command on whitespace without a shell, so a path containing
            // spaces becomes several arguments. Only the first line of standard output is
            // returned. An error from ls goes to standard error, which is not read, so a missing
            // path usually gives null, as does an IOException.
            exec = Runtime.getRuntime().exec("ls -l " + content);
            in = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            result = in.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (exec != null) {
                // Destroying the process after closing the reader ends ls even if it is still
                // running.
                exec.destroy();
            }
        }
        return result;
    }


    public static String getDate(){
        // A new SimpleDateFormat per call avoids sharing one instance, which is not thread-safe.
        // The pattern gives 14 digits in the device's default time zone; for example, 15:05:09
        // ends in 150509.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINESE);
        return sf.format(new Date(System.currentTimeMillis()));
    }
}
