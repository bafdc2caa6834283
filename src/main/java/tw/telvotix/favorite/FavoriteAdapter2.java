/*
 * Binds a list of CellItem entries to rows built from favorite_list_item, showing each item's
 * bitmap, name and comment.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FavoriteAdapter2 extends ArrayAdapter<CellItem> {
	private LayoutInflater inflater;

	public FavoriteAdapter2(Context context, int textViewResourceId, List<CellItem> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellItem item = getItem(position);
		// Every call inflates a new row, whatever convertView holds, so no holder or tag state is
		// carried between rows.
		convertView = inflater.inflate(R.layout.favorite_list_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		// A null image leaves the ImageView empty.
		imageView.setImageBitmap(item.image);
		TextView textView1 = (TextView) convertView.findViewById(R.id.name);
		textView1.setText(item.name);
		TextView textView2 = (TextView) convertView.findViewById(R.id.comment);
		textView2.setText(item.comment);
		return convertView;
	}
}
