/*
 * Shows the paged video list for one channel in an activity with pull-to-refresh and load-more;
 * the channel arrives as a serialized VideoChannel in the starting intent. setViews builds the
 * list and its empty-view panel, then posts page 1 for the channel id with tag 0. Pulling down
 * repeats that request after one second, and reaching the end asks for the next page with tag 1.
 * handleJson replaces the list on tag 0 and appends on tag 1, the error handlers show a reload
 * panel or roll the page counter back, and onAfter ends the matching indicator. No response is
 * cached.
 */
package com.ixvivel.trlc.ui.discovery;

import android.os.Bundle;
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
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.discovery.VideoAdapter;
import com.ixvivel.trlc.bean.discovery.Video;
import com.ixvivel.trlc.bean.discovery.VideoChannel;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class VideoListActivity extends BaseActivity {

    private JKYRefreshListView listView;// 列表
    private VideoAdapter adapter;
    private List<Video> data;

    private LinearLayout viewNetError;
    private TextView tvListTips, tvReLoad;

    private VideoChannel videoChannel;
    /**
     * The last page requested: 1 after a refresh, raised before each load-more and lowered again
     * when that load fails.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.frag_video);
        setViews();
    }

    @Override
    protected void initVariable() {
        // setTitleViews and both request methods read videoChannel, so this extra must be present
        // and this method must run before them.
        videoChannel = (VideoChannel) getIntent().getSerializableExtra("videoChannel");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(videoChannel.getName());
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        listView = find(R.id.frag_tab_index_indicator_refreshlistview);
        // The third adapter argument is null here, while VideoFragment passes a value chosen from
        // its arguments.
        adapter = new VideoAdapter(this, fBitmap, null);
        viewNetError = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_net_error_layout, null);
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
                sendRequest4VideoRefresh();
            }
        });
        ((ViewGroup) listView.getParent()).addView(viewNetError);
        listView.setEmptyView(viewNetError);
        listView.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
        listView.setAdapter(adapter);
        listView.setPullableViewListener(new PullableViewListener() {
            public void onRefresh() {
                // The refresh request is sent one second after the pull, not at once.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest4VideoRefresh();
                    }
                }, 1000L);
            }

            public void onLoadMore() {
                sendRequest4VideoLoadMore();
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The first load starts as soon as the views exist; there is no lazy loading or cache in
        // this screen.
        sendRequest4VideoRefresh();// 初始化刷新
    }

    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        if (which == 0) {
            viewNetError.setVisibility(View.GONE);
            listView.onFinishRefresh();
            JSONObject jo = JSONObject.parseObject(json);
            data = JSONArray.parseArray(jo.getString("list"), Video.class);
            // Example: 10 items with count 25 turns load-more on; 0 items, or 10 items with count
            // 10, turns it off and switches the tip to a no-data message, which the user sees when
            // the list is empty.
            if (data.size() == 0 || data.size() >= jo.getIntValue("count")) {
                listView.setPullLoadEnable(false);
                tvListTips.setText("暂无数据\n敬请期待");
            } else {
                listView.setPullLoadEnable(true);
            }
            adapter.setData(data);
        } else if (which == 1) {
            JSONObject jo = JSONObject.parseObject(json);
            List<Video> addDatas = JSONArray.parseArray(jo.getString("list"), Video.class);
            // An empty or missing page ends paging and leaves data as it is.
            if (addDatas != null && addDatas.size() > 0) {
                data.addAll(addDatas);
                // Example: 20 loaded out of 25 keeps load-more on; exactly 25 turns it off.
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
            // Guards against a failure that arrives before setViews has created the panel.
            if (viewNetError != null && tvReLoad != null && tvListTips != null) {
                viewNetError.setVisibility(View.VISIBLE);
                tvReLoad.setVisibility(View.VISIBLE);
                tvListTips.setText("网络出错\n请检查网络设置");
            }
        } else if (which == 1) {
            // Undoes the increment from sendRequest4VideoLoadMore; for example, a failed request
            // for page 3 leaves page at 2, so the next load-more asks for page 3 again.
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
        super.onAfter(t, call, response, ex, which);
        // Ends the refresh or load-more indicator that matches the request's tag.
        if (which == 0) {
            listView.onFinishRefresh();
        } else if (which == 1) {
            listView.onFinishLoadMore();
        }
    }

    private void sendRequest4VideoRefresh() {
        page = 1;
        RequestParams params = new RequestParams();
        // The channel id is sent under "cid" for every request, and page is sent as a decimal
        // string.
        params.put("cid", videoChannel.getId());
        params.put("page", page + "");
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 0, this);
    }

    private void sendRequest4VideoLoadMore() {
        // Raised before sending; the error handlers undo this for tag 1.
        page++;
        RequestParams params = new RequestParams();
        params.put("cid", videoChannel.getId());
        params.put("page", page + "");
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        OkHttpUtils.postCustomFixedParams(app.urls.getIndexVideoUrl(), params, 1, this);
    }

}
