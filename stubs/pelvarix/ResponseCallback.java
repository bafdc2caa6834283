// Stand-in for a missing part of the ad library: receives an ad server response of a type
// ("Success" or "Fail").
package pelvarix;

public interface ResponseCallback {
    Object handleResponse(String type, Object obj);
}
