/*
 * Robolectric tests of the page that MainActivity's web view loads and of its buttons. The start
 * URL comes from a "url" extra, a VIEW intent's data, or a "pType" of search, near or voice.
 * Search, near and voice load the search page S with parameters appended. Once a location is in
 * the static MainMenu fields, those URLs carry y, x and load_xy=1 ahead of the other parameters.
 * Links to the app's own site stay in the view; store and tel: links go to other apps.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * The search page that search, near, refresh and voice results load, with their query
     * appended.
     */
    static final String S = "https://guide.example/s.php";

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    static MainActivity start(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /**
     * Pairs alternate key, value, so callers must pass an even count; an odd one makes kv[j + 1]
     * throw ArrayIndexOutOfBoundsException.
     */
    static Intent extras(String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int j = 0; j < kv.length; j += 2) i.putExtra(kv[j], kv[j + 1]);
        return i;
    }

    /**
     * The shadow gives the last URL passed to loadUrl, so link clicks the view handles itself do
     * not change it.
     */
    static String url(MainActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    @Test
    public void loadsWhatItIsStartedWith() {
        // With no extras the home page loads.
        assertEquals("https://tripnotes.example/index.php", url(start(extras())));
        assertEquals("https://tripnote.example/a.php", url(start(extras("url", "https://tripnote.example/a.php"))));
        assertEquals("https://tripnote.example/b.php",
                url(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tripnote.example/b.php")))));
        // The keyword is sent percent-encoded as UTF-8 in k.
        assertEquals(S + "?k=%E5%92%96%E5%95%A1", url(start(extras("pType", "search", "k", "咖啡"))));
        MainActivity near = start(extras("pType", "near"));
        // Before any location is saved, near loads the bare search URL.
        assertEquals(S, url(near));
        // a saved location is restored on resume; the near button then searches around it
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("x", "121.5").putString("y", "25.0").commit();
        MainActivity a = start(extras());
        // Restored location lands in the static MainMenu fields, which later activities and the
        // refresh button read.
        assertEquals("121.5", MainMenu.longitude);
        a.findViewById(R.id.btn_near).performClick();
        // The near button starts a new MainActivity, so its URL is checked there, not on a.
        MainActivity n = AppTestSupport.follow(a, MainActivity.class);
        assertEquals(S + "?y=25.0&x=121.5&load_xy=1&tp=scenic", url(n));
        // With a location known, a keyword search carries it too, with y, x and load_xy=1 before
        // k.
        assertEquals(S + "?y=25.0&x=121.5&load_xy=1&k=%E5%92%96%E5%95%A1", url(start(extras("pType", "search", "k", "咖啡"))));
    }

    @Test
    public void buttonsAndLinks() {
        MainActivity a = start(extras("url", "https://tripnote.example/a.php"));
        WebViewClient c = shadowOf(a.webView).getWebViewClient();
        // Returning false means the web view loads the link itself, so no activity starts.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, "https://tripnote.example/c.php"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // A store link and a tel: link are handed out as ACTION_VIEW intents that carry the URL
        // unchanged.
        for (String out : new String[] {"https://play.google.com/store/apps", "tel:0212345678"}) {
            assertTrue(c.shouldOverrideUrlLoading(a.webView, out));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(out, i.getDataString());
        }
        // The website button opens the page this activity was started with, outside the app.
        a.findViewById(R.id.btn_website).performClick();
        assertEquals("https://tripnote.example/a.php", shadowOf(a).getNextStartedActivity().getDataString());

        View box = a.findViewById(R.id.top_search);
        AppTestSupport.readable(a.findViewById(R.id.top_btn_search));
        a.findViewById(R.id.top_btn_search).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        // Before the second click, the activity's current focus is set to what holds focus in the
        // window; the click then hides the box again.
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        a.findViewById(R.id.top_btn_search).performClick();
        assertEquals(View.GONE, box.getVisibility());

        MainActivity near = start(extras("pType", "near"));
        // Refresh reads the static location when clicked and reloads the near search in this same
        // activity.
        MainMenu.longitude = "121.5";
        MainMenu.latitude = "25.0";
        near.findViewById(R.id.btn_refresh).performClick();
        assertEquals(S + "?y=25.0&x=121.5&load_xy=1&tp=scenic", url(near));
    }

    @Test
    public void voiceResultLoadsChosenKeyword() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "voice.app";
        ri.activityInfo.name = "voice.app.Recognizer";
        // Registers a recognizer, so a voice start finds an activity to launch for speech input.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
        MainActivity a = start(extras("pType", "voice"));
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // -1 is Activity.RESULT_OK; both heard phrases come back in EXTRA_RESULTS.
        shadowOf(a).receiveResult(asked, -1, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("美食", "咖啡"))));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The app asks which phrase to use; item 1 is the second phrase, which this same activity
        // then searches.
        shadowOf(d).clickOnItem(1);
        assertEquals(S + "?k=%E5%92%96%E5%95%A1", url(a));
    }
}
