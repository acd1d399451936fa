// Stand-in for Firebase Performance's FirebasePerfUrlConnection: Firebase cannot be had here;
// the stream is opened without a trace.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
