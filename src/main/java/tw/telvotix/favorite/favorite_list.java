/*
 * Shows the saved favorites as a list: loadItems reads every favorite row into items, which both
 * the adapter and the click listener index by position. A tap starts MainActivity with that row's
 * url, the map button starts map_view_v3 in "favorite" mode, and onResume closes the screen once a
 * quit has been requested.
 */
package tw.telvotix.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favorite table, newest first; a tap opens the url, the map button shows them on the map.
 */
public class favorite_list extends Activity {
	Context context;
	/**
	 * Filled once in onCreate; list positions index straight into it, so it must keep its order
	 * while the adapter holds it.
	 */
	List<ListItem> items;

	void loadItems() {
		items = new ArrayList<ListItem>();
		// One decoded launcher icon is shared as the image of every item.
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		AppDbHelper helper = new AppDbHelper(this, MainMenu.favoriteTableName);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows with the same sys_date fall back to the higher _id first.
		Cursor c = db.rawQuery("select * from favorite order by sys_date desc,_id desc", null);
		while (c.moveToNext()) {
			ListItem item = new ListItem();
			item.title = c.getString(c.getColumnIndex("subject"));
			item.url = c.getString(c.getColumnIndex("url"));
			item.image = placeholder;
			items.add(item);
		}
		c.close();
		db.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		context = this;
		// Must run before the adapter is built, since the adapter and the click listener both read
		// items.
		loadItems();

		ListView list = (ListView) findViewById(R.id.favorite_list_view);
		list.setAdapter(new FavoriteAdapter(this, R.layout.favorite_list_item, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", items.get(position).url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		Button btnMap = (Button) findViewById(R.id.btn_map);
		btnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, map_view_v3.class);
				Bundle bundle = new Bundle();
				bundle.putString("pType", "favorite");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The quit action sets MainMenu.quitRequested, so coming back to this screen after it
		// closes the screen instead of showing it.
		if (MainMenu.quitRequested) finish();
	}
}
