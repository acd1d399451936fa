// Stand-in for Google Mobile Ads' LoadAdError: ads cannot be had here; loads never fail, so it
// is never made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
