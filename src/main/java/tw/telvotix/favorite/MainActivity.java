/*
 * Hosts the guide site in a WebView and adds native controls, local favorites, browsing history,
 * location tracking and a banner ad. onCreate reads the "url", "pType" and "pre_act" extras, then
 * builds the views, the WebView, the buttons, the intent handling and the ad, in that order. Later
 * steps depend on fields set by earlier ones. Location, the current page URL and the timestamp
 * live in static fields of MainMenu, which page URLs, history rows and favorite rows all read.
 * Favorite helpers reopen the database on every call, and closeDatabase runs again on stop and
 * destroy.
 */
package tw.telvotix.favorite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressLint("JavascriptInterface")
public class MainActivity extends Activity {
	/**
	 * Carries savedUrl across a configuration change through onRetainNonConfigurationInstance;
	 * initWebView reads it once and then clears it.
	 */
	RetainedState retainedState;
	WebView webView;
	ProgressBar mpb;
	String pageType, previousActivity;
	String responseBody;
	/**
	 * Reassigned by isFavorite and the favorite methods on every call; the update branches run
	 * their SQL on the handle that isFavorite opened.
	 */
	SQLiteDatabase db;
	TextView mbartxt;
	AdView adView;
	AppDbHelper mDbHelper;
	Context context;
	MainMenu appState;
	View maView;
	String lastSubject, lastPicture, lastQuery;
	public String[] optionNames, optionEnglishNames;
	Button btnRefList;
	/**
	 * Limits the facebook close_popup reload in onPageFinished to once per activity instance.
	 */
	boolean popupShown;
	LinearLayout topAllLayout, ll_top, ll_content;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * timeoutTask runs on that same thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Null means no tracking is active; startLoader creates a tracker only while this is null, so
	 * repeated calls never stack trackers.
	 */
	LocationTracker loader = null;
	/**
	 * Holds the "url" extra; initWebView loads it instead of the default page and then sets it
	 * back to null.
	 */
	String siteUrl = null;



	/**
	 * Converts the screen width from pixels to dp, truncating, for the adaptive banner. For
	 * example, 1080 px at density 2.75 gives 392 dp.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
				this, adWidth);
	}

	/**
	 * Requests the permission only while it is not granted. The request is asynchronous, so the
	 * caller carries on without waiting for the user's answer.
	 */
	private void requestPermissionIfNeeded(String permission,
			int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{permission},
					requestCode);
		}
	}


	/**
	 * A data URI on the launch intent is loaded first. A plain launch has null data, so the
	 * NullPointerException is swallowed and dispatch falls through to the pageType handling, where
	 * "search" also needs the "k" extra.
	 */
	private void handleIntent() {
		try {
			Intent data = getIntent();
			if (data.getData().toString().length() > 0) {
				MainMenu.unusedFlag = true;
				webView.loadUrl(data.getData().toString());
			}
		} catch (Exception e) {
		}
		if (pageType != null) {
			if (pageType.equals("voice")) {
				startVoiceSearchIfAvailable();
			} else if (pageType.equals("near")) {
				loadNearPage();
			} else if (pageType.equals("search")) {
				Bundle extras = getIntent().getExtras();
				String query = extras.getString("k");
				loadSearchPage(query);
			}
		}
	}

	/**
	 * Request code 1234 is the one onActivityResult matches to read the recognised phrases.
	 */
	private void startSpeechRecognition() {
		Intent in = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		in.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		in.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(in, 1234);
	}

	/**
	 * Closes the helper and then the handle, and ignores any errors. The fields are left non-null,
	 * so later calls may close the same objects again.
	 */
	void closeDatabase() {
		try {
			if (mDbHelper != null)
				mDbHelper.close();
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels any pending timeoutTask so an old timeout cannot stop a tracker started later.
	 * Clearing loader lets startLoader create a fresh one.
	 */
	void stopLoader() {
		if (loader != null) {
			loader.removeUpdates();
		}
		handler.removeCallbacks(timeoutTask);
		loader = null;
	}

	/**
	 * time is in milliseconds, and 0 or less means no automatic stop. With 20000, timeoutTask
	 * calls stopLoader after 20 s unless something stops tracking first.
	 */
	void startLoader(int time) {
		if (loader == null) {
			loader = new LocationTracker(this);
			loader.startTracking();
			if (time > 0) {
				handler.postDelayed(timeoutTask, time);
			}
		}

	}

	/**
	 * Opens a fresh readable handle, counts rows whose url matches the escaped value, and leaves
	 * the handle open for the caller. String.valueOf turns a null url into the text "null".
	 */
	boolean isFavorite(String url) {
		int result = 0;
		Cursor c = null;

		closeDatabase();
		mDbHelper = new AppDbHelper(this, MainMenu.favoriteTableName);
		db = mDbHelper.getReadableDatabase();

		c = db.rawQuery("select * from favorite where url="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(url)), null);

		c.moveToFirst();

		result = c.getCount();
		c.close();
		return result > 0;
	}

	/**
	 * Coordinates come from whatever MainMenu holds now, not from the tracker started here. With
	 * latitude 25.03 and longitude 121.56 the page is s.php?y=25.03&x=121.56&load_xy=1&tp=scenic,
	 * and without them it is plain s.php.
	 */
	public void loadNearPage() {
		String load_url = "https://guide.example/s.php";
		int PERMISSION_REQUEST_CODE = 0;
		requestPermissionIfNeeded(
				Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE);
		startLoader(20000);
		if (MainMenu.longitude != null && MainMenu.latitude != null) {
			load_url += "?y=" + MainMenu.latitude + "&x="
					+ MainMenu.longitude + "&load_xy=1&tp=scenic";
		}
		webView.loadUrl(load_url);
	}

	/**
	 * The keyword is passed through Uri.encode, so "tea house" becomes k=tea%20house. The
	 * coordinates are added only when both values are set.
	 */
	public void loadSearchPage(String word) {
		String load_url = "https://guide.example/s.php";
		if (MainMenu.longitude != null && MainMenu.latitude != null) {
			load_url += "?y=" + MainMenu.latitude + "&x="
					+ MainMenu.longitude + "&load_xy=1&k=" + Uri.encode(word);
		} else {
			load_url += "?k=" + Uri.encode(word);
		}
		webView.loadUrl(load_url);
	}

	/**
	 * Must run after initViews because it looks up lay_ad in maView. The layout is kept in
	 * appState.topMenuLayout so onCreate can hide it for agoda URLs.
	 */
	void setupAd() {

		appState.topMenuLayout = (RelativeLayout) maView
				.findViewById(R.id.lay_ad);
		appState.topMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.admob_id_ba));
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		appState.topMenuLayout.addView(adView);
	}

	/**
	 * Inserts a new row, or updates the existing row keyed by url. The insert leaves a null pic or
	 * flag1 column unset. The update writes NULL for a missing pic and never changes flag1.
	 */
	void addFavorite(String subject, String url, String pic, String flag1) {
		ContentValues values;
		String sql;
		appState.updateTimestamp();
		if (!isFavorite(url)) {
			closeDatabase();
			mDbHelper = new AppDbHelper(MainActivity.this,
					MainMenu.favoriteTableName);
			db = mDbHelper.getReadableDatabase();
			values = new ContentValues();
			values.put("subject", subject);
			values.put("url", url);
			values.put("sys_date", MainMenu.currentTimestamp);
			if (pic != null)
				values.put("pic", pic);
			if (flag1 != null)
				values.put("flag1", flag1);
			db.insert(MainMenu.favoriteTableName, null, values);
			Toast toast = Toast.makeText(MainActivity.this, "加入收藏成功",
					Toast.LENGTH_LONG);
			toast.show();

		} else {
			sql = "update favorite set subject="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(subject));
			sql += ",pic=" + (pic == null ? "NULL" : DatabaseUtils.sqlEscapeString(pic));
			sql += ",sys_date="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(MainMenu.currentTimestamp));
			sql += " where url=" + DatabaseUtils.sqlEscapeString(String.valueOf(url));
			db.execSQL(sql);
			Toast toast = Toast.makeText(MainActivity.this, "已加入過",
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * New favorites are posted to the API with enqueue and stored locally at once, without waiting
	 * for the server. An existing url is updated only locally. In the update, pic is overwritten
	 * even when null, but each flag changes only when it is non-null.
	 */
	void addFavoriteWithSync(String subject, String url, String pic,
			String flag1, String flag3, String flag6) {
		ContentValues values;
		String sql;
		appState.updateTimestamp();
		if (!isFavorite(url)) {
			String memberCheckCode = new PreferenceStore(context)
					.getString("member_check_code");
			FavoriteHelper favoriteHelper = new FavoriteHelper(context);
			OkHttpClient client = new OkHttpClient();

			RequestBody formBody = new FormBody.Builder()
					.add("p", "favorite_item_add")
					.add("member_check_code", memberCheckCode)
					.add("favorite_list_json",
							favoriteHelper.buildFavoriteJson(subject, url, pic,
									flag1, flag3, flag6))
					.build();
			Request request = new Request.Builder()
					.url(getString(R.string.api_url)).post(formBody).build();
			// The OkHttp callbacks run on a background thread, so responseBody is written off the
			// main thread.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The response is closed before throwing, because the error path never reads
					// the body.
					if (!response.isSuccessful()) {
						response.close();
						throw new IOException("Unexpected code " + response);
					} else {
						Headers responseHeaders = response.headers();
						for (int i = 0, size = responseHeaders.size(); i < size; i++) {
							System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
						}
						// string() consumes the body, so it can be read only once per response.
						responseBody = response.body().string();

						// 記得在主執行緒執行更新UI操作
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
							}
						});

					}

				}
			});
			closeDatabase();
			mDbHelper = new AppDbHelper(MainActivity.this,
					MainMenu.favoriteTableName);
			db = mDbHelper.getReadableDatabase();
			values = new ContentValues();
			values.put("subject", subject);
			values.put("url", url);
			values.put("sys_date", MainMenu.currentTimestamp);
			if (pic != null)
				values.put("pic", pic);
			if (flag1 != null)
				values.put("flag1", flag1);
			if (flag3 != null)
				values.put("flag3", flag3);
			if (flag6 != null)
				values.put("flag6", flag6);
			db.insert(MainMenu.favoriteTableName, null, values);
			Toast toast = Toast.makeText(MainActivity.this, "加入收藏成功",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			sql = "update favorite set subject="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(subject));
			sql += ",pic=" + (pic == null ? "NULL" : DatabaseUtils.sqlEscapeString(pic));
			sql += ",sys_date="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(MainMenu.currentTimestamp));
			if (flag1 != null)
				sql += ",flag1=" + DatabaseUtils.sqlEscapeString(flag1);
			if (flag3 != null)
				sql += ",flag3=" + DatabaseUtils.sqlEscapeString(flag3);
			if (flag6 != null)
				sql += ",flag6=" + DatabaseUtils.sqlEscapeString(flag6);
			sql += " where url=" + DatabaseUtils.sqlEscapeString(String.valueOf(url));
			db.execSQL(sql);

			Toast toast = Toast.makeText(MainActivity.this, "已加入過",
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Chooses the portrait layout only when height is strictly greater than width; a square screen
	 * gets the horizontal layout. The address bar starts hidden until refresh or onResume fills
	 * it.
	 */
	void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (MainMenu.screenHeight > MainMenu.screenWidth) {
			maView = inflater.inflate(R.layout.activity_main, null);
		} else {
			maView = inflater.inflate(R.layout.activity_main_horizontal, null);
		}
		setContentView(maView);
		LinearLayout ll_all = (LinearLayout) maView.findViewById(R.id.lay_all);
		topAllLayout = (LinearLayout) maView.findViewById(R.id.lay_top_all);
		ll_top = (LinearLayout) maView.findViewById(R.id.lay_top);
		ll_content = (LinearLayout) maView.findViewById(R.id.lay_main);
		webView = (WebView) maView.findViewById(R.id.webview);
		mpb = (ProgressBar) maView.findViewById(R.id.pgs_loading);
		mbartxt = (TextView) maView.findViewById(R.id.txt_bar);
		mbartxt.setVisibility(View.GONE);

	}

	/**
	 * The search button height is scaled twice, to 0.49 of topMenuHeight overall. For example, 100
	 * becomes 70 and then 49 px.
	 */
	void initButtons() {
		optionEnglishNames = getResources().getStringArray(
				R.array.options_menu_ename);
		optionNames = getResources().getStringArray(R.array.options_menu_name);

		Button btn_home, btnoption, top_search, btn_near, btn_website;

		btn_home = (Button) maView.findViewById(R.id.btn_home);
		btnoption = (Button) maView.findViewById(R.id.btn_more);
		btnRefList = (Button) maView.findViewById(R.id.btn_refresh);
		btn_website = (Button) maView.findViewById(R.id.btn_website);
		top_search = (Button) maView.findViewById(R.id.top_btn_search);
		btn_near = (Button) maView.findViewById(R.id.btn_near);
		int height = (int) (MainMenu.topMenuHeight * 0.7);
		ViewGroup.LayoutParams layoutParams = top_search.getLayoutParams();
		layoutParams.height = (int) (0.7 * height);
		top_search.setLayoutParams(layoutParams);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the NaIndex already on the back stack instead of stacking
				// another copy.
				boolean isPreviousNaIndex = previousActivity != null
						&& !"".equals(previousActivity)
						&& previousActivity.equals("NaIndex");
				if (isPreviousNaIndex) {
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, NaIndex.class);
					startActivity(intent);
				}
			}
		});
		// Opens a new instance on the near page, marked as coming from NaIndex so its home button
		// just finishes.
		btn_near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				Bundle bunParams = new Bundle();
				bunParams.putString("pType", "near");
				bunParams.putString("pre_act", "NaIndex");
				intent.putExtras(bunParams);
				startActivity(intent);
			}
		});
		// s.php pages are rebuilt through loadNearPage so they pick up the current coordinates.
		// Other pages reload as they are and start a 20 s tracking window.
		btnRefList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mbartxt.setVisibility(View.GONE);
				String now_url = webView.getUrl().toString();
				if (now_url.contains("https://guide.example/s.php")) {
					loadNearPage();
				} else {
					webView.loadUrl(webView.getUrl().toString());
					startLoader(20000);
				}
				if (now_url.contains("https://guide.example/s.php")
						|| now_url.contains("https://guide.example/e.php")) {
					// Either coordinate being set is enough to start the address lookup into
					// mbartxt.
					if (MainMenu.longitude != null
							|| MainMenu.latitude != null) {

						BackgroundTask backgroundTask = new BackgroundTask(
								context);
						backgroundTask.lookupCurrentAddress(mbartxt);
					}
				}
			}
		});
		// Opens the current page in an external viewer. If no app can handle it, the page opens in
		// a new MainActivity through the "url" extra.
		btn_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri1 = webView.getUrl();
				if (uri1 != null && !"".equals(uri1)) {

					Uri uri = Uri.parse(uri1);
					try {
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} catch (Exception e) {
						Toast toast = Toast.makeText(context, "失敗",
								Toast.LENGTH_SHORT);
						toast.show();
						e.printStackTrace();
						Intent intent1 = new Intent();
						intent1.setClass(context, MainActivity.class);
						Bundle bunParams = new Bundle();
						bunParams.putString("url", uri1);
						intent1.putExtras(bunParams);
						startActivity(intent1);
					}
				}
			}
		});
		// Toggles the search frame. Hiding the keyboard uses the window token of the view that
		// currently has focus.
		top_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameLayout top_search = (FrameLayout) maView
						.findViewById(R.id.top_search);
				if (top_search.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					top_search.setVisibility(View.GONE);
				} else {
					top_search.setVisibility(View.VISIBLE);
					top_search.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		btnoption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open_menu(v);
			}
		});

	}

	/**
	 * Picks the first page in this order: the "url" extra, then a retained savedUrl longer than 6
	 * characters, then R.string.d_url. A null savedUrl throws and falls back to the default. The
	 * JavaScript bridge "web_tools" is added after loadUrl starts.
	 */
	void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setSupportZoom(true);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		webView.setWebViewClient(new WebViewClient() {
			// Each finished page is saved as a history entry with its title, coordinates and
			// timestamp. It also becomes MainMenu.siteUrl, which onRetainNonConfigurationInstance
			// saves.
			public void onPageFinished(final WebView view, final String url) {
				mpb.setVisibility(View.GONE);
				HistoryDao historyDao = new HistoryDao(context);
				BookData bkData = new BookData();
				bkData.title = view.getTitle();
				bkData.url = url;
				bkData.longitude = MainMenu.longitude;
				bkData.latitude = MainMenu.latitude;
				appState.updateTimestamp();
				bkData.date = MainMenu.currentTimestamp;
				historyDao.saveEntry(bkData);
				Log.v("MainActivity", "" + " view.getTitle()=" + view.getTitle());
				MainMenu.siteUrl = url;
				if (url
						.startsWith("https://www.facebook.com/plugins/close_popup.php")) {
					if (!popupShown) {
						view.loadUrl(appState.siteUrl);
						popupShown = true;
					}
					Toast.makeText(context, "facebook帳號登入!",
							Toast.LENGTH_LONG).show();
				} else {
					super.onPageFinished(view, url);
				}
			}

			public void onPageStarted(final WebView view, final String url,
					final Bitmap favicon) {
				mpb.setVisibility(View.VISIBLE);
			}

			// One dialog instance is reused for every error, and failures while showing it are
			// swallowed.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				try {
					Toast.makeText(context, "Oh no! " + description, Toast.LENGTH_SHORT)
							.show();
					alertDialog.setTitle("連線錯誤");
					alertDialog.setMessage(failingUrl + "\n" + description + "\n"
							+ "請檢查上網設定是否正常");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = false;
				b = (url.contains("http://") || url.contains("https://"));
				boolean c = false;
				c = (url.contains("play.google.com"));
				if (url.contains("maps.google.com")) {
					c = true;
				}
				if (url.contains("www.youtube.com")) {
					c = true;
				}
				if (url.contains("tel:")) {
					c = true;
				}
				if (url.contains("line.naver.jp")) {
					c = true;
				}
				if (url.contains("https://www.agoda.com/zh-tw/city/")) {
					c = true;
				}
				// Non-web schemes are always handed to an external app.
				b = !b || c;
				if (b) {
					// The explicit Maps component is tried first; if launching it throws, a
					// generic VIEW intent is used instead.
					if (url.contains("maps.google.com")) {
						webView.goBack();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivityForResult(intent, 0);
						} catch (Exception e) {
							Intent intent1 = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivityForResult(intent1, 0);
						}
					} else {
						webView.goBack();
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(it);
						} catch (Exception e) {
							Toast toast = Toast.makeText(context, "外連錯誤!",
									Toast.LENGTH_SHORT);
							toast.show();
							e.printStackTrace();

						}
					}

				}
				return b;
			}
		});
		// Appends " guideapp/<versionName> AndroidApp" to the default user agent so pages can
		// recognise the app.
		String appua = webView.getSettings().getUserAgentString() + " guideapp/"
				+ MainMenu.versionName + " AndroidApp";
		webView.getSettings().setUserAgentString(appua);
		String load_url;
		try {
			String t = retainedState.savedUrl;
			if (t.length() > 6) {
				load_url = retainedState.savedUrl;
				retainedState.savedUrl = "";
			} else {
				load_url = getResources().getString(R.string.d_url);
			}
		} catch (Exception e) {
			load_url = getResources().getString(R.string.d_url);
		}
		if (siteUrl == null) {
			webView.loadUrl(load_url);
		} else {
			webView.loadUrl(siteUrl);
			siteUrl = null;
		}
		webView.addJavascriptInterface(new JsObject(context, this),
				"web_tools");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Shows the recognised phrases from request 1234 as choices. The chosen phrase builds the same
	 * s.php search URL as loadSearchPage. super runs for every request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {

			ArrayList<String> thingsYouSaid = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			final String[] items = new String[thingsYouSaid.size()];
			for (int j = 0; j < thingsYouSaid.size(); j++)
				items[j] = thingsYouSaid.get(j);

			AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setTitle("請選擇關鍵字")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String load_url = "https://guide.example/s.php";
							if (appState.latitude != null
									&& appState.longitude != null) {

								load_url += "?y=" + appState.latitude + "&x="
										+ appState.longitude + "&load_xy=1" + "&k="
										+ Uri.encode(items[which]);
							} else {
								load_url += "?k=" + Uri.encode(items[which]);
							}
							webView.loadUrl(load_url);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Calling createNotificationChannel again with the same ID doesn't create a duplicate channel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics.getInstance(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create channel to show notifications.
			String channelId  = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_LOW));
		}

		context = this;
		MainMenu.currentScreen = "MainActivity_list";
		appState = new MainMenu();
		retainedState = new RetainedState();
		popupShown = false;
		// A retained instance from before a configuration change replaces the fresh one, so its
		// savedUrl reaches initWebView.
		if (getLastNonConfigurationInstance() != null) {
			retainedState = (RetainedState) getLastNonConfigurationInstance();
		}
		appState.initDeviceInfo(context);
		appState.updateTimestamp();
		// Each extra is read in its own try, so a launch with no extras (null Bundle) leaves that
		// field at its default instead of skipping the rest.
		try {
			Bundle extras = getIntent().getExtras();
			siteUrl = extras.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		;
		try {
			Bundle extras = getIntent().getExtras();
			pageType = extras.getString("pType");
		} catch (Exception e) {
			pageType = null;
		}
		;
		try {
			Bundle extras = getIntent().getExtras();
			previousActivity = extras.getString("pre_act");
		} catch (Exception e) {
			previousActivity = null;
		}
		;
		// initViews sets maView and webView, which the later steps use. handleIntent runs after
		// initWebView so its page load replaces the default one.
		initViews();
		initWebView();
		initButtons();
		handleIntent();
		setupAd();
		// With no "url" extra, contains throws on null and the exception is caught, so the ad bar
		// stays visible.
		try {
			Bundle extras = getIntent().getExtras();
			MainMenu.siteUrl = extras.getString("url");
			if (MainMenu.siteUrl.contains("www.agoda.com")) {
				appState.topMenuLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		;
	}

	/**
	 * The WebView is removed from its parent before destroy so the layout no longer holds it.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			
		}
		closeDatabase();
		super.onDestroy();
	}


	/**
	 * Bounds each tracking window started by startLoader.
	 */
	private Runnable timeoutTask = new Runnable() {
		public void run() {
			stopLoader();
		}
	};

	/**
	 * Back steps through WebView history first, and closes the activity only when there is none.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops tracking and persists the last location before the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		stopLoader();
		appState.saveLocation(context);
		super.onPause();
	}

	/**
	 * quitRequested is set by the quit menu item, so every resumed instance finishes as well.
	 * Otherwise the location is restored, a 5 s tracking window starts, and the address is looked
	 * up on s.php and e.php pages. A null URL throws, is caught and skips the lookup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MainMenu.quitRequested) {
			finish();
		} else {
			if (adView != null) {
				adView.resume();
			}
			appState.restoreLocation(context);
			startLoader(5000);
			boolean support_page = false;
			try {
				String url = webView.getUrl().toString();
				support_page = (url.contains("/s.php") || url
						.contains("/e.php"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (support_page) {
				if (MainMenu.longitude != null
						|| MainMenu.latitude != null) {

					BackgroundTask backgroundTask = new BackgroundTask(
							context);
					backgroundTask.lookupCurrentAddress(mbartxt);
				}
			}

		}

	}

	/**
	 * Saves the last finished page, so the recreated activity reloads it through initWebView.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedState.savedUrl = MainMenu.siteUrl;
		return retainedState;
	}

	@Override
	public void onStart() {
		super.onStart();
		appState.countUsage(context);
	}

	public void onStop() {
		closeDatabase();
		super.onStop();
	}

	/**
	 * The clicked title is matched against optionNames, and the English name at the same index is
	 * passed on. Both arrays must have the same order and length.
	 */
	public void open_menu(View view) {
		PopupMenu popup = new PopupMenu(context, view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				optionEnglishNames = getResources().getStringArray(
						R.array.options_menu_ename);
				optionNames = getResources().getStringArray(
						R.array.options_menu_name);
				for (int index = 0; index < optionNames.length; index++) {
					if (item.toString().equals(optionNames[index])) {
						appState.handleMenuAction(context, optionEnglishNames[index]);
						if (optionEnglishNames[index].equals("quit")) {
							MainMenu.quitRequested = true;
							finish();
						}
					}
				}

				return true;

			}
		});
		popup.show();
	}

	/**
	 * Starts recognition only when at least one activity resolves the speech intent; otherwise a
	 * toast says it is not supported.
	 */
	public void startVoiceSearchIfAvailable() {
		PackageManager pm = getPackageManager();
		List activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			startSpeechRecognition();
		} else {
			Toast.makeText(context, "您的手機可能不支援語音查詢功能",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds only the URL carried across a configuration change.
	 */
	class RetainedState {
		String savedUrl;
	}
}
