package com.velsalix.app.avm.ui.widgets.slidingmenu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsalix.R;
import com.velsalix.app.avm.ui.BaseActivity;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.BaseSlidingMenuFragment;

/**
 * Activity with a sliding menu: the menu fragment slides in from the start edge
 * (a {@link DrawerLayout}) over the content fragment.
 * The layout is built in code, so subclasses do not call setContentView.
 */
public abstract class BaseSlidingMenuActivity extends BaseActivity {

	private static final String TAG = BaseSlidingMenuActivity.class.getName();
	private static final String TAG_MENU_FRAGMENT = TAG + ".tag_menu_fragment";

	private static final int MENU_WIDTH_DP = 280;

	// Views
	private DrawerLayout drawerLayout;
	private FrameLayout menuView;
	/**
	 * Fixed resource ids on views built in code, so the fragment manager finds the same containers
	 * after recreation.
	 */
	private final int contentId = R.id.sliding_menu_content;
	private final int menuId = R.id.sliding_menu_menu;

	// Fragments
	private BaseSlidingMenuFragment menuFragment;
	private Fragment contentFragment;

	// Handler
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnableShowContent = new Runnable() {
		@Override
		public void run() {
			showContent();
		}
	};

	private final FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			checkContentChanged();
		}
	};

	/**
	 * @return the fragment of the menu, shown when the activity is created anew
	 */
	protected abstract BaseSlidingMenuFragment onCreateMenuFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createViews();

		FragmentManager manager = getSupportFragmentManager();
		menuFragment = (BaseSlidingMenuFragment) manager.findFragmentByTag(TAG_MENU_FRAGMENT);
		// A restored menu fragment is reused; a new one is created only on a fresh start.
		if (menuFragment == null) {
			menuFragment = onCreateMenuFragment();
			manager.beginTransaction().replace(menuId, menuFragment, TAG_MENU_FRAGMENT).commit();
		}
		// The restored content is recorded, so the first check does not report it as a change.
		contentFragment = manager.findFragmentById(contentId);
		manager.addOnBackStackChangedListener(backStackChangedListener);
	}

	private void createViews() {
		drawerLayout = new DrawerLayout(this);

		FrameLayout contentView = new FrameLayout(this);
		contentView.setId(contentId);
		drawerLayout.addView(contentView, new DrawerLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		menuView = new FrameLayout(this);
		menuView.setId(menuId);
		// Keeps touches on the menu from reaching the content beneath it.
		menuView.setClickable(true);
		// The cast drops the fraction; for example, density 2.0 gives 560 px.
		int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MENU_WIDTH_DP,
				getResources().getDisplayMetrics());
		drawerLayout.addView(menuView, new DrawerLayout.LayoutParams(
				menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));

		setContentView(drawerLayout);
	}

	/**
	 * @return the fragment shown as the content
	 */
	public Fragment getContentFragment() {
		return getSupportFragmentManager().findFragmentById(contentId);
	}

	/**
	 * Replaces the content and tells the menu fragment about the change.
	 *
	 * @param fragment - the new content
	 * @param tag - tag of the fragment
	 * @param data - arguments of the fragment, may be null
	 * @param addToBackStack - if true, the change is put into the back stack
	 */
	public void setContentFragment(Fragment fragment, String tag, Bundle data, boolean addToBackStack) {
		// Null data keeps the fragment's own arguments.
		replaceFragment(contentId, fragment, tag, data != null ? data : fragment.getArguments(), addToBackStack);
		// A change on the back stack reaches the menu through backStackChangedListener
		try {
			// Runs the replace now, so getContentFragment already returns the new fragment.
			getSupportFragmentManager().executePendingTransactions();
			if (!addToBackStack) {
				checkContentChanged();
			}
		} catch (IllegalStateException e) {
			// Called while the fragment manager executes a transaction: check when it has ended
			Log.w(TAG, "setContentFragment: " + e.getMessage());
			if (!addToBackStack) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						checkContentChanged();
					}
				});
			}
		}
	}

	private void checkContentChanged() {
		Fragment newFragment = getContentFragment();
		// Compares identity, so showing the same instance again does not notify the menu.
		if (newFragment == contentFragment) {
			return;
		}
		Fragment oldFragment = contentFragment;
		contentFragment = newFragment;
		if (menuFragment != null) {
			menuFragment.onChangeContentFragment(oldFragment, newFragment);
		}
	}

	public boolean isMenuShowing() {
		return drawerLayout.isDrawerOpen(menuView);
	}

	/**
	 * Closes the menu
	 */
	public void showContent() {
		// Removes a pending delayed close, so it does not run later.
		handler.removeCallbacks(runnableShowContent);
		drawerLayout.closeDrawer(menuView);
	}

	/**
	 * Closes the menu after the delay
	 *
	 * @param delayMillis - delay in milliseconds
	 */
	public void showContent(int delayMillis) {
		// A new call restarts the delay; only the last one takes effect.
		handler.removeCallbacks(runnableShowContent);
		handler.postDelayed(runnableShowContent, delayMillis);
	}

	@Override
	public void onBackPressed() {
		// The menu fragment gets the back key first and may consume it.
		if (menuFragment != null && menuFragment.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnableShowContent);
		// Removes the listener that holds this activity.
		getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
		super.onDestroy();
	}
}
