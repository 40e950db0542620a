/*
 * A minimal activity with one FrameLayout container and Page, a fragment that opens the protected
 * navigation, result and progress helpers of its base class to the tests. The activity and every
 * page replace into the same container id, so whatever sits in it is what current() returns.
 * Results flow one way: openForResult records a request code on the new page, finishWith sets the
 * result and then finishes, and the page underneath receives it in onFragmentResult.
 */
package com.velsalix.app.avm.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsalix.R;
import com.velsalix.app.avm.ui.BaseActivity;
import com.velsalix.app.avm.ui.BaseFragment;

/** A BaseActivity with one fragment container; its pages make the library's navigation calls. */
public class NavigationTestActivity extends BaseActivity {

    /**
     * There is no layout resource, so the container gets this fixed id by hand. Both the activity
     * and the pages target it.
     */
    static final int CONTAINER_ID = 0x00ff0020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place while the base activity sets
        // itself up.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
    }

    void show(Fragment fragment, String tag) {
        // false keeps this first fragment out of the back stack, so it stays as the root that
        // clear returns to.
        replaceFragment(CONTAINER_ID, fragment, tag, false);
    }

    Fragment current() {
        return getFragment(CONTAINER_ID);
    }

    public static class Page extends BaseFragment {

        /**
         * Filled only by onFragmentResult for the tests to read; all three stay null until a
         * result arrives.
         */
        String requestCode;
        String resultCode;
        Bundle resultData;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty view is enough; the page only needs a view of its own so that replacing
            // shows it in the container.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        protected void onFragmentResult(String requestCode, String resultCode, Bundle data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.resultData = data;
        }

        void open(Page page, String tag) {
            // true records a back-stack entry, so back and clear can return to the page that
            // opened this one.
            replaceFragment(CONTAINER_ID, page, tag, true);
        }

        void openForResult(Page page, String tag, String requestCode) {
            replaceFragmentForResult(CONTAINER_ID, page, tag, requestCode);
        }

        void finishWith(String resultCode, Bundle data) {
            // The result must be set before finish, or there is nothing to hand to the page
            // underneath when this one is removed.
            setResult(resultCode, data);
            finish();
        }

        boolean back() {
            return popBackStackFragment();
        }

        void clear() {
            clearBackStackFragment();
        }

        boolean showProgress(View progressBar, View... views) {
            return showProgressBar(progressBar, views);
        }

        boolean hideProgress(View progressBar, View... views) {
            return hideProgressBar(progressBar, views);
        }
    }
}
