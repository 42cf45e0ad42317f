package com.ralladex.jixiaomi;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Background processes for the tests. On the host, ProcessManager (the app's path from API 22) finds
 * no Android process in /proc, so the tests take the app's ActivityManager path by reporting API 21,
 * and this shadow gives each listed process its memory.
 */
@Implements(ActivityManager.class)
public class ProcessShadows extends ShadowActivityManager {

    static final Map<Integer, Integer> PSS_KB = new HashMap<Integer, Integer>();
    /** The packages killed, in order. */
    static final List<String> KILLED = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** When set, measuring a process waits for it, which holds a scan in progress. */
    static volatile CountDownLatch gate;

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws InterruptedException {
        if (gate != null) {
            gate.await();
        }
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS_KB.get(pids[i]);
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        KILLED.add(packageName);
        super.killBackgroundProcesses(packageName);
    }

    /**
     * Lists background processes with their memory in KB, as API 21 does. A process is named by its
     * package, or "package:name" for one of the package's other processes.
     */
    static void runBackground(ActivityManager am, Object... packageAndPssKb) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        PSS_KB.clear();
        KILLED.clear();
        for (int i = 0; i < packageAndPssKb.length; i += 2) {
            String process = (String) packageAndPssKb[i];
            String pkg = process.split(":")[0];
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process, 1000 + i, new String[] {pkg});
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            list.add(info);
            PSS_KB.put(1000 + i, (Integer) packageAndPssKb[i + 1]);
        }
        ((ShadowActivityManager) org.robolectric.shadow.api.Shadow.extract(am)).setProcesses(list);
    }

    static void restoreApiLevel() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        gate = null;
    }
}
