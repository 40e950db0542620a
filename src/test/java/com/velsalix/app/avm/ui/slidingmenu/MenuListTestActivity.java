package com.velsalix.app.avm.ui.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.widgets.slidingmenu.BaseSlidingMenuActivity;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.BaseSlidingMenuFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.SimpleSlidingMenuFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.model.SimpleSlidingMenuTab;

import java.util.Arrays;
import java.util.List;

/** A sliding menu activity whose list menu has the tabs "news" (with an icon) and "chart". */
public class MenuListTestActivity extends BaseSlidingMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSlidingMenuFragment onCreateMenuFragment() {
        return new Menu();
    }

    public static class Menu extends SimpleSlidingMenuFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(inflater.getContext());
            list.setId(android.R.id.list);
            return list;
        }

        @Override
        protected List<SimpleSlidingMenuTab> onCreateListTabs() {
            return Arrays.asList(new SimpleSlidingMenuTab(News.class, "news", android.R.drawable.star_on, "News"),
                    new SimpleSlidingMenuTab(Chart.class, "chart", null, "Chart"));
        }

        ListAdapter rows() {
            return getListView().getAdapter();
        }

        View row(int position) {
            return rows().getView(position, null, getListView());
        }

        void choose(String tag) {
            setTab(tag);
        }

        void count(String tag, Integer count) {
            setTabCount(tag, count);
        }

        void hide(String tag) {
            hideTab(tag);
        }

        void show(String tag) {
            showTab(tag);
        }
    }

    public static class News extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class Chart extends News {
    }
}
