package com.evratix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import b.k.a.d;
import b.k.a.p;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import com.evratix.wol.R;

/**
 * Wraps a TabLayout and a ViewPager inflated from one layout and keeps their selection in step.
 * Tabs are built with newTabSpec() and added with addTab().
 */
public class TabPager extends FrameLayout {
    public TabLayout tabLayout = null;
    public ViewPager viewPager = null;
    public TabPagerAdapter adapter = null;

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

    /**
     * Tabs take the view's own context; fill in the fields before passing the tab to addTab().
     */
    public Tab newTabSpec() {
        return new Tab(getContext());
    }

    public void addTab(Tab tab) {
        adapter.addTab(tab);
    }

    public static class TabPagerAdapter extends p {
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

        public TabPagerAdapter(d activity, TabLayout tabLayout) {
            super(activity.g());
            context = activity;
            this.tabLayout = tabLayout;
        }

        @Override
        public int a() {
            return pages.size();
        }

        /**
         * Registers the page before the tab, so page index n and tab index n describe the same
         * entry. A customView, when set, is used instead of the title and icon.
         */
        public void addTab(Tab tab)
        {
            PageInfo pageInfo = new PageInfo(tab.tabClass, tab.tabArgs);
            pages.add(pageInfo);
            e();

            TabLayout.g tabSpec = tabLayout.d();
            View customView = tab.customView;
            if (customView == null) {
                tabSpec.a(tab.title);
                tabSpec.a = tab.icon;
                tabSpec.a();
            } else {
                tabSpec.e = customView;
                tabSpec.a();
            }

            tabLayout.a(tabSpec);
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

        // In the layout editor there is no hosting activity, so the listeners are not wired and
        // adapter stays null.
        if (isInEditMode())
            return;

        tabLayout.a(new TabLayout.j(viewPager));
        viewPager.a(new TabLayout.h(tabLayout));

        // The context must be of type d or this cast throws ClassCastException.
        adapter = new TabPagerAdapter((d)context, tabLayout);

        viewPager.setAdapter(adapter);
    }
}
