/*
 * Runs a video search screen with two parts: a tip panel showing either the saved keyword history
 * or server hot words, and a result list filled from the search reply. A search starts from the
 * keyboard or from a tapped tip. It records the keyword in a JSON history kept in preferences,
 * hides the panel and posts a signed request. Replies return through handleJson keyed by request
 * code, 0 for results and 1 for hot words. Stored history is fed through the same code-1 path, so
 * the preference content decides how code-1 text is parsed. A request of each kind is not posted
 * again while its isRequesting slot is set.
 */
package com.ixvivel.trlc.ui.discovery;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.libs.views.ClearEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.discovery.SearchTipAdapter;
import com.ixvivel.trlc.adapter.discovery.VideoAdapter;
import com.ixvivel.trlc.bean.discovery.SearchTip;
import com.ixvivel.trlc.bean.discovery.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /** 文章 - 当前有待查看 */
    private static final int PRO_ARTICLE = 2;

    /** 视频 - 当前有待查看 */
    private static final int PRO_VIDEO = 1;

    private ImageView ivBack;

    private TextView tvCancel;

    private ClearEditText etSearch;

    private LinearLayout llSearchTip;

    private TextView tvHotWordHint;

    private TextView tvClearHistory;

    private ListView lvKeyWord;

    private JKYRefreshListView lvResult;

    private SearchTipAdapter searchTipAdapter;

    private VideoAdapter resultAdapter;

    /**
     * Holds the saved keyword history or the server hot words; the text of tvHotWordHint and the
     * visibility of the clear-history footer are switched alongside it to show which.
     */
    private List<SearchTip> searchTips = new ArrayList<SearchTip>();

    /**
     * Raw stored history, read once in initVariable; isHistoryExisted reads the preference afresh
     * instead, so later writes show up there but not here.
     */
    private String historyJson = "";

    /**
     * One list instance, refilled in place by handleJson for each search reply.
     */
    private List<Video> results = new ArrayList<Video>();

    private View footerView;

    private PopupWindow tipPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_video_search_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        // Every read and write of the history uses this same key, trailing space included;
        // changing it in one place would split the stored data.
        historyJson = spHelper.getStringData("searchhistoryrecord ", "");
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        ivBack = find(R.id.act_video_search_iv_back);
        tvCancel = find(R.id.act_video_search_tv_cancel);
        etSearch = find(R.id.act_video_search_et_search);
        lvKeyWord = find(R.id.act_video_search_lv_keyword);
        tvHotWordHint = find(R.id.act_video_search_tv_hotword);
        llSearchTip = find(R.id.act_video_search_ll_hint);

        initResultListView();

        searchTipAdapter = new SearchTipAdapter(VideoSearchActivity.this, searchTips);
        lvKeyWord.setAdapter(searchTipAdapter);
        lvKeyWord.setOnItemClickListener(VideoSearchActivity.this);

        // The footer reuses the tip row layout so the clear action looks like one more row,
        // centred; it is hidden whenever hot words are shown.
        footerView = LayoutInflater.from(this).inflate(R.layout.adapter_search_tips, null);
        tvClearHistory = footerView.findViewById(R.id.adapter_search_tips_tv_keyword);
        tvClearHistory.setText("清除搜索记录");
        tvClearHistory.setGravity(Gravity.CENTER_HORIZONTAL);
        tvClearHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored history is emptied before hot words are requested. When the reply
                // arrives with no search saved since, handleJson parses it as a hot-word
                // response.
                spHelper.setStringData("searchhistoryrecord ", "");
                searchTips.clear();
                searchTipAdapter.notifyDataSetChanged();
                sendRequest4HotWord();
                tvHotWordHint.setText("热门搜索");
                footerView.setVisibility(View.GONE);
            }
        });

        lvKeyWord.setDivider(null);
        lvKeyWord.addFooterView(footerView);
        lvKeyWord.setFooterDividersEnabled(false);

        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the keyboard's search action or a hardware search key; other editor
                // actions return false and keep the platform's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    String keyWord = etSearch.getText().toString().trim();
                    // Searches videos with a limit of 30; an empty trimmed keyword is rejected
                    // with a toast inside sendRequest4Search.
                    sendRequest4Search(keyWord, PRO_VIDEO, 30);
                    handled = true;
                }
                return handled;
            }
        });

        // Taps on these two views arrive in doClickAction by view id.
        click(ivBack);
        click(tvCancel);

        // Stored history is parsed locally through the same handler as a hot-word reply, with code
        // 1. The branch taken there depends on the stored preference and on whether the hot-word
        // request is out.
        if (isHistoryExisted()) {
            tvHotWordHint.setText("搜索记录");
            footerView.setVisibility(View.VISIBLE);
            handleJson(historyJson, 1);
        } else {
            tvHotWordHint.setText("热门搜索");
            footerView.setVisibility(View.GONE);
            sendRequest4HotWord();
        }
    }

    private void initResultListView() {
        lvResult = find(R.id.act_video_search_lv_result);
        // Pull-to-refresh is disabled, so the list changes only when a search reply arrives.
        lvResult.setPullToRefreshEnable(false);
        resultAdapter = new VideoAdapter(this, fBitmap, "-2");
        resultAdapter.setData(results);
        lvResult.setAdapter(resultAdapter);
    }

    @Override
    protected void doClickAction(int viewId) {
        // The back arrow and the cancel text both leave the screen the same way.
        switch (viewId) {
            case R.id.act_video_search_iv_back:
                doBackAction();
                break;

            case R.id.act_video_search_tv_cancel:
                doBackAction();
                break;

            default:
                break;
        }
    }

    /**
     * Records a keyword at the top of the saved history. If no history is stored yet, the tips
     * list holds hot words, so it is cleared first. A keyword already in the list returns early,
     * leaving order and storage as they are. Example: tips [a, b] with keyword c become [c, a, b],
     * saved as a JSON array of SearchTip, while keyword a leaves everything untouched.
     */
    public void addSearchHistory(String keyword) {
        if (searchTips == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        if (!isHistoryExisted()) {
            searchTips.clear();
        }
        for (int i = 0; i < searchTips.size(); i++) {
            if (searchTips.get(i).getSearchTip().equals(keyword)) {
                return;
            }
        }
        searchTips.add(0, new SearchTip(keyword));
        String jsonString = JSON.toJSONString(searchTips);
        ZLog.d("添加记录：" + jsonString);
        spHelper.setStringData("searchhistoryrecord ", jsonString);
        if (searchTipAdapter != null) {
            searchTipAdapter.notifyDataSetChanged();
        }

        tvHotWordHint.setText("搜索记录");
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * 发起请求，请求搜索视频
     * 
     * @param keyword 搜索内容
     * @param limit 每页请求条数
     * @param pro 当前有待查看
     */
    private void sendRequest4Search(String keyword, int pro, int limit) {
        // Callers pass trimmed text, so a blank entry stops here before any loading, history or
        // view change.
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索内容");
            return;
        }
        // Loading, history and view switching still happen when the request below is skipped
        // because one is already out.
        showLoading();
        addSearchHistory(keyword);
        llSearchTip.setVisibility(View.GONE);
        lvResult.setVisibility(View.VISIBLE);
        // Slot 0 guards the search request; while it is set, no second search is posted.
        if (!isRequesting[0]) {
            isRequesting[0] = true;
            RequestParams params = new RequestParams();
            params.put("kw", keyword);
            params.put("pro", pro + "");
            params.put("limit", limit + "");
            params = OkHttpUtils.customSignRequestParamsTRLC(params);
            ZLog.e("SEARCH PARAMS : " + params);
            // Request code 0 is the value handleJson treats as a search reply.
            OkHttpUtils.postCustomFixedParams(app.urls.getVideoSearch(), params, 0, this);
        }
    }

    /**
     * 发起请求，请求热门搜索关键词
     */
    private void sendRequest4HotWord() {
        // Slot 1 guards the hot-word request; handleJson also reads it to tell a pending hot-word
        // reply from stored history.
        if (!isRequesting[1]) {
            isRequesting[1] = true;
            RequestParams params = new RequestParams();
            params = OkHttpUtils.customSignRequestParamsTRLC(params);
            // Sent with an empty parameter set before signing; code 1 routes the reply to the tip
            // branch of handleJson.
            OkHttpUtils.postCustomFixedParams(app.urls.getVideoSearchHotWord(), params, 1, this);
        }
    }

    @Override
    protected void handleJson(String json, int what) {
        super.handleJson(json, what);
        switch (what) {
            case 0:
                ZLog.jsonE("RESULT JSON " + json);
                try {
                    // Expects an object whose list field is an array of Video. Results are cleared
                    // only after the object parses, so a reply that is not a JSON object leaves
                    // the previous results in place.
                    JSONObject jo = JSONObject.parseObject(json);
                    results.clear();
                    results.addAll(JSONArray.parseArray(jo.getString("list"), Video.class));
                    resultAdapter.notifyDataSetChanged();
                    // Scrolls back to the first row so a new search does not open mid-list.
                    lvResult.setSelection(0);
                    if (results.size() <= 0) {
                        showToast("搜索无结果，请重新输入");
                    }
                } catch (Exception e) {
                    // Redraws whatever results now holds, which is the old list or a cleared one
                    // depending on where parsing failed.
                    resultAdapter.notifyDataSetChanged();
                    showToast("搜索无结果，请重试");
                }
                break;

            case 1:
                // Stored history is a JSON array of SearchTip, while the hot-word reply is an
                // object whose "list" holds plain strings. Both branches append to searchTips
                // without clearing it. A hot-word reply (its request still out) that comes after a
                // search saved history is dropped: the list holds that history now.
                if (isRequesting[1] && isHistoryExisted()) {
                    break;
                }
                if (isHistoryExisted()) {
                    try {
                        // Stored text is a JSON array of SearchTip, as written by
                        // addSearchHistory.
                        searchTips.addAll(JSONArray.parseArray(json, SearchTip.class));
                        searchTipAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unreadable history is wiped by running the clear-footer handler, which
                        // empties the preference and the list and asks for hot words instead.
                        tvClearHistory.performClick();
                        ZLog.e("历史记录数据有误，执行清楚历史记录数据");
                    }
                } else {
                    org.json.JSONArray jsonArray;
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                        // Each plain string in list becomes a SearchTip; a missing list or a bad
                        // entry throws and is only logged, keeping whatever tips were added before
                        // it.
                        jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SearchTip searchTip = new SearchTip(jsonArray.getString(i));
                            searchTips.add(searchTip);
                        }
                        searchTipAdapter.notifyDataSetChanged();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 输入框文本监听
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 判断历史记录是否存在，True存在，False不存在
     */
    private boolean isHistoryExisted() {
        // Reads the preference on each call rather than historyJson, so it reflects
        // addSearchHistory and the clear action at once.
        return !TextUtils.isEmpty(spHelper.getStringData("searchhistoryrecord ", ""));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cursor is placed at the end of the filled text; a tapped history entry is already in
        // the list, so addSearchHistory leaves the history unchanged.
        etSearch.setText(searchTips.get(position).getSearchTip());
        etSearch.setSelection(searchTips.get(position).getSearchTip().length());
        String keyWord = etSearch.getText().toString().trim();
        llSearchTip.setVisibility(View.GONE);
        sendRequest4Search(keyWord, PRO_VIDEO, 30);
    }
}
