/*
 * Exercises smaller library parts directly: the splash metadata cache's write, read and delete,
 * the Base64 encoder against java.util's encoders, the advertising id client's main-thread check,
 * and how AbstractPelvarixController routes a response status to onSuccess or onFailure.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void metaDataCacheWritesReadsBackAndDeletes() {
        MetaDataCache cache = new MetaDataCache(activity, "meta", "ad");
        SplashAdData data = new SplashAdData();
        data.setUrl("https://ads.example/a.png");
        data.setClickUrl("https://ads.example/click");
        // The 0 written here comes back from readMetaData as Long.MAX_VALUE, as asserted below.
        data.setExpireTime(0L);
        data.setCloseDelay(5);
        data.setTrackingUrls(List.of("https://ads.example/t"));
        cache.writeMetaData(data);

        assertTrue(cache.exists());
        SplashAdData read = cache.readMetaData();
        assertEquals(data.toString(), read.toString());
        assertEquals(Long.MAX_VALUE, read.getExpireTime().longValue());
        assertEquals(data.getTrackingUrls(), read.getTrackingUrls());
        assertTrue(cache.delete());
        assertFalse(cache.exists());
        // After delete, readMetaData returns null rather than throwing.
        assertNull(cache.readMetaData());
    }

    @Test
    public void base64EncodesLikeRfc2045() {
        // Lengths 0 to 5 cover every remainder mod 3 and so each padding case; the MIME encoder
        // breaks lines every 76 characters, which is 57 input bytes, so 57, 58, 114, 116 and 117
        // sit on or just past one and two full lines.
        for (int length : new int[] { 0, 1, 2, 3, 4, 5, 57, 58, 114, 116, 117, 200 }) {
            byte[] in = new byte[length];
            for (int i = 0; i < length; i++) {
                // The cast wraps large values, so for i = 7 the byte is 270 - 256 = 14.
                in[i] = (byte) (i * 37 + 11);
            }
            // encode with false must match the plain encoder, and with true the MIME encoder with
            // its CRLF line breaks.
            assertEquals("length " + length, java.util.Base64.getEncoder().encodeToString(in),
                    new String(Base64.encode(in, false), StandardCharsets.US_ASCII));
            assertEquals("length " + length + " with line breaks", java.util.Base64.getMimeEncoder().encodeToString(in),
                    new String(Base64.encode(in, true), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void advertisingIdClientRefusesTheMainThread() {
        // Robolectric runs the test on the main looper's thread, which the client refuses.
        assertThrows(IllegalStateException.class, () -> AdvertisingIdClient.getAdvertisingIdInfo(activity));
    }

    @Test
    public void handleResponseDispatchesSuccessAndFail() {
        List<String> calls = new ArrayList<>();
        AbstractPelvarixController controller = new AbstractPelvarixController(activity) {
            protected void onSuccess(Object obj) {
                calls.add("success " + obj);
            }

            protected void onFailure(Object obj) {
                calls.add("failure " + obj);
            }
        };
        controller.handleResponse("Success", "ad");
        controller.handleResponse("Fail", "timeout");
        // A status other than "Success" or "Fail" calls neither callback, so only two entries are
        // recorded.
        controller.handleResponse("Other", "x");
        assertEquals(List.of("success ad", "failure timeout"), calls);
    }
}
