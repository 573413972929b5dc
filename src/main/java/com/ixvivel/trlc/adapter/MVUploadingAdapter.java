/*
 * Shows a list of video upload tasks, each with a cover, title, progress bar and a button whose
 * action depends on the task's status. Tapping the button checks that the local file still exists,
 * flips the task's status, saves it through UploadDBHelper and sends a start or pause action with
 * the task to UpLoadVideoService. Progress arrives through update, which finds the task by file
 * path and redraws. All rows share the isWifiUpload flag, so once mobile data is approved for one
 * task, no task in this adapter asks again.
 */
package com.ixvivel.trlc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.tools.DialogUtil;
import com.ixvivel.libs.tools.NetworkUtil;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.record.UploadManagerBean;
import com.ixvivel.trlc.service.UpLoadVideoService;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ixvivel.trlc.utils.oss.db.UploadDBHelper;
import com.ts.frescouse.utils.FrescoUtils;

import java.io.File;
import java.util.List;

/**
 * @Title: MVUploadingAdapter.java
 * @Package com.ixvivel.trlc.adapter
 * @Description: 正在上传控制器
 */

public class MVUploadingAdapter extends BaseAdapter {
    /**
     * Backs the rows. setDatas can replace it, and a task is removed from it when its file is
     * found missing.
     */
    private List<UploadManagerBean> data;
    private Activity activity;
    private FrescoUtils fresco;
    private LayoutInflater inflater;
    /**
     * Stays true until the user confirms an upload over mobile data; after that the network prompt
     * is skipped.
     */
    private boolean isWifiUpload = true;

    public MVUploadingAdapter(Activity activity, List<UploadManagerBean> data, FrescoUtils fresco) {
        this.activity = activity;
        this.data = data;
        this.fresco = fresco;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * 设置数据
     */
    public void setDatas(List<UploadManagerBean> datas) {
        this.data = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when a task is removed.
        return position;
    }

    @Override
    public View getView(final int location, View convertView, ViewGroup parent) {
        final UploadManagerBean bean = data.get(location);
        ViewHolder vHolder = null;
        // Recycled rows reuse their stored holder, so findViewById runs only once per inflated
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_mv_upload_layout, null);
            vHolder = new ViewHolder(convertView);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        this.fresco.display(vHolder.ivImg, bean.getImgUrl());
        vHolder.tvTitle.setText(bean.getTitle());
        vHolder.pbUploadBar.setProgress(bean.getPercent());
        // Status codes are 0 waiting, 1 uploading, 2 paused, 3 failed and 4 done. Each sets the
        // button label, its top icon and the status text; every case except 0 also sets the bar
        // colour.
        switch (bean.getUploadStatus()) {
            // 等待中
            case 0:
                vHolder.tvUploadBtn.setText("开始上传");
                Drawable drawable0 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
                // setCompoundDrawables draws with the drawable's own bounds, so without setBounds
                // the icon would have zero size.
                drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable0, null, null);
                vHolder.tvUploadStatus.setText("等待上传");
                break;
            // 正在上传
            case 1:
                vHolder.tvUploadBtn.setText("暂停");
                Drawable drawable1 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_pause);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable1, null, null);
                vHolder.tvUploadStatus.setText("正在上传 (" + bean.getPercent() + "%)");
                setProColor(vHolder.pbUploadBar, true);
                break;
            // 暂停
            case 2:
                vHolder.tvUploadBtn.setText("继续上传");
                Drawable drawable2 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable2, null, null);
                // A paused task shows the same percent text as an uploading one; only the bar
                // colour and the button differ.
                vHolder.tvUploadStatus.setText("正在上传 (" + bean.getPercent() + "%)");
                setProColor(vHolder.pbUploadBar, false);
                break;
            // 失败
            case 3:
                vHolder.tvUploadBtn.setText("重新上传");
                Drawable drawable3 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_continue);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable3, null, null);
                vHolder.tvUploadStatus.setText("上传失败");
                setProColor(vHolder.pbUploadBar, false);
                break;
            // 完成
            case 4:
                vHolder.tvUploadBtn.setText("查看");
                Drawable drawable4 = activity.getResources().getDrawable(R.drawable.ic_uplaod_video_open);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                vHolder.tvUploadBtn.setCompoundDrawables(null, drawable4, null, null);
                // A finished task always reads 100 percent, whatever percent is stored.
                vHolder.tvUploadStatus.setText("上传完成 (100%)");
                setProColor(vHolder.pbUploadBar, true);
                break;
        }
        // A new listener is attached on every bind so that it captures this row's bean and
        // position.
        vHolder.tvUploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A finished task opens its details page; with no stored URL the tap does nothing.
                if (bean.getUploadStatus() == 4) {
                    if (!TextUtils.isEmpty(bean.getDetailsUrl())) {
                        ActivityJump.toAppWebActivity(MVUploadingAdapter.this.activity,
                                bean.getDetailsUrl(), bean.getTitle());
                    }
                } else {
                    // The prompt appears only when Wi-Fi is off, mobile data has not yet been
                    // approved, and the task is not already uploading. Pausing a running upload
                    // never asks.
                    if (!NetworkUtil.isWifiConnected(MVUploadingAdapter.this.activity)
                            && isWifiUpload && bean.getUploadStatus() != 1) {
                        DialogUtil.showDialog(MVUploadingAdapter.this.activity, "你确定要使用流量上传吗？", "确定", "取消",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                                            // The approval is kept in the adapter, so later taps
                                            // on any row skip this prompt.
                                            isWifiUpload = false;
                                            DialogUtil.cancelDialog();
                                            // 要检测文件是否存在
                                            File f = new File(bean.getFliePath());
                                            // If the file is missing, the task is deleted from the
                                            // database and removed from the list at the position
                                            // captured at bind time. The list then redraws and a
                                            // toast is shown.
                                            if (!f.exists()) {
                                                UploadDBHelper
                                                        .getInstance(
                                                                MVUploadingAdapter.this.activity
                                                                        .getApplicationContext())
                                                        .deleteUploadTask(bean);
                                                data.remove(location);
                                                notifyDataSetChanged();
                                                ToastUtil.showToastShort(activity, "该视频已给删除");
                                            } else {
                                                Intent service = new Intent(
                                                        MVUploadingAdapter.this.activity
                                                                .getApplicationContext(),
                                                        UpLoadVideoService.class);
                                                // Reaching this dialog needed a status other than 1
                                                // at tap time, so this normally takes the start
                                                // path.
                                                if (bean.getUploadStatus() == 1) {
                                                    service.setAction("action_pause");
                                                    bean.setUploadStatus(2);
                                                } else {
                                                    service.setAction("action_start");
                                                    bean.setUploadStatus(1);
                                                }
                                                UploadDBHelper
                                                        .getInstance(
                                                                MVUploadingAdapter.this.activity
                                                                        .getApplicationContext())
                                                        .updateUploadTask(bean);
                                                // The bean already holds its new status when it is
                                                // stored and put in the intent, so the database and
                                                // the service see the same state.
                                                service.putExtra("UploadManagerBean", bean);
                                                activity.startService(service);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                    } else {
                        // 要检测文件是否存在
                        File f = new File(bean.getFliePath());
                        // This is the same file check and toggle as in the dialog path. It runs
                        // when Wi-Fi is on, when mobile data was already approved, or when pausing
                        // a running task.
                        if (!f.exists()) {
                            UploadDBHelper.getInstance(
                                    MVUploadingAdapter.this.activity.getApplicationContext())
                                    .deleteUploadTask(bean);
                            data.remove(location);
                            notifyDataSetChanged();
                            ToastUtil.showToastShort(activity, "该视频已给删除");
                        } else {
                            Intent service = new Intent(
                                    MVUploadingAdapter.this.activity.getApplicationContext(),
                                    UpLoadVideoService.class);
                            // A running task (1) is paused and set to 2. Any other status that
                            // reaches here (0, 2 or 3) is started and set to 1, so a failed task
                            // restarts from this branch.
                            if (bean.getUploadStatus() == 1) {
                                service.setAction("action_pause");
                                bean.setUploadStatus(2);
                            } else {
                                service.setAction("action_start");
                                bean.setUploadStatus(1);
                            }
                            UploadDBHelper.getInstance(
                                    MVUploadingAdapter.this.activity.getApplicationContext())
                                    .updateUploadTask(bean);
                            service.putExtra("UploadManagerBean", bean);
                            activity.startService(service);
                            // The redraw gives the button its new label and icon for the new
                            // status.
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Swaps the bar's progress drawable: green for active or finished tasks, yellow for paused or
     * failed ones.
     */
    public void setProColor(ProgressBar progress, boolean isStart) {
        Drawable drawable = null;
        if (isStart) {
            drawable = activity.getResources().getDrawable(R.drawable.upload_progressbar_green);
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.upload_progressbar_yellow);
        }
        progress.setProgressDrawable(drawable);
    }

    /**
     * Holds the row's subviews, looked up once per inflated layout.
     */
    public class ViewHolder {
        private SimpleDraweeView ivImg;
        private TextView tvTitle, tvUploadBtn, tvUploadStatus;
        private ProgressBar pbUploadBar;

        public ViewHolder(View view) {
            this.ivImg = view.findViewById(R.id.adapter_mv_upload_iv_img);
            this.tvTitle = view.findViewById(R.id.adapter_mv_upload_tv_title);
            this.tvUploadBtn = view.findViewById(R.id.adapter_mv_upload_tv_start);
            this.tvUploadStatus = view.findViewById(R.id.adapter_mv_upload_tv_state);
            this.pbUploadBar = view.findViewById(R.id.adapter_mv_upload_progressbar);
        }
    }

    /**
     * 用于更新进度条
     */
    public void update(String filePath, int percent) {
        // Scans linearly by file path. Only the first matching task gets the new percent, and a
        // path with no match changes nothing; for example, update(path, 40) on an uploading row
        // redraws it as "正在上传 (40%)".
        for (int i = 0; i < data.size(); i++) {
            UploadManagerBean bean = data.get(i);
            if (bean.getFliePath().equals(filePath)) {
                data.get(i).setPercent(percent);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
