/*
 * Exercises the main screen: the tabs and the unread badge, a start from cached settings while the
 * server is unreachable, the update prompt with its APK download and install intent, a forced
 * update without storage, and the web page activity.
 */
package com.ixvivel.trlc;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.bean.VersionBean;
import com.ixvivel.trlc.ui.APPWebActivity;
import com.ixvivel.trlc.ui.UpdateDialogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void tabsFollowTheNavigatorAndTheUnreadCount() {
        login("300001");
        // Set before launch so the badge shows 2 from the start.
        app.messageNews = 2;
        phone.launch();
        skipUpdate();
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("视频", "消息", "我的")));
        assertEquals("2", ((android.widget.TextView) phone.find("view_main_tab_tv_news")).getText().toString());
        phone.tap("消息");
        assertNotNull(phone.find("暂无消息"));
        app.messageNews = 3;
        // Only the broadcast makes the badge show the new count; settle lets it be handled before
        // the check.
        app.sendBroadcast(new Intent("intent_action_message_news_tianranliangcang"));
        phone.settle();
        assertNotNull(phone.find("3"));
        phone.tap("我的");
        assertEquals("https://www.app.example/m/user", shadowOf((WebView) phone.find("act_web_webview")).getLastLoadedUrl());
    }

    @Test
    public void cachedSettingsOpenMainWithoutTheServer() {
        login("300002");
        // Cached settings with a single navigator entry; with the host unreachable, the main
        // screen has to open from this cache alone and show that entry's name.
        SPHelper.make(app).setStringData("common_setting_datas", "{\"navigator\":[{\"name\":\"缓存\",\"link\":\"msg\"}]}");
        System.setProperty(OkHttpUtils.HOST_PROPERTY, "http://127.0.0.1:1");
        phone.launch();
        assertTrue(phone.top() instanceof MainActivity);
        assertNotNull(phone.find("缓存"));
        assertNotNull(app.urls);
    }

    @Test
    public void updateDownloadsTheApkAndOffersToInstallIt() {
        login("300003");
        // older than the servers' 1.0.10, part by part
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
        phone.launch();
        phone.waitFor("update prompt", () -> phone.find("立即更新") != null);
        assertNotNull(phone.find("1. 修复已知问题\n2. 优化视频播放体验"));
        phone.tap("立即更新");
        // The install intent leaves the app, so the wait looks among the intents the phone
        // recorded as sent outside.
        phone.waitFor("installer", () -> !phone.outside.isEmpty());
        Intent install = phone.outside.get(0).intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved under external storage with the version in the file name, and it
        // must not be empty.
        File apk = new File(Environment.getExternalStorageDirectory(), "jky/trlc-1.0.10.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void forcedUpdateCannotBePutOffAndNeedsStorage() {
        // Storage is made unavailable before the dialog opens, so tapping update has to fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        VersionBean version = new VersionBean();
        version.setMsg("必须升级\r\n");
        version.setConstraint(1);
        // A nonzero time is stored so the check below can see the forced dialog reset it to 0.
        SPHelper.make(app).setLongData("lastUpdateTime", 5L);
        phone.launch(new Intent(app, UpdateDialogActivity.class).putExtra("version", version));
        // With constraint 1 no put-off button is offered.
        assertNull(phone.find("稍后再说"));
        assertEquals(0L, SPHelper.make(app).getLongData("lastUpdateTime", -1));
        phone.tap("立即更新");
        assertEquals("升级失败，内存卡不可用", toast());
        // After the failure the dialog stays on top.
        assertTrue(phone.top() instanceof UpdateDialogActivity);
    }

    @Test
    public void webPageShowsItsTitleAndLink() {
        phone.launch(new Intent(app, APPWebActivity.class).putExtra("link", "https://www.app.example/m/a").putExtra("title", "活动"));
        assertNotNull(phone.find("活动"));
        assertEquals("https://www.app.example/m/a", shadowOf((WebView) phone.find("act_web_webview")).getLastLoadedUrl());
    }
}
