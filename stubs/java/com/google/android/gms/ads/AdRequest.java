// Stand-in for the Google Mobile Ads SDK: an ad request, carrying nothing; not the real SDK.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
