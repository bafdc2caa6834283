package pelvarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the library tests share: waiting on background work, and a small PNG. */
final class LibTestSupport {
    private LibTestSupport() {
    }

    /** Runs the main looper until done holds, failing after 5 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            // Checked before each round, so a condition that already holds returns at once and
            // never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper moves 50 ms per round while the 20 ms real sleep lets background threads
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * A 4x4 PNG: small, valid image bytes for the cache and download tests.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
