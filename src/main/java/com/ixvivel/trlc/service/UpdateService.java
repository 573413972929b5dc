/*
 * Downloads an update APK inside a started service and shows its progress in one notification.
 * onStartCommand reads the target file, the expected size and the URL from the extras, then hands
 * the download to OkHttpUtils with callBack. callBack rewrites the same notification with the
 * percent, then with an install prompt or a failure line. onAfter stops the service. The apk field
 * also serves as a busy flag for the life of the instance.
 */
package com.ixvivel.trlc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 下载新版本: downloads "requestUrl" to "savePath" + "saveName" with its progress in a
 * notification, then offers to install the APK, and stops.
 */
public class UpdateService extends Service {
    /**
     * Every notify reuses this id, so each update replaces the single notification instead of
     * stacking new ones.
     */
    private static final int NOTIFY_ID = 100;
    private NotificationManager manager;
    private File apk;
    private int apkSize;
    /**
     * -1 means no percent has been shown yet, so the first progress callback always posts, even at
     * 0.
     */
    private int lastPercent = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and so is a start while a download is running (apk already
        // set). apk is never cleared, so one instance downloads at most once.
        if (intent == null || apk != null) {
            return START_NOT_STICKY;
        }
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O every notification needs an existing channel. The id "update" must
            // match the one used in builder(). IMPORTANCE_LOW shows the notification without
            // sound.
            manager.createNotificationChannel(new NotificationChannel("update", "升级", NotificationManager.IMPORTANCE_LOW));
        }
        apk = new File(intent.getStringExtra("savePath"), intent.getStringExtra("saveName"));
        // This is the fallback total used when the response reports no length.
        apkSize = intent.getIntExtra("apkSize", 0);
        notify(builder().setContentText("正在下载 0%").setProgress(100, 0, false).setOngoing(true));
        OkHttpUtils.download(intent.getStringExtra("requestUrl"), apk, 0, callBack);
        return START_NOT_STICKY;
    }

    private Notification.Builder builder() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "update") : new Notification.Builder(this);
        return builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("新版本下载");
    }

    private void notify(Notification.Builder builder) {
        manager.notify(NOTIFY_ID, builder.build());
    }

    private final CallBackListener callBack = new CallBackListener() {

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
            // Example: totalSize -1, apkSize 10,000,000 and 2,500,000 bytes read gives 25. With
            // both totals unknown, the bar stays at 0.
            long total = totalSize > 0 ? totalSize : apkSize;
            int percent = total > 0 ? (int) (currentSize * 100 / total) : 0;
            // The notification is reposted only when the whole percent changes, so there are at
            // most about 101 updates instead of one per chunk.
            if (percent != lastPercent) {
                lastPercent = percent;
                UpdateService.this.notify(builder().setContentText("正在下载 " + percent + "%")
                        .setProgress(100, percent, false).setOngoing(true));
            }
        }

        @Override
        public void onSuccess(String response, String url, boolean isFromCache, int id) {
            // A FileProvider content URI with a read grant is used because a file URI of app
            // storage cannot be passed to another app on newer Android. The authority must match
            // the provider the app declares. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
            // from a service.
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", apk),
                            "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Tapping reopens the installer if the one started below is dismissed. FLAG_IMMUTABLE
            // is required for PendingIntents from Android 12 on.
            UpdateService.this.notify(builder().setContentText("下载完成，点击安装").setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(UpdateService.this, 0, install,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
            startActivity(install);
        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, String url, boolean isFromCache, int id) {
            UpdateService.this.notify(builder().setContentText("下载失败，请稍后重试").setAutoCancel(true));
            ToastUtil.showToastShort(UpdateService.this, "下载失败，请稍后重试");
        }

        @Override
        public void onAfter(String response, Call call, Response resp, Exception e, int id) {
            // This is the only place the service stops itself.
            stopSelf();
        }

        @Override
        public void onBefore(BaseRequest request, int id) {
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
        }

        @Override
        public boolean disableListener() {
            return false;
        }
    };
}
