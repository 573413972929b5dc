/*
 * Starts GetCommonSettingService, then checks app.commonSettingBean on the main thread every 200
 * ms through viewBase. It stops when the settings appear, when the network is down, or after ten
 * seconds. With the settings present, a logged-in user goes straight to MainActivity, on the
 * message tab if asked. Anyone else sees the login buttons. Retry resets the wait and starts the
 * service and the checks again, and onDestroy removes any pending check.
 */
package com.ixvivel.trlc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.trlc.bean.Navigator;
import com.ixvivel.trlc.service.GetCommonSettingService;
import com.ixvivel.trlc.ui.ActivityJump;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 启动页: waits for the common settings (cached, else from the server), then opens the main screen
 * for a logged-in user, or offers phone and WeChat login. The login screens finish it.
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Cleared in onDestroy only if it still points at this instance, so an older LoadingActivity
     * being destroyed does not clear a newer one.
     */
    public static LoadingActivity instance;
    /** How long to wait for the settings while the network is up. */
    private static final long SETTING_TIMEOUT = 10000L;
    /**
     * With the 10000 ms limit, the check is posted again at most 50 times before the error shows.
     */
    private static final long SETTING_POLL = 200L;

    private View llLogin, llError;
    private TextView tvTips;
    /**
     * Counts posted delays in milliseconds, not measured time; loadSetting sets it back to 0.
     */
    private long waited;

    private final Runnable checkSetting = new Runnable() {
        @Override
        public void run() {
            if (app.commonSettingBean != null) {
                onSettingReady();
            } else if (!NetworkUtil.isConnected(LoadingActivity.this) || waited >= SETTING_TIMEOUT) {
                tvTips.setText("网络连接失败，请检查网络设置");
                llError.setVisibility(View.VISIBLE);
            } else {
                waited += SETTING_POLL;
                viewBase.postDelayed(this, SETTING_POLL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentViewRes(R.layout.act_loading_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        llLogin = find(R.id.act_loading_ll_login);
        llError = find(R.id.act_loading_ll_error);
        tvTips = find(R.id.act_loading_tv_tips);
        click(R.id.act_loading_btn_phone);
        click(R.id.act_loading_btn_wechat);
        click(R.id.act_loading_btn_retry);
        loadSetting();
    }

    private void loadSetting() {
        llError.setVisibility(View.GONE);
        tvTips.setText("");
        waited = 0;
        startService(new Intent(this, GetCommonSettingService.class));
        // The first check comes without delay; later ones are posted SETTING_POLL apart by the
        // runnable itself.
        viewBase.post(checkSetting);
    }

    private void onSettingReady() {
        // islogin true shows the login buttons even to a logged-in user instead of opening the
        // main screen.
        if (app.isLogin && !getIntent().getBooleanExtra("islogin", false)) {
            int tab = 0;
            if (getIntent().getBooleanExtra("showMessageFrag", false)) {
                List<Navigator> navigator = app.commonSettingBean.getNavigator();
                // For example, with entries [home, msg, mine] tab becomes 1. With no msg entry it
                // stays 0, and if several entries match, the last one wins.
                for (int i = 0; i < navigator.size(); i++) {
                    if ("msg".equals(navigator.get(i).getLink())) {
                        tab = i;
                    }
                }
            }
            ActivityJump.toMain(this, tab);
            // Finishing removes the loading screen, so back from the main screen does not return
            // to it.
            finish();
        } else {
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void doClickAction(int viewId) {
        switch (viewId) {
            case R.id.act_loading_btn_phone:
                ActivityJump.toPhoneLogin(this);
                break;
            case R.id.act_loading_btn_wechat:
                String appId = ShareConstant.getInstance(app).getWXAppid();
                IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
                // registerApp comes before sendReq so that the request goes out under this app id.
                // state is returned with the auth reply.
                api.registerApp(appId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "trlc_login";
                api.sendReq(req);
                break;
            case R.id.act_loading_btn_retry:
                loadSetting();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending check so that it does not run after the activity is gone.
        viewBase.removeCallbacks(checkSetting);
        if (instance == this) {
            instance = null;
        }
    }
}
