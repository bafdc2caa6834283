/*
 * Reads the search_log table through SearchLogDbHelper to build the suggestion list for a typed
 * text, opening and closing the database on each call.
 */
package tw.telvotix.favorite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the keywords searched before that contain the typed text, most searched first.
 */
public class SuggestionSource {

    public List<SuggestItem> suggest(String text) {
        List<SuggestItem> items = new ArrayList<SuggestItem>();
        SearchLogDbHelper helper = new SearchLogDbHelper(MainMenu.appContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // The bound pattern wraps text in "%", so "tai" matches any cname containing it; rows
            // with equal counter put the latest sys_date first.
            c = db.rawQuery("select _id,cname from search_log where cname like ? order by counter desc,sys_date desc",
                    new String[] { "%" + text + "%" });
            while (c.moveToNext()) {
                items.add(new SuggestItem(c.getString(0), c.getString(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return items;
    }
}
