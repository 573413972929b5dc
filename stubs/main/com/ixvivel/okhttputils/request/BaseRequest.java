package com.ixvivel.okhttputils.request;

import com.ixvivel.okhttputils.model.RequestParams;

/**
 * Stand-in for the maker's okhttputils library (not served by any registry): the request about to
 * be sent, as onBefore sees it.
 */
public class BaseRequest {
    public final String url;
    public final RequestParams params;

    public BaseRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }
}
