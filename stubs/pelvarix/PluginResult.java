// Stand-in for a missing part of the ad library: the result of a plugin action, with a status and
// a message (text or JSON) for the web view.
package pelvarix;

import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        NO_RESULT, OK, ERROR
    }

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, message == null ? null : message.toString());
    }

    public Status getStatus() {
        return status;
    }

    /** The text, or the JSON object as text; null when there is none. */
    public String getMessage() {
        return message;
    }
}
