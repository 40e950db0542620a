package com.velsalix.app.avm.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.BaseActionBarActivity;

/** An action-bar activity with a FragmentTabHost of two tabs, "a" (an icon) and "b" (a custom view with arguments). */
public class TabsTestActivity extends BaseActionBarActivity {

    static final int CONTENT_ID = 0x00ff0030;

    FragmentTabHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        host = new FragmentTabHost(this);
        setContentView(host);
        host.setup(this, getSupportFragmentManager(), CONTENT_ID);

        addTab(host, TabA.class, "a", android.R.drawable.star_on);
        TextView label = new TextView(this);
        label.setText("B");
        Bundle args = new Bundle();
        args.putString("song", "b-side");
        addTab(host, TabB.class, "b", label, args);
    }

    Fragment content() {
        return getSupportFragmentManager().findFragmentById(CONTENT_ID);
    }

    public static class TabA extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class TabB extends TabA {
    }
}
