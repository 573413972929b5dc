/*
 * Lists reward amounts as single text labels with the currency unit appended.
 */
package com.ixvivel.trlc.adapter.discovery;

import android.content.Context;
import android.widget.TextView;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.trlc.R;

import java.util.List;

/**
 * 视频赞赏底部Adapter
 */

public class VideoRewardAdapter extends CommonAdapter<Float> {
    public VideoRewardAdapter(Context context, List<Float> datas) {
        super(context, datas, R.layout.adapter_video_reward_price);
    }

    @Override
    public void convert(ViewHolder holder, Float model, int position) {
        // The layout's root view must itself be a TextView for this cast to work.
        TextView textView = (TextView) holder.getConvertView();
        // Concatenation uses the Float's decimal string, so 5f shows as "5.0元".
        textView.setText(model + "元");
    }

}
