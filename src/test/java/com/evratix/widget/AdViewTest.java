/*
 * Checks when Main shows its ad view. When no ad loads and the install is eight days old, the
 * house banner shows and opens its link on a click. The view hides once the show_ads preference is
 * off, and stays hidden when the preference returns while the install is only seven days old.
 */
package com.evratix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.view.View;

import com.evratix.wol.TestHosts;
import com.evratix.wol.WOL;
import com.evratix.wol.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    static void installedDaysAgo(int days) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The extra 1000 ms puts the install time one second past the whole number of days.
        info.firstInstallTime = System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS - 1000;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void mainShowsTheHouseBannerWhenNoAdLoads() throws Exception {
        installedDaysAgo(8);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestHosts.idle();
        AdView ads = main.adView;
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(View.VISIBLE, ads.bannerImage.getVisibility());
        ads.bannerImage.performClick();
        assertEquals("http://vendor.example", shadowOf(main).getNextStartedActivity().getDataString());

        WOL.getInstance().getDefaultPreferences().edit().putBoolean("show_ads", false).commit();
        // No looper idle runs between the commit and this check, so the view changes as soon as
        // the preference changes.
        assertEquals(View.GONE, ads.getVisibility());
        installedDaysAgo(7);
        WOL.getInstance().getDefaultPreferences().edit().putBoolean("show_ads", true).commit();
        assertEquals(View.GONE, ads.getVisibility());
    }
}
