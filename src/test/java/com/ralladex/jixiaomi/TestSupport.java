package com.ralladex.jixiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: running the main looper beside real background threads, fixtures. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * The app keeps process-wide singletons; Robolectric gives each test a new application, so each
     * test starts them anew.
     */
    static void resetSingletons() {
        String[][] fields = {
                {"com.ralladex.jixiaomi.db.DBManager", "dbManager"},
                {"com.mitetro.xlockscreen.db.CMDBHelper", "instance"},
                {"com.mitetro.xlockscreen.cache.CMDBCache", "mapPkgDirs"},
                {"com.mitetro.xlockscreen.cache.CMDBCache", "arrPathQueryBean"},
                {"com.mitetro.xlockscreen.cache.CMDBCache", "mapProcessInclude"},
                {"com.mitetro.xlockscreen.cache.CMDBCache", "mapSDAdv"},
                {"com.ralladex.jixiaomi.task.NewCheckUpdateTask", "task"},
                {"com.ralladex.jixiaomi.task.NotifyDownload", "notifyDownload"},
                {"com.ralladex.jixiaomi.task.CheckCleanCachePushTask", "task"},
                {"com.ralladex.jixiaomi.task.SimpleDownloader", "downloader"},
                {"com.umeng.fb.FeedbackAgent", "defaultConversation"}};
        for (String[] field : fields) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, letting real time pass for background work, until the condition holds. */
    static void runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper and background work for a while. */
    static void run(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs what the main looper has queued now. */
    static void runQuietly() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File writeFile(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Installs a third-party app with a label. */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
