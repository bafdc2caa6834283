package tw.telvotix.favorite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookParser {
	/**
	 * Fills every field per book; any missing key aborts the parse with initialized false, leaving
	 * the arrays partly filled.
	 */
	ResultArrays parseBooks(String json_str) {
		ResultArrays res = new ResultArrays();
		try {
			JSONObject jsonObj = new JSONObject(json_str);
				
            JSONArray mybook = jsonObj.getJSONArray("mybook");   // 取得mybook陣列;

            res.allocate(mybook.length());

            for (int i = 0; i < mybook.length(); i++)
            {
            	JSONObject book = mybook.getJSONObject(i);

            	res.names[i] = book.getString("id");   // 取出 json 資料
                res.codes[i] = book.getString("subject");
                res.urls[i] = book.getString("x");
                res.titles[i] = book.getString("y");
                res.notes[i] = book.getString("url");
                res.addresses[i] = book.getString("pic");
                res.tags[i] = book.getString("description");
            }
            res.initialized = true;
		} catch (JSONException e) {
			e.printStackTrace();
			res.initialized = false;
		}
		return res;
	}
	
	/**
	 * Reads only subject, url and pic; the other arrays keep their allocated contents.
	 */
	ResultArrays parseBookSubjects(String json_str) {
		ResultArrays res = new ResultArrays();
		try {
			JSONObject jsonObj = new JSONObject(json_str);
				
            JSONArray mybook = jsonObj.getJSONArray("mybook");   // 取得mybook陣列;

            res.allocate(mybook.length());

            for (int i = 0; i < mybook.length(); i++) {
            	JSONObject book = mybook.getJSONObject(i);
                res.codes[i] = book.getString("subject");
                res.notes[i] = book.getString("url");
                res.addresses[i] = book.getString("pic");
            }
            res.initialized = true;
		} catch (JSONException e) {
			e.printStackTrace();
			res.initialized = false;
		}
		return res;
	}
}
