/*
 * An activity whose whole content is a FragmentTabHost with a fixed content container id. It has
 * two tabs, added through the base class's addTab overloads: one with an icon, one with a custom
 * label view and arguments. content() reads whatever fragment the host has currently placed in
 * that container.
 */
package com.velsalix.app.avm.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.BaseActionBarActivity;
import com.velsalix.app.avm.ui.UiTestUtils.BlankFragment;
import com.velsalix.app.avm.ui.UiTestUtils.OtherBlankFragment;

/**
 * An action-bar activity with a FragmentTabHost of two tabs, "a" (an icon, a {@link BlankFragment}) and "b" (a custom
 * view, an {@link OtherBlankFragment} with arguments).
 */
public class TabsTestActivity extends BaseActionBarActivity {

    /**
     * Passed to the host's setup as its content container and queried again by content().
     */
    static final int CONTENT_ID = 0x00ff0030;

    FragmentTabHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        host = new FragmentTabHost(this);
        setContentView(host);
        // setup has to run before the addTab calls below, since the host needs its fragment
        // manager and container to build tabs.
        host.setup(this, getSupportFragmentManager(), CONTENT_ID);

        addTab(host, BlankFragment.class, "a", android.R.drawable.star_on);
        TextView label = new TextView(this);
        label.setText("B");
        // Arguments for tab "b"; the tests read "song" back from its fragment.
        Bundle args = new Bundle();
        args.putString("song", "b-side");
        addTab(host, OtherBlankFragment.class, "b", label, args);
    }

    Fragment content() {
        return getSupportFragmentManager().findFragmentById(CONTENT_ID);
    }
}
