/*
 * Decides whether to post a notification telling the user how much memory running processes hold,
 * and builds that notification. AppServices calls checkPush from a worker thread through the
 * single instance returned by getInstance. checkPush first asks checkTime whether enough time has
 * passed since the last push, then sums process memory with checkRubbishSize, and posts only when
 * the sum reaches 150 MB. checkTime also lengthens the push interval by one day, up to three days,
 * each time a full interval passes after the stored user-handle time, while resetPushInterval
 * brings it back to one day. The volatile isRunning flag lets callers skip starting a check while
 * one is in progress.
 */
package com.ralladex.jixiaomi.task;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.widget.RemoteViews;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.mitetro.xlockscreen.bean.ProcessBean;
import com.mitetro.xlockscreen.bean.RubbishPkgBean;
import com.mitetro.xlockscreen.cache.CMDBCache;
import com.mitetro.xlockscreen.utils.MD5;
import com.mitetro.xlockscreen.utils.TypeConv;
import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.activity.EnterActivity;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.db.CleanProgressDAO;
import com.ralladex.jixiaomi.vo.CleanProgressVO;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckCleanCachePushTask {
    /**
     * Push threshold in bytes: 150 * 1024 * 1024 = 157,286,400.
     */
    private static final long CACHE_SIZE = 150 * 1024 * 1024;// 150M
    /**
     * One day in milliseconds, 86,400,000; the push interval is reset to this value and grows in
     * steps of it.
     */
    private static final long DAY_TIME = 24 * 3600 * 1000;
    /**
     * When true, checkPush ignores both checkTime and the size threshold.
     */
    private static boolean debug = false;
    /**
     * Boolean extra set to true on the intent that the notification opens in EnterActivity.
     */
    public static final String EXTRA_USER_HANDLE_PUSH = "user_handle_push";
    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static CheckCleanCachePushTask task;
    private CleanProgressDAO progressDAO;
    /**
     * True only while checkPush is running its scan; volatile because AppServices reads it on
     * another thread before starting a worker.
     */
    private volatile boolean isRunning = false;

    /**
     * The context is used only to build the DAO, so the context passed on the first getInstance
     * call is the one that is kept.
     */
    private CheckCleanCachePushTask(Context context) {
        progressDAO = new CleanProgressDAO(context);
    }

    /**
     * 获取任务对象， 保证整个生命周期中使用同一个对象
     *
     * @param context 上下文
     * @return 对象
     */
    public synchronized static CheckCleanCachePushTask getInstance(Context context) {
        // Synchronized so that two first calls cannot create two instances.
        if (task == null) {
            task = new CheckCleanCachePushTask(context);
        }
        return task;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Stores the time that checkTime compares against when deciding whether to lengthen the push
     * interval.
     */
    public void setUserHandlerPushTime(Context context, long time) {
        AppSettingConfig.setUserHandlePushCleanCacheTime(context, time);
    }

    /**
     * 重置推送间隔
     *
     * @param context
     */
    public void resetPushInterval(Context context) {
        // Sets the interval back to one day, DAY_TIME, undoing any growth from checkTime.
        AppSettingConfig.setPushCleanCacheInterval(context, DAY_TIME);
    }

    public void checkPush(Context context) {
        // Nothing happens while another check runs, or before the interval since the last push has
        // passed.
        if (!isRunning && (debug || checkTime(context))) {
            isRunning = true;
            try {
                long rubbishSize = checkRubbishSize(context);
                // Example: 200 MB of summed memory (209,715,200 bytes) is at least 157,286,400, so
                // the notification is posted; 100 MB is not, and the pushed time stays unchanged.
                if (debug || rubbishSize >= CACHE_SIZE) {
                    // 触发垃圾通知
                    Intent intent = new Intent();
                    intent.setClass(context, EnterActivity.class);
                    intent.putExtra(EXTRA_USER_HANDLE_PUSH, true);
                    // Request code 0 and flags 0 mean that an equal pending intent already held by
                    // the system is reused.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                    // Both elements are joined directly, so the number and unit from
                    // convertFileSizeUnit appear without a space between them.
                    String[] sizeUnit = TypeConv.convertFileSizeUnit(rubbishSize);
                    String content = "已产生" + sizeUnit[0] + sizeUnit[1] + "垃圾";
                    String title = context.getString(R.string.app_name) + "发现" + sizeUnit[0] + sizeUnit[1] + "垃圾";
                    // The fixed id makes a new push replace any earlier one that is still shown.
                    createCustomNotification(context, title, content, 100868, pendingIntent);

                    // The push time is recorded here, only after a post, and checkTime measures
                    // the next interval from it.
                    AppSettingConfig.setPushedCleanCacheTime(context, System.currentTimeMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success or after a caught exception, so a failed scan does not leave
            // the task marked as running.
            isRunning = false;
        }
    }

    /**
     * 检查时间间隔
     *
     * @param context
     * @return 返回true表示已达到检查是否需要推送的条件
     */
    private boolean checkTime(Context context) {
        // Returns false without touching any stored time while the startup-clean switch is on, so
        // with automatic cleaning enabled no push is ever checked.
        boolean canCheck = false;// 是否满足检查条件
        if (!AppSettingConfig.getStartUpCleanSwitch(context)) {
            long curTime = System.currentTimeMillis();
            long pushedTime = AppSettingConfig.getPushedCleanCacheTime(context);// 上一次推送的时间
            long differTime = Math.abs(curTime - pushedTime);

            long interval = AppSettingConfig.getPushCleanCacheInterval(context);
            // canCheck uses the interval as stored before any growth applied below.
            if (differTime >= interval) {
                canCheck = true;
            }

            long userHandlePushTime = AppSettingConfig.getUserHandlePushCleanCacheTime(context);
            if (userHandlePushTime > 0) {// 用户已经手动处理完成至少一次推送
                differTime = Math.abs(curTime - userHandlePushTime);
                if (differTime >= interval) {// 与上次用户手动处理的差值已经超过指定的间隔

                    AppSettingConfig.setUserHandlePushCleanCacheTime(context, curTime);
                    // Example: with an interval of one day and a user-handle time two days old,
                    // the time is reset to now and the interval becomes min(3 days, 2 days) = 2
                    // days; the next growth gives 3 days, after which it stays at 3 days.
                    interval = Math.min(DAY_TIME * 3, interval + DAY_TIME);// 每个一天累加一天时间，最长间隔3天
                    AppSettingConfig.setPushCleanCacheInterval(context, interval);
                }
            } else {
                // With no user-handle time stored yet, the current time becomes the starting point
                // and the interval is left unchanged.
                AppSettingConfig.setUserHandlePushCleanCacheTime(context, curTime);
            }
        }

        return canCheck;
    }

    /**
     * 扫描垃圾大小
     *
     * @param context 上下文
     * @return long
     */
    private long checkRubbishSize(Context context) {
        // Sums proportional memory (PSS) in bytes over running processes that pass the package
        // filters. Any exception, including the InterruptedException thrown when the calling
        // thread is interrupted, ends the scan and returns the sum so far.
        long totalSize = 0;
        try {
            // Packages with the switch set are always counted and those with it cleared are always
            // skipped, ahead of the exclude and include lists.
            List<CleanProgressVO> forciblyKillProgress = progressDAO.findSwitch(true);
            Set<String> forciblyKillProgressPackage = new HashSet<>();
            for (int i = 0; i < forciblyKillProgress.size(); i++) {
                forciblyKillProgressPackage.add(forciblyKillProgress.get(i).packageName);
            }
            List<CleanProgressVO> filterProgress = progressDAO.findSwitch(false);
            Set<String> filterProgressPackage = new HashSet<>();
            for (int i = 0; i < filterProgress.size(); i++) {
                filterProgressPackage.add(filterProgress.get(i).packageName);
            }

            // The exclude list is a single string tested with contains, so a lowercased package
            // name found anywhere inside it as a substring is skipped; include entries are keyed
            // by the MD5 of a package name.
            String strExcludePath = CMDBCache.getProcessExcludePath(context);
            HashMap<String, Boolean> mapIncludePath = CMDBCache.getProcessIncludePath(context);

            final ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // From API level 22 the running processes come from the ProcessManager library; below
            // that they come from ActivityManager, which also reports importance.
            if (Build.VERSION.SDK_INT >= 22) {
                List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
                Collections.sort(processes, new ProcessManager.ProcessComparator());
                Map<String, RubbishPkgBean> mapRet = new HashMap<>();
                for (AndroidAppProcess appProcessInfo : processes) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    Debug.MemoryInfo[] memInfoArr = am
                            .getProcessMemoryInfo(new int[]{appProcessInfo.pid});
                    ProcessBean procBean = new ProcessBean();
                    procBean.Name = appProcessInfo.getPackageName();
                    procBean.PID = appProcessInfo.pid;
                    if (memInfoArr.length > 0) {
                        // getTotalPss is in kilobytes, and multiplying by 1024L gives bytes as a
                        // long; for example, 2048 KB becomes 2,097,152 bytes.
                        procBean.Size = memInfoArr[0].getTotalPss() * 1024L;
                    }
                    String pkg = appProcessInfo.getPackageName();
                    // Order of checks: kept packages first, then forcibly killed ones, then the
                    // exclude string, then the com.android rule.
                    if (filterProgressPackage.contains(pkg)) {
                        continue;
                    }
                    if (forciblyKillProgressPackage.contains(pkg)) {
                        RubbishPkgBean pkgBean = mapRet.get(pkg);
                        if (pkgBean == null) {
                            pkgBean = new RubbishPkgBean();
                            pkgBean.Name = pkg;
                            pkgBean.ProcessSet = new HashSet<>();
                        }
                        pkgBean.Size += procBean.Size;
                        pkgBean.ProcessSet.add(procBean);
                        totalSize += pkgBean.Size;
                        continue;
                    }
                    if (strExcludePath.contains(pkg.toLowerCase())) {
                        continue;
                    }
                    // Packages starting with com.android count only when the include map holds
                    // their MD5 hash.
                    if (pkg.startsWith("com.android")) {
                        if (!mapIncludePath.containsKey(MD5.getMD5(pkg))) {
                            continue;
                        }
                    }
                    RubbishPkgBean pkgBean = mapRet.get(pkg);
                    if (pkgBean == null) {
                        pkgBean = new RubbishPkgBean();
                        pkgBean.Name = pkg;
                        pkgBean.ProcessSet = new HashSet<>();
                    }
                    pkgBean.Size += procBean.Size;
                    pkgBean.ProcessSet.add(procBean);
                    totalSize += pkgBean.Size;
                }
            } else {
                List<ActivityManager.RunningAppProcessInfo> mRunningApps = am
                        .getRunningAppProcesses();
                Map<String, RubbishPkgBean> mapRet = new HashMap<>();
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : mRunningApps) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // Importance values grow as a process matters less, so only processes less
                    // important than visible ones are measured.
                    if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        Debug.MemoryInfo[] memInfoArr = am
                                .getProcessMemoryInfo(new int[]{appProcessInfo.pid});
                        ProcessBean procBean = new ProcessBean();
                        // Here the bean is named by process name, while the API 22 branch above
                        // uses the package name.
                        procBean.Name = appProcessInfo.processName;
                        procBean.PID = appProcessInfo.pid;
                        if (memInfoArr.length > 0) {
                            procBean.Size = memInfoArr[0].getTotalPss() * 1024L;
                        }
                        // A process's PSS is added once, for the first package in its pkgList that
                        // passes the filters.
                        for (String pkg : appProcessInfo.pkgList) {
                            if (filterProgressPackage.contains(pkg)) {
                                continue;
                            }
                            if (forciblyKillProgressPackage.contains(pkg)) {
                                RubbishPkgBean pkgBean = mapRet.get(pkg);
                                if (pkgBean == null) {
                                    pkgBean = new RubbishPkgBean();
                                    pkgBean.Name = pkg;
                                    pkgBean.ProcessSet = new HashSet<>();
                                }
                                pkgBean.Size += procBean.Size;
                                pkgBean.ProcessSet.add(procBean);
                                totalSize += pkgBean.Size;
                                break;
                            }
                            if (strExcludePath.contains(pkg.toLowerCase())) {
                                continue;
                            }
                            if (pkg.startsWith("com.android")) {
                                if (!mapIncludePath.containsKey(MD5.getMD5(pkg))) {
                                    continue;
                                }
                            }
                            RubbishPkgBean pkgBean = mapRet.get(pkg);
                            if (pkgBean == null) {
                                pkgBean = new RubbishPkgBean();
                                pkgBean.Name = pkg;
                                pkgBean.ProcessSet = new HashSet<>();
                            }
                            pkgBean.Size += procBean.Size;
                            pkgBean.ProcessSet.add(procBean);
                            totalSize += pkgBean.Size;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalSize;
    }

    /**
     * content is the body text. Both the notification itself and the clean button open the same
     * pending intent.
     */
    private void createCustomNotification(Context context, String title, CharSequence content, int id, PendingIntent pendingIntent) {
        // This constructor takes an icon, ticker text and a time, so the title appears as ticker
        // text while the custom layout shows the content.
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, title, when);
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_clean_cache_push);
        contentView.setTextViewText(R.id.text_find_cache_tip, content);

        contentView.setOnClickPendingIntent(R.id.button_clean, pendingIntent);

        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        // FLAG_AUTO_CANCEL removes the notification when it is tapped, and DEFAULT_SOUND plays the
        // default sound when it is posted.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        mNotificationManager.notify(id, notification);
    }
}
