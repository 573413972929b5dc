package com.ixvivel.trlc.ui.discovery;

import com.ixvivel.trlc.BaseActivity;

public class VideoDetailActivity extends BaseActivity {

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
    }

    @Override
    protected void setViews() {
    }
}
