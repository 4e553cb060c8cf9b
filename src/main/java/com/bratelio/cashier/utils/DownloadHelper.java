/*
 * Wraps the system DownloadManager for downloading package-archive files. enqueueDownload starts a
 * download into the app's external Downloads folder and records the file's full path in
 * preferences. The id it returns is what getDownloadStatus and getDownloadUri take later. One
 * lazily created instance holds the manager and the application context.
 */
package com.bratelio.cashier.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

class DownloadHelper {
    /**
     * Built from the first caller's context. Context arguments on later calls are ignored.
     */
    private static DownloadHelper instance;
    private DownloadManager downloadManager;
    private Context context;

    private DownloadHelper(Context context){
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The static instance holds the application context rather than the passed one, so it does
        // not keep an Activity alive.
        this.context = context.getApplicationContext();
    }
    public static DownloadHelper getInstance(Context context){
        if(instance ==null){
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    public DownloadManager getDownloadManager(){
        return downloadManager;
    }

    /**
     * 获取下载状态
     * @param id
     * @return
     */
    public int getDownloadStatus(long id) {
        // Returns -1 when the query gives no cursor or no row for the id. Otherwise it returns the
        // row's DownloadManager STATUS_ value. The cursor is closed in every case.
        int columnValue = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    columnValue = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            }finally {
                cursor.close();
            }
        }
        return columnValue;
    }

    /**
     * 获取下载uri
     * @param id
     * @return
     */
    public Uri getDownloadUri(long id){
        return downloadManager.getUriForDownloadedFile(id);
    }

    /**
     * 进行下载
     */
    public long enqueueDownload(String url, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name carries today's compact date, so every request on the same day asks for the
        // same file name.
        String downFileName="TianQueCashier"+ DateUtils.getCompactDate()+".apk";
        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS, downFileName);
        // The stored path is built from the same Downloads folder and file name as the request
        // destination, and is written before the download is enqueued.
        PreferenceUtils.putToFile(context, "downloadName", "downloadPath", context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator+downFileName);
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        // This id is the key for later status and URI lookups.
        long id = downloadManager.enqueue(request);
        return id;
    }
}
