// Stand-in for a missing part of the ad library: releases HTTP clients.
package pelvarix;

import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public final class HttpClientUtils {
    private HttpClientUtils() {
    }

    /** Shuts down the client's connections; a null client is ignored. */
    public static void close(DefaultHttpClient client) {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }
}
