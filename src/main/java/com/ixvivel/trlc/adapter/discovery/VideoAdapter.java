/*
 * Binds video entries to list rows that show the cover, play count, share count, category with
 * length, and title. A tap opens a web page for ads or the video detail screen for any other type.
 * The constructor's type, when not null, is passed to the detail screen in place of each video's
 * own class id.
 */
package com.ixvivel.trlc.adapter.discovery;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.discovery.Video;
import com.ixvivel.trlc.ui.ActivityJump;
import com.ts.frescouse.utils.FrescoUtils;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 视频列表适配器
 */
public class VideoAdapter extends CommonAdapter<Video> {
    private FrescoUtils fBitmap;
    private String type;

    public VideoAdapter(Context context, FrescoUtils fBitmap, String type) {
        // Passes null as the data list, so items must be supplied later through the CommonAdapter
        // base.
        super(context, null, R.layout.adapter_video);
        this.fBitmap = fBitmap;
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, final Video model, int position) {
        fBitmap.displayDefault((SimpleDraweeView) holder.getView(R.id.adapter_video_image),
                model.getVideo_cover());
        //播放量
        TextView tv_play_num = (TextView) holder.getView(R.id.adapter_video_play_num);
        if (TextUtils.isEmpty(model.getRead_num())) {
            // An empty play count becomes INVISIBLE, which keeps its space, while an empty share
            // count uses GONE, which frees its space.
            tv_play_num.setVisibility(View.INVISIBLE);
        } else {
            tv_play_num.setVisibility(View.VISIBLE);
            tv_play_num.setText(model.getRead_num());
        }
        //分享量
        TextView tv_share_num = (TextView) holder.getView(R.id.adapter_video_share_num);
        if (TextUtils.isEmpty(model.getShare_num())) {
            tv_share_num.setVisibility(View.GONE);
        } else {
            tv_share_num.setVisibility(View.VISIBLE);
            tv_share_num.setText(model.getShare_num());
        }
        //视频类别和视频时长
        TextView tv_tag_time = (TextView) holder.getView(R.id.adapter_video_channel_and_time);
        // When both exist, category and length are joined with a slash; for example, tag "News"
        // with 65 seconds gives "News/01′05″". A zero duration counts as missing, and with neither
        // value the text is cleared so a recycled row shows nothing stale.
        if (!TextUtils.isEmpty(model.getTag()) && model.getVideo_duration() != 0) {
            tv_tag_time.setText(String.format("%s/%s", model.getTag(), secToTimeFormat(model.getVideo_duration())));
        } else if (!TextUtils.isEmpty(model.getTag())) {
            tv_tag_time.setText(model.getTag());
        } else if (model.getVideo_duration() != 0) {
            tv_tag_time.setText(secToTimeFormat(model.getVideo_duration()));
        } else {
            tv_tag_time.setText("");
        }
        //视频标题
        TextView tv_title = (TextView) holder.getView(R.id.adapter_video_title);
        if (TextUtils.isEmpty(model.getTitle())) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(model.getTitle());
        }

        holder.click(R.id.adapter_video_touchview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("ad".equals(model.getType())) {
                    // Ads open their web URL with no title. The cast requires the adapter to be
                    // created with an Activity context.
                    ActivityJump.toAppWebActivity((Activity) mContext, model.getWeb_url(), null);
                } else {
                    ActivityJump.toVideoDetail((Activity) mContext, model.getId(), model.getTitle(),
                            type == null ? model.getClass_id() : type, model.getVideo_url(), model.getVideo_cover(),
                            model.getWeb_url(), model.getVideo_duration(), model.getTag(), model.getResolution());
                }

            }
        });
    }

    /**
     * Splits seconds into whole minutes and leftover seconds, both padded to two digits, so 125
     * gives "02′05″". Minutes are not wrapped into hours, so 3725 gives "62′05″", and zero or
     * negative input gives "00′00″".
     */
    public static String secToTimeFormat(int second) {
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
