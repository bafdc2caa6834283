/*
 * Turns a JSON string with a top-level "mybook" array into a ResultArrays of per-book parallel
 * arrays, filled either completely or with subject, url and pic only. Any JSON error, including a
 * missing key in a single entry, returns the object with initialized set to false. Callers must
 * check that flag before reading the arrays.
 */
package tw.telvotix.favorite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookParser {
	ResultArrays parseBooks(String json_str) {
		ResultArrays res = new ResultArrays();
		try {
			JSONObject jsonObj = new JSONObject(json_str);
				
            JSONArray mybook = jsonObj.getJSONArray("mybook");   // 取得mybook陣列;

            res.allocate(mybook.length());

            for (int i = 0; i < mybook.length(); i++)
            {
            	JSONObject book = mybook.getJSONObject(i);

            	// getString throws when a key is absent, which abandons the whole parse, not just
            	// this entry.
            	res.ids[i] = book.getString("id");   // 取出 json 資料
                res.subjects[i] = book.getString("subject");
                // The "x" and "y" keys fill longitudes and latitudes.
                res.longitudes[i] = book.getString("x");
                res.latitudes[i] = book.getString("y");
                res.urls[i] = book.getString("url");
                res.pics[i] = book.getString("pic");
                res.descriptions[i] = book.getString("description");
            }
            res.initialized = true;
		} catch (JSONException e) {
			e.printStackTrace();
			res.initialized = false;
		}
		return res;
	}
	
	ResultArrays parseBookSubjects(String json_str) {
		ResultArrays res = new ResultArrays();
		try {
			JSONObject jsonObj = new JSONObject(json_str);
				
            JSONArray mybook = jsonObj.getJSONArray("mybook");   // 取得mybook陣列;

            res.allocate(mybook.length());

            // Only subject, url and pic are filled here; the other arrays keep whatever allocate
            // gave them.
            for (int i = 0; i < mybook.length(); i++) {
            	JSONObject book = mybook.getJSONObject(i);
                res.subjects[i] = book.getString("subject");
                res.urls[i] = book.getString("url");
                res.pics[i] = book.getString("pic");
            }
            res.initialized = true;
		} catch (JSONException e) {
			e.printStackTrace();
			res.initialized = false;
		}
		return res;
	}
}
