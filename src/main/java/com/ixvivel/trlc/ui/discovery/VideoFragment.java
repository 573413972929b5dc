/*
 * Shows a paged, pull-to-refresh list of videos in a lazily loading fragment, for the type and cid
 * given in its arguments. Once the fragment is both created and visible, lazyLoad reads those
 * arguments, shows the cached first page for that type from shared preferences, and requests page
 * 1 with tag 0. Pulling down repeats that request after one second, and scrolling to the end asks
 * for the next page with tag 1. The handlers branch on that tag: a tag 0 answer replaces the list
 * and the cache, a tag 1 answer appends, a failed tag 1 request rolls the page counter back, and
 * onAfter stops the matching indicator.
 */
package com.ixvivel.trlc.ui.discovery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseFragment;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.discovery.VideoAdapter;
import com.ixvivel.trlc.bean.discovery.Video;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VideoFragment extends BaseFragment {

    private JKYRefreshListView listView;// 列表
    private VideoAdapter adapter;
    private List<Video> data;
    /**
     * Both are read from the fragment arguments in lazyLoad; type also keys the cache and decides
     * which request parameter carries cid.
     */
    private String type, cid;
    private boolean isPrepared;
    private boolean isVisible;// 当前Fragment是否可见

    private LinearLayout viewNetError;
    private TextView tvListTips, tvReLoad;

    private String videoCache;
    /**
     * The last page requested: refresh resets it to 1, each load-more raises it before sending,
     * and a failed load-more lowers it again.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.frag_video);
        setViews();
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
        listView = find(R.id.frag_tab_index_indicator_refreshlistview);
        // The adapter's third argument depends only on whether the VideoClass argument equals
        // "最新".
        adapter = new VideoAdapter(mActivity, fBitmap, "最新".equals(getArguments().getString("VideoClass")) ? "-2" : "-3");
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
                sendRequest4VideoRefresh();// 刷新
            }
        });
        ((ViewGroup) listView.getParent()).addView(viewNetError);
        listView.setEmptyView(viewNetError);
        listView.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
        listView.setAdapter(adapter);
        listView.setPullableViewListener(new PullableViewListener() {// 刷新
            public void onRefresh() {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest4VideoRefresh();
                    }
                }, 1000L);
            }

            public void onLoadMore() {// 加载更多
                sendRequest4VideoLoadMore();
            }
        });
        listView.setPullToRefreshEnable(true);
        // Load-more stays off until a response shows that more items exist than those already
        // loaded.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    private void lazyLoad() {
        // Fires once onCreateView has run and the fragment is visible, whichever happens last;
        // isPrepared is then cleared, so it runs once per view.
        if (isPrepared && isVisible) {
            Bundle mBundle = getArguments();
            type = mBundle.getString("VideoType");
            cid = mBundle.getString("VideoCid");
            // type must be read before useCache, because the cache key includes it.
            useCache();
            sendRequest4VideoRefresh();
            isPrepared = false;
        }
    }

    private void useCache() {
        // The whole first-page response is cached, so both list and count are available here.
        videoCache = spHelper.getStringData("discoveryArticleListCache" + type, null);
        if (!TextUtils.isEmpty(videoCache)) {
            viewNetError.setVisibility(View.GONE);
            JSONObject jo = JSONObject.parseObject(videoCache);
            data = JSONArray.parseArray(jo.getString("list"), Video.class);
            // Example: 10 cached items with count 25 turns load-more on; an empty list, or a count
            // of 10, leaves it off.
            if (data.size() != 0 && data.size() < jo.getIntValue("count")) {
                listView.setPullLoadEnable(true);
            }
            adapter.setData(data);
        }
    }

    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        if (which == 0) {
            viewNetError.setVisibility(View.GONE);
            listView.onFinishRefresh();
            JSONObject jo = JSONObject.parseObject(json);
            data = JSONArray.parseArray(jo.getString("list"), Video.class);
            // Example: a first page of 10 items with count 25 turns load-more on; 10 items with
            // count 10, or no items at all, turns it off.
            if (data.size() == 0 || data.size() >= jo.getIntValue("count")) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            adapter.setData(data);
            // Stores the raw json, the format that useCache reads back.
            spHelper.setStringData("discoveryArticleListCache" + type, json);
            adapter.notifyDataSetChanged();
        } else if (which == 1) {
            JSONObject jo = JSONObject.parseObject(json);
            List<Video> addDatas = JSONArray.parseArray(jo.getString("list"), Video.class);
            // An empty or missing page ends paging and leaves data unchanged.
            if (addDatas != null && addDatas.size() > 0) {
                data.addAll(addDatas);
                // Example: 20 loaded out of 25 keeps load-more on; reaching 25 turns it off.
                if (data.size() != jo.getIntValue("count")) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            } else {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String url, boolean isCache, int which) {
        super.handleNetErr(call, response, e, url, isCache, which);
        if (which == 0) {
            if (viewNetError != null && tvReLoad != null && tvListTips != null) {
                viewNetError.setVisibility(View.VISIBLE);
                tvReLoad.setVisibility(View.VISIBLE);
                tvListTips.setText("网络出错\n请检查网络设置");
            }
        } else if (which == 1) {
            // Undoes the increment from sendRequest4VideoLoadMore, so the next load-more asks for
            // the same page again; for example, a failed request for page 3 leaves page at 2.
            page--;
        }
    }

    @Override
    protected void handleResult400(String msg, int which) {
        super.handleResult400(msg, which);
        if (which == 0) {
            viewNetError.setVisibility(View.VISIBLE);
            tvReLoad.setVisibility(View.VISIBLE);
            tvListTips.setText("网络出错\n请检查网络设置");
        } else if (which == 1) {
            page--;
        }
    }

    @Override
    public void onAfter(String t, Call call, Response response, Exception ex, int which) {
        // Ends whichever spinner this request's tag started, refresh for 0 and load-more for 1.
        super.onAfter(t, call, response, ex, which);
        if (which == 0) {
            listView.onFinishRefresh();
        } else if (which == 1) {
            listView.onFinishLoadMore();
        }
    }

    private void sendRequest4VideoRefresh() {
        page = 1;
        RequestParams params = new RequestParams();
        // For type "order" the cid value is sent under the "type" key; for any other type it goes
        // under "cid".
        if ("order".equals(type)) {
            params.put("type", cid);
        } else {
            params.put("cid", cid);
        }
        params.put("page", page + "");
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        // Tag 0 marks a refresh; the params returned by customSignRequestParamsTRLC are the ones
        // posted.
        OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 0, this);
    }

    private void sendRequest4VideoLoadMore() {
        page++;
        RequestParams params = new RequestParams();
        if ("order".equals(type)) {
            params.put("type", cid);
        } else {
            params.put("cid", cid);
        }
        params.put("page", page + "");
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 1, this);
    }

}
