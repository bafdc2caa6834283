/*
 * Runs one reverse-geocode or version-check request on a new worker thread and sends the text
 * result back through a Handler. Each public entry point stores its inputs in fields, sets
 * requestType and starts a thread that runs run(). run() puts the result under the key "value" in
 * a Message whose what equals the request type. The handler runs on the thread that created this
 * object, and it either shows the address in the TextView or compares versions and offers an
 * update dialog.
 */
package tw.telvotix.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class BackgroundTask implements Runnable {
	TextView addressView;
	int requestType;
	String latitude;
	String longitude;
	index indexActivity;
	Context con;
	public BackgroundTask(Context context) {
		con = context;
	}
	/**
	 * Hides the view until a result arrives; the handler shows it again only for a non-empty
	 * address. Coordinates are read from MainMenu's static fields when the worker runs, not when
	 * this is called.
	 */
	public void lookupCurrentAddress(TextView addressView) {
		this.addressView = addressView;
		requestType = 10;
		addressView.setVisibility(View.GONE);
		
		Thread t = new Thread(this);
        t.start();
	}
	public void lookupAddress(TextView addressView, String longitude, String latitude) {
		this.addressView = addressView;
		this.latitude = latitude;
		this.longitude = longitude;
		requestType = 15;
		addressView.setVisibility(View.GONE);
		Thread t = new Thread(this);
        t.start();
	}
	/**
	 * The handler acts only on requestType 1 here; any other code matches no case in run() and
	 * sends an empty message with what 0.
	 */
	public void checkForUpdate(index activity, int requestType) {
		indexActivity = activity;
		this.requestType = requestType;
		Thread t = new Thread(this);
        t.start();
	}
	/**
	 * Runs on the worker thread, so no branch touches views; each only fills the Message for
	 * resultHandler.
	 */
	public void run() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		String tmp = "";
		switch (requestType) {
		case 10:
			// look up current address
			FavoriteHelper favoriteHelper = new FavoriteHelper(con);
			tmp = favoriteHelper.reverseGeocode(MainMenu.longitude, MainMenu.latitude);
			message.what = requestType;
			bundle.putString("value", tmp);
			message.setData(bundle);
			break;
		case 15:
			// look up address
			favoriteHelper = new FavoriteHelper(con);
			tmp = favoriteHelper.reverseGeocode(longitude, latitude);
			message.what = requestType;
			bundle.putString("value", tmp);
			message.setData(bundle);
			break;
		case 1:
			String url = con.getString(R.string.r_url) + "&p=get_ver";
			NetUtil net = new NetUtil();
			tmp = net.downloadText(url);
			
			message.what = 1;
			bundle.putString("value", tmp);
			message.setData(bundle);
			break;
		}
		// Sent even when no case matched, so the handler runs once per thread.
		resultHandler.sendMessage(message);
	}
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle data = message.getData();
			
			switch (message.what) {
			case 1:
				ValueHolder vh = new VersionParser().parseVersion(data.getString("value"));
				if (vh.loaded) {
					MainMenu.latestVersion = vh.value;
					// Versions compare as integers with the dots removed: latest "2.1" gives 21
					// and installed "2.0" gives 20, so the dialog appears.
					int newV = Integer.parseInt(MainMenu.latestVersion.replace(".", ""));
					int oldV = Integer.parseInt(MainMenu.versionName.replace(".", ""));
					
					if (newV > oldV) {
						// Set before the dialog; "not now" clears it and opens the main menu,
						// while the update button leaves it set.
						indexActivity.finished = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(con);
						builder.setTitle("更新通知")
						.create();
						builder.setMessage(con.getString(R.string.app_name) + "已有新版本" + vh.value + "\n建議您更新!")
						.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {								
								// Tries the GP_uri resource first and falls back to GP_url if
								// starting that activity throws.
								try {
									Uri uri = Uri.parse(con.getString(R.string.GP_uri));
									Intent i = new Intent(Intent.ACTION_VIEW, uri);
									con.startActivity(i);
								} catch (Exception e){
									Uri uri = Uri.parse(con.getString(R.string.GP_url));
									Intent i = new Intent(Intent.ACTION_VIEW, uri);
									con.startActivity(i);
								}
							}
						}).setNegativeButton("先不更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								indexActivity.finished = false;
								indexActivity.openMainMenu();
							}
						});
						try {
							builder.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				break;
			// Case 10 falls through, so both address requests share this branch.
			case 10:
				// current address
			case 15:
				// look up address
				String tmp = data.getString("value");
				
				if (tmp == null || "".equals(tmp)) {
					Toast.makeText(con, "無法取得地址!", Toast.LENGTH_SHORT).show();
				} else {
					addressView.setVisibility(View.VISIBLE);
					addressView.setText("靠近 "+data.getString("value"));
				}
				break;
			}
		}
	};
}
