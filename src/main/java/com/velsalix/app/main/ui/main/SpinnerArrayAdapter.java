/*
 * Wraps ArrayAdapter for String items: every constructor passes its arguments straight to the
 * matching superclass constructor, and getView returns its row view typed as TextView.
 */
package com.velsalix.app.main.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * SpinnerArrayAdapter is a simple string array adapter whose item views are TextViews.
 *
 *
 * @see ArrayAdapter
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	public SpinnerArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public SpinnerArrayAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

	public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public SpinnerArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) {
		// The cast succeeds only when the view ArrayAdapter returns is itself a TextView. With the
		// constructors that take both a layout resource and a text view id, that view is the whole
		// inflated layout, so the layout's root must be a TextView.
		return (TextView) super.getView(position, convertView, parent);
	}
}
