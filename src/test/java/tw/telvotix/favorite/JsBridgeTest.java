/*
 * Tests the web_tools JavaScript interface that MainActivity registers on its WebView, calling
 * JsObject methods directly as page script would. It covers search loading, favorites behind a
 * confirm dialog, intents to map_view_v3, location strings, the app version, sharing and phone
 * links. start() resets the MainMenu statics and builds a fresh activity for each test, so the
 * location starts unset.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    MainActivity a;
    JsObject js;

    @Before
    public void start() {
        AppTestSupport.reset();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = (JsObject) shadowOf(a.webView).getJavascriptInterface("web_tools");
    }

    @Test
    public void startSearchLoadsThePage() {
        js.start_search("咖啡");
        // The search load is posted to the main looper, and idle() runs it before the URL check.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a location, the URL carries only load_xy and the keyword percent-encoded as
        // UTF-8. Once longitude and latitude are set, y and x come before load_xy.
        assertEquals("https://search.example/s.php?&load_xy=1&k=%E5%92%96%E5%95%A1", shadowOf(a.webView).getLastLoadedUrl());
        MainMenu.longitude = "121.5";
        MainMenu.latitude = "25.0";
        js.start_search("茶");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://search.example/s.php?y=25.0&x=121.5&load_xy=1&k=%E8%8C%B6", shadowOf(a.webView).getLastLoadedUrl());
    }

    /**
     * Saves a fixed URL with the given title, answers yes, and returns every stored favorite
     * parsed from the JSON that loadFavorites returns.
     */
    JSONArray favoriteAfterYes(String title) throws Exception {
        js.setFavorite(title, "https://tripnote.example/p.php", "p.jpg");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        return new JSONArray(new FavoriteHelper(a).loadFavorites());
    }

    @Test
    public void setFavoriteAddsThenUpdates() throws Exception {
        JSONArray rows = favoriteAfterYes("老街");
        assertEquals(1, rows.length());
        assertEquals("老街", rows.getJSONObject(0).getString("subject"));
        assertEquals("加入收藏成功", ShadowToast.getTextOfLatestToast());
        // The second call uses the same URL, so there is still one row, its subject is replaced,
        // and the toast changes to the already-added text.
        rows = favoriteAfterYes("新老街");
        assertEquals(1, rows.length());
        assertEquals("新老街", rows.getJSONObject(0).getString("subject"));
        assertEquals("已加入過", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call consumes one started intent and asserts that it targets map_view_v3, so every
     * check pairs with the bridge call just before it.
     */
    Intent map() {
        return AppTestSupport.started(a, map_view_v3.class);
    }

    @Test
    public void callsOpenWhatTheyName() {
        js.goMaps("121.5", "25.0", "塔", "https://tripnote.example/t.php");
        Intent i = map();
        assertEquals("point", i.getStringExtra("pType"));
        assertEquals("121.5", i.getStringExtra("x"));
        assertEquals("25.0", i.getStringExtra("y"));
        assertEquals("塔", i.getStringExtra("title"));
        assertEquals("https://tripnote.example/t.php", i.getStringExtra("url"));
        // get_maps and get_maps_store both pass c_id. Only the store variant sets web_type to
        // "store", and the plain one leaves it null.
        js.get_maps("7");
        i = map();
        assertEquals("c_id", i.getStringExtra("pType"));
        assertEquals("7", i.getStringExtra("c_id"));
        assertNull(i.getStringExtra("web_type"));
        js.get_maps_store("8");
        i = map();
        assertEquals("8", i.getStringExtra("c_id"));
        assertEquals("store", i.getStringExtra("web_type"));
        js.get_maps_near("120.1", "23.2");
        i = map();
        assertEquals("near", i.getStringExtra("pType"));
        assertEquals("120.1", i.getStringExtra("x"));
        assertEquals("23.2", i.getStringExtra("y"));

        // While the location statics are null, these return empty strings rather than null.
        assertEquals("", js.load_x_str());
        assertEquals("", js.load_y_str());
        MainMenu.longitude = "121.5";
        MainMenu.latitude = "25.0";
        assertEquals("121.5", js.load_x_str());
        assertEquals("25.0", js.load_y_str());
        assertEquals("1.0.0", js.get_app_ver());

        // setShare wraps a send intent in a chooser. Its text is the title, a space, then the URL.
        js.setShare("塔", "https://tripnote.example/t.php");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("塔 https://tripnote.example/t.php", send.getStringExtra(Intent.EXTRA_TEXT));
        // callTel starts an ACTION_VIEW intent with a tel: URI rather than placing the call.
        js.callTel("0212345678");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("tel:0212345678", i.getDataString());
    }
}
