package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (sign-in and pay), which can't be had here: a request to WeChat.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
