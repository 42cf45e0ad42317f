/*
 * Starts a file download on a background thread and shows its progress in a status-bar
 * notification with a progress bar. download() asks the shared SimpleDownloader for a Handler and
 * wraps the caller's listener so that every callback is still forwarded. The wrapper's progress
 * callbacks post or refresh the notification, and its end callbacks remove it. Each accepted
 * download gets its own notification id from a counter, so several downloads can appear side by
 * side. The single instance holds that counter, the fixed timestamp and the intent attached to
 * every notification.
 */
package com.ralladex.jixiaomi.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.net.TaskUtilNet;
import com.ralladex.jixiaomi.receiver.NullReceiver;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Title ：下载文件<br>
 * Description：启动通知<br>
 */
public class NotifyDownload{
	
	private static final int BASE_INTEGER = 10000;

	/**
	 * Set once in the constructor and passed as the time of every notification, so each refresh
	 * reuses the same value.
	 */
	private long TIMESTAMP_FIXED = 0;//通知栏更新使用
	
	private static NotifyDownload notifyDownload;
	
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	
	private Intent nullIntent;

	/**
	 * The first call builds the instance from the application context; later calls ignore their
	 * context argument.
	 */
	public static synchronized NotifyDownload getInstance(Context context){
		if(notifyDownload==null){
			notifyDownload = new NotifyDownload(context.getApplicationContext());
		}
		return notifyDownload;
	}
	
	private NotifyDownload(Context context) {
		TIMESTAMP_FIXED = System.currentTimeMillis();
		nullIntent = new Intent(context, NullReceiver.class);
	}
	
	/**
	 * 功能：下载文件，如果文件存在就删除由外层的业务保证<br>
	 * @param context 上下文<br>
	 * @param title 通知栏上面的提示栏文字<br>
	 * @param filePath 存放路径<br>
	 * @param downloadUrl 下载链接<br>
	 * @param downloadLinster 该对象支持下载进度监听<br>
	 */
	public boolean download(Context context,final String title,final String filePath,final String downloadUrl,final TaskUtilNet.DownloadLinster downloadLinster){
		final Context appContext = context.getApplicationContext();
		SimpleDownloader simpleDownloader = SimpleDownloader.getInstance();
		boolean isDoing = simpleDownloader.isDownloadIng(downloadUrl);
		boolean flag = false;
		if(!isDoing){
			
			// The first accepted download gets 10001 and the next gets 10002; the id serves as
			// both the notification id and the PendingIntent request code.
			final int id = atomicInteger.incrementAndGet() + BASE_INTEGER;
			
			TaskUtilNet.DownloadLinster newDownloadLinster = new TaskUtilNet.DownloadLinster() {
				
				private int i = 0;
				
				@Override
				public void begin() {
					downloadLinster.begin();
				}

				@Override
				public void download(long completedSize, long totalSize) {
					// Refreshes only when completedSize passes i times 20 KB, then raises i by
					// one. For calls at 1000, 15000 and 25000 bytes, it refreshes at 1000 (i
					// becomes 1) and at 25000 (i becomes 2), but not at 15000.
					if (completedSize > 20 * 1024 * i) {
						++i;
						int progress = 0;
						// Progress stays 0 while the total is zero or unknown; with 512000 of
						// 1024000 bytes it is 50.
						if (completedSize > 0 && totalSize > 0) {
							progress = (int) ((completedSize) / (float) totalSize * 100);
						}
						createCustomNotification(appContext, "正在下载" + title + ",请稍等", progress,id,nullIntent);
					}
					downloadLinster.download(completedSize, totalSize);
				}

				@Override
				public void aberrant(int responseCode) {
					downloadLinster.aberrant(responseCode);
					// The caller is told first, then this download's notification is removed.
					delUploadNotification(appContext,id);
				}

				@Override
				public void finish(String path) {
					downloadLinster.finish(path);
					delUploadNotification(appContext,id);
				}
			};
			
			SimpleDownloader.Handler handler = simpleDownloader.applicationDownload(filePath, downloadUrl, newDownloadLinster);
			// False means the URL is already being fetched or the path or URL was empty; then
			// nothing starts and download returns false.
			if(handler.isOperation()){
				new Thread(){
					@Override
					public void run() {
						handler.beginDownload();
					}
				}.start();
			}
			flag = handler.isOperation();
		}
		return flag;
	}
	
	/**
	 * 功能：创建自定义通知栏视图<br>
	 * @param context 上下文<br>
	 * @param tipTitle 提示图标和文字<br>
	 * @param percentage 百分比<br>
	 * @param id 唯一标记<br>
	 * @param intent 点击后通知<br>
	 */
	@SuppressWarnings("deprecation")
	private void createCustomNotification(final Context context,final String tipTitle,final int percentage,final int id,final Intent intent){
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = R.drawable.ic_launcher;
		Notification notification = new Notification(icon, tipTitle, TIMESTAMP_FIXED);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download_push);
        contentView.setTextViewText(R.id.text_tip,tipTitle);
        contentView.setTextViewText(R.id.text_percentage,percentage+"%");
        contentView.setProgressBar(R.id.progress_download, 100, percentage, false);
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动取消
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}
	
	/**
	 * 功能：删除自定义通知栏视图<br>
	 * @param id 唯一标记<br>
	 */
	private void delUploadNotification(Context context,int id){
		NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		nm.cancel(id);
	}
}
