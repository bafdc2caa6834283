/*
 * Shows a list of ListItem entries, with one favorite_list_item row per entry: its bitmap goes in
 * the image view, its title in the name view and its url in the comment view.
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

public class FavoriteAdapter extends ArrayAdapter<ListItem> {

	  private LayoutInflater inflater;

	  public FavoriteAdapter(Context context, int textViewResourceId,
	      List<ListItem> objects) {
	    super(context, textViewResourceId, objects);
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
	    ListItem r = getItem(position);
	    
	    // A new row is inflated on every call, so any recycled convertView passed in is replaced
	    // and never reused.
	    convertView = inflater.inflate(R.layout.favorite_list_item, null);

	    ImageView image = (ImageView) convertView.findViewById(R.id.image);
	    image.setImageBitmap(r.image);

	    TextView t = (TextView) convertView.findViewById(R.id.name);
	    t.setText(r.title);

	    t = (TextView) convertView.findViewById(R.id.comment);
	    t.setText(r.url);

	    return convertView;
	  }

}
