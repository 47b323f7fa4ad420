// Stand-in for the Google ad service's AdSize: an ad service is not rebuilt here.
package com.google.ads;

public class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
