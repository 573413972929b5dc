package com.ixvivel.trlc.record;

import android.support.v4.content.FileProvider;

import com.ixvivel.host.Phone;
import com.ixvivel.trlc.MainActivity;
import com.ixvivel.trlc.TRLCApplication;
import com.ixvivel.trlc.bean.UserInfo;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.ui.record.MVUploadManageActivity;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: from the video tab's record entrance to a finished upload. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final Phone phone = new Phone();
    private final TRLCApplication app = (TRLCApplication) RuntimeEnvironment.getApplication();
    private File video;

    @Before
    public void recordEntrance() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives a test's data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        video = File.createTempFile("camera", ".mp4");
        Files.write(video.toPath(), new byte[100000]);
        start(phone, "16");
        phone.tap("拍摄");
    }

    /** Launches the app for a logged-in user up to the video tab. */
    static void start(Phone phone, String uid) {
        TRLCApplication app = (TRLCApplication) RuntimeEnvironment.getApplication();
        app.isLogin = true;
        app.userInfo = new UserInfo();
        app.userInfo.setUid(uid);
        phone.launch();
        phone.waitFor("update offer", () -> phone.find("稍后再说") != null);
        phone.tap("稍后再说");
        phone.waitFor("video tab", () -> phone.top() instanceof MainActivity && phone.find("拍摄") != null);
    }

    @Test
    public void recordingEndsAsFinishedUpload() throws Exception {
        phone.camera(video);
        phone.tap("下一步");
        phone.tap("act_select_cover_ll_tag");
        phone.type("act_video_tag_et", "旅行,美食");
        phone.tap("确定");
        assertTrue(phone.texts().contains("旅行,美食"));
        phone.type("请输入标题", "第一条");
        phone.tap("上传");
        assertTrue(phone.top() instanceof MVUploadManageActivity);
        phone.waitFor("upload done", () -> phone.find("上传完成 (100%)") != null);
        List<UploadManagerBean> tasks = UploadDBHelper.getInstance(app).selectAllUploadingData("16", 4);
        assertEquals(1, tasks.size());
        assertEquals("旅行,美食", tasks.get(0).getTag());
        assertTrue(tasks.get(0).getDetailsUrl().startsWith("https://www.app.example/video/"));
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void retakeAsksCameraAgainAndEmptyTitleIsRefused() throws Exception {
        phone.camera(video);
        phone.tap("重拍");
        phone.camera(video);
        phone.tap("下一步");
        phone.tap("上传");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(UploadDBHelper.getInstance(app).selectAllUploadingData("16", 4).isEmpty());
    }
}
