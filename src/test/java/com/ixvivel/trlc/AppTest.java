package com.ixvivel.trlc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.ixvivel.host.Phone;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.TimeUtil;
import com.ixvivel.trlc.bean.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A fresh phone for each test: the app's and FileProvider's static state is dropped, as a new
 * process would have none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Phone phone;
    protected TRLCApplication app;

    @Before
    public void freshPhone() throws Exception {
        for (String name : new String[]{"com.ixvivel.trlc.database.TMessageDao", "com.ixvivel.trlc.utils.oss.db.UploadDBHelper",
                "com.ixvivel.trlc.wxapi.WXPayUtil", "com.ixvivel.libs.tools.NotifyUtil", "com.ixvivel.libs.share.ShareConstant",
                "com.ixvivel.trlc.LoadingActivity"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field lastClick = TimeUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        phone = new Phone();
        app = (TRLCApplication) RuntimeEnvironment.getApplication();
    }

    /** The state a login leaves: the flag and the user, in the app and in the preferences. */
    protected void login(String uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        app.isLogin = true;
        app.userInfo = user;
        SPHelper.make(app).setBooleanData("isLogin", true);
        SPHelper.make(app).setStringData("userinfo", JSON.toJSONString(user));
    }

    /** Puts off the update that the main screen offers at every start (the servers have a newer version). */
    protected void skipUpdate() {
        phone.waitFor("update prompt", () -> phone.find("稍后再说") != null);
        phone.tap("稍后再说");
    }

    /** A logged-in user's start, on the video tab with its first list shown. */
    protected void toVideoTab() {
        login("100001");
        phone.launch();
        skipUpdate();
        phone.waitFor("first video", () -> phone.find("家常红烧肉的美食做法") != null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
