/*
 * Shows one web page under the base activity's title bar, using WebFragment.load for the WebView
 * setup.
 */
package com.ixvivel.trlc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;

/**
 * 网页: loads the "link" extra under the "title" extra.
 */
public class APPWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_web_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(getIntent().getStringExtra("title"));
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        webView = find(R.id.act_web_webview);
        WebFragment.load(webView, getIntent().getStringExtra("link"));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own page history and leaves the screen only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
