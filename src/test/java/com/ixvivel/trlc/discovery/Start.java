package com.ixvivel.trlc.discovery;

import com.alibaba.fastjson.JSON;
import com.ixvivel.host.Phone;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.trlc.TRLCApplication;
import com.ixvivel.trlc.bean.UserInfo;

import org.robolectric.RuntimeEnvironment;

/** The app started from its icon by a logged-in user, on the video tab, with the update put off. */
class Start {
    static Phone loggedIn() {
        TRLCApplication app = (TRLCApplication) RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUid("100001");
        user.setNickname("测试用户");
        app.isLogin = true;
        app.userInfo = user;
        SPHelper.make(app).setBooleanData("isLogin", true);
        SPHelper.make(app).setStringData("userinfo", JSON.toJSONString(user));
        Phone phone = new Phone();
        phone.launch();
        phone.waitFor("update prompt", () -> phone.find("稍后再说") != null);
        phone.tap("稍后再说");
        phone.waitFor("first video", () -> phone.find("家常红烧肉的美食做法") != null);
        return phone;
    }
}
