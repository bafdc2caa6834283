/*
 * Launch screen that shows the start image, then opens NaIndex either after an interstitial ad or
 * after a delay. onCreate forwards a launch carrying a url extra to MainActivity. Each onStart
 * draws a number from 1 to 100. At or below nAds it schedules loadInterstitial after 1.5 seconds;
 * otherwise it starts an update check and schedules skipRunnable after 5 seconds. Ad callbacks,
 * the timer and the start button all end in openMainMenu, whose finished flag lets only the first
 * of them open the menu.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class index extends android.app.Activity {
	
	Context context;
	index self;
	MainMenu config;
	
	/**
	 * Set once openMainMenu has launched the menu; it then blocks further launches, ad loading and
	 * ad display.
	 */
	boolean finished;
	/**
	 * True only on the ad path chosen in onStart, and showInterstitial requires it.
	 */
	boolean showAds;
	
	
	 private InterstitialAd interstitialAd;
	 
	 
	 /**
	  * Percent chance of the ad path: onStart's draw of 1 to 100 takes it when the draw is at most
	  * nAds, so 30 means 30 in 100.
	  */
	 int nAds = 30;

    private Runnable loadAdRunnable = new Runnable() {
        public void run() {
            // The delayed load is dropped if the menu was opened in the meantime.
            if(!finished) {
            	loadInterstitial();
            }
        }
    };
    private Runnable skipRunnable = new Runnable() {
        public void run() {
        	// Compared by reference, so this matches only while currentScreen still holds the
        	// same string object set in onStart.
        	if(MainMenu.currentScreen == "index") {
        		if(!finished) {
        			openMainMenu();
        		}
        	}
        }
    };
    private Runnable dismissRunnable = new Runnable() {
        public void run() {
            dismissLoading();
        }
    };
    
    
    /**
     * Shows the loading dialog for a while when the permission is not granted
     * and a rationale should be shown.
     */
    private void requestPermission(String permission, int requestCode) {
    	if (androidx.core.content.ContextCompat.checkSelfPermission(this,
				permission)
				!= PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted
			if (androidx.core.app.ActivityCompat
					.shouldShowRequestPermissionRationale(this,
							permission)) {
				// The dialog is dismissed after 2000 ms through the delayed dismiss posted by
				// showLoading.
				showLoading(2000);
			}
		}
    }
    
    public void showInterstitial() {
        // All four checks must hold: an ad object exists and has loaded, the menu is not yet open,
        // and the ad path was chosen on this start.
        if ((interstitialAd != null)
                && interstitialAd.isLoaded()
                && !finished
                && showAds) {
            interstitialAd.show();
        }
    }
    
    
    /**
     * Open main menu
     */
    public void openMainMenu() {

        if (!finished) {
            // finished is set before the activity starts, so a later caller, such as the ad
            // closing after a button press, does nothing.
            finished = true;
            Intent intent = new Intent();
            intent.setClass(context, NaIndex.class);

            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            // finish removes the launch screen so that back does not return to it.
            finish();
        }
    }
    
    

	LoadingDialog loadingDialog = null;
    void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismissDialog();
		// Clearing the reference lets the next showLoading create a new dialog.
		loadingDialog = null;
	}

    void showLoading(int autoOff) {
				
		// While a dialog is showing, further calls do nothing, and no second dismiss is posted.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.showDialog();/* show dialog */
			
			if (autoOff > 0) {
				handler.postDelayed(this.dismissRunnable, autoOff);
			}
		}
	}

    
    /**
     * Interstitial
     */
    private Handler handler = new Handler();
    
    void loadInterstitial() {
        // A new ad object is made for each load and kept in interstitialAd, where showInterstitial
        // and onStop find it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.admob_id_in));

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                String message = String.format("onAdFailedToLoad (%s)", describeError(errorCode));
                // A failed load goes straight to the menu, since the ad path has no skip timer to
                // fall back on.
                openMainMenu();
            }

            @Override
            public void onAdClosed() {
                // Proceed to open main menu
                openMainMenu();
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad is shown right away if the checks in showInterstitial still pass.
                showInterstitial();
            }
        });

        // If building or sending the request throws, the screen falls back to opening the menu.
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(this.getString(R.string.test_device))
                    .build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
            openMainMenu();
        }

    }

    /**
     * Maps the ad library's error codes to short text; any other code gives an empty string.
     */
    private String describeError(int errorCode) {
        String s;
        switch( errorCode ) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                s = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                s = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                s = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                s = "No fill";
                break;
            default:s="";
        }
        return s;
    }
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A launch carrying a url extra is passed on to MainActivity with the same extras.
		// finish() does not end onCreate, so the layout and fields below are still set.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			if(bundle.containsKey("url")) {
				String url = bundle.getString("url");
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);

				bundle.putString("url",url);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
		
		this.setContentView(R.layout.index);
		
		context = this;
		
		self = this;
		
		// Both flags start false; onStart decides showAds again on each start.
		showAds = false;
		
		finished = false;
		
		this.requestPermission(
				android.Manifest.permission.ACCESS_FINE_LOCATION, 0
				);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Math.random() lies in [0, 1), so 1 plus 100 times it truncates to an integer from 1 to
		// 100.
		int random = (int)(1 + Math.random() * 100);
		if(MainMenu.deviceModel != null && !"".equals(MainMenu.deviceModel)
				&& (MainMenu.deviceModel.equals("Xperia Z") 
						|| MainMenu.deviceModel.equals("Xperia ZL")
						)
				) {
			Toast.makeText(this, "略過首頁", Toast.LENGTH_SHORT).show();
			// Force to skip index advertisement
			random = 100;
		}
		
		// Example: a draw of 25 loads an ad after 1.5 seconds. A draw of 80 checks for updates and
		// opens the menu after 5 seconds unless something opens it sooner.
		if(random <= nAds) {
			// show ads
			showAds = true;
			handler.postDelayed(loadAdRunnable, 1500);
		}
		else {
			new BackgroundTask(this.context).checkForUpdate(self, 1);
			showAds = false;
			handler.postDelayed(skipRunnable, 5000);
		}
		
				
		config = new MainMenu();
		config.initAppInfo(context);
		
		// finished is cleared again on every start, so timers posted on this start can still open
		// the menu.
		finished = false;
		MainMenu.currentScreen = "index"; // used to know current index activity status
		MainMenu.quitRequested = false;
		
		Button btnGo = (Button) this.findViewById(R.id.btn_go);
		btnGo.setBackgroundResource(R.drawable.index);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting finished lets the button open the menu while finished is held, as after a
				// cancelled update dialog, but not once the menu has been opened.
				if (!isFinishing()) finished = false;
				openMainMenu();
			}
		});
	}
	
	@Override
    protected void onStop(){
       // Dropping the ad here makes showInterstitial refuse an ad whose load completes after the
       // screen stops.
       interstitialAd = null;
       super.onStop();
    }

	@Override
	protected void onDestroy() {
		// A screen left before its timers fire opens nothing.
		handler.removeCallbacks(loadAdRunnable);
		handler.removeCallbacks(skipRunnable);
		super.onDestroy();
	}
	
	
}
