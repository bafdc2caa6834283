// Stand-in for a missing part of the ad library: the context legacy plugins make of the host
// interface; nothing reads it, so it keeps nothing.
package pelvarix;

public class PluginContext {
    public PluginContext(PluginInterface host) {
    }
}
