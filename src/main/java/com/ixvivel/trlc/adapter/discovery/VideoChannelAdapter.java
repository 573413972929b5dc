/*
 * Binds video channels to tiles that show the channel image and name; tapping a tile opens the
 * video list for that channel through ActivityJump.
 */
package com.ixvivel.trlc.adapter.discovery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.discovery.VideoChannel;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ts.frescouse.utils.FrescoUtils;

/**
 * 视频频道适配器
 */

public class VideoChannelAdapter extends CommonAdapter<VideoChannel> {
    private FrescoUtils fBitmap;

    public VideoChannelAdapter(Context context, FrescoUtils fBitmap) {
        // Starts with no data; the channel list is supplied later through the CommonAdapter base.
        super(context, null, R.layout.adapter_video_channel);
        this.fBitmap = fBitmap;
    }

    @Override
    public void convert(ViewHolder holder, final VideoChannel model, int position) {
        fBitmap.displayDefault((SimpleDraweeView) holder.getView(R.id.adapter_video_channel_image),
                model.getImg_url());
        holder.setText(R.id.adapter_video_channel_title, model.getName());
        holder.click(R.id.adapter_video_channel_touchview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole channel object is passed on, and the cast requires the adapter to be
                // created with an Activity context.
                ActivityJump.toVideoList((Activity) mContext, model);
            }
        });
    }
}
