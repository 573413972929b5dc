/*
 * Edits a video's tags as one line of text: the caller's "tag" extra fills the field, and the
 * confirm button returns the edited text under the same key with RESULT_OK.
 */
package com.ixvivel.trlc.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;

/**
 * The tags ("tag") as comma-separated text; 确定 answers them as "tag".
 */
public class VideoTagActivity extends BaseActivity {
    private EditText etTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_video_tag_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("标签");
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        etTag = find(R.id.act_video_tag_et);
        // A missing extra gives null, and a TextView given null text shows an empty field.
        etTag.setText(getIntent().getStringExtra("tag"));
        click(R.id.act_video_tag_btn_ok);
    }

    @Override
    protected void doClickAction(int viewId) {
        // Only the ends are trimmed and the comma-separated text is passed back as typed, so an
        // empty field answers an empty string, not a missing extra.
        setResult(RESULT_OK, new Intent().putExtra("tag", etTag.getText().toString().trim()));
        finish();
    }
}
