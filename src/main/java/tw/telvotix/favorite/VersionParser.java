/*
 * Reads the "ver" string into a ValueHolder; loaded stays false on malformed JSON or a missing
 * key.
 */
package tw.telvotix.favorite;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser {
	ValueHolder parseVersion(String data) {
		ValueHolder holder = new ValueHolder();
		try {
			JSONObject respObj = new JSONObject(data);
			holder.value = respObj.getString("ver");
			holder.loaded = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return holder;
	}
}
