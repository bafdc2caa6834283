/*
 * Drives the location screen with two simulated readings, network first and then gps, and checks
 * its three text blocks and three address lines. A Geocoder shadow answers every lookup with an
 * address built from the coordinates it is asked for, so the test can predict each address string
 * exactly. The @Before method grants fine location and enables both providers before any screen is
 * built. The test then presses refresh and reads its views from the new activity that refresh
 * starts.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationScreenTest.Geo.class)
public class LocationScreenTest {
    /** The device's geocoder: answers every lookup with an address naming the point asked for. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.TAIWAN);
            // Latitude comes before longitude, so a reading at longitude 121.6 and latitude 25.1
            // gives the address line 路25.1,121.6, which is what the assertions expect.
            a.setAddressLine(0, "路" + lat + "," + lon);
            return Collections.singletonList(a);
        }
    }

    /**
     * Base time in milliseconds for the readings; the expected texts format it with
     * SimpleDateFormat's default zone, so they match whatever zone the machine uses.
     */
    static final long T = 1700000000000L;
    LocationManager lm;

    @Before
    public void device() {
        AppTestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Arguments go provider, longitude, latitude, which is the reverse of the geocoder's latitude,
     * longitude order; callers pass 121.5, 25.0 to mean longitude 121.5, latitude 25.0.
     */
    static Location fix(String provider, double lon, double lat, long time, float accuracy) {
        Location l = new Location(provider);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(time);
        l.setAccuracy(accuracy);
        return l;
    }

    /**
     * Throws NullPointerException if no view has that id and ClassCastException if the view is not
     * a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachFixAndItsAddress() {
        location first = Robolectric.buildActivity(location.class).setup().get();
        shadowOf(lm).simulateLocation(fix("network", 121.5, 25.0, T, 50));
        shadowOf(lm).simulateLocation(fix("gps", 121.6, 25.1, T + 1000, 10));
        // Lets the main looper deliver both location callbacks before refresh is pressed.
        AppTestSupport.idle(100);
        first.findViewById(R.id.btn_refresh).performClick();
        // follow returns the location activity that refresh started, and every assertion below
        // reads that new instance rather than first.
        location s = AppTestSupport.follow(first, location.class);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first block reports the gps reading, which is newer and more accurate than the
        // network one; blocks two and three each show one provider's own reading.
        assertEquals("目前使用gps定位\n121.6\n25.1\n" + f.format(new Date(T + 1000)), text(s, R.id.txt_msg1));
        assertEquals("\n\n[network]\n121.5\n25.0\n" + f.format(new Date(T)), text(s, R.id.txt_msg2));
        assertEquals("\n\n[gps]\n121.6\n25.1\n" + f.format(new Date(T + 1000)), text(s, R.id.txt_msg3));
        // Addresses appear only after the lookups finish, so 1500 ms of idling comes before the
        // address lines are read.
        AppTestSupport.idle(1500);
        assertEquals("靠近 路25.1,121.6", text(s, R.id.txt_addr1));
        assertEquals("靠近 路25.0,121.5", text(s, R.id.txt_addr2));
        assertEquals("靠近 路25.1,121.6", text(s, R.id.txt_addr3));
    }
}
