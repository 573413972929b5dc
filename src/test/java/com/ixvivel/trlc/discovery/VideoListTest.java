/*
 * Checks that the hot tab loads only once it is shown and pages on scroll, that a cached hot page
 * shows while the server is unreachable and is replaced on reload, and that a channel opens its
 * own paged list. The helpers find a row's ListView, count only the videos in it, and scroll the
 * footer into view to ask for the next page.
 */
package com.ixvivel.trlc.discovery;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.trlc.AppTest;
import com.ixvivel.host.Phone;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.ui.discovery.VideoListActivity;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Video lists and channels. */
public class VideoListTest extends AppTest {

    /** The list a shown row is in. */
    private static ListView listOf(View row) {
        // Walks up the parents until it reaches a ListView; a view outside any list reaches a
        // parent that is not a View, and the cast throws.
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        return (ListView) row;
    }

    private static int videos(ListView list) {
        // The wrapped adapter counts only videos, with header and footer views left out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls to the last video, so the footer shows and asks for the next page. */
    private static void scrollToEnd(Phone phone, ListView list) {
        // Selecting the row before the last brings the footer into view, and the footer's request
        // for the next page follows from that.
        list.setSelection(list.getCount() - 2);
        phone.settle();
    }

    @Test
    public void hotTabLoadsWhenShownAndPagesOn() {
        toVideoTab();
        // The hot list is not there until its tab is tapped.
        assertNull(phone.find("猫咪和黄瓜的较量"));
        phone.tap("热门");
        phone.waitFor("hot list", () -> phone.find("猫咪和黄瓜的较量") != null);
        ListView list = listOf(phone.find("猫咪和黄瓜的较量"));
        assertEquals(10, videos(list));
        scrollToEnd(phone, list);
        // The footer's request adds a second page of ten, going from 10 to 20.
        phone.waitFor("page 2", () -> videos(list) == 20);
    }

    @Test
    public void cachedPageShowsWhileOfflineAndReloadFetchesIt() throws Exception {
        toVideoTab();
        SPHelper.make(app).setStringData("discoveryArticleListCacheorder",
                "{\"list\":[{\"id\":\"99\",\"title\":\"缓存的视频\",\"type\":\"video\"}],\"count\":1}");
        int closed;
        // Binds a free port and closes it at once, so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(OkHttpUtils.HOST_PROPERTY, "http://127.0.0.1:" + closed);
        try {
            phone.tap("热门");
            phone.waitFor("error view", () -> phone.find("重新加载") != null);
            assertNotNull(phone.find("缓存的视频"));
        } finally {
            // Restored even when the offline checks fail, so that the reload and later tests reach
            // the backend.
            System.setProperty(OkHttpUtils.HOST_PROPERTY, Phone.backend().url());
        }
        phone.tap("重新加载");
        phone.waitFor("hot list", () -> phone.find("猫咪和黄瓜的较量") != null);
        // The fetched page replaces the cached video and the error view.
        assertNull(phone.find("缓存的视频"));
        assertNull(phone.find("重新加载"));
    }

    @Test
    public void channelOpensItsPagedList() {
        toVideoTab();
        phone.tap("频道");
        phone.waitFor("channels", () -> phone.find("美食") != null);
        phone.tap("美食");
        assertTrue(phone.top() instanceof VideoListActivity);
        assertEquals("美食", ((TextView) phone.find("titleText")).getText().toString());
        phone.waitFor("channel list", () -> phone.find("家常红烧肉的美食做法") != null);
        ListView list = listOf(phone.find("家常红烧肉的美食做法"));
        assertEquals(10, videos(list));
        scrollToEnd(phone, list);
        // The channel's second page brings two more videos, going from 10 to 12.
        phone.waitFor("page 2", () -> videos(list) == 12);
    }
}
