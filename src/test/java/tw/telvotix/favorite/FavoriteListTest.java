package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {
    /** Clicks the screen's more button and the popup item titled as the options_menu_name entry of action. */
    static void menuAction(Activity a, String action) {
        a.findViewById(R.id.btn_more).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        String[] names = a.getResources().getStringArray(R.array.options_menu_name);
        String title = names[java.util.Arrays.asList(a.getResources().getStringArray(R.array.options_menu_ename)).indexOf(action)];
        Menu menu = p.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    /** Answers the latest dialog with its positive button. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoritesFromWebScreenAreListedOpenedAndMapped() {
        MainMenu.updateAvailable = false;
        MainActivity web = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsObject js = (JsObject) shadowOf(web.woaibaby).getJavascriptInterface("web_tools");
        js.setFavorite("九份", "https://tripnotes.example/c.php?id=1", "1.jpg");
        yes();
        js.setFavorite_v2("日月潭", "https://tripnotes.example/c.php?id=2", "2.jpg", "120.9", "23.86");
        yes();

        menuAction(web, "favorite");
        favorite_list fav = AppTestSupport.follow(web, favorite_list.class);
        ListView list = fav.findViewById(R.id.favorite_list_view);
        ListAdapter a = list.getAdapter();
        assertEquals(2, a.getCount());
        assertEquals("日月潭", ((ListItem) a.getItem(0)).title);
        assertEquals("九份", ((ListItem) a.getItem(1)).title);
        list.performItemClick(null, 1, 1);
        MainActivity opened = AppTestSupport.follow(fav, MainActivity.class);
        assertEquals("https://tripnotes.example/c.php?id=1", shadowOf(opened.woaibaby).getLastLoadedUrl());

        fav.findViewById(R.id.btn_map).performClick();
        map_view_v3 map = AppTestSupport.follow(fav, map_view_v3.class);
        assertEquals("favorite", map.pageType);
        assertTrue(map.markerUrls.containsValue("https://tripnotes.example/c.php?id=2"));
        assertFalse(map.markerUrls.containsValue("https://tripnotes.example/c.php?id=1"));
    }

    @Test
    public void mainMenuFavoritesButtonOpensList() {
        MainMenu.updateAvailable = false;
        NaIndex m = CityDbTest.menu();
        m.findViewById(R.id.btn_favorite).performClick();
        assertEquals(0, ((ListView) AppTestSupport.follow(m, favorite_list.class)
                .findViewById(R.id.favorite_list_view)).getAdapter().getCount());
    }
}
