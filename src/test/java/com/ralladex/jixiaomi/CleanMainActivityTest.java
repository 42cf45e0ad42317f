/*
 * Exercises the main cleaning screen end to end, with mounted fake external storage. Most tests
 * plant files or processes, start the activity (which scans and cleans on its own), wait on the
 * cumulative total text, and then check the disk, the annal table and the started intents. Other
 * tests cover the wave view's drawing, the download-and-install flow against a local test server,
 * the market button, and the double back press. setUp resets singletons and mounts storage before
 * each test. tearDown stops the server only where a test created one.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ralladex.jixiaomi.activity.CleanHistoryActivity;
import com.ralladex.jixiaomi.activity.CleanMainActivity;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;
import com.ralladex.jixiaomi.view.WaterWaveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Plants two rubbish folders of 3000 and 2000 bytes, the second inside an installed
        // package's cache. It also plants a camera file that is not rubbish and must survive.
        File thumbnails = TestSupport.writeFile(new File(sd, "DCIM/.thumbnails/a.jpg"), 3000).getParentFile();
        TestSupport.installApp("com.tencent.mm", "WeChat");
        File appCache = TestSupport.writeFile(new File(sd, "Android/data/com.tencent.mm/cache/b.tmp"), 2000).getParentFile();
        File keep = TestSupport.writeFile(new File(sd, "DCIM/Camera/c.jpg"), 500);

        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        final TextView total = (TextView) activity.findViewById(R.id.txt_cumulation_tip);
        // The screen scans and cleans on start. The total text appears only once cleaning ends, so
        // it serves as the wait condition, with 60 as the bound.
        TestSupport.runUntil(() -> total.getText().toString().startsWith("累积清理"), 60);

        assertFalse(thumbnails.exists());
        assertFalse(appCache.exists());
        assertTrue(keep.exists());
        // 3000 + 2000 = 5000 bytes, and 5000 / 1024 ≈ 4.88, shown with one decimal as 4.9KB. The
        // annal table keeps the exact 5000.
        assertEquals("累积清理4.9KB", total.getText().toString());
        assertEquals(5000, new CleanAnnalDAO(app).cleanCumulation(true, -1, 0));

        // The cumulative tip opens the history screen.
        activity.findViewById(R.id.txt_cumulation_tip_layout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanHistoryActivity.class.getName(), next.getComponent().getClassName());

        // once the finish animation is over, tapping the wave scans and cleans again
        final TextView tip = (TextView) activity.findViewById(R.id.progress_tip);
        // Clicking inside the condition retries the tap on every poll, until one tap is accepted
        // and the tip shows the scanning text.
        TestSupport.runUntil(() -> {
            activity.findViewById(R.id.progress).performClick();
            return "正在全面体检".equals(tip.getText().toString());
        }, 20);
        // The second scan writes a second annal row, which is what ends the test.
        TestSupport.runUntil(() -> new CleanAnnalDAO(app).findAll().size() == 2, 60);
    }

    @Test
    @Config(shadows = ProcessShadows.class)
    public void aPackageWithSeveralProcessesIsKilledOnceAndTakenOffTheShownAmountOnce() throws Exception {
        // Snapshots the threads alive before the test, so the later check only looks at threads
        // this test started.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        // Registers three fake background processes: two of one package with 512 each, and one of
        // another package with 4 * 1024. The sizes sum to 5120, and 5120 / 1024 is the 5.0MB the
        // total shows.
        ProcessShadows.runBackground((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE),
                "com.example.game:remote", 512, "com.example.game:push", 512, "com.example.video", 4 * 1024);
        try {
            CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
            final List<String> shown = new CopyOnWriteArrayList<String>();
            ((TextView) activity.findViewById(R.id.txt_amount)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Records every value the amount text takes, in order, so the sequence of
                // decrements during cleaning can be checked.
                public void afterTextChanged(Editable s) {
                    shown.add(s.toString());
                }
            });
            final TextView total = (TextView) activity.findViewById(R.id.txt_cumulation_tip);
            TestSupport.runUntil(() -> total.getText().toString().startsWith("累积清理"), 60);
            assertEquals("累积清理5.0MB", total.getText().toString());
            // KILLED is a list, so the game package appearing exactly once, despite its two
            // processes, shows that killing is done per package.
            assertEquals(Arrays.asList("com.example.game", "com.example.video"), ProcessShadows.KILLED);
            // once the scan has shown 5.0 MB, cleaning the game takes 1.0 MB off, the video's own
            // 4.0 MB would reach zero and is not taken off
            List<String> cleaning = shown.subList(shown.lastIndexOf("5.0") + 1, shown.lastIndexOf(""));
            assertEquals(Arrays.asList("4.0", "4.0"), cleaning);
            // the scan's and the clean's three-thread pools end their threads
            TestSupport.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> !threadsBefore.contains(t) && t.getName().matches("pool-\\d+-thread-[23]")), 10);
        } finally {
            // Kept in finally so the restore runs even when an assertion fails.
            ProcessShadows.restoreApiLevel();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWaterFillsTheWaveCircleAlikeOnBothSides() {
        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        WaterWaveView wave = (WaterWaveView) activity.findViewById(R.id.progress);
        wave.setProgress(50);
        // an exact size larger than the wave's own diameter
        int size = wave.getWidth() + 20;
        wave.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // well below the water line, a point inside the circle and its mirror image show the same water
        int y = size * 7 / 10;
        assertEquals(bitmap.getPixel(size / 10, y), bitmap.getPixel(size - 1 - size / 10, y));
    }

    @Test
    public void wifiButtonOffersTheAppDownloadsItAndHandsItToTheInstallerAndMoreButtonOpensAnInstalledMarket() throws Exception {
        server = new TestServer(80);
        byte[] apk = "wifi app".getBytes();
        // Serves the apk bytes under the path the wifi button fetches.
        server.files.put("/file/WiFi_wnt.apk", apk);
        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        activity.findViewById(R.id.button_wifi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming closes the offer and starts the download in the background. The installer
        // intent appearing is the sign that the download finished.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        // The apk is stored under external storage's download folder, with a name that differs
        // from the url's file name.
        File file = new File(sd, "download/com.ralladex.wifi.universal.apk");
        TestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());

        // Robolectric resolves a launcher intent only when a ResolveInfo is registered for it, so
        // the market package is given one by hand.
        TestSupport.installApp("com.ralladex.androidmarket", "Market");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ralladex.androidmarket");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.ralladex.androidmarket";
        info.activityInfo.name = "com.ralladex.androidmarket.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        activity.findViewById(R.id.button_more).performClick();
        assertEquals("com.ralladex.androidmarket", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The latest dialog is still the wifi one. So with the market installed, the more button
        // opens it directly and shows no dialog of its own.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        pressBack(activity);
        assertEquals("再按一次彻底退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2100 ms passes the two-second window, so the next press counts as a first press again
        // and only shows the toast.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Cleared so the next assertion sees the toast from the new press, not the earlier one.
        ShadowToast.reset();
        pressBack(activity);
        assertEquals("再按一次彻底退出程序", ShadowToast.getTextOfLatestToast());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full press, key down then key up, as the system delivers it.
     */
    private static void pressBack(CleanMainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
