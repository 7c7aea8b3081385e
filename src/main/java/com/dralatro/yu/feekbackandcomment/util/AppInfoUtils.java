/*
 * Reads facts about the running app's own package from the PackageManager: icon, label, version
 * name and code, package name, requested permissions and first signing certificate. The
 * constructor caches the PackageManager and the own package name, and each getter queries that
 * package afresh, printing the stack trace and returning null (or 0 for the version code) if the
 * lookup throws NameNotFoundException.
 */
package com.dralatro.yu.feekbackandcomment.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

/**
 * 应用信息帮助类
 * */
public class AppInfoUtils {
	Context context;
	PackageManager pm;
	String packname;
	
	
	/**
	 * Needs a non-null Context; the package name captured here is the one every getter looks up.
	 */
	public AppInfoUtils(Context context){
		this.context=context;
		pm=context.getPackageManager();
		packname=context.getPackageName();
	
		
	}
	/**
	 * 获取应用图标
	 * */
	public Drawable getAppIcon() {
		Drawable drawable = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packname, 0);
			drawable = appInfo.loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	/**
	 * 获取版本名
	 * */
	public String getAppVersion() {
		String versionName = null;
		try {
			PackageInfo packinfo = pm.getPackageInfo(packname, 0);
			versionName=packinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取版本号
	 * */
	public int getAppversionCode() {
		int versionCode=0;
		try {
			PackageInfo packinfo = pm.getPackageInfo(packname, 0);
			versionCode=packinfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

		/**
		 * 获取包名
		 * */
		public String getAppPkgName() {
			String packagename = null;
			try {
				PackageInfo packinfo = pm.getPackageInfo(packname, 0);
				packagename=packinfo.packageName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			return packagename;
		}
		/**
		 * 获取应用名称
		 * */
		public String getAppName() {
			String appName = null;
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packname,
						0);
				// loadLabel returns a CharSequence, so toString drops any styling on the label.
				appName=	appInfo.loadLabel(pm).toString();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			return appName;
		}
		
		/**
		 * 获取使用权限
		 * */
		public String[] getAppPremission() {
			String[] permission=null;
			try {
				// GET_PERMISSIONS is required here, otherwise requestedPermissions is not filled
				// in.
				PackageInfo packinfo = pm.getPackageInfo(packname,
						PackageManager.GET_PERMISSIONS);
				permission=packinfo.requestedPermissions;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			return permission;
		}
		
		
		
		/**
		 * 获取APK安装包签名
		 * */
		public String getAppSignature(){
			String signature=null;
			try {
				// GET_SIGNATURES is required for the signatures array to be filled; toCharsString
				// renders the first certificate as a hex string.
				PackageInfo packinfo = pm.getPackageInfo(packname,
						PackageManager.GET_SIGNATURES);
				
				signature= packinfo.signatures[0].toCharsString();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			return signature;
		}
		



}
