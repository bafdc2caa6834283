/*
 * Opens or creates the SQLite file dbName plus ".db" at version 1 and builds the favorites table
 * from MainMenu.createFavoriteTableSql when the file is first made.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {

    MainMenu menu;

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public AppDbHelper(Context context,String dbName) {
        super(context, dbName + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        menu = new MainMenu();
        db.execSQL(MainMenu.createFavoriteTableSql);
    }

    /**
     * With the version fixed at 1 and this method empty, table changes reach only newly created
     * files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no need to upgrade database
    }
}
