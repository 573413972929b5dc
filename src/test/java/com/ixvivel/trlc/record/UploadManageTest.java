/*
 * Exercises the upload manager screen against its database rows and the upload service. It covers
 * the mobile-data prompt, start, pause, resume, failure, retry, removal of a task whose file is
 * gone, reloading on a broadcast and the floating upload bar. Before each test a task for uid 17
 * pointing at a 100,000-byte temporary video is inserted, then user 17 logs in and the app
 * launches. Tests read the task's status straight from UploadDBHelper and send uploads either to
 * the usual backend or to a local socket that never answers.
 */
package com.ixvivel.trlc.record;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.ixvivel.host.Phone;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.AppTest;
import com.ixvivel.trlc.MainActivity;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.service.UpLoadVideoService;
import com.ixvivel.trlc.ui.APPWebActivity;
import com.ixvivel.trlc.ui.record.MVUploadManageActivity;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload manager's buttons, the upload service and the upload bar. */
public class UploadManageTest extends AppTest {
    /**
     * The task made in setup; a test may replace it, and status() follows its file path.
     */
    private UploadManagerBean task;

    @Before
    public void waitingTask() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), new byte[100000]);
        task = add("17", video.getPath(), "我的视频");
        login("17");
        phone.launch();
        skipUpdate();
    }

    /**
     * The md5 is fixed text, so inserted rows differ only by uid, path and title.
     */
    private UploadManagerBean add(String uid, String path, String title) {
        UploadManagerBean bean = new UploadManagerBean();
        bean.setUid(uid);
        bean.setFliePath(path);
        bean.setTitle(title);
        bean.setTag("");
        bean.setMd5("md5");
        UploadDBHelper.getInstance(app).insertUploadTask(bean);
        return bean;
    }

    /**
     * A null path only opens the list; a real path, as in uploadBarShowsPercentElsewhere, starts
     * that task's upload without tapping start.
     */
    private void openManager(String path) {
        phone.launch(new Intent(app, MVUploadManageActivity.class).putExtra("fliePath", path));
    }

    /**
     * Traced through the tests: 0 before any start, 2 after pause, 3 after a failure and 4 when
     * done.
     */
    private int status() {
        return UploadDBHelper.getInstance(app).selectUploadTaskForPath("17", task.getFliePath()).getUploadStatus();
    }

    /**
     * Makes the active network Wi-Fi through Robolectric's shadow; tests that skip it get the
     * mobile-data confirmation when starting.
     */
    private void wifi() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Sends the uploads to a server that takes the connection and never answers. */
    private ServerSocket silentServer() throws Exception {
        // Port 0 takes any free port; the socket accepts connections but nothing reads or answers
        // them.
        ServerSocket server = new ServerSocket(0);
        // Requests are pointed at the socket through this system property until a test sets it
        // back to the backend's URL.
        System.setProperty(OkHttpUtils.HOST_PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
        return server;
    }

    @Test
    public void mobileDataPromptThenUploadAndOpenDetail() {
        // A row with the same path under another uid must not be listed.
        add("other", task.getFliePath(), "别人的视频");
        openManager(null);
        assertTrue(phone.texts().contains("等待上传"));
        assertFalse(phone.texts().contains("别人的视频"));
        phone.tap("开始上传");
        // Cancelling the mobile-data prompt neither starts the service nor moves the status off 0.
        phone.tap("取消");
        assertNull(phone.service(UpLoadVideoService.class));
        assertEquals(0, status());
        phone.tap("开始上传");
        assertTrue(phone.texts().contains("你确定要使用流量上传吗？"));
        phone.tap("确定");
        phone.waitFor("upload done", () -> phone.find("上传完成 (100%)") != null);
        // The service is gone again once the upload has finished.
        assertNull(phone.service(UpLoadVideoService.class));
        // The view button opens the web screen with the task's stored details URL as its link
        // extra.
        phone.tap("查看");
        assertTrue(phone.top() instanceof APPWebActivity);
        String url = UploadDBHelper.getInstance(app).selectUploadTaskForPath("17", task.getFliePath()).getDetailsUrl();
        assertTrue(url.startsWith("https://www.app.example/video/"));
        assertEquals(url, phone.top().getIntent().getStringExtra("link"));
    }

    @Test
    public void pauseResumeFailureAndRetry() throws Exception {
        wifi();
        openManager(null);
        try (ServerSocket server = silentServer()) {
            // The silent socket keeps the upload in progress long enough to pause it.
            phone.tap("开始上传");
            phone.tap("暂停");
            assertEquals(2, status());
            assertTrue(phone.find("继续上传") != null);
            // Closing the socket makes the resumed upload fail, leaving status 3 and the retry
            // button.
            server.close();
            phone.tap("继续上传");
            phone.waitFor("failure", () -> phone.find("重新上传") != null);
            assertTrue(phone.texts().contains("上传失败"));
            assertEquals(3, status());
        }
        // Pointing back at the backend after the socket is closed lets the retry finish with
        // status 4.
        System.setProperty(OkHttpUtils.HOST_PROPERTY, Phone.backend().url());
        phone.tap("重新上传");
        phone.waitFor("upload done", () -> phone.find("上传完成 (100%)") != null);
        assertEquals(4, status());
    }

    @Test
    public void rowsLoadedLaterReplaceTheEmptyLabel() {
        login("18");
        openManager(null);
        // User 18 has no tasks yet, so the empty label shows.
        assertTrue(phone.texts().contains("暂无上传任务"));
        add("18", task.getFliePath(), "后来的视频");
        // A row added after opening appears only after this broadcast makes the screen reload its
        // rows.
        app.sendBroadcast(new Intent("com.ixvivel.trlcUPLOAD_VIDEO_ERR"));
        phone.settle();
        assertTrue(phone.texts().contains("后来的视频"));
        assertFalse(phone.texts().contains("暂无上传任务"));
    }

    @Test
    public void taskWithoutFileIsRemoved() {
        wifi();
        // Replaces the task with one whose file does not exist; starting it must show a toast and
        // delete both the listed row and the database row.
        task = add("17", "/gone/video.mp4", "没了");
        openManager(null);
        phone.tap("开始上传");
        assertEquals("该视频已给删除", toast());
        assertFalse(phone.texts().contains("没了"));
        assertNull(UploadDBHelper.getInstance(app).selectUploadTaskForPath("17", "/gone/video.mp4"));
    }

    @Test
    public void uploadBarShowsPercentElsewhere() throws Exception {
        try (ServerSocket server = silentServer()) {
            // Opening with the task's path starts the upload at once, and the silent socket holds
            // it at a partial percent.
            openManager(task.getFliePath());
            phone.back();
            assertTrue(phone.top() instanceof MainActivity);
            phone.waitFor("upload bar", () -> phone.find("base_suspend_tv") != null);
            TextView bar = (TextView) phone.find("base_suspend_tv");
            // The bar text is the uploading label followed by a whole-number percent.
            assertTrue(bar.getText().toString().matches("上传中 \\d+%"));
            phone.tap(bar);
            assertTrue(phone.top() instanceof MVUploadManageActivity);
            // Inside the manager the bar is hidden; after pausing, it stays hidden on the main
            // screen too.
            assertNull(phone.find("base_suspend_tv"));
            phone.tap("暂停");
            phone.back();
            assertNull(phone.find("base_suspend_tv"));
        }
    }
}
