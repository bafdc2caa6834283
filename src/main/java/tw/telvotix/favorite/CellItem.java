/*
 * Holds the picture, name and comment that FavoriteAdapter2 shows in a row.
 */
package tw.telvotix.favorite;

import android.graphics.Bitmap;

class CellItem {
	public Bitmap image;
	public String name;
	public String comment;
}
