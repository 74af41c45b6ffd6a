// Stand-in only (no such class in the Google Mobile Ads SDK): lets tests make the stand-in's ad
// loads fail and see which ad unit ids were requested.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StubAds {

    /** Ad unit ids whose loads fail. */
    public static final Set<String> failingUnitIds = Collections.synchronizedSet(new HashSet<>());

    /** When true, every load fails. */
    public static volatile boolean failAll = false;

    /** Ad unit ids of the loads started (interstitial and native), in order. */
    public static final List<String> requestedUnitIds = Collections.synchronizedList(new ArrayList<>());

    private StubAds() {
    }

    public static void reset() {
        failingUnitIds.clear();
        failAll = false;
        requestedUnitIds.clear();
    }
}
