package app.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import b.b.k.c_2;
import b.b.k.n;
import b.k.a.i;
import b.k.a.j;

import app.ResId;
import app.ResLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

public class DrawerActivity extends n implements DrawerLayout.d, i.c_2 {

	public boolean hasMenuItems;
	public Locale currentLocale;
	public int currentTheme;

	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public FrameLayout contentFrame;
	public Toolbar toolbar;
	public c_2 drawerToggle;

	public final NavigationView.b_2 navListener = new NavigationView.b_2() {
		@Override
		public boolean onNavigationItemSelected(final MenuItem menuItem) {
			return handleMenuItem(menuItem);
		}
	};

	@Override
	public void a() {
		j fm = (j) g();
		boolean atTopLevel = (fm.i_2 != null ? fm.i_2.size() : 0) <= 0;
		if (atTopLevel && hasMenuItems) {
			drawerLayout.a(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);
			drawerToggle.a(true);
			navigationView.invalidate();
		} else {
			drawerLayout.a(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
			drawerToggle.a(false);
		}
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		contentFrame.addView(view, params);
	}

	public b.b.p.a_2 beginActionMode(b.b.p.a_2.a_3 callback) {
		b.b.p.a_2 actionMode = n().a(callback);
		if (actionMode != null) {
			actionMode.g();
		}
		return actionMode;
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.j(navigationView)) {
			drawerLayout.a(navigationView);
		} else {
			f.a();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MainApplication application = MainApplication.instance;
		newConfig.locale = application.getSavedLocale();
		super.onConfigurationChanged(newConfig);
		// Refresh the toggle's indicator for the new configuration and resync it.
		c_2 toggle = drawerToggle;
		if (!toggle.h) {
			toggle.f = toggle.a();
		}
		toggle.b();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int selectedTheme = MainApplication.instance.getSelectedTheme();
		setTheme(selectedTheme);
		super.onCreate(savedInstanceState);
		super.setContentView(ResLayout.fusion__activity);

		toolbar = (Toolbar) findViewById(ResId.fusion__action_bar);
		a(toolbar);

		drawerLayout = (DrawerLayout) findViewById(ResId.fusion__drawer_layout);
		contentFrame = (FrameLayout) drawerLayout.findViewById(ResId.fusion__content);
		navigationView = (NavigationView) drawerLayout.findViewById(ResId.fusion__navigation_drawer);
		drawerLayout.a(this);

		drawerToggle = new c_2(this, drawerLayout, toolbar, 0, 0);
		drawerToggle.k = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		};

		navigationView.setNavigationItemSelectedListener(navListener);

		currentLocale = MainApplication.instance.getSavedLocale();
		currentTheme = MainApplication.instance.getSelectedTheme();

		j fm = (j) g();
		if (fm.o_2 == null) {
			fm.o_2 = new ArrayList<i.c_2>();
		}
		fm.o_2.add(this);

		b.b.k.a_2 ab = o();
		ab.d(true);
		ab.c(true);

		refreshNavigation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		j fm = (j) g();
		if (fm.o_2 != null) {
			fm.o_2.remove(this);
		}
	}

	@Override
	public void a(int state) {
		drawerToggle.a(state);
		if (state == DrawerLayout.STATE_SETTLING) {
			if (!drawerLayout.h(navigationView) && onMenuRefresh(navigationView.getMenu())) {
				navigationView.invalidate();
			}
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		drawerToggle.onDrawerClosed(drawerView);
		onNavigationClosed();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		drawerToggle.onDrawerOpened(drawerView);
		onNavigationOpened();
	}

	@Override
	public void a(View drawerView, float slideOffset) {
		drawerToggle.a(drawerView, slideOffset);
	}

	public void openNavigationDrawer() {
		drawerLayout.k(navigationView);
	}

	public void recreateActivity() {
		recreate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return drawerToggle.a(menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.b();
		a();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		recreateIfSettingsChanged();
	}

	public void recreateIfSettingsChanged() {
		boolean recreate = false;

		Locale savedLocale = MainApplication.instance.getSavedLocale();
		if ((savedLocale != null && !savedLocale.equals(currentLocale)) ||
				savedLocale == null && currentLocale != null) {
			recreate = true;
		}

		if (MainApplication.instance.getSelectedTheme() != currentTheme) {
			recreate = true;
		}

		if (recreate) {
			recreateActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
		analytics.setCurrentScreen(this, getLocalClassName(), null);
	}

	@Override
	public void setContentView(int layoutResID) {
		contentFrame.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentFrame);
	}

	@Override
	public void setContentView(View view) {
		contentFrame.removeAllViews();
		contentFrame.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentFrame.removeAllViews();
		contentFrame.addView(view, params);
	}

	public boolean handleMenuItem(MenuItem menuItem) {
		return false;
	}

	public boolean onMenuRefresh(Menu menu) {
		return false;
	}

	public void onNavigationClosed() {
	}

	public void onNavigationOpened() {
	}

	public void refreshNavigation() {
		Menu menu = navigationView.getMenu();
		menu.clear();
		hasMenuItems = populateMenu(menu);
		if (hasMenuItems) {
			drawerLayout.a(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);
			drawerToggle.a(true);
			navigationView.invalidate();
		} else {
			drawerLayout.a(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
			drawerToggle.a(false);
		}
	}

	public boolean populateMenu(Menu menu) {
		return false;
	}

}
