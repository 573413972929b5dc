/*
 * Shows one web page in a fragment. newInstance stores the url and an optional title as arguments,
 * and setTitleViews and setViews read them back. The static load helper holds the WebView setup
 * that APPWebActivity shares.
 */
package com.ixvivel.trlc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvivel.trlc.BaseFragment;
import com.ixvivel.trlc.R;

/**
 * 网页标签: loads its url; the title bar shows only with a title.
 */
public class WebFragment extends BaseFragment {

    /**
     * The values go in the arguments Bundle rather than in fields, so the system keeps them when
     * it recreates the fragment.
     */
    public static WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /** Loads url in webView, keeping its links inside the app. */
    @SuppressLint("SetJavaScriptEnabled")
    static void load(WebView webView, String url) {
        // JavaScript is turned on for every page loaded this way. The lint warning about that is
        // suppressed on this method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.act_web_layout);
        setViews();
        return fragmentView;
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        // A null or empty title hides the whole title bar. With a title, both side icons are
        // hidden but keep their space, because they are INVISIBLE rather than GONE.
        String title = getArguments().getString("title");
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleIvLeft.setVisibility(View.INVISIBLE);
            titleIvRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setViews() {
        // The layout is the one APPWebActivity uses, so both find the WebView by the same id.
        load(find(R.id.act_web_webview), getArguments().getString("url"));
    }
}
