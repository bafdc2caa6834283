package tw.telvotix.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {
    @Rule
    public final Api api = new Api();

    private static final String URL = "https://tripnotes.example/c.php?id=9";

    /** The page's favorite call, answered "是". */
    private static void add(MainActivity a, String subject) {
        JsObject js = (JsObject) shadowOf(a.webView).getJavascriptInterface("web_tools");
        // Every call uses the same URL, so the second add refers to the same favorite.
        js.setFavorite_v2(subject, URL, "p3.png", "120.1606", "23.0015");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static JSONArray held(String member) throws Exception {
        String reply = new NetUtil().downloadText("http://localhost:" + Api.PORT + "/member.php?p=favorite_list&member_check_code=" + member);
        return new JSONObject(reply).getJSONArray("favorites");
    }

    @Test
    public void favoriteIsStoredLocallyAndOnServerForMember() throws Exception {
        AppTestSupport.reset();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        new PreferenceStore(a).putString("member_check_code", "m7");
        add(a, "安平古堡");
        assertEquals("加入收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFavorite(URL));
        // The upload runs in the background. Any error while querying counts as not yet done, so
        // until() simply retries.
        AppTestSupport.until(() -> {
            try {
                return held("m7").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject fav = held("m7").getJSONObject(0);
        assertEquals("安平古堡", fav.getString("subject"));
        assertEquals(URL, fav.getString("url"));
        // x carries the longitude exactly as the text passed to the bridge.
        assertEquals("120.1606", fav.getString("x"));

        add(a, "安平古堡城");
        // The second add shows the already-added toast, yet the local row takes the new subject
        // and the row count stays 1.
        assertEquals("已加入過", ShadowToast.getTextOfLatestToast());
        Cursor c = a.db.rawQuery("select subject from favorite", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("安平古堡城", c.getString(0));
        c.close();
    }
}
