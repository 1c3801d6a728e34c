// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (never raised: ads always
// load).
package com.google.android.gms.ads;

public class LoadAdError {
}
