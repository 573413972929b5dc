/*
 * Shows the current user's video upload tasks from the upload database and keeps the rows current
 * from upload broadcasts. When opened with a file path extra, it looks up that task and, unless
 * its status is 4, starts UpLoadVideoService for it. It then marks the task status 1 and reloads
 * the list. With no connection reported, that start waits for the user to confirm in a dialog. The
 * receiver is registered in setViews and removed in onDestroy. Progress goes straight to the
 * adapter by path, while success, status and error broadcasts refresh rows from the database.
 */
package com.ixvivel.trlc.ui.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.trlc.BaseActivity;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.adapter.MVUploadingAdapter;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.service.UpLoadVideoService;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;

import java.util.ArrayList;
import java.util.List;

public class MVUploadManageActivity extends BaseActivity {
    private ListView mListView;
    private TextView tvEmptyName;
    /*
     * 正在上传的列表
     */
    private List<UploadManagerBean> uploadingDatas = new ArrayList<UploadManagerBean>();

    private MVUploadingAdapter mvUploadingAdapter;

    /**
     * Path of a file to start uploading on open, taken from the extra named fliePath; null or
     * empty means only the list is shown.
     */
    private String startFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.act_mv_upload_complete_layout);
        setViews();
        // The base layout's floating panel is hidden on this screen and its receiver removed;
        // unregisterReceiver throws when that receiver is not registered, so the call is wrapped.
        if (vgSuspendLayout != null) {
            vgSuspendLayout.setVisibility(View.GONE);
        }
        try {
            unregisterReceiver(receiverSuspendChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initVariable() {
        // Rows for the current user, selected with the same 4 that the start paths below compare
        // task status against.
        uploadingDatas = UploadDBHelper.getInstance(this).selectAllUploadingData(app.userInfo.getUid(), 4);
        // The adapter is built here, before setViews attaches it to the list.
        mvUploadingAdapter = new MVUploadingAdapter(this, uploadingDatas, app.fbitmap);
        startFile = getIntent().getStringExtra("fliePath");

    }

    @Override
    protected void setTitleViews() {
        titleText.setText("视频上传");
        titleIvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        tvEmptyName = findViewById(R.id.act_mv_uploading_tv_empty);

        mListView = findViewById(R.id.act_mv_uploading_listview);
        // While the list has no rows, now or later, the empty label is shown in its place.
        mListView.setAdapter(mvUploadingAdapter);

        // While it has no rows, now or later, the list shows the empty label in its place.
        mListView.setEmptyView(tvEmptyName);

        // Listens for the four upload broadcasts handled in mReceiver; this registration pairs
        // with unregisterReceiver in onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_PROGRESS"); // 进度
        mFilter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_SUCCESS"); // 成功
        mFilter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_ERR"); // 失败
        mFilter.addAction("com.ixvivel.trlcUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS"); // 修改请求成功
        registerReceiver(mReceiver, mFilter);

        if (!TextUtils.isEmpty(startFile)) {
            // With no connection reported, the upload waits for confirmation in a dialog;
            // otherwise it starts at once.
            if (!NetworkUtil.isConnected(app)) {
                DialogUtil.showDialog(this, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the OK button starts the upload; any other button id does nothing
                        // here.
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            UploadManagerBean task = UploadDBHelper.getInstance(getApplicationContext())
                                    .selectUploadTaskForPath(app.userInfo.getUid(), startFile);

                            // A task already at status 4 is not started again.
                            if (task.getUploadStatus() != 4) {
                                Intent intent = new Intent(getApplicationContext(), UpLoadVideoService.class);
                                intent.setAction("action_start");
                                intent.putExtra("UploadManagerBean", task);
                                // The intent carries the task; the row is then set to status 1 and
                                // saved, and the list is reloaded so the new status shows.
                                startService(intent);
                                task.setUploadStatus(1);
                                UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(task);
                                uploadingDatas = UploadDBHelper.getInstance(getApplicationContext())
                                        .selectAllUploadingData(app.userInfo.getUid(), 4);
                                mvUploadingAdapter.setDatas(uploadingDatas);
                            }

                        }
                    }
                });
            } else {

                UploadManagerBean task = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(
                        app.userInfo.getUid(), startFile);
                // Same start steps as the dialog's OK path, run without asking.
                if (task.getUploadStatus() != 4) {
                    Intent intent = new Intent(getApplicationContext(), UpLoadVideoService.class);
                    intent.setAction("action_start");
                    intent.putExtra("UploadManagerBean", task);
                    startService(intent);
                    task.setUploadStatus(1);
                    UploadDBHelper.getInstance(getApplicationContext()).updateUploadTask(task);
                    uploadingDatas = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadingData(
                            app.userInfo.getUid(), 4);
                    mvUploadingAdapter.setDatas(uploadingDatas);
                }
            }

        }

    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixvivel.trlcUPLOAD_VIDEO_PROGRESS".equals(intent.getAction())) {
                // A missing percent reads as 0.
                int percent = intent.getIntExtra("percent", 0);
                String path = intent.getStringExtra("path");
                ZLog.e("upload", path + "percent==" + percent);
                if (mvUploadingAdapter != null) {
                    mvUploadingAdapter.update(path, percent);
                }
            } else if ("com.ixvivel.trlcUPLOAD_VIDEO_SUCCESS".equals(intent.getAction())) {// 上传成功
                String path = intent.getStringExtra("path");
                UploadManagerBean bean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(
                        app.userInfo.getUid(), path);
                if (bean != null) {
                    // The fresh row replaces the one with the same id at the same index, keeping
                    // list order; if none matches, the list is only redrawn.
                    for (int i = 0; i < uploadingDatas.size(); i++) {
                        if (bean.getId().equals(uploadingDatas.get(i).getId())) {
                            uploadingDatas.remove(i);
                            uploadingDatas.add(i, bean);
                            break;
                        }
                    }
                }
                mvUploadingAdapter.notifyDataSetChanged();
            } else if ("com.ixvivel.trlcUPLOAD_VIDEO_ERR".equals(intent.getAction())) {
                // After a failure, the whole list is read again from the database and handed to
                // the adapter.
                uploadingDatas = UploadDBHelper.getInstance(getApplicationContext()).selectAllUploadingData(
                        app.userInfo.getUid(), 4);
                mvUploadingAdapter.setDatas(uploadingDatas);
            } else if ("com.ixvivel.trlcUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS".equals(intent.getAction())) {
                String path = intent.getStringExtra("path");
                UploadManagerBean bean = UploadDBHelper.getInstance(getApplicationContext()).selectUploadTaskForPath(
                        app.userInfo.getUid(), path);
                if (bean != null) {
                    for (int i = 0; i < uploadingDatas.size(); i++) {
                        // Same in-place swap by id as for a finished upload.
                        if (bean.getId().equals(uploadingDatas.get(i).getId())) {
                            uploadingDatas.remove(i);
                            uploadingDatas.add(i, bean);
                            break;
                        }
                    }
                }
                mvUploadingAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in setViews.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

}
