/*
 * Gives list adapters the application singleton and a layout inflater obtained from it, reports
 * each row's position as its id, and forwards progress-bar, visibility and string lookups to the
 * utility class and the application.
 */
package com.velsalix.app.avm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.Utils;

public abstract class BaseAdapter extends android.widget.BaseAdapter {

    protected final AVMApplication application;

    protected final LayoutInflater lInflater;

    public BaseAdapter() {
        this.application = AVMApplication.getInstance();

        this.lInflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows are inserted or removed; the row at
        // position 3 always reports id 3.
        return position;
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
