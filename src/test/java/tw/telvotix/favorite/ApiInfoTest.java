package tw.telvotix.favorite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiInfoTest {
    @Rule
    public final Api api = new Api();

    @Before
    public void reset() {
        // Clears the MainMenu statics, so location or quit state left by another test does not
        // change what the menu does.
        AppTestSupport.reset();
    }

    private static List<Button> keywords(NaIndex menu) {
        TableLayout table = menu.findViewById(R.id.lay_tp1);
        List<Button> buttons = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) buttons.add((Button) row.getChildAt(c));
        }
        return buttons;
    }

    private static String[] texts(List<Button> buttons) {
        return buttons.stream().map(b -> b.getText().toString()).toArray(String[]::new);
    }

    private static String open(NaIndex menu, Button b) {
        b.performClick();
        return AppTestSupport.started(menu, MainActivity.class).getStringExtra("url");
    }

    @Test
    public void categoriesAreSavedAndShownAsButtonsOnNextMenu() throws Exception {
        NaIndex first = Robolectric.buildActivity(NaIndex.class).setup().get();
        File saved = new File(first.getFilesDir(), "api_info.json");
        // The file is written by a background fetch. until() polls for up to about 15 s.
        AppTestSupport.until(saved::exists);
        assertTrue(Files.readString(saved.toPath()).startsWith("{\"bookmarker\":[\"景點\",\"美食\",\"住宿\""));
        // A second menu is built because the first one was created before the file existed. Only a
        // menu created afterwards shows the saved categories.
        NaIndex menu = Robolectric.buildActivity(NaIndex.class).setup().get();
        List<Button> buttons = keywords(menu);
        // Nine keywords in three rows means three buttons per row.
        assertEquals(3, ((TableLayout) menu.findViewById(R.id.lay_tp1)).getChildCount());
        assertArrayEquals(new String[] {"景點", "美食", "住宿", "老街", "自然", "古蹟", "購物", "夜市", "溫泉"},
                texts(buttons));
        // The second button opens a search page with its label percent-encoded as UTF-8 in k. The
        // third opens a fixed store address instead, so each keyword can link differently.
        assertEquals("https://tripnotes.example/e.php?k=%E7%BE%8E%E9%A3%9F", open(menu, buttons.get(1)));
        assertEquals("https://store.tripnotes.example", open(menu, buttons.get(2)));
    }

    @Test
    public void badCacheAndFailingServerFallBackToBundledKeywords() throws Exception {
        // The server now drops every connection, and the saved file is not JSON, so neither source
        // yields keywords.
        api.drop();
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "api_info.json").toPath(), "<html>");
        NaIndex menu = Robolectric.buildActivity(NaIndex.class).setup().get();
        String[] bundled = menu.getResources().getStringArray(R.array.tp1_ay);
        // Only the first nine bundled entries appear, one for each button slot.
        assertArrayEquals(Arrays.copyOf(bundled, 9), texts(keywords(menu)));
        // The failure toast comes from the background fetch after the menu is built, so the test
        // waits for it.
        AppTestSupport.until(() -> "網路讀取失敗!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
