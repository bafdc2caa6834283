/*
 * Activity that shows the latest location fixes held in static MainMenu fields: a current fix, a
 * network fix and a GPS fix, each with longitude, latitude and time, plus an address filled in by
 * BackgroundTask. onStart starts a LocationTracker that stops itself after 30 seconds through the
 * handler, binds the views if needed and fills the display. onPause stops tracking and cancels the
 * pending timed stop. The buttons go home, restart this activity to refresh, or open a popup menu
 * whose actions go to MainMenu.handleMenuAction. Choosing "quit" sets the static quit flag, which
 * onResume checks.
 */
package tw.telvotix.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class location extends Activity {

	Context context;
	MainMenu state;

	TextView currentInfoView;
	TextView networkInfoView;
	TextView gpsInfoView;

	TextView currentAddressView;
	TextView networkAddressView;
	TextView gpsAddressView;

	LocationTracker updater = null;

	private Handler handler = new Handler();
	/**
	 * Posted by startTracking when it is given a positive timeout, so tracking ends once that
	 * delay has passed.
	 */
	private Runnable stopRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			stopTracking();
		}

	};

	/**
	 * Reads MainMenu.networkLocation when it runs, not when it is posted, so the lookup uses the
	 * fix that is current after the delay. Longitude is passed before latitude.
	 */
	private Runnable addressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			BackgroundTask task = new BackgroundTask(context);
			task.lookupAddress(networkAddressView, String
					.valueOf(MainMenu.networkLocation.getLongitude()), String
					.valueOf(MainMenu.networkLocation.getLatitude()));
		}

	};

	/**
	 * Can be called when nothing is tracking. Removing the callback keeps a pending timed stop
	 * from firing later, and clearing updater lets the next startTracking create a new tracker.
	 */
	void stopTracking()
	{
		if (updater != null) {
			updater.removeUpdates();
		}
		handler.removeCallbacks(stopRunnable);

		updater = null;
	}

	// Starts location updates; a positive timeout (ms) stops them again afterwards.
	void startTracking(int timeout)
	{
		// When a tracker already exists, the call does nothing, so it neither restarts tracking
		// nor posts a second timeout.
		if (updater == null) {
			updater = new LocationTracker(this);
			updater.startTracking();

			if (timeout > 0) {
				handler.postDelayed(stopRunnable, timeout);
			}
		}
	}

	void updateDisplay()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Only longitude is checked for the current-fix block. latitude and lastTimestamp are read
		// without checks of their own.
		if (MainMenu.longitude != null) {
			String display = "目前使用" + MainMenu.locationMethod + "定位\n"
					+ MainMenu.longitude;

			display += "\n" + MainMenu.latitude;

			// java.sql.Date keeps the full millisecond value, so the pattern still prints the time
			// of day.
			Date date = new Date(MainMenu.lastTimestamp);

			try {
				display += "\n" + sdf.format(date);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			currentInfoView.setText(display);
			BackgroundTask task = new BackgroundTask(context);
			task.lookupCurrentAddress(currentAddressView);
		}
		if (MainMenu.networkLocation != null) {
			String display = "";

			display += "\n\n[network]\n";
			display += Double.toString(MainMenu.networkLocation.getLongitude());

			display += "\n" + Double.toString(MainMenu.networkLocation.getLatitude());

			Date date = new Date(MainMenu.networkLocation.getTime());

			try {
				display += "\n" + sdf.format(date);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			networkInfoView.setText(display);

			// Unlike the GPS lookup, the network address lookup waits 2000 ms. Each call to
			// updateDisplay posts another one.
			handler.postDelayed(addressRunnable, 2000);
		}

		if (MainMenu.gpsLocation != null) {
			String display = "\n\n[gps]\n";

			display += Double.toString(MainMenu.gpsLocation.getLongitude());

			display += "\n" + Double.toString(MainMenu.gpsLocation.getLatitude());

			Date date = new Date(MainMenu.gpsLocation.getTime());

			try {
				display += "\n" + sdf.format(date);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			gpsInfoView.setText(display);
			BackgroundTask task = new BackgroundTask(context);
			task.lookupAddress(gpsAddressView, String
					.valueOf(MainMenu.gpsLocation.getLongitude()), String
					.valueOf(MainMenu.gpsLocation.getLatitude()));
		}
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that is already set.
	 */
	void bindViews()
	{
		Button HomeBtn = (Button) findViewById(R.id.btn_home);
		Button RefreshBtn = (Button) findViewById(R.id.btn_refresh);
		Button OptionBtn = (Button) findViewById(R.id.btn_more);
		currentInfoView = (TextView) findViewById(R.id.txt_msg1);
		networkInfoView = (TextView) findViewById(R.id.txt_msg2);
		gpsInfoView = (TextView) findViewById(R.id.txt_msg3);
		currentAddressView = (TextView) findViewById(R.id.txt_addr1);
		networkAddressView = (TextView) findViewById(R.id.txt_addr2);
		gpsAddressView = (TextView) findViewById(R.id.txt_addr3);

		HomeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(context, NaIndex.class);
				startActivity(intent);
			}
		});
		
		// Refresh by restarting this activity
		RefreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(context, location.class);
				startActivity(intent);
				// Finishing after the start takes the old instance off the back stack. The new
				// instance's onStart starts tracking again and redraws.
				finish();
			}
		});
		

		OptionBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				open_menu(v);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location);

		context = this;

		state = new MainMenu();

		bindViews();
	}

	@Override
	protected void onPause()
	{
		// Stopping before super.onPause means no tracker or timed stop stays active while the
		// activity is paused.
		stopTracking();

		super.onPause();
	}

	@Override
	protected void onResume()
	{

		super.onResume();

		// The flag is static, so a quit chosen from this activity's menu is seen by every instance
		// that resumes afterwards.
		if (MainMenu.quitRequested) {
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// 30000 ms, so tracking stops on its own after 30 seconds.
		startTracking(30000);

		if (currentInfoView == null) {
			bindViews();
		}

		updateDisplay();
	}
	
	public void open_menu(View v) {
		
		PopupMenu popupMenu = new PopupMenu(context,v);
		popupMenu.getMenuInflater()
	       .inflate(R.menu.popup_menu, popupMenu.getMenu());
	    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	    {
	        public boolean onMenuItemClick(MenuItem item)
	        {
	        	String[] menu_item = getResources().getStringArray(
						R.array.options_menu_ename);
	        	String[] menu_name = getResources().getStringArray(
						R.array.options_menu_name);
	        	// The two string arrays are parallel. A clicked title found at index e in
	        	// options_menu_name runs the action key at the same index e in options_menu_ename.
	        	// The loop keeps going after a match, so a title that appears twice triggers each
	        	// of its actions.
	        	for(int e=0;e<menu_name.length;++e){
	        		if((item.toString()).equals(menu_name[e])){
	        			state.handleMenuAction(context, menu_item[e]);
	        			if(menu_item[e].equals("quit")){
	        				state.quitRequested = true;
	        				finish();
	        			}
	        		}
	        	}
	            // Returns true for every item, including one that matched no name.
	            return true;
	        };
	    });
	    popupMenu.show();
	}
}
