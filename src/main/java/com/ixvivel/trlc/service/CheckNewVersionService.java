/*
 * Checks for a newer app version once, on creation, by posting a signed request with device
 * details. The callback unwraps the JsonBase envelope and, on code 200, parses its data into a
 * VersionBean. It compares that against the installed version name with compareVersion. When the
 * installed version is older and UpdateService is not already running, it opens
 * UpdateDialogActivity with the bean. The branches of onSuccess and handleNetErr call stopSelf, so
 * the service lives for a single request.
 */
package com.ixvivel.trlc.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.tools.PhoneInfo;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.bean.VersionBean;
import com.ixvivel.trlc.ui.UpdateDialogActivity;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 检查新版本
 */
public class CheckNewVersionService extends Service {
    private final String TAG = "CheckNewVersionService";

    /**
     * Set only on a code-200 response and passed to the dialog as the "version" extra.
     */
    private VersionBean versionBean;

    /**
     * Only onSuccess and handleNetErr act; the progress, before and after hooks are left empty.
     */
    private CallBackListener callBack = new CallBackListener() {

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed,
                               int id) {

        }

        @Override
        public void onSuccess(String response, String url, boolean isFromCache, int id) {
            ZLog.i(TAG, "check version json = " + response);

            JsonBase jsonBase = null;
            try {
                // A response that is not valid JSON ends the service without logging anything.
                jsonBase = JSONObject.parseObject(response, JsonBase.class);
            } catch (JSONException e) {
                stopSelf();
                return;
            }
            try {
                if (jsonBase.getCode() == 200) {
                    // The envelope's data is itself a JSON string, so it is parsed a second time
                    // into the bean.
                    versionBean = JSONObject.parseObject(jsonBase.getData(), VersionBean.class);
                } else {
                    stopSelf();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
                return;
            }
            String versionName = VersionUtil.getCurrentVersionName(getApplicationContext());
            ZLog.d(TAG, "current version name: " + versionName);
            ZLog.d(TAG, "newest version name: " + versionBean.getVersion());
            // The parts compare as numbers, so "2.0.9" against "2.0.10" is older and prompts.
            if (compareVersion(versionName, versionBean.getVersion()) < 0) {
                // 检查UpdateService是否已启动
                ActivityManager activityManager = (ActivityManager) getSystemService(Context
                        .ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for all running services, so an already-started
                // UpdateService is not missed by a count limit.
                List<RunningServiceInfo> runningServices = activityManager
                        .getRunningServices(Integer.MAX_VALUE);
                for (RunningServiceInfo runningServiceInfo : runningServices) {
                    String className = runningServiceInfo.service.getClassName();
                    // The match is by the fully qualified class name string, so it must stay equal
                    // to UpdateService's real name.
                    if ("com.ixvivel.trlc.service.UpdateService".equals(className)) {
                        stopSelf();
                        return;
                    }
                }
                // 版本落后且UpdateService未启动
                Intent intent = new Intent(getApplicationContext(), UpdateDialogActivity.class);
                intent.putExtra("version", versionBean);
                // The activity is started from a Service context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            } else {
                stopSelf();
            }
        }

        @Override
        public void onBefore(BaseRequest request, int id) {

        }

        @Override
        public void handleNetErr(Call call, Response response, Exception e, String url, boolean
                isFromCache, int id) {
            stopSelf();
        }

        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onAfter(String response, Call call, Response resp, Exception e, int id) {

        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long
                networkSpeed, int id) {

        }
    };

    /** Compares dotted versions part by part; a missing part counts as 0. */
    private static int compareVersion(String current, String newest) {
        // split takes a regex, so the dot is escaped. For example, "1.2" against "1.10.0" gives
        // parts 1 and 1 (equal), then "2" against "10", where the lengths 1 and 2 give -1, so the
        // result is older.
        String[] a = current.split("\\."), b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // Parts are numbers without leading zeros, so the longer one is the greater.
            int order = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkNewVersion();
    }

    /**
     * 检查新版本
     */
    private void checkNewVersion() {

        RequestParams params = new RequestParams();
        params.put("app", "trlc");
        try {
            // If PhoneInfo throws, the fields already put stay in params and the request is still
            // sent.
            params.put("model", "" + PhoneInfo.getInstance(this).model);
            params.put("osversion", "" + PhoneInfo.getInstance(this).osVersion);
            params.put("sdkversion", "" + PhoneInfo.getInstance(this).sdkVersion);
        } catch (Exception e) {

        }

        // Signing is applied to the finished parameter set, and its returned object replaces
        // params before posting.
        params = OkHttpUtils.customSignRequestParamsTRLC(params);

        // The id 0 is passed through to the callbacks, which ignore it.
        OkHttpUtils.postCustomFixedParams("https://www.app.example/api/common/check_version", params, 0, callBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLog.d(TAG, "stopCheckVersionService");
    }
}
