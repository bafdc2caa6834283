/*
 * Moves saved favorites between JSON text, the parallel arrays of ResultArrays and the SQLite
 * favorite table. The JSON keys "x", "y" and "memo" correspond to the table columns flag3, flag6
 * and flag1. buildFavoriteJson wraps one new favorite, stamped with MainMenu.currentTimestamp, in
 * a JSON array. loadFavorites turns table rows back into that same JSON shape. parseAndStore
 * parses a response and hands it to FavoriteDb. reverseGeocode turns stored coordinates into
 * address text through Geocoder.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteHelper {
	Context context;

	public FavoriteHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns null for null, empty or malformed input. Because getString throws on a missing key,
	 * one incomplete element makes the whole parse return null rather than a partial result. Index
	 * i lines up across all of the arrays.
	 */
	ResultArrays parseFavorites(String response) {
		ResultArrays result = new ResultArrays();
		if (response == null || "".equals(response)) {
			return null;
		}
		JSONArray restoredArray;
		try {
			restoredArray = new JSONArray(response);
			result.allocate(restoredArray.length());
			for (int i = 0; i < restoredArray.length(); i++) {
				result.subjects[i] = restoredArray.getJSONObject(i).getString(
						"subject");
				result.urls[i] = restoredArray.getJSONObject(i)
						.getString("url");
				result.dates[i] = restoredArray.getJSONObject(i).getString(
						"sys_date");
				// "x" carries the longitude and "y" the latitude, matching buildFavoriteJson's
				// long1 and lat1.
				result.longitudes[i] = restoredArray.getJSONObject(i).getString("x");
				result.latitudes[i] = restoredArray.getJSONObject(i)
						.getString("y");
				result.pics[i] = restoredArray.getJSONObject(i).getString(
						"pic");
				result.descriptions[i] = restoredArray.getJSONObject(i)
						.getString("memo");

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Returns a one-element array such as [{"subject":...}]; the tag is stored as "memo".
	 * org.json's put leaves out any key whose value is null.
	 */
	String buildFavoriteJson(String subject, String url, String pic, String tag,
			String long1, String lat1) {
		JSONArray array = new JSONArray();
		try {

			JSONObject obj = new JSONObject();
			obj.put("subject", subject);
			obj.put("url", url);
			obj.put("pic", pic);
			obj.put("sys_date", MainMenu.currentTimestamp);
			obj.put("x", long1);
			obj.put("y", lat1);
			obj.put("memo", tag);
			array.put(obj);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return array.toString();
	}

	/**
	 * Rows come out newest sys_date first, with ties ordered by higher _id. A row that fails to
	 * convert is skipped while the others are kept. If the query itself fails, the result is "[]".
	 */
	String loadFavorites() {
		JSONArray array = new JSONArray();
		AppDbHelper helper = new AppDbHelper(context,
				MainMenu.favoriteTableName);

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from favorite order by sys_date desc,_id desc",
					null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				try {
					JSONObject object = new JSONObject();
					object.put("subject", cursor.getString(cursor
							.getColumnIndex("subject")));
					object.put("url", cursor.getString(cursor
							.getColumnIndex("url")));
					object.put("pic", cursor.getString(cursor
							.getColumnIndex("pic")));
					object.put("sys_date", cursor.getString(cursor
							.getColumnIndex("sys_date")));
					object.put("x", cursor.getString(cursor
							.getColumnIndex("flag3")));
					object.put("y", cursor.getString(cursor
							.getColumnIndex("flag6")));
					object.put("memo", cursor.getString(cursor
							.getColumnIndex("flag1")));
					array.put(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed together with the cursor.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				db.close();

			}
		}
		return array.toString();
	}

	/**
	 * A null result from parseFavorites is passed to saveFavorites and returned as it is.
	 */
	ResultArrays parseAndStore(String response) {
		ResultArrays result = parseFavorites(response);
		FavoriteDb saver = new FavoriteDb(context);
		saver.saveFavorites(result);
		return result;
	}

	/**
	 * Returns the address lines for the given longitude and latitude, or an
	 * empty string on failure.
	 */
	public String reverseGeocode(String lon, String lat) {
		try {
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			// Geocoder takes latitude first, which is the reverse of this method's parameter
			// order.
			List<Address> addresses = gcd.getFromLocation(

			Double.parseDouble(lat), Double.parseDouble(lon), 1);

			StringBuilder addressInfo = new StringBuilder();
			if (addresses.size() > 0) {
				Address addressData = addresses.get(0);

                // Lines are joined with no separator until getAddressLine returns null; for
                // example, "A" and "B" give "AB".
                for(int i = 0 ;addressData.getAddressLine(i)!=null; i++){
                	addressInfo.append(addressData.getAddressLine(i));
                }

			}
			return addressInfo.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on bad numbers or geocoder errors, so callers get an empty string instead of an
		// exception.
		return "";
	}

}
