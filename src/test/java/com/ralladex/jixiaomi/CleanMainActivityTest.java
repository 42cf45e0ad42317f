package com.ralladex.jixiaomi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ralladex.jixiaomi.activity.CleanHistoryActivity;
import com.ralladex.jixiaomi.activity.CleanMainActivity;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CleanMainActivityTest {

    private Application app;
    private File sd;
    private TestServer server;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void scanFindsRubbishFoldersAndCleanDeletesThemAndRecordsTheAmount() throws Exception {
        File thumbnails = TestSupport.writeFile(new File(sd, "DCIM/.thumbnails/a.jpg"), 3000).getParentFile();
        TestSupport.installApp("com.tencent.mm", "WeChat");
        File appCache = TestSupport.writeFile(new File(sd, "Android/data/com.tencent.mm/cache/b.tmp"), 2000).getParentFile();
        File keep = TestSupport.writeFile(new File(sd, "DCIM/Camera/c.jpg"), 500);

        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        final TextView total = (TextView) activity.findViewById(R.id.txt_cumulation_tip);
        TestSupport.runUntil(() -> total.getText().toString().startsWith("累积清理"), 60);

        assertFalse(thumbnails.exists());
        assertFalse(appCache.exists());
        assertTrue(keep.exists());
        assertEquals("累积清理4.9KB", total.getText().toString());
        assertEquals(5000, new CleanAnnalDAO(app).cleanCumulation(true, -1, 0));

        activity.findViewById(R.id.txt_cumulation_tip_layout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanHistoryActivity.class.getName(), next.getComponent().getClassName());

        // once the finish animation is over, tapping the wave scans and cleans again
        final TextView tip = (TextView) activity.findViewById(R.id.progress_tip);
        TestSupport.runUntil(() -> {
            activity.findViewById(R.id.progress).performClick();
            return "正在全面体检".equals(tip.getText().toString());
        }, 20);
        TestSupport.runUntil(() -> new CleanAnnalDAO(app).findAll().size() == 2, 60);
    }

    @Test
    public void wifiButtonOffersTheAppDownloadsItAndHandsItToTheInstallerAndMoreButtonOpensAnInstalledMarket() throws Exception {
        server = new TestServer(80);
        byte[] apk = "wifi app".getBytes();
        server.files.put("/file/WiFi_wnt.apk", apk);
        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        activity.findViewById(R.id.button_wifi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        File file = new File(sd, "download/com.ralladex.wifi.universal.apk");
        TestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());

        TestSupport.installApp("com.ralladex.androidmarket", "Market");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ralladex.androidmarket");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.ralladex.androidmarket";
        info.activityInfo.name = "com.ralladex.androidmarket.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        activity.findViewById(R.id.button_more).performClick();
        assertEquals("com.ralladex.androidmarket", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        pressBack(activity);
        assertEquals("再按一次彻底退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        pressBack(activity);
        assertEquals("再按一次彻底退出程序", ShadowToast.getTextOfLatestToast());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(CleanMainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
