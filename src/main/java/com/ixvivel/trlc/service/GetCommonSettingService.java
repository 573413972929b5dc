/*
 * Loads shared settings into TRLCApplication. On each start it first restores the last saved
 * settings JSON from shared preferences, so commonSettingBean is available before the network
 * answers or when the request fails. It then posts a signed request, and a code-200 reply
 * overwrites both the in-memory bean and the saved copy. app.urls is created the first time
 * settings become available. onAfter stops the service once the request finishes.
 */
package com.ixvivel.trlc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.VersionUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.TRLCApplication;
import com.ixvivel.trlc.bean.CommonSettingBean;
import com.ixvivel.trlc.common.Urls;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 获取公共配置
 */

public class GetCommonSettingService extends Service {

    private TRLCApplication app;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZLog.e("开启获取公共配置服务");
        // app must be assigned before sendRequest4CommonSetting, which reads app.app, and before
        // the callback writes to it.
        app = (TRLCApplication) getApplication();
        String spString = SPHelper.make(getApplicationContext()).getStringData("common_setting_datas", "");
        // An empty saved string means nothing has been fetched yet, so the bean is left as it was
        // until the network replies.
        if (!TextUtils.isEmpty(spString)) {
            app.commonSettingBean = JSONObject.parseObject(spString, CommonSettingBean.class);
            // Urls is created once and then reused on later starts.
            if (app.urls == null) {
                app.urls = new Urls();
            }
        }
        sendRequest4CommonSetting();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取设置
     */
    private void sendRequest4CommonSetting() {
        RequestParams params = new RequestParams();
        params.put("app", app.app);
        // fv is sent as the installed version code, written as a decimal string.
        params.put("fv", String.valueOf(VersionUtil.getCurrentVersionCode(getApplicationContext())));
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams("https://www.app.example/api/common/setting", params, 0,
                callBackListener);
    }

    private final CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed,
                               int id) {

        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long
                networkSpeed, int id) {

        }

        @Override
        public void onSuccess(String response, String url, boolean isFromCache, int id) {
            ZLog.i("http", url);
            ZLog.jsonI("http", response);
            try {
                JsonBase jsonBase = JSONObject.parseObject(response, JsonBase.class);
                // Only code 200 changes state; any other code keeps the cached settings.
                switch (jsonBase.getCode()) {
                    case 200:
                        String data = jsonBase.getData();
                        app.commonSettingBean = JSONObject.parseObject(data, CommonSettingBean
                                .class);
                        // The raw data text is saved rather than the bean, so the next start
                        // parses exactly what the server sent.
                        SPHelper.make(getApplicationContext()).setStringData("common_setting_datas", data);
                        if (app.urls == null) {
                            app.urls = new Urls();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure stops the service here; onAfter also calls stopSelf.
                stopSelf();
            }
        }

        @Override
        public void onBefore(BaseRequest request, int id) {

        }

        @Override
        public void onAfter(@Nullable String response, Call call, Response resp, @Nullable
                Exception e, int id) {
            // Stopping here also covers the cases onSuccess leaves running, such as a non-200
            // code.
            stopSelf();
        }

        @Override
        public void handleNetErr(Call call, @Nullable Response response, @Nullable Exception e,
                                 String url, boolean isFromCache, int id) {
            // Only logs; stopping is left to onAfter.
            ZLog.e("http", "获取公共配置网络加载错误");
            ZLog.e("http", url);
        }

        @Override
        public boolean disableListener() {
            return false;
        }
    };
}
