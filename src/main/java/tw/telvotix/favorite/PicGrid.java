/*
 * Shows up to maxItems pictures from a remote list in a three-column GridView inside a given
 * LinearLayout. setupGrid starts a worker thread that downloads and parses the list; its message
 * makes the handler bind the grid. After that the handler and the worker alternate: each worker
 * run tries one missing bitmap, and each message refreshes the adapter and starts another run
 * until allLoaded is set. The worker and the UI share picUrls, links, subjects and bitmapArray,
 * all indexed by grid position. Tapping a cell opens MainActivity with that item's url.
 */
package tw.telvotix.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PicGrid {
	Context context;
	NetUtil net;
	MainMenu settings;
	Bitmap placeholder;
	List<Bitmap> bitmaps;
	Bitmap[] bitmapArray;
	List<String> picUrls;
	List<String> links;
	List<String> subjects;
	boolean allLoaded;
	int tick,maxItems;
	GridAdapter gridAdapter;
	GridView gridView;
	LinearLayout container;
	double ratio;
	
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs PicGrid,
     * which must be the main thread for the UI calls made in handleMessage.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
    	@Override public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// what 1 arrives once, after the list loads; what 2 arrives after each bitmap attempt
    		// and chains the next download until allLoaded is true.
    		switch(msg.what) {
    			case 1:
    				bindGrid();
    				LoadTask task1 = new LoadTask();
        			task1.startTask(2);	//開始下載
    				break;
    			case 2:
    				gridAdapter.notifyDataSetChanged();
					if (!allLoaded) {
						LoadTask task2 = new LoadTask();
						task2.startTask(2);	//開始下載
					}
    				break;
    		}
    	}
    };
    
    /**
     * Used here only as a Runnable on its own Thread, reporting back through handler; the mode
     * field picks the list download (1) or one bitmap download (2).
     */
    public class LoadTask extends Activity implements Runnable {
		int mode;		
		
		public void startTask(int m) {
			mode = m;
			Thread thread = new Thread(this);
			thread.start();
		}
	
		@Override
		public void run() {
			// what stays 0 for any mode other than 1 or 2, and the handler has no case for 0.
			Message message=new Message();
			message.what=0;
			Bundle b = new Bundle();
			
			switch(mode) {
				case 1: 
					String url = context.getResources().getString(R.string.r_url)+"&p=new_pic";
					String json_str = net.downloadText(url);
					message.what = 1;
					b.putString("json_str", json_str);
        			message.setData(b);
        			// loadBooks runs on the worker thread and fills the shared lists before the
        			// message is sent, so bindGrid sees them.
        			loadBooks(json_str);
					break;
				case 2: 
					message.what = 2;
					loadNextBitmap();
					break;
			}
			handler.sendMessage(message);
		}
	}
	
	class ViewHolder {
		TextView title;
		ImageView image;
	}
    
    public class GridAdapter extends BaseAdapter {
    	LayoutInflater inflater;
    	ViewHolder holder;
    	String subjectText;
      
      	/**
      	 * Also reassigns the outer context and decodes the launcher icon as the placeholder for
      	 * empty cells.
      	 */
      	public GridAdapter(Context c) {
      		context = c;
      		inflater = LayoutInflater.from(context);
      		placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
      	}
      
      	public int getCount() {
      		int result = 0;
        	try {
        		// bitmapArray is null until a list parses, and the catch turns the resulting
        		// exception into a count of 0.
        		result = bitmapArray.length;
        	} catch (Exception e) {
        		
        	}
        	return result;
    	}
      
      	public Object getItem(int position) {
        	return position;
      	}
      
      	public long getItemId(int position) {
        	return position;
      	}
     
      	public View getView(int position, View convertView, ViewGroup parent) {
      		if (convertView == null) {
      			convertView = inflater.inflate(R.layout.grid_cell, null);
      			holder = new ViewHolder();
      			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
      			holder.title = (TextView) convertView.findViewById(R.id.txt_subject);
      			convertView.setTag(holder);
      		} else {
      			holder = (ViewHolder) convertView.getTag();
      		}
      		try {
	      		// A slot that is still null shows the placeholder, as does any index error caught
	      		// below.
	      		if (bitmapArray[position]!=null) holder.image.setImageBitmap(bitmapArray[position]);
	      		else holder.image.setImageBitmap(placeholder);
      		} catch (Exception e) {
      			e.printStackTrace();
      			holder.image.setImageBitmap(placeholder);
      		}
      		// Titles longer than 7 characters are cut to their first 7; for example, a
      		// 10-character subject shows characters 0 to 6.
      		if (subjects.get(position).length() > 7) 
      			subjectText = subjects.get(position).substring(0, 7);
      		else 
      			subjectText = subjects.get(position);
      		holder.title.setText(subjectText);
      		return convertView;
      	}
    }
	
    public PicGrid(Context ctx) {
    	maxItems = 6;
    	ratio = 2.0;
    	context = ctx;
    	settings = new MainMenu();
    	net = new NetUtil();
    	allLoaded = false;
    	tick = 0;
    }
    
    /**
     * Downloads at most one bitmap per call, into the first null slot, and sets allLoaded once a
     * pass finds every slot filled or after more than 30 calls. With 6 slots that all download,
     * calls 1 to 6 fill them and call 7 sets allLoaded.
     */
    void loadNextBitmap() {
    	tick = tick + 1;
    	if (bitmapArray==null) {
    		allLoaded = true;
    		return;
    	}
    	int f_count = 0;
    	for (int i = 0; i < bitmapArray.length; i++) {
    		if (bitmapArray[i]==null) {
    			// A failed download stores null, so the same slot is tried again on the next call.
    			Bitmap bitmap = net.downloadBitmap(picUrls.get(i));
    			bitmapArray[i] = bitmap;
    			break;
    		} else {
    			f_count = f_count + 1;
    		}
    	}
    	if (f_count >= bitmapArray.length) allLoaded = true;
    	// If nothing ever downloads, calls 1 to 30 keep retrying slot 0 and call 31 ends the chain
    	// and resets tick to 0.
    	if (tick > 30) {
    		allLoaded = true;
    		tick=0;
    	}    	
    }
    
    /**
     * Returns the grid at once; it stays empty and detached until the list thread finishes and
     * bindGrid adds it to ll.
     */
    GridView setupGrid(LinearLayout ll) {
    	gridView = new GridView(context);
    	container = ll;
    	
    	gridView.setNumColumns(3);
    	gridView.setVerticalSpacing(3);  // 設定列間格
    	gridView.setHorizontalSpacing(3);	// 設定欄間格
    	
    	LoadTask task1 = new LoadTask();
    	task1.startTask(1);	//開始下載書籍列表
    	return gridView;
    }
    
    void bindGrid() {
    	container.removeAllViews();	//不加會有二個grid!
		gridAdapter = new GridAdapter(context);
    	gridView.setAdapter(gridAdapter);
    	gridView.refreshDrawableState();
    	
		gridView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {		
				@Override
				public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
					String url = links.get(position);
					Intent i = new Intent();
					i.setClass(context, MainActivity.class);
					Bundle b = new Bundle();
					b.putString("url", url);
					i.putExtras(b);
					context.startActivity(i);
				}						
			}
		);
		double h,w;
		// Height is the new_pic_h dimension times ratio, and width is 90% of MainMenu.shortSide;
		// for example, a 100-pixel dimension gives a grid 200 pixels tall.
		h = context.getResources().getDimension(R.dimen.new_pic_h);
		container.addView(gridView);
		// Layout params are read after addView, because that is where the grid receives them from
		// the container.
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		w = MainMenu.shortSide;
		params.width = (int)(w * 0.9);
		params.height = (int)(h * ratio);
		gridView.setLayoutParams(params);
    }
    
    /**
     * Replaces all four lists, so a reload starts from empty rather than extending the old ones.
     */
    void loadBooks(String json_str) {
		bitmaps = new ArrayList<Bitmap>();
		picUrls = new ArrayList<String>();
		links = new ArrayList<String>();
		subjects = new ArrayList<String>();
		BookParser parser = new BookParser();
		ResultArrays rs = parser.parseBookSubjects(json_str);
		// On a parse failure bitmapArray keeps its previous value, which is null on the first
		// load, so the grid then shows no cells.
		if (rs.initialized) {
			// One slot per parsed item, at most maxItems; each slot shows the placeholder until its
			// picture is downloaded.
			bitmapArray = new Bitmap[Math.min(rs.pics.length, maxItems)];
			int counter = 0;
			for (int i = 0; i < rs.pics.length; i++) {
				// counter keeps counting past maxItems, but only the first maxItems items fill the
				// lists; an 8-item list fills 6 slots.
				if (counter < maxItems) {
					picUrls.add(rs.pics[i]);
					links.add(rs.urls[i]);
					subjects.add(rs.subjects[i]);
					bitmaps.add(null);
					bitmapArray[counter] = null;
				}
				counter++;
			}
		}
    }
}
