/*
 * Checks the app's start in three cases: logged out, logged in with a request to open the message
 * tab, and with neither network nor server until a retry succeeds.
 */
package com.ixvivel.trlc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvivel.host.Phone;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void loggedOutLaunchLoadsSettingsAndOffersLogin() {
        phone.launch();
        phone.waitFor("login choices", () -> phone.find("手机登录") != null);
        assertTrue(phone.top() instanceof LoadingActivity);
        assertNotNull(phone.find("微信登录"));
        // The settings loaded at start carry three navigator entries, and the URL set is filled as
        // well.
        assertEquals(3, app.commonSettingBean.getNavigator().size());
        assertNotNull(app.urls);
    }

    @Test
    public void loggedInLaunchOpensMainOnTheMessageTabWhenAsked() {
        login("100001");
        phone.launch(new Intent(app, LoadingActivity.class).putExtra("showMessageFrag", true));
        skipUpdate();
        assertTrue(phone.top() instanceof MainActivity);
        // Opening the main screen clears LoadingActivity's static instance.
        assertSame(null, LoadingActivity.instance);
        assertNotNull(phone.find("暂无消息"));
    }

    @Test
    public void withoutNetworkOrSettingsItSaysSoAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is kept so that it can be put back before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Points requests at port 1 on loopback so the settings request fails as well.
        System.setProperty(OkHttpUtils.HOST_PROPERTY, "http://127.0.0.1:1");
        phone.launch();
        phone.waitFor("error", () -> phone.find("网络连接失败，请检查网络设置") != null);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Both network and host are restored before the tap, because the retry has to reach the
        // server before the login choices can appear.
        System.setProperty(OkHttpUtils.HOST_PROPERTY, Phone.backend().url());
        phone.tap("重试");
        phone.waitFor("login choices", () -> phone.find("手机登录") != null);
    }
}
