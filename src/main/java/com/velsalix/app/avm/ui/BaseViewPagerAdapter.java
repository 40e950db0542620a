/*
 * Base for pager adapters that holds the application singleton and records the pager each time a
 * page is instantiated. It forwards progress-bar, visibility and string helpers the same way the
 * list adapter base does.
 */
package com.velsalix.app.avm.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.Utils;

public abstract class BaseViewPagerAdapter extends PagerAdapter {

    protected final AVMApplication application;

    protected ViewPager viewPager;

    protected int currentPosition;

    public BaseViewPagerAdapter() {
        super();

        this.application = AVMApplication.getInstance();
    }

    @Override
    public boolean isViewFromObject(final View view,
                                    final Object object) {
        // Keys match a page only by identity, and the base instantiateItem returns the pager
        // container itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        viewPager = (ViewPager) container;

        return viewPager;
    }

    public int getCurrentPosition() {
        // Reads the pager live, so it throws until instantiateItem has stored one; the
        // currentPosition field is not used here.
        return viewPager.getCurrentItem();
    }

    protected boolean hideProgressBar(final View progressBar, final View containerView) {
        return Utils.hideProgressBar(progressBar, containerView);
    }

    protected boolean showProgressBar(final View progressBar, final View containerView) {
        return Utils.showProgressBar(progressBar, containerView);
    }

    protected boolean isVisible(final View view) {
        return Utils.isVisible(view);
    }

    public String getString(final int resourceId) {
        return application.getString(resourceId);
    }
}
