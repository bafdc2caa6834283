/*
 * Downloads one image on a background thread and puts it into the map view's infoImage on the
 * handler's thread. loadBitmap stores the URL and target view, sets mode 10 and starts the thread.
 * run() fills the bitmap field and posts a message with what 10, and the handler sets the image
 * only if the download returned non-null.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class BitmapLoader implements Runnable {
	
	Bitmap bitmap = null;
	String imageUrl = null;
	NetUtil bitmapFetcher;
	int mode;
	map_view_v3 mapView;
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			
			switch (message.what) {
			case 10:
				if (bitmap != null) {
					mapView.infoImage.setImageBitmap(bitmap);
				}
				break;
			}
		}
	};
	
	public BitmapLoader(Context context) {
		bitmapFetcher = new NetUtil();
	}
	
	public void loadBitmap(String imageUrl, map_view_v3 mapView) {
		this.mode = 10;
		this.imageUrl = imageUrl;
		
		this.mapView = mapView;
		Thread t = new Thread(this);
        t.start();
	}

	@Override
	public void run() {
		Message message = new Message();
		switch (mode) {
		case 10:
			bitmap = bitmapFetcher.downloadBitmap(imageUrl);
			message.what = 10;
			break;
		}
		resultHandler.sendMessage(message);
	}
}
