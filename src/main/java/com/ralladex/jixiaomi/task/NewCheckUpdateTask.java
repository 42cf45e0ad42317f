/*
 * Checks a server for a newer build of this app and, when there is one, offers or starts its
 * download and announces the finished APK. checkUpdate posts an encrypted device request on a
 * worker thread and hands the reply to onPostExecute on the main thread, which compares versions
 * and either shows showUpgradeDialog or calls beginDown directly. beginDown downloads on another
 * thread, shows progress notifications unless in auto mode, checks the APK's signature against the
 * installed app, then broadcasts ACTION_DOWNLOAD_COMPLETE and posts an install notification. One
 * shared instance keeps a flag so only one check runs at a time.
 */
package com.ralladex.jixiaomi.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.config.Config;
import com.ralladex.jixiaomi.config.ConstantsApp;
import com.ralladex.jixiaomi.net.TaskUtilDevice;
import com.ralladex.jixiaomi.net.TaskUtilNet;
import com.ralladex.jixiaomi.receiver.NullReceiver;
import com.ralladex.jixiaomi.util.DeviceUtil;
import com.ralladex.jixiaomi.util.InfoTools;
import com.ralladex.jixiaomi.util.MyCipher;
import com.ralladex.jixiaomi.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class NewCheckUpdateTask {
	public static final String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";
	/** Only apps signed like this one may send or receive ACTION_DOWNLOAD_COMPLETE. */
	public static final String PERMISSION_DOWNLOAD_COMPLETE = "com.ralladex.jixiaomi.permission.DOWNLOAD_COMPLETE";
	public static final String METHOD_AUTO_UPDATE = "auto";
	public static final String METHOD_MANUALLY_UPDATE = "manually";
	/**
	 * Brings the server reply back to the main thread, where the toasts and the dialog are made.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static NewCheckUpdateTask task;
	/**
	 * Fixed at construction and used as the time of every notification, so repeated progress
	 * updates keep one timestamp.
	 */
	private long TIMESTAMP_FIXED = 0;
	/**
	 * Set under lock by checkUpdate and cleared without it at the end of the worker; volatile
	 * makes the clear visible to later calls.
	 */
	private volatile boolean isCheckUpdate = false;
	/**
	 * Written by each beginDown and read by the download listener, so the latest call's mode
	 * decides the analytics action and the progress notifications of a running download.
	 */
	private volatile boolean isAutoDownload = false;
	/**
	 * Built once from the context given to the first getInstance call; it is the content intent of
	 * every progress notification.
	 */
	private Intent intent;
	private Object lock = new Object();

	public static synchronized NewCheckUpdateTask getInstance(Context ctx) {
		if (task == null) {
			task = new NewCheckUpdateTask(ctx);
		}
		return task;
	}

	private NewCheckUpdateTask(Context ctx) {
		intent = new Intent(ctx, NullReceiver.class);
		TIMESTAMP_FIXED = System.currentTimeMillis();
	}

	public void checkUpdate(final Context context, final boolean checkTip, final boolean topTipDialog, final boolean autoDownload) {
		if (checkTip) {
			Toast.makeText(context, "检查更新中", Toast.LENGTH_SHORT).show();
		}
		boolean willCheckUpdate = false;
		// Test and set happen together under the lock, so two callers cannot both start a request.
		synchronized (lock) {
			if (!isCheckUpdate) {
				isCheckUpdate = true;
				willCheckUpdate = true;
			}
		}
		// A call made while a check is running only shows the toast, if asked, and returns.
		if (willCheckUpdate) {
			new Thread() {
				@Override
				public void run() {
					String response = null;
					try {
						HashMap<String, String> header = new HashMap<String, String>();
						JSONObject jsonObject = new JSONObject();

						jsonObject.put("cpId", DeviceUtil.getMetaData(context, "CPID"));
						jsonObject.put("imei", TaskUtilDevice.getDeviceId(context));
						// The JSON holding cpId and imei is encrypted with MyCipher under a fixed
						// key and sent as the URL-encoded form field a.
						String encrypt = MyCipher.encrypt("YOUR_CIPHER_KEY_", jsonObject.toString());
						encrypt = "a=" + URLEncoder.encode(encrypt, "UTF-8");
						header.put("Content-Type", "application/x-www-form-urlencoded");
						response = TaskUtilNet.postRequest(ConstantsApp.UP_HTTP_URL, header, encrypt);
						Log.w("checkUpdate-response", response + "");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A manual check also posts a failed request, so onPostExecute can say so.
					if (!TextUtils.isEmpty(response) || checkTip) {
						final String tempResponse = response;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								onPostExecute(context, tempResponse, checkTip, topTipDialog, autoDownload);
							}
						});
					}
					// Cleared after the post, so a new check can start before onPostExecute has
					// run.
					isCheckUpdate = false;
				}
			}.start();
		}
	}

	/**
	 * Runs on the main thread. A missing key, a non-numeric versionName or any other exception is
	 * caught and shows nothing.
	 */
	private void onPostExecute(final Context context, String response, boolean checkTip, boolean topTipDialog, final boolean autodownload) {
		try {
			if (TextUtils.isEmpty(response)) {
				if (checkTip) {
					Toast.makeText(context, "检查更新失败，请检查你的网络...", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			JSONObject jsonObject = new JSONObject(response);
			// Only code 200 with a non-empty apkUrl goes further; other replies are dropped
			// without a toast.
			int code = jsonObject.getInt("code");

			if (code == 200) {
				String versionName = jsonObject.getString("versionName");
				String updateinfo = jsonObject.getString("updateInfo");
				final String apkUrl = jsonObject.getString("apkUrl");

				if (!TextUtils.isEmpty(apkUrl)) {
					// versionName carries the version code as a number: a reply of 25 against an
					// installed code of 24 leads on, while 24 gives the up-to-date toast.
					final int versionCode = Integer.parseInt(versionName);
					final int currentVersionCode = InfoTools.getVerCode(context);
					int ignoreVersion = Config.getIgnoreVersion(context);
					if (versionCode > currentVersionCode) {
						// A version the user chose to ignore is skipped silently, even on a manual
						// check.
						if (ignoreVersion != versionCode) {
							// Without the dialog the download starts at once, using notification
							// id 10086 as the dialog path does.
							if (!topTipDialog) {
								beginDown(context, 10086, apkUrl, context.getString(R.string.app_name), DeviceUtil.getPackageName(context), versionCode, autodownload);
							} else {
								if (TextUtils.isEmpty(updateinfo)) {
									updateinfo = "亲,有新版本可以更新";
								}
								showUpgradeDialog(context, updateinfo, apkUrl, versionCode, autodownload);
							}

						}
					} else {
						if (checkTip) {
							Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpgradeDialog(final Context context, String UpgradeDes, final String apkUrl, final int version, final boolean autoDownload) {
		final CustomDialog dialog = new CustomDialog(context, R.style.common_dialog);
		View view = View.inflate(context, R.layout.dialog_upg_layout, null);

		TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
		tv_title.setText("升级提示");

		TextView tv_content = (TextView) view.findViewById(R.id.dialog_upg_layout_tv_description);

		view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button b_cancel = (Button) view.findViewById(R.id.dialog_upg_layout_b_cancel);
		b_cancel.setText("忽略此版");
		b_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Config.setIgnoreVersion(context, version);
				dialog.dismiss();
			}
		});
		String buttonText = "立即更新";
		// Named the same way as in beginDown, so both must change together; when this version's
		// APK is already on disk, the button offers an update with no data use and ignoring is
		// hidden.
		String fileName = DeviceUtil.encMD5(DeviceUtil.getPackageName(context) + version) + ".apk";
		String downloadPath = getDownloadPath(fileName);
		if (!TextUtils.isEmpty(downloadPath)) {
			File file = new File(downloadPath);
			if (file.isFile()) {
				buttonText = "免流量更新";
				b_cancel.setVisibility(View.GONE);
			}
		}
		tv_content.setText(UpgradeDes);
		Button b_space = (Button) view.findViewById(R.id.dialog_upg_layout_b_space);
		b_space.setText(buttonText);
		b_space.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				beginDown(context, 10086, apkUrl, context.getString(R.string.app_name), DeviceUtil.getPackageName(context), version, autoDownload);
				dialog.dismiss();
			}
		});

		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Returns null for an empty name, otherwise the path TaskUtilNet builds for it.
	 */
	private String getDownloadPath(String fileName) {
		String savePath = null;

		if (TextUtils.isEmpty(fileName)) {
			return savePath;
		}
		savePath = TaskUtilNet.createUrlWithFilePath(fileName);

		return savePath;
	}

	private void beginDown(Context context, final int AppId, final String _Apkurl, final String _DownName, final String PackageName, final int versionCode, final boolean autoDownload) {
		isAutoDownload = autoDownload;
		try {
			final Context appContext = context.getApplicationContext();
			final SimpleDownloader simpleDownloader = SimpleDownloader.getInstance();
			// A download already running for the same URL is not started again.
			boolean isDownload = simpleDownloader.isDownloadIng(_Apkurl);
			if (!isDownload) {
				new Thread() {

					@Override
					public void run() {
						try {
							// Same name scheme as in showUpgradeDialog, so a file already saved
							// for this version is found under the same name.
							String fileName = DeviceUtil.encMD5(PackageName + versionCode) + ".apk";

							SimpleDownloader.Handler handler = simpleDownloader.applicationDownload(fileName, _Apkurl, new TaskUtilNet.DownloadLinster() {
								// Counts the 100 KB steps already shown, throttling notification
								// updates.
								private int i = 0;

								public void begin() {
									HashMap<String, String> map = new HashMap<String, String>();
									if (!isAutoDownload) {
										map.put("action", "user");
									} else {
										map.put("action", "wifiAuto");
									}
									MobclickAgent.onEvent(appContext, "hx_1006", map);
									if (!autoDownload) {
										createCustomNotification(appContext, "正在下载更新" + appContext.getResources().getString(R.string.app_name), 0, AppId, intent);
									}
								}

								public void download(long current, long total) {
									if (total > 0 && current > 0) {
										// Updates when current passes i times 102400 bytes; i
										// starts at 0, so the first data shows at once. With total
										// 1000000 and i at 2, current 204900 exceeds 204800, i
										// becomes 3 and per is 20.
										if (current > (i * 100 * 1024)) {
											i++;
											// In auto mode each step cancels the notification
											// instead of drawing it.
											if (!isAutoDownload) {
												int per = 0;
												if (current > 0 && total > 0) {
													per = (int) (current * 1.0f / total * 100);
												}
												createCustomNotification(appContext, "正在下载更新" + appContext.getResources().getString(R.string.app_name), per, AppId, intent);
											} else {
												delUploadNotification(appContext, AppId);
											}
										}
									}
								}

								public void aberrant(int code) {
									// Both failure and completion remove the progress
									// notification; the install notification may take its place
									// afterwards.
									delUploadNotification(appContext, AppId);
								}

								public void finish(String savePath) {
									delUploadNotification(appContext, AppId);

								}
							});

							if (handler.isOperation()) {
								String downloadPath = handler.beginDownload();
								// Only an APK whose package name and signature set match the
								// installed app is announced or offered.
								if (!TextUtils.isEmpty(downloadPath) && isSignedLikeInstalledApp(appContext, downloadPath)) {
									Intent intent = new Intent();
									intent.setAction(ACTION_DOWNLOAD_COMPLETE);
									intent.putExtra("path", downloadPath);
									intent.putExtra("method", isAutoDownload ? METHOD_AUTO_UPDATE : METHOD_MANUALLY_UPDATE);
									appContext.sendBroadcast(intent, PERMISSION_DOWNLOAD_COMPLETE);
									File file = new File(downloadPath);
									if (file.exists()) {
										// Tapping the notification opens the APK under the package
										// archive type through a file URI.
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
										SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a HH:mm");
										// English AM and PM markers are replaced with Chinese
										// ones.
										String time = simpleDateFormat.format(new Date()).replace("AM", "上午").replace("PM", "下午");
										// Uses the same id as the progress notification, so it
										// replaces any that is still shown.
										createCustomNotification(appContext, "零流量更新机小秘", appContext.getResources().getString(R.string.app_name) + "有新版本啦", 100, AppId, time, i);

									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reposting with the same appID replaces the previous progress notification, and
	 * FLAG_UPDATE_CURRENT refreshes the PendingIntent sharing that request code; per is drawn
	 * against a maximum of 100.
	 */
	private void createCustomNotification(Context context, String title, int per, int appID, Intent intent) {
		final PendingIntent contentIntent = PendingIntent.getActivity(context, appID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notification = new Notification(R.drawable.ic_launcher, title, TIMESTAMP_FIXED);

		final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download_push);
		contentView.setTextViewText(R.id.text_tip, title);
		contentView.setTextViewText(R.id.text_percentage, per + "%");
		contentView.setProgressBar(R.id.progress_download, 100, per, false);
		notification.contentView = contentView;

		notification.contentIntent = contentIntent;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(appID, notification);
	}

	private void createCustomNotification(Context context, String title, CharSequence content, int per, int appID, String time, Intent intent) {
		final PendingIntent contentIntent = PendingIntent.getActivity(context, appID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notification = new Notification(R.drawable.ic_launcher, title, TIMESTAMP_FIXED);

		final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_update_push);
		contentView.setTextViewText(R.id.text_find_cache_tip, content);
		contentView.setTextViewText(R.id.text_tip, title);
		contentView.setTextViewText(R.id.text_time, time);
		notification.contentView = contentView;

		notification.contentIntent = contentIntent;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(appID, notification);
	}

	/**
	 * Returns false on any exception, on a package name other than this app's, or when either
	 * signature array is null or empty; arrays are compared as sets, so their order does not
	 * matter.
	 */
	private boolean isSignedLikeInstalledApp(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void delUploadNotification(Context context, int index) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(index);
	}

}
