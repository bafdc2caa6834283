/*
 * Wraps a SQLite database of favorites keyed by url, opened lazily through AppDbHelper with the
 * table name from MainMenu. isFavorite checks whether a url already has a row. saveFavorites
 * writes a batch of parsed ResultArrays, inserting rows for new urls and updating existing ones,
 * then closes the database. open and close can be called repeatedly because each checks its field
 * for null first.
 */
package tw.telvotix.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDb {	
		Context context;
		SQLiteDatabase db;
		AppDbHelper helper;

		public FavoriteDb(Context context) {
			this.context = context;
			helper = null;
			db = null;
		}
		
		/**
		 * Clears both fields so that a later open rebuilds the helper and the database from
		 * scratch.
		 */
		void close() {
			try {
	    		if (db != null) {
	    			db.close();
	    			db = null;
	    		}
	    		if (helper != null) {
	    			helper.close();
	    			helper = null;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
		
		/**
		 * Exceptions are only printed, so db stays null if opening throws.
		 */
		void open() {
			try {
	    		if (helper == null) helper = new AppDbHelper(context,MainMenu.favoriteTableName);
	    		if (db == null) db = helper.getReadableDatabase();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}				
		}
	    
	    boolean isFavorite(String url) {		
			Cursor rs = null;
			int result = 0;
			open();
			try {
				// String.valueOf turns a null url into the text "null", so a null url matches only
				// a row whose url is that literal text.
				rs = db.rawQuery("select * from favorite where url=?", new String[] { String.valueOf(url) });
				rs.moveToFirst();
				// getCount is the number of matching rows, so any count above zero means the url
				// is already stored.
				result = rs.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null)
					if (!rs.isClosed()) rs.close();	
			}
			if (result > 0)
				return true;
			else
				return false;
		}
	   
	    int saveFavorites(ResultArrays rs) {
	    	open();
	    
	    	int result=0;
	    	// values is reused across rows and cleared for each insert.
	    	ContentValues values = new ContentValues();
	    
	    	try {
	    		// Loops over subjects, so every other array must be at least that long.
	    		for (int i = 0; i < rs.subjects.length; i++) {
	    			// isFavorite calls open, which finds db already set and does not reopen it.
	    			if (!isFavorite(rs.urls[i])) {
	    				values.clear();
	    				values.put("subject", rs.subjects[i]);
	    				values.put("url", rs.urls[i]);
	    				// Inserts take sys_date from rs.dates, while updates below stamp
	    				// MainMenu.currentTimestamp instead.
	    				values.put("sys_date", rs.dates[i]);
	    				if (rs.pics[i]!=null) values.put("pic", rs.pics[i]);
	    				if (rs.descriptions[i]!=null) values.put("flag1", rs.descriptions[i]);
	    				if (rs.longitudes[i]!=null) values.put("flag3", rs.longitudes[i]);	//book顯示用書籍編號
	    				if (rs.latitudes[i]!=null) values.put("flag6", rs.latitudes[i]);
	    				db.insert(MainMenu.favoriteTableName, null, values);
	    			} else {
	    				List<String> args = new ArrayList<String>();
						String sql = "update favorite set subject=?";
						args.add(String.valueOf(rs.subjects[i]));
						sql = sql+",pic=?";
						// pic is always set on update, even when null, unlike the optional flag
						// columns that follow.
						args.add(rs.pics[i]);
						sql = sql+",sys_date=?";
						args.add(String.valueOf(MainMenu.currentTimestamp));
						if (rs.descriptions[i]!=null) { sql = sql+",flag1=?"; args.add(rs.descriptions[i]); }
						if (rs.longitudes[i]!=null) { sql = sql+",flag3=?"; args.add(rs.longitudes[i]); }
						if (rs.latitudes[i]!=null) { sql = sql+",flag6=?"; args.add(rs.latitudes[i]); }
						sql = sql + " where url=?";
						args.add(String.valueOf(rs.urls[i]));
						db.execSQL(sql, args.toArray());
	    			}
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	// The database is closed after the batch, so the next call to any method reopens it.
	    	close();
	    	return result;
	    }  
	}
