package com.ixvivel.trlc.ui.record;

import com.ixvivel.trlc.BaseActivity;

public class SelectFrontCoverActivity extends BaseActivity {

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
