/*
 * Fills each adapter_search_tips row with its SearchTip's text. convert sets only the keyword
 * view, so a row shows nothing else from the item.
 */
package com.ixvivel.trlc.adapter.discovery;

import android.content.Context;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.trlc.R;
import com.ixvivel.trlc.bean.discovery.SearchTip;

import java.util.List;

/**
 * 搜索提示适配器: one hot word or history keyword a row.
 */
public class SearchTipAdapter extends CommonAdapter<SearchTip> {

    public SearchTipAdapter(Context context, List<SearchTip> datas) {
        super(context, datas, R.layout.adapter_search_tips);
    }

    @Override
    public void convert(ViewHolder holder, SearchTip model, int position) {
        holder.setText(R.id.adapter_search_tips_tv_keyword, model.getSearchTip());
    }
}
