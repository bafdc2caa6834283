// Stand-in for a missing part of the ad library: the host interface as legacy plugins hold it.
package pelvarix;

public class PluginContext {
    private final PluginInterface host;

    public PluginContext(PluginInterface host) {
        this.host = host;
    }
}
