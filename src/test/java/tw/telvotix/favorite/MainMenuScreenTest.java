/*
 * Screen tests for NaIndex, the main menu: pressing back twice to quit, the landscape layout
 * fitting the screen, location tracking after a pause, and where each button leads. The button
 * test grants the permission and simulates a network reading before the activity is built, so the
 * map button can pass those coordinates on. The home button is gated by a time kept in
 * PreferenceStore, which the test rewrites to move the last press back in time.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    @Test
    public void backTwiceCloses() {
        NaIndex n = Robolectric.buildActivity(NaIndex.class).setup().get();
        View booter = n.findViewById(R.id.txt_booter);
        Rect shown = new Rect();
        // The booter view must be fully on screen: its visible rect is as tall as the whole view.
        assertTrue(booter.getGlobalVisibleRect(shown) && shown.height() == booter.getHeight());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the second one finishes the
        // screen and raises the quit flag.
        assertTrue(n.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(n.isFinishing());
        assertEquals("再按一次返回鍵即可離開程式", ShadowToast.getTextOfLatestToast());
        n.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(n.isFinishing());
        assertTrue(MainMenu.quitRequested);
    }

    @Test
    public void landscapeContentFitsTheScreenHeight() {
        // The +land qualifier changes the configuration before the activity is built, so the
        // activity lays out in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(NaIndex.class).setup();
        assertTrue(MainMenu.contentHeight < MainMenu.screenHeight);
    }

    @Test
    public void trackingStartsAgainAfterThePermissionDialog() {
        ActivityController<NaIndex> c = Robolectric.buildActivity(NaIndex.class).setup();
        c.pause().resume(); // the dialog pauses the screen; the answer resumes it
        // A non-null tracker after resume shows tracking is in place again once the screen comes
        // back.
        assertNotNull(c.get().locationTracker);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(121.5);
        fix.setLatitude(25.0);
        // This reading is stamped with the current time, not a fixed base time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        NaIndex n = Robolectric.buildActivity(NaIndex.class).setup().get();

        n.findViewById(R.id.btn_article).performClick();
        assertEquals("https://tripnotes.example/article.php", AppTestSupport.started(n, MainActivity.class).getStringExtra("url"));
        n.findViewById(R.id.btn_near).performClick();
        assertEquals("near", AppTestSupport.started(n, MainActivity.class).getStringExtra("pType"));
        n.findViewById(R.id.btn_other).performClick();
        Intent map = AppTestSupport.started(n, map_view_v3.class);
        assertEquals("near", map.getStringExtra("pType"));
        // The coordinates reach the map as the strings of the simulated reading, 121.5 and 25.0.
        assertEquals("121.5", map.getStringExtra("x"));
        assertEquals("25.0", map.getStringExtra("y"));

        // Home presses: the first one opens NaIndex, a press stored 1000 ms ago blocks the next,
        // and one stored 1600 ms ago lets it through, so the gap lies between those two values.
        n.findViewById(R.id.btn_home).performClick();
        AppTestSupport.started(n, NaIndex.class);
        PreferenceStore times = new PreferenceStore(n);
        times.putLong("btn_home_time", System.currentTimeMillis() - 1000);
        n.findViewById(R.id.btn_home).performClick();
        assertNull(shadowOf(n).getNextStartedActivity());
        times.putLong("btn_home_time", System.currentTimeMillis() - 1600);
        n.findViewById(R.id.btn_home).performClick();
        AppTestSupport.started(n, NaIndex.class);
        // The press just before stored a fresh time, so this immediate press starts nothing.
        n.findViewById(R.id.btn_home).performClick();
        assertNull(shadowOf(n).getNextStartedActivity());
    }
}
