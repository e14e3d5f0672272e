/*
 * Runs the real app start and dumps what the user would see. It seeds hosts from a system
 * property, launches Main with the built intent, idles the main looper and passes each shown
 * activity to show(). When Main starts another activity, that one is built from the recorded
 * intent and dumped too; otherwise the hosts screen must show its empty text.
 */
package com.evratix.wol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evratix.wol.activities.Main;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user opens it: the manifest's Application and its launcher activity Main,
 * optionally with an intent action and data (-Dstart.action=..., -Dstart.data=...), as a shortcut
 * sends, after adding the hosts given as -Dstart.hosts=name,ip,mac,group;name,ip,mac,group... Prints the texts on the screen (and on the screen Main opens, if any) and writes a PNG of
 * each window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void startsMainOnTheHostsScreen() throws Exception {
        // An unset property gives one empty entry, which is skipped; each entry needs at least a
        // name, an IP and a MAC, and a missing group becomes empty.
        for (String host : System.getProperty("start.hosts", "").split(";")) {
            if (host.isEmpty())
                continue;
            String[] fields = host.split(",");
            // Every seeded host uses UDP on port 9, with no broadcast and no SecureOn password.
            TestHosts.add(fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : "", "UDP", 9, false, "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        intent.setAction(System.getProperty("start.action", Intent.ACTION_MAIN));
        if (System.getProperty("start.data") != null)
            intent.setData(Uri.parse(System.getProperty("start.data")));

        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Idling runs the work Main posted during setup, so the screen has settled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WOL.class, main.getApplication().getClass());
        TextView empty = main.findViewById(R.id.emptyTextView);
        assertNotNull(main.findViewById(R.id.hostsListView));
        show(main, "target/main.png");

        // The shadow records startActivity calls instead of running them, so this is the activity
        // Main would open, for example in answer to a shortcut's action and data.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Activity opened = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(opened, "target/opened.png");
        } else
            assertEquals(View.VISIBLE, empty.getVisibility());
    }

    static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        List<String> texts = new ArrayList<>();
        TestHosts.texts(root, texts);
        texts.forEach(System.out::println);
        // Setup has laid out the decor view, so its size sets the bitmap's size; the native
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(window written to " + png + ")");
    }
}
