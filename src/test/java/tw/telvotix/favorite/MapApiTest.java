/*
 * Checks the map screen against the Api rule in two modes: a customer page chosen by c_id,
 * optionally on the store site, and a near search around given coordinates. open builds the
 * activity from extras and waits until markerUrls holds at least two entries, because markers
 * arrive after the API answers. The info panel fields are read straight off the activity, and the
 * map and its marker listener are reached through MapTest's reflection helpers.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapApiTest {
    @Rule
    public final Api api = new Api();

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Opens the map with extras given as key, value pairs; waits for the first API markers. */
    private static map_view_v3 open(String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), map_view_v3.class);
        // Extras must come in key, value pairs; an odd count makes extras[k + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        map_view_v3 m = Robolectric.buildActivity(map_view_v3.class, i).setup().get();
        // markerUrls can still be null before the map is ready, hence the null check inside the
        // poll.
        AppTestSupport.until(() -> m.markerUrls != null && m.markerUrls.size() > 1);
        return m;
    }

    private static String place(int id) {
        return "https://tripnotes.example/c.php?id=" + id;
    }

    @Test
    public void customerPageMarksEntriesAndFillsInfoFromEntryZero() {
        map_view_v3 m = open("pType", "c_id", "c_id", "9");
        // Eleven markers are expected, and the place pages for ids 9 and 13 are among them.
        assertEquals(1 + 10, m.markerUrls.size());
        assertTrue(m.markerUrls.containsValue(place(9)));
        assertTrue(m.markerUrls.containsValue(place(13)));
        assertEquals("安平古堡", m.infoTitle.getText().toString());
        assertTrue(m.infoDescription.getText().toString().startsWith("安平古堡原為荷蘭人"));
        assertEquals(View.VISIBLE, m.infoImage.getVisibility());
        // Waits until the info image shows a downloaded picture of size 8.
        AppTestSupport.showsPicture(() -> m.infoImage, 8);

        // web_type store moves the place URLs to the store host and gives six markers.
        map_view_v3 s = open("pType", "c_id", "c_id", "104", "web_type", "store");
        assertEquals(1 + 5, s.markerUrls.size());
        assertTrue(s.markerUrls.containsValue("https://store.tripnotes.example/c.php?id=104"));
        assertEquals("安平蝦餅店", s.infoTitle.getText().toString());
    }

    @Test
    public void nearMarksNearestPlacesAndButtonSearchesAtMapCentre() throws Exception {
        map_view_v3 m = open("pType", "near", "x", "120.16", "y", "23.0");
        assertEquals(1 + 10, m.markerUrls.size());
        assertTrue(m.markerUrls.containsValue(place(9)));
        // Place 7 is absent around 120.16, 23.0; it appears only after the camera moves to 25.1,
        // 121.8 and the near button searches there.
        assertFalse(m.markerUrls.containsValue(place(7)));
        GoogleMap g = (GoogleMap) MapTest.field(m, "map");
        ((GoogleMap.OnMarkerClickListener) MapTest.field(g, "markerClickListener")).onMarkerClick(MapTest.titled(g, "安平古堡"));
        assertEquals("安平古堡", m.infoTitle.getText().toString());
        AppTestSupport.showsPicture(() -> m.infoImage, 8);
        SupportMapFragment f = (SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map);
        // The camera move is queued, so the main looper is idled before the button reads the map
        // centre.
        f.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(25.1, 121.8))));
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.btn_near).performClick();
        // More than 11 markers means the second search has added its results.
        AppTestSupport.until(() -> m.markerUrls.size() > 11);
        assertTrue(m.markerUrls.containsValue(place(7)));
        // A new search hides the info panel.
        assertEquals(View.GONE, m.infoLayout.getVisibility());
    }
}
