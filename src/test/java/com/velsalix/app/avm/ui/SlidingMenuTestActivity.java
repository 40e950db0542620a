package com.velsalix.app.avm.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.velsalix.app.avm.ui.widgets.slidingmenu.BaseSlidingMenuActivity;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.BaseSlidingMenuFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.SimpleSlidingMenuFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.model.SimpleSlidingMenuTab;

import java.util.Arrays;
import java.util.List;

/** A sliding menu activity whose list menu has two tabs, "a" and "b". */
public class SlidingMenuTestActivity extends BaseSlidingMenuActivity {

    @Override
    protected BaseSlidingMenuFragment onCreateMenuFragment() {
        return new Menu();
    }

    public static class Menu extends SimpleSlidingMenuFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setAddToBackStack(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(inflater.getContext());
            list.setId(android.R.id.list);
            return list;
        }

        @Override
        protected List<SimpleSlidingMenuTab> onCreateListTabs() {
            return Arrays.asList(new SimpleSlidingMenuTab(ContentA.class, "a", null, "A"),
                    new SimpleSlidingMenuTab(ContentB.class, "b", null, "B"));
        }

        void clickTab(int position) {
            getListView().performItemClick(null, position, position);
        }
    }

    public static class ContentA extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class ContentB extends ContentA {
    }
}
