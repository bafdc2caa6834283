// Stand-in for the Google Mobile Ads SDK (not served here; an ad service): the targeting data of a
// mediated request, handed in by the mediation host.
package com.google.android.gms.ads.mediation;

import java.util.Date;
import java.util.Set;

/**
 * Only two getters; the SDK's interface has more, such as getLocation.
 */
public interface MediationAdRequest {
    Date getBirthday();

    Set<String> getKeywords();
}
