/*
 * Sends the camera app to record into a new file in the app's "record" folder. The result then
 * moves through two steps: the preview screen, then the cover screen with the file's MD5. A
 * preview that is not accepted restarts the camera on the same file. Any other outcome finishes
 * the screen.
 */
package com.ixvivel.trlc.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.ui.ActivityJump;

import java.io.File;
import java.io.IOException;

/**
 * Has the camera app record a video into a file of the app's, then leads it through the preview
 * and the cover screen; finishes when they are done or without a recording.
 */
public class RecordActivity extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;
    private String tag;
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
    }

    @Override
    protected void initVariable() {
        tag = getIntent().getStringExtra("tag");
        // mkdirs returns false when the folder already exists, which is harmless here.
        File dir = new File(getFilesDir(), "record");
        dir.mkdirs();
        // The millisecond timestamp gives each recording its own name, e.g.
        // "VID_1700000000000.mp4".
        output = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("拍摄");
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera app gets a FileProvider URI with write permission, since it cannot write to a
        // plain path in the app's private storage.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.ixvivel.trlc.fileprovider", output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File.length() is 0 for a missing file, so a result of OK with nothing written does not
        // go on to the preview.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && output.length() > 0) {
            ActivityJump.toVideoPreview(this, output.getPath(), tag, REQUEST_PREVIEW);
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            try {
                ActivityJump.toSelectFrontCover(this, output.getPath(), JKYMD5Util.getFileMD5(output), tag);
            } catch (IOException e) {
                showToast("视频读取失败");
                finish();
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            // The camera writes over the same output file.
            setViews();
        } else {
            // This is reached on a cancelled or empty recording and on any other request code.
            finish();
        }
    }
}
