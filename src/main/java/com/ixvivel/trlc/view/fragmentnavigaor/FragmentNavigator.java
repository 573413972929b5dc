/*
 * Switches a container between the adapter's fragments by position. Each call builds one
 * transaction that adds the chosen fragment the first time, shows it on later calls, and hides
 * every other fragment already attached, so created fragments keep their state. Fragments are
 * found again through their adapter tags in the FragmentManager.
 */
package com.ixvivel.trlc.view.fragmentnavigaor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one fragment of its adapter in a container and keeps the others, hidden, under their tags.
 */
public class FragmentNavigator {
    private final FragmentManager fragmentManager;
    private final FragmentNavigatorAdapter adapter;
    private final int containerViewId;
    /**
     * -1 until the first showFragment call.
     */
    private int currentPosition = -1;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerViewId = containerViewId;
    }

    public void showFragment(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(adapter.getTag(i));
            if (i == position) {
                // The lookup is by tag, so a fragment the manager already holds, restored ones
                // included, is shown again instead of being added twice.
                if (fragment == null) {
                    transaction.add(containerViewId, adapter.onCreateFragment(i), adapter.getTag(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Runs at once, even after state has been saved, so the fragment is attached when the
        // method returns.
        transaction.commitNowAllowingStateLoss();
        // A position outside 0 to count-1 hides every fragment, yet it is still recorded here.
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
