package tw.telvotix.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "search_log.db" at version 1 and creates the search_log table on first use.
 */
public class SearchLogDbHelper extends SQLiteOpenHelper {

    public SearchLogDbHelper(Context context) {
        super(context, "search_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when search_log.db is new. SuggestionSource sorts matches by counter, then by
        // sys_date.
        db.execSQL("create table search_log (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cname varchar(255)," +
                "counter INTEGER," +
                "sys_date varchar(255)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no need to upgrade database
    }
}
