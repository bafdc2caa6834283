/*
 * Serializable holder for one splash ad's settings; MetaDataCache writes it to disk and reads it
 * back. Defaults: an empty url, click action "0", no expiry, a close delay of 3 and clicks
 * allowed. The other fields stay null until set.
 */
package pelvarix;

import java.io.Serializable;
import java.util.List;

public class SplashAdData implements Serializable{
	private String url = "";
	private String clickUrl;
	private String clickAction = "0";
	/**
	 * Long.MAX_VALUE serves as the no-expiry value; setExpireTime also substitutes it when given
	 * 0.
	 */
	private Long expireTime = Long.MAX_VALUE;  // default is Long.MAX_VALUE
	private int closeDelay = 3;  // default is 3
	private boolean clickAllowed = true;
	private String impressionUrl;
	private String clickTrackUrl;
	private List<String> trackingUrls;
	

	public String getUrl() {
		return url;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getClickAction() {
		return clickAction;
	}

	public Long getExpireTime() {
		return expireTime;
	}

	public int getCloseDelay() {
		return closeDelay;
	}

	public boolean isClickAllowed() {
		return clickAllowed;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public String getClickTrackUrl() {
		return clickTrackUrl;
	}
	public List<String> getTrackingUrls() {
		return trackingUrls;
	}

	@Override
	public String toString() {
		// trackingUrls is left out of this string.
		return "PelvarixSplashAdData@"	+ "[u: " + url 	+ ", clk_u: " + clickUrl + ", clk_a: "+ clickAction + ", ex: " + expireTime
				+ ", cd: " + closeDelay + ", ca: " + clickAllowed + ", Imp_u: " + impressionUrl + ", Clk_u: " +clickTrackUrl+"]";
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setClickAction(String clickAction) {
		this.clickAction = clickAction;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public void setClickTrackUrl(String clickTrackUrl) {
		this.clickTrackUrl = clickTrackUrl;
	}

	public void setExpireTime(Long expireTime) {
		// A zero expiry maps to Long.MAX_VALUE: setExpireTime(0L) leaves getExpireTime() at
		// 9223372036854775807. A null argument throws NullPointerException when it is unboxed for
		// this comparison.
		if (expireTime == 0L){
			this.expireTime = Long.MAX_VALUE;
		} else {			
			this.expireTime = expireTime;
		}
	}

	public void setCloseDelay(int closeDelay) {
		this.closeDelay = closeDelay;
	}

	public void setClickAllowed(boolean clickAllowed) {
		this.clickAllowed = clickAllowed;
	}

	public void setTrackingUrls(List<String> trackingUrls) {
		// The list is kept as given, so later changes the caller makes show through
		// getTrackingUrls. Its class and elements must be serializable for MetaDataCache's write
		// to succeed.
		this.trackingUrls = trackingUrls;
	}

}
