/*
 * Background service driven by start intents: an unlock action starts a quick process clean on a
 * worker thread, and every other action starts a check of whether a cache-cleanup notification
 * should be pushed. While the service exists it also listens for Wi-Fi network state changes and,
 * at most once every eight hours, asks for an update check after a connection with an SSID. The
 * volatile cleanProcessFinishFlag is cleared when a clean starts and set again in the clean task's
 * finish callback, so only one clean runs at a time. The times of the last clean and the last
 * update request are kept in AppSettingConfig, so this spacing holds across service restarts.
 */
package com.ralladex.jixiaomi.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mitetro.xlockscreen.utils.TypeConv;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;
import com.ralladex.jixiaomi.db.CleanProgressDAO;
import com.ralladex.jixiaomi.task.CheckCleanCachePushTask;
import com.ralladex.jixiaomi.task.CleanProcessRubbishTask;
import com.ralladex.jixiaomi.task.NewCheckUpdateTask;
import com.ralladex.jixiaomi.util.UmengStatistics;
import com.ralladex.jixiaomi.view.ToastCleanTip;
import com.ralladex.jixiaomi.vo.CleanProgressVO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 此服务接收到开锁事件时启动自动扫描
 * 或者接收WIFI连接事件，当连接上WIFI时，去后台请求更新程序
 */
public class AppServices extends Service {

    /**
     * Intent action that marks an unlock; any other non-null action falls through to the push
     * check in action().
     */
    public static final String ACTION_UNLOCK = "action_unlock";
    /**
     * True while no clean is running; it is cleared on the thread calling action() and reset from
     * the clean task's finish callback, hence volatile.
     */
    private volatile boolean cleanProcessFinishFlag = true;

    /**
     * Minimum spacing between automatic cleans: 60 * 1000 = 60,000 ms.
     */
    private static final long MIN_CLEAN_INTERVAL = 60 * 1000;
    private CleanAnnalDAO annalDAO;
    private CleanProgressDAO progressDAO;

    /**
     * Minimum spacing between update requests on Wi-Fi connect: 8 * 3600 * 1000 = 28,800,000 ms,
     * eight hours.
     */
    private static final long UPLOAD_INTERVAL = 8 * 3600 * 1000;

    /**
     * Shared by every instance and filled once in the static block with only the network-state
     * action, so the receiver is given nothing else.
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    /**
     * Bound to the main looper, so work posted from the clean callback, such as showing a toast,
     * runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static {
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through the intents
        // handled in onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        annalDAO = new CleanAnnalDAO(getApplicationContext());
        progressDAO = new CleanProgressDAO(getApplicationContext());
        // The receiver is registered for the whole life of the service; unregisterReceiver in
        // onDestroy relies on this assignment having happened.
        receiver = new WiFiBroadcastReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // A null intent, or one without an action, does nothing here; the result is whatever
        // Service.onStartCommand returns for these arguments.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                action(intent, flags, startId, action);
            } else {
                Log.v("clean-services", "action is empty");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void action(final Intent intent, final int flags,
                        final int startId, String action) {
        // The unlock path runs only with the startup-clean switch on; an unlock with the switch
        // off, or any other action, goes to the push check in the else branch.
        if (ACTION_UNLOCK.equals(action)
                && AppSettingConfig.getStartUpCleanSwitch(getApplicationContext())) {

            // 自动清理开关处于开启状态时，解锁后进行快速清理
            long time = System.currentTimeMillis();
            AppSettingConfig.setUnlockTime(this, time);

            long cleanTime = AppSettingConfig.getCleanTime(this);
            // Math.abs also lets a clean through when the stored clean time lies in the future,
            // for example after the clock was set back by more than a minute. Example: last clean
            // at 100,000 ms and unlock at 130,000 ms gives 30,000 < 60,000, so nothing happens.
            if (Math.abs(time - cleanTime) >= MIN_CLEAN_INTERVAL) {// 两次清理的间隔不能小于60秒
                // The clean time is stored before the flag is checked, so an unlock that arrives
                // while a clean is still running also moves the next allowed clean a minute
                // further out.
                AppSettingConfig.setCleanTime(this, time);
                if (cleanProcessFinishFlag) {
                    // The flag is cleared before the thread starts, so a second unlock arriving
                    // meanwhile is turned away.
                    cleanProcessFinishFlag = false;
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            // Package lists with the switch set (forcibly killed) and cleared
                            // (kept) are read on the worker thread, turned into name sets and
                            // passed to the clean task in filter-then-kill order.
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
                            new CleanProcessRubbishTask(getApplicationContext(), new CleanProcessRubbishTask.TaskCallBack() {

                                @Override
                                public void onScanProgressUpdate(CleanProcessRubbishTask.ProgressBean values) {

                                }

                                @Override
                                public void finish(boolean isSuccess, final long totalSize) {
                                    // Reset whether or not the clean succeeded, so a failed clean
                                    // does not block later ones.
                                    cleanProcessFinishFlag = true;
                                    if (isSuccess && AppSettingConfig.getTipCleanFinishSwitch(getApplicationContext())) {
                                        // Only sizes above 200 * 1024 = 204,800 bytes are reported
                                        // to statistics, while annalDAO records every successful
                                        // clean as long as the finish-tip switch is on.
                                        if (totalSize > 0 && totalSize > 200 * 1024) {
                                            UmengStatistics.statisticsCleanSize(getApplicationContext(), "hx_1002", totalSize);
                                        }
                                        annalDAO.add(totalSize);
                                        // The toast threshold is 5 * 1024 * 1024 = 5,242,880
                                        // bytes; for example, 6,291,456 bytes (6 MB) shows a
                                        // toast, and 1,048,576 bytes is only recorded.
                                        if (totalSize >= 5 * 1024 * 1024) {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    String size = TypeConv.convertFileSize(totalSize);
                                                    // No toast is shown if the converted size text comes
                                                    // back empty.
                                                    if (!TextUtils.isEmpty(size)) {
                                                        String str = "已自动清理垃圾" + size;
                                                        Toast toast = ToastCleanTip.createToast(AppServices.this, str,
                                                                Toast.LENGTH_LONG);
                                                        toast.show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCleanProgressUpdate(long currentSize, long max) {
                                }
                            }, filterProgressPackage, forciblyKillProgressPackage).start();
                        }
                    };
                    t.start();
                }
            }
        } else {
            // Uses the single shared task instance; isRunning reflects only a check already in
            // progress, and checkPush itself also returns early while one runs.
            final CheckCleanCachePushTask checkCleanCachePushTask = CheckCleanCachePushTask.getInstance(getApplicationContext());
            if (!checkCleanCachePushTask.isRunning()) {
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // checkPush scans process memory, so it runs off the main thread.
                        checkCleanCachePushTask.checkPush(getApplicationContext());
                    }
                };
                t.start();
            }
        }
    }

    /**
     * An update request is sent only for a CONNECTED state with a non-empty SSID, with the
     * auto-update switch on, and with more than eight hours since the stored upload time.
     */
    private void changeWiFi(Context context, NetworkInfo info) {
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {// 连接WIFI事件
            WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid)) {// 有SSID的WIFI事件

                    if (AppSettingConfig.getAutoUpdateWiFiSwitch(context)) {// 更新WiFi连接开关打开
                        long uploadTime = AppSettingConfig.getUploadTime(context);
                        long time = System.currentTimeMillis();
                        // Example: a stored time of 0 and a current time of 30,000,000 ms gives
                        // 30,000,000 > 28,800,000, so a request goes out; abs again admits a
                        // stored time in the future.
                        if (Math.abs(time - uploadTime) > UPLOAD_INTERVAL) {// 上一次请求后达到指定时间
                            // The time is saved before the request, so repeated connect broadcasts
                            // within the next eight hours do nothing, even if this request fails.
                            AppSettingConfig.setUploadTime(context, time);
                            NewCheckUpdateTask.getInstance(context).checkUpdate(context, false, false, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards network-state-changed broadcasts with their NetworkInfo extra to changeWiFi; null
     * intents and empty actions are ignored.
     */
    private class WiFiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                            .equals(action)) { // 接收WiFi连接事件
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        changeWiFi(context, info);
                    }
                }
            }
        }
    }

    /**
     * Set in onCreate and unregistered in onDestroy.
     */
    private WiFiBroadcastReceiver receiver;
}
