// Stand-in for Google Mobile Ads' AdSize: ads cannot be had here; nothing reads a size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
