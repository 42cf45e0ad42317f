/*
 * Lists installed applications from the package manager and splits them into system and non-system
 * apps by the FLAG_SYSTEM bit. The results come either as lists or as maps keyed by package name.
 * Each call queries the package manager afresh through getAllAppInfo.
 */
package com.ralladex.jixiaomi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoTools {
	
	/**
	 * 功能：获取已安装App列表<br>
	 * @param context
	 * @return<br>
	 */
	public static List<ApplicationInfo> getAllAppInfo(Context context){
		List<ApplicationInfo> listApplications = new ArrayList<ApplicationInfo>();
        // Any exception from the package manager is printed and swallowed, so callers get an empty
        // list, never null.
        try {
	        List<ApplicationInfo> temp = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);//GET_UNINSTALLED_PACKAGES代表已删除，但还有安装目录的
	        if(temp!=null)listApplications.addAll(temp);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return listApplications;
	}
	
	/**
	 * 　功能：获取非系统应用<br>
	 */
	public static List<ApplicationInfo> getThirdApp(Context context) {
		List<ApplicationInfo> listApplications = new ArrayList<ApplicationInfo>();
		List<ApplicationInfo> allApp = getAllAppInfo(context);
		final int size = allApp.size();
		for (int i = 0; i < size; i++) {
			ApplicationInfo app = allApp.get(i);
			// An app counts as third-party when the FLAG_SYSTEM bit is clear; apps with the bit
			// set go to getSystemApp instead.
			if (!((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0)) {
				listApplications.add(app);
			}
		}
		return listApplications;
	}
	
	/**
	 * 　功能：获取系统应用<br>
	 */
	private static List<ApplicationInfo> getSystemApp(Context context) {
		List<ApplicationInfo> listApplications = new ArrayList<ApplicationInfo>();
		List<ApplicationInfo> allApp = getAllAppInfo(context);
		final int size = allApp.size();
		for (int i = 0; i < size; i++) {
			ApplicationInfo app = allApp.get(i);
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				listApplications.add(app);
			}
		}
		return listApplications;
	}
	
	/**
	 * 功能：获取系统安装的App资料列表<br>
	 * @param context 上下文<br>
	 * @return<br>
	 */
	public static Map<String,ApplicationInfo> getSystemAppMap(Context context){
		Map<String,ApplicationInfo> map = new HashMap<String,ApplicationInfo>();
		List<ApplicationInfo> apps = getSystemApp(context);
		final int size = apps.size();
		for(int i=0;i<size;i++){
			ApplicationInfo app = apps.get(i);
			// Entries with a null or empty package name are skipped, and a repeated name keeps the
			// later entry.
			if(app!=null&&app.packageName!=null&&app.packageName.length()>0){
				map.put(app.packageName, app);
			}
		}
		return map;
	}
	
	/**
	 * 功能：获取第三方安装的App资料列表<br>
	 * @param context 上下文<br>
	 * @return<br>
	 */
	public static Map<String,ApplicationInfo> getThirdAppMap(Context context){
		Map<String,ApplicationInfo> map = new HashMap<String,ApplicationInfo>();
		List<ApplicationInfo> apps = getThirdApp(context);
		final int size = apps.size();
		for(int i=0;i<size;i++){
			ApplicationInfo app = apps.get(i);
			// Applies the same filtering as getSystemAppMap to the non-system list.
			if(app!=null&&app.packageName!=null&&app.packageName.length()>0){
				map.put(app.packageName, app);
			}
		}
		return map;
	}
}
