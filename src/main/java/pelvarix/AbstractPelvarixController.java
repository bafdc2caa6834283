/*
 * Base for ad controllers: it keeps the context, a user-agent string cached in SettingsCache, the
 * URL-type parameters, and the timeout and interval values copied from TimestampProvider. The
 * constructor fills the user agent before it calls SdkInitializer.initialize. Server responses
 * arrive through handleResponse, which passes them on to the subclass's onSuccess or onFailure. A
 * static once-a-day gate, shouldSendAccounts, is shared by every instance in the process.
 */
package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractPelvarixController implements AdController, ResponseCallback{
	protected Context context;
	protected String userAgent;
	protected JSONObject extras = new JSONObject();
	protected boolean ready = false;
	protected long lastRequestTime = -1;
    protected String adType;
    /**
     * Keys are fixed names written by the set...UrlType methods, so calling the same setter again
     * replaces its earlier value.
     */
    protected Map<String, String> urlTypeParams= Collections.synchronizedMap(new HashMap<String, String>());
    protected String responseStatus;

	/**
	 * Static, so one timestamp is shared by all controllers; 0 means the gate has not been passed
	 * yet.
	 */
	private static long lastSendTimestamp ;
    protected long timeout;
    protected long interval;
    /**
     * The first call always returns true and records the time. Later calls return true only when
     * strictly more than one day has passed, and then they move the timestamp forward. For
     * example, a last send at t=0 with now at t=86400000 gives false, and one millisecond later
     * gives true.
     */
    protected static boolean shouldSendAccounts(){
            if(lastSendTimestamp == 0){
                    lastSendTimestamp =  System.currentTimeMillis();
                    return true;
            }
            long currentTimestamp = System.currentTimeMillis();
            Logger.w(AbstractPelvarixController.class.getSimpleName(), "accs info: sendAccountsToServerTimestamp:"+lastSendTimestamp+" current:"+currentTimestamp);
            if((currentTimestamp - lastSendTimestamp) > DateUtils.DAY_IN_MILLIS){
                    lastSendTimestamp = currentTimestamp;
                    return true;
            }
            return false;
    }
	public AbstractPelvarixController(Context context) {
		this.context = context;
		this.initUserAgent();
		SdkInitializer.initialize(context);
	}

	/**
	 * The WebView-derived string is stored under "user-agent", so later controllers reuse the
	 * cached value instead of building a new WebView.
	 */
	private void initUserAgent(){
		if(SettingsCache.getInstance().get("user-agent")==null){
    		this.userAgent = new WebView(context).getSettings().getUserAgentString()+"(Mobile; pelvarix-sdk-a-v4.7.2)";
    		SettingsCache.getInstance().put("user-agent", this.userAgent);
    	}else{
    		this.userAgent = (String)SettingsCache.getInstance().get("user-agent");
    	}
	}

	/**
	 * Returns null when the controller was built with a non-Activity context, such as an
	 * application context.
	 */
	@Override
	public Activity getActivity() {
		if (context instanceof Activity)
			return (Activity)context;
		Logger.w(AbstractPelvarixController.class.getSimpleName(), "Call getActivity() return null");
		return null;
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cmgr.getActiveNetworkInfo();
	       //getActiveNetworkInfo() may return null
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Until this runs, getTimeout and getInterval return 0.
	 */
	protected void loadTimestamps(){
		TimestampProvider provider = TimestampProvider.getInstance();
		timeout = provider.getTimeout();
		interval = provider.getInterval();
	}

	@Override
	public void setClickUrlType(String type) {
		urlTypeParams.put("url_type_click", type);
	}

	@Override
	public void setImpressionUrlType(String type) {
		urlTypeParams.put("url_type_impression", type);
	}

	/**
	 * The type is matched case-sensitively against "Success" and "Fail"; any other value is
	 * ignored, and a null type throws NullPointerException. The result is always null.
	 */
	@Override
	public Object handleResponse(String type, Object obj) {
		Logger.d(AbstractPelvarixController.class.getSimpleName(), "vpon api server response, current timestamp: "+System.currentTimeMillis()+" milliseconds.");
		if(type.equals("Success")){
			this.onSuccess(obj);
		}else if(type.equals("Fail")){
			this.onFailure(obj);
		}
		return null;
	}

	protected  long getTimeout(){
		return timeout;
	}

	protected  long getInterval(){
		return interval;
	}
	protected abstract void onSuccess(Object obj);

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	protected abstract void onFailure(Object obj);

    @Override
    public void setLocationUrlType(String type) {
        urlTypeParams.put("url_type_adLocation", type);
    }

    public void setAdType(String adType)
    {
        this.adType = adType;
    }
}
