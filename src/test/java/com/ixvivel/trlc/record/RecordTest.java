/*
 * Takes a recording from the video tab's record button through tags and title to the upload
 * manager, then checks the stored upload task. Before each test a temporary .mp4 is written, user
 * 16 logs in, the app launches and the record entry is tapped. Each test then feeds that file to
 * phone.camera.
 */
package com.ixvivel.trlc.record;

import com.ixvivel.trlc.AppTest;
import com.ixvivel.trlc.MainActivity;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.ui.record.MVUploadManageActivity;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the video tab's record entrance to a finished upload. */
public class RecordTest extends AppTest {
    private File video;

    @Before
    public void recordEntrance() throws Exception {
        video = File.createTempFile("camera", ".mp4");
        // The file holds 100,000 zero bytes, not real footage.
        Files.write(video.toPath(), new byte[100000]);
        login("16");
        phone.launch();
        skipUpdate();
        phone.tap("拍摄");
    }

    @Test
    public void recordingEndsAsFinishedUpload() throws Exception {
        phone.camera(video);
        phone.tap("下一步");
        phone.tap("act_select_cover_ll_tag");
        // Tags are typed as one comma-separated string and must come back unchanged, both on
        // screen and in the stored task.
        phone.type("act_video_tag_et", "旅行,美食");
        phone.tap("确定");
        assertTrue(phone.texts().contains("旅行,美食"));
        phone.type("请输入标题", "第一条");
        phone.tap("上传");
        assertTrue(phone.top() instanceof MVUploadManageActivity);
        phone.waitFor("upload done", () -> phone.find("上传完成 (100%)") != null);
        // Exactly one task must be stored for this user, carrying the typed tags and a details URL
        // from the server.
        List<UploadManagerBean> tasks = UploadDBHelper.getInstance(app).selectAllUploadingData("16", 4);
        assertEquals(1, tasks.size());
        assertEquals("旅行,美食", tasks.get(0).getTag());
        assertTrue(tasks.get(0).getDetailsUrl().startsWith("https://www.app.example/video/"));
        // Back from the manager lands on the main screen, not on the recording screens.
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void retakeAsksCameraAgainAndEmptyTitleIsRefused() throws Exception {
        phone.camera(video);
        phone.tap("重拍");
        // Retaking calls the camera a second time before moving on.
        phone.camera(video);
        phone.tap("下一步");
        // Uploading with no title is refused by a toast and stores no task.
        phone.tap("上传");
        assertEquals("请输入标题", toast());
        assertTrue(UploadDBHelper.getInstance(app).selectAllUploadingData("16", 4).isEmpty());
    }
}
