// Stand-in for a missing part of the ad library: makes HTTP clients with a timeout.
package pelvarix;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    /** A client whose connect and read timeouts are timeoutMs milliseconds. */
    public static DefaultHttpClient createClient(int timeoutMs) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);
        return new DefaultHttpClient(params);
    }
}
