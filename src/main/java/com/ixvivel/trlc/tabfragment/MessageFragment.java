/*
 * Shows the signed-in user's stored messages in a pull-to-refresh list, read from TMessageDao by
 * the user's uid and the current time. initVariable builds the list and adapter, and setViews
 * wires the list and shows an empty hint. A broadcast on the refresh action reloads the list in
 * place. Each pull asks the DAO for ten more rows. The static isMessageListing flag tracks whether
 * this screen is showing, and the pause, resume, hidden and destroy callbacks keep it in step.
 */
package com.ixvivel.trlc.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.MLXCRefreshHeader;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.trlc.BaseFragment;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.message.MessageAdapter;
import com.ixvivel.trlc.bean.MessageBean;
import com.ixvivel.trlc.database.TMessageDao;
import com.ixvivel.trlc.ui.ActivityJump;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements PullableViewListener, AdapterView.OnItemClickListener {
    private View view;
    private JKYRefreshListView mListView;
    private MessageAdapter mAdapter;
    private String titleName;
    private List<MessageBean> data = new ArrayList<>();
    /**
     * Static, so other code can read it without a reference to the fragment; it is set true when
     * the fragment is shown and false when it is hidden, paused or destroyed.
     */
    public static boolean isMessageListing;
    /**
     * Remembers across a pause whether the screen was showing, so onResume restores the flag only
     * in that case.
     */
    private boolean isMessageListingLast;
    /**
     * Row limit passed to the DAO on each reload; it starts at 10 and grows by 10 on every pull.
     */
    private int count = 10;
    /**
     * List size just before a pull, used after the reload to work out which row to select.
     */
    private int refreshPosition;

    public MessageFragment() {
    }

    public MessageFragment(String titleName) {
        this.titleName = titleName;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.act_message_layout);
        setViews();
        // Paired with unregisterReceiver in onDestroy; the receiver uses mListView and mAdapter,
        // so it is registered only after setViews has run.
        mActivity.registerReceiver(refreshReceiver, new IntentFilter("intent_action_refresh_news_tianranliangcang"));
        return view;
    }

    @Override
    protected void initVariable() {
        // The first load uses the two-argument select with no row limit, unlike the reloads, which
        // pass count.
        data = TMessageDao.getInstance(mActivity.getApplicationContext()).select(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()));
        mAdapter = new MessageAdapter(mActivity, data, app);
    }

    @Override
    protected void setTitleViews() {
        if (TextUtils.isEmpty(titleName)) {
            titleText.setText("消息");
        } else {
            titleText.setText(titleName);
        }
        titleIvLeft.setVisibility(View.INVISIBLE);
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        mListView = find(R.id.view_listview_jkyrefresh);
        MLXCRefreshHeader head = (MLXCRefreshHeader) mListView.getHeadView();
        head.setRefreshTipsText("下拉加载", "松开加载", "正在加载", "加载完成");
        mListView.setPullToRefreshEnable(true);
        mListView.setPullableViewListener(this);
        // mAdapter is created in initVariable, so initVariable must have run before this line or
        // the list gets a null adapter.
        mListView.setAdapter(mAdapter);
        // With no stored messages, the content layout is hidden and a hint is shown instead; the
        // broadcast receiver reverses this once rows arrive.
        if (data.size() <= 0) {
            initHintView();
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText("暂无消息");
            vgContentLayout.setVisibility(View.GONE);
        }
        // Moves the selection to position data.size(), the end of the list.
        mListView.setSelection(data.size());
        mListView.setOnItemClickListener(this);
    }


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新
            data.clear();
            // Clears and refills the same list object that initVariable handed to MessageAdapter,
            // rather than reassigning data, then notifies the adapter.
            data.addAll(TMessageDao.getInstance(mActivity.getApplicationContext()).select(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()), String.valueOf(count)));
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(data.size());
            // The null check covers a hint view that was never set up, and the content layout is
            // shown again only when the reload returned rows.
            if (tvHint != null && data.size() > 0) {
                tvHint.setVisibility(View.GONE);
                tvHint.setText("暂无消息");
                vgContentLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Asks for ten more rows than last time, so 10 becomes 20 on the first pull.
        count += 10;
        refreshPosition = data.size();
        // The reload is posted to the list view to run after 500 ms, and it ends the refresh
        // header when it runs.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                data.clear();
                data.addAll(TMessageDao.getInstance(mActivity.getApplicationContext()).select(app.userInfo.getUid(), String.valueOf(System.currentTimeMillis()), String.valueOf(count)));
                mListView.onFinishRefresh();
                mAdapter.notifyDataSetChanged();
                // Selects the row offset by the old size: going from 10 rows to 20 selects
                // position 10.
                mListView.setSelection(data.size() - refreshPosition);
            }
        }, 500);
    }

    /**
     * Left empty because setViews enables only pull-to-refresh.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMessageListingLast) {
            isMessageListing = true;
            onHiddenChanged(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the shown state and marks the screen hidden while it is paused.
        if (isMessageListing) {
            isMessageListingLast = true;
            onHiddenChanged(true);
        } else {
            isMessageListingLast = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isMessageListing = !hidden;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isMessageListing = false;
        if (refreshReceiver != null) {
            mActivity.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a message row; list positions run one ahead of data indexes, so row n
        // reads data.get(n - 1).
        if (position == 0) {
            return;
        }
        // Only a message whose type is neither image nor text and that has a non-empty link opens
        // a web page; other rows do nothing on click.
        if (!"image".equals(data.get(position - 1).getType()) && !"text".equals(data.get(position - 1).getType()) && !TextUtils.isEmpty(data.get(position - 1).getLink())) {
            ActivityJump.toAppWebActivity(mActivity, data.get(position - 1).getLink(), "");
        }
    }
}
