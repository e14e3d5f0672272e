/*
 * Base activity that hosts subclass content in a frame beside a navigation drawer, with a drawer
 * toggle bound to the toolbar. Subclasses fill the drawer through populateMenu and react through
 * handleMenuItem, onMenuRefresh and the open and close hooks, which do nothing here. The drawer is
 * unlocked and its indicator shown only when the menu has items and the back stack is empty;
 * otherwise the toolbar button acts as back. Theme and locale are taken from MainApplication at
 * creation, and on restart the activity recreates itself if either saved setting changed.
 */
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.evratix.wol.R;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

public class DrawerActivity extends AppCompatActivity implements DrawerLayout.DrawerListener, FragmentManager.OnBackStackChangedListener {

	/**
	 * Result of the last populateMenu call; onBackStackChanged uses it to decide whether the
	 * drawer may open.
	 */
	public boolean hasMenuItems;
	/**
	 * currentLocale and currentTheme are the settings in effect at creation, compared in
	 * recreateIfSettingsChanged.
	 */
	public Locale currentLocale;
	public int currentTheme;

	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public FrameLayout contentFrame;
	public Toolbar toolbar;
	public ActionBarDrawerToggle drawerToggle;

	public final NavigationView.OnNavigationItemSelectedListener navListener = new NavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(final MenuItem menuItem) {
			return handleMenuItem(menuItem);
		}
	};

	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getSupportFragmentManager();
		// An empty back stack counts as top level. Any pushed entry locks the drawer closed and
		// lets the toggle show the up arrow instead.
		boolean atTopLevel = fm.getBackStackEntryCount() <= 0;
		if (atTopLevel && hasMenuItems) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);
			drawerToggle.setDrawerIndicatorEnabled(true);
			navigationView.invalidate();
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
			drawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	/**
	 * Added views go into the content frame rather than the window, so they sit beside the drawer.
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		contentFrame.addView(view, params);
	}

	/**
	 * Starts a support action mode through the AppCompat delegate and refreshes its menu at once.
	 * It returns null when no mode was started.
	 */
	public androidx.appcompat.view.ActionMode beginActionMode(androidx.appcompat.view.ActionMode.Callback callback) {
		androidx.appcompat.view.ActionMode actionMode = getDelegate().startSupportActionMode(callback);
		if (actionMode != null) {
			actionMode.invalidate();
		}
		return actionMode;
	}

	@Override
	public void onBackPressed() {
		// A visible drawer is closed first; only a hidden drawer lets back reach the back stack or
		// finish the activity.
		if (drawerLayout.isDrawerVisible(navigationView)) {
			drawerLayout.closeDrawer(navigationView);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A saved locale overrides the incoming one before the change is passed on, so the chosen
		// language survives configuration changes.
		MainApplication application = MainApplication.instance;
		Locale savedLocale = application.getSavedLocale();
		if (savedLocale != null) {
			newConfig.locale = savedLocale;
		}
		super.onConfigurationChanged(newConfig);
		// Refresh the toggle's indicator for the new configuration and resync it.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and the layout inflation to take effect.
		int selectedTheme = MainApplication.instance.getSelectedTheme();
		setTheme(selectedTheme);
		super.onCreate(savedInstanceState);
		// The superclass method is called directly, because this class overrides setContentView to
		// fill the content frame instead.
		super.setContentView(R.layout.fusion__activity);

		toolbar = (Toolbar) findViewById(R.id.fusion__action_bar);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.fusion__drawer_layout);
		contentFrame = (FrameLayout) drawerLayout.findViewById(R.id.fusion__content);
		navigationView = (NavigationView) drawerLayout.findViewById(R.id.fusion__navigation_drawer);
		drawerLayout.addDrawerListener(this);

		// The two zero arguments are the open and close accessibility string ids.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
		// When the drawer indicator is disabled, the toolbar button shows as up, and this makes it
		// act like back.
		drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		navigationView.setNavigationItemSelectedListener(navListener);

		currentLocale = MainApplication.instance.getSavedLocale();
		currentTheme = MainApplication.instance.getSelectedTheme();

		getSupportFragmentManager().addOnBackStackChangedListener(this);

		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		// Fills the drawer and sets the lock mode from populateMenu's result.
		refreshNavigation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public void onDrawerStateChanged(int state) {
		drawerToggle.onDrawerStateChanged(state);
		// When a closed drawer starts settling, it is about to open, so the subclass may rebuild
		// the menu first; true from onMenuRefresh redraws the view.
		if (state == DrawerLayout.STATE_SETTLING) {
			if (!drawerLayout.isDrawerOpen(navigationView) && onMenuRefresh(navigationView.getMenu())) {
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
	public void onDrawerSlide(View drawerView, float slideOffset) {
		drawerToggle.onDrawerSlide(drawerView, slideOffset);
	}

	public void openNavigationDrawer() {
		drawerLayout.openDrawer(navigationView);
	}

	public void recreateActivity() {
		recreate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toggle handles the home button by opening or closing the drawer; other items get the
		// default handling.
		return drawerToggle.onOptionsItemSelected(menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after state restore so the indicator matches the drawer, and
		// onBackStackChanged then applies the lock for a restored back stack.
		drawerToggle.syncState();
		onBackStackChanged();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Checks whether the locale or theme was changed while this activity was stopped.
		recreateIfSettingsChanged();
	}

	public void recreateIfSettingsChanged() {
		boolean recreate = false;

		Locale savedLocale = MainApplication.instance.getSavedLocale();
		// The locales count as changed when only one is null, or both are set and unequal; for
		// example, saved de_DE against current en_US triggers recreation.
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
	public void onResume() {
		super.onResume();

		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
		// Reports the package-relative class name as the current analytics screen.
		analytics.setCurrentScreen(this, getLocalClassName(), null);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each setContentView variant replaces only the frame's children, keeping the toolbar and
		// drawer in place.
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

	/**
	 * Drawer item selection and the hooks below do nothing in this base class; a true return marks
	 * the item as handled.
	 */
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
		// Clearing first means populateMenu starts from an empty menu, so repeated refreshes do
		// not duplicate items.
		menu.clear();
		hasMenuItems = populateMenu(menu);
		if (hasMenuItems) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);
			drawerToggle.setDrawerIndicatorEnabled(true);
			navigationView.invalidate();
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
			drawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	/**
	 * Subclasses add items to the cleared menu and return whether any exist; false locks the
	 * drawer closed.
	 */
	public boolean populateMenu(Menu menu) {
		return false;
	}

}
