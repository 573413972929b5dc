/*
 * Each row's time comes from reading serverid as epoch milliseconds and formatting it in the
 * device's locale and time zone. Title and content are shown as they come.
 */
package com.ixvivel.trlc.adapter.message;

import android.content.Context;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.TRLCApplication;
import com.ixvivel.trlc.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表适配器: title, text and the time the message came (its serverid, in milliseconds).
 */
public class MessageAdapter extends CommonAdapter<MessageBean> {
    /**
     * Created once and reused for every row; the pattern keeps minutes and drops seconds.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public MessageAdapter(Context context, List<MessageBean> data, TRLCApplication app) {
        super(context, data, R.layout.adapter_message);
    }

    @Override
    public void convert(ViewHolder holder, MessageBean item, int position) {
        // Long.parseLong needs serverid to be plain decimal digits. Anything else throws
        // NumberFormatException while the row is bound.
        holder.setText(R.id.adapter_message_tv_title, item.getTitle())
                .setText(R.id.adapter_message_tv_content, item.getContent())
                .setText(R.id.adapter_message_tv_time, format.format(new Date(Long.parseLong(item.getServerid()))));
    }
}
