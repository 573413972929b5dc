package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK (sign-in and pay), which can't be had here: WeChat's answer, carried
 * in an intent's extras.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_resp_type", getType());
        bundle.putInt("_wxapi_resp_errcode", errCode);
        bundle.putString("_wxapi_resp_errstr", errStr);
    }

    /** The answer an intent's extras carry, or null when they carry none. */
    public static BaseResp fromBundle(Bundle bundle) {
        if (bundle == null || !bundle.containsKey("_wxapi_resp_type")) {
            return null;
        }
        final int type = bundle.getInt("_wxapi_resp_type");
        BaseResp resp;
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = bundle.getString("_wxapi_sendauth_resp_code");
            auth.state = bundle.getString("_wxapi_sendauth_resp_state");
            resp = auth;
        } else {
            resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
        resp.errCode = bundle.getInt("_wxapi_resp_errcode");
        resp.errStr = bundle.getString("_wxapi_resp_errstr");
        return resp;
    }
}
