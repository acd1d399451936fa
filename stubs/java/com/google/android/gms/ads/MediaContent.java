// Stand-in for Google Mobile Ads' MediaContent: ads cannot be had here; a blank native ad has
// none.
package com.google.android.gms.ads;

public interface MediaContent {

    VideoController getVideoController();
}
