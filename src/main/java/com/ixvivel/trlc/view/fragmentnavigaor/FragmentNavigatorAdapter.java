package com.ixvivel.trlc.view.fragmentnavigaor;

import android.support.v4.app.Fragment;

/**
 * The fragments a FragmentNavigator switches between.
 */
public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
