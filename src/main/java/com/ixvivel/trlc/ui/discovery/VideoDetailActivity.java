/*
 * Plays one video whose fields arrive as intent extras, and lists more videos of the same channel
 * below it. Related videos load with request id 0. A reward tap stores the amount and starts a
 * WeChat sign-in. The code comes back through a broadcast, is posted to the server with request id
 * 1, and handleJson passes the returned prepay id to WXPayUtil. The money field and the
 * isRequesting[1] flag carry state between these asynchronous steps.
 */
package com.ixvivel.trlc.ui.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.share.ShareConstant;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.discovery.VideoAdapter;
import com.ixvivel.trlc.adapter.discovery.VideoDetailBottomAdapter;
import com.ixvivel.trlc.adapter.discovery.VideoRewardAdapter;
import com.ixvivel.trlc.bean.discovery.Video;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ixvivel.trlc.wxapi.WXPayUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情: plays the video under its cover, shows more videos of the same type, and rewards the
 * author through WeChat pay (sign-in code -> server's prepay id -> pay request).
 */
public class VideoDetailActivity extends BaseActivity {
    /**
     * type is the channel id: it is sent as "cid" for the related list and passed on to related
     * videos.
     */
    private String id, title, type, videoUrl, videoCover, tag;
    private int duration;
    /**
     * VideoDetailBottomAdapter is given this same list object, so handleJson refills it in place
     * instead of replacing it.
     */
    private List<Video> related = new ArrayList<>();
    private VideoDetailBottomAdapter bottomAdapter;
    /**
     * Holds the amounts from R.array.video_reward_prices, in grid order.
     */
    private List<Float> rewards = new ArrayList<>();
    /**
     * Holds the last tapped amount, read when the sign-in code arrives later.
     */
    private float money;

    /** WXEntryActivity broadcasts the pay-check code of the sign-in started by a reward tap. */
    private final BroadcastReceiver payCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendRequest4Reward(intent.getStringExtra("code"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_video_detail_layout);
        setViews();
        // This action must match the one the sign-in callback broadcasts. The receiver is
        // unregistered in onDestroy.
        registerReceiver(payCodeReceiver, new IntentFilter("intent_action_weixin_check_pay_tianranliangcang"));
        sendRequest4Related();
    }

    @Override
    protected void initVariable() {
        Intent it = getIntent();
        id = it.getStringExtra("id");
        title = it.getStringExtra("title");
        type = it.getStringExtra("type");
        videoUrl = it.getStringExtra("video_url");
        videoCover = it.getStringExtra("video_cover");
        duration = it.getIntExtra("duration", 0);
        tag = it.getStringExtra("tag");
        for (String price : getResources().getStringArray(R.array.video_reward_prices)) {
            // Each entry must parse as a float, or NumberFormatException stops the screen from
            // opening.
            rewards.add(Float.valueOf(price));
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(title);
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        final SimpleDraweeView cover = find(R.id.act_video_detail_cover);
        fBitmap.display(cover, videoCover);
        VideoView videoView = find(R.id.act_video_detail_videoview);
        // 封面盖住视频，直到视频可以播放
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With no videoUrl the player never prepares, so the cover stays.
                cover.setVisibility(View.GONE);
            }
        });
        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
        ((TextView) find(R.id.act_video_detail_tv_title)).setText(title);
        // 视频类别和视频时长, as VideoAdapter shows them
        String time = duration != 0 ? VideoAdapter.secToTimeFormat(duration) : "";
        ((TextView) find(R.id.act_video_detail_tv_tag_time)).setText(TextUtils.isEmpty(tag) ? time
                : TextUtils.isEmpty(time) ? tag : String.format("%s/%s", tag, time));

        GridView gvReward = find(R.id.act_video_detail_gv_reward);
        gvReward.setAdapter(new VideoRewardAdapter(this, rewards));
        gvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                money = rewards.get(position);
                startRewardAuth();
            }
        });

        ListView lvBottom = find(R.id.act_video_detail_lv_bottom);
        bottomAdapter = new VideoDetailBottomAdapter(this, related, fBitmap);
        lvBottom.setAdapter(bottomAdapter);
        lvBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                Video v = related.get(position);
                // Ad items open a web page with no title. Other items open another detail screen
                // with this screen's type, not the item's, so its related list stays in the same
                // channel.
                if ("ad".equals(v.getType())) {
                    ActivityJump.toAppWebActivity(VideoDetailActivity.this, v.getWeb_url(), null);
                } else {
                    ActivityJump.toVideoDetail(VideoDetailActivity.this, v.getId(), v.getTitle(), type,
                            v.getVideo_url(), v.getVideo_cover(), v.getWeb_url(), v.getVideo_duration(),
                            v.getTag(), v.getResolution());
                }
            }
        });
    }

    /** 赞赏先经微信授权取code，code由WXEntryActivity广播回来 */
    private void startRewardAuth() {
        ShareConstant.getInstance(app).setWXAppid(WXPayUtil.WX_APP_ID);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXPayUtil.WX_APP_ID, false);
        api.registerApp(WXPayUtil.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value comes back with the sign-in response.
        req.state = "trlc_reward";
        api.sendReq(req);
    }

    private void sendRequest4Related() {
        RequestParams params = new RequestParams();
        params.put("cid", type);
        params.put("page", "1");
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 0, this);
    }

    private void sendRequest4Reward(String code) {
        // While a reward post is pending, another code, such as a repeated broadcast, is dropped.
        if (isRequesting[1]) {
            return;
        }
        isRequesting[1] = true;
        showLoading();
        RequestParams params = new RequestParams();
        params.put("vid", id);
        // The float becomes text such as "6.0" for 6f.
        params.put("money", money + "");
        params.put("code", code);
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams(app.urls.getVideoReward(), params, 1, this);
    }

    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        // which is the request id given to postCustomFixedParams: 0 for the related list, 1 for
        // the reward.
        if (which == 0) {
            related.clear();
            related.addAll(JSONArray.parseArray(JSONObject.parseObject(json).getString("list"), Video.class));
            bottomAdapter.notifyDataSetChanged();
        } else if (which == 1) {
            WXPayUtil.getInstance(this).wxPay(JSONObject.parseObject(json).getString("prepayid"), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payCodeReceiver);
    }
}
