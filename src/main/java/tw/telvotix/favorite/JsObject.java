/*
 * Exposes methods to JavaScript running in the app's WebView. Page scripts can use them to show
 * alerts and toasts, open navigation, dialer, street view, sharing and map screens, read the
 * cached location, and start searches or save favorites. Most calls build an Intent and start it
 * through the stored Context, while calls that need activity state go through the MainActivity
 * reference. Location comes from static fields on MainMenu, with x meaning longitude and y meaning
 * latitude, so the built URIs put y before x. Search loads are posted through a Handler instead of
 * running on the calling thread.
 */
package tw.telvotix.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 這個類別提供 JavaScript 與 Android 的介接，藉由這個類別可以讓 JavaScript 產生 Android MessageBox 。
 */

public class JsObject {

    final String TAG = JsObject.class.getSimpleName();
    /**
     * Context used to build dialogs and toasts and to start activities.
     */
    Context this_context;
    /**
     * Its siteUrl is read by the webview_load runnable; siteUrl is a static field, so this is the
     * same value start_search writes through MainMenu.siteUrl.
     */
    MainMenu config;
    MainActivity mMainActivity;

    /**
     * Keeps both a Context and the MainActivity, because several calls need the activity's fields
     * and methods (lastQuery, addFavorite, loadNearPage, webView) and startActivityForResult.
     */
    JsObject(Context ctx, MainActivity mAct) { //constructor
        this.this_context = ctx;
        this.config = new MainMenu();
        this.mMainActivity = mAct;
    }

    @JavascriptInterface
    public void callAlert(final String msg) {
        // 建立按鈕事件
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this_context);
        alert_dialog.setMessage(msg);
        alert_dialog.setPositiveButton("確認",
                new DialogInterface.OnClickListener() {
                    // The button only dismisses the dialog, and nothing is reported back to
                    // JavaScript.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // If showing the dialog throws, the same message is shown as a long toast instead.
        try {
            alert_dialog.show();
        } catch (Exception e) {
            // create Toast message
            Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void callGPS() {
        // Only opens the system location settings screen and starts no location updates itself.
        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this_context.startActivity(myIntent);
	}

    @JavascriptInterface
    public void callMaps(final String x, final String y) {
        // Tries a navigation URI with latitude first, so x "121.5" and y "25.0" give
        // google.navigation:q=25.0,121.5; if startActivity throws, the web map fallback below is
        // used.
        try {
            //call google Navigator
            this_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+ y + "," + x)));
        }catch (Exception e) {
            //no google Navigator installed
            String saddr = "";
            Intent gindex = new Intent(Intent.ACTION_VIEW);
            // With both cached coordinates it builds a directions URL from the current position to
            // the target, otherwise a plain query URL that only marks the target.
            if(MainMenu.longitude != null && MainMenu.latitude != null) {
                saddr = "https://maps.google.com/maps?f=d&saddr=" + MainMenu.latitude + "," + MainMenu.longitude + "&daddr=" + y + "," + x + "&hl=tw";
            }else{
                saddr = "https://maps.google.com.tw/?q=" + y + "," + x;
            }
            gindex.setData(Uri.parse(saddr));
            // Pins the Intent to the maps app's activity; if that cannot start, the same URL opens
            // through an unpinned ACTION_VIEW.
            try {
                gindex.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                mMainActivity.startActivityForResult(gindex, 0);
            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(saddr));
                mMainActivity.startActivityForResult(intent, 0);
            }
        }
	}

    @JavascriptInterface
    public void callNear() {
        mMainActivity.loadNearPage();
    }

    @JavascriptInterface
    public void callTel(final String num) {
        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does not place
        // the call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + num));
        this_context.startActivity(intent);
        MainMenu.quitRequested = false;

	}

	@JavascriptInterface
	public void getToast(final String msg) {
        Toast.makeText(this_context, msg, Toast.LENGTH_LONG).show();
	}

    @JavascriptInterface
    public String get_app_ver() {
        return MainMenu.versionName;
    }

    @JavascriptInterface
    public void get_maps(final String c_id) {
        // Every map call opens map_view_v3 and selects what it shows through pType: "c_id" with an
        // id, "near" with x and y, or "point" with x, y, title and url; get_maps_store adds
        // web_type "store" to the c_id case.
        Intent intent = new Intent();
        intent.setClass(this_context, map_view_v3 .class);
        Bundle bundle = new Bundle();
        bundle.putString("pType", "c_id");
        bundle.putString("c_id", c_id);
        intent.putExtras(bundle);
        this_context.startActivity(intent);
    }

    @JavascriptInterface
    public void get_maps_near(final String x, final String y) {
        Intent intent = new Intent();
        intent.setClass(this_context, map_view_v3 .class);
        Bundle bundle = new Bundle();
        bundle.putString("x", x);
        bundle.putString("y", y);
        bundle.putString("pType", "near");
        intent.putExtras(bundle);
        this_context.startActivity(intent);
    }

    @JavascriptInterface
    public void get_maps_store(final String c_id) {
        Intent intent = new Intent();
        intent.setClass(this_context, map_view_v3 .class);
        Bundle bundle = new Bundle();
        bundle.putString("pType", "c_id");
        bundle.putString("web_type", "store");
        bundle.putString("c_id", c_id);
        intent.putExtras(bundle);
        this_context.startActivity(intent);
    }

    @JavascriptInterface
    public void goMaps(final String x, final String y, final String t, final String u) {
        Toast.makeText(this_context, "地圖顯示", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setClass(this_context, map_view_v3 .class);
        Bundle bundle = new Bundle();
        bundle.putString("x", x);
        bundle.putString("y", y);
        bundle.putString("pType", "point");
        bundle.putString("title", t);
        bundle.putString("url", u);
        intent.putExtras(bundle);
        this_context.startActivity(intent);
    }

    @JavascriptInterface
    public void goStreet(final String x, final String y, final String t) {
        // Street view takes latitude then longitude, so y comes before x in cbll.
        String strUri = "google.streetview:cbll=" + y + "," + x;
        Toast.makeText(this_context, t + "街景", Toast.LENGTH_LONG).show();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
        this_context.startActivity(i);
    }

    /**
     * Bound to the Looper of the thread that builds this object. JavaScript interface calls arrive
     * on a separate bridge thread, so start_search posts the WebView load here.
     */
    private Handler handler = new Handler();
    @JavascriptInterface
    public String load_x_str() {
        // Returns longitude only when both coordinates are cached, otherwise an empty string, so
        // scripts never receive null.
        return(MainMenu.latitude != null && MainMenu.longitude != null )? MainMenu.longitude : "";
    }

    @JavascriptInterface
    public String load_y_str() {
        // Same rule as load_x_str, but returns latitude.
        return(MainMenu.latitude != null && MainMenu.longitude != null )? MainMenu.latitude : "";
    }

    @JavascriptInterface
    public void setFavorite(final String query, final String subject, final String picture) {
        //assign value to Activity
        AlertDialog.Builder altDialog = null;
        // Input box shown in the dialog; its text at click time becomes the fourth argument to
        // addFavorite.
        final EditText editText = new EditText(this_context);
        // Arguments are stored on the activity and the Yes handler reads them back from there, so
        // a second call before the click changes what gets saved.
        mMainActivity.lastQuery = query;
        mMainActivity.lastSubject = subject;
        mMainActivity.lastPicture = picture;

        altDialog = new AlertDialog.Builder(this_context);
        altDialog.setTitle("加入收藏");
        altDialog.setMessage(mMainActivity.lastQuery)
                .setPositiveButton("是",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        mMainActivity.addFavorite(mMainActivity.lastQuery, mMainActivity.lastSubject, mMainActivity.lastPicture, editText.getText().toString());
                    }
                })
                .setNegativeButton("否",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        // 沒事
                    }
                });
        altDialog.setView(editText);
        //show
        try {
            // If the dialog cannot be shown, the error is only printed and nothing is saved.
            altDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setFavorite_v2(final String query, final String subject, final String picture, final String member_row_id, final String device_id) {
        //assign value to Activity
        AlertDialog.Builder altDialog = null;
        final EditText editText = new EditText(this_context);
        // Same flow as setFavorite, but Yes calls addFavoriteWithSync and also passes
        // member_row_id and device_id, which are captured directly instead of being stored on the
        // activity.
        mMainActivity.lastQuery = query;
        mMainActivity.lastSubject = subject;
        mMainActivity.lastPicture = picture;
        altDialog = new AlertDialog.Builder(this_context);
        altDialog.setTitle("加入收藏");
        altDialog.setMessage(mMainActivity.lastQuery)
                .setPositiveButton("是",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        mMainActivity.addFavoriteWithSync(mMainActivity.lastQuery, mMainActivity.lastSubject, mMainActivity.lastPicture, editText.getText().toString(), member_row_id, device_id);
                    }
                })
                .setNegativeButton("否",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        // 沒事
                    }
                });
        altDialog.setView(editText);

        //show
        try {
            altDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setShare(final String t, final String u) {
        Toast.makeText(this_context, "開始分享文章", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);//设置分享行为
        // Title and URL are shared as one text line separated by a space.
        intent.putExtra(Intent.EXTRA_TEXT, t+" "+u);//添加分享内容，文本
        intent.setType("text/plain");//设置分享内容的类型
        this_context.startActivity(Intent.createChooser(intent, "分享:"+t));//这里的title目标应用选择框的标题
    }

    @JavascriptInterface
	public void start_gps(int is_reload) {
        mMainActivity.startLoader(is_reload);
	}

    @JavascriptInterface
    public void start_search(String key_string) {
        // A null keyword only shows a prompt toast; an empty string still runs a search.
        if(key_string != null) {
            // Adds y as latitude and x as longitude when both are cached, otherwise leaves them
            // out; Uri.encode escapes the keyword, so "a b" becomes "a%20b".
            MainMenu.siteUrl = (MainMenu.latitude != null && MainMenu.longitude != null )? MainMenu.siteUrl = "https://search.example/s.php?y=" + MainMenu.latitude + "&x=" + MainMenu.longitude + "&load_xy=1&k="+Uri.encode(key_string): "https://search.example/s.php?&load_xy=1&k="+Uri.encode(key_string);
            // Even with zero delay the load runs later on the handler's thread, after this bridge
            // call returns.
            handler.postDelayed(webview_load, 0); //Go search
        }else{
            Toast.makeText(this_context, "請輸入關鍵字", Toast.LENGTH_LONG).show();
        }
    }

    private Runnable webview_load = new Runnable() {

        public void run() {

            // Loads whatever siteUrl holds when the runnable runs, so a newer start_search in
            // between changes the page loaded.
            mMainActivity.webView.loadUrl(config.siteUrl);

        }
    };
}
