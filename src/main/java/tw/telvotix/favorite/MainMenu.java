/*
 * Holds app-wide state in static fields, such as location, device and screen metrics and version
 * info. It also has helpers that screens call on a MainMenu instance to navigate, build the about
 * dialog, persist location and prompt for ratings. initDeviceInfo records the model, then
 * initAppInfo fills the version fields, then initScreenLayout derives layout sizes from the
 * display metrics. saveLocation writes the coordinates to the "user" preferences under x and y,
 * and restoreLocation reads them back.
 */
package tw.telvotix.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MainMenu extends Activity {
	public static String cityDbFileName = "city_town.db"; //city
	public static String favoriteTableName = "favorite";
	
	/**
	 * The flag columns mix text and integer types, and the autoincrementing _id gives each
	 * favorite a distinct key.
	 */
	public static String createFavoriteTableSql =
		"create table " + favoriteTableName + " (" +
		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		"subject varchar(255)," +
		"url varchar(255)," +
		"pic varchar(255),"+
		"sys_date varchar(255)," +
		"flag1 varchar(255)," +
		"flag2 INTEGER," +
		"flag3 varchar(255),"+
		"flag4 INTEGER,"+
		"flag5 text,"+
		"flag6 varchar(255)"+
		")";

	/**
	 * Filled by BackgroundTask's version check and compared with versionName in the about dialog.
	 */
	public static String latestVersion;
	public static boolean quitRequested;
	public static String currentScreen = "";
	public static boolean unusedFlag;
	public static int mapZoomLevel;
	public static String versionName;
	public static String sdkVersion;
	public static Context appContext;
	public static String deviceModel;
	public static String screenSizeName = "";
	public static String aboutText;
	public static boolean[] featureFlags;
	public boolean isRated;
	public int userCount;
	/**
	 * countUsage prompts once the launch count exceeds this, so the 51st counted launch is the
	 * first to prompt.
	 */
	public static int ratingPromptCount = 50;
	public static String currentTimestamp = "";
	public static long lastTimestamp;
	public static int fillParentSize;
	public static int wrapContentSize;
	public static int baseMargin;
	public static int screenWidth;
	public static int screenHeight;
	public static int shortSide;
	public static int longSide;
	public static String siteUrl;
	public static int contentHeight;
	public static int bottomMenuTop;
	public static double menuCellWidth;
	public static double topMenuHeight;
	public static int iconSize;
	RelativeLayout topMenuLayout;
	public static double menuHeightCache;
	public int[] menuIds = new int[]{
		R.id.menu_id_0,
		R.id.menu_id_1,
		R.id.menu_id_2,
		R.id.menu_id_3,
		R.id.menu_id_4
	};
	public static String locationMethod;
	/**
	 * Kept as strings; longitude maps to key x and latitude to y in preferences and map intents.
	 */
	public static String longitude;
	public static String latitude;
	public static Location gpsLocation;
	public static Location networkLocation;
	/**
	 * Reads static fields, so any that are unset print as null. The serial line is added only on
	 * API 9 and later, where Build.SERIAL exists.
	 */
	public void buildAboutText(Context context) {
		PreferenceStore pref = new PreferenceStore(context);
		String msg = "軟體版本:" + versionName;
		msg += "\n官網:http://tripnote.example";
		msg += "\nservice@tripnote.example";
		msg += "\n程式設計:ALEX CHEN";
		msg += "\n";
		msg += "\n定位方式:" + locationMethod;
		msg += "\n經度:" + longitude;
		msg += "\n緯度:" + latitude;
		msg += "\n機型:" + deviceModel; 
		if (Build.VERSION.SDK_INT >= 9) {
			msg += "\nserial:" + Build.SERIAL;
		}
		msg += "\nscreen:" + context.getResources().getString(R.string.screen_size);
		msg += "\ncount:" + userCount;
		msg += "\n" + screenHeight + " " + screenWidth;
		msg += "\nurl:" + siteUrl;
		msg += "\nsdk:" + sdkVersion;
		msg += "\n會員:" + pref.getString("member_cname");
		msg += " " + pref.getString("member_email");
		aboutText = msg;
	}
	
	/**
	 * Unknown keys do nothing. The index and favorite targets also finish this activity. "other"
	 * swaps mainLayout's contents for a WebPanel layout and starts no activity.
	 */
	public void openTab(Context context, final String pageUrl, LinearLayout mainLayout) {
		if (pageUrl.equals("index")) {
			Intent i = new Intent();
			i.setClass(context, NaIndex.class);
			context.startActivity(i);
			finish();
		} else if (pageUrl.equals("favorite")) {
			Intent i = new Intent();
			i.setClass(context, favorite_list.class);
			context.startActivity(i);
			finish();
		} else if (pageUrl.equals("voice")) {
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pType", "voice");
			i.putExtras(bundle); 
			context.startActivity(i);
		} else if (pageUrl.equals("near")) {
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pType", "near");
			i.putExtras(bundle); 
			context.startActivity(i);
		} else if (pageUrl.equals("maps")) {
			Intent i = new Intent();
			i.setClass(context, map_view_v3.class);
			Bundle bundle = new Bundle();
			bundle.putString("x", longitude);
			bundle.putString("y", latitude);
			bundle.putString("pType", "near");
			i.putExtras(bundle); 
			context.startActivity(i);
		} else if (pageUrl.equals("other")) {
			String url = "https://tripnote.example/other.php";
			RelativeLayout layout = (new WebPanel(context)).createLayout(url);
			mainLayout.removeAllViews();
			mainLayout.addView(layout);
		}
	}
	
	/**
	 * Sets appContext first because the about button and the googlePlay branch read it later.
	 */
	public void handleMenuAction(Context context, final String action) {
		appContext = context;
		if (action.equals("appIndex")) {
			Intent i = new Intent();
			i.setClass(context, NaIndex.class);
			context.startActivity(i);
		} else if (action.equals("feedback")) {
			String subject = "tripnote旅遊筆記本 建議與反映 版本:" + versionName;
			String body = "手機:" + Build.MODEL; //Device model
			body += "\t系統:"+Build.VERSION.SDK_INT; //API Level
			body += "\n請寫下您的建議或錯誤反映後按右上傳送郵件\n\n";
			
			Toast.makeText(context, "建議與回報", Toast.LENGTH_SHORT).show();
			String uri = "mailto:service@tripnote.example";
			// Encoding keeps spaces, newlines and non-ASCII text intact in the mailto query.
			uri += "?subject=" + Uri.encode(subject);
			uri += "&body=" + Uri.encode(body);
			
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse(uri));

			// With no mail app, ACTION_SENDTO throws ActivityNotFoundException, which shows a
			// toast.
			try {
				context.startActivity(i);
			} catch(ActivityNotFoundException e) {
				Toast.makeText(context, "傳送失敗", Toast.LENGTH_LONG).show();
			}
		} else if (action.equals("preference")) {
			Intent i = new Intent();
			i.setClass(context, preference.class);
			context.startActivity(i);
		} else if (action.equals("webIndex")) {
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://tripnote.example/index.php");
			i.putExtras(bundle); 
			context.startActivity(i);
		} else if (action.equals("maps")) {
			Intent i = new Intent();
			i.setClass(context, map_view_v3.class);
			Bundle bundle = new Bundle();
			bundle.putString("x", longitude);
			bundle.putString("y", latitude);
			bundle.putString("pType", "near");
			i.putExtras(bundle); 
			context.startActivity(i);
		} else if (action.equals("favorite")) {
			Intent i = new Intent();
			i.setClass(context, favorite_list.class);
			context.startActivity(i);
		} else if (action.equals("other")) {
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://tripnote.example/other.php");
			i.putExtras(bundle); 
			context.startActivity(i);
		} else if (action.equals("quit")) {
			Intent i = new Intent();
			i.setClass(context, finish.class);
			context.startActivity(i);
		} else if (action.equals("about")) {
			buildAboutText(appContext);
			
			DialogInterface.OnClickListener mainclick = new DialogInterface.OnClickListener(){							
				public void onClick(DialogInterface dialog, int which) {
					try {
						Uri uri = Uri.parse(appContext.getString(R.string.GP_uri));
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(i);
					} catch (Exception e){
					}
				}
			};
			
			AlertDialog.Builder AD = new AlertDialog.Builder(context);
			AD.setTitle("tripnote旅遊筆記本");
			AD.setMessage(aboutText);
			
			// The button appears whenever versionName differs from latestVersion, including while
			// latestVersion is null. A null versionName throws, the exception is swallowed and no
			// button is added.
			try {
				if (! versionName.equals(latestVersion)) {
					AD.setPositiveButton("前往更新", mainclick);
				}
			} catch (Exception e) {}
			
			AD.setNegativeButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			  );					
			try {
				AD.show();
			} catch (Exception e){}
		} else if (action.equals("googlePlay")) {
			Uri uri = Uri.parse(appContext.getString(R.string.GP_uri));  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			context.startActivity(it);
		} else if (action.equals("mobileSetup")) {
			Intent i = new Intent();
			i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.fromParts("package", context.getPackageName(), null));
			context.startActivity(i);
		} else if (action.equals("location")) {
			Intent i = new Intent();
			i.setClass(context, location.class);
			context.startActivity(i);
		} else if (action.equals("adremove")) {
			try {
				// Any exception while hiding the top menu is caught and reported with a toast.
				topMenuLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "關閉失敗!", Toast.LENGTH_SHORT).show();
			}
		} else if (action.equals("facebook")) {
			try {
				// getPackageInfo throws when that app is not installed, so the catch opens the
				// page's web URL instead.
				context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				String url = "fb://page/" + context.getString(R.string.facebook_telvotix_id);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			} catch (Exception e) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_telvotix_url)));
				context.startActivity(i);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads stored values only when longitude is null or empty, so a fix from this run is kept;
	 * both become null if nothing was saved.
	 */
	public void restoreLocation(Context context) {
		if (longitude == null || "".equals(longitude)) {
			SharedPreferences prefs = context.getSharedPreferences("user", 0);
			longitude = prefs.getString("x", null);
			latitude = prefs.getString("y", null);
		}
	}
	
	public void initAppInfo(Context context) {
		appContext = context;
		sdkVersion = Build.VERSION.SDK;
		try {
			// If the lookup fails, versionName keeps its previous value.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		//first default
		featureFlags = new boolean[2];
		featureFlags[0] = false;
		featureFlags[1] = false;
	}

	public void saveLocation(Context context) {
		// Skips saving when longitude is empty, so an earlier stored fix survives; latitude has no
		// check of its own.
		if (longitude != null && !"".equals(longitude)) {
			SharedPreferences prefs = context.getSharedPreferences("user", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("x", longitude);
			editor.putString("y", latitude);
			editor.commit();
		}
	}
	
	public void initDeviceInfo(Context context) {
		appContext = context;
		
		deviceModel = Build.MODEL;
		initAppInfo(context);
		initScreenLayout(context);
	}

	/**
	 * Example portrait 1080x1920: shortSide 1080, longSide 1920, iconSize 160 and menuCellWidth
	 * (1080-50)/4 = 257.5. On a normal screen topMenuHeight is 193.125, contentHeight is 1824 and
	 * bottomMenuTop is (int)(1824 - 618.0) = 1206.
	 */
	public void initScreenLayout(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		if (screenHeight > screenWidth) {
			shortSide = screenWidth;
			longSide = screenHeight;
		} else {
			shortSide = screenHeight;
			longSide = screenWidth;
		}

		iconSize = longSide/12;
		
		screenSizeName = context.getResources().getString(R.string.screen_size);
		
		fillParentSize = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		wrapContentSize = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		baseMargin = 50;
		
		// The current orientation's height less a twentieth of it. In portrait 1080x1920 this gives
		// 1920 - 96 = 1824.
		contentHeight = (int)(screenHeight - (dm.heightPixels/20.0));

		menuCellWidth = (shortSide - baseMargin)/4.0;
		
		// Only the "normal" size derives the height from cell width; others use the top_menu_h
		// dimension, which getDimension returns in pixels.
		if (screenSizeName.equals("normal")) {
			topMenuHeight = menuCellWidth/4.0 *3;
		} else {
			topMenuHeight = context.getResources().getDimension(R.dimen.top_menu_h);
		}
		bottomMenuTop = (int)(contentHeight - topMenuHeight*3.2);
		
		menuHeightCache = topMenuHeight;
	}
	
	public void updateTimestamp() {
		Time time = new Time();
		time.setToNow();
		
		// Time.month is zero-based, so month index 8 prints "09" and index 9 prints "10".
		String month = time.month >= 9? (time.month + 1) + "" : "0" + (time.month + 1);
		String day = time.monthDay >= 10? time.monthDay + "" : "0" + time.monthDay;
		String hour = time.hour >= 10? time.hour + "" : "0" + time.hour;
		// Minute and second are chained onto the hour string, so 7:05:30 becomes "07:05:30" in
		// sec.
		String min = time.minute >= 10 ? hour + ":" + time.minute : hour + ":0" + time.minute;
		String sec = time.second >= 10 ? min + ":" + time.second : min + ":0" + time.second;
		
		currentTimestamp = time.year + "-" + month + "-" + day + " " + sec;
	}
	
	/**
	 * record the usage of application and ask for user rating
	 */
	public void countUsage(Context context) {
		appContext = context;
		SharedPreferences prefs = context.getSharedPreferences("tw.telvotix.m_preferences", MODE_PRIVATE);
		// The count is read, incremented and committed on every call.
		userCount = prefs.getInt("user_count", 0);
		userCount++;
		isRated = prefs.getBoolean("is_rank", false);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("user_count", userCount);
		editor.commit();
		
		//active app more then ${ratingPromptCount} times and not rated, prompt user to rate app
		if (userCount > ratingPromptCount && ! isRated) {
			// "Yes" and "no" both set is_rank, which stops the prompt. "Later" resets the count to
			// 0, so the prompt returns after 51 more calls.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("評價" + "tripnote旅遊筆記本").setMessage("若覺得本軟體好用，值得給予我們5顆星的評價嗎?")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = appContext.getSharedPreferences("tw.telvotix.m_preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("is_rank", true);
					editor.commit();
					
					Uri uri = Uri.parse(appContext.getString(R.string.GP_uri));
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					appContext.startActivity(it);
				}
			}).setNeutralButton("下次", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = appContext.getSharedPreferences("tw.telvotix.m_preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("user_count", 0);
					editor.commit();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = appContext.getSharedPreferences("tw.telvotix.m_preferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("is_rank", true);
					editor.commit();
				}
			});
			try {
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
