/*
 * Action-bar activity for tests that shows one TestFragment in a FrameLayout built in code. The
 * activity and the fragment raise flags when the base class calls their data-loading hook, and the
 * activity raises another on its restart hook. Tests read the flags directly and reach the
 * fragment through getTestFragment.
 */
package com.velsalix.app.avm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsalix.R;

/** An action-bar activity hosting one action-bar fragment; both record when their data is loaded. */
public class ActionBarTestActivity extends BaseActionBarActivity {

    /**
     * Set in code because there is no layout. getTestFragment looks the fragment up by this id.
     */
    static final int CONTAINER_ID = 0x00ff0010;

    boolean loadedData;
    boolean restarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the theme is in place before any view is created.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        // Only on first creation: after a recreation the fragment manager restores the fragment,
        // and adding it again would give two.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment at once, so getTestFragment finds it as soon as
            // setup returns.
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, new TestFragment()).commitNow();
        }
    }

    TestFragment getTestFragment() {
        // Null when the container holds no fragment.
        return (TestFragment) getSupportFragmentManager().findFragmentById(CONTAINER_ID);
    }

    @Override
    protected void onLoadingData(Bundle savedInstanceState) {
        loadedData = true;
    }

    @Override
    protected void onActivityRestart(Bundle savedInstanceState) {
        restarted = true;
    }

    public static class TestFragment extends BaseActionBarFragment {

        boolean loadedData;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty view, since the fragment only has to exist and take part in loading.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onLoadingData(Bundle savedInstanceState) {
            loadedData = true;
        }

        @Override
        public void onDialogResult(String requestCode, byte resultCode, android.content.Intent data) {
        }
    }
}
