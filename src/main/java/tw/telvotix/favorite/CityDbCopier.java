/*
 * Copies the bundled city/town database from a raw resource into the app's files directory so it
 * can be opened by path. The constructor resolves dbPath before copying, and copyDbIfNeeded
 * depends on that order. A copy happens when the file is missing or when the stored db_city_ver
 * differs from the version resource. The stored version is written only after the copy loop
 * finishes.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CityDbCopier {
	Context context;
	File filesDir;
	String dbPath;
	MainMenu mainMenu;
	String prefsName;
	
	public CityDbCopier(Context context) {
		this.context = context;
		this.mainMenu = new MainMenu();
		this.prefsName = "app_preferences";
		resolveDbPath();
		copyDbIfNeeded();
	}
	public String resolveDbPath() {
		filesDir = context.getFilesDir();
		if (! filesDir.exists()) {
			filesDir.mkdir();
		}
		dbPath = filesDir.getAbsolutePath() + "/" + MainMenu.cityDbFileName;
		
		return dbPath;
	}
	public void copyDbIfNeeded() {
		//copy the bundled city db into the files dir
		try {
			boolean needToCopy = true;
			File file1 = new File(dbPath);
			if (file1.exists()) {
				SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				
				// A missing preference defaults to "1", so an existing file with no recorded
				// version is copied again unless the resource version is also "1".
				if (! prefs.getString("db_city_ver", "1")
						.equals(context.getResources().getString(R.string.db_city_ver))) {
				} else {
					needToCopy = false;
				}
			}
			
			if (needToCopy) {
				InputStream in = context.getResources().openRawResource(R.raw.city_town);
				FileOutputStream out = new FileOutputStream(dbPath);
				byte[] buff = new byte[8192];
	  			int len = 0;
	  			try {
	  				while((len = in.read(buff)) > 0) {
	  					out.write(buff, 0, len);
	  				}
	  			} finally {
	  				out.close();
	  				in.close();
	  			}

	  			SharedPreferences prefs;
  				prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  				SharedPreferences.Editor editor = prefs.edit();
  				editor.putString("db_city_ver", context.getResources().getString(R.string.db_city_ver));
  				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
