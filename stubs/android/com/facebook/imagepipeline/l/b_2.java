// Stand-in for the image library's image request and its builder, under the obfuscated name the
// app calls: a(Uri) or a(resId) starts a request for a URL or a drawable resource, a() builds it.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    /** The image's URL, or null for a drawable resource. */
    public final Uri uri;
    public final int resId;

    private b_2(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resId) {
        return new b_2(null, resId);
    }

    public b_2 a() {
        return this;
    }
}
