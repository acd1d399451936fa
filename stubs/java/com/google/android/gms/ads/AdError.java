// Stand-in for Google Mobile Ads' AdError: ads cannot be had here; nothing fails, so it is
// never made.
package com.google.android.gms.ads;

public class AdError {
}
