/*
 * Covers sign-in by phone number and SMS code and by WeChat, and where WeChat's other answers go.
 * A successful login must end on the main screen, with the login flag set both in the app and in
 * the preferences and LoadingActivity's instance cleared. answer feeds WXEntryActivity a built
 * response and checks that the activity closes at once.
 */
package com.ixvivel.trlc;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.host.Phone;
import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.trlc.ui.account.PhoneLoginActivity;
import com.ixvivel.trlc.wxapi.WXEntryActivity;
import com.ixvivel.trlc.wxapi.WXPayUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void phoneLoginPostsTheSmsCodeAndOpensMain() {
        phone.launch();
        phone.waitFor("login choices", () -> phone.find("手机登录") != null);
        phone.tap("手机登录");
        phone.type("act_login_edt_phone", "13800138000");
        phone.tap("获取验证码");
        phone.waitFor("code sent", () -> "发送成功".equals(toast()));
        // The countdown may already have ticked once, so 59 or 58 seconds is accepted; the texts
        // on screen form the failure message.
        assertTrue(String.valueOf(phone.texts()), phone.find("59秒后重获") != null || phone.find("58秒后重获") != null);
        // The code is asked of the backend for this number, so the login uses the one just sent.
        phone.type("act_login_edt_msg_code", Phone.backend().smsCode("13800138000"));
        phone.tap("登录");
        skipUpdate();
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(app.isLogin && SPHelper.make(app).getBooleanData("isLogin", false));
        // The user stored as JSON in the preferences must parse back to the same uid as the user
        // in memory.
        assertEquals(app.userInfo.getUid(), com.alibaba.fastjson.JSON.parseObject(SPHelper.make(app).getStringData("userinfo", ""), com.ixvivel.trlc.bean.UserInfo.class).getUid());
        assertNull(LoadingActivity.instance);
    }

    @Test
    public void phoneLoginRefusesWhatIsMissingOrWrong() {
        phone.launch(new Intent(app, PhoneLoginActivity.class));
        phone.tap("登录");
        assertEquals("请输入手机号码", toast());
        // A number starting with 2 is refused with a toast when the code is requested.
        phone.type("act_login_edt_phone", "23800138000");
        phone.tap("获取验证码");
        assertEquals("手机号输入错误", toast());
        phone.type("act_login_edt_phone", "13800138001");
        phone.tap("登录");
        assertEquals("请输入验证码", toast());
        // A code of the right form but the wrong value passes the local checks and is refused by
        // the server, which leaves the user on the login screen and logged out.
        phone.type("act_login_edt_msg_code", "000000");
        phone.tap("登录");
        phone.waitFor("server refusal", () -> "验证码错误".equals(toast()));
        assertTrue(phone.top() instanceof PhoneLoginActivity);
        assertTrue(!app.isLogin);
    }

    @Test
    public void weChatLoginOpensMain() {
        phone.launch();
        phone.waitFor("login choices", () -> phone.find("微信登录") != null);
        phone.tap("微信登录");
        skipUpdate();
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(app.isLogin);
        assertNull(LoadingActivity.instance);
    }

    /** WeChat's answers that are not a login: refusals, cancels, a share, and the pay check's code. */
    @Test
    public void weChatAnswersReachTheirOwners() {
        List<String> results = new ArrayList<>();
        ShareCallBack.Listener listener = new ShareCallBack.Listener() {
            public void onSucceed() {
                results.add("succeed");
            }

            public void onErr() {
                results.add("err");
            }
        };
        // The listener is set again before each answer that should reach it; the list then records
        // err for the denied login, succeed for the share and err for the cancelled share, while
        // the cancelled login, sent with no new listener set, adds nothing.
        ShareCallBack.getInstance().setListener(listener);
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, SendAuth.TYPE, "认证失败");
        ShareCallBack.getInstance().setListener(listener);
        answer(BaseResp.ErrCode.ERR_OK, 2, "微信分享成功");
        ShareCallBack.getInstance().setListener(listener);
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, 2, "分享已取消");
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, SendAuth.TYPE, "授权已取消");
        assertEquals("[err, succeed, err]", results.toString());

        List<String> codes = new ArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context context, Intent intent) {
                codes.add(intent.getStringExtra("code"));
            }
        }, new android.content.IntentFilter("intent_action_weixin_check_pay_tianranliangcang"));
        // With the pay app id set, a successful auth answer is taken as the pay check: its code is
        // broadcast, the app id returns to the login one, and no login happens.
        ShareConstant.getInstance(app).setWXAppid(WXPayUtil.WX_APP_ID);
        answer(BaseResp.ErrCode.ERR_OK, SendAuth.TYPE, null);
        assertEquals("[code1]", codes.toString());
        assertEquals("WX_LOGIN_APP_ID", ShareConstant.getInstance(app).getWXAppid());
        assertTrue(!app.isLogin);
    }

    /**
     * Builds a SendAuth response carrying the fixed code "code1", writes it into extras in the
     * SDK's bundle form, overrides the answer type, and launches WXEntryActivity with it; a null
     * top activity afterwards means the entry activity finished itself.
     */
    private void answer(int errCode, int type, String toast) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "code1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putInt("_wxapi_resp_type", type);
        phone.launch(new Intent(app, WXEntryActivity.class).putExtras(extras));
        assertEquals(null, phone.top());
        if (toast != null) {
            assertEquals(toast, toast());
        }
    }
}
