/*
 * Builds one tab fragment per Navigator entry up front and hands them to a fragment navigator by
 * position. A link of "msg" gives a MessageFragment, "discovery" gives a VideoParentFragment, and
 * any other link is loaded as a web page in a WebFragment; each tab gets the entry's name.
 */
package com.ixvivel.trlc.adapter;

import android.support.v4.app.Fragment;

import com.ixvivel.trlc.bean.Navigator;
import com.ixvivel.trlc.tabfragment.MessageFragment;
import com.ixvivel.trlc.tabfragment.VideoParentFragment;
import com.ixvivel.trlc.ui.WebFragment;
import com.ixvivel.trlc.view.fragmentnavigaor.FragmentNavigatorAdapter;

import java.util.List;

public class FragmentAdapter implements FragmentNavigatorAdapter {

    /**
     * Indexed the same way as the Navigator list and filled once in the constructor.
     */
    private Fragment[] FRAGMENT;

    public FragmentAdapter(List<Navigator> data) {
        FRAGMENT = new Fragment[data.size()];

        for (int i = 0; i < data.size(); i++) {
            Navigator bean = data.get(i);
            if ("msg".equals(bean.getLink())) {
                FRAGMENT[i] = new MessageFragment(bean.getName());
            } else if ("discovery".equals(bean.getLink())) {
                FRAGMENT[i] = new VideoParentFragment(bean.getName());
            } else {
                FRAGMENT[i] = WebFragment.newInstance(bean.getLink(), bean.getName());
            }
        }
    }

    @Override
    public Fragment onCreateFragment(int position) {

        // Returns the instance built in the constructor, so repeated calls for one position give
        // the same fragment.
        return FRAGMENT[position];
    }

    @Override
    public String getTag(int position) {
        // The tag is the simple name of the array's class with the position appended, so tags
        // differ only by position.
        return new StringBuilder(FRAGMENT.getClass().getSimpleName())
                .append(position)
                .toString();
    }

    @Override
    public int getCount() {
        return FRAGMENT.length;
    }

}
