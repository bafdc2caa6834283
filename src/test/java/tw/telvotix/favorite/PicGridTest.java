/*
 * Tests the picture grid on the main menu, fed by the Api rule, whose restartWith is given a
 * pattern and replacement text for the server data. grid waits until lay_new_pic holds a GridView
 * with an adapter, and pictureLoaded waits for one cell's image. One test drives PicGrid directly:
 * it downloads the list, loads the books, and then calls loadNextBitmap by hand until allLoaded is
 * set.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicGridTest {
    @Rule
    public final Api api = new Api();

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    private static GridView grid(NaIndex menu) {
        LinearLayout box = menu.findViewById(R.id.lay_new_pic);
        AppTestSupport.until(() -> box.getChildAt(0) instanceof GridView && ((GridView) box.getChildAt(0)).getAdapter() != null);
        return (GridView) box.getChildAt(0);
    }

    /** Waits until cell i shows its downloaded 16 px picture. */
    private static void pictureLoaded(GridView grid, int i) {
        // A fresh view is built for each poll, so the check follows the adapter's current data
        // rather than a cached cell.
        AppTestSupport.showsPicture(() -> grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageview), 16);
    }

    @Test
    public void gridShowsNewestSubjectsCutToSevenAndOpensPlace() throws Exception {
        // Renaming one subject to eight characters checks that the grid cuts it to the seven
        // expected below.
        api.restartWith("七股鹽山", "七股鹽山觀光園區");
        NaIndex menu = Robolectric.buildActivity(NaIndex.class).setup().get();
        GridView grid = grid(menu);
        ListAdapter cells = grid.getAdapter();
        String[] want = {"七股鹽山觀光園", "高美濕地", "淡水老街", "鹿港老街", "安平古堡", "清境農場"};
        // Six cells show the newest subjects, in order.
        assertEquals(want.length, cells.getCount());
        for (int i = 0; i < want.length; i++) {
            TextView subject = cells.getView(i, null, grid).findViewById(R.id.txt_subject);
            assertEquals(want[i], subject.getText().toString());
        }
        pictureLoaded(grid, 5);
        // Clicking position 1 opens that place's page, id 12, in MainActivity.
        grid.performItemClick(null, 1, 1);
        assertEquals("https://tripnotes.example/c.php?id=12",
                AppTestSupport.started(menu, MainActivity.class).getStringExtra("url"));
    }

    @Test
    public void fewerThanSixPicturesShowOnlyThose() throws Exception {
        // Removing every entry with a one-digit id leaves four pictures, and the grid shows only
        // those four.
        api.restartWith("\\{\"id\": [1-9],.*\\n\\s*", "");
        GridView grid = grid(Robolectric.buildActivity(NaIndex.class).setup().get());
        assertEquals(4, grid.getAdapter().getCount());
        pictureLoaded(grid, 3);
    }

    @Test
    public void aPictureThatAlwaysFailsEndsTheDownloadRounds() throws Exception {
        // One entry points at a picture that never loads; the loop stops after 40 rounds at most,
        // and allLoaded must still end up true.
        api.restartWith("p1.png\", \"date\": \"2024-07-10", "gone.png\", \"date\": \"2024-07-10");
        PicGrid pics = new PicGrid(RuntimeEnvironment.getApplication());
        pics.loadBooks(pics.net.downloadText(pics.context.getString(R.string.r_url) + "&p=new_pic"));
        for (int round = 0; round < 40 && !pics.allLoaded; round++) {
            pics.loadNextBitmap(); // each round that the grid's handler starts
        }
        assertTrue(pics.allLoaded);
    }

    @Test
    public void failingServerLeavesGridEmpty() throws Exception {
        // drop makes the server fail; the grid is still built, but it has no cells.
        api.drop();
        NaIndex menu = Robolectric.buildActivity(NaIndex.class).setup().get();
        assertEquals(0, grid(menu).getAdapter().getCount());
    }
}
