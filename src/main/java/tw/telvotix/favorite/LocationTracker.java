package tw.telvotix.favorite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Tracks the device location through the network and GPS providers and
 * stores the best fix in MainMenu. Shows a message when a provider is
 * disabled.
 */
public class LocationTracker {
  /**
   * One instance is registered per provider. Both instances share updateCount, so the threshold
   * counts fixes from the two providers together.
   */
  class LocationCallback implements LocationListener {
    LocationCallback() {
    }

    @Override
    public void onLocationChanged(Location location) {
      if (location != null) {
        // Fixes are stored per provider before the best-fix comparison runs.
        if (location.getProvider().equals("gps")) {
          MainMenu.gpsLocation = location;
        } else {
          MainMenu.networkLocation = location;
        }

        updateCount++;
        updateLocation(location);

        // With a threshold of 2, updates for both providers stop after any two fixes; the count
        // then resets for a later startTracking.
        if (updateCount >= updateThreshold) {
          removeUpdates();
          updateCount = 0;
        }
      } else {
        StringBuffer sb = new StringBuffer().append(context.getString(R.string.
            location_err));
        Toast.makeText(context, sb, Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      String message = context.getString(R.string.location_err);

      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
  }

  /**
   * Adds updated location to MainMenu class. If location is not null
   * it is set to last known location if there is no last known otherwise
   * location is passed to isBetterLocation method to see if it needs to
   * update last known location.
   * @param location Location object.
   */
  private void updateLocation(Location location) {
    if (location != null) {
      // The first non-null fix is always accepted, with no quality check.
      if (lastLocation == null) {
        lastLocation = location;

        MainMenu.locationMethod = location.getProvider();
        MainMenu.longitude = Double.toString(lastLocation.getLongitude());
        MainMenu.latitude = Double.toString(lastLocation.getLatitude());
        MainMenu.lastTimestamp = lastLocation.getTime();
      } else {
        if (isBetterLocation(location, lastLocation)) {
          lastLocation = location;
          MainMenu.locationMethod = location.getProvider();
          MainMenu.longitude = Double.toString(lastLocation.getLongitude());
          MainMenu.latitude = Double.toString(lastLocation.getLatitude());
          MainMenu.lastTimestamp = lastLocation.getTime();
        }
      }
    }
  }

  private boolean stringsEqual(String str1, String str2) {
    return str1 == null ?  str2 == null : str1.equals(str2);
  }

  /** Determines whether one Location reading is better than the current
   * Location fix.
   * @param location  The new Location that you want to evaluate
   * @param currentBestLocation  The current Location fix, to which you want to
   *   compare the new one
   */
  protected boolean isBetterLocation(Location location,
                                     Location currentBestLocation) {
    if (currentBestLocation == null) {
      // A new location is always better than no location
      return true;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    // Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
    boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
    boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
    boolean isNewer = timeDelta > 0;

    // If it's been more than two minutes since the current location, use the
    // new location
    if (isSignificantlyNewer) {
      return true;
      // If the new location is more than two minutes older, reject it
    } else if (isSignificantlyOlder) {
      return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() -
                               currentBestLocation.getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    // A fix more than 200 is rejected unless it is also more accurate or meets another rule.
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = stringsEqual(location.getProvider(),
                                              currentBestLocation.getProvider());

    // Determine location quality using a combination of timeliness and accuracy
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else if (isNewer && !isSignificantlyLessAccurate &&
               isFromSameProvider) {
      return true;
    }
    return false;
  }

  void removeUpdates() {
    try {
      if (networkListener != null) {
        networkManager.removeUpdates(networkListener);
      }

      if (gpsListener != null) {
        gpsManager.removeUpdates(gpsListener);
      }
    } catch (SecurityException se) {
      se.printStackTrace();

      Toast.makeText(context, "未知的GPS關閉錯誤", Toast.LENGTH_SHORT).show();
    }
  }

  public Location lastLocation;

  /**
   * Global context.
   */
  public Context context;

  /** network location manager */
  public LocationManager networkManager;

  /** gps location manager. */
  public LocationManager gpsManager;

  /** network location listener. */
  public LocationCallback networkListener = null;

  /** gps location listener. */
  public LocationCallback gpsListener = null;

  int updateThreshold;

  int updateCount;

  /**
   * Starts network and GPS location updates.
   */
  public void startTracking() {
    updateCount = 0;

    networkManager = (LocationManager) context.getSystemService(Context.
                                                                LOCATION_SERVICE);
    try {
      // A cached fix is fed in first so a location is available before any live update arrives.
      updateLocation(networkManager.
                     getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

      //network location tracking start
      networkListener = new LocationCallback();

      // Updates are requested only if the provider exists and is enabled; minimum time 0 and
      // distance 0 ask for every fix.
      if (networkManager.getAllProviders().
          contains(LocationManager.NETWORK_PROVIDER) &&
          networkManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        networkManager.
            requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                                   networkListener);
      }
    } catch (SecurityException se) {
      se.printStackTrace();
    }

    gpsManager = (LocationManager) context.getSystemService(Context.
                                                            LOCATION_SERVICE);
    try {
      // The last GPS fix is read through networkManager; both managers are the same system
      // service.
      updateLocation(networkManager.
                     getLastKnownLocation(LocationManager.GPS_PROVIDER));

      //gps location tracking start
      gpsListener = new LocationCallback();

      if (gpsManager.getAllProviders().
          contains(LocationManager.GPS_PROVIDER) &&
          gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        gpsManager.
            requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                                   gpsListener);
      }

    } catch (SecurityException se) {
      se.printStackTrace();
    }
  }

  /**
   * LocationTracker constructor.
   */
  public LocationTracker(Context context) {
    this.context = context;

    //remove location updates after two received fixes.
    this.updateThreshold = 2;
  }
}
