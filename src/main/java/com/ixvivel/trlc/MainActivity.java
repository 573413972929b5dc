/*
 * Builds the bottom bar from app.commonSettingBean's navigator list. Each entry gets a tab view,
 * and a click shows the matching fragment through FragmentNavigator and turns that tab red. The
 * message entry's badge follows app.messageNews and is refreshed on create, on resume and whenever
 * the unread broadcast arrives. A new intent can switch tabs through its tabPosition extra.
 * isMainRunning is true only between onResume and onPause.
 */
package com.ixvivel.trlc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.trlc.adapter.FragmentAdapter;
import com.ixvivel.trlc.bean.Navigator;
import com.ixvivel.trlc.service.CheckNewVersionService;
import com.ixvivel.trlc.view.fragmentnavigaor.FragmentNavigator;

import java.util.List;

/**
 * 主页: one bottom tab per navigator entry of the common settings; the message tab shows the
 * unread count.
 */
public class MainActivity extends BaseActivity {
    private List<Navigator> navigators;
    private FragmentNavigator navigator;
    private LinearLayout llTabs;
    private TextView tvMessageNews;

    private final BroadcastReceiver messageNewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessageNews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_main_layout);
        setViews();
        registerReceiver(messageNewsReceiver, new IntentFilter("intent_action_message_news_tianranliangcang"));
        startService(new Intent(this, CheckNewVersionService.class));
    }

    @Override
    protected void initVariable() {
        // Runs from BaseActivity.onCreate before setViews. commonSettingBean must already be
        // loaded, which LoadingActivity waits for; otherwise this throws NullPointerException.
        navigators = app.commonSettingBean.getNavigator();
    }

    @Override
    protected void setTitleViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        // The adapter gets the same list, so fragment positions and tab positions match one to
        // one.
        navigator = new FragmentNavigator(getSupportFragmentManager(), new FragmentAdapter(navigators), R.id.act_main_container);
        llTabs = find(R.id.act_main_ll_tabs);
        for (int i = 0; i < navigators.size(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.view_main_tab, llTabs, false);
            ((TextView) tab.findViewById(R.id.view_main_tab_tv_name)).setText(navigators.get(i).getName());
            // Only a tab whose link is msg gets the badge. With no such tab, tvMessageNews stays
            // null and showMessageNews does nothing.
            if ("msg".equals(navigators.get(i).getLink())) {
                tvMessageNews = tab.findViewById(R.id.view_main_tab_tv_news);
            }
            // Copied into a final local so that the anonymous listener can capture this loop's
            // index.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            llTabs.addView(tab);
        }
        showMessageNews();
        selectTab(getIntent().getIntExtra("tabPosition", 0));
    }

    private void selectTab(int position) {
        // An out-of-range position falls back to the first tab instead of failing, for example 5
        // with three tabs, or -1.
        if (position < 0 || position >= navigators.size()) {
            position = 0;
        }
        navigator.showFragment(position);
        // Recolours every tab, so the chosen one shows app_red and all others the dark grey.
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            ((TextView) llTabs.getChildAt(i).findViewById(R.id.view_main_tab_tv_name)).setTextColor(ContextCompat.getColor(this,
                    i == position ? R.color.app_red : R.color.color_black_333333));
        }
    }

    private void showMessageNews() {
        if (tvMessageNews != null) {
            tvMessageNews.setText(String.valueOf(app.messageNews));
            // A count of 0 hides the badge; 3 shows it with the text 3.
            tvMessageNews.setVisibility(app.messageNews > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads. Without a tabPosition extra, the
        // first tab is chosen.
        setIntent(intent);
        selectTab(intent.getIntExtra("tabPosition", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.isMainRunning = true;
        showMessageNews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.isMainRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(messageNewsReceiver);
    }
}
