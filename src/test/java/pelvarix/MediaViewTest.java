/*
 * Tests how PelvarixMediaView gets a native ad's cover image: from the disk cache when the url is
 * stored there, and otherwise by downloading it and saving it into the cache. The download case
 * serves a PNG from a local HttpServer and pumps the looper until the image view fills.
 */
package pelvarix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.pelvarix.ads.PelvarixMediaView;
import com.pelvarix.ads.PelvarixNativeAd;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {
    private Activity activity;
    private PelvarixDiskLruCache cache;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tests depend on the media view reading the cache stored under this same name.
        cache = new PelvarixDiskLruCache(activity, "pelvarix_native_image_cache", 30000000);
    }

    private ImageView show(String url) {
        PelvarixMediaView view = new PelvarixMediaView(activity);
        view.setNativedAd(new PelvarixNativeAd(url));
        return (ImageView) view.getChildAt(0);
    }

    @Test
    public void cachedCoverImageIsShown() {
        String url = "https://ads.example/cover.png";
        assertTrue(cache.save(url, new ByteArrayInputStream(LibTestSupport.png())));
        // Asserted with no idling, so a cached image is set during setNativedAd.
        assertNotNull(show(url).getDrawable());
    }

    @Test
    public void missingCoverImageIsDownloadedIntoTheCacheAndShown() throws Exception {
        byte[] png = LibTestSupport.png();
        // Port 0 lets the system choose a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            // Establishes that the url is not cached before the view asks for it.
            assertNull(cache.getImageUri(url));
            ImageView image = show(url);
            // The image arrives after show returns, so the looper is pumped until the drawable
            // appears or 5 s pass.
            LibTestSupport.idleUntil(() -> image.getDrawable() != null);
            assertNotNull(cache.getImageUri(url));
        } finally {
            server.stop(0);
        }
    }
}
