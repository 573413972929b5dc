/*
 * Uploads the push client id to the server. Each start with a non-null intent reads the id saved
 * by GeTuiPushReceiver under "clientid", falling back to PushManager when that is empty, and posts
 * it as a signed request. The response handler and handleNetErr stop the service, while the
 * progress, before and after hooks only log.
 */
package com.ixvivel.trlc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.bean.JsonBase;
import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.TRLCApplication;

import okhttp3.Call;
import okhttp3.Response;

public class UpLoadClientidService extends Service {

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
        // A null intent arrives when the system restarts the service after killing it; no upload
        // is made then.
        if(intent!=null){
            sendRequestUpload(getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendRequestUpload(Context context) {
        app= (TRLCApplication) getApplication();
        RequestParams params = new RequestParams();
        // The saved id is empty when the receiver has not yet stored one, so the SDK is asked
        // directly.
        String cid = SPHelper.make(context).getStringData("clientid", "");
        if(TextUtils.isEmpty(cid)){
            cid= PushManager.getInstance().getClientid(this);
        }
        // Whatever value results is sent, with no further check.
        params.put("client_id", cid);

        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams("https://api.service.example/v1/login/resetClientId", params, 0, new CallBackListener() {

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
                ZLog.d("asdas");
            }

            @Override
            public void onSuccess(String response, String url, boolean isFromCache,int id) {
                ZLog.d("asdas");
                ZLog.i("http", url);
                ZLog.jsonI("httpJSON", response);
                JsonBase jsonBase = null;
                try {
                    // A reply that is not valid JSON stops the service without logging.
                    jsonBase = JSONObject.parseObject(response, JsonBase.class);
                } catch (JSONException e) {
                    stopSelf();
                    return;
                }
                // Every code stops the service; 200 and 400 are logged.
                switch (jsonBase.getCode()) {
                    case 200:
                        stopSelf();
                        ZLog.e("设备cid上传成功");
                        break;
                    case 400:
                        ZLog.e("设备上传失败");
                        stopSelf();
                        break;
                    default:
                        stopSelf();
                }
            }

            @Override
            public void onBefore(BaseRequest request, int id) {
                ZLog.d("asdas");
            }

            @Override
            public void handleNetErr(Call call, @Nullable Response response, @Nullable Exception e, String url, boolean isFromCache, int id) {
                // A network error ends the service without a retry.
                stopSelf();
            }

            @Override
            public boolean disableListener() {
                return false;
            }

            @Override
            public void onAfter(@Nullable String response, Call call, Response resp, @Nullable Exception e, int id) {
                // onAfter only logs, so stopping depends on onSuccess or handleNetErr being
                // reached.
                ZLog.d("asdas");
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
                ZLog.d("asdas");
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged when stopSelf takes effect, marking the end of an upload attempt.
        ZLog.e("上传设备信息结束");
    }
}
