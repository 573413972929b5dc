package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (sign-in and pay), which can't be had here. It answers as an
 * installed WeChat would for a user who agrees to sign in: a sign-in request comes back to the
 * app's .wxapi.WXEntryActivity with a fresh code. It never pays: a pay request is kept (lastReq),
 * printed, and answered false, unpaid.
 */
public class WXAPIFactory {
    /** The last request handed to WeChat. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = intent == null ? null : BaseResp.fromBundle(intent.getExtras());
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x25000001;
            }

            @Override
            public boolean openWXApp() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                if (!(req instanceof SendAuth.Req)) {
                    if (req instanceof PayReq) {
                        System.out.println("WeChat pay request: prepayId " + ((PayReq) req).prepayId
                                + ", sign " + ((PayReq) req).sign + "; not paid");
                    }
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = UUID.randomUUID().toString().replace("-", "");
                resp.state = ((SendAuth.Req) req).state;
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
