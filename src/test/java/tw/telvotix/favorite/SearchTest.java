/*
 * Tests the main menu's search box and the search log behind it: each search starts MainActivity
 * with pType search and the keyword, and is counted in the search_log table. rows reads a table
 * straight from a SQLiteOpenHelper into a compact string, so a whole table can be compared in one
 * assertion. The tests cover trimming and skipping blank keywords, the list of the three newest
 * entries with tap and long-press delete, emptying the log from the preference screen, suggestions
 * ordered by use, and voice input through a recognizer.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.speech.RecognizerIntent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Each row's columns joined by ",", rows ended by ";". */
    static String rows(SQLiteOpenHelper h, String sql) {
        StringBuilder sb = new StringBuilder();
        // A null column comes back from getString as null and is appended as the text null; the
        // helper is closed afterwards, so pass one nothing else is using.
        try (Cursor c = h.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // A row with cname 九份 and counter 3 appends 九份,3 followed by a semicolon.
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "," : "").append(c.getString(i));
                sb.append(';');
            }
        }
        h.close();
        return sb.toString();
    }

    static void search(NaIndex m, String word) {
        ((AutoCompleteTextView) m.findViewById(R.id.autoComplete)).setText(word);
        m.findViewById(R.id.btn_search).performClick();
        // Every search, even a blank one, must still start MainActivity with the raw text as k.
        Intent it = AppTestSupport.started(m, MainActivity.class);
        assertEquals("search", it.getStringExtra("pType"));
        assertEquals(word, it.getStringExtra("k"));
    }

    private String log(NaIndex m) {
        // Ordered by _id, so rows come out in the order each keyword was first recorded.
        return rows(new SearchLogDbHelper(m), "select cname,counter from search_log order by _id");
    }

    @Test
    public void searchBoxRecordsKeywordAndCountsRepeats() {
        NaIndex m = CityDbTest.menu();
        search(m, "九份");
        search(m, "九份");
        search(m, "野柳");
        search(m, "");
        search(m, " 九份 ");
        search(m, "   ");
        // 九份 searched three times gives one row counted 3, because the padded form also matches;
        // the empty and blank searches add no row.
        assertEquals("九份,3;野柳,1;", log(m));
    }

    @Test
    public void threeNewestAreListedTappedAndDeletedAndSettingsEmptyTheLog() {
        NaIndex m = CityDbTest.menu();
        for (String w : new String[] {"花蓮", "台東", "宜蘭", "台北"}) search(m, w);
        // A fresh menu rebuilds the list from the table.
        m = CityDbTest.menu();
        ListView list = m.findViewById(R.id.search_log_list);
        // Only the three newest are listed, newest first.
        assertEquals("台北,宜蘭,台東", items(list.getAdapter()));
        assertEquals(3, list.getChildCount());
        // A long press on position 0 and a positive answer delete 台北, after which the oldest
        // keyword moves into view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("資料已刪除!"));
        assertEquals("宜蘭,台東,花蓮", items(list.getAdapter()));
        // Tapping a listed item searches again and raises 花蓮's count to 2.
        list.performItemClick(null, 2, 0);
        assertEquals("花蓮", AppTestSupport.started(m, MainActivity.class).getStringExtra("k"));
        assertEquals("花蓮,2;台東,1;宜蘭,1;", log(m));
        preference p = Robolectric.buildActivity(preference.class).setup().get();
        p.findViewById(R.id.btn_del_search_log).performClick();
        // The preference screen's button empties the same table that the menu reads.
        assertEquals("", log(m));
        search(m, "台北");
        m = CityDbTest.menu();
        list = m.findViewById(R.id.search_log_list);
        // After the log is emptied, one new search followed by its deletion leaves the list empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AppTestSupport.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
    }

    private static String items(ListAdapter a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) sb.append(i > 0 ? "," : "").append(a.getItem(i));
        return sb.toString();
    }

    @Test
    public void typingSuggestsEarlierKeywordsMostSearchedFirst() {
        NaIndex m = CityDbTest.menu();
        for (String w : new String[] {"台北101", "台南", "台北車站", "台北車站"}) search(m, w);
        ListAdapter a = ((AutoCompleteTextView) m.findViewById(R.id.autoComplete)).getAdapter();
        ((SuggestAdapter) a).getFilter().filter("台北");
        AppTestSupport.idle(500);
        assertEquals("台北車站,台北101", items(a));
        ((SuggestAdapter) a).getFilter().filter("高雄");
        AppTestSupport.idle(500);
        // No match leaves the adapter empty.
        assertEquals("", items(a));
    }

    @Test
    public void micFillsTheBoxFromVoiceAndDeleteClearsIt() {
        NaIndex m = CityDbTest.menu();
        m.findViewById(R.id.btn_mic).performClick();
        // With no recognizer installed, the mic button shows a toast instead of starting anything.
        assertTrue(ShadowToast.showedToast("您的手機可能不支援語音查詢功能"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "voice.app";
        ri.activityInfo.name = "voice.app.Recognizer";
        // Registering an activity for the recognize-speech action lets the mic button start it.
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
        m.findViewById(R.id.btn_mic).performClick();
        Intent asked = shadowOf(m).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // -1 is Activity.RESULT_OK, and only the first result goes into the box.
        shadowOf(m).receiveResult(asked, -1, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("日月潭", "日月"))));
        AutoCompleteTextView box = m.findViewById(R.id.autoComplete);
        assertEquals("日月潭", box.getText().toString());
        AppTestSupport.readable(m.findViewById(R.id.btn_del));
        m.findViewById(R.id.btn_del).performClick();
        assertEquals("", box.getText().toString());
    }
}
