/*
 * Tests three things: LocationTracker's rule for preferring one location over another, the
 * location screen dropping its listeners once each provider has reported, and MainMenu saving and
 * restoring the last coordinates through shared preferences. MainMenu's static fields carry state
 * between these parts, so each test starts from AppTestSupport.reset.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    static final long T = 1700000000000L;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /**
     * Every location here sits at the same point; only the provider, the offset from T and the
     * accuracy change.
     */
    static Location fix(String provider, long dt, float accuracy) {
        return LocationScreenTest.fix(provider, 121.5, 25.0, T + dt, accuracy);
    }

    @Test
    public void bestFixRule() {
        LocationTracker t = new LocationTracker(app);
        Location cur = fix("network", 0, 50);
        // With no current location, any location counts as better.
        assertTrue(t.isBetterLocation(cur, null));
        // Newer by 1 s with the same accuracy wins; older by 1 s loses.
        assertTrue(t.isBetterLocation(fix("network", 1000, 50), cur));
        assertFalse(t.isBetterLocation(fix("network", -1000, 50), cur));
        // A gps reading 60 s older but 40 m more accurate still wins, yet one 180 s older loses
        // even at 10 m, and one 180 s newer wins even at 900 m.
        assertTrue(t.isBetterLocation(fix("gps", -60000, 10), cur));
        assertFalse(t.isBetterLocation(fix("gps", -180000, 10), cur));
        assertTrue(t.isBetterLocation(fix("gps", 180000, 900), cur));
        // Newer by 1 s but 100 m less accurate passes from the same provider and fails from a
        // different one; 250 m worse fails even from the same provider.
        assertTrue(t.isBetterLocation(fix("network", 1000, 150), cur));
        assertFalse(t.isBetterLocation(fix("gps", 1000, 150), cur));
        assertFalse(t.isBetterLocation(fix("network", 1000, 300), cur));
    }

    @Test
    public void updatesStopAfterTwoFixes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(location.class).setup();
        // One listener is registered for each enabled provider.
        assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());
        shadowOf(lm).simulateLocation(LocationScreenTest.fix("network", 121.5, 25.0, T, 50));
        AppTestSupport.idle(50);
        // After the first network reading both listeners remain, and MainMenu's strings hold that
        // reading.
        assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());
        assertEquals("121.5", MainMenu.longitude);
        assertEquals("network", MainMenu.locationMethod);
        // This gps reading is 1 s older and 450 m worse, so the shown latitude stays 25.0 from the
        // network reading. It is still stored as gpsLocation, and both listeners are removed once
        // each provider has reported.
        shadowOf(lm).simulateLocation(LocationScreenTest.fix("gps", 121.6, 25.1, T - 1000, 500));
        AppTestSupport.idle(50);
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
        assertEquals(25.1, MainMenu.gpsLocation.getLatitude(), 0);
        assertEquals(T, MainMenu.networkLocation.getTime());
        assertEquals("25.0", MainMenu.latitude);
    }

    @Test
    public void lastLocationKeptAcrossStarts() {
        MainMenu.longitude = "121.5";
        MainMenu.latitude = "25.0";
        // Pausing MainActivity with coordinates set stores them, and the later saveLocation call
        // with an empty longitude does not replace the stored 121.5, as the restore shows.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainMenu m = new MainMenu();
        MainMenu.longitude = "";
        m.saveLocation(app);
        MainMenu.longitude = MainMenu.latitude = null;
        m.restoreLocation(app);
        assertEquals("121.5", MainMenu.longitude);
        assertEquals("25.0", MainMenu.latitude);
        // restoreLocation leaves a longitude that is already set alone, so 120.0 survives.
        MainMenu.longitude = "120.0";
        m.restoreLocation(app);
        assertEquals("120.0", MainMenu.longitude);
        // With the preferences cleared, restoring leaves both fields null.
        app.getSharedPreferences("user", 0).edit().clear().commit();
        MainMenu.longitude = MainMenu.latitude = null;
        m.restoreLocation(app);
        assertNull(MainMenu.longitude);
        assertNull(MainMenu.latitude);
    }
}
