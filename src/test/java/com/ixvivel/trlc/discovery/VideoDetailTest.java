/*
 * Follows a video from the list into its detail screen: title, category and duration text, the
 * cover removed once the video is ready, ten related videos, a reward that sends a signed WeChat
 * pay request, and a switch to a related video. The second test checks that an ad row in the list
 * opens its link.
 */
package com.ixvivel.trlc.discovery;

import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.trlc.AppTest;
import com.ixvivel.host.Phone;
import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.ixvivel.trlc.ui.APPWebActivity;
import com.ixvivel.trlc.ui.discovery.VideoDetailActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The video detail, its related list and reward; ads open their page. */
public class VideoDetailTest extends AppTest {

    @Test
    public void videoTapOpensDetailWhoseRewardEndsInSignedPayRequest() {
        // Cleared so that the wait below sees only a request made during this test.
        WXAPIFactory.lastReq = null;
        toVideoTab();
        phone.tap("家常红烧肉的美食做法");
        assertTrue(phone.top() instanceof VideoDetailActivity);
        assertEquals("家常红烧肉的美食做法", ((TextView) phone.find("titleText")).getText().toString());
        assertNotNull(phone.find("美食,家常/02′05″"));
        phone.waitFor("cover gone once the video is ready", () -> phone.find("act_video_detail_cover") == null);
        ListView related = (ListView) phone.find("act_video_detail_lv_bottom");
        phone.waitFor("related list", () -> related.getCount() == 10);
        // Scrolls the related list so that its second row's title and duration are laid out for
        // find.
        related.setSelection(1);
        phone.settle();
        assertNotNull(phone.find("街头小吃：煎饼果子"));
        assertNotNull(phone.find("01′05″"));

        phone.tap("5.0元");
        phone.waitFor("pay request", () -> WXAPIFactory.lastReq instanceof PayReq);
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertTrue(req.prepayId, req.prepayId.matches("wx[0-9a-f]{28}"));
        // Rebuilds the string to sign from the request's own fields in key order, with key 1
        // appended; its MD5, upper-cased, must equal the sign the app sent.
        String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid="
                + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=1";
        assertEquals(JKYMD5Util.getMD5(signed).toUpperCase(Locale.ROOT), req.sign);
        // Sending the pay request leaves the detail screen on top.
        assertTrue(phone.top() instanceof VideoDetailActivity);
        phone.tap("街头小吃：煎饼果子");
        // After the tap the title shows the related video that was tapped.
        assertEquals("街头小吃：煎饼果子", ((TextView) phone.find("titleText")).getText().toString());
    }

    @Test
    public void adItemOpensItsWebPage() {
        toVideoTab();
        ListView list = (ListView) phone.find("frag_tab_index_indicator_refreshlistview");
        // Scrolls row 6, an ad, into view; its link ends in /ad/6.
        list.setSelection(6);
        phone.settle();
        phone.tap("推广：新人专享美食礼包");
        assertTrue(phone.top() instanceof APPWebActivity);
        assertEquals("https://www.app.example/m/ad/6", phone.top().getIntent().getStringExtra("link"));
    }
}
