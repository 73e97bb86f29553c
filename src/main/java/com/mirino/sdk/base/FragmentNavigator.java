/*
 * Abstracts where a page gets its fragment manager and transactions, so pages can add and swap
 * fragments without knowing how the activity is set up.
 */
package com.mirino.sdk.base;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Moves between the fragments of one activity.
 */
public interface FragmentNavigator {

    void addFragment(BaseFragment srcFragment, String tag);

    void switchFragment(BaseFragment srcFragment, BaseFragment distFragment, String containerName);

    FragmentManager getFragmentManager(Activity activity);

    FragmentTransaction beginTransaction(Activity activity);
}
