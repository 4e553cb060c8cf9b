/*
 * Starts an APK download through DownloadHelper and registers a receiver for DownloadManager
 * completion broadcasts. When the broadcast for this download's id arrives, it unregisters itself
 * and, if the download succeeded, opens the system installer on the downloaded Uri.
 */
package com.bratelio.cashier.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * 下载新版本APK（系统DownloadManager，通知栏显示进度），下载成功后调起安装
 */
public class ApkDownloader {

    public static void download(Activity activity, String url, String appName) {
        // The receiver is registered on the application context, so it is not tied to the
        // activity's lifetime.
        Context context = activity.getApplicationContext();
        DownloadHelper helper = DownloadHelper.getInstance(context);
        // This id is the only link between the broadcast and this download.
        long id = helper.enqueueDownload(url, appName, "正在下载新版本");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Other downloads of the app finish with their own ids and are ignored here.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != id) {
                    return;
                }
                // Unregistering before the status check means failed downloads also remove the
                // receiver.
                ctx.unregisterReceiver(this);
                if (helper.getDownloadStatus(id) != DownloadManager.STATUS_SUCCESSFUL) {
                    LogUtils.logError("下载失败：" + url);
                    return;
                }
                install(ctx, helper.getDownloadUri(id));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * The content Uri from DownloadManager is granted to the installer for reading, so no
     * FileProvider is needed.
     */
    private static void install(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the install is started from a receiver context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
