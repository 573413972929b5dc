package com.ixvivel.okhttputils.callback;

import com.ixvivel.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Stand-in for the maker's okhttputils library (not served by any registry): what a request
 * reports back, always on the main thread.
 */
public interface CallBackListener {

    void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id);

    void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id);

    void onSuccess(String response, String url, boolean isFromCache, int id);

    void onBefore(BaseRequest request, int id);

    void onAfter(String response, Call call, Response resp, Exception e, int id);

    void handleNetErr(Call call, Response response, Exception e, String url, boolean isFromCache, int id);

    /** While this answers true, the request reports nothing. */
    boolean disableListener();
}
