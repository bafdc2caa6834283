/*
 * Settings screen with three buttons that go to NaIndex, open a popup of menu options, and delete
 * every row of the search_log table. A popup choice is matched by title against options_menu_name
 * and passed to MainMenu.handleMenuAction as the options_menu_ename entry at the same index.
 * Choosing "quit" sets the shared MainMenu.quitRequested flag and finishes this screen. onResume
 * also finishes it whenever that flag is set.
 */
package tw.telvotix.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

public class preference extends Activity {
	Context context;
	MainMenu config;
	
	/**
	 * Must run after setContentView, since findViewById finds nothing before the layout is set.
	 */
	void bindButtons() {
		Button btnHome = (Button) findViewById(R.id.btn_home);
    	Button btnMore = (Button) findViewById(R.id.btn_more);
    	Button btnDelSearchLog = (Button) findViewById(R.id.btn_del_search_log);
    	
    	btnHome.setOnClickListener(
    		new View.OnClickListener() {
    			public void onClick(View v) {
    				Intent i = new Intent();
					i.setClass(context, NaIndex.class);
					startActivity(i);
    			}    			
    		}
    	);
    	
    	btnMore.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					open_menu(v);
				}    			
			}
		);
    	
    	btnDelSearchLog.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					SearchLogDbHelper hp = new SearchLogDbHelper(context);
					// The database is closed in finally, whether or not the delete throws.
					SQLiteDatabase db = hp.getReadableDatabase();
					try {
						String sql = "delete from search_log";
						db.execSQL(sql);
						// The toast is shown only when the delete did not throw.
						Toast.makeText(context, "搜尋記錄已刪除!", Toast.LENGTH_SHORT ).show();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}				
				}    			
			}
		);    	    	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);
		context = this;
		config = new MainMenu();
		bindButtons();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes this screen when the quit flag was set elsewhere.
		if (MainMenu.quitRequested) finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
    public void open_menu(View view) {
    	
        PopupMenu popup = new PopupMenu(context, view);
 
        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
 
        // Setup menu item selection
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	
            	// The two arrays are paired by index, so options_menu_ename must be at least as
            	// long as options_menu_name and list its entries in the same order.
            	String[] emenu = getResources().getStringArray(R.array.options_menu_ename);
				String[] menu = getResources().getStringArray(R.array.options_menu_name);
				for (int i=0;i<menu.length;i++) {
		            // A title that matches no entry does nothing, yet the listener still returns
		            // true, marking the click as handled.
		            if (item.toString().equals(menu[i])) {		            	
		            	config.handleMenuAction(context,emenu[i]);
		            	// handleMenuAction runs before this check, so the quit action is passed on
		            	// before the screen finishes.
		            	if (emenu[i].equals("quit")) {
		            		MainMenu.quitRequested = true;
		            		finish();
		            	}
		            }
				}            	
            	return true;
            }
        });
        popup.show();
    }
}
