// Stand-in for a missing part of the ad library: an ad request. No server is asked, so the
// targeting data an app adds to it is not kept.
package com.pelvarix.ads;

import java.util.Date;
import java.util.Set;

public class PelvarixAdRequest {
    public enum PelvarixErrorCode {
        NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
    }

    public void setBirthday(Date birthday) {
    }

    public void setKeywords(Set<String> keywords) {
    }

    public void addPublisherExtraData(String key, String value) {
    }
}
