package com.ixvivel.trlc;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.trlc.bean.CommonSettingBean;
import com.ixvivel.trlc.bean.UserInfo;
import com.ixvivel.trlc.common.Urls;
import com.ts.frescouse.utils.FrescoUtils;

/**
 * The app's shared state: login, unread count, settings and whether a screen is in front.
 */
public class TRLCApplication extends Application {
    /** 未读消息数 */
    public int messageNews;
    public boolean isLogin;
    public UserInfo userInfo;
    /** A BaseActivity screen is in front. */
    public boolean isRunning;
    /** MainActivity is in front. */
    public boolean isMainRunning;
    public CommonSettingBean commonSettingBean;
    public Urls urls;
    /** The name the server knows this app by. */
    public String app = "trlc";
    public FrescoUtils fbitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        SPHelper spHelper = SPHelper.make(this);
        String userinfo = spHelper.getStringData("userinfo", "");
        isLogin = spHelper.getBooleanData("isLogin", false) && !TextUtils.isEmpty(userinfo);
        if (isLogin) {
            userInfo = JSONObject.parseObject(userinfo, UserInfo.class);
        }
        messageNews = spHelper.getIntData("message_news_number", 0);
        fbitmap = new FrescoUtils(this);
        PushManager.getInstance().initialize(this);
    }
}
