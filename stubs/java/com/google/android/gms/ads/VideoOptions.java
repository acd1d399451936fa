// Stand-in for Google Mobile Ads' VideoOptions: ads cannot be had here; the options are not
// read.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /**
         * setStartMuted.
         */
        public Builder b(boolean startMuted) {
            return this;
        }

        /**
         * build.
         */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
