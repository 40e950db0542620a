/*
 * Base activity that shows a splash dialog fragment while the application loads, then coordinates
 * data loading for itself and its attached SplashFragments. onCreate shows or removes the splash
 * depending on application.isLoad(), registers three broadcast receivers and adds a ViewCheckDraw
 * to the window root. onPostDrawing removes that view and either starts application loading or
 * goes straight to onApplicationLoaded. Entries that opted into async loading are held in
 * listLoadingEntry, and completeLoadingData removes them one at a time. When the list is empty,
 * the application is told loading is complete and the splash is dismissed. The application hooks
 * are reached by reflection on AVMApplication's declared methods.
 */
package com.velsalix.app.avm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.avm.ui.widgets.splash.Splash;
import com.velsalix.app.avm.views.ViewCheckDraw;
import com.velsalix.app.avm.webservice.controller.BaseController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SplashActivity is a base class for all activity(s) in application.
 *
 */
public abstract class SplashActivity extends FragmentActivity {

	// Keys
	private static final String KEY_RESTART = "key_restart";

	// Broadcast actions
	private static final String ACTION_CLOSE_ALL_ACTIVITIES = AVMApplication.class.getName() + ".action_go_home";
	/**
	 * Minimum splash time in milliseconds, measured from onStartLoadingApplication;
	 * completeLoadingData delays the dismissal by whatever is left of it.
	 */
	private static final int TIME_LOADING = 2000;
	
	// Receiver
	private BroadcastReceiver receiverApplicationCompleteLoadingData;
	/**
	 * Each receiver is kept in a field so onDestroy can unregister it.
	 */
	private BroadcastReceiver receiverCloseAllActivities;
	private BroadcastReceiver receiverApplicationChangeLocale;


	// Views
	private ViewGroup rootView;
	/**
	 * Added to the root view in onCreate and removed again in onPostDrawing.
	 */
	private ViewCheckDraw viewCheckDraw;

	// Objects
	protected final String TAG;
	protected final AVMApplication application;
	/**
	 * Filled by addController; cancelAllTask cancels every entry when the activity is destroyed.
	 */
	protected final List<BaseController> controllerList;

	// Other
	private Bundle savedInstanceState;
	// Handler
	private Handler handler;
	/**
	 * Kept so onDestroy can remove a delayed completion that has not run yet.
	 */
	private Runnable runnableCompleteLoading;
	
	// Flags
	private boolean isCloseApplication;
	/**
	 * Set by the locale broadcast and checked in onResume, which restarts the activity.
	 */
	private boolean isChangeLocale;
	/**
	 * When true, loadingData leaves isLoad false and the subclass must call completeLoadingData()
	 * itself; it must be set before onApplicationLoaded runs, because that is when the activity is
	 * added to the pending list.
	 */
	boolean isAsyncLoading;
	boolean isLoad;
	/**
	 * Fragments add themselves in SplashFragment.onCreate and remove themselves in onDestroy; the
	 * activity iterates this list to forward each lifecycle hook.
	 */
	List<SplashFragment> listFragments;
	/**
	 * Pending async entries, either this activity or its fragments; loading is finished only when
	 * the list is empty.
	 */
	private List<Object> listLoadingEntry;

	// Splash
	private Splash splash;
	/**
	 * Stays zero when the application was already loaded, so the elapsed time in
	 * completeLoadingData is huge and the splash is removed at once.
	 */
	private long timeStartLoadingApplication;

    SimpleExoPlayer player;

	/**
	 * The handler is bound to the main looper, so the delayed completion runs on the UI thread.
	 */
	public SplashActivity() {
		TAG = getClass().getName();

		application = AVMApplication.getInstance();
		controllerList = new ArrayList<BaseController>();

		handler = new Handler(Looper.getMainLooper());
		listFragments = new LinkedList<SplashFragment>();
		listLoadingEntry = new LinkedList<Object>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved instance state
		this.savedInstanceState = savedInstanceState;
        Log.d("ClassicHits123","SplashActivity Enter");
        // Get views
		getViews();

		// Splash
		splash = (Splash) getSupportFragmentManager().findFragmentByTag(Splash.class.getName());
		// Reuses a splash that the fragment manager restored after recreation, found by its
		// class-name tag, so a second one is not created.
		if (splash == null) {
			splash = new Splash();
		}

		// Register receivers
		registerReceivers();

		// Set splash
		if (!application.isLoad()) {
			setSplash();
		} else {
			// Remove splash
			removeSplash();
		}

		// ViewCheckDraw
		viewCheckDraw = new ViewCheckDraw(this, this);
		// Added last, after the splash was set up, so the draw check covers the finished layout.
		rootView.addView(viewCheckDraw);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// KEY_RESTART is set only by restartActivity, so these restart hooks run only for that
		// relaunch.
		if (getIntent().getBooleanExtra(KEY_RESTART, false)) {
			// On activity restart
			onActivityRestart(savedInstanceState);

			// On restart fragment
			for (SplashFragment fragmentLink : listFragments) {
				fragmentLink.fragmentRestart();
			}
		}
	}

	public Splash getSplash() {
		return splash;
	}

	protected void addController(BaseController controller) {
		controllerList.add(controller);
	}

	/**
	 * Runs the debug hook first, then drops the draw-check view and calls the activity and
	 * fragment hooks, and only then loads. If the application is not yet loaded, it starts
	 * application loading and waits for the ACTION_COMPLETE_LOADING_DATA broadcast; otherwise it
	 * loads data directly.
	 */
	private void onPostDrawing() {
		// On debug
		if (application.isDebug()) {
			onDebug();
		}

		// Removes from the view ViewCheckDraw
		rootView.removeView(viewCheckDraw);

		// On activity post drawing
		onActivityPostDrawing(savedInstanceState);

		// On post drawing fragment
		for (SplashFragment fragmentLink : listFragments) {
			fragmentLink.onPostDrawing();
		}

		// Start loading application
		if (!application.isLoad()) {
			onStartLoadingApplication();
		} else {
			// Application is loaded
			onApplicationLoaded();
		}
	}

	/**
	 * Synchronous loading sets isLoad as soon as onLoadingData returns; async loading leaves it
	 * false until completeLoadingData() is called.
	 */
	void loadingData() {
		// Load data
		onLoadingData(savedInstanceState);

		// Is load
		if (!isAsyncLoading) {
			isLoad = true;
		}
	}

	@Override
	protected void onResume() {
		// A locale change received while the activity was in the background triggers a restart on
		// return; every resume also makes this the application's current activity.
		super.onResume();

		// Restart activity
		if (isChangeLocale) restartActivity();

		// Set activity
		setCurrentActivityInApplication(this);
	}

	private void registerReceivers() {
		// Register receiver application complete loading data
		registerReceiverApplicationCompleteLoadingData();

		// Register receiver close all activities
		registerReceiverCloseAllActivities();

		// Register receiver application change locale
		registerReceiverApplicationChangeLocale();
	}

	private void registerReceiverApplicationCompleteLoadingData() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AVMApplication.ACTION_COMPLETE_LOADING_DATA);
		registerReceiver(receiverApplicationCompleteLoadingData = new BroadcastReceiver() {
			// Ignored while finishing, so an activity that is closing does not start loading data.
			@Override
			public void onReceive(Context context, Intent intent) {
				// Skip if the activity is finishing
				if (isFinishing()) return;

				// Application loaded
				onApplicationLoaded();
			}
		}, intentFilter);
	}

	private void registerReceiverCloseAllActivities() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CLOSE_ALL_ACTIVITIES);
		registerReceiver(receiverCloseAllActivities = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Finish
				finish();
			}
		}, intentFilter);
	}

	private void registerReceiverApplicationChangeLocale() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AVMApplication.ACTION_CHANGE_LOCALE);
		registerReceiver(receiverApplicationChangeLocale = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				isChangeLocale = true;
			}
		}, intentFilter);
	}

	private void getViews() {
		// Uses the root of the window hierarchy rather than the content frame, so ViewCheckDraw is
		// attached at the top level.
		rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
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

	void setFragmentLink(SplashFragment fragmentLink) {
		listFragments.add(fragmentLink);
	}

	void removeFragmentLink(SplashFragment fragmentLink) {
		listFragments.remove(fragmentLink);
	}

	private void onStartLoadingApplication() {
		timeStartLoadingApplication = System.currentTimeMillis();
		loadingApplication();
	}

	/**
	 * Async entries are collected before any loading runs. Example: the activity and one fragment
	 * are async, so the list holds two entries; each calls completeLoadingData(), and only the
	 * second call empties the list and completes. If no entry is async, the list stays empty and
	 * completeLoadingData(null) finishes at once.
	 */
	private void onApplicationLoaded() {
		// For async loading
		if (isAsyncLoading) listLoadingEntry.add(this);
		for (SplashFragment fragmentLink : listFragments) {
			if (fragmentLink.isAsyncLoading) listLoadingEntry.add(fragmentLink);
		}

		// Load data
		loadingData();
		for (SplashFragment fragmentLink : listFragments) {
			fragmentLink.loadingData();
		}

		// Is load
		if (listLoadingEntry.isEmpty()) {
			completeLoadingData(null);
		}
	}

	/**
	 * Removes this activity from the pending list, possibly completing the whole load, and only
	 * then marks it loaded.
	 */
	protected void completeLoadingData() {
		completeLoadingData(this);
		isLoad = true;
	}
	
	void completeLoadingData(Object obj) {
		// An object that is not in the list, because it was already removed or was never async,
		// returns with no effect, so duplicate calls cannot complete twice; a null argument skips
		// the removal and only checks for emptiness.
		if (obj != null && !listLoadingEntry.remove(obj)) return;
		if (!listLoadingEntry.isEmpty()) return;

		long time = System.currentTimeMillis() - timeStartLoadingApplication;
		// Example: loading finishes 500 ms after it started while the splash is visible, so
		// dismissal is posted for 1500 ms later. If the splash is hidden or 2000 ms or more have
		// passed, completion happens immediately.
		if (time < TIME_LOADING && isVisibleSplash()) {
			handler.postDelayed(runnableCompleteLoading = new Runnable() {
				@Override
				public void run() {
					completeLoadingApplication();
					removeSplash();
				}
			}, TIME_LOADING - time);
		} else {
			completeLoadingApplication();
			removeSplash();
		}
	}

	// Checks visible splash
	public boolean isVisibleSplash() {
		// Any one of the four fragment states counts as visible.
		return splash != null && (splash.isAdded() || splash.isInLayout() || splash.isResumed() || splash.isVisible());
	}

	private void setSplash() {
		Log.d(TAG, "setSplash");
		// The splash is skipped entirely, and the onSetSplash hooks with it, when the splash_id
		// string names no drawable in this package, because getIdentifier then returns 0.
		if (getResources().getIdentifier(getString(R.string.splash_id), "drawable", getPackageName()) == 0) return;

		Log.d(TAG, "setSplash: add splash");
		// Show splash
		if (!splash.isAdded() && !splash.isInLayout() && !splash.isResumed() && !splash.isVisible()) {
			// Shown only if it is not already attached, for example when it was restored after
			// recreation.
			splash.show(getSupportFragmentManager(), Splash.class.getName());
		}

		// On set splash
		onSetSplash();
		for (SplashFragment fragmentLink : listFragments) {
			fragmentLink.onSetSplash();
		}
	}

	private void removeSplash() {
		try {
			if (splash != null) {
				// A splash never shown has no fragment manager and nothing to dismiss; one
				// shown may be dismissed after the activity state was saved
				if (splash.getFragmentManager() != null) {
					splash.dismissAllowingStateLoss();
				}
				// Cleared so isVisibleSplash returns false afterwards and any later call skips the
				// hooks below; exceptions are logged, not rethrown.
				splash = null;

				// On remove splash
				onRemoveSplash();
				for (SplashFragment fragmentLink : listFragments) {
					fragmentLink.onRemoveSplash();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "removeSplash", e);
		}
	}

	// On cancel splash
	public void onCancelSplash() {
		// Loading is cancelled before closing, so the application stops loading before all
		// activities finish.
		cancelLoadingApplication();
		closeApplication();
	}

	// On debug
	protected void onDebug() {
	}

	// On post drawing
	protected void onActivityPostDrawing(Bundle savedInstanceState) {
	}

	// On activity restart
	protected void onActivityRestart(Bundle savedInstanceState) {
	}

	// On set splash
	protected void onSetSplash() {
	}

	// On remove splash
	protected void onRemoveSplash() {
	}

	// On load data
	protected void onLoadingData(Bundle savedInstanceState) {
	}
    protected void onLocaleChanged() {
    }

	/**
	 * Relaunches the same class with the original extras plus KEY_RESTART and no transition
	 * animation, then finishes this instance.
	 */
	public void restartActivity() {
		finish();

		Intent intent = new Intent(this, getClass());

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) intent.putExtras(bundle);

		intent.putExtra(KEY_RESTART, true);
		startActivity(intent);

		overridePendingTransition(0, 0);
	}

	/**
	 * Every live SplashActivity, including this one, finishes when it receives this broadcast.
	 */
	protected void closeAllActivities() {
		// Close all activities
		Intent intent = new Intent();
		intent.setAction(ACTION_CLOSE_ALL_ACTIVITIES);
		sendBroadcast(intent);
	}

	private void clearApplicationReferences() {
		// Current activity
		SplashActivity activity = application.getCurrentActivity();
		if (activity != null) {
			// Clears the application's reference only while it still points to this activity, so a
			// newer activity that has already resumed is not overwritten.
			if (activity.equals(this)) {
				setCurrentActivityInApplication(null);
			}
		}
	}

	/**
	 * isCloseApplication prevents re-entry and later makes onDestroy dispose the application.
	 */
	public void closeApplication() {
		// If method was called
		if (isCloseApplication) return;

		// Is close application
		isCloseApplication = true;

		// Close all activities
		closeAllActivities();

		// Clear cache
		AVMApplicationCache.cacheGUI.clearCache();
		
		// Finish
		finish();
	}

	/**
	 * Calls AVMApplication's declared setCurrentActivity through reflection. Failures only print a
	 * stack trace, so the caller goes on without the hook; the four methods below follow the same
	 * pattern.
	 */
	private void setCurrentActivityInApplication(SplashActivity activity) {
		try {
			Method method = AVMApplication.class.getDeclaredMethod("setCurrentActivity", SplashActivity.class);
			method.setAccessible(true);
			method.invoke(application, activity);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void loadingApplication() {
		try {
			Method method = AVMApplication.class.getDeclaredMethod("onLoadingApplication");
			method.setAccessible(true);
			method.invoke(application);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void cancelLoadingApplication() {
		try {
			Method method = AVMApplication.class.getDeclaredMethod("onCancelLoadingApplication");
			method.setAccessible(true);
			method.invoke(application);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before removeSplash on both the immediate and the delayed completion path.
	 */
	private void completeLoadingApplication() {
		try {
			Method method = AVMApplication.class.getDeclaredMethod("onCompleteLoadingApplication");
			method.setAccessible(true);
			method.invoke(application);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached only from onDestroy, after closeApplication has been called.
	 */
	private void disposeApplication() {
		try {
			Method method = AVMApplication.class.getDeclaredMethod("onDispose");
			method.setAccessible(true);
			method.invoke(application);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	protected void cancelAllTask() {
		for (BaseController controller : controllerList) controller.cancelAllTask();
	}

	@Override
	protected void onPause() {
		// Clear references
		clearApplicationReferences();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancel all tasks
		cancelAllTask();
		
		// Unregister receivers
		unregisterReceiver(receiverApplicationCompleteLoadingData);
		unregisterReceiver(receiverCloseAllActivities);
		unregisterReceiver(receiverApplicationChangeLocale);
		
		// Handler
		if (handler != null && runnableCompleteLoading != null) handler.removeCallbacks(runnableCompleteLoading);

		// List load entry
		listLoadingEntry.clear();

		// Saved instance state
		savedInstanceState = null;

		// Set current activity null in application
		clearApplicationReferences();

		super.onDestroy();

		// Only the activity that called closeApplication disposes the application, and it does so
		// after its own teardown and super.onDestroy().
		if (isCloseApplication) {
			Log.i("TEST", "disposeApplication");
			// Dispose application
			disposeApplication();
			finish();
		}
	}
}
