/*
 * Builds the home screen. onCreate runs these steps in order: it reads city rows from a bundled
 * SQLite database, inflates a portrait or landscape layout, sizes the buttons, attaches an
 * adaptive banner ad, fills a picture grid and wires the bottom bar and popup menu to other
 * activities. loadCities must run first because it creates context, settings and timeStore, which
 * the later steps read, and inflateLayout must come before setupButtons because it computes
 * buttonSize. onStart counts usage and asks for location permission, onResume starts a location
 * tracker that a delayed task stops after ten seconds, and onPause stops it. Leaving the app takes
 * two back presses, which set a static quit flag that onResume checks.
 */
package tw.telvotix.favorite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class NaIndex extends Activity{
	// 系統設定
	Context context;
	/**
	 * Created in loadCities. Its topMenuLayout holds the ad, its longitude and latitude feed the
	 * map button, and it runs the popup menu actions.
	 */
	MainMenu settings;
	/**
	 * Persists the last home-button press time, so the debounce still holds across new NaIndex
	 * instances launched by that button.
	 */
	PreferenceStore timeStore;

    /**
     * Set by the first back press and never cleared while the activity lives, so any later back
     * press finishes it.
     */
    boolean backPressed;

    // DB
    CityDbCopier dbCopier;
	String dbPath;
	/**
	 * Open only while loadCities runs; closeDb sets it back to null.
	 */
	SQLiteDatabase db;
	CityDbHelper cityDbHelper;

	// 縣市資料
	String[] cityNames, cityCodes;
	/**
	 * Holds ids made from the row position (100 + i), not the database _id.
	 */
	int[] cityIds;
	
	// 版面
	View rootView;
    LinearLayout topAllLayout;
    LinearLayout mainLayout;
    LinearLayout topLayout;
    
	// 縣市按鈕
	Button cityButton, townButton;
	/**
	 * Computed in inflateLayout as 70% of MainMenu.topMenuHeight; setupButtons and setupTpButtons
	 * read it, so they must run after inflateLayout.
	 */
	int buttonSize;

    // 廣告
    AdView adView;

    // 商家搜尋
    boolean tpLoaded=false;

    // 存取分時
    LocationTracker locationTracker = null;
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so stopTimerTask runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * startTimer posts this task with its timeout and stopTimer removes it, so a tracker that
	 * onPause stops early gets no late stop call.
	 */
	private Runnable stopTimerTask = new Runnable() {  
        @Override  
        public void run() {  
        	stopTimer();
        }  
    };  

    // 下面是光棒
    public String[] menuEnames, menuNames;

	// 獨立出各功能的函式
	void closeDb(){
		// Releases resources in the reverse of open order. Dropping the copier makes the next
		// openDb resolve the path again. Exceptions are printed and swallowed.
		try{
			if(db != null){
				db.close();
				db = null;
			}

			if(cityDbHelper != null){
				cityDbHelper.close();
				cityDbHelper = null;
			}

			if(dbCopier != null){
				dbCopier = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Creates each piece only when null, so repeated calls reuse open handles. The copier comes
	 * first because resolveDbPath supplies the path the helper needs. If a step throws, the later
	 * fields stay null.
	 */
	void openDb(){
		try{
			// Copy database
			if(dbCopier == null){
				dbCopier = new CityDbCopier(context);
				dbPath = dbCopier.resolveDbPath();
			}
			
			if(cityDbHelper == null){
				cityDbHelper = new CityDbHelper(context, dbPath);				
			}

			if(db == null){
				db = cityDbHelper.getReadableDatabase();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}

	void stopTimer(){
		// Works when no tracker exists: it still clears any pending stop task and leaves
		// locationTracker null, so the next startTimer creates a fresh one.
		if(locationTracker != null){
			locationTracker.removeUpdates();
		}
		handler.removeCallbacks(stopTimerTask);
		
		locationTracker = null;
	}
	
	void startTimer(int timeout){
		// Does nothing while a tracker exists, so repeated onResume calls neither stack trackers
		// nor post extra timeouts. A timeout of 0 or less keeps tracking until stopTimer runs.
		if(locationTracker == null){
			locationTracker = new LocationTracker(this);
			locationTracker.startTracking();
		
			if(timeout > 0){
				handler.postDelayed(stopTimerTask, timeout);
			}
		}
			
	}
	
	void loadCities(){
		Cursor c = null;
		// Also initialises the shared fields the rest of onCreate depends on, which is why
		// onCreate calls this first.
		context = this;
		settings = new MainMenu();
		timeStore = new PreferenceStore(context);
		settings.initDeviceInfo(context);
		backPressed = false;

		openDb();
		
		try{
			// Rows come back in _id order, so array index i is the i-th city. An empty table
			// yields zero-length arrays, and a failed query leaves the arrays unset.
			c = db.rawQuery("select * from city order by _id", null);
			c.moveToFirst();
			cityNames = new String[c.getCount()];
			cityCodes = new String[c.getCount()];
			cityIds = new int[c.getCount()];
			
			for(int i = 0;i < c.getCount();i++){
				cityNames[i] = c.getString(c.getColumnIndex("name"));
				cityCodes[i] = c.getString(c.getColumnIndex("cname"));
				// Example: the third row (i = 2) gets id 102.
				cityIds[i] = 100 + i;
				c.moveToNext();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}

		// The database closes as soon as the arrays are filled; nothing else here queries it.
		closeDb();
	}

	private AdSize adSize(){
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to dp, which the adaptive size call expects. Example: 1080 px at density
		// 2.625 is 411.43, truncated to 411 dp.
		int adWidth = (int) (widthPixels / density);

		// Pass in the width to obtain an anchored adaptive banner size.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	void loadAd(){
		// The ad goes into the lay_ad container, kept on settings as topMenuLayout.
		settings.topMenuLayout = (RelativeLayout) rootView.findViewById(R.id.lay_ad);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the ad horizontally; the same params go to both setLayoutParams and addView.
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		
		// Create a new ad view
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.admob_id_ba));

        final AdSize adSize = adSize();
		adView.setAdSize(adSize);
		adView.setLayoutParams(param);

		// Create an ad request. Check your logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		settings.topMenuLayout.addView(adView, param);
	}
	
	void showNotice()
	{
		// Passes this activity to ApiInfoLoader, which fetches and shows the notice itself.
		ApiInfoLoader api = new ApiInfoLoader(context);
		api.refreshApiInfo(this);
	}
	
	void loadPics()
	{
		LinearLayout picGrid = (LinearLayout)rootView.findViewById(R.id.lay_new_pic);
		// A progress spinner is added to the container before PicGrid.setupGrid receives that same
		// container.
		picGrid.addView(new ProgressBar(context));
		PicGrid pg = new PicGrid(context);
		pg.setupGrid(picGrid);
	}
	
	void setupButtons()
	{
		
		cityButton = (Button) rootView.findViewById(R.id.btn_city);
		townButton = (Button) rootView.findViewById(R.id.btn_town);
		
		// 套用button大小
		ViewGroup.LayoutParams params = cityButton.getLayoutParams();
		// Both buttons share the one LayoutParams object taken from cityButton, so they get the
		// same size. Example: buttonSize 70 gives 70 high by 140 wide.
		params.height = buttonSize;
		params.width = buttonSize * 2;
		
		// 套用
		cityButton.setLayoutParams(params);
		townButton.setLayoutParams(params);
		
		cityButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCityDialog();
			}
		});
		
		townButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTownDialog();
			}
		});
	}

    void setupTpButtons(String[] pois){
		Log.v("okhttp_work", "set_tp_v2");

        // tpLoaded makes the buttons get built at most once per activity, whatever arrives in
        // later calls.
        if(tpLoaded){
			return;
		}else{
			tpLoaded = true;
		}

        TableLayout table = (TableLayout) rootView.findViewById(R.id.lay_tp1);
        TableRow row = null;

        // Uses the given keywords when non-null, otherwise the tp1_ay resource array.
        final String[] tp1 = pois != null ? pois : getResources().getStringArray(R.array.tp1_ay);
        Button[] sites = new Button[tp1.length];

		// Caps the grid at nine buttons. Example: 12 keywords give 9 buttons in rows starting at i
		// = 0, 3 and 6; 5 keywords give rows of 3 and 2.
		int maxLoad = tp1.length < 9 ? tp1.length : 9;


        for(int i=0;i < maxLoad;i++){
            // 每3個按鈕切換TableRow
            if( (i % 3) == 0){
                row = new TableRow(this);
                table.addView(row);
            }

            // 輸出按鈕
            sites[i] = new Button(context);

            // View.generateViewId exists only from API 17, so older devices leave the buttons
            // without ids.
            if(Build.VERSION.SDK_INT >= 17){
                sites[i].setId(View.generateViewId());
            }
            sites[i].setText(tp1[i]);
            sites[i].setBackgroundResource(R.drawable.button5);
            sites[i].setTextColor(getResources().getColor(R.color.green));
            row.addView(sites[i], MainMenu.wrapContentSize, buttonSize);

            // 註冊按鈕動作
            sites[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Button btn = (Button)v;
                    String cKeyword = btn.getText().toString();
                    String cUrl = "";

                    // One keyword opens a fixed store page; every other keyword goes to a search
                    // URL with the keyword percent-encoded by Uri.encode.
                    if(cKeyword.equals("住宿")){
                        cUrl = "https://store.tripnotes.example";
                    }else{
                        cUrl = "https://tripnotes.example/e.php?k=" + Uri.encode(cKeyword);
                    }

                    // 開啟搜尋結果
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", cUrl);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        }
    }

    void inflateLayout(){
        LayoutInflater mInflater = LayoutInflater.from(context);

        if(rootView == null){
            // Inflates only once, so a later call keeps the first layout. The layout is picked by
            // comparing the static MainMenu screen height and width.
            if(MainMenu.screenHeight > MainMenu.screenWidth){
                rootView = mInflater.inflate(R.layout.na_index, null);
            }else{
                rootView = mInflater.inflate(R.layout.na_index_horizontal, null);
            }
        }

        setContentView(rootView);

        topAllLayout = (LinearLayout) rootView.findViewById(R.id.lay_top_all);
        topLayout = (LinearLayout) rootView.findViewById(R.id.lay_top);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.lay_main);

        LinearLayout lay_search = (LinearLayout) rootView.findViewById(R.id.lay_search);
        Button btn_del = (Button)rootView.findViewById(R.id.btn_del);
        Button btn_mic = (Button)rootView.findViewById(R.id.btn_mic);
        Button btn_search = (Button)rootView.findViewById(R.id.btn_search);
        LinearLayout lay_d_search = (LinearLayout) rootView.findViewById(R.id.lay_d_search);
        LinearLayout lay_tp1 = (LinearLayout) rootView.findViewById(R.id.lay_tp1_p);

        Button btn_article = (Button) rootView.findViewById(R.id.btn_article);

        TextView txt_booter = (TextView) rootView.findViewById(R.id.txt_booter);
        txt_booter.setText("tripnotes旅遊筆記本 V" + MainMenu.versionName);

        int uHeight = (int) MainMenu.topMenuHeight;

        // 套用button大小
        buttonSize = (int)(uHeight * 0.7);

        // The delete button is 70% of buttonSize high and 70% of its layout width wide. Example:
        // topMenuHeight 100 gives buttonSize 70 and a delete height of 49.
        ViewGroup.LayoutParams params = btn_del.getLayoutParams();
        params.height = (int)(buttonSize * 0.7);
        params.width = (int)(params.width * 0.7);
        btn_del.setLayoutParams(params);

        params = lay_d_search.getLayoutParams();
        // The search row spans the full screen width and is one buttonSize tall.
        params.width = MainMenu.screenWidth * (1);
        params.height = (int)(buttonSize * (1.0f));
        lay_d_search.setLayoutParams(params);

        btn_article.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 開啟捷徑網址
                Intent intent = new Intent();
                // MainActivity reads the page to open from the "url" extra, the same key the
                // keyword buttons use.
                intent.setClass(context, MainActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", "https://tripnotes.example/article.php");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

	void setupMenuButtons(){
    	// 下面光棒
    	menuEnames= getResources().getStringArray(R.array.options_menu_ename);
    	// menuEnames and menuNames are read as parallel arrays: the same index gives a display
    	// title and its action key.
    	menuNames = getResources().getStringArray(R.array.options_menu_name);


    	// 回首頁
    	Button btn_home_id = (Button) rootView.findViewById(R.id.btn_home);
		Button btn_fav_id = (Button) rootView.findViewById(R.id.btn_favorite);
		Button btn_travel_id = (Button)rootView.findViewById(R.id.btn_near);
		Button btn_plus_id = (Button)rootView.findViewById(R.id.btn_other);
        Button btn_more_id = (Button)rootView.findViewById(R.id.btn_more);

		btn_home_id.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				long nowTime = new Date().getTime();
				long lastTime = timeStore.getLong("btn_home_time");

				// Debounce: only a press more than 1500 ms after the last recorded one (or the first
				// press ever, stored as 0) reopens NaIndex. Presses inside the window neither launch
				// nor update the stored time.
				if(nowTime - lastTime > 1500){
					timeStore.putLong("btn_home_time", nowTime);

					Intent intent = new Intent();
					// Starts a new NaIndex on top of the current one, so the back stack can hold
					// several home screens.
					intent.setClass(context, NaIndex.class);
					startActivity(intent);
				}
			}
		});

		btn_fav_id.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, favorite_list.class);

						startActivity(intent);
			}
		});

		btn_travel_id.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("pType", "near");
				// pre_act tells MainActivity which screen launched it, alongside pType "near".
				bundle.putString("pre_act", "NaIndex");
				intent.putExtras(bundle);
				
				startActivity(intent);
				
			}
		});

		btn_plus_id.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 開啟地圖
				Intent intent = new Intent();
				intent.setClass(context, map_view_v3.class);

				Bundle bundle = new Bundle();
				// The map receives longitude as "x" and latitude as "y", both strings from
				// settings.
				bundle.putString("x", settings.longitude); 
				bundle.putString("y", settings.latitude);
				bundle.putString("pType", "near");
				intent.putExtras(bundle);

				startActivity(intent);
			}

		});

        btn_more_id.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                open_menu(view);
            }
        });
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only initialises analytics for this context; the returned instance isn't kept.
		FirebaseAnalytics.getInstance(this);

		loadCities();
		inflateLayout();
        setupButtons();
        emptyHook();

        loadAd();
		loadPics();
        setupMenuButtons();
        showNotice();
	}

    void emptyHook(){
	    return;
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy makes the null checks in onPause and onResume skip the
        // ad.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The first press shows the toast and sets backPressed. A later press sets the quit flag
		// and finishes. The back event is consumed both times, so the default back handling never
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "再按一次返回鍵即可離開程式", Toast.LENGTH_LONG).show();

			// 第二次離開
			if(backPressed){
				// The flag is static, so every NaIndex left on the back stack finishes in its own
				// onResume.
				MainMenu.quitRequested = true;
				finish();
				return true;
			}

			backPressed = true;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (adView != null) { adView.pause(); }
		// Location tracking runs only while the activity is in the foreground; onResume starts it
		// again.
		stopTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// finish() doesn't return here, so the rest of onResume still runs until the following
		// onPause.
		if(MainMenu.quitRequested){
			finish();
		}

		if (adView != null) { adView.resume(); }

		// 存取Locaiton: onPause stops it, so it starts again here, also after the permission dialog
		startTimer(10 * 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from activities this screen launched.
		settings.countUsage(context);
		// Asks only when fine location isn't already granted; 1236 is the request code passed to
		// the system.
		requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1236);
	}

    private void requestPermission(String permission, int permissionCode) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(NaIndex.this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NaIndex.this, new String[] { permission }, permissionCode);
        }
    }

    public void open_menu(View v){
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 動作
                menuEnames = getResources().getStringArray(R.array.options_menu_ename);
                menuNames = getResources().getStringArray(R.array.options_menu_name);

                // Matches the clicked item's title against menuNames and runs the action at the
                // same index in menuEnames. Duplicate titles would run each matching action.
                for(int i=0;i < menuNames.length;i++){
                    if(item.toString().equals(menuNames[i])){
                        // 執行動作
                        settings.handleMenuAction(context, menuEnames[i]);

                        // 離開程式
                        if(menuEnames[i].equals("quit")){
                            // quitRequested is the static MainMenu flag, written here through the
                            // instance, so onResume in other NaIndex instances finishes them too.
                            settings.quitRequested = true;
                            finish();
                        }
                    }
                }

                return true;
            }
        });

        popup.show();
    }

	// 顯示系統法定轄區
	public void showCityDialog(){
		// Build a WebView
		WebView web = new WebView(context);
		// JavaScript is enabled and JsObject_city is exposed as web_tools, so the asset page can
		// call into Java.
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl("file:///android_asset/city_ex.html");
		web.addJavascriptInterface(new JsObject_city(context), "web_tools");
		
		// Generate a AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setView(web);  
		
		
		// 按鈕
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {                 
			} 
		};
	
		// The dialog's only button has an empty listener; AlertDialog buttons dismiss the dialog
		// on their own.
		builder.setPositiveButton("取消", ocl);  
		   
		try {   
			// If showing the dialog throws, the user gets an error toast and the trace is printed.
			builder.show();   
		}   
		catch (Exception e) {   
			Toast.makeText(this, "錯誤", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		
		} 
		
	}
	
	public void showTownDialog(){
		// Build a WebView
		WebView web = new WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		// Same dialog as showCityDialog with a different asset page; both pages get a new
		// JsObject_city under the same web_tools name.
		web.loadUrl("file:///android_asset/city_ex_minsu.html");
		web.addJavascriptInterface(new JsObject_city(context), "web_tools");
		
		// Generate a AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setView(web);  
		
		
		// 按鈕
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {                 
			} 
		};
	
		builder.setPositiveButton("取消", ocl);  
		   
		try {   
			builder.show();   
		}   
		catch (Exception e) {   
			Toast.makeText(this, "錯誤", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		
		}
	}
}
