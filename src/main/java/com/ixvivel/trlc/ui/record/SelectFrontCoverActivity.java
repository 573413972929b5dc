/*
 * Picks a frame of the recording as its cover and takes a title and a tag. The upload button
 * writes the cover as a JPEG next to the video, stores a new UploadManagerBean through
 * UploadDBHelper, opens the upload manager on that path and finishes with RESULT_OK. The tag row
 * opens a picker whose result replaces the tag.
 */
package com.ixvivel.trlc.ui.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A frame of the recording ("output") as its cover, a title and the tags; 上传 saves the cover next
 * to the video, adds the upload task and opens the upload manager on it.
 */
public class SelectFrontCoverActivity extends BaseActivity {
    private String output, md5, tag;
    private Bitmap cover;
    private EditText etTitle;
    private TextView tvTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_select_cover_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        output = getIntent().getStringExtra("output");
        md5 = getIntent().getStringExtra("md5");
        // A missing tag becomes "", so the tag view and the bean never start with null.
        tag = TextUtils.isEmpty(getIntent().getStringExtra("tag")) ? "" : getIntent().getStringExtra("tag");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("选择封面");
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(output);
            // getFrameAtTime() with no time returns a representative frame chosen by the
            // retriever.
            cover = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // no frame: the placeholder below
        } finally {
            // release is wrapped so that a failure while freeing does not stop the screen from
            // opening.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
        if (cover == null) {
            // If no frame could be read, a 320×180 gray placeholder keeps cover non-null for the
            // upload step.
            cover = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            cover.eraseColor(Color.GRAY);
        }
        ((ImageView) find(R.id.act_select_cover_iv)).setImageBitmap(cover);
        etTitle = find(R.id.act_select_cover_et_title);
        tvTag = find(R.id.act_select_cover_tv_tag);
        tvTag.setText(tag);
        click(R.id.act_select_cover_ll_tag);
        click(R.id.act_select_cover_btn_upload);
    }

    @Override
    protected void doClickAction(int viewId) {
        // Only the tag row and the upload button are registered for clicks, so any other id here
        // means upload.
        if (viewId == R.id.act_select_cover_ll_tag) {
            ActivityJump.toVideoTag(this, tag);
            return;
        }
        String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }
        // The regex strips the last extension: "…/VID_1.mp4" becomes "…/VID_1.jpg". A path with no
        // extension just gets ".jpg" appended.
        File img = new File(output.replaceAll("\\.\\w+$", "") + ".jpg");
        try {
            OutputStream out = new FileOutputStream(img);
            cover.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
        } catch (IOException e) {
            showToast("封面保存失败");
            return;
        }
        UploadManagerBean bean = new UploadManagerBean();
        bean.setUid(app.userInfo.getUid());
        bean.setFliePath(output);
        bean.setTitle(title);
        bean.setImgUrl("file://" + img.getPath());
        bean.setTag(tag);
        bean.setMd5(md5);
        // The status and percent stay at 0, which the bean's own comment defines as waiting.
        UploadDBHelper.getInstance(this).insertUploadTask(bean);
        ActivityJump.toMVUploadManage(this, output);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Any OK result with data replaces the tag; if the picker sent no "tag" extra, the tag
            // becomes null.
            tag = data.getStringExtra("tag");
            tvTag.setText(tag);
        }
    }
}
