/*
 * Base fragment that joins the splash-and-load cycle of its SplashActionBarActivity. It adds
 * itself to the activity's list on create and removes itself on destroy. It receives post-drawing,
 * restart and splash callbacks from the activity. It loads its data either at once or, when marked
 * async, until it calls completeLoadingData, and the activity waits for every async fragment
 * before removing the splash.
 */
package com.velsalix.app.avm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.ui.widgets.splash.Splash;
import com.velsalix.app.avm.views.ViewCheckDrawActionBar;
import com.velsalix.app.avm.webservice.controller.BaseController;

import java.util.ArrayList;
import java.util.List;

/**
 * SplashActionBarFragment is the counterpart of {@link SplashFragment} for a {@link SplashActionBarActivity}.
 * 
 */
public abstract class SplashActionBarFragment extends Fragment {

	// Views
	private ViewGroup rootView;
	private ViewCheckDrawActionBar viewCheckDraw;

	// Objects
	protected final String TAG;
	protected final AVMApplication application;
	protected final List<BaseController> controllerList;
	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	protected SplashActionBarActivity activity;
	
	// Other
	private Bundle savedInstanceState;

	// Flags
	boolean isAsyncLoading;
	/**
	 * True after a synchronous loadingData, or after completeLoadingData when async.
	 */
	boolean isLoad;

	public SplashActionBarFragment() {
		TAG = getClass().getName();
		
		application = AVMApplication.getInstance();
		controllerList = new ArrayList<BaseController>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activity
		if (!(activity instanceof SplashActionBarActivity)) {
			// Fails at attach for any host that does not extend SplashActionBarActivity.
			throw new Error("Activity does not extends SplashActionBarActivity. Method: onAttach.");
		}
		this.activity = (SplashActionBarActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The framework calls onAttach before onCreate, so activity is already set for the
		// registration below.
		super.onCreate(savedInstanceState);

		// Saved instance state
		this.savedInstanceState = savedInstanceState;

		// Set fragment link
		activity.setFragmentLink(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Get views
		getViews();

		// ViewCheckDraw
		if (activity.isLoad()) {
			// A fragment watches its own first draw only if the activity has already loaded;
			// otherwise the activity calls onPostDrawing on each fragment in its list after its
			// own draw.
			viewCheckDraw = new ViewCheckDrawActionBar(activity, this);
			rootView.addView(viewCheckDraw);
		}
	}

	void fragmentRestart() {
		onFragmentRestart(savedInstanceState);
	}

	void onPostDrawing() {
		// On debug
		if (application.isDebug()) {
			onDebug();
		}
		
		// Removes from the view ViewCheckDraw
		if (viewCheckDraw != null) rootView.removeView(viewCheckDraw);

		// On fragment post drawing
		onFragmentPostDrawing(savedInstanceState);

		// Load data
		if (activity.isLoad()) {
			// If the activity has not loaded yet, it calls loadingData itself from
			// onApplicationLoaded.
			loadingData();
		}
	}

	protected Splash getSplash() {
		return activity.getSplash();
	}

	protected void addController(BaseController controller) {
		controllerList.add(controller);
	}

	void loadingData() {
		// Load data
		onLoadingData(savedInstanceState);

		// Is load
		if (!isAsyncLoading) {
			// An async fragment stays unloaded until it calls completeLoadingData.
			isLoad = true;
		}
	}

	private void getViews() {
		// Runs from onViewCreated, so getView is already set.
		rootView = (ViewGroup) getView().getRootView();
	}

	// Check attach
	public boolean isAttach() {
		return activity != null;
	}

	// Checks if data is loaded
	public boolean isLoad() {
		return isLoad;
	}

	protected Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	protected void setAsyncLoading(boolean async) {
		this.isAsyncLoading = async;
	}

	public void onSetSplash() {
	}

	public void onRemoveSplash() {
	}

	protected void completeLoadingData() {
		// The activity removes this fragment from its pending list and ends the splash once that
		// list is empty; a fragment not in the list is ignored.
		activity.completeLoadingData(this);
		isLoad = true;
	}

	// Checks visible splash
	public boolean isVisibleSplash() {
		return activity.isVisibleSplash();
	}

	protected void closeApplication() {
		activity.closeApplication();
	}

	// On load data
	public void onLoadingData(Bundle savedInstanceState) {
	}

	// On debug
	protected void onDebug() {
	}

	protected void onLocaleChanged() {
	}

	// On fragment post drawing
	public void onFragmentPostDrawing(Bundle savedInstanceState) {
	}

	// On fragment restart
	protected void onFragmentRestart(Bundle savedInstanceState) {
	}

	protected void cancelAllTask() {
		// Cancels the tasks of every controller added through addController.
		for (BaseController controller : controllerList) controller.cancelAllTask();
	}

	@Override
	public void onDetach() {
		// Activity
		activity = null;

		// After this, isAttach returns false.
		super.onDetach();
	}

	/**
	 * The framework calls onDestroy before onDetach, so activity is still set when the fragment
	 * removes itself from the list.
	 */
	@Override
	public void onDestroy() {
		// Cancel all tasks
		cancelAllTask();
		
		// Saved instance state
		savedInstanceState = null;

		// Remove fragment link
		activity.removeFragmentLink(this);

		super.onDestroy();
	}
}
