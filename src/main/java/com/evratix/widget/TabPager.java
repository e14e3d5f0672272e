/*
 * Combines a tab strip and a swipeable pager in one frame, inflated from a layout resource, with a
 * fragment page behind each tab. Callers get a Tab from newTabSpec and fill in its title, icon or
 * custom view, plus the fragment class and its arguments. They then pass it to addTab, which hands
 * it to the adapter. The adapter appends the page description and then the matching tab, so a
 * tab's index equals its page's index. Listeners registered in the constructor keep the selected
 * tab and the visible page in step in both directions.
 */
package com.evratix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import com.evratix.wol.R;

public class TabPager extends FrameLayout {
    public TabLayout tabLayout = null;
    public ViewPager viewPager = null;
    public TabPagerAdapter adapter = null;

    /**
     * Mutable description of one tab. The private constructor means instances come only from
     * newTabSpec, bound to the pager's context.
     */
    public static class Tab {
        public final Context context;
        public Drawable icon;
        public CharSequence title;
        public View customView;
        public Class<?> tabClass;
        public Bundle tabArgs;

        private Tab(Context context) {
            this.context = context;
        }
    }

    public Tab newTabSpec() {
        return new Tab(getContext());
    }

    /**
     * Delegates to the adapter, which the constructor creates only outside the layout editor.
     */
    public void addTab(Tab tab) {
        adapter.addTab(tab);
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public static final class PageInfo {
            public final Class<?> pageClass;
            public final Bundle args;

            public PageInfo(Class<?> pageClass, Bundle args) {
                this.pageClass = pageClass;
                this.args = args;
            }
        }

        public final Context context;
        public final TabLayout tabLayout;
        public final ArrayList<PageInfo> pages = new ArrayList<>();

        public TabPagerAdapter(FragmentActivity activity, TabLayout tabLayout) {
            super(activity.getSupportFragmentManager());
            context = activity;
            this.tabLayout = tabLayout;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Looks up the page recorded at this position and builds a new fragment of its class
            // by name, with its arguments attached.
            PageInfo pageInfo = pages.get(position);
            return Fragment.instantiate(context, pageInfo.pageClass.getName(), pageInfo.args);
        }

        public void addTab(Tab tab)
        {
            // The page is appended and the pager notified before the tab is added. When the tab
            // strip learns of the new tab, the pager already counts a page at the same index.
            PageInfo pageInfo = new PageInfo(tab.tabClass, tab.tabArgs);
            pages.add(pageInfo);
            notifyDataSetChanged();

            TabLayout.Tab tabSpec = tabLayout.newTab();
            View customView = tab.customView;
            // A custom view replaces the title and icon; they are applied only when no custom view
            // is set.
            if (customView == null) {
                tabSpec.setText(tab.title);
                tabSpec.setIcon(tab.icon);
            } else {
                tabSpec.setCustomView(customView);
            }

            tabLayout.addTab(tabSpec);
        }
    }

    public TabPager(Context context) {
        this(context, null, 0);
    }

    public TabPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.fusion__tab_pager, this);

        tabLayout = (TabLayout)rootView.findViewById(R.id.fusion__tab_host);
        viewPager = (ViewPager)rootView.findViewById(R.id.fusion__view_pager);

        // In the layout editor the views are only inflated and no listeners or adapter are
        // attached, so adapter stays null.
        if (isInEditMode())
            return;

        // Two listeners link the widgets: choosing a tab moves the pager, and swiping the pager
        // moves the tab selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // The context must be a FragmentActivity or this cast throws ClassCastException.
        adapter = new TabPagerAdapter((FragmentActivity)context, tabLayout);

        viewPager.setAdapter(adapter);
    }
}
