/*
 * Finds running app processes that may be ended and then ends them on its own worker thread,
 * reporting through TaskCallBack. run calls the scan, which groups processes by package into
 * rubbishProgressList and adds their memory to rubbishSize, then the clean, which drains that list
 * and kills each package in the background. A package in the filter set is never taken; one in the
 * forced set skips the exclude and include checks. isFinish and finish are set only in run's
 * finally block, once per run.
 */
package com.ralladex.jixiaomi.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.mitetro.xlockscreen.bean.ProcessBean;
import com.mitetro.xlockscreen.bean.RubbishPkgBean;
import com.mitetro.xlockscreen.cache.CMDBCache;
import com.mitetro.xlockscreen.utils.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every callback runs on this worker thread, not the main thread, so a TaskCallBack that touches
 * views must post that work to the main thread.
 */
public class CleanProcessRubbishTask extends Thread {

	private Context context;
	/**
	 * Sum in bytes of all taken processes; only the scan adds to it, so finish reports the scan
	 * total even when cleaning stopped early.
	 */
	private AtomicLong rubbishSize;
	private AtomicBoolean isFinish;
	private TaskCallBack taskCallBack;
	private List<RubbishPkgBean> rubbishProgressList;
	private Set<String> forciblyKillProgressPackage;
	private Set<String> filterProgressPackage;

	public CleanProcessRubbishTask(Context context, TaskCallBack taskCallBack, Set<String> filterPackage, Set<String> forciblyPackage) {
		rubbishSize = new AtomicLong(0);
		isFinish = new AtomicBoolean(false);
		// The forced set is copied, so later changes to the caller's set do not reach this task; a
		// null forciblyPackage fails here in the constructor.
		forciblyKillProgressPackage = new HashSet<String>();

		// The application context is kept so the thread, which can outlive a screen, does not hold
		// on to an Activity.
		this.context = context.getApplicationContext();
		this.taskCallBack = taskCallBack;
		this.forciblyKillProgressPackage.addAll(forciblyPackage);
		// Kept by reference, unlike the forced set, so changes the caller makes during the scan
		// are seen by it.
		this.filterProgressPackage = filterPackage;
		this.rubbishProgressList = new ArrayList<RubbishPkgBean>();
	}

	@Override
	public void run() {

		boolean isSuccess = false;
		try {

			// Scan must run first, because clean only drains the list the scan filled. Each step
			// catches its own exceptions but passes InterruptedException on, so an interrupted
			// run reports no success.
			scanRubbishBackground();
			cleanRubbishBackground();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Set before the callback, so code called from finish already sees isFinish() as true.
			isFinish.set(true);
			taskCallBack.finish(isSuccess, rubbishSize.get());
		}

	}

	public boolean isFinish() {
		return isFinish.get();
	}

	private void cleanRubbishBackground() throws InterruptedException {
		try {
			final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Groups are taken from the end, so packages are killed in reverse of scan order; on
			// interrupt the remaining groups stay in the list.
			while (!rubbishProgressList.isEmpty()) {

				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}

				RubbishPkgBean pkgBean = rubbishProgressList.remove(rubbishProgressList.size() - 1);
				Set<ProcessBean> progressInfos = pkgBean.ProcessSet;
				if (progressInfos != null && !progressInfos.isEmpty()) {
					// Below API 22 a process is listed by its process name, which
					// killBackgroundProcesses does not take, so the group's package is killed.
					String packageName = pkgBean.Name;
					// This app's own package is never killed, though its memory was still added to
					// the scan total.
					if (packageName != null && !packageName.equals(context.getPackageName())) {
						mActivityManager.killBackgroundProcesses(packageName);

						// The first argument is this group's size. The second is the scan
						// total, which does not change while cleaning. The package is
						// killed and reported once for all its processes.
						taskCallBack.onCleanProgressUpdate(pkgBean.Size, rubbishSize.get());
					}
				}
			}

		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scanRubbishBackground() throws InterruptedException {
	
		List<ActivityManager.RunningAppProcessInfo> mRunningApps = null;
		
		try {
			/**
			 *   需要过滤的系统进程名
			 */
			String strExcludePath = CMDBCache.getProcessExcludePath(context);
		
			/**
			 *   需要识别的进程名(MD5)
			 */
			HashMap<String, Boolean> mapIncludePath = CMDBCache.getProcessIncludePath(context);
			
			// From API 22 processes come from ProcessManager and each is judged by its one package
			// name with no importance check; below that, the system list is used.
			if (Build.VERSION.SDK_INT >= 22) {
				final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
				Collections.sort(processes, new ProcessManager.ProcessComparator());

				// Merges all processes of one package into a single group, so each package appears
				// once in rubbishProgressList, in first-seen order.
				HashMap<String, RubbishPkgBean> mapRet = new HashMap<String, RubbishPkgBean>();
				for (AndroidAppProcess appProcess : processes) {

					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}

					// getTotalPss() is in kB, so 20480 kB becomes 20971520 bytes. The product is
					// long, so large processes do not overflow.
					Debug.MemoryInfo[] processMemoryInfo = mActivityManager.getProcessMemoryInfo(new int[] { appProcess.pid });
					
					ProcessBean pb = new ProcessBean();
					pb.Name = appProcess.getPackageName();
					pb.PID = appProcess.pid;
					// With no memory info returned, pb.Size keeps the value it had when
					// constructed.
					if (processMemoryInfo.length > 0) {
						pb.Size = processMemoryInfo[0].getTotalPss() * 1024L;
					}

					String pkg = appProcess.getPackageName();
						// Checks run in order: the filter set skips the process, the forced set
						// takes it, otherwise it is taken when its lower-cased name is not a
						// substring of the exclude string and, for names starting with
						// com.android, the MD5 of the name is a key of the include map. The
						// exclude test is a substring match, so com.example is excluded when the
						// string holds com.example.app.
						if (filterProgressPackage.contains(pkg)) {
							// 过滤的包不处理
						}else if (forciblyKillProgressPackage.contains(pkg)) {
							RubbishPkgBean rpb = mapRet.get(pkg);
							if (rpb == null) {
								rpb = new RubbishPkgBean();

								rpb.Name = pkg;
								rpb.ProcessSet = new HashSet<ProcessBean>();
								rubbishProgressList.add(rpb);
								mapRet.put(pkg, rpb);
							}

							// Each taken process adds its size both to its group and to the scan
							// total.
							rpb.Size += pb.Size;
							rpb.ProcessSet.add(pb);
							rubbishSize.addAndGet(pb.Size);
						}else if (!strExcludePath.contains(pkg.toLowerCase()) && (pkg.startsWith("com.android") && mapIncludePath.containsKey(MD5.getMD5(pkg)) || !pkg.startsWith("com.android"))) {

							RubbishPkgBean rpb = mapRet.get(pkg);
							if (rpb == null) {
								rpb = new RubbishPkgBean();

								rpb.Name = pkg;
								rpb.ProcessSet = new HashSet<ProcessBean>();
								rubbishProgressList.add(rpb);
								mapRet.put(pkg, rpb);
							}

							rpb.Size += pb.Size;
							rpb.ProcessSet.add(pb);
							rubbishSize.addAndGet(pb.Size);
						}
					
				}
			} else {
				final ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				mRunningApps = mActivityManager.getRunningAppProcesses();

				HashMap<String, RubbishPkgBean> mapRet = new HashMap<String, RubbishPkgBean>();
				for (ActivityManager.RunningAppProcessInfo appProcess : mRunningApps) {

					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}

					// Importance numbers grow as a process matters less, so only processes less
					// important than visible ones are considered; foreground and visible ones are
					// left alone.
					if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

						Debug.MemoryInfo[] processMemoryInfo = mActivityManager.getProcessMemoryInfo(new int[] { appProcess.pid });

						/**   将获取到的进程信息封装起来*/
						ProcessBean pb = new ProcessBean();
						pb.Name = appProcess.processName;
						pb.PID = appProcess.pid;
						if (processMemoryInfo.length > 0) {
							pb.Size = processMemoryInfo[0].getTotalPss() * 1024L;
						}

						/**   一个进程可能对应多个包*/
						// The process goes to the first package taken, whose kill ends it.
						for (String pkg : appProcess.pkgList) {
							// A filtered package is passed over, so the process can still be taken
							// under another of its packages.
							if (filterProgressPackage.contains(pkg)) {
								// 过滤的包不处理
							}else if (forciblyKillProgressPackage.contains(pkg)) {
								RubbishPkgBean rpb = mapRet.get(pkg);
								if (rpb == null) {
									rpb = new RubbishPkgBean();

									rpb.Name = pkg;
									rpb.ProcessSet = new HashSet<ProcessBean>();
									rubbishProgressList.add(rpb);
									mapRet.put(pkg, rpb);
								}

								rpb.Size += pb.Size;
								rpb.ProcessSet.add(pb);
								rubbishSize.addAndGet(pb.Size);
								break;
							} else if (!strExcludePath.contains(pkg.toLowerCase()) && (pkg.startsWith("com.android") && mapIncludePath.containsKey(MD5.getMD5(pkg)) || !pkg.startsWith("com.android"))) {
							
								RubbishPkgBean rpb = mapRet.get(pkg);
								if (rpb == null) {
									rpb = new RubbishPkgBean();

									rpb.Name = pkg;
									rpb.ProcessSet = new HashSet<ProcessBean>();
									rubbishProgressList.add(rpb);
									mapRet.put(pkg, rpb);
								}

								rpb.Size += pb.Size;
								rpb.ProcessSet.add(pb);
								rubbishSize.addAndGet(pb.Size);
								break;
							}
						}
					}

				}
			}

		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure ends the scan early but keeps the groups found so far, which the
			// clean step still kills.
			e.printStackTrace();
		}
	}

	public interface TaskCallBack {

		public void onScanProgressUpdate(ProgressBean progressBean);

		public void onCleanProgressUpdate(long rubbishSize, long cleanSize);

		public void finish(boolean isSuccess, long clearSize);
	}

	public static class ProgressBean {
		boolean isScanResult;
		long count;
		long fileSize;
		String path;
	}
}
