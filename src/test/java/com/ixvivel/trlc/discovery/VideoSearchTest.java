/*
 * Drives the video search screen through the shared phone. Each test opens it from the video tab's
 * right title icon, types a keyword and fires the keyboard's search action. It then checks the hot
 * words, the results, the saved search history and the toasts. It also checks what a broken or
 * late server reply leaves on screen.
 */
package com.ixvivel.trlc.discovery;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixvivel.trlc.AppTest;
import com.ixvivel.host.Phone;
import com.ixvivel.trlc.ui.discovery.VideoSearchActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The video search. */
public class VideoSearchTest extends AppTest {

    private void openSearch() {
        toVideoTab();
        phone.tap("titleIvRight");
    }

    /**
     * The field is found twice: by its hint text for typing, then by its view id to fire
     * IME_ACTION_SEARCH as a soft keyboard's search key would. It settles before returning, so
     * callers look at the screen after the action is handled.
     */
    private static void search(Phone phone, String keyword) {
        phone.type("搜索视频", keyword);
        ((TextView) phone.find("act_video_search_et_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.settle();
    }

    @Test
    public void hotWordsSearchHistoryAndClear() {
        openSearch();
        phone.waitFor("hot words", () -> phone.find("钢琴") != null);
        assertNotNull(phone.find("热门搜索"));
        search(phone, "面");
        phone.waitFor("results", () -> phone.find("手工拉面全过程") != null);
        // Going back and reopening the search replaces the results with the saved history, which
        // must now list the keyword.
        phone.back();
        phone.tap("titleIvRight");
        assertNotNull(phone.find("搜索记录"));
        assertNotNull(phone.find("面"));
        phone.tap("清除搜索记录");
        // Clearing the history brings the hot words back and drops the keyword.
        phone.waitFor("hot words again", () -> phone.find("钢琴") != null);
        assertNotNull(phone.find("热门搜索"));
        assertNull(phone.find("面"));
    }

    @Test
    public void brokenReplyEmptiesTheListAndLateHotWordsKeepTheHistory() {
        openSearch();
        search(phone, "面");
        phone.waitFor("results", () -> phone.find("手工拉面全过程") != null);
        ((VideoSearchActivity) phone.top()).onSuccess("{\"code\":200,\"data\":{}}", "", false, 0);
        phone.settle();
        assertNull(phone.find("手工拉面全过程"));
        phone.back();
        phone.tap("titleIvRight");
        // the clear asks for hot words, and a search goes out before they come back
        phone.find("清除搜索记录").performClick();
        // Nothing settles between the clear and this search, so the hot-word request and the
        // search request overlap.
        TextView field = (TextView) phone.find("act_video_search_et_search");
        field.setText("拉面");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.waitFor("results", () -> phone.find("手工拉面全过程") != null);
        phone.back();
        phone.tap("titleIvRight");
        // The late hot-word reply must not wipe the history entry that the search saved.
        assertNotNull(phone.find("拉面"));
    }

    @Test
    public void emptyKeywordAsksForOneAndNoMatchSaysSo() {
        openSearch();
        // A keyword of spaces counts as empty: a toast asks for input and the hot words stay up.
        search(phone, "  ");
        assertEquals("请输入搜索内容", toast());
        assertNotNull(phone.find("热门搜索"));
        search(phone, "没有这个视频");
        // The no-result toast is waited for because the reply arrives after the search call
        // returns.
        phone.waitFor("no result", () -> "搜索无结果，请重新输入".equals(toast()));
    }
}
