/*
 * Keeps a JSON document of API info in a file under the app's files directory and turns its
 * "bookmarker" array into category strings for a NaIndex screen. refreshApiInfo first shows
 * whatever is cached, then starts an asynchronous POST. A successful response body is written back
 * to the cache file on the main thread, so the new list appears only on a later refresh. The
 * apiInfo field carries the body from the OkHttp callback thread to that main-thread write.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiInfoLoader {
	Context context;
	String apiInfo;

	ApiInfoLoader(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Posts an empty form to the URL in the api_info_url string resource and returns at once; the
	 * outcome arrives later on OkHttp's callback thread.
	 */
	void loadApiInfo() {
		OkHttpClient client = new OkHttpClient();
		Request.Builder requestBuilder = new Request.Builder();
		FormBody.Builder formBuilder = new FormBody.Builder();
		requestBuilder.url(context.getString(R.string.api_info_url));
		requestBuilder.post(formBuilder.build());
		
		client.newCall(requestBuilder.build()).enqueue(new Callback() {
		    @Override
			public void onFailure(Call call, final IOException e) {
		    	// Toasts must be shown on the main thread, so the failure message is posted
		    	// through a main-looper Handler.
		    	new Handler(Looper.getMainLooper()).post(new Runnable() {
	                @Override
	                public void run() {
	                	Toast.makeText(context, "網路讀取失敗!", Toast.LENGTH_SHORT).show();
	                }
	            });
		    	e.printStackTrace();
		    }

		    @Override
			public void onResponse(Call call, Response response) throws IOException {
		    	// A non-2xx status closes the response and is thrown back into OkHttp; it never
		    	// reaches saveApiInfo, so the cached file stays as it was.
		    	if (!response.isSuccessful()) {
		    		response.close();
		    		throw new IOException("Unexpected code " + response);
		    	}		      
		      	Headers responseHeaders = response.headers();
		      	// Prints every response header to standard output, one "name: value" line each.
		      	for (int i = 0; i < responseHeaders.size(); i++) {
		        	System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
		      	}
		      	// string() reads the whole body into memory and consumes it, so it can be read
		      	// only once.
		      	apiInfo = response.body().string();
		      	
		      	//在新執行緒（的迴圈中）更新UI用:
		      	new Handler(Looper.getMainLooper()).post(new Runnable() {
	                @Override
	                public void run() {
	                	saveApiInfo(apiInfo);
	                }
	            });
		    }
		});		
	}
	
	void saveApiInfo(String api_info) {
		// A null or empty body leaves the existing cache file untouched.
		if (api_info == null) return;
		if ("".equals(api_info)) return;
		NetUtil net = new NetUtil();
    	String fn = context.getFilesDir().getAbsolutePath()+"/api_info.json";
    	// append is false, so the file is overwritten rather than extended.
    	net.writeFile(api_info, fn, false);
	}
	
	void refreshApiInfo(NaIndex naIndex) {
		//顯示現有的API資訊
		loadCachedInfo(naIndex);
		//取得網路上的API資訊
		loadApiInfo();
	}

	/**
	 * With no cache file, setupTpButtons receives null, the same as when parseBookmarks gets null
	 * input.
	 */
	void loadCachedInfo(NaIndex naIndex) {
		String fn,api_info;
		NetUtil net = new NetUtil();
		fn = context.getFilesDir().getAbsolutePath()+"/api_info.json";
		if (net.fileExists(fn)) {
			api_info = net.readFile(fn);
			parseBookmarks(naIndex,api_info);
		} else {
			parseBookmarks(naIndex,null);
		}
	}
	
	void parseBookmarks(NaIndex naIndex,String api_info) {
		String[] categories = null;
		if (api_info == null) {
			naIndex.setupTpButtons(null);
			return;
		}
		// On a JSON error categories stays null, so setupTpButtons gets null rather than a partly
		// filled array; parsed is published only after every element is read.
		try {
			JSONObject jsonObj = new JSONObject(api_info);
			JSONArray bookmarker = jsonObj.getJSONArray("bookmarker");   // 取得bookmarker陣列;
			String[] parsed = new String[bookmarker.length()];
            for (int i = 0; i < bookmarker.length(); i++) {
            	parsed[i] = bookmarker.getString(i);
            }
            categories = parsed;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		naIndex.setupTpButtons(categories);
	}
}
