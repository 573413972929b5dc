/*
 * Shows a grid of video channels inside a fragment that loads only once it has been created and is
 * visible to the user. onCreateView builds the views and marks the fragment prepared, and
 * setUserVisibleHint records visibility. lazyLoad runs when both flags hold: it fills the grid
 * from the channel list cached in shared preferences, then posts a signed request tagged 0.
 * handleJson replaces the grid with the server list and rewrites the cache. handleNetErr and
 * handleResult400 turn the empty view into an error panel whose reload button repeats the request.
 */
package com.ixvivel.trlc.ui.discovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseFragment;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.discovery.VideoChannelAdapter;
import com.ixvivel.trlc.bean.discovery.VideoChannel;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VideoChannelFragment extends BaseFragment {

    private GridView listView;
    private List<VideoChannel> data;
    private VideoChannelAdapter adapter;
    /**
     * Set true once the views exist and cleared after the first load, so lazyLoad fetches at most
     * once per created view.
     */
    private boolean isPrepared;
    private boolean isVisible;// 当前Fragment是否可见
    private String channelCache;
    private LinearLayout viewNetError;
    private TextView tvListTips, tvReLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.frag_video_channel);
        setViews();
        // Set only after setViews, so lazyLoad never touches views that are still null; if the
        // fragment is already visible, the load starts here rather than in setUserVisibleHint.
        isPrepared = true;
        lazyLoad();
        return fragmentView;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = find(R.id.frag_video_channel_gv);
        adapter = new VideoChannelAdapter(mActivity, fBitmap);
        // Inflated with no parent and added beside the grid below, so it can act as the grid's
        // empty view; it starts in the loading state with the reload button hidden.
        viewNetError = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_net_error_layout, null);
        viewNetError.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvListTips = viewNetError.findViewById(R.id.tv_error_tips);
        tvReLoad = viewNetError.findViewById(R.id.tv_error_btn);
        tvReLoad.setVisibility(View.GONE);
        tvListTips.setText("加载中…");
        tvReLoad.setOnClickListener(new View.OnClickListener() {// 点击重新加载
            @Override
            public void onClick(View v) {
                tvListTips.setText("加载中…");
                tvReLoad.setVisibility(View.GONE);
                sendRequest4GetVideoChannel();
            }
        });
        ((ViewGroup) listView.getParent()).addView(viewNetError);
        // The grid shows this panel while the adapter holds no items, so one panel serves both the
        // loading text and the error text.
        listView.setEmptyView(viewNetError);
        listView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may run before onCreateView; isPrepared is then still false, so lazyLoad does
        // nothing until onCreateView calls it.
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    private void lazyLoad() {
        if (isPrepared && isVisible) {
            useCache();
            sendRequest4GetVideoChannel();
            // Cleared after the request is sent, so later visibility changes do not fetch again.
            isPrepared = false;
        }
    }

    private void useCache() {
        channelCache = spHelper.getStringData("discoveryVideoChannelCache", null);
        // A null or empty cache means nothing was saved yet; the grid keeps the loading panel
        // until the request answers.
        if (!TextUtils.isEmpty(channelCache)) {
            viewNetError.setVisibility(View.GONE);
            data = JSONArray.parseArray(channelCache, VideoChannel.class);
            adapter.setData(data);
        }
    }

    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        if (which == 0) {
            viewNetError.setVisibility(View.GONE);
            JSONObject jo = JSONObject.parseObject(json);
            data = JSONArray.parseArray(jo.getString("list"), VideoChannel.class);
            adapter.setData(data);
            // Only the "list" array is cached, which is the same shape useCache parses back.
            spHelper.setStringData("discoveryVideoChannelCache", jo.getString("list"));
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int which) {
        super.handleNetErr(call, response, e, url, isCache, which);
        if (which == 0) {
            // Guards against a failure that arrives before setViews has created the panel.
            if (viewNetError != null && tvReLoad != null && tvListTips != null) {
                viewNetError.setVisibility(View.VISIBLE);
                tvReLoad.setVisibility(View.VISIBLE);
                tvListTips.setText("网络出错\n请检查网络设置");
            }
        }
    }

    @Override
    protected void handleResult400(String msg, int which) {
        super.handleResult400(msg, which);
        if (which == 0) {
            viewNetError.setVisibility(View.VISIBLE);
            tvReLoad.setVisibility(View.VISIBLE);
            tvListTips.setText("网络出错\n请检查网络设置");
        }
    }

    private void sendRequest4GetVideoChannel() {
        RequestParams params = new RequestParams();
        params.put("cid", "2");
        OkHttpUtils.customSignRequestParamsTRLC(params);
        // Tag 0 routes the answer to the which == 0 branches of the handlers above.
        OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoChannelUrl(), params, 0, this);
    }

}
