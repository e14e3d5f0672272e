/*
 * Checks that Main, and the Tutorial screen opened from its drawer, each report their screen name
 * to FirebaseAnalytics and that the library accepts both. A Robolectric shadow records every
 * setCurrentScreen call and then passes it to the real method through a reflector. The library's
 * own checks therefore still run and log under the FA tag, which the test then inspects.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import com.evratix.wol.R;
import com.evratix.wol.activities.Main;
import com.evratix.wol.activities.Tutorial;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawerActivityTest.AnalyticsSpy.class)
public class DrawerActivityTest {
    /** Notes each screen reported to the real FirebaseAnalytics, then lets the library handle it. */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsSpy {
        /**
         * The list is static, so calls on every spied instance land in one list; it is never
         * cleared, so the exact-list assertion holds only while this is the class's one test.
         */
        static final List<String> screens = new ArrayList<>();
        @RealObject FirebaseAnalytics real;

        @Implementation
        protected void setCurrentScreen(Activity activity, String name, String classOverride) {
            screens.add(activity.getClass().getSimpleName() + " " + name);
            // @Direct calls the real method rather than this shadow again, which would recurse.
            reflector(Library.class, real).setCurrentScreen(activity, name, classOverride);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface Library {
        @Direct
        void setCurrentScreen(Activity activity, String name, String classOverride);
    }

    @Test
    public void eachScreenReportsItsNameAndTheLibraryKeepsThoseOpenedFromMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_tutorial, 0);
        // Clearing here limits the FA log check below to what starting Tutorial logs.
        ShadowLog.clear();
        Robolectric.buildActivity(Tutorial.class, shadowOf(main).getNextStartedActivity()).setup();
        // Each entry is the activity's simple class name, then the screen name it passed.
        assertEquals(Arrays.asList("Main activities.Main", "Tutorial activities.Tutorial"), AnalyticsSpy.screens);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA"))
            assertFalse("refused: " + item.msg, item.msg.startsWith("setCurrentScreen"));
    }
}
