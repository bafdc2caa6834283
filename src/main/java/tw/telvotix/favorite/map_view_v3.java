/*
 * Shows a Google Map of places and opens their web pages when a marker's info window is tapped.
 * The places come from the local favourites table, a single point passed in the intent, or server
 * queries whose text replies a worker thread downloads and handleResponse parses. Loading waits
 * until onMapReady, which reads the intent extras and dispatches on the page type. Two maps keyed
 * by marker id, markerUrls and markerInfo, link each marker to its link, image name and
 * description. The marker listener reads them to fill the info panel or open MainActivity. Static
 * MainMenu fields hold screen size, zoom level, the device location and the quit flag.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class map_view_v3 extends FragmentActivity implements OnMapReadyCallback {
	private GoogleMap map;
	MainMenu config;
	private static final PatternItem DOT_PATTERN = new Dot();
	private static final PatternItem GAP_PATTERN = new Gap(20);
	private static final List<PatternItem> DEFAULT_PATTERN = Arrays.asList(GAP_PATTERN, DOT_PATTERN);
	SQLiteDatabase database;
	AppDbHelper dbHelper;
	Context context;
	String cId;
	String title;
	String url;
	String webType;
	/**
	 * Coordinate strings, x as longitude and y as latitude; they come from the intent extras or
	 * from the "near" button, and stay null until then.
	 */
	String longitude=null, latitude=null;
	/**
	 * Marker id to the link that a tap on that marker's info window opens; a null value makes the
	 * tap do nothing.
	 */
	HashMap<String,String> markerUrls;
	/**
	 * Marker id to a three-item list in fixed order: link, image name, description. onMarkerClick
	 * reads items 1 and 2 by index, so every writer must keep this order.
	 */
	HashMap<String,List<String>> markerInfo;
	String pageType;
	BitmapLoader imageLoader;
	private AdView adView;
	LinearLayout topLayout, mainLayout, topBar;
	RelativeLayout infoLayout;
	ImageView infoImage;
	TextView infoTitle, infoDescription;
	String urlPrefix = "";
	public String[] optionEnames;
	public String[] optionNames;
	/**
	 * Returns false and shows a toast while onMapReady has not yet stored the map.
	 */
	private boolean isMapReady(){
		if (map == null){
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Fills the map-type spinner from a string-array resource and matches the chosen label against
	 * the four type-name string resources. A label that matches none of them leaves the map type
	 * unchanged.
	 */
	private void setupMapTypeSpinner() {
		final Spinner mapTypeSpinner = findViewById(R.id.sp_mapType);
		final ArrayAdapter<CharSequence> mapTypes = ArrayAdapter.createFromResource(this,R.array.mapTypes,android.R.layout.simple_spinner_item);
		mapTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapTypeSpinner.setAdapter(mapTypes);
		mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,	int position, long id) {
				// The listener can fire before the map exists, so selections are ignored until
				// then.
				if (!isMapReady()){
					return;
				}

				String selected = parent.getItemAtPosition(position).toString();

				if (selected.equals(getString(R.string.normal))){
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				else if (selected.equals(getString(R.string.hybrid))){
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
				else if (selected.equals(getString(R.string.satellite))){
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
				else if (selected.equals(getString(R.string.terrain))){
					map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	/**
	 * The my-location layer needs a location permission. Without it the SecurityException only
	 * produces a toast, and the traffic, zoom, compass and listener setup below still runs. One
	 * MarkerListener serves both marker taps and info-window taps.
	 */
	private void enableMapControls(){
		try{
			map.setMyLocationEnabled(true);
		}catch(SecurityException se){
			Toast.makeText(this, "無法顯示手機目前位置", Toast.LENGTH_LONG).show();
		}
		map.setTrafficEnabled(true);
		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setCompassEnabled(true);
		MarkerListener markerListener = new MarkerListener();
		map.setOnMarkerClickListener(markerListener);
		map.setOnInfoWindowClickListener(markerListener);
	}
	private void applyMapSettings() {
		if (map == null){
			if (map != null) {
				enableMapControls();
			}
		}
	}
	/**
	 * Picks the data source from pageType. "favorite" reads the local table synchronously. "c_id"
	 * and "near" start downloads whose markers arrive later through handleResponse. "point" places
	 * one marker from the intent extras. Any other value loads nothing.
	 */
	public void dispatchPageType(){
		if(!pageType.isEmpty()){
			if(pageType.equals("favorite")){
				loadFavorites();
			}
			if(pageType.equals("c_id")){
				loadCustomerPage(cId);
			}
			if(pageType.equals("near")){
				loadNearby(longitude,latitude);
			}
			if(pageType.equals("point")){
				// addMarker takes longitude first, while LatLng takes latitude first; with x
				// "121.5" and y "25.0" the camera goes to LatLng(25.0, 121.5) at the current zoom.
				addMarker(Double.parseDouble(longitude), Double.parseDouble(latitude), title, url, "", null, null);
				LatLng latlng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, map.getCameraPosition().zoom));
				Toast.makeText(this, title, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Closes the database before its helper; any exception is swallowed.
	 */
	void closeDatabase(){
		try{
			if(database!=null){
				database.close();
			}
			if(dbHelper!=null){
				dbHelper.close();
			}
		}catch(Exception e){

		}
	}
	/**
	 * Opens the favourites table read-only; on failure the exception is swallowed and the database
	 * field keeps its previous value.
	 */
	void openDatabase(){
		try{
			dbHelper = new AppDbHelper(this, MainMenu.favoriteTableName);
			database = dbHelper.getReadableDatabase();
		}catch(Exception e){

		}
	}
	/**
	 * _x is longitude and _y latitude. replytext becomes the snippet. When the map is null nothing
	 * is added and nothing is recorded in either map.
	 */
	void addMarker(double _x, double _y, String title, String url, String replytext, String imgName, String description){
		LatLng latlng = new LatLng(_y, _x);
		Marker marker;
		if(map!=null){
			marker = map.addMarker(new MarkerOptions().position(latlng).title(title).snippet(replytext));
			markerUrls.put(marker.getId(), url);
			List<String> infoList = new ArrayList<String>();
			infoList.add(url);
			infoList.add(imgName);
			infoList.add(description);
			markerInfo.put(marker.getId(), infoList);
		}
	}
	/**
	 * Builds the customer query from a base-URL resource, switching to the store base when webType
	 * is "store". The reply is handled asynchronously by handleResponse.
	 */
	public void loadCustomerPage(String id){
		String response_url;
		response_url = getString(R.string.r_url) + "&p=c_id_ay"+"&id=" + id;
		if(webType!=null && !"".equals(webType)){
			if(webType.equals("store")){
				response_url = getString(R.string.r_url_store) + "&p=c_id_ay"+"&id=" + id;
			}
		}
		UrlLoader client = new UrlLoader(context);
		client.load(response_url);
	}
	/**
	 * Puts markers on the map for at most 150 favourites, newest _id first, skipping rows whose
	 * flag3 (longitude) or flag6 (latitude) is empty. flag1 becomes the snippet and pic the image
	 * name. Only the first row, the newest, moves the camera, at the shared zoom level.
	 */
	public void loadFavorites() {
		openDatabase();
		// "limit 0,150" means offset 0 and at most 150 rows.
		Cursor cursor = database.rawQuery("select * from " + MainMenu.favoriteTableName + " where flag3<>'' and flag6<>'' order by _id desc limit 0,150", null);
		cursor.moveToFirst();
		String x, y;
		for (int i = 0; i < cursor.getCount(); i++) {
			x = cursor.getString(cursor.getColumnIndex("flag3"));
			y = cursor.getString(cursor.getColumnIndex("flag6"));
			addMarker(Double.parseDouble(x), Double.parseDouble(y), cursor.getString(cursor.getColumnIndex("subject")), cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("flag1")), cursor.getString(cursor.getColumnIndex("pic")), null);
			if (i == 0) {
				try{
					double _x = Double.parseDouble(x);
					double _y = Double.parseDouble(y);
					LatLng latlng = new LatLng(_y, _x);
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, MainMenu.mapZoomLevel);
					map.moveCamera(cu);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			cursor.moveToNext();
		}
		// The cursor is closed before the database and helper that own it.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		closeDatabase();
	}
	/**
	 * Asks the server for places around the given longitude x and latitude y; the reply reaches
	 * handleResponse.
	 */
	public void loadNearby(String x, String y){
		String response_url = getString(R.string.r_url) + "&p=point_ay"+"&x=" + x + "&y=" + y;
		UrlLoader client = new UrlLoader(context);
		client.load(response_url);
	}
	/**
	 * The parsed arrays are indexed in parallel; urlPrefix is appended to each link. Entry 0 is the
	 * focus point and is handled after the loop; the loop starts at 1.
	 */
	public void handleResponse(String string) {
		// The parser returns parallel arrays indexed alike; ids.length sets how many entries are
		// read from each.
		BookParser parser = new BookParser();
		ResultArrays books = parser.parseBooks(string);
		// An uninitialized result adds nothing and leaves the camera and panel unchanged.
		if (books.initialized) {
			String _x, _y, subject, _url, imgName, description;
			for (int i = 1; i < books.ids.length; i++) {
				_x = books.longitudes[i];
				_y = books.latitudes[i];
				subject = books.subjects[i];
				_url = books.urls[i];
				_url += urlPrefix;
				imgName = books.pics[i];
				description = books.descriptions[i];
				addMarker(Double.parseDouble(_x), Double.parseDouble(_y), subject, _url, null , imgName ,description);
			}
			// With one entry the loop above does nothing and only this focus-point block runs;
			// with none, nothing is shown.
			if(books.ids.length>0){
				_x = books.longitudes[0];
				_y = books.latitudes[0];
				subject = books.subjects[0];
				_url = books.urls[0];
				_url += urlPrefix;
				imgName = books.pics[0];
				description = books.descriptions[0];
				Marker marker = null;
				double x = Double.parseDouble(_x);
				double y = Double.parseDouble(_y);
				LatLng latlng = new LatLng(y,x);
				// An "m_near" search is centred on the current view, so the camera is left where
				// the user put it.
				if(!pageType.equals("m_near")){
					if(map!=null){
						CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, map.getCameraPosition().zoom);
						map.animateCamera(cu);
					}
				}
				// Sets the shared zoom from a resource only while it is still zero. It normally
				// stays unchanged here, because initCamera has already set it.
				if (MainMenu.mapZoomLevel == 0) {
					MainMenu.mapZoomLevel = Integer.parseInt(getString(R.string.map_zoom_size_c_id));
				}
				// For a customer page the focus point gets the current-position icon and its
				// details go straight into the info panel. For other page types it becomes an
				// ordinary marker.
				if(pageType.equals("c_id")){
					if(map!=null){
						marker = map.addMarker(new MarkerOptions().position(latlng).title(subject).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_now)));
						markerUrls.put(marker.getId(), _url);
						List<String> infoList = new ArrayList<String>();
						infoList.add(_url);
						infoList.add(imgName);
						infoList.add(description);
						markerInfo.put(marker.getId(), infoList);
					}
					if(subject!=null && !"".equals(subject)){
						infoLayout.setVisibility(View.VISIBLE);
						infoTitle.setText(subject);
					}
					if(description!=null && !"".equals(description)){
						infoDescription.setText(description);
					}
					if(imgName!=null && !"".equals(imgName)){
						infoImage.setVisibility(View.VISIBLE);
						// The bitmap is fetched from the picture base URL plus the image name, and
						// the loader is given this activity.
						imageLoader.loadBitmap(getString(R.string.map_pic_url)+imgName,map_view_v3.this);
					}else{	
						infoImage.setVisibility(View.GONE);
					}
				}else{
					addMarker(Double.parseDouble(_x), Double.parseDouble(_y), subject, _url, null , imgName ,description);
				}
			}
		}
	}
	/**
	 * Reads each extra in its own try block. Bundle.getString returns null for a missing key, so
	 * the catches run only when the intent has no extras at all. In that case pageType stays null,
	 * cId becomes null and webType becomes "telvotix".
	 */
	void readExtras(){
		Bundle bundle = getIntent().getExtras();
		try{
			pageType = bundle.getString("pType");
		}catch(Exception e){
			
		}
		try{
			longitude = bundle.getString("x");
			latitude = bundle.getString("y");
			// The parsed values are discarded, and the strings stay in the fields whether or not
			// they are numeric.
			Double.parseDouble(longitude);
			Double.parseDouble(latitude);
		}catch(Exception e){
		}
		try{
			cId = bundle.getString("c_id");
		}catch(Exception e){
			cId = null;
			e.printStackTrace();
		}
		try{
			webType = bundle.getString("web_type");
		}catch(Exception e){
			webType = "telvotix";
			e.printStackTrace();
		}
		try{
			title = bundle.getString("title");
		}catch(Exception e){
		}
		try{
			url = bundle.getString("url");
		}catch(Exception e){
		}
	}


	/**
	 * initDeviceInfo must run first, because the layout is picked from the screen size it records:
	 * portrait when height exceeds width. The marker maps are created here, before the map
	 * callback can add markers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		config = new MainMenu();
		config.initDeviceInfo(context);
		if(MainMenu.screenHeight > MainMenu.screenWidth){
			this.setContentView(R.layout.activity_map_view_v3);
		}else{
			this.setContentView(R.layout.activity_map_view_v3_harizontal);
		}
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later in onMapReady, so all data loading is started from there.
		fragment.getMapAsync(this);
		imageLoader = new BitmapLoader(context);
		markerUrls = new HashMap<String, String>();
		markerInfo = new HashMap<String, List<String>>();
		
		initViews();
		initButtons();
	}
	@Override
	public void onDestroy(){
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Add a marker in Sydney and move the camera
		LatLng sydney = new LatLng(-34, 151);
		map.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
		map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
		// Order matters. The zoom default and the location marker come first, then readExtras
		// supplies pageType and coordinates, which dispatchPageType needs.
		initCamera();
		readExtras();
		setupMapTypeSpinner();
		dispatchPageType();
		enableMapControls();
	}
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		if (map != null) {
			// Removes every marker from the map, while markerUrls and markerInfo keep their
			// entries.
			map.clear();
		}
		if (infoImage != null) {
			infoImage.setImageBitmap( null);
			infoImage.destroyDrawingCache();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the quit option sets quitRequested, this activity closes whenever it resumes.
		if (MainMenu.quitRequested) {
			finish();
		}
		if (adView != null) {
			adView.resume();
		}
		applyMapSettings();
		// An empty version name sends the user to the index activity and closes this one.
		if (MainMenu.versionName.isEmpty()) {
			Intent intent = new Intent();
			intent.setClass(context, index.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reports one use each time the activity becomes visible.
		config.countUsage(context);
	}
	/**
	 * Finds the tapped item's title in the names array and passes the entry at the same position
	 * in the ename array to the menu handler. Choosing "quit" also sets the static flag, so other
	 * activities finish when they resume.
	 */
	public void open_menu(View v) {
		PopupMenu popup = new PopupMenu(context, v);
		popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				optionEnames = getResources().getStringArray(R.array.options_menu_ename);
				optionNames = getResources().getStringArray(R.array.options_menu_name);
				for (int i = 0; i < optionNames.length; i++) {
					if (menuItem.toString().equals(optionNames[i])) {
						config.handleMenuAction(context, optionEnames[i]);
						if (optionEnames[i].equals("quit")) {
							config.quitRequested = true;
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
	 * The zoom level is static, so a value set elsewhere is kept and the resource default applies
	 * only when it is zero.
	 */
	void initCamera() {
		if (MainMenu.mapZoomLevel == 0) {
			MainMenu.mapZoomLevel = Integer.parseInt(getString(R.string.map_zoom_size));
		}
		applyMapSettings();
		addCurrentLocationMarker();
	}
	void initViews() {
		
		LinearLayout lay_all = (LinearLayout) this.findViewById(R.id.lay_all);
		topLayout = (LinearLayout) this.findViewById(R.id.lay_top_all);
		mainLayout = (LinearLayout) this.findViewById(R.id.lay_main);
		topBar = (LinearLayout) this.findViewById(R.id.lay_top);
		Button btnNear = (Button) this.findViewById(R.id.btn_near);
		
		infoLayout = (RelativeLayout) this.findViewById(R.id.lay_info);
		infoImage = (ImageView) this.findViewById(R.id.img_info);
		infoTitle = (TextView) this.findViewById(R.id.txt_info_title);
		infoDescription = (TextView) this.findViewById(R.id.txt_info_description);
		ViewGroup.LayoutParams params = topLayout.getLayoutParams();
		// Portrait gives the top bar the icon height. Landscape makes it fill the height at the
		// menu cell width.
		if(MainMenu.screenHeight > MainMenu.screenWidth){
			params.height = MainMenu.iconSize;
		}else{
			params.height = MainMenu.fillParentSize;
			params.width = (int) MainMenu.menuCellWidth;
		}
		btnNear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// Old markers and the info panel are removed before the nearby results are
					// drawn.
					map.clear();
					infoLayout.setVisibility(View.GONE);
					// Search around the point at the centre of the screen
					int displayX = config.screenWidth / 2;
					int displayY = config.screenHeight / 2;
					android.graphics.Point point = new android.graphics.Point(displayX, displayY);
					LatLng position = map.getProjection().fromScreenLocation(point);
					pageType = "m_near";
					longitude = String.valueOf(position.longitude);
					latitude = String.valueOf(position.latitude);
					loadNearby(longitude, latitude);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
		
		topLayout.setLayoutParams(params);
	}
	/**
	 * The list button passes the current latitude and longitude as query parameters of a "url"
	 * extra to MainActivity. The more button opens the popup menu.
	 */
	void initButtons() {
		optionEnames = getResources().getStringArray(R.array.options_menu_ename);
		optionNames = getResources().getStringArray(R.array.options_menu_name);
		
		Button homeButton = (Button) findViewById(R.id.btn_home);
		Button siteButton = (Button) findViewById(R.id.btn_website);
		Button moreButton = (Button) findViewById(R.id.btn_more);
		
		homeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				config.openTab(context, "index", mainLayout);	
			}
			
		});
		
		siteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "顯示清單", Toast.LENGTH_SHORT).show();	
				String url = "https://mapsite.example/s.php?y="+latitude+"&x="+longitude+"&load_xy=1";
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				open_menu(v);
			}
		});

	}
	/**
	 * Places the device-location marker from the static MainMenu coordinates and centres the
	 * camera on it. If they are null or not numeric, the catch uses the default coordinates from
	 * string resources with a preset link, image and description. The snippet still shows the
	 * MainMenu strings. markerUrls gets a null link in both cases, so tapping the info window
	 * opens nothing.
	 */
	void addCurrentLocationMarker(){
		Marker marker;
		LatLng latlng;
		String title, desc,  urlText = null;
		try{
			double _x = Double.parseDouble(MainMenu.longitude);
			double _y = Double.parseDouble(MainMenu.latitude);
			latlng = new LatLng(_y, _x);
			String x = "經度:"+MainMenu.longitude;
			String y = "\n緯度:"+MainMenu.latitude;
			title = "手機目前位置";
			desc = x+y;
			marker = map.addMarker(new MarkerOptions().position(latlng).title(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.me)).snippet(desc));
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, MainMenu.mapZoomLevel);
			map.moveCamera(cu);
			markerUrls.put(marker.getId(), urlText);
			List<String> infoList = new ArrayList<String>();
			infoList.add(urlText);
			infoList.add(null);
			infoList.add(null);
			markerInfo.put(marker.getId(), infoList);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(context, "無法取得您目前位置", Toast.LENGTH_LONG).show();
			double _x = Double.parseDouble(getString(R.string.def_x));
			double _y = Double.parseDouble(getString(R.string.def_y));
			latlng = new LatLng(_y, _x);
			String x = "經度:"+MainMenu.longitude;
			String y = "\n緯度:"+MainMenu.latitude;
			title = "日月潭";
			desc = x+y;
			try{
				marker = map.addMarker(new MarkerOptions().position(latlng).title(title).icon(BitmapDescriptorFactory.fromResource(R.drawable.me)).snippet(desc));
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, MainMenu.mapZoomLevel);
				map.moveCamera(cu);
				markerUrls.put(marker.getId(), urlText);
				List<String> infoList = new ArrayList<String>();
				infoList.add("http://travelnotes.example/c.php?id=20520");
				infoList.add("20520_21263.jpg");
				infoList.add("日月潭景色優美，「雙潭秋月」為臺灣八景之一。日月潭也是臺灣原住民邵族的居住地，生活在潭水四周的族人稱其為「水社海」。由於過去平埔族稱居住於山裡的原住民為「沙連」，而內山以日月潭一區為最大的積水盆地，故日月潭舊稱又為水沙連，此外，尚有「水社大湖」、「龍湖」、「珠潭」、「雙潭」等名稱。");
				markerInfo.put(marker.getId(), infoList);
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}
	/**
	 * onMarkerClick fills the shared info panel from markerInfo and returns false, so the map
	 * still runs its default centring and info window. onInfoWindowClick opens MainActivity with
	 * the marker's recorded link.
	 */
	private class MarkerListener implements GoogleMap.OnMarkerClickListener,
	GoogleMap.OnInfoWindowClickListener {
		@Override
		public void onInfoWindowClick(Marker marker) {
			String id = marker.getId();
			String url = markerUrls.get(id);
			if(url!=null){
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		@Override
		public boolean onMarkerClick(Marker marker) {
			String markerIdStr = marker.getId();
			String markerUrl = markerUrls.get(markerIdStr);
			String title = marker.getTitle();
			String imgName = null;
			List<String> infoList = markerInfo.get(markerIdStr);
			// Markers added without an entry, such as the one onMapReady adds first, leave the
			// panel unchanged.
			if(infoList == null){
				return false;
			}
			// The panel is made visible only when an image name is stored. A missing description
			// clears the old text, but an empty title keeps the previous one.
			if(infoList.get(1)!=null){
				infoLayout.setVisibility(android.view.View.VISIBLE);
				imgName = infoList.get(1).toString();
			}
			if(infoList.get(2)!=null){
				String description = infoList.get(2).toString();
				infoDescription.setText(description);
			}else{
				infoDescription.setText("");
			}
			if(title!=null && !"".equals(title)){
				infoTitle.setText(title);
			}
			if(imgName!=null && !"".equals(imgName)){
				infoImage.setVisibility(android.view.View.VISIBLE);
				imageLoader.loadBitmap(getString(R.string.map_pic_url)+imgName,map_view_v3.this);
			}else{
				infoImage.setVisibility(android.view.View.GONE);
			}
			return false;
		}
	}

	// Downloads the text at a URL on a worker thread and hands it to handleResponse on the main thread
	public class UrlLoader extends Thread {
		int state;
		String url;
		/**
		 * The no-argument Handler binds to the looper of the thread that creates the loader, which
		 * here is always a UI callback, so handleResponse runs on the main thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				if (msg.what == 1) {
					handleResponse(b.getString("value"));
				}
			}
		};
		
		NetUtil client = null;

		public UrlLoader(Context context) {
			client = new NetUtil();
		}

		/**
		 * Wraps this object in a new Thread so run executes on a worker. state 1 tells run that a
		 * URL was set.
		 */
		public void load(String url) {
			this.url = url;
			state = 1;
			new Thread(this).start();
		}

		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 0;
			String string;
			if (state == 1) {
				string = client.downloadText(url);
				msg.what = 1;
				data.putString("url", url);
				data.putString("value", string);
				msg.setData(data);
			}
			// what stays 0 unless a download ran, and the handler ignores that value.
			handler.sendMessage(msg);
		}
	}
}
