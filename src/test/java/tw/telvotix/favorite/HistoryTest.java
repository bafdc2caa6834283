/*
 * Tests that MainActivity records every finished page in the history table together with the
 * current MainMenu longitude and latitude. Revisits are counted on the existing row instead of
 * adding a new one, and the activity sets MainMenu.siteUrl.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Test
    public void finishedPagesAreSavedAndRevisitsCounted() {
        AppTestSupport.reset();
        MainMenu.longitude = "121.5";
        MainMenu.latitude = "25.0";
        Intent it = new Intent().putExtra("url", "https://tripnotes.example/a.php");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        WebView w = a.webView;
        WebViewClient c = shadowOf(w).getWebViewClient();
        // Pages finish in the order a, b, a, a. A first visit stores count 0 and each later finish
        // of the same URL adds one, so a ends at 2 and b at 0. Ordering by _id keeps first-visit
        // order.
        for (String p : new String[] {"a", "b", "a", "a"}) c.onPageFinished(w, "https://tripnotes.example/" + p + ".php");
        assertEquals("https://tripnotes.example/a.php,121.5,25.0,2;https://tripnotes.example/b.php,121.5,25.0,0;",
                SearchTest.rows(new HistoryDbHelper(a), "select url,x,y,count from history order by _id"));
        // a.php is both the start URL and the last finished page.
        assertEquals("https://tripnotes.example/a.php", MainMenu.siteUrl);
    }
}
