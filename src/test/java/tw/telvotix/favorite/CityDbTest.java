/*
 * Tests the city data that NaIndex reads from a SQLite city table copied to dbPath. The copy is
 * redone only when the db_city_ver preference differs from the current version. It also tests the
 * city and town dialogs, whose asset pages call back through the web_tools JavaScript interface to
 * start a search in MainActivity. menu() builds a fully set-up menu, and FavoriteListTest reuses
 * it.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CityDbTest {
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    static NaIndex menu() {
        return Robolectric.buildActivity(NaIndex.class).setup().get();
    }

    @Test
    public void mainMenuReadsCityTableCopiedOncePerVersion() {
        NaIndex m = menu();
        // There are 22 rows, indexed 0 to 21. The last row has name code "Lienchiang County" and
        // id 121.
        assertEquals(22, m.cityNames.length);
        assertEquals("臺北市", m.cityNames[0]);
        assertEquals("Lienchiang County", m.cityCodes[21]);
        assertEquals(121, m.cityIds[21]);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(m.dbPath, null, 0);
        // Rows deleted from the copied database stay missing in the next menu, which proves the
        // copy is not redone while the version matches.
        db.execSQL("delete from city where _id>2");
        db.close();
        assertEquals(2, menu().cityNames.length);
        // Setting the version to "0" forces a new copy. The next menu sees all 22 rows again, and
        // the version is stored back as "1".
        m.getSharedPreferences("app_preferences", 0).edit().putString("db_city_ver", "0").commit();
        assertEquals(22, menu().cityNames.length);
        assertEquals("1", m.getSharedPreferences("app_preferences", 0).getString("db_city_ver", null));
    }

    @Test
    public void cityAndTownDialogsStartTheLinkedSearch() throws Exception {
        NaIndex m = menu();
        int[] buttons = {R.id.btn_city, R.id.btn_town};
        String[] pages = {"city_ex.html", "city_ex_minsu.html"};
        String[] words = {"花蓮縣", "臺東縣民宿"};
        // Runs the same checks for both dialogs. Each loads its page from assets, and that page
        // holds an onclick that calls search with the word. Calling search directly, as a tap
        // would, starts MainActivity with pType "search" and k set to the word.
        for (int i = 0; i < 2; i++) {
            m.findViewById(buttons[i]).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            WebView web = (WebView) shadowOf(d).getView();
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = m.getAssets().open(pages[i])) {
                // Reads the asset as UTF-8 to confirm that the page links this exact word, so the
                // direct search call below matches a real tap.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        .contains("onclick=\"web_tools.search('" + words[i] + "')\""));
            }
            ((JsObject_city) shadowOf(web).getJavascriptInterface("web_tools")).search(words[i]);
            Intent it = AppTestSupport.started(m, MainActivity.class);
            assertEquals("search", it.getStringExtra("pType"));
            assertEquals(words[i], it.getStringExtra("k"));
        }
    }
}
