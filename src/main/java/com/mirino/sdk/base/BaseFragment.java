/*
 * Gives every SDK page a common lifecycle: onAttach stores the activity and builds a
 * SlideViewController navigator, onCreate pushes the page on FragmentStack and onDestroy removes
 * it, and onViewCreated runs the view hooks in a fixed order. Subclasses supply the layout and
 * override only the hooks they need. switchFragment layers a new page over the current one on the
 * back stack, and goBack pops it and refreshes whatever FragmentStack reports as the previous
 * page.
 */
package com.mirino.sdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirino.sdk.utils.FragmentStack;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.widget.SlideViewController;

/**
 * Base of the SDK pages. The page is on FragmentStack from onCreate to onDestroy.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Both fields are set in onAttach to the same activity and are null before that, so the find
     * helpers work only after attach.
     */
    protected Activity activity;
    protected Context context;
    /**
     * Back stack name (BSSDKShowActivity matches entries by it).
     */
    public String name = getClass().getSimpleName();
    /**
     * Fragment tag inside the side panel.
     */
    public String tag = getClass().getSimpleName();

    /**
     * Created fresh in onAttach; obtainFragmentManager and switchFragment throw
     * NullPointerException if called before attach.
     */
    private FragmentNavigator navigator;

    public abstract int getLayoutId();

    protected void initViews() {
    }

    protected void loadData() {
    }

    protected void fillData() {
    }

    public void refresh() {
    }

    /**
     * The Activity form is called on every API level (minSdk 21).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
        navigator = new SlideViewController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentStack.getInstance().push(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    /**
     * Runs once the layout is inflated. By default it builds the views, fills them and loads the
     * data.
     */
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Views are built before fillData, and loadData runs last, so subclasses can rely on this
        // order.
        initViews();
        fillData();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, which keeps FragmentStack in step with the pages still
        // alive.
        FragmentStack.getInstance().remove(this);
        super.onDestroy();
    }

    protected View findView(String idName) {
        // Valid only between onCreateView and onDestroyView; getView() is null outside that
        // window.
        return getView().findViewById(ResourceUtils.getViewId(context, idName));
    }

    protected String getStringByName(String name) {
        return getString(ResourceUtils.getStringId(context, name));
    }

    public FragmentManager obtainFragmentManager(Activity activity) {
        return navigator.getFragmentManager(activity);
    }

    /**
     * Adds dist over src (hidden) on the back stack under dist's name, so Back returns to src.
     */
    public void switchFragment(BaseFragment src, BaseFragment dist, String containerName) {
        FragmentTransaction ft = navigator.beginTransaction(activity);
        // dist.tag identifies the fragment inside the container and dist.name names the back stack
        // entry, so popping it removes dist and shows src again.
        ft.add(ResourceUtils.getViewId(activity, containerName), dist, dist.tag);
        ft.addToBackStack(dist.name);
        // With a null src nothing is hidden, and dist simply sits over the container's content.
        if (src != null) {
            ft.hide(src);
        }
        ft.commit();
    }

    /**
     * Leaves this page and refreshes the page below it.
     */
    protected void goBack(Activity activity) {
        // popBackStack is asynchronous, so this page is still on FragmentStack when
        // getPreviousFragment is asked, and the refresh goes to the entry beneath it.
        obtainFragmentManager(activity).popBackStack();
        Fragment previous = FragmentStack.getInstance().getPreviousFragment();
        if (previous instanceof BaseFragment) {
            ((BaseFragment) previous).refresh();
        }
    }

    /**
     * Closes the hosting activity.
     */
    protected void finishPage() {
        activity.finish();
    }
}
