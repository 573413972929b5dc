/*
 * Drives push messages through the app: PushManager.sendMessage hands it a JSON payload as a push
 * would, and the tests check what gets stored per user, counted as unread and shown as a dialog or
 * a notification. They also cover the client id being saved, a dialog with no link, and the
 * message list's paging by pull.
 */
package com.ixvivel.trlc;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.trlc.bean.MessageBean;
import com.ixvivel.trlc.database.TMessageDao;
import com.ixvivel.trlc.ui.APPWebActivity;
import com.ixvivel.trlc.ui.DialogMsgShowActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {
    /**
     * A message of type url with a link; tapping OK in its dialog opens that link in the web page
     * activity.
     */
    private static final String PUSH = "{\"title\":\"新活动\",\"content\":\"快来看\",\"type\":\"url\",\"link\":\"https://www.app.example/m/a\"}";

    private void push(String json) {
        PushManager.getInstance().sendMessage(app, json.getBytes(StandardCharsets.UTF_8));
        // settle lets the app handle the push before anything is checked.
        phone.settle();
    }

    private String now() {
        // The current time plus one millisecond, used as the time argument of TMessageDao.select.
        return String.valueOf(System.currentTimeMillis() + 1);
    }

    @Test
    public void pushOnTheMainScreenStoresShowsAndCountsTheMessage() {
        login("200001");
        phone.launch();
        skipUpdate();
        push(PUSH);
        assertTrue(phone.top() instanceof DialogMsgShowActivity);
        assertNotNull(phone.find("新活动"));
        assertEquals(1, app.messageNews);
        assertEquals(1, SPHelper.make(app).getIntData("message_news_number", 0));
        assertEquals("新活动", TMessageDao.getInstance(app).select("200001", now()).get(0).getTitle());

        // OK opens the link and clears the unread count, so after going back the main screen shows
        // no badge.
        phone.tap("dialog_prompt_btn_ok");
        assertTrue(phone.top() instanceof APPWebActivity);
        assertEquals(0, app.messageNews);
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
        assertNull(phone.find("view_main_tab_tv_news"));
    }

    @Test
    public void pushWhileClosedNotifiesAndWhileLoggedOutIsOnlyAcknowledged() {
        push(PUSH);
        // Logged out, the push is only acknowledged: the last feedback ends in ":90001" and
        // nothing is counted.
        assertTrue(PushManager.getInstance().feedbacks.get(PushManager.getInstance().feedbacks.size() - 1).endsWith(":90001"));
        assertEquals(0, app.messageNews);

        login("200002");
        // A text message without a title, pushed while logged in but with no screen open, becomes
        // a notification with a default text and is still stored and counted.
        push("{\"type\":\"text\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals("你有一条新消息", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));
        assertEquals(1, app.messageNews);
        assertEquals(1, TMessageDao.getInstance(app).select("200002", now()).size());
    }

    @Test
    public void clientIdIsStoredAtStart() {
        phone.settle();
        assertEquals(PushManager.getInstance().getClientid(app), SPHelper.make(app).getStringData("clientid", ""));
    }

    @Test
    public void dialogWithoutLinkHasOnlyOk() {
        // Preset to show that closing a dialog opened directly leaves the count as it was.
        app.messageNews = 1;
        // The message is HTML, and the dialog shows its text without the tags.
        phone.launch(new Intent(app, DialogMsgShowActivity.class).putExtra("type", "text").putExtra("msg", "<b>你好</b>"));
        assertNotNull(phone.find("你好"));
        assertNull(phone.find("dialog_prompt_btn_cancel"));
        phone.tap("dialog_prompt_btn_ok");
        assertNull(phone.top());
        assertEquals(1, app.messageNews);
    }

    @Test
    public void messageListShowsTheLatestTenAndEachPullWidensIt() {
        login("200003");
        // Times start 100 s in the past and rise by 1 ms per message, so message 25 is the newest.
        long time = System.currentTimeMillis() - 100000;
        for (int i = 1; i <= 25; i++) {
            MessageBean bean = new MessageBean();
            bean.setUid("200003");
            bean.setServerid(String.valueOf(time + i));
            bean.setTitle("消息" + i);
            // Only message 16 is a link, so tapping it opens the web page while tapping 15 stays
            // on the main screen.
            bean.setType(i == 16 ? "url" : "text");
            bean.setLink("https://www.app.example/m/" + i);
            TMessageDao.getInstance(app).insert(bean);
        }
        phone.launch(new Intent(app, LoadingActivity.class).putExtra("showMessageFrag", true));
        skipUpdate();
        ListView list = (ListView) phone.find("view_listview_jkyrefresh");
        // Two adapter rows are not messages, and the first message sits at index 1; the newest ten
        // are 16 to 25, oldest first, so index 1 holds message 16.
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertEquals("消息16", ((MessageBean) list.getAdapter().getItem(1)).getTitle());

        // Scrolls to the top so the drag starts at the refresh header.
        list.setSelection(0);
        phone.settle();
        pull(list);
        phone.waitFor("twenty rows", () -> list.getAdapter().getCount() - 2 == 20);
        // After one pull the twenty newest are shown, 6 to 25, so index 1 now holds message 6.
        assertEquals("消息6", ((MessageBean) list.getAdapter().getItem(1)).getTitle());

        phone.tap("消息15");
        assertTrue(phone.top() instanceof MainActivity);
        phone.tap("消息16");
        assertTrue(phone.top() instanceof APPWebActivity);
    }

    /**
     * A downward drag at x 100 from y 10 to y 600 in 30-pixel moves; each event's time rises with
     * its y so the drag has a speed.
     */
    private void pull(View list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
