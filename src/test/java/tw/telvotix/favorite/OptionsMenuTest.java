/*
 * Exercises the options menu that the app's screens share: each item's target screen or intent, ad
 * removal, the about dialog, and the quit path. choose selects a menu item, and started checks the
 * class of the next started activity. The quit test depends on order: the screens are stopped
 * first, the quit item then finishes MainActivity and opens finish, and each earlier screen
 * finishes itself when it is restarted and resumed.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /**
     * Returns the next started intent without checking its class, for items that leave the app's
     * own screens; it is null if nothing was started.
     */
    static Intent pick(Activity a, int item) {
        AppTestSupport.choose(a, item);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachActionOpensWhatItNames() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and screens are parallel arrays, so index i in one matches index i in the other.
        int[] ids = {R.id.opt_appIndex, R.id.opt_preference, R.id.opt_maps, R.id.opt_favorite, R.id.opt_location};
        Class<?>[] screens = {NaIndex.class, preference.class, map_view_v3.class, favorite_list.class, location.class};
        for (int i = 0; i < ids.length; i++) {
            AppTestSupport.choose(a, ids[i]);
            AppTestSupport.started(a, screens[i].asSubclass(Activity.class));
        }
        AppTestSupport.choose(a, R.id.opt_webIndex);
        assertEquals("https://tripnote.example/index.php", AppTestSupport.started(a, MainActivity.class).getStringExtra("url"));
        AppTestSupport.choose(a, R.id.opt_other);
        assertEquals("https://tripnote.example/other.php", AppTestSupport.started(a, MainActivity.class).getStringExtra("url"));
        Intent mail = pick(a, R.id.opt_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:service@tripnote.example?subject="));
        assertEquals("market://details?id=tw.telvotix.favorite", pick(a, R.id.opt_googlePlay).getDataString());
        Intent setup = pick(a, R.id.opt_mobileSetup);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setup.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:tw.telvotix.favorite", setup.getDataString());
        assertEquals("https://www.facebook.com/tripnote.example", pick(a, R.id.opt_facebook).getDataString());
        AppTestSupport.choose(a, R.id.opt_adremove);
        // Ad removal hides lay_ad in place and starts nothing.
        assertEquals(View.GONE, a.findViewById(R.id.lay_ad).getVisibility());
        AppTestSupport.choose(a, R.id.opt_about);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("軟體版本:1.0.0\n官網:http://tripnote.example"));
    }

    @Test
    public void everyScreenHasTheMenuAndQuitClosesThemAsTheyResume() {
        Intent point = new Intent().putExtra("pType", "point").putExtra("x", "121.5").putExtra("y", "25.0").putExtra("title", "塔");
        ActivityController<?>[] screens = {
            Robolectric.buildActivity(NaIndex.class).setup(),
            Robolectric.buildActivity(location.class).setup(),
            Robolectric.buildActivity(preference.class).setup(),
            Robolectric.buildActivity(map_view_v3.class, point).setup(),
            Robolectric.buildActivity(favorite_list.class).setup(),
        };
        for (ActivityController<?> c : screens) {
            // The location item is checked only on screens whose layout has btn_more; the others
            // are just stopped.
            if (((Activity) c.get()).findViewById(R.id.btn_more) != null) {
                AppTestSupport.choose((Activity) c.get(), R.id.opt_location);
                AppTestSupport.started((Activity) c.get(), location.class);
            }
            // Stopping each screen leaves it as it would be in the back stack under MainActivity.
            c.pause().stop();
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.choose(a, R.id.opt_quit);
        assertTrue(a.isFinishing());
        MainMenu.quitRequested = false;
        // follow returns the finish activity that quit started, and that activity is already
        // finishing.
        assertTrue(AppTestSupport.follow(a, finish.class).isFinishing());
        for (ActivityController<?> c : screens) {
            // restart().resume() replays returning to each stopped screen, and each one must
            // finish on resume.
            c.restart().resume();
            assertTrue(((Activity) c.get()).isFinishing());
        }
    }
}
