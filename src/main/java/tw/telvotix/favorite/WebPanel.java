/*
 * Builds a layout with a progress bar and a WebView that loads a given URL. createLayout stores
 * the new WebView in the webView field and calls setupWebView before loading, because setupWebView
 * works on that field. setupWebView enables JavaScript and zoom and reports load errors with a
 * toast and a reused dialog. It also decides for each link whether to stay in the WebView or pass
 * the URL to another app, and tags the user agent with the app version.
 */
package tw.telvotix.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class WebPanel {

    Context context;
    WebView webView;

    public WebPanel(Context context) {
        this.context = context;
    }

    RelativeLayout createLayout(String url) {
        RelativeLayout layout = new RelativeLayout(context);

        ProgressBar progress = new ProgressBar(context);
        webView = new WebView(context);

        // Settings, client and user agent are applied before loadUrl so that the first page load
        // already uses them.
        setupWebView();
        webView.loadUrl(url);

        // Children are added in this order, so the WebView is drawn above the progress bar
        // wherever they overlap.
        layout.addView(progress);
        layout.addView(webView);

        return layout;
    }

    void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open new windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);
        // One dialog is made per setupWebView call and reused for every error, so a later error
        // overwrites the title and message of the same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any exception while showing the toast or dialog is swallowed, so the error
                // callback does not throw. The dialog shows the failing URL, the error text and a
                // prompt to check the network settings.
                try {
                    Toast.makeText(context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    dialog.setTitle("連線錯誤");
                    dialog.setMessage(failingUrl + "\n" + description + "\n請檢查上網設定是否正常");
                    dialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                } catch (Exception e) {

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links outside .telvotix.tw, and Play links even on it, go to an external app
                // unless a host below keeps them in the WebView.
                boolean shouldOpenNewActivity = false;
                // Example: a URL on the own domain that lacks the Play host gives false and loads
                // in the WebView. Any other URL gives true unless one of the host checks below
                // resets it to false.
                shouldOpenNewActivity = !url.contains(".telvotix.tw") || url.contains("play.google.com");
                if (url.contains(".123blog.tw"))
                    shouldOpenNewActivity = false;
                if (url.contains("www.google.com"))
                    shouldOpenNewActivity = false;
                if (url.contains(".facebook.com"))
                    shouldOpenNewActivity = false;
                if (url.contains("tw.travel.yahoo.com"))
                    shouldOpenNewActivity = false;
                if (url.contains("tw.search.yahoo.com"))
                    shouldOpenNewActivity = false;
                if (url.contains("tw.m.yahoo.com"))
                    shouldOpenNewActivity = false;

                // Returning true stops the WebView from loading the URL itself; false lets it load
                // in place.
                if (shouldOpenNewActivity) {
                    if (url.contains("maps.google.com")) {
                        // The WebView steps back in its history before the URL is handed to
                        // another app.
                        webView.goBack();
                        // open by google map app
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            // First tries the map app's activity, named by package and class. If
                            // starting it throws, the catch sends a plain ACTION_VIEW so the
                            // system picks a handler.
                            intent.setClassName("com.google.android.apps.maps",
                                    "com.google.android.maps.MapsActivity");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            context.startActivity(intent);
                        }

                    } else {

                        webView.goBack();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
                return shouldOpenNewActivity;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        }); // end webView.setWebViewClient
        // The app name and version are appended to the default user agent, e.g. "... telvotix/1.2
        // AndroidApp".
        String userAgent = webView.getSettings().getUserAgentString() + " telvotix/"
                + MainMenu.versionName + " AndroidApp";
        // versionName is read when setupWebView runs, so it must already be set by then, or the
        // text null appears in the agent.
        webView.getSettings().setUserAgentString(userAgent);
    }

}
