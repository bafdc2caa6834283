// Stand-in for a missing part of the ad library: what the web-view host hands a legacy plugin.
package pelvarix;

import java.util.concurrent.ExecutorService;

public interface PluginInterface {
    ExecutorService getThreadPool();
}
