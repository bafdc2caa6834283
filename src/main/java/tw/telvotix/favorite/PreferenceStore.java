/*
 * Wraps a private SharedPreferences file named "preferences". Reads default to "" or 0.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor =  prefs.edit();
		new MainMenu();

	}

	public String getString(String key) {
		return prefs.getString(key, "");

	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);

	}

	/**
	 * Commits synchronously through the shared editor and returns true regardless of the commit
	 * result.
	 */
	public boolean putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
		return true;
	}

	public boolean putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
		return true;
	}

}
