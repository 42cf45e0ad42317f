/*
 * Robolectric tests for the unlock path. Each test fakes background processes through
 * ProcessShadows, sends ACTION_USER_PRESENT, takes the service intent that was started and runs
 * AppServices with it. They check the kill, the record in CleanAnnalDAO, the toast, the 60-second
 * guard, that a running clean blocks a second one, and the reminder and its interval. setUp resets
 * singletons and tearDown restores the API level, so no state carries over between tests.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.db.CleanAnnalDAO;
import com.ralladex.jixiaomi.services.AppServices;
import com.ralladex.jixiaomi.task.CheckCleanCachePushTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessShadows.class)
public class AppServicesTest {

    /**
     * One day in milliseconds, the same value as DAY_TIME in AppSettingConfig.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityManager am;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        ProcessShadows.restoreApiLevel();
    }

    /** Sends the unlock broadcast and starts the service with what the receiver asked for. */
    private ServiceController<AppServices> unlock(ServiceController<AppServices> service) {
        // The assertion below fails unless something started a service with ACTION_UNLOCK in
        // answer to this broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.runQuietly();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppServices.ACTION_UNLOCK, intent.getAction());
        // Passing an existing controller reuses the same service instance, as a second unlock on a
        // running service would.
        if (service == null) {
            service = Robolectric.buildService(AppServices.class, intent).create();
        }
        // Delivers the intent with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
        return service;
    }

    private Notification reminder() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the posted notification by its id. Null when none is shown.
        return shadowOf(manager).getNotification(100868);
    }

    @Test
    public void unlockKillsBackgroundProcessesRecordsTheCleanAndShowsTheToast() throws Exception {
        // 3 GB: a size in bytes past the int range
        ProcessShadows.runBackground(am, "com.example.game", 3 * 1024 * 1024);
        unlock(null);
        // Polls until a toast appears instead of asserting at once.
        TestSupport.runUntil(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals("已自动清理垃圾3.0 GB",
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_clean_tip)).getText().toString());
        // The shadow records the package passed to killBackgroundProcesses.
        assertEquals("com.example.game", ((ShadowActivityManager) org.robolectric.shadow.api.Shadow.extract(am)).getBackgroundPackage());
        // 3 × 1024³ = 3,221,225,472 bytes, above Integer.MAX_VALUE. The runBackground size times
        // 1024 must therefore be kept as a long all the way to the record.
        assertEquals(3L * 1024 * 1024 * 1024, new CleanAnnalDAO(app).cleanCumulation(true, -1, 0));
        // Any positive clean time shows that the service stamped the clean.
        assertTrue(AppSettingConfig.getCleanTime(app) > 0);
    }

    @Test
    public void unlockKillsAPackageOnceForAllItsProcessesAndCountsEachProcessOnce() throws Exception {
        // Two processes of one package, 4096 and 2048. The kill is expected under the package name
        // without the ":remote" or ":push" suffix.
        ProcessShadows.runBackground(am, "com.example.game:remote", 4 * 1024, "com.example.game:push", 2 * 1024);
        unlock(null);
        TestSupport.runUntil(() -> new CleanAnnalDAO(app).findAll().size() == 1, 10);
        // KILLED lists each kill call, so a single entry means the package was killed once.
        assertEquals(java.util.Arrays.asList("com.example.game"), ProcessShadows.KILLED);
        // (4 + 2) × 1024 × 1024 = 6,291,456 bytes, so each process is counted exactly once.
        assertEquals(6L * 1024 * 1024, new CleanAnnalDAO(app).cleanCumulation(true, -1, 0));
    }

    @Test
    public void anUnlockWithin60SecondsOfTheLastCleanCleansNothing() throws Exception {
        ProcessShadows.runBackground(am, "com.example.game", 1024);
        // 30 seconds ago falls inside the 60-second window named in the test.
        AppSettingConfig.setCleanTime(app, System.currentTimeMillis() - 30 * 1000);
        unlock(null);
        // Uses a fixed wait, since nothing should happen and there is nothing to poll for.
        TestSupport.run(500);
        // Neither a kill nor a record is expected.
        assertNull(((ShadowActivityManager) org.robolectric.shadow.api.Shadow.extract(am)).getBackgroundPackage());
        assertEquals(0, new CleanAnnalDAO(app).findAll().size());
    }

    @Test
    public void anUnlockDuringARunningCleanStartsNoSecondOne() throws Exception {
        ProcessShadows.runBackground(am, "com.example.game", 1024);
        // The latch is released only after the second unlock, so the test relies on it holding the
        // first clean open in the meantime.
        ProcessShadows.gate = new java.util.concurrent.CountDownLatch(1);
        ServiceController<AppServices> service = unlock(null);
        // Resetting the clean time rules out the 60-second guard as the reason the second unlock
        // does nothing.
        AppSettingConfig.setCleanTime(app, 0);
        unlock(service);
        ProcessShadows.gate.countDown();
        TestSupport.runUntil(() -> new CleanAnnalDAO(app).findAll().size() > 0, 10);
        // The extra wait gives a second clean time to write its record before the count.
        TestSupport.run(300);
        assertEquals(1, new CleanAnnalDAO(app).findAll().size());
    }

    @Test
    public void unlockWithStartUpCleanOffPostsTheReminderOnceBackgroundMemoryReaches150Mb() throws Exception {
        // With start-up clean off, an unlock runs the reminder check instead of a clean.
        AppSettingConfig.setStartUpCleanSwitch(app, false);
        // 100 + 49 = 149 MB of background memory, just under the 150 MB threshold.
        ProcessShadows.runBackground(am, "com.example.game", 100 * 1024, "com.example.video", 49 * 1024);
        unlock(null);
        CheckCleanCachePushTask task = CheckCleanCachePushTask.getInstance(app);
        // Waits until the check has set the handle time and stopped running.
        TestSupport.runUntil(() -> AppSettingConfig.getUserHandlePushCleanCacheTime(app) > 0 && !task.isRunning(), 10);
        TestSupport.run(300);
        assertFalse(task.isRunning());
        // At 149 MB nothing is posted and the pushed time stays 0.
        assertNull(reminder());
        assertEquals(0, AppSettingConfig.getPushedCleanCacheTime(app));

        // 100 + 50 = 150 MB reaches the threshold, while the pushed time from the first round is
        // still 0.
        ProcessShadows.runBackground(am, "com.example.game", 100 * 1024, "com.example.video", 50 * 1024);
        unlock(null);
        TestSupport.runUntil(() -> reminder() != null, 10);
        assertTrue(AppSettingConfig.getPushedCleanCacheTime(app) > 0);
        // The content intent must carry EXTRA_USER_HANDLE_PUSH so that EnterActivity records the
        // handling.
        Intent open = shadowOf(reminder().contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra(CheckCleanCachePushTask.EXTRA_USER_HANDLE_PUSH, false));
    }

    @Test
    public void reminderIntervalGrowsADayPerElapsedIntervalUpToThreeDays() {
        AppSettingConfig.setStartUpCleanSwitch(app, false);
        CheckCleanCachePushTask task = CheckCleanCachePushTask.getInstance(app);
        long now = System.currentTimeMillis();
        // A reminder pushed just now, with the handle time unset, leaves the interval at its
        // one-day default.
        AppSettingConfig.setPushedCleanCacheTime(app, now);
        task.checkPush(app);
        assertEquals(DAY, AppSettingConfig.getPushCleanCacheInterval(app));
        // Each round backdates the handling by four days, past every interval. The interval goes
        // from 1 to 2 to 3 days and then stays at 3.
        for (long expected : new long[] {2 * DAY, 3 * DAY, 3 * DAY}) {
            AppSettingConfig.setUserHandlePushCleanCacheTime(app, System.currentTimeMillis() - 4 * DAY);
            task.checkPush(app);
            assertEquals(expected, AppSettingConfig.getPushCleanCacheInterval(app));
        }
        // Handling one day ago is inside the three-day interval, so the interval stays at three
        // days.
        AppSettingConfig.setUserHandlePushCleanCacheTime(app, System.currentTimeMillis() - DAY);
        task.checkPush(app);
        assertEquals(3 * DAY, AppSettingConfig.getPushCleanCacheInterval(app));
    }
}
