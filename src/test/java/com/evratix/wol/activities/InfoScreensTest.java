/*
 * Covers the screens reached from Main's navigation drawer that show information rather than
 * hosts: the tutorial pager, the changelog list and its upgrade dialog, and the about dialog with
 * its two browser links. Each test gets a fresh Main from the field initializer. open() performs
 * the drawer item, builds the activity from the intent Main started, and idles so fragments attach
 * before the test reads their views.
 */
package com.evratix.wol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.changelog.model.ChangelogVersion;
import app.dialog.ChangelogDialog;

import com.evratix.widget.TabPager;
import com.evratix.wol.R;
import com.evratix.wol.TestHosts;
import com.evratix.wol.WOL;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tutorial, Changelog and the about dialog with the drawer's links. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * JUnit creates a new instance for each test, so every test starts from its own fully set-up
     * Main.
     */
    Main main = Robolectric.buildActivity(Main.class).setup().get();

    <T extends Activity> T open(int item, Class<T> screen) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        TestHosts.idle();
        return activity;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tutorialTabsAndPagesKeepInStep() {
        Tutorial tutorial = open(R.id.menu_tutorial, Tutorial.class);
        TabPager pager = tutorial.tabPager;
        assertEquals(4, pager.tabLayout.getTabCount());
        int[][] texts = {
            {R.string.tutorial_what_question, R.string.tutorial_what_long_answer, R.string.tutorial_what_read_more},
            {R.string.tutorial_how_question, R.string.tutorial_how_long_answer, R.string.tutorial_how_read_more},
            {R.string.tutorial_requirements_question, R.string.tutorial_requirements_long_answer, R.string.tutorial_requirements_read_more},
            {R.string.tutorial_limitations_question, R.string.tutorial_limitations_long_answer, R.string.tutorial_limitations_read_more}};
        // Going from the last tab down means every selection moves the pager, the first one
        // included.
        for (int i = 3; i >= 0; i--) {
            pager.tabLayout.getTabAt(i).select();
            TestHosts.idle();
            assertEquals(i, pager.viewPager.getCurrentItem());
            // Finds each page by the tag FragmentPagerAdapter gives it: "android:switcher:" plus
            // the pager id and the position.
            View page = tutorial.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.fusion__view_pager + ":" + i).getView();
            assertEquals(tutorial.getString(texts[i][0]), text(page, R.id.questionTextView));
            assertEquals(tutorial.getString(texts[i][1]), text(page, R.id.longAnswerTextView));
            assertEquals(tutorial.getString(texts[i][2]), text(page, R.id.readMoreTextView));
        }
        // Checks the reverse link: moving the pager selects the matching tab.
        pager.viewPager.setCurrentItem(2);
        assertEquals(2, pager.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void changelogListsTheVersionsAndTheChangesSinceAnUpgrade() {
        ListView list = open(R.id.menu_changelog, Changelog.class).findViewById(R.id.fusion__changelog);
        ListAdapter adapter = list.getAdapter();
        // The list mixes version headers and change lines: 10 items, with the 3.0 header at 0 and
        // a change line at 3.
        assertEquals(10, adapter.getCount());
        View version = adapter.getView(0, null, list);
        assertEquals("3.0", text(version, R.id.fusion__version));
        // The date is formatted with the default locale's date format from a fixed timestamp, so
        // the expectation matches on any test machine.
        assertEquals(DateFormat.getDateInstance().format(new Date(1561939200000L)), text(version, R.id.fusion__date));
        assertEquals("[Fixed] The ping timeout setting is used again", text(adapter.getView(3, null, list), R.id.fusion__text));

        WOL app = WOL.getInstance();
        // Storing version code 20 and re-running the application's onCreate makes the next Main
        // show the changelog dialog with only the newer entries: 7 items, with the 2.5 header at
        // position 4.
        app.getSharedPreferences("app", 0).edit().putInt("current_version_code", 20).commit();
        app.onCreate();
        Main upgraded = Robolectric.buildActivity(Main.class).setup().get();
        ChangelogDialog dialog = (ChangelogDialog) upgraded.getSupportFragmentManager().findFragmentByTag("changelog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(7, dialog.adapter.getCount());
        assertEquals("2.5", ((ChangelogVersion) dialog.adapter.getItem(4)).versionName);
    }

    @Test
    public void changelogKeepsTheVersionsAfterTheGivenOne() throws Exception {
        app.changelog.model.Changelog changelog = new app.changelog.model.Changelog(main.getResources(), R.raw.changelog);
        // The adapter keeps entries after the given version code. With 30 it keeps nothing; with
        // 25 it keeps 4 items, and its 3.0 header is not enabled, so it cannot be selected like a
        // change line.
        assertEquals(0, new ChangelogDialog.ChangelogAdapter(main, changelog, 30).getCount());
        ChangelogDialog.ChangelogAdapter since25 = new ChangelogDialog.ChangelogAdapter(main, changelog, 25);
        assertEquals(4, since25.getCount());
        assertEquals("3.0", ((ChangelogVersion) since25.getItem(0)).versionName);
        assertFalse(since25.isEnabled(0));
        assertEquals("[New] Light and dark themes", since25.getItem(2));
    }

    @Test
    public void versionShowsTheAboutDialogAndTheLinksOpenABrowser() {
        // The version item shows the about dialog under the "about" tag, with the app's name,
        // version, description and website.
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_version, 0);
        TestHosts.idle();
        Dialog about = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about")).getDialog();
        assertTrue(about.isShowing());
        View view = about.getWindow().getDecorView();
        assertEquals("Wake On LAN", text(view, R.id.fusion__name));
        assertEquals("3.0", text(view, R.id.fusion__version));
        assertEquals(main.getString(R.string.app_description), text(view, R.id.fusion__text));
        assertEquals("http://vendor.example", text(view, R.id.fusion__website));

        // The website and privacy items each start an ACTION_VIEW intent for their address.
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_website, 0);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://vendor.example", site.getDataString());
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_privacy_policy, 0);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://vendor.example/privacy?app=example-wol", policy.getDataString());
    }
}
