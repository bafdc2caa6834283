/*
 * Keeps a per-URL visit history in the SQLite table history. open() creates the helper and
 * database handle and caches both in fields, and close() releases both and nulls them so the next
 * open() starts fresh. saveEntry opens the connection, asks visitCount whether the URL is known,
 * then inserts or updates a row and closes again. visitCount depends on that connection being
 * open.
 */
package tw.telvotix.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryDao {

    Context context;
    SQLiteDatabase db;
    HistoryDbHelper dbHelper;
    public HistoryDao(Context c) {
        this.context = c;
        dbHelper = null;
        db = null;
    }

    void close() {
        try {
            if (db != null) {
                db.close();
                db = null;
            }
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void open() {
        try {
            if (dbHelper == null) {
                dbHelper = new HistoryDbHelper(context);
            }
            if (db == null) {
                // The insert and update in saveEntry go through this same handle.
                db = dbHelper.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 when no row has the URL, otherwise the newest row's count plus one, so a row
     * stored with count 0 yields 1. A thrown exception is printed and also yields 0, which
     * saveEntry treats as a new URL.
     */
    int visitCount(String url) {
        open();

        Cursor cursor = null; // need to close during finally

        try {
            String sql = "select * from history where url=? order by _id desc";
            cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
            // The cursor must sit on the first row before getInt can read it.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                int visit = cursor.getInt(cursor.getColumnIndex("count"));
                return ++visit;
            } else
                return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    void saveEntry(BookData history) {
        open();

        ContentValues cv = new ContentValues();

        try {
            // The url is the lookup key; an empty url saves nothing.
            if (!"".equals(history.url)) {
                // Example: the first save inserts count 0, the second finds 0 and updates to 1,
                // and the third updates to 2.
                int count = visitCount(history.url);

                if (count == 0) {
                    // insert a new record
                    cv.put("url", history.url);
                    // Empty fields are left out of the insert, so those columns are not set in the
                    // new row.
                    if (!"".equals(history.title)) {
                        cv.put("cname", history.title);
                    }
                    if (!"".equals(history.longitude)) {
                        cv.put("x", history.longitude);
                    }
                    if (!"".equals(history.latitude)) {
                        cv.put("y", history.latitude);
                    }
                    if (!"".equals(history.date)) {
                        cv.put("sys_date", history.date);
                    }

                    cv.put("count", count); // new record = 0
                    db.insert("history", null, cv);
                } else { // update the record
                    // The update writes every column, empty values included, on every row with
                    // this URL.
                    String sql = "update history set cname=?";
                    sql += ",x=?";
                    sql += ",y=?";
                    sql += ",sys_date=?";
                    sql += ",count=?";

                    sql += " where url=?";
                    db.execSQL(sql, new Object[] { String.valueOf(history.title), String.valueOf(history.longitude),
                            String.valueOf(history.latitude), String.valueOf(history.date),
                            String.valueOf(count), String.valueOf(history.url) });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each save ends by closing, so no connection is held between saves.
        close();
    }
}
