/*
 * Tests favorites end to end. Favorites are saved from the web screen's JavaScript bridge after a
 * confirm dialog, listed by favorite_list newest first, opened in MainActivity and shown on
 * map_view_v3. It also checks that FavoriteDb.saveFavorites stores the parallel ResultArrays row
 * by row, and that the main menu's favorites button opens an empty list on a fresh app.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {
    @Test
    public void favoritesFromWebScreenAreListedOpenedAndMapped() {
        AppTestSupport.reset();
        MainActivity web = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsObject js = (JsObject) shadowOf(web.webView).getJavascriptInterface("web_tools");
        js.setFavorite("九份", "https://tripnotes.example/c.php?id=1", "1.jpg");
        // setFavorite only asks for confirmation. The positive answer saves the favorite, and
        // answer() idles the looper so the save runs.
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        // The _v2 call also passes a longitude and a latitude, which the map check below relies
        // on.
        js.setFavorite_v2("日月潭", "https://tripnotes.example/c.php?id=2", "2.jpg", "120.9", "23.86");
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);

        AppTestSupport.choose(web, R.id.opt_favorite);
        favorite_list fav = AppTestSupport.follow(web, favorite_list.class);
        ListView list = fav.findViewById(R.id.favorite_list_view);
        ListAdapter a = list.getAdapter();
        assertEquals(2, a.getCount());
        // The list is newest first, so the favorite added second is item 0.
        assertEquals("日月潭", ((ListItem) a.getItem(0)).title);
        assertEquals("九份", ((ListItem) a.getItem(1)).title);
        // Position 1 is the favorite added first, so the page opened is id=1.
        list.performItemClick(null, 1, 1);
        MainActivity opened = AppTestSupport.follow(fav, MainActivity.class);
        assertEquals("https://tripnotes.example/c.php?id=1", shadowOf(opened.webView).getLastLoadedUrl());

        fav.findViewById(R.id.btn_map).performClick();
        map_view_v3 map = AppTestSupport.follow(fav, map_view_v3.class);
        assertEquals("favorite", map.pageType);
        // Only the favorite saved with coordinates gets a marker. The one saved through plain
        // setFavorite has none.
        assertTrue(map.markerUrls.containsValue("https://tripnotes.example/c.php?id=2"));
        assertFalse(map.markerUrls.containsValue("https://tripnotes.example/c.php?id=1"));
    }

    @Test
    public void savedRowsKeepOnlyTheirOwnPictureAndMemo() {
        ResultArrays rs = new ResultArrays();
        // allocate(2) sizes the parallel arrays. Subjects, URLs and dates are filled for both
        // rows, but picture and memo only for row 0.
        rs.allocate(2);
        for (int i = 0; i < 2; i++) {
            rs.subjects[i] = "s" + i;
            rs.urls[i] = "https://tripnotes.example/c.php?id=" + i;
            rs.dates[i] = "2024-01-0" + (i + 1);
        }
        rs.pics[0] = "1.jpg";
        rs.descriptions[0] = "memo";
        new FavoriteDb(RuntimeEnvironment.getApplication()).saveFavorites(rs);
        // rows() joins columns with commas and rows with semicolons, printing missing values as
        // "null". Row 1 therefore shows that it did not inherit row 0's picture or memo.
        assertEquals("s0,1.jpg,memo;s1,null,null;", SearchTest.rows(new AppDbHelper(RuntimeEnvironment.getApplication(),
                MainMenu.favoriteTableName), "select subject,pic,flag1 from favorite order by _id"));
    }

    @Test
    public void mainMenuFavoritesButtonOpensList() {
        AppTestSupport.reset();
        NaIndex m = CityDbTest.menu();
        m.findViewById(R.id.btn_favorite).performClick();
        assertEquals(0, ((ListView) AppTestSupport.follow(m, favorite_list.class)
                .findViewById(R.id.favorite_list_view)).getAdapter().getCount());
    }
}
