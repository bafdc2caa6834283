package tw.telvotix.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the city database that CityDbCopier copied to dbPath; it creates no table.
 */
public class CityDbHelper extends SQLiteOpenHelper {

    public CityDbHelper(Context context, String dbPath) {
        // Version 1 and empty callbacks mean opening never creates, changes or upgrades tables in
        // the copied file.
        super(context, dbPath, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // the bundled database already holds its tables
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no need to upgrade database
    }
}
