/*
 * Shows video tabs in a ViewPager under a TabPageIndicator, and each tab's type decides which
 * child fragment its page gets. The tab list is first read from a JSON string cached in spHelper,
 * so the pager can fill at once, and is then fetched again from the discovery tabs URL. handleJson
 * replaces the list, rewrites the cache, and refreshes the adapter and the indicator.
 * IndicatorAdapter reads the outer discoveryTabs field on every call, so replacing that field is
 * enough to change the pages. The title bar opens video search, and a record entrance opens video
 * recording.
 */
package com.ixvivel.trlc.tabfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.views.viewpagerindicator.TabPageIndicator;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.ixvivel.trlc.BaseFragment;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.discovery.DiscoveryTab;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ixvivel.trlc.ui.WebFragment;
import com.ixvivel.trlc.ui.discovery.VideoChannelFragment;
import com.ixvivel.trlc.ui.discovery.VideoFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VideoParentFragment extends BaseFragment {
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private View view;
    private IndicatorAdapter adapter;
    /**
     * Starts empty, so the adapter reports zero pages until the cache or the server supplies tabs.
     */
    private List<DiscoveryTab> discoveryTabs = new ArrayList<>();
    private String titleName;
    private LinearLayout llRecordEntrance;

    public VideoParentFragment() {
    }


    public VideoParentFragment(String titleName){
        this.titleName= titleName;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.frag_video_parent);
        setViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so Umeng analytics times this page under the class's
        // simple name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected void initVariable() {

    }


    @Override
    protected void setTitleViews() {
        titleIvLeft.setVisibility(View.GONE);
        titleIvRight.setImageResource(R.drawable.ic_video_search);
        titleIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is cast to Activity, so this click needs the fragment to be attached
                // to an Activity.
                ActivityJump.toVideoSearch((Activity) getContext());
            }
        });
        if (TextUtils.isEmpty(titleName)) {
            titleText.setText("视频");
        } else {
            titleText.setText(titleName);
        }
    }

    @Override
    protected void setViews() {
        // A non-empty cached JSON array is parsed into tabs before the pager is built, so cached
        // tabs appear before the network reply arrives.
        String temp = spHelper.getStringData("discoveryVideoTab", "");
        if (!TextUtils.isEmpty(temp)) {
            discoveryTabs = JSONArray.parseArray(temp, DiscoveryTab.class);
        }
        indicator = find(R.id.frag_video_indicator);
        viewPager = find(R.id.frag_video_viewpager);
        adapter = new IndicatorAdapter(getChildFragmentManager());
        // Keeps up to five pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        indicator.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_333333));
        indicator.setSelectTextColor(ContextCompat.getColor(mActivity, R.color.app_red));
        indicator.setBgRes(R.drawable.bg_red_tab);
        indicator.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_white_ffffff));
        indicator.setViewPager(viewPager);

        llRecordEntrance = find(R.id.title_layout_right_record);
        llRecordEntrance.setVisibility(View.VISIBLE);
        llRecordEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJump.toVideoRecord(mActivity, "");

            }
        });

        // Fresh tabs are requested every time the views are set, even when cached tabs were found.
        sendRequest4DiscoveryTab();
    }


    public void sendRequest4DiscoveryTab() {
        // Returns early while slot 0 of isRequesting is set, so this method never starts a second
        // tab request while one is flagged as running.
        if (isRequesting[0]) {
            return;
        }
        // The loading view is shown only when there are no cached tabs to display.
        if (discoveryTabs == null || 0 == discoveryTabs.size()) {
            showLoading();
        }
        isRequesting[0] = true;
        RequestParams params = new RequestParams();
        params = OkHttpUtils.customSignRequestParamsTRLC(params);
        // The which code 0 routes the reply to case 0 of handleJson, with this fragment as the
        // callback.
        OkHttpUtils.postCustomFixedParams(app.urls.getDiscoveryTabs(), params, 0, this);
    }

    @Override
    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        switch (which) {
            case 0:
                // Replaces the list wholesale and stores the raw reply under the key that setViews
                // reads, so the next start shows these tabs at once.
                discoveryTabs = JSONArray.parseArray(json, DiscoveryTab.class);
                spHelper.setStringData("discoveryVideoTab", json);
                adapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
                break;
        }
    }

    class IndicatorAdapter extends FragmentPagerAdapter {

        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return discoveryTabs.get(position).getName();
        }

        @Override
        public int getCount() {
            return discoveryTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The tab type picks the page: list and order get a VideoFragment built from the tab's
            // fields, and class gets a VideoChannelFragment.
            switch (discoveryTabs.get(position).getType()) {
                case "list":
                case "order":
                    VideoFragment videoFragment = new VideoFragment();
                    Bundle args = new Bundle();
                    args.putString("VideoClass", discoveryTabs.get(position).getName());
                    args.putString("VideoType", discoveryTabs.get(position).getType());
                    // ext serves as the category id for list and order tabs, while the default
                    // branch loads it as a web address.
                    args.putString("VideoCid", discoveryTabs.get(position).getExt());
                    videoFragment.setArguments(args);
                    return videoFragment;
                case "class":
                    return new VideoChannelFragment();
                default:
                    // any other tab type is shown as a web page
                    // For any other type, ext is loaded as the web page address.
                    return WebFragment.newInstance(discoveryTabs.get(position).getExt(), "");
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and ask for it
            // again by getItemId, because the tab list is replaced wholesale.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // A page is kept by this id, so a tab of another type, name or ext gets a new page.
            DiscoveryTab tab = discoveryTabs.get(position);
            // For example, type list, name A and ext 7 give the key string list|A|7, so two tabs
            // with identical fields share an id.
            return (tab.getType() + "|" + tab.getName() + "|" + tab.getExt()).hashCode();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field by reflection, so a later
            // attach does not keep the manager from the previous one; if the field is missing or
            // cannot be accessed, only the stack trace is printed.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doClickAction(int viewId) {
        super.doClickAction(viewId);
    }

    /**
     * Maps a URL's file extension to a MIME type, so a path ending in .mp4 gives video/mp4; the
     * result is null when the extension has no known type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
