/*
 * Creates and opens the app's local history database, in which each row holds a url, a cname, x
 * and y values, a sys_date string and a count.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "history.db" at version 1 and creates the history table on first use.
 */
public class HistoryDbHelper extends SQLiteOpenHelper {

    public HistoryDbHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when "history.db" does not exist yet, and onUpgrade
        // does nothing at version 1, so a change to these columns reaches no installed database.
        db.execSQL("create table history (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url varchar(255)," +
                "cname varchar(255)," +
                "x varchar(255)," +
                "y varchar(255)," +
                "sys_date varchar(255)," +
                "count INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no need to upgrade database
    }
}
