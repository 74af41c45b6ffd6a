// Stand-in for the Google Mobile Ads SDK: an ad's media; the stand-in's ads have none; not the real SDK.
package com.google.android.gms.ads;

public class MediaContent {
}
