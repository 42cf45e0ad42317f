/*
 * Robolectric tests of the in-app update: checking for a newer release, offering it, downloading
 * it, and handing it to the installer. A TestServer on port 80 serves the release APK and answers
 * each check with whatever updateAnswer holds. The tests drive CleanMainActivity,
 * NewCheckUpdateTask and AppServices, then watch the dialogs, notifications, started activities
 * and the downloaded file. setUp resets the app's singletons and starts a fresh server, which
 * tearDown stops so the next test can bind the port again.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import com.mitetro.xlockscreen.utils.MD5;
import com.ralladex.jixiaomi.activity.CleanMainActivity;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.config.Config;
import com.ralladex.jixiaomi.services.AppServices;
import com.ralladex.jixiaomi.task.NewCheckUpdateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The release's content, which the download must reproduce byte for byte.
     */
    private static final byte[] APK = "version 2 of the app".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private File apk;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // answer() builds apkUrl without a port, so on http a download of it goes to port 80,
        // where this server holds the file put below.
        server = new TestServer(80);
        server.files.put("/update/jixiaomi-2.apk", APK);
        // The expected download location: a download folder on external storage, with the file
        // named by the MD5 of the package name with the offered version 2 appended.
        apk = new File(Environment.getExternalStorageDirectory(), "download/" + MD5.getMD5("com.ralladex.jixiaomi2") + ".apk");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String answer(int version) {
        // versionName carries the bare number, and only version 2 has an APK at its apkUrl path in
        // files.
        return "{\"code\":200,\"versionName\":\"" + version + "\",\"updateInfo\":\"修复问题\","
                + "\"apkUrl\":\"http://files.example/update/jixiaomi-" + version + ".apk\"}";
    }

    /** The downloaded file parses as this app, signed like the installed one. */
    private void signDownloadLikeTheApp() {
        // The same signature array is set on both the archive info for the expected download path
        // and the installed package, so the two compare as signed alike.
        Signature[] signatures = {new Signature("0a1b2c3d")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with this id has been posted.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void afterACleanANewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        server.updateAnswer = answer(2);
        signDownloadLikeTheApp();
        Robolectric.buildActivity(CleanMainActivity.class).setup();
        // The dialog appears without any click here, and the decrypted request shows that the
        // check sent the official channel id.
        TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null, 60);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(server.lastRequest.contains("\"cpId\":\"official\""));
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.dialog_upg_layout_tv_description)).getText().toString());

        // The dialog's b_space button starts the download. The test then waits for the installer
        // intent, by which time the notification with layout notification_update_push and the
        // complete file must both exist.
        dialog.findViewById(R.id.dialog_upg_layout_b_space).performClick();
        TestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20);
        assertEquals(R.layout.notification_update_push, notification(10086).contentView.getLayoutId());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The installer intent views the downloaded file by its path, with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void aDownloadCompleteBroadcastFromAnotherAppInstallsNothing() throws Exception {
        // Robolectric sends every broadcast as this app: without the permission it sends as an app
        // that is not signed like this one
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The list is copied, the download-complete permission removed, and the result written
        // back as a new array, so the broadcast below goes out without that permission.
        List<String> requested = new ArrayList<String>(Arrays.asList(self.requestedPermissions));
        requested.remove(NewCheckUpdateTask.PERMISSION_DOWNLOAD_COMPLETE);
        self.requestedPermissions = requested.toArray(new String[0]);
        ActivityController<CleanMainActivity> screen = Robolectric.buildActivity(CleanMainActivity.class).setup();
        File file = TestSupport.writeFile(new File(app.getCacheDir(), "any.apk"), APK.length);
        app.sendBroadcast(new Intent(NewCheckUpdateTask.ACTION_DOWNLOAD_COMPLETE)
                .putExtra("path", file.getAbsolutePath()).putExtra("method", NewCheckUpdateTask.METHOD_MANUALLY_UPDATE));
        // One pass of the main looper delivers the broadcast, and no installer activity may
        // follow.
        TestSupport.runQuietly();
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.pause().stop().destroy();
    }

    @Test
    public void updateAnswersDecideWhetherAnUpgradeIsOffered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewCheckUpdateTask task = NewCheckUpdateTask.getInstance(activity);

        // Version 1 is not newer. This is the only call with the first flag set, and the test
        // expects the "已是最新版本" toast from it.
        server.updateAnswer = answer(1);
        task.checkUpdate(activity, true, true, false);
        TestSupport.runUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10);

        // For a body that is not JSON, the test waits until the server has counted this second
        // check, gives the looper one more second, and expects no dialog.
        server.updateAnswer = "<html>not json</html>";
        task.checkUpdate(activity, false, true, false);
        TestSupport.runUntil(() -> server.updateChecks == 2, 10);
        TestSupport.run(1000);
        assertNull(ShadowDialog.getLatestDialog());

        server.updateAnswer = answer(2);
        task.checkUpdate(activity, false, true, false);
        TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10);
        // Cancelling the offer of version 2 stores 2 as the version to ignore.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upg_layout_b_cancel).performClick();
        assertEquals(2, Config.getIgnoreVersion(activity));

        // Clearing the recorded dialogs makes getLatestDialog null again. The null check after the
        // fourth server hit then shows that the ignored version 2 is not offered again.
        ShadowDialog.reset();
        task.checkUpdate(activity, false, true, false);
        TestSupport.runUntil(() -> server.updateChecks == 4, 10);
        TestSupport.run(1000);
        assertNull(ShadowDialog.getLatestDialog());

        // Version 3 is newer than the ignored 2, so a dialog is expected again.
        server.updateAnswer = answer(3);
        task.checkUpdate(activity, false, true, false);
        TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10);
    }

    @Test
    public void wifiConnectionDownloadsANewerReleaseSilentlyThenAnnouncesIt() throws Exception {
        signDownloadLikeTheApp();
        server.updateAnswer = answer(2);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        Robolectric.buildService(AppServices.class).create();

        // The service was created with a wifi connection that has an SSID. This broadcast,
        // carrying a connected wifi NetworkInfo, is what starts the silent check and download.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        // Success means notification 10086 showing the update layout, the file matching APK, and
        // the upload time set above zero.
        TestSupport.runUntil(() -> notification(10086) != null
                && notification(10086).contentView.getLayoutId() == R.layout.notification_update_push, 20);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertTrue(AppSettingConfig.getUploadTime(app) > 0);

        // a second connection within 8 hours asks nothing
        app.sendBroadcast(connected);
        // Half a second of looper and background time passes, and the server's count must still be
        // one, so only the first connection reached it.
        TestSupport.run(500);
        assertEquals(1, server.updateChecks);
    }
}
