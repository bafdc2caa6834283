/*
 * Lets web pages drive the app: a page's script calls search, which opens MainActivity with a
 * search request for the keyword.
 */
package tw.telvotix.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

/**
 * The city and town dialogs' pages call search with the chosen place's keyword.
 */
public class JsObject_city {

    Context context;

    JsObject_city(Context ctx) {
        this.context = ctx;
    }

    @JavascriptInterface
    public void search(final String keyword) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);

        Bundle bundle = new Bundle();
        // MainActivity receives the request as the extras "pType" set to "search" and "k" holding
        // the keyword.
        bundle.putString("pType", "search");
        bundle.putString("k", keyword);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
