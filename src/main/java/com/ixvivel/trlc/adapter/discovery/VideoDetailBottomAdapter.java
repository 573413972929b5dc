/*
 * Fills the rows under a video's detail view with other videos, showing each one's title, collect
 * and share counts, formatted length and image. It keeps its own copy of the minutes-and-seconds
 * formatting used by VideoAdapter.
 */
package com.ixvivel.trlc.adapter.discovery;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.discovery.Video;
import com.ts.frescouse.utils.FrescoUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 视频详情底部适配器
 */

public class VideoDetailBottomAdapter extends CommonAdapter<Video> {

    private FrescoUtils fBitmap;

    public VideoDetailBottomAdapter(Context context, List<Video> datas, FrescoUtils fBitmap) {
        super(context, datas, R.layout.adapter_video_detail_bottom);
        this.fBitmap = fBitmap;
    }

    @Override
    public void convert(ViewHolder holder, Video model, int position) {
        // The holder's setText returns the holder, so the four text fields are set in one chained
        // expression. A duration of zero or less shows as "00′00″".
        holder.setText(R.id.adapter_video_detail_bottom_title_tv, model.getTitle()).
                setText(R.id.adapter_video_detail_bottom_tv_collect, model.getCollect_num()).
                setText(R.id.adapter_video_detail_bottom_tv_share, model.getShare_num()).
                setText(R.id.adapter_video_detail_bottom_tv_time, secToTimeFormat(model.getVideo_duration()));
        SimpleDraweeView sdv = (SimpleDraweeView) holder.getView(R.id.adapter_video_detail_bottom_image);
        // Loads the video's img_url field with display, whereas the video list rows load the
        // video_cover field with displayDefault.
        fBitmap.display(sdv, model.getImg_url());
    }

    /**
     * Minutes and seconds are padded to two digits, so 65 gives "01′05″", as in VideoAdapter.
     */
    private String secToTimeFormat(int second) {
        if (second <= 0) {
            return "00′00″";
        } else {
            int minute = second / 60;
            second = second % 60;
            DecimalFormat df = new DecimalFormat("00");
            return String.format(Locale.getDefault(), "%s′%s″", df.format(minute), df.format(second));
        }
    }

}
