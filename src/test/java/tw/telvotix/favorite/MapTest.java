/*
 * Tests the map screen in point mode, opened with a title, coordinates and URL and without the API
 * rule. field reads private fields by reflection and is used to reach the activity's GoogleMap and
 * that map's marker list and listeners. titled finds a marker by title, and at compares a position
 * within 1e-9. The tests cover the default place marker, the point marker and camera, the info
 * panel and the info window click, the map type spinner, and a current position marker built from
 * MainMenu's static coordinates.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    static final String U = "https://tripnote.example/t.php";

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is missing.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static map_view_v3 openPoint() {
        Intent i = new Intent().putExtra("pType", "point").putExtra("x", "121.5").putExtra("y", "25.0")
                .putExtra("title", "塔").putExtra("url", U);
        return Robolectric.buildActivity(map_view_v3.class, i).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Marker titled(GoogleMap g, String title) throws Exception {
        for (Marker m : (List<Marker>) field(g, "markers")) {
            if (title.equals(m.getTitle())) return m;
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Takes latitude first and then longitude, each checked to within 1e-9.
     */
    static void at(double lat, double lon, LatLng p) {
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lon, p.longitude, 1e-9);
    }

    @Test
    public void defaultPlacePointMarkerPanelAndMapType() throws Exception {
        map_view_v3 m = openPoint();
        GoogleMap g = (GoogleMap) field(m, "map");
        Marker home = titled(g, "日月潭");
        at(23.8583, 120.9162, home.getPosition());
        Marker point = titled(g, "塔");
        at(25.0, 121.5, point.getPosition());
        at(25.0, 121.5, g.getCameraPosition().target);
        // The camera centres on the point at zoom 15.
        assertEquals(15f, g.getCameraPosition().zoom, 0);

        ((GoogleMap.OnMarkerClickListener) field(g, "markerClickListener")).onMarkerClick(home);
        assertEquals(View.VISIBLE, m.findViewById(R.id.lay_info).getVisibility());
        assertEquals("日月潭", ((TextView) m.findViewById(R.id.txt_info_title)).getText().toString());
        assertTrue(((TextView) m.findViewById(R.id.txt_info_description)).getText().toString().startsWith("日月潭景色優美"));

        ((GoogleMap.OnInfoWindowClickListener) field(g, "infoWindowClickListener")).onInfoWindowClick(point);
        assertEquals(U, AppTestSupport.started(m, MainActivity.class).getStringExtra("url"));

        Spinner types = m.findViewById(R.id.sp_mapType);
        AppTestSupport.readable(types.getSelectedView());
        int[] expected = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        // Counting down from 3 means every setSelection call changes the position, including the
        // last one back to 0, so the selection listener runs each time.
        for (int i = 3; i >= 0; i--) {
            types.setSelection(i);
            // The selection is delivered through the looper, so the test idles before reading the
            // map type.
            AppTestSupport.idle(50);
            assertEquals(expected[i], g.getMapType());
        }
    }

    @Test
    public void currentLocationMarker() throws Exception {
        // These are set before the screen is built, and the marker below reads them.
        MainMenu.longitude = "121.56";
        MainMenu.latitude = "25.03";
        GoogleMap g = (GoogleMap) field(openPoint(), "map");
        Marker me = titled(g, "手機目前位置");
        at(25.03, 121.56, me.getPosition());
        // The snippet shows longitude first, then latitude.
        assertEquals("經度:121.56\n緯度:25.03", me.getSnippet());
    }
}
