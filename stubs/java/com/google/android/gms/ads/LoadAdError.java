// Stand-in for the Google Mobile Ads SDK: the error given to a failed load; not the real SDK.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
