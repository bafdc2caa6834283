/*
 * Holder for one list row: text fields and its image.
 */
package tw.telvotix.favorite;

import android.graphics.Bitmap;

public class ListItem {
				
		public String title;
		public String url;
		public String date;
		public String summary;
		
		public Bitmap image;
}
