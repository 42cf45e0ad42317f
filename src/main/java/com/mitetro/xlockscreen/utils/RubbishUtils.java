/*
 * Finds cleanable items: two methods group running processes by package and sum their memory, and
 * two walk a storage tree, turn each directory's path relative to a root into a hash key and look
 * it up in a caller map. Every finder reports through FindRubbishCallBack (traversal for each
 * candidate examined, find for each hit, finish with the results) and checks the thread's
 * interrupt flag so a caller can stop it with InterruptedException. listFileList and
 * countFileListSize give the byte total of a matched directory tree.
 */
package com.mitetro.xlockscreen.utils;

import android.app.ActivityManager;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.mitetro.xlockscreen.bean.FileInfoBean;
import com.mitetro.xlockscreen.bean.ProcessBean;
import com.mitetro.xlockscreen.bean.RubbishFileBean;
import com.mitetro.xlockscreen.bean.RubbishPkgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RubbishUtils {


	/**
	 * Groups running app processes by package name, skipping packages whose name occurs anywhere
	 * inside strExcludePath (a plain substring test), and returns one RubbishPkgBean per package
	 * with its processes and summed memory in bytes, in HashMap order rather than input order.
	 */
	public static List<RubbishPkgBean> findAndroidAppProcessRubbish(ActivityManager am, List<AndroidAppProcess> mRunningApps,
			String strExcludePath, HashMap<String, Boolean> mapIncludePath, FindRubbishCallBack<RubbishPkgBean> back) throws InterruptedException {
		HashMap<String, RubbishPkgBean> mapRet = new HashMap<String, RubbishPkgBean>();
		for (AndroidAppProcess appProcessInfo : mRunningApps) {
			// Checked before the try so the interrupt escapes; any other failure for one process
			// is printed and that process is skipped.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			try {
				int[] pids = { appProcessInfo.pid };
				Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
				ProcessBean processBean = new ProcessBean();
				processBean.Name = appProcessInfo.name;
				processBean.PID = appProcessInfo.pid;
				if (memoryInfo.length > 0) {
					// getTotalPss is in kilobytes, so multiplying by 1024L gives bytes as a long,
					// e.g. 2048 KB becomes 2097152; with no info Size keeps its default.
					processBean.Size = memoryInfo[0].getTotalPss() * 1024L;
				}
				String pkg = appProcessInfo.getPackageName();
				if (!strExcludePath.contains(pkg)) {
					back.traversal(pkg);
					// && binds tighter than ||, so a package is kept when it does not start with
					// com.android, or when it does and the MD5.getMD5 value of its name is a key
					// of mapIncludePath.
					if (pkg.startsWith("com.android") && mapIncludePath.containsKey(MD5.getMD5(pkg)) || (!pkg.startsWith("com.android"))) {
						RubbishPkgBean bean = mapRet.get(pkg);
						if (bean == null) {
							bean = new RubbishPkgBean();
							bean.Name = pkg;
							bean.ProcessSet = new HashSet<ProcessBean>();
						}
						// A package with several processes collects them in one bean: Size
						// accumulates, and find gets this process's size with the running bean, so
						// one bean can be reported more than once.
						bean.Size += processBean.Size;
						bean.ProcessSet.add(processBean);
						mapRet.put(pkg, bean);						
						back.find(processBean.Size, bean);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
		List<RubbishPkgBean> list = new ArrayList<RubbishPkgBean>();
		Collection<RubbishPkgBean> values = mapRet.values();
		if (values != null) {
			for (RubbishPkgBean bean : values) {
				list.add(bean);
			}
		}

		back.finish(list);
		return list;

	}

	/**
	 * Same grouping as findAndroidAppProcessRubbish, but it reads RunningAppProcessInfo and
	 * lower-cases the package name before the exclude test. A process can list several packages;
	 * it is counted once, for the first of them that passes, whose kill ends the process.
	 */
	public static List<RubbishPkgBean> findProcessRubbish(ActivityManager am, List<ActivityManager.RunningAppProcessInfo> mRunningApps,
			String strExcludePath, HashMap<String, Boolean> mapIncludePath, FindRubbishCallBack<RubbishPkgBean> back) throws InterruptedException {
		HashMap<String, RubbishPkgBean> mapRet = new HashMap<String, RubbishPkgBean>();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : mRunningApps) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			// Importance values grow as a process matters less, so only processes ranked below
			// visible, such as service or cached ones, are examined.
			if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				int[] pids = { appProcessInfo.pid };
				Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
				ProcessBean processBean = new ProcessBean();
				processBean.Name = appProcessInfo.processName;
				processBean.PID = appProcessInfo.pid;
				if (memoryInfo.length > 0) {
					processBean.Size = memoryInfo[0].getTotalPss() * 1024L;
				}
				for (String pkg : appProcessInfo.pkgList) {
					Log.v("pkg", pkg);
					// Only the lower-cased name is tested against the exclude string; the original
					// case is used for the callback, the include-map hash and the key.
					if (!strExcludePath.contains(pkg.toLowerCase())) {
						back.traversal(pkg);
						if (pkg.startsWith("com.android") && mapIncludePath.containsKey(MD5.getMD5(pkg)) || (!pkg.startsWith("com.android"))) {
							RubbishPkgBean bean = mapRet.get(pkg);
							if (bean == null) {
								bean = new RubbishPkgBean();
								bean.Name = pkg;
								bean.ProcessSet = new HashSet<ProcessBean>();
							}
							bean.Size += processBean.Size;
							bean.ProcessSet.add(processBean);
							mapRet.put(pkg, bean);
							back.find(processBean.Size, bean);
							break;
						}
					}
				}
			}
		}
		List<RubbishPkgBean> list = new ArrayList<RubbishPkgBean>();
		Collection<RubbishPkgBean> values = mapRet.values();
		if (values != null) {
			for (RubbishPkgBean bean : values) {
				list.add(bean);
			}
		}

		back.finish(list);
		return list;

	}

	/**
	 * Walks the tree under path depth first and reports directories whose key maps to a non-empty
	 * value, which becomes the item name. A matched directory is not descended into; its whole
	 * subtree's file sizes make up the item size.
	 */
	public static List<RubbishFileBean> findSDCardPkgRubbish(HashMap<String, String> map, String strRootPath, File path, FindRubbishCallBack<RubbishFileBean> back)
			throws InterruptedException {
		List<RubbishFileBean> list = new ArrayList<RubbishFileBean>();
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		if (path.exists() && path.isDirectory()) {
			boolean isRubbish = false;
			// Example with root /sdcard and path /sdcard/a/b/c: the split gives "", a, b, c; the
			// empty part is skipped, a and b are lower-cased, suffixed and hashed, c is only
			// lower-cased, giving hash(a)/hash(b)/c with no trailing slash.
			String[] dirs = path.getAbsolutePath().replace(strRootPath, "").split("/", -1);
			if (dirs.length > 0) {
				String ret = "";
				int count = 0;
				for (int i = 0; i < dirs.length; i++) {
					String temp = dirs[i].trim();
					if (!TextUtils.isEmpty(temp)) {

						// the first two path segments are hashed, deeper ones stay plain
						if (count < 2) {
							count++;
							ret = ret + MD5.getMD5(dirs[i].toLowerCase() + "ijinshan");
						} else {
							ret = ret + dirs[i].toLowerCase();
						}
						if (i + 1 != dirs.length) {
							ret += "/";
						}
					}
				}

				Log.d("ret", ret);
				back.traversal(path.getAbsolutePath());
				if (map.containsKey(ret) && !TextUtils.isEmpty(map.get(ret))) {
					isRubbish = true;
					RubbishFileBean bean = new RubbishFileBean();
					bean.Name = map.get(ret);
					List<String> pathList = new ArrayList<String>();
					pathList.add(path.getAbsolutePath());
					bean.PathList = pathList;
					bean.Size = countFileListSize(listFileList(path));
					list.add(bean);					
					// The first argument here is the local list size, which is 1 at this point,
					// not a byte count.
					back.find(list.size(), bean);
				}

			}
			if (!isRubbish) {
				File[] subPaths = path.listFiles();
				if (subPaths != null) {
					for (File subPath : subPaths) {
						if (subPath.isDirectory()) {
							list.addAll(findSDCardPkgRubbish(map, strRootPath, subPath, back));
						}
					}
				}
			}
		}
		// finish runs once per visited directory, including every recursive call, each time with
		// that level's partial list; only the outermost call's list holds all matches.
		back.finish(list);
		return list;
	}

	/**
	 * Same walk as findSDCardPkgRubbish, but every non-empty segment is hashed and the hashes are
	 * joined with +, so /sdcard/a/b under root /sdcard becomes hash(a)+hash(b).
	 */
	public static List<RubbishFileBean> findSDCardRubbish(HashMap<String, String> map, String strRootPath, File path, FindRubbishCallBack<RubbishFileBean> back)
			throws InterruptedException {
		List<RubbishFileBean> list = new ArrayList<RubbishFileBean>();
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		if (path.exists() && path.isDirectory()) {
			boolean isRubbish = false;
			String[] dirs = path.getAbsolutePath().replace(strRootPath, "").split("/");
			if (dirs.length > 0) {
				String ret = "";
				for (int i = 0; i < dirs.length; i++) {
					String temp = dirs[i].trim();
					if (!TextUtils.isEmpty(temp)) {
						ret = ret + MD5.getMD5(dirs[i].toLowerCase() + "ijinshan");
						if (i + 1 != dirs.length) {
							ret += "+";
						}
					}
				}
				back.traversal(path.getAbsolutePath());
				if (map.containsKey(ret) && !TextUtils.isEmpty(map.get(ret))) {
					isRubbish = true;
					RubbishFileBean bean = new RubbishFileBean();
					bean.Name = map.get(ret);
					List<String> pathList = new ArrayList<String>();
					pathList.add(path.getAbsolutePath());
					bean.PathList = pathList;
					bean.Size = countFileListSize(listFileList(path));
					list.add(bean);					
					back.find(list.size(), bean);
				}

			}
			if (!isRubbish) {
				File[] subPaths = path.listFiles();
				if (subPaths != null) {
					for (File subPath : subPaths) {
						if (subPath.isDirectory()) {
							list.addAll(findSDCardRubbish(map, strRootPath, subPath, back));
						}
					}
				}
			}
		}
		back.finish(list);
		return list;
	}

	/**
	 * Recursively collects every regular file under path with its byte length; a missing path
	 * yields an empty list and a directory that cannot be listed adds nothing.
	 */
	public static List<FileInfoBean> listFileList(File path) {
		List<FileInfoBean> list = new ArrayList<FileInfoBean>();
		if (path.exists()) {
			if (path.isFile()) {
				FileInfoBean bean = new FileInfoBean();
				bean.Path = path.getAbsolutePath();
				bean.Size = path.length();
				list.add(bean);
			} else {
				File[] dirs = path.listFiles();
				if (dirs != null) {
					for (File file : dirs) {
						list.addAll(listFileList(file));
					}
				}
			}
		}
		return list;
	}

	public static long countFileListSize(List<FileInfoBean> list) {
		long size = 0;
		for (FileInfoBean bean : list) {
			size += bean.Size;
		}
		return size;
	}

	public interface FindRubbishCallBack<T> {
		public abstract void find(long rubbishSize, T fileinfobean);

		public abstract void traversal(String filepath);
		
		public abstract void finish(List<T> rubbishList);
	}
}
