/*
 * Static helpers that read device, screen and network facts through Android system services and
 * return them as strings, numbers or flags. Many methods catch any exception, print its stack
 * trace and return a fallback such as null, "", 1.5f or -1 instead of throwing. The only shared
 * state is the cached WebView user agent, filled by the first call to getWebkitUserAgent.
 * getDeviceInfo combines one device identifier with screen size and model, and isRoot relies on
 * getPackageInfo returning null for packages that are not installed.
 */
package com.ralladex.jixiaomi.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 设备
 *
 */
public class TaskUtilDevice {

    /**
     * webkit ua
     */
    private static String strWebkitUserAgent = null;

    /** 获取默认ua */
    public static String getDefaultUserAgent() {
        String strUserAgent;
        try {
            // The system property holds the runtime's default HTTP user agent; the string built
            // below is used only when it is empty or reading it throws.
            strUserAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(strUserAgent)) {
                return strUserAgent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: with release "4.4", model "M" and build id "B" the result is "Dalvik/1.6.0
        // (Linux; U; Android 4.4; M Build/B)".
        StringBuffer sb = new StringBuffer();
        sb.append("Dalvik/1.6.0 (Linux; U; Android ");
        sb.append(Build.VERSION.RELEASE);
        sb.append("; ");
        sb.append(Build.MODEL);
        sb.append(" Build/");
        sb.append(Build.ID);
        sb.append(")");

        strUserAgent = sb.toString();
        return strUserAgent;
    }

    /** 获取浏览器默认ua */
    public static String getDefaultWebkitUserAgent() {
        // Built only from Build fields and the default locale (its toString, e.g. "en_US") plus
        // fixed WebKit version text, so it never creates a WebView and cannot fail the way
        // getWebkitUserAgent can.
        StringBuffer sb = new StringBuffer();
        sb.append("Mozilla/5.0 (Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ");
        sb.append(Locale.getDefault().toString()).append("; ");
        sb.append(Build.MODEL).append(" Build/").append(Build.ID).append(") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

        return sb.toString();
    }

    /** 获取浏览器UA */
    public static String getWebkitUserAgent(Context context) {
        // TextUtils.isEmpty covers both null and "", so if the WebView reports an empty agent the
        // next call tries again instead of keeping it.
        if (TextUtils.isEmpty(strWebkitUserAgent)) {
            WebView localWebView = null;
            boolean preparedLooper = false;
            try {
                // A thread that already has a Looper, as the main thread always does, keeps it.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                    preparedLooper = true;
                }
                // Creating a WebView needs a Looper on the current thread, which is why one is
                // prepared above when missing.
                localWebView = new WebView(context);
                strWebkitUserAgent = localWebView.getSettings().getUserAgentString();
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the fallback string is cached, so later calls return it without
                // trying the WebView again.
                strWebkitUserAgent = getDefaultWebkitUserAgent();
            } finally {
                if (localWebView != null) {
                    // The WebView exists only to read its settings, so it is destroyed whether or
                    // not reading succeeded.
                    localWebView.destroy();
                }
                if (preparedLooper) {
                    // Only a Looper that this call prepared is quit, so a caller's own Looper is
                    // left running.
                    Looper.myLooper().quit();
                }
            }
        }
        return strWebkitUserAgent;
    }

    /**
     * Returns one identifier, then screen size, then model, joined with no separators; the
     * identifier is the MAC if non-empty, else the IMEI, else the Android ID. Example: no MAC,
     * IMEI "123", a 1080x1920 screen and model "M" give "1231080x1920M".
     */
    public static String getDeviceInfo(Context context) {
        String strMac = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo localWifiInfo = (wifi == null ? null : wifi.getConnectionInfo());
        if (localWifiInfo != null) {
            strMac = localWifiInfo.getMacAddress();
        }
        // From Android 6 every device reports the same placeholder MAC, which identifies nothing.
        if (strMac == null || "02:00:00:00:00:00".equals(strMac)) {
            strMac = "";
        }

        String strImei = "";
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTm != null) {
            try {
                // getDeviceId can throw, for example without phone-state permission; the catch
                // leaves strImei at "" so the Android ID fallback still applies.
                strImei = mTm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strImei == null) {
                strImei = "";
            }
        }

        String strSecureId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (strSecureId == null) {
            strSecureId = "";
        }

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager localWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        // Width and height follow the current orientation here, unlike getScreenResolution, which
        // orders them by size.
        String strScreenSize = localDisplayMetrics.widthPixels + "x" + localDisplayMetrics.heightPixels;
        String strModel = Build.MODEL;

        // The Android ID is the default and is replaced only by a non-empty MAC or IMEI, with MAC
        // checked first.
        String strInfo = strSecureId;
        if (!TextUtils.isEmpty(strMac)) {
            strInfo = strMac;
        } else if (!TextUtils.isEmpty(strImei)) {
            strInfo = strImei;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(strInfo).append(strScreenSize).append(Build.MODEL);
        return sb.toString();
    }

    /** 获取屏幕信息, strFormat为空时返回 "AxB" 格式, 否则按strFormat格式化 */
    public static String getScreenResolution(Context context, String strFormat, boolean bIsBigStart) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // height takes the larger dimension and width the smaller, so with bIsBigStart true the
        // long side always comes first regardless of orientation.
        int height = (dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels);
        int width = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);

        // When bIsBigStart is false the order flips. Example: metrics 1080x1920 give "1920x1080"
        // for true and "1080x1920" for false.
        if (!bIsBigStart) {
            height = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);
            width = (dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels);
        }

        // Only null selects the "AxB" form; any other strFormat receives height then width as two
        // Integer arguments, e.g. "%d*%d" gives "1920*1080".
        String screenResolution = strFormat == null ? height + "x" + width
                : String.format(strFormat, Integer.valueOf(height), Integer.valueOf(width));
        return screenResolution;
    }

    /** 屏幕密度 (通过WindowManager获取) */
    public static float getDensityByWindowManager(Context context) {
        // 1.5f is returned only if reading the display metrics throws.
        float density = 1.5f;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            density = dm.density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    /** 屏幕密度 (通过Resources获取) */
    public static float getDensityByResources(Context context) {
        float density = 1.5f;
        try {
            // Same 1.5f fallback as getDensityByWindowManager, but the metrics come from the
            // context's Resources instead of the default display.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    /** imei */
    public static String getIMEI(Context context) {
        // Same value as getDeviceId, including null on failure.
        return getDeviceId(context);
    }

    /** imei */
    public static String getDeviceId(Context context) {
        // Returns null when there is no TelephonyManager or the call throws, so callers must check
        // for null, unlike getDeviceInfo, which turns it into "".
        String strId = null;
        try {
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTm != null) {
                strId = mTm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strId;
    }

    /** androidid */
    public static String getAndroidId(Context context) {
        // null when the lookup throws or the setting has no value.
        String strId = null;
        try {
            strId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strId;
    }

    /** imsi */
    public static String getImsi(Context context) {
        try {
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The subscriber ID is read only when the SIM is ready; a non-ready SIM, an empty ID
            // or any exception, including a null TelephonyManager, yields "".
            if (mTm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String myimsi = mTm.getSubscriberId();
                if (!TextUtils.isEmpty(myimsi)) {
                    return myimsi;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** mac */
    public static String getMac(Context context) {
        String strMac = "";
        try {
            WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws here and is caught, so the method
            // returns "".
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            strMac = localWifiInfo.getMacAddress();
            // Turns a null MAC into ""; the placeholder MAC is not filtered out here, unlike in
            // getDeviceInfo.
            if (TextUtils.isEmpty(strMac)) {
                strMac = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMac;
    }

    /** ip */
    public static String getIp() {
        String ip = "";
        try {
            InetAddress inetAddress = null;
            // Walks interfaces in enumeration order and stops at the first non-loopback address,
            // which may be IPv4 or IPv6.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                boolean isExit= false;
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        isExit = true;
                        break;
                    }
                }
                if (isExit) {
                    break;
                }
            }

            ip = null;
            if (inetAddress != null) {
                ip = inetAddress.getHostAddress();
            }

            // Turns a null or empty host address into ""; a null interface enumeration throws and
            // is also caught as "".
            if (TextUtils.isEmpty(ip))
                ip = "";
        } catch (Exception e) {
            e.printStackTrace();
            ip = "";
        }
        return ip;
    }

    /** root */
    public static boolean isRoot(Context context) {
        boolean isRoot = false;
        File dataf = new File("/data/data/root");
        try {
            ArrayList<String> listPkg = new ArrayList<String>();
            listPkg.add("eu.chainfire.supersu");
            listPkg.add("eu.chainfire.supersu.pro");
            listPkg.add("com.noshufou.android.su");
            listPkg.add("com.miui.uac");
            // Any one of the four listed packages being installed counts as root; getPackageInfo
            // returns null for a package that is absent.
            for (int i = 0; i < listPkg.size(); i++) {
                if (TaskUtilDevice.getPackageInfo(context, listPkg.get(i)) != null) {
                    isRoot = true;
                    break;
                }
            }
            if (!isRoot) {
                // 能在/data/data下创建文件则视为已root
                dataf.createNewFile();
                // exists() is checked rather than createNewFile's result, so a file that was
                // already there also counts as root and is deleted; an IOException from creation
                // is caught and leaves false.
                if (dataf.exists()) {
                    dataf.delete();
                    isRoot = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRoot;
    }

    /** packageinfo */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package that is not installed makes getPackageManager throw NameNotFoundException,
            // which is caught so null is returned; GET_SIGNATURES also loads signing info.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /** isUseWifi */
    public static boolean isUseWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Matches on the lower-cased type name; no active network or any exception gives
            // false.
            if (info != null && "wifi".equals(info.getTypeName().toLowerCase(Locale.getDefault()))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /** isUseWifiOr3G */
    public static boolean isUseWifiOr3G(Context context) {
        boolean mNetWorkState = false;
        try {
            ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            if (info != null) {
                // 判断是/否有网络
                int netType = info.getType();
                int netSubtype = info.getSubtype();
                // Wi-Fi is accepted without checking isConnected, while the mobile branch below
                // uses it.
                if (netType == ConnectivityManager.TYPE_WIFI || "wifi".equals(info.getTypeName().toLowerCase(Locale.getDefault()))) {// 检查网络
                    mNetWorkState = true;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    // Only the four listed subtypes count as 3G and only when not roaming; other
                    // subtypes such as LTE or EDGE leave the result false.
                    if ((netSubtype == TelephonyManager.NETWORK_TYPE_UMTS || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA) && !mTelephony.isNetworkRoaming()) {// 判断是/否为3G, 漫游时不算
                        mNetWorkState = info.isConnected();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mNetWorkState;
    }

    /** 网络类型,TYPE_WIFI 或者 TYPE_MOBILE */
    public static int getNetType(Context context) {
        // Returns -1, no network type, when there is no active network or on failure.
        int netType = -1;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // The value is a ConnectivityManager type constant such as TYPE_WIFI or
                // TYPE_MOBILE; a null ConnectivityManager throws inside the try and also leaves
                // -1.
                netType = networkInfo.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

}
