// Stand-in for a missing part of the ad library: an ad request with the targeting data an app
// adds to it.
package com.pelvarix.ads;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PelvarixAdRequest {
    public enum PelvarixErrorCode {
        NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
    }

    private Date birthday;
    private final Set<String> keywords = new HashSet<String>();
    private final Map<String, String> publisherExtraData = new HashMap<String, String>();

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords.clear();
        this.keywords.addAll(keywords);
    }

    public void addPublisherExtraData(String key, String value) {
        publisherExtraData.put(key, value);
    }
}
