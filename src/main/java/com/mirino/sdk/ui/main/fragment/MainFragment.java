/*
 * Hosts login pages in its own frame and moves between them through the fragment back stack,
 * opening the first page once its view is ready.
 */
package com.mirino.sdk.ui.main.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.utils.ResourceUtils;

/**
 * Login window of BSSDKShowActivity (code 1050): a frame whose pages are SubPageFragments, each
 * on the back stack above this fragment's own entry.
 */
public class MainFragment extends BaseFragment {

    public static MainFragment newInstance(String param1, String param2) {
        return new MainFragment();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "bssdk_fragment_main");
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        showPage(0);
    }

    /**
     * Shows page index: drops the pages above it when it is on the stack, else adds it.
     */
    public void showPage(int index) {
        FragmentManager fm = obtainFragmentManager(activity);
        // Page i sits at back stack entry i + 1, so a count above index + 1 means the page is
        // already stacked. With entries main, page 0 and page 1 (count 3), showPage(0) pops back
        // to entry 1 and leaves main and page 0, because flag 0 keeps the named entry.
        if (fm.getBackStackEntryCount() > index + 1) {
            fm.popBackStack(fm.getBackStackEntryAt(index + 1).getId(), 0);
            return;
        }
        // This fragment stays shown: the page goes into its frame.
        switchFragment(null, SubPageFragment.newInstance(), "fl_main_page");
    }
}
