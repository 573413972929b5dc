/*
 * Runs video uploads keyed by file path, one multipart post per UploadManagerBean that arrives in
 * an Intent. onStartCommand either starts a post through OkHttpUtils or cancels the path's call
 * and marks the task paused. Each Upload listener updates its bean, writes it through
 * UploadDBHelper and broadcasts a prefixed action. The calls map is the shared state: it decides
 * when a start is ignored, when an older listener is muted and when the service stops itself.
 */
package com.ixvivel.trlc.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.TRLCApplication;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Uploads a task ("action_start") or stops its upload ("action_pause"), one call per file, saving
 * each step in UploadDBHelper and broadcasting it. Stops itself when nothing is uploading.
 */
public class UpLoadVideoService extends Service {
    /**
     * Receivers must filter on this prefix joined to a suffix such as "UPLOAD_VIDEO_PROGRESS".
     */
    private static final String ACTION = "com.ixvivel.trlc";
    /** The running call of each file path. */
    private final Map<String, Call> calls = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadManagerBean bean = (UploadManagerBean) intent.getSerializableExtra("UploadManagerBean");
        // A start for a path that already has a running call is dropped, so repeated taps do not
        // post the same file twice.
        if ("action_start".equals(intent.getAction()) && !calls.containsKey(bean.getFliePath())) {
            start(bean);
        } else if ("action_pause".equals(intent.getAction())) {
            // The entry is removed before the cancel, so the cancelled Upload no longer counts as
            // the running one.
            Call call = calls.remove(bean.getFliePath());
            if (call != null) {
                call.cancel();
            }
            // The paused status and its broadcast are saved even when no call was running for the
            // path.
            bean.setUploadStatus(2);
            save(bean, "UPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
        }
        // A start has always put its call in the map by this point. So the service only stops here
        // after a pause that leaves nothing running, or after another action while none is
        // running.
        if (calls.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void start(UploadManagerBean bean) {
        RequestParams params = new RequestParams();
        params.put("uid", bean.getUid());
        params.put("title", bean.getTitle());
        params.put("tag", bean.getTag());
        params.put("md5", bean.getMd5());
        OkHttpUtils.customSignRequestParamsTRLC(params);
        params.put("video", new File(bean.getFliePath()));
        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            params.put("cover", new File(Uri.parse(bean.getImgUrl()).getPath()));
        }
        Upload upload = new Upload(bean);
        // The call handle is stored both on the listener and in the map. disableListener compares
        // the two, so a later start for the same path replaces this entry and mutes this listener.
        upload.call = OkHttpUtils.postCustomFixedParams(((TRLCApplication) getApplication()).urls.getVideoUpload(),
                params, 0, upload);
        calls.put(bean.getFliePath(), upload.call);
    }

    /** Saves the task and tells the screens, with "path" and "percent". */
    private void save(UploadManagerBean bean, String action) {
        UploadDBHelper.getInstance(this).updateUploadTask(bean);
        sendBroadcast(new Intent(ACTION + action).setPackage(getPackageName())
                .putExtra("path", bean.getFliePath()).putExtra("percent", bean.getPercent()));
    }

    /** One file's upload; it reports nothing once its call is no longer the running one. */
    private class Upload implements CallBackListener {
        private final UploadManagerBean bean;
        private Call call;

        Upload(UploadManagerBean bean) {
            this.bean = bean;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
            // The cast truncates: a progress of 0.374 is saved as 37.
            bean.setPercent((int) (progress * 100));
            save(bean, "UPLOAD_VIDEO_PROGRESS");
        }

        @Override
        public void onSuccess(String response, String url, boolean isFromCache, int id) {
            try {
                JsonBase reply = JSONObject.parseObject(response, JsonBase.class);
                // Only code 200 counts as success. Any other code, or a reply that fails to parse,
                // falls through to fail().
                if (reply.getCode() == 200) {
                    bean.setDetailsUrl(JSONObject.parseObject(reply.getData()).getString("details_url"));
                    bean.setUploadStatus(4);
                    bean.setPercent(100);
                    save(bean, "UPLOAD_VIDEO_SUCCESS");
                    return;
                }
            } catch (RuntimeException e) {
                // not a reply: a failure
            }
            fail();
        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, String url, boolean isFromCache, int id) {
            fail();
        }

        private void fail() {
            bean.setUploadStatus(3);
            save(bean, "UPLOAD_VIDEO_ERR");
        }

        @Override
        public void onAfter(String response, Call call, Response resp, Exception e, int id) {
            // The path's entry is removed whatever the outcome, then the service stops if this was
            // the last running upload.
            calls.remove(bean.getFliePath());
            if (calls.isEmpty()) {
                stopSelf();
            }
        }

        @Override
        public boolean disableListener() {
            return calls.get(bean.getFliePath()) != call;
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
        }

        @Override
        public void onBefore(BaseRequest request, int id) {
        }
    }
}
