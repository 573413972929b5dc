/*
 * Checks the video tab. The tab names from the server must appear, each page's fragment class must
 * follow its tab's type, and the record button must open the recorder. The static helper that
 * derives a MIME type from a URL is checked separately.
 */
package com.ixvivel.trlc.discovery;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.trlc.AppTest;
import com.ixvivel.host.Phone;
import com.ixvivel.trlc.tabfragment.VideoParentFragment;
import com.ixvivel.trlc.ui.WebFragment;
import com.ixvivel.trlc.ui.discovery.VideoChannelFragment;
import com.ixvivel.trlc.ui.discovery.VideoFragment;
import com.ixvivel.trlc.ui.record.RecordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The video tab. */
public class VideoTabTest extends AppTest {

    @Test
    public void videoTabShowsServerTabsPagedByTypeAndRecordEntrance() {
        toVideoTab();
        for (String name : new String[]{"最新", "热门", "频道", "活动"}) {
            assertNotNull(name, phone.find(name));
        }
        // getItem builds the fragment for a position, so each page's class is checked without
        // swiping to it.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) phone.find("frag_video_viewpager")).getAdapter();
        // Expected class per position, in the same order as the names checked above.
        Class<?>[] byType = {VideoFragment.class, VideoFragment.class, VideoChannelFragment.class, WebFragment.class};
        for (int i = 0; i < byType.length; i++) {
            assertEquals(byType[i], pages.getItem(i).getClass());
        }
        phone.tap("拍摄");
        assertTrue(phone.top() instanceof RecordActivity);
    }

    @Test
    public void serverTabsReplaceCachedTabsOfAnotherType() {
        // the cache has 最新 as channels; the server has it as a list, whose first video toVideoTab awaits
        SPHelper.make(app).setStringData("discoveryVideoTab", "[{\"name\":\"最新\",\"type\":\"class\"}]");
        // No assertion follows: the test fails if toVideoTab cannot reach the list.
        toVideoTab();
    }

    @Test
    public void mimeTypeComesFromTheUrlsExtension() {
        assertEquals("video/mp4", VideoParentFragment.getMimeType("https://v.app.example/video/1.mp4"));
        // A path without an extension yields null rather than a default type.
        assertNull(VideoParentFragment.getMimeType("https://v.app.example/video/1"));
    }
}
