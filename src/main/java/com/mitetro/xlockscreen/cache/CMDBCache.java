/*
 * Loads lookup tables through CMDao once each, on first request, and keeps them in static fields
 * for later calls. getPkgRubbishPath joins two of them: it hashes each package name into an id
 * with PkgCrypt, reads the comma-separated path ids stored for that id, and resolves each one to a
 * cached PathQueryBean. The Context matters only on a table's first load.
 */
package com.mitetro.xlockscreen.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mitetro.xlockscreen.bean.PathQueryBean;
import com.mitetro.xlockscreen.db.CMDao;
import com.mitetro.xlockscreen.utils.AssetsManager;
import com.mitetro.xlockscreen.utils.PkgCrypt;
import com.mitetro.xlockscreen.utils.TypeConv;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

public class CMDBCache {

	/**
	 * Keyed by the id from PkgCrypt.makePkgid; each value is a comma-separated list of path ids.
	 */
	private static HashMap<Long, String> mapPkgDirs;

	/**
	 * Keyed by PathId; each bean's Path has already been rebuilt into slash-joined form.
	 */
	private static SparseArray<PathQueryBean> arrPathQueryBean;

	private static HashMap<String, Boolean> mapProcessInclude;

	private static HashMap<String, String> mapSDAdv;

	public static HashMap<String, String> getCachedSDAdv(Context context) {
		if (null == mapSDAdv) {
			CMDao cmdDao = new CMDao(context);
			mapSDAdv = cmdDao.findAllSDAdv();
		}

		return mapSDAdv;
	}

	private static HashMap<Long, String> getCachedPkgQueryPath(Context context) {
		if (null == mapPkgDirs) {
			CMDao cmdDao = new CMDao(context);
			mapPkgDirs = cmdDao.findNeedPkg();
		}

		return mapPkgDirs;
	}

	private static SparseArray<PathQueryBean> getCachedPathQuery(Context context) {
		if (null == arrPathQueryBean) {
			arrPathQueryBean = new SparseArray<PathQueryBean>();

			CMDao cmdDao = new CMDao(context);
			SparseArray<String> pathid_md5 = cmdDao.findAllPathMD5();
			List<PathQueryBean> arrBean = cmdDao.findAllPath();
			for (PathQueryBean pathBean : arrBean) {
				// Only the text before the first comma is used, and a bean with an empty first
				// field is skipped; for example, "12+34+cache,x" yields the segments 12, 34 and
				// cache.
				String[] arrData = pathBean.Path.split(",", -1);
				if (null == arrData || 1 > arrData.length
						|| TextUtils.isEmpty(arrData[0]))
					continue;

				arrData = arrData[0].split("\\+", -1);

				if (null != arrData && 0 < arrData.length) {
					StringBuilder newPath = new StringBuilder();
					for (int i = 0; i < arrData.length; i++) {
						// We only change the first two path segments
						if (2 > i) {
							// Only the first two segments are looked up, and only when Atoi gives
							// a positive id, so 12, 34 and cache become the pathid_md5 entry for
							// 12, then the entry for 34, then cache.
							int pathId = TypeConv.Atoi(arrData[i]);
							if (0 < pathId) {
								arrData[i] = pathid_md5.get(pathId);
							}
						}

						newPath.append(arrData[i]);
						if (i + 1 != arrData.length)
							newPath.append("/");
					}

					// The bean is changed in place, so the cached object keeps the rebuilt path.
					pathBean.Path = newPath.toString();
					arrPathQueryBean.put(pathBean.PathId, pathBean);
				}
			}
		}

		return arrPathQueryBean;
	}

	public static HashMap<PathQueryBean, String> getPkgRubbishPath(
			Context context, List<String> pkgs) {
		HashMap<Long, String> pkg_pathid = getCachedPkgQueryPath(context);
		SparseArray<PathQueryBean> arrPathQuery = getCachedPathQuery(context);

		HashMap<PathQueryBean, String> retMap = new HashMap<PathQueryBean, String>();
		// One digest instance is reused for every package in the loop.
		MessageDigest messageDigest = PkgCrypt.getMessageDigest();
		for (String pkg : pkgs) {
			long pkgid = PkgCrypt.makePkgid(messageDigest, pkg);

			String pathids = pkg_pathid.get(pkgid);
			if (!TextUtils.isEmpty(pathids)) {
				String[] arrPathId = pathids.split(",", -1);
				PathQueryBean bean = null;
				for (String string : arrPathId) {
					bean = arrPathQuery.get(TypeConv.Atoi(string));
					// A bean listed under several packages is stored once and maps to the last
					// package that referenced it.
					if (null != bean)
						retMap.put(bean, pkg);
				}
			}
		}

		return retMap;
	}

	public static HashMap<String, Boolean> getProcessIncludePath(Context context) {
		if (null == mapProcessInclude) {
			CMDao cmdDao = new CMDao(context);
			mapProcessInclude = cmdDao.findAllProcessMD5();
		}

		return mapProcessInclude;
	}

	public static String getProcessExcludePath(Context context) {
		// This re-reads the asset on every call and caches nothing.
		return AssetsManager.readFileAsString(context,
				"cm_process_1.filter");
	}
}
