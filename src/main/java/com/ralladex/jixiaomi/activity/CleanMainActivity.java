/*
 * Finds junk in three places at once and then removes it, while an animated gauge shows progress.
 * The three places are files on external storage, per-app leftovers under external storage, and
 * running app processes. ScanRubbishTask runs three scan jobs on a three-thread pool, and each job
 * fills one of three shared Vector lists. When the scan ends, its onPostExecute starts
 * CleanRubbishTask with the total it found. That task drains the same three lists on its own
 * three-thread pool, deleting files and killing background packages. It then saves a clean record
 * and the clean time, and plays the finish animation. In the end state a tap on the gauge plays
 * the restore animation, and that starts a new scan, so the cycle is scan, clean, finish
 * animation, tap, restore, scan.
 */
package com.ralladex.jixiaomi.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.mitetro.xlockscreen.bean.PathQueryBean;
import com.mitetro.xlockscreen.bean.ProcessBean;
import com.mitetro.xlockscreen.bean.RubbishFileBean;
import com.mitetro.xlockscreen.bean.RubbishPkgBean;
import com.mitetro.xlockscreen.cache.CMDBCache;
import com.mitetro.xlockscreen.utils.FileIoUtils;
import com.mitetro.xlockscreen.utils.PkgCrypt;
import com.mitetro.xlockscreen.utils.RubbishUtils;
import com.mitetro.xlockscreen.utils.TypeConv;
import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;
import com.ralladex.jixiaomi.net.TaskUtilDevice;
import com.ralladex.jixiaomi.net.TaskUtilNet;
import com.ralladex.jixiaomi.task.NewCheckUpdateTask;
import com.ralladex.jixiaomi.task.NotifyDownload;
import com.ralladex.jixiaomi.util.AppInfoTools;
import com.ralladex.jixiaomi.util.DeviceUtil;
import com.ralladex.jixiaomi.util.InfoTools;
import com.ralladex.jixiaomi.util.UmengStatistics;
import com.ralladex.jixiaomi.view.DialogMoreAppDownloadTip;
import com.ralladex.jixiaomi.view.DialogWiFiDownloadTip;
import com.ralladex.jixiaomi.view.WaterWaveView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skyfishjy.library.RippleBackground;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CleanMainActivity extends FragmentActivity {

    /**
     * One minute in milliseconds. Each scan job does its work only when the saved last-clean time
     * is more than this far from now, in either direction because of Math.abs. A rescan within a
     * minute of a clean therefore finds nothing, and onPostExecute falls into its ten-minute
     * branch.
     */
    private static final int WAIT_CLEAN_TIME = 1000 * 60;
    /**
     * The states run 0 at start, 1 when a scan begins, 2 when it ends, 3 during cleaning, 4 when
     * cleaning ends, then 5 and 6 around the finish animation. A tap gives 7 and 8 around the
     * restore animation, which leads back to 1. Of these, only state 6 is tested, by the gauge's
     * click listener.
     */
    private static final int STATE_CLEAN_NORMAL = 0;
    private static final int STATE_SCAN_ING = 1;
    private static final int STATE_SCAN_FINISH = 2;
    private static final int STATE_CLEAN_ING = 3;
    private static final int STATE_CLEAN_FINISH = 4;
    private static final int STATE_CLEAN_FINISH_START_ANIMATOR = 5;
    private static final int STATE_CLEAN_FINISH_STOP_ANIMATOR = 6;
    private static final int STATE_CLEAN_RESTORE_START_ANIMATOR = 7;
    private static final int STATE_CLEAN_RESTORE_STOP_ANIMATOR = 8;
    /**
     * Set on the first call to checkUpdate(), so the update check runs once per activity instance.
     * Later finished cleanings in the same instance skip it.
     */
    private volatile boolean checkUpdate = false;
    private TextView amountView;
    private TextView unitView;
    private TextView checkTipView;
    private TextView progressTipView;
    private TextView healthTipView;
    private View progressLayout;
    private TextView cumulationTip;
    private View cumulationTipLayout;
    private View moreLayout;
    /**
     * The three lists are filled by scan callbacks on pool threads, drained by clean jobs on other
     * pool threads, and cleared from the UI thread on cancel, which is why Vector's per-call
     * locking is used. Each list is filled by one scan job and drained by one clean job only.
     */
    private List<RubbishPkgBean> rubbishProgressList;
    private List<RubbishFileBean> rubbishSDCardList;
    private List<RubbishFileBean> rubbishSDCardPkgList;
    private WaterWaveView waterWaveView;
    private RippleBackground rippleBackground;
    private View backgroudBlack;
    private View overallView;
    private View wifiButton;
    private View moreButton;
    private ImageView settingButton;
    private ImageView settingTip;
    private UploadDownloadBrocast uploadDownloadBrocast;
    private DialogWiFiDownloadTip wifiDownloadTipDialog;
    private DialogMoreAppDownloadTip moreDownloadTipDialog;
    private ScanRubbishTask scanRubbishTask;
    private CleanRubbishTask cleanRubbishTask;
    /**
     * True for two seconds after the first back press; a second press inside that window is passed
     * on to the default key handling.
     */
    private boolean isExit = false;
    private static Handler handler = new Handler();
    private boolean scanFinish = true; // 扫描完成标示符
    /**
     * Written and read only on the UI thread: in AsyncTask pre, post and cancel callbacks, in
     * animator listeners and in the click handler.
     */
    private int clean_state = STATE_CLEAN_NORMAL; // 状态
    /**
     * Refreshed on every onResume on API 22 and higher, and stays false on older releases.
     */
    private boolean hasPermanentKey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setCatchUncaughtExceptions(true);
        setContentView(R.layout.activity_clean_main);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        uploadDownloadBrocast = new UploadDownloadBrocast();
        // The lists must exist before createScanRubbishTask() at the end of onCreate, because the
        // scan's onPreExecute clears them straight away.
        rubbishSDCardPkgList = new Vector<>();
        rubbishSDCardList = new Vector<>();
        rubbishProgressList = new Vector<>();


        MessageDigest md = PkgCrypt.getMessageDigest();
        Log.d("com.autonavi.minimap",""+PkgCrypt.makePkgid(md,"com.autonavi.minimap"));

        waterWaveView = (WaterWaveView) findViewById(R.id.progress);
        waterWaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only after the finish animation has fully ended. Taps during
                // scanning, cleaning or either animation are ignored, so a second scan can't start
                // while one is running.
                if (clean_state == STATE_CLEAN_FINISH_STOP_ANIMATOR) {
                    Log.v("test", "waterWaveView");
                    MobclickAgent.onEvent(CleanMainActivity.this,"ql_1002");
                    restoreAnimator();
                }
            }
        });

        amountView = (TextView) findViewById(R.id.txt_amount);
        unitView = (TextView) findViewById(R.id.txt_unit);
        checkTipView = (TextView) findViewById(R.id.txt_check_tip);
        progressTipView = (TextView) findViewById(R.id.progress_tip);
        healthTipView = (TextView) findViewById(R.id.txt_health_tip);
        progressLayout = findViewById(R.id.progress_layout);
        cumulationTip = (TextView) findViewById(R.id.txt_cumulation_tip);
        moreLayout = findViewById(R.id.more_layout);
        cumulationTipLayout = findViewById(R.id.txt_cumulation_tip_layout);
        // Tapping the cumulative-total line opens the history screen and logs an event.
        cumulationTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getApplicationContext(), CleanHistoryActivity.class));
                MobclickAgent.onEvent(CleanMainActivity.this,"ql_1003");
            }
        });
        backgroudBlack = findViewById(R.id.backgroud_black);

        settingButton = (ImageView) findViewById(R.id.button_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            }
        });
        settingTip = (ImageView) findViewById(R.id.image_setting_tip);
        overallView = findViewById(R.id.backgroud_overall);
        wifiButton = findViewById(R.id.button_wifi);
        moreButton = findViewById(R.id.button_more);

        wifiDownloadTipDialog = new DialogWiFiDownloadTip(this, R.style.common_dialog);
        wifiDownloadTipDialog.setTipLogo(getResources().getDrawable(R.drawable.icon_wifi));
        wifiDownloadTipDialog.setTip("WiFi万能通");
        wifiDownloadTipDialog.setTip2("流量不愁，无限免费WiFi实时有");
        wifiDownloadTipDialog.setOkButtonText("下载体验");
        // The OK button hands the download to the NotifyDownload singleton, and the finish
        // callback installs the APK when it gets a non-empty save path. A false return shows a
        // toast saying the download is already under way. The dialog is dismissed in both cases.
        wifiDownloadTipDialog.setOkButtonClickLinster(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String downloadUrl = "http://files.example/file/WiFi_wnt.apk";
                NotifyDownload notifyDownload = NotifyDownload.getInstance(getApplicationContext());
                boolean flag = notifyDownload.download(getApplicationContext(),
                        "WiFi万能通", "com.ralladex.wifi.universal.apk", downloadUrl, new TaskUtilNet.DownloadLinster() {

                            @Override
                            public void begin() {
                            }

                            @Override
                            public void download(long current, long total) {

                            }

                            @Override
                            public void finish(String savePath) {
                                // An empty path from the download means there is nothing to
                                // install, so the installer is only called with a real path, and
                                // any exception it throws is only printed.
                                if (!TextUtils.isEmpty(savePath)) {
                                    try {
                                        DeviceUtil.installApk(getApplicationContext(), savePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void aberrant(int state) {

                            }
                        });
                if (!flag) {
                    Toast.makeText(getBaseContext(), "正在下载WiFi万能通，请稍后...", Toast.LENGTH_LONG)
                            .show();
                }
                wifiDownloadTipDialog.dismiss();
            }
        });

        moreDownloadTipDialog = new DialogMoreAppDownloadTip(this, R.style.common_dialog);
        moreDownloadTipDialog.setTipLogo(getResources().getDrawable(R.drawable.icon_more_app));
        moreDownloadTipDialog.setTip2("免费使用更多使用功能,\n      尽在安卓应用市场");
        moreDownloadTipDialog.setOkButtonText("立即体验");
        // Same flow as the WiFi dialog, for the market package: download, then install on a
        // non-empty save path, with a toast when download returns false.
        moreDownloadTipDialog.setOkButtonClickLinster(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String downloadUrl = "http://files.example:8080/apk/market.apk";
                NotifyDownload notifyDownload = NotifyDownload.getInstance(getApplicationContext());
                boolean flag = notifyDownload.download(getApplicationContext(), "应用市场",
                        "com.ralladex.androidmarket.apk", downloadUrl, new TaskUtilNet.DownloadLinster() {

                            @Override
                            public void begin() {
                            }

                            @Override
                            public void download(long current, long total) {

                            }

                            @Override
                            public void finish(String savePath) {
                                if (!TextUtils.isEmpty(savePath)) {
                                    try {
                                        DeviceUtil.installApk(getApplicationContext(), savePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void aberrant(int state) {

                            }
                        });
                if (!flag) {
                    Toast.makeText(getBaseContext(), "正在下载应用市场，请稍后...", Toast.LENGTH_LONG)
                            .show();
                }
                moreDownloadTipDialog.dismiss();
            }
        });


        wifiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the package is installed it is opened. If not, the download dialog is shown,
                // unless it is already showing, so repeated taps don't stack dialogs. The
                // analytics event is logged either way.
                String packageName = "com.ralladex.wifi.universal";
                PackageInfo packageInfo = TaskUtilDevice.getPackageInfo(getApplicationContext(),
                        packageName);
                if (packageInfo != null) {
                    DeviceUtil.openApp(getApplicationContext(), packageName);
                } else if (!wifiDownloadTipDialog.isShowing()) {
                    wifiDownloadTipDialog.show();
                }
                MobclickAgent.onEvent(CleanMainActivity.this,"ql_1005");
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String packageName = "com.ralladex.androidmarket";
                PackageInfo packageInfo = TaskUtilDevice.getPackageInfo(getApplicationContext(),
                        packageName);
                if (packageInfo != null) {
                    DeviceUtil.openApp(getApplicationContext(), packageName);
                } else if (!moreDownloadTipDialog.isShowing()) {
                    moreDownloadTipDialog.show();
                }
                MobclickAgent.onEvent(CleanMainActivity.this,"ql_1006");
            }
        });
        // Tapping the first-run overlay hides it and the dim background, hides the tip and clears
        // the setting button's background. This is the same end state that
        // cleanRubbishFinishAnimator sets on runs without the tip.
        overallView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overallView.setVisibility(View.GONE);
                backgroudBlack.setVisibility(View.GONE);
                settingTip.setVisibility(View.GONE);

                settingButton.setBackgroundDrawable(null);
            }
        });
        // The scan starts as soon as the screen is created, and its onPostExecute starts the
        // cleaning, so no user action is needed for the first cycle.
        createScanRubbishTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The receiver is registered with a broadcast permission, so only senders holding
        // NewCheckUpdateTask.PERMISSION_DOWNLOAD_COMPLETE can reach it. It must stay paired with
        // the unregister in onPause, because unregistering a receiver that isn't registered
        // throws.
        registerReceiver(uploadDownloadBrocast, new IntentFilter(NewCheckUpdateTask.ACTION_DOWNLOAD_COMPLETE), NewCheckUpdateTask.PERMISSION_DOWNLOAD_COMPLETE, null);
        if (Build.VERSION.SDK_INT >= 22){
            hasPermanentKey = DeviceUtil.hasPermanentKey();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        unregisterReceiver(uploadDownloadBrocast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press is consumed and shows a toast, and a delayed runnable clears isExit
        // after 2000 ms. Only a press inside that window reaches super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !isExit) {
            Toast.makeText(CleanMainActivity.this, "再按一次彻底退出程序", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
            isExit = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A fresh task is built every time because an AsyncTask instance can execute only once. The
     * same holds for createCleanRubbishTask.
     */
    private void createScanRubbishTask() {
        scanRubbishTask = new ScanRubbishTask();
        scanRubbishTask.execute();
    }

    /**
     * The size passed in is both the starting count-down value for the gauge and the amount later
     * saved as this run's clean record.
     */
    private void createCleanRubbishTask(long rubbishSize) {
        cleanRubbishTask = new CleanRubbishTask(rubbishSize);
        cleanRubbishTask.execute();
    }

    /**
     * The flag is set before the call, so even a check that throws is not retried in this activity
     * instance.
     */
    private void checkUpdate() {
        if (!checkUpdate) {
            checkUpdate = true;
            try {
                NewCheckUpdateTask newCheckUpdateTask = NewCheckUpdateTask.getInstance(this);
                newCheckUpdateTask.checkUpdate(CleanMainActivity.this, false, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the finish animation in reverse to return the screen to its scanning layout. Its last
     * animator starts the next scan, so a scan begins only after the layout has moved back.
     */
    private void restoreAnimator() {
        clean_state = STATE_CLEAN_RESTORE_START_ANIMATOR;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());

        final ObjectAnimator settingAlphaAnimator = ObjectAnimator.ofFloat(settingButton, "Alpha", 1f, 0f);
        settingAlphaAnimator.setDuration(100);
        settingAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        settingAlphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settingButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // The more layout's height plus a 14dp gap. cleanRubbishFinishAnimator uses the same
        // formula, so this slide starts where that one stopped, at window height minus this value,
        // and ends just below the screen.
        float height = getResources().getDimension(R.dimen.dimen_clean_more_layout_size)
                + InfoTools.dip2px(getApplicationContext(), 14);
        final ObjectAnimator moreLayoutUpAnimator = ObjectAnimator.ofFloat(moreLayout, "y",
                InfoTools.getWindowHeight(getApplicationContext()) - height,
                InfoTools.getWindowHeight(getApplicationContext()));
        moreLayoutUpAnimator.setInterpolator(new DecelerateInterpolator());
        moreLayoutUpAnimator.setDuration(800);
        moreLayoutUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Start y is the window height divided by five, times three, minus 20. For a 1920-pixel
        // window that is 1920 / 5 * 3 - 20 = 1132. The tip then slides to one tip-height below the
        // bottom edge.
        final ObjectAnimator cumulationUpAnimator = ObjectAnimator.ofFloat(cumulationTipLayout, "y",
                InfoTools.getWindowHeight(getApplicationContext()) / 5 * 3 - 20,
                InfoTools.getWindowHeight(getApplicationContext()) + cumulationTip.getHeight());
        cumulationUpAnimator.setInterpolator(new DecelerateInterpolator());
        cumulationUpAnimator.setDuration(800);
        cumulationUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cumulationTipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Given only one value, the animator moves the layout from its current y to 120dp, back
        // from the 60dp where the finish animation left it.
        final ObjectAnimator progressUpAnimator = ObjectAnimator.ofFloat(progressLayout, "y",
                InfoTools.dip2px(getApplicationContext(), 120));
        progressUpAnimator.setInterpolator(new DecelerateInterpolator());
        progressUpAnimator.setDuration(800);

        final ObjectAnimator cleanTipDownAnimator = ObjectAnimator.ofFloat(checkTipView, "y",
                InfoTools.dip2px(getApplicationContext(), 420));
        cleanTipDownAnimator.setInterpolator(new DecelerateInterpolator());
        cleanTipDownAnimator.setDuration(800);
        cleanTipDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                checkTipView.setText("准备扫描的姿势中....");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // The state changes before the new scan is created, and the scan's onPreExecute then
            // moves it to 1, so no gap is left in which a tap could match state 6.
            @Override
            public void onAnimationEnd(Animator animation) {
                clean_state = STATE_CLEAN_RESTORE_STOP_ANIMATOR;
                createScanRubbishTask();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        final ObjectAnimator settingScaleXAnimator = ObjectAnimator.ofFloat(settingButton, "ScaleX", 1f, 0.5f);
        settingScaleXAnimator.setDuration(100);
        final ObjectAnimator settingScaleYAnimator = ObjectAnimator.ofFloat(settingButton, "ScaleY", 1f, 0.5f);
        settingScaleYAnimator.setDuration(100);
        // Order: the setting button shrinks and fades (100 ms). Then the more layout slides down,
        // then the cumulative tip slides off, then the gauge rises while the check tip drops, 800
        // ms for each of these steps.
        animatorSet.play(settingScaleXAnimator).with(settingScaleYAnimator).with(settingAlphaAnimator);
        animatorSet.play(moreLayoutUpAnimator).after(settingScaleXAnimator);

        animatorSet.play(cumulationUpAnimator).after(moreLayoutUpAnimator);
        animatorSet.play(progressUpAnimator).with(cleanTipDownAnimator).after(cumulationUpAnimator);
        animatorSet.start();
    }

    /**
     * Plays after a clean completes. The gauge moves up to 60dp while the check tip leaves, then
     * the cumulative total slides in, then the more layout rises, then the setting button grows
     * in. The last animator's end enables tapping by setting state 6.
     */
    private void cleanRubbishFinishAnimator() {
        clean_state = STATE_CLEAN_FINISH_START_ANIMATOR;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());

        final ObjectAnimator progressUpAnimator = ObjectAnimator.ofFloat(progressLayout, "y",
                InfoTools.dip2px(getApplicationContext(), 60));
        progressUpAnimator.setInterpolator(new DecelerateInterpolator());
        progressUpAnimator.setDuration(800);

        // A one-value animator, so the check tip slides from where it is to one tip-height below
        // the window's bottom edge.
        final ObjectAnimator cleanTipDownAnimator = ObjectAnimator.ofFloat(checkTipView, "y",
                InfoTools.getWindowHeight(getApplicationContext()) + checkTipView.getHeight());
        cleanTipDownAnimator.setInterpolator(new DecelerateInterpolator());
        cleanTipDownAnimator.setDuration(800);

        // Final y of the cumulative tip, read from resources. The restore animation later starts
        // from its own computed y rather than from this value.
        float cumulation = getResources().getDimension(R.dimen.activity_cumulation_tip_y);
        Log.v("cumulation", cumulation + "");
        final ObjectAnimator cumulationUpAnimator = ObjectAnimator.ofFloat(cumulationTipLayout, "y",
                InfoTools.getWindowHeight(getApplicationContext()) + cumulationTip.getHeight(), cumulation);
        cumulationUpAnimator.setInterpolator(new DecelerateInterpolator());
        cumulationUpAnimator.setDuration(800);
        cumulationUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cumulationTipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        float height = getResources().getDimension(R.dimen.dimen_clean_more_layout_size)
                + InfoTools.dip2px(getApplicationContext(), 14);
        final ObjectAnimator moreLayoutUpAnimator = ObjectAnimator.ofFloat(moreLayout, "y",
                InfoTools.getWindowHeight(getApplicationContext()),
                InfoTools.getWindowHeight(getApplicationContext()) - height);
        moreLayoutUpAnimator.setInterpolator(new DecelerateInterpolator());
        moreLayoutUpAnimator.setDuration(800);
        moreLayoutUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        final ObjectAnimator settingAlphaAnimator = ObjectAnimator.ofFloat(settingButton, "Alpha", 0f, 1f);
        settingAlphaAnimator.setDuration(100);
        settingAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        settingAlphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // On the first run with the tip switch on, the dim background and the overlay are
                // shown, and the switch is turned off so later runs skip them.
                boolean cleanTipSwitch = AppSettingConfig.getFirstCleanSettingTipSwitch(getApplicationContext());
                if (cleanTipSwitch) {
                    backgroudBlack.setVisibility(View.VISIBLE);
                    overallView.setVisibility(View.VISIBLE);
                    AppSettingConfig.setFirstCleanSettingTipSwitch(getApplicationContext(), false);
                } else {
                    backgroudBlack.setVisibility(View.GONE);
                    overallView.setVisibility(View.GONE);
                }

                settingButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The update check runs only here, after the whole finish animation, and the state
                // changes to 6 only now, so the gauge ignores taps until this point.
                checkUpdate();
                clean_state = STATE_CLEAN_FINISH_STOP_ANIMATOR;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        final ObjectAnimator settingScaleXAnimator = ObjectAnimator.ofFloat(settingButton, "ScaleX", 0.5f, 1f);
        settingScaleXAnimator.setDuration(100);
        final ObjectAnimator settingScaleYAnimator = ObjectAnimator.ofFloat(settingButton, "ScaleY", 0.5f, 1f);
        settingScaleYAnimator.setDuration(100);

        final ObjectAnimator settingTipScaleXAnimator = ObjectAnimator.ofFloat(settingTip, "ScaleX", 0.5f, 1f);
        settingTipScaleXAnimator.setDuration(100);
        settingTipScaleXAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                settingTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        final ObjectAnimator settingTipScaleYAnimator = ObjectAnimator.ofFloat(settingTip, "ScaleY", 0.5f, 1f);
        settingTipScaleYAnimator.setDuration(100);

        animatorSet.play(progressUpAnimator).with(cleanTipDownAnimator);
        animatorSet.play(cumulationUpAnimator).after(progressUpAnimator);
        animatorSet.play(moreLayoutUpAnimator).after(cumulationUpAnimator);
        animatorSet.play(settingAlphaAnimator)
                .with(settingScaleYAnimator)
                .with(settingScaleXAnimator)
                .after(moreLayoutUpAnimator);
        // The switch is read here, while the set is being built and before it starts. That is
        // earlier than the alpha animator's start listener, which clears the switch, so on a first
        // run both the tip's scale-in and the overlay happen. On other runs the setting button's
        // background is cleared instead.
        if (AppSettingConfig.getFirstCleanSettingTipSwitch(getApplicationContext())) {
            animatorSet.play(settingTipScaleXAnimator)
                    .with(settingTipScaleYAnimator)
                    .after(moreLayoutUpAnimator);
        } else {
            settingButton.setBackgroundDrawable(null);
        }
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread. A cancelled task runs onCancelled instead
        // of onPostExecute, so a cancelled scan never starts cleaning and a cancelled clean never
        // saves a record.
        try {
            if (scanRubbishTask != null && !scanRubbishTask.isCancelled()) {
                scanRubbishTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cleanRubbishTask != null && !cleanRubbishTask.isCancelled()) {
                cleanRubbishTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The receiver is static, so it holds no reference to the activity, and it uses only the
     * Context it receives.
     */
    private static class UploadDownloadBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(NewCheckUpdateTask.ACTION_DOWNLOAD_COMPLETE)) {
                        String path = intent.getStringExtra("path");
                        String method = intent.getStringExtra("method");
                        // An install starts only when both extras are present, the method is the
                        // manual-update value, and the path names an existing regular file.
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(method) && method.equals(NewCheckUpdateTask.METHOD_MANUALLY_UPDATE)) {
                            File file = new File(path);
                            if (file.isFile()) {
                                DeviceUtil.installApk(context, path);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans on three pool threads and waits for all three. It then keeps ticking the gauge until
     * it reaches 95. Found sizes and current paths reach the UI through publishProgress as
     * ProgressBean values.
     */
    private class ScanRubbishTask extends AsyncTask<Void, ProgressBean, Void> {
        /**
         * A running total in bytes, changed only on the UI thread in onPreExecute,
         * onProgressUpdate and onPostExecute.
         */
        private long rubbishSize; // 垃圾总大小
        private ExecutorService pool;
        /**
         * Set on the UI thread when the gauge reaches 95 and read by the background tick loop,
         * hence volatile.
         */
        private volatile boolean animationStop = false; // 是否停止动画

        /**
         * Shared by the three traversal callbacks, so across all scan threads at most about one
         * path update is published per 30 ms.
         */
        private long doingTime = 0;

        public ScanRubbishTask() {
            // One thread for each of the three scan jobs, so all three run at the same time.
            pool = Executors.newFixedThreadPool(3);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Everything from the previous cycle is reset here on the UI thread before any scan
            // thread starts, including the three shared lists that the last clean left empty.
            animationStop = false;
            scanFinish = false;
            clean_state = STATE_SCAN_ING;
            rubbishSDCardPkgList.clear();
            rubbishSDCardList.clear();
            rubbishProgressList.clear();
            rubbishSize = 0L;

            waterWaveView.setProgress(0f);
            waterWaveView.startWave();
            progressTipView.setText("正在全面体检");
            healthTipView.setVisibility(View.INVISIBLE);
            checkTipView.setText("正在检查手机卫生状况...");
            amountView.setText("0");
            unitView.setText("KB");
            rippleBackground.startRippleAnimation();
        }

        /**
         * After a cancel the pool is shut down, and shutdownNow interrupts running scans. The
         * lists are emptied so that nothing half-scanned is left behind.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            scanFinish = true;
            clean_state = STATE_SCAN_FINISH;
            Log.v("cancelled", "YES");
            try {
                pool.shutdown();
                pool.shutdownNow();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            rubbishSDCardPkgList.clear();
            rubbishSDCardList.clear();
            rubbishProgressList.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A fixed three-second pause while the ripple plays, after which the ripple is
                // stopped on the UI thread. An interrupt here, from cancel(true), ends the task at
                // once.
                Thread.sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rippleBackground.stopRippleAnimation();
                    }
                });
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return null;
            }
            // Counts finished scan jobs. The job that brings it to 3 wakes the thread waiting
            // below.
            final AtomicInteger atomicInteger = new AtomicInteger(0);
            // SD卡扫描
            Runnable scanSD = new Runnable() {
                @Override
                public void run() {

                    long cleanTime = AppSettingConfig.getMainCleanTime(getApplicationContext());
                    long currentTime = System.currentTimeMillis();
                    // Within one minute of the last clean the job is skipped, but it still counts
                    // itself as finished below, so the waiter is always released.
                    if (Math.abs(currentTime - cleanTime) > WAIT_CLEAN_TIME) {
                        try {
                            HashMap<String, String> map = CMDBCache.getCachedSDAdv(getApplicationContext());

                            RubbishUtils.FindRubbishCallBack<RubbishFileBean> back = new RubbishUtils.FindRubbishCallBack<RubbishFileBean>() {
                                @Override
                                public void find(long count, RubbishFileBean rubbish) {
                                    ProgressBean progressBean = new ProgressBean();
                                    progressBean.count = count;
                                    progressBean.fileSize = rubbish.Size;
                                    progressBean.isScanResult = true;
                                    // Each found item adds its own size to the displayed total.
                                    // The count value goes into the bean, but onProgressUpdate
                                    // doesn't read it.
                                    publishProgress(progressBean);
                                }

                                @Override
                                public void finish(List<RubbishFileBean> rubbishList) {
                                    // Called by RubbishUtils with its result list. These entries
                                    // are what CleanRubbishTask later deletes.
                                    rubbishSDCardList.addAll(rubbishList);
                                }

                                @Override
                                public void traversal(String path) {
                                    long currentTime = System.currentTimeMillis();
                                    // Publishes the current path at most once per 30 ms, so a fast
                                    // directory walk doesn't flood the UI queue.
                                    if (Math.abs(currentTime - doingTime) >= 30) {
                                        doingTime = currentTime;
                                        ProgressBean progressBean = new ProgressBean();
                                        progressBean.isScanResult = false;
                                        progressBean.path = path;
                                        publishProgress(progressBean);
                                    }
                                }

                            };
                            // The advertising-path map from the CMDB cache is matched against
                            // external storage, which is passed both as a path string and as a
                            // File.
                            RubbishUtils.findSDCardRubbish(map, Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.getExternalStorageDirectory(), back);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The increment happens outside the lock. If the waiter already holds the lock
                    // and is about to wait, this block can't enter until wait() releases it, so
                    // the wake-up can't be missed.
                    if (atomicInteger.incrementAndGet() >= 3) {
                        synchronized (atomicInteger) {
                            atomicInteger.notifyAll();
                        }
                    }
                }
            };
            // SD卡应用数据扫描
            Runnable scanSDPkg = new Runnable() {
                @Override
                public void run() {

                    long cleanTime = AppSettingConfig.getMainCleanTime(getApplicationContext());
                    long currentTime = System.currentTimeMillis();
                    if (Math.abs(currentTime - cleanTime) > WAIT_CLEAN_TIME) {
                        try {

                            HashMap<String, String> mapPkgs = new HashMap<>();
                            // GET_UNINSTALLED_PACKAGES also lists packages that were removed but
                            // kept their data, so leftovers of those apps are looked up too.
                            List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                            for (int j = 0; j < packages.size(); j++) {
                                PackageInfo packageInfo = packages.get(j);
                                // Only the keys of this map are used below, as the package list
                                // for the cache query. The labels are not read.
                                mapPkgs.put(packageInfo.packageName, (String) getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
                            }
                            List<String> listPkgs = new ArrayList<>();
                            listPkgs.addAll(mapPkgs.keySet());
                            HashMap<PathQueryBean, String> mapCacheInfo = CMDBCache.getPkgRubbishPath(getApplicationContext(), listPkgs);
                            Set<Map.Entry<PathQueryBean, String>> setBean = mapCacheInfo.entrySet();
                            // The cache result is keyed by PathQueryBean. It is flattened to its
                            // Path field, so if two keys share a path, the later entry overwrites
                            // the earlier one.
                            HashMap<String, String> map = new HashMap<>();
                            for (Map.Entry<PathQueryBean, String> entry : setBean) {
                                map.put(entry.getKey().Path, entry.getValue());
                            }

                            RubbishUtils.FindRubbishCallBack<RubbishFileBean> back = new RubbishUtils.FindRubbishCallBack<RubbishFileBean>() {
                                @Override
                                public void find(long count, RubbishFileBean rubbish) {
                                    ProgressBean progressBean = new ProgressBean();
                                    progressBean.count = count;
                                    progressBean.fileSize = rubbish.Size;
                                    progressBean.isScanResult = true;
                                    publishProgress(progressBean);
                                }

                                @Override
                                public void finish(List<RubbishFileBean> rubbishList) {
                                    rubbishSDCardPkgList.addAll(rubbishList);
                                }

                                @Override
                                public void traversal(String path) {
                                    long currentTime = System.currentTimeMillis();
                                    if (Math.abs(currentTime - doingTime) >= 30) {
                                        doingTime = currentTime;
                                        ProgressBean progressBean = new ProgressBean();
                                        progressBean.isScanResult = false;
                                        progressBean.path = path;
                                        publishProgress(progressBean);
                                    }
                                }

                            };
                            RubbishUtils.findSDCardPkgRubbish(map, Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.getExternalStorageDirectory(), back);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (atomicInteger.incrementAndGet() >= 3) {
                        synchronized (atomicInteger) {
                            atomicInteger.notifyAll();
                        }
                    }
                }
            };
            // 内存进程扫描
            Runnable scanProgress = new Runnable() {
                @TargetApi(22)
                @Override
                public void run() {

                    long cleanTime = AppSettingConfig.getMainCleanTime(getApplicationContext());
                    long currentTime = System.currentTimeMillis();
                    if (Math.abs(currentTime - cleanTime) > WAIT_CLEAN_TIME) {
                        try {
                            String strExcludePath = CMDBCache.getProcessExcludePath(getApplicationContext());
                            HashMap<String, Boolean> mapIncludePath = CMDBCache.getProcessIncludePath(getApplicationContext());
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                            RubbishUtils.FindRubbishCallBack<RubbishPkgBean> back = new RubbishUtils.FindRubbishCallBack<RubbishPkgBean>() {
                                @Override
                                public void find(long count, RubbishPkgBean rubbish) {
                                    ProgressBean progressBean = new ProgressBean();
                                    progressBean.count = count;
                                    // count is this process's size; rubbish.Size is its package's so far
                                    progressBean.fileSize = count;
                                    progressBean.isScanResult = true;
                                    publishProgress(progressBean);
                                }

                                @Override
                                public void finish(List<RubbishPkgBean> rubbishList) {
                                    rubbishProgressList.addAll(rubbishList);
                                }

                                @Override
                                public void traversal(String path) {
                                    long currentTime = System.currentTimeMillis();
                                    if (Math.abs(currentTime - doingTime) >= 30) {
                                        doingTime = currentTime;
                                        ProgressBean progressBean = new ProgressBean();
                                        progressBean.isScanResult = false;
                                        progressBean.path = path;
                                        publishProgress(progressBean);
                                    }
                                }
                            };

                            // On API 22 and up the process list comes from ProcessManager, sorted
                            // with its comparator. Below that it comes from ActivityManager.
                            // Either way the same exclude string and include map filter it.
                            if (Build.VERSION.SDK_INT >= 22) {
                                try {
                                    List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
                                    Collections.sort(processes, new ProcessManager.ProcessComparator());

                                    RubbishUtils.findAndroidAppProcessRubbish(am, processes, strExcludePath,
                                            mapIncludePath, back);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                List<ActivityManager.RunningAppProcessInfo> mRunningApps = am.getRunningAppProcesses();
                                RubbishUtils.findProcessRubbish(am, mRunningApps, strExcludePath,
                                        mapIncludePath, back);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (atomicInteger.incrementAndGet() >= 3) {
                        synchronized (atomicInteger) {
                            atomicInteger.notifyAll();
                        }
                    }
                }
            };

            long start = System.currentTimeMillis();
            // shutdown() still lets the three submitted jobs run but accepts no new ones, so the
            // pool's threads end once the scans finish.
            pool.submit(scanSD);
            pool.submit(scanSDPkg);
            pool.submit(scanProgress);
            pool.shutdown();
            // 等待三个扫描任务全部结束
            synchronized (atomicInteger) {
                if (atomicInteger.get() < 3) {
                    try {
                        atomicInteger.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty array reaches onProgressUpdate with zero length, which means tick the gauge
            // forward and check whether it has reached 95.
            ProgressBean[] progressBeans = {};
            // At 0.5 per tick every 20 ms, going from 0 to 95 takes 190 ticks, about 3.8 s at
            // least, so even an empty scan shows a full gauge sweep.
            while (!animationStop && !isCancelled()) {
                try {
                    Thread.sleep(20);
                    publishProgress(progressBeans);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            long end = System.currentTimeMillis();

            Log.v("time", "" + (end - start));
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            scanFinish = true;
            waterWaveView.setProgress(99);
            Log.v("sdcard-item-size", "" + rubbishSDCardList.size());
            Log.v("sdcardPkg-item-size", "" + rubbishSDCardPkgList.size());
            Log.v("sdcardProgress-item-siz", "" + rubbishProgressList.size());

            clean_state = STATE_SCAN_FINISH;
            long current = System.currentTimeMillis();
            // 距上次清理不足10分钟且未扫到垃圾时，显示一个随机大小
            if (Math.abs(current - AppSettingConfig.getMainCleanTime(getApplicationContext())) < 1000 * 60 * 10) {
                if (rubbishSize == 0) {
                    rubbishSize = 1024 * 10 + new Random().nextInt(100) * 1024;
                    String[] fileSizeAndUnit = TypeConv.convertFileSizeUnit(rubbishSize);
                    if (fileSizeAndUnit != null && fileSizeAndUnit.length >= 2) {
                        amountView.setText(fileSizeAndUnit[0]);
                        unitView.setText(fileSizeAndUnit[1]);
                    }
                }
            }
            // 当用户已经扫描完毕之后，立即进行清理任务
            createCleanRubbishTask(rubbishSize);
        }


        @Override
        protected void onProgressUpdate(ProgressBean... values) {
            super.onProgressUpdate(values);
            if (values == null || values.length <= 0) {
                if (waterWaveView.getProgress() < 95) {
                    waterWaveView.setProgress(waterWaveView.getProgress() + 0.5f);
                } else {
                    animationStop = true;
                }
            } else {
                ProgressBean progressBean = values[0];
                if (progressBean.isScanResult) {
                    long size = progressBean.fileSize;
                    if (size > 0) {
                        // Sizes of zero or below are ignored, so a bad entry can't lower the
                        // total.
                        rubbishSize += size;
                    }
                    String[] fileSizeAndUnit = TypeConv.convertFileSizeUnit(rubbishSize);
                    if (fileSizeAndUnit != null && fileSizeAndUnit.length >= 2) {
                        amountView.setText(fileSizeAndUnit[0]);
                        unitView.setText(fileSizeAndUnit[1]);
                    }
                } else {
                    if (waterWaveView.getProgress() < 95) {
                        waterWaveView.setProgress(waterWaveView.getProgress() + 0.2f);
                    }
                    String path = progressBean.path;
                    // Only paths longer than 50 characters replace the tip, and they are cut to
                    // the part from the last slash on. For example
                    // "/storage/emulated/0/Android/data/x/cache/big/a.tmp" becomes "/a.tmp".
                    // Shorter paths leave the previous tip in place.
                    if (path != null && path.length() > 50) {
                        int index = path.lastIndexOf("/");
                        if (index > 0) {
                            path = path.substring(index, path.length());
                            path = "正在扫描:+\"" + path + "\"";
                            checkTipView.setText(path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries one scan event. isScanResult true means a found item with its fileSize; false means
     * a path currently being walked.
     */
    class ProgressBean {
        long count;
        long fileSize;
        String path;
        boolean isScanResult;
    }

    /**
     * Empties the three lists that the scan filled, on three threads, counting the shown total
     * down. When done it saves the run and plays the finish animation.
     */
    private class CleanRubbishTask extends AsyncTask<Void, CleanProgressBean, Void> {
        private volatile boolean animationStop = false; // 是否停止动画
        private ExecutorService pool;
        private long doingTime;
        private Context context;
        /**
         * rubbishSize is counted down for the display, while rubbishSizeRecording keeps the
         * starting value for statistics and the history record.
         */
        private long rubbishSize;
        private long rubbishSizeRecording;

        public CleanRubbishTask(long rubbishSize) {
            super();
            doingTime = 0;
            pool = Executors.newFixedThreadPool(3);
            this.rubbishSize = rubbishSize;
            this.rubbishSizeRecording = rubbishSize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The application context is taken here on the UI thread for the process-cleaning job
            // to use later.
            context = getApplicationContext();
            waterWaveView.setProgress(99);
            checkTipView.setText("正在准备清理的正确姿势中...");
            clean_state = STATE_CLEAN_ING;
            rippleBackground.startRippleAnimation();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rippleBackground.stopRippleAnimation();
                    }
                });
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return null;
            }
            final AtomicInteger atomicInteger = new AtomicInteger(0);
            // SD卡垃圾清理
            Runnable cleanSDRubbish = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Entries are removed from the end, which in a Vector shifts no elements.
                        // The loop ends when the list is empty, so a list cleared by onCancelled
                        // also stops it.
                        while (!rubbishSDCardList.isEmpty()) {
                            // Interrupts from shutdownNow are checked once per entry and turned
                            // into an exception, so the loop ends and the finally block still
                            // counts this job.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException();
                            }
                            RubbishFileBean fileBean = rubbishSDCardList.remove(rubbishSDCardList.size() - 1);
                            List<String> files = fileBean.PathList;
                            if (files == null || files.isEmpty()) {
                                continue;
                            }
                            // Removing paths empties the bean's own PathList as it goes, so every
                            // path is handled once.
                            while (!files.isEmpty()) {
                                String filePath = files.remove(files.size() - 1);
                                if (TextUtils.isEmpty(filePath)) {
                                    continue;
                                }

                                // Each file has its own try, so one failed delete only skips that
                                // file and the rest of the list is still processed.
                                try {
                                    File destFile = new File(filePath);
                                    if (destFile.exists()) {
                                        FileIoUtils.delFile(destFile, true, null);

                                        // Only existing files are reported. The first deleted file
                                        // of an entry carries the entry's full size, and later
                                        // files carry 0. For an entry of 8192 bytes with three
                                        // files, the reports are 8192, 0 and 0.
                                        CleanProgressBean progressBean = new CleanProgressBean();
                                        progressBean.name = destFile.getAbsolutePath();
                                        progressBean.size = fileBean.Size;
                                        publishProgress(progressBean);
                                        fileBean.Size = 0; // taken off the amount once per entry
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Counted in finally, so the waiting thread is released even if this job
                        // fails.
                        if (atomicInteger.incrementAndGet() >= 3) {
                            synchronized (atomicInteger) {
                                atomicInteger.notifyAll();
                            }
                        }
                    }
                }
            };
            // SD卡应用数据清理
            Runnable cleanSDPkgRubbish = new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!rubbishSDCardPkgList.isEmpty()) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException();
                            }
                            RubbishFileBean fileBean = rubbishSDCardPkgList.remove(rubbishSDCardPkgList.size() - 1);
                            List<String> files = fileBean.PathList;
                            if (files == null || files.isEmpty()) {
                                continue;
                            }
                            while (!files.isEmpty()) {
                                String filePath = files.remove(files.size() - 1);
                                if (TextUtils.isEmpty(filePath)) {
                                    continue;
                                }

                                // Unlike the job above, this one has no try around each file, so
                                // an exception from one file ends the whole job, and later entries
                                // in this list stay undeleted.
                                File destFile = new File(filePath);
                                if (destFile.exists()) {
                                    FileIoUtils.delFile(destFile, true, null);

                                    CleanProgressBean progressBean = new CleanProgressBean();
                                    progressBean.name = destFile.getAbsolutePath();
                                    progressBean.size = fileBean.Size;
                                    publishProgress(progressBean);
                                    fileBean.Size = 0; // taken off the amount once per entry
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (atomicInteger.incrementAndGet() >= 3) {
                            synchronized (atomicInteger) {
                                atomicInteger.notifyAll();
                            }
                        }
                    }
                }
            };
            // 内存进程清理
            Runnable cleanProgressRubbish = new Runnable() {
                @Override
                public void run() {
                    try {
                        ActivityManager am = (ActivityManager) context
                                .getSystemService(ACTIVITY_SERVICE);
                        // Packages in the system-app map and entries without a name are skipped,
                        // so no kill is requested for them.
                        Map<String, ApplicationInfo> map = AppInfoTools
                                .getSystemAppMap(context);
                        while (!rubbishProgressList.isEmpty()) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedException();
                            }
                            RubbishPkgBean pkgBean = rubbishProgressList.remove(rubbishProgressList.size() - 1);
                            Set<ProcessBean> processSet = pkgBean.ProcessSet;
                            if (processSet == null || processSet.isEmpty()) {
                                continue;
                            }
                            // killBackgroundProcesses takes the package, not the process name,
                            // so the package's processes go with one kill
                            String packageName = pkgBean.Name;
                            if (packageName == null || map.containsKey(packageName)) {
                                continue;
                            }
                            // A 200 ms pause before each kill. An interrupt during the pause
                            // throws, which ends the job through the catch and finally blocks.
                            Thread.sleep(200);
                            am.killBackgroundProcesses(packageName);

                            CleanProgressBean progressBean = new CleanProgressBean();
                            progressBean.name = packageName;
                            // The package's whole size is reported once for each killed package.
                            progressBean.size = pkgBean.Size;
                            publishProgress(progressBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (atomicInteger.incrementAndGet() >= 3) {
                            synchronized (atomicInteger) {
                                atomicInteger.notifyAll();
                            }
                        }
                    }
                }
            };
            pool.submit(cleanSDRubbish);
            pool.submit(cleanSDPkgRubbish);
            pool.submit(cleanProgressRubbish);
            pool.shutdown();
            // 等待三个清理任务全部结束
            synchronized (atomicInteger) {
                // Same lock-and-check wait as in the scan, with the three clean jobs counting up
                // in their finally blocks.
                if (atomicInteger.get() < 3) {
                    try {
                        atomicInteger.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            CleanProgressBean[] progressBeans = {};
            // Goes down 0.5 every 20 ms until the gauge is at 5 or below. From 99 that is 188
            // ticks, about 3.8 s.
            while (!animationStop && !isCancelled()) {
                try {
                    Thread.sleep(20);
                    publishProgress(progressBeans);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(CleanProgressBean... values) {
            super.onProgressUpdate(values);

            if (values == null || values.length <= 0) {
                if (waterWaveView.getProgress() > 5) {
                    waterWaveView.setProgress(waterWaveView.getProgress() - 0.5f);
                } else {
                    animationStop = true;
                }
            } else {
                long itemRubbish = values[0].size;
                // The total only drops while it stays above zero. With 5000 bytes left, a
                // 3000-byte report leaves 2000, but a 5000-byte or 6000-byte report leaves it at
                // 5000.
                if (rubbishSize > itemRubbish) {
                    rubbishSize -= itemRubbish;
                }
                String[] fileSizeAndUnit = TypeConv.convertFileSizeUnit(rubbishSize);
                if (fileSizeAndUnit != null && fileSizeAndUnit.length >= 2) {
                    amountView.setText(fileSizeAndUnit[0]);
                    unitView.setText(fileSizeAndUnit[1]);
                }
                long currentTime = System.currentTimeMillis();
                // Reports closer together than 20 ms still update the amount, but they don't move
                // the gauge or replace the tip.
                if (Math.abs(currentTime - doingTime) >= 20) {
                    if (waterWaveView.getProgress() > 5) {
                        waterWaveView.setProgress(waterWaveView.getProgress() - 0.5f);
                    } else {
                        animationStop = true;
                    }
                    String name = values[0].name;
                    // File paths are shown from their last slash on. Package names have no slash
                    // and are shown whole, as is a name whose only slash is its first character.
                    int index = name.lastIndexOf("/");
                    if (index > 0) {
                        checkTipView.setText("正在清理: + \"" + name.substring(index, name.length()) + "\"");
                    } else {
                        checkTipView.setText("正在清理: + \"" + name + "\"");
                    }
                    doingTime = currentTime;
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            checkTipView.setText("棒棒哒~清理干净啦");
            waterWaveView.setProgress(0);
            amountView.setText("");
            unitView.setText("");
            progressTipView.setText("重新清理");
            healthTipView.setVisibility(View.VISIBLE);

            // Statistics are sent only for runs above 200 * 1024 = 204800 bytes, which is 200 KB.
            if (rubbishSizeRecording > 0 && rubbishSizeRecording > 200 * 1024) {
                UmengStatistics.statisticsCleanSize(getApplicationContext(), "hx_1001", rubbishSizeRecording);
            }
            CleanAnnalDAO cleanAnnalDAO = new CleanAnnalDAO(getApplicationContext());
            // The earlier total is read before this run's record is added, and then this run's
            // size is added to it for the display. For 1 MB before and a 300 KB run, "累积清理" shows
            // about 1.3 MB.
            long oldCleanSize = cleanAnnalDAO.cleanCumulation(true, -1, 0);
            cleanAnnalDAO.add(rubbishSizeRecording);
            long cleanGrandTotal = oldCleanSize + rubbishSizeRecording;

            String[] fileSizeAndUnit = TypeConv.convertFileSizeUnit(cleanGrandTotal);
            if (fileSizeAndUnit != null && fileSizeAndUnit.length >= 2) {
                cumulationTip.setText("累积清理" + fileSizeAndUnit[0] + fileSizeAndUnit[1]);
            }

            clean_state = STATE_CLEAN_FINISH;
            // 清理完毕之后，立即记录本次清理时间
            long current = System.currentTimeMillis();
            // This timestamp feeds the one-minute gate in the scan jobs and the ten-minute branch
            // in the scan's onPostExecute on the next cycle.
            AppSettingConfig.setMainCleanTime(getApplicationContext(), current);
            cleanRubbishFinishAnimator();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                pool.shutdown();
                pool.shutdownNow();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            rubbishSDCardPkgList.clear();
            rubbishSDCardList.clear();
            rubbishProgressList.clear();

            clean_state = STATE_CLEAN_FINISH;
        }
    }

    /**
     * One clean report: the deleted file path or the killed package name, and the bytes to take
     * off the shown total.
     */
    public static class CleanProgressBean {
        public String name;
        public long size;
    }
}
