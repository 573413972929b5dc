/*
 * Plays the video whose path arrives in the "output" extra as soon as the screen is built, and
 * reports the user's choice to the caller as the activity result. setViews reads the output field,
 * so initVariable must have filled it before setViews runs.
 */
package com.ixvivel.trlc.ui.record;

import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;

/**
 * Plays the recording ("output"); 下一步 answers RESULT_OK, 重拍 RESULT_CANCELED.
 */
public class VideoPreviewActivity extends BaseActivity {
    private String output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_video_preview_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        output = getIntent().getStringExtra("output");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("预览");
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        VideoView videoView = find(R.id.act_video_preview_vv);
        videoView.setVideoPath(output);
        videoView.start();
        click(R.id.act_video_preview_btn_again);
        click(R.id.act_video_preview_btn_next);
    }

    @Override
    protected void doClickAction(int viewId) {
        // Only two views are registered for clicks, so any view other than the next button is the
        // retake button and answers RESULT_CANCELED; neither result carries a data Intent.
        setResult(viewId == R.id.act_video_preview_btn_next ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
