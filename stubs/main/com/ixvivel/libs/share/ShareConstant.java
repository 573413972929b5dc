package com.ixvivel.libs.share;

import android.content.Context;

/**
 * Stand-in for the maker's share library (not served by any registry): which WeChat app id the next
 * WeChat answer belongs to. It is the login id until set otherwise.
 */
public class ShareConstant {
    private static ShareConstant instance;
    private String wxAppid = "WX_LOGIN_APP_ID";

    public static ShareConstant getInstance(Context context) {
        if (instance == null) {
            instance = new ShareConstant();
        }
        return instance;
    }

    public String getWXAppid() {
        return wxAppid;
    }

    public void setWXAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }
}
