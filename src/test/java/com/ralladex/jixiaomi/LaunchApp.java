/*
 * Keeps the app running on Robolectric's main looper and acts as the system would on the intents
 * the app issues. launch resolves and starts the first activity, then loops until the time budget
 * ends. Each pass advances the looper, lets worker threads run briefly, starts queued activities
 * of this package and queued services, and prints the visible screen whenever its text changes.
 * start and startService build the component named in an intent by reflection, texts walks a view
 * tree for visible text, and writePng renders the chosen window. The loop carries only the top
 * activity and the last showing dialog.
 */
package com.ralladex.jixiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher does, under Robolectric: the activity that the manifest's
 * launcher intent resolves to, then every activity and service the app starts. Runs for
 * -Dapp.seconds, prints each screen with its visible texts, and writes the last window to
 * target/screen.png. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounts external storage so screens that read or write files behave as on a device with a
        // card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolved through the package manager, so the first activity comes from the manifest and
        // not from a class named here.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        Activity top = start(launcher);

        // Reads the app.seconds property in seconds, defaulting to 15. For example,
        // -Dapp.seconds=30 runs for about 30 seconds of wall time.
        long end = System.currentTimeMillis() + Long.getLong("app.seconds", 15) * 1000;
        String lastScreen = "";
        Dialog lastDialog = null;
        while (System.currentTimeMillis() < end) {
            // Each pass runs 100 ms of main-looper time, and the short sleep lets worker threads
            // post results before the next pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next;
            // Intents for other packages are only printed, because there is no component here to
            // build for them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (isOwn(app, next)) {
                    top = start(next);
                } else {
                    System.out.println("== the app asks the system for " + next);
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog covers the activity, so its window is the one described and later
            // drawn.
            View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : top.getWindow().getDecorView();
            String screen = (window == top.getWindow().getDecorView() ? top.getClass().getSimpleName() : "dialog")
                    + ": " + texts(window);
            // Printing only on change keeps the log to one line per distinct screen.
            if (!screen.equals(lastScreen)) {
                System.out.println("== " + screen);
                lastScreen = screen;
            }
            // Cleared once the dialog closes, so the final picture falls back to the activity.
            lastDialog = dialog != null && dialog.isShowing() ? dialog : null;
        }
        View window = lastDialog != null ? lastDialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        writePng(window, new File("target/screen.png"));
        System.out.println("== last window written to target/screen.png");
    }

    private static boolean isOwn(Application app, Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, post-create, resume and visible. An
        // activity that finishes itself along the way is still returned, and the log marks it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== started " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Runs create, then a single start command with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        System.out.println("== started service " + type.getSimpleName() + " " + intent.getAction());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // An invisible or gone view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void writePng(View view, File file) throws Exception {
        // Bitmap.createBitmap rejects zero sizes, so a window that was never laid out still yields
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
