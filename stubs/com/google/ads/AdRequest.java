// Stand-in for the Google ad service's AdRequest: an ad service is not rebuilt here.
package com.google.ads;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /**
     * Ignores the device, unlike the real AdRequest, which records it for test ads.
     */
    public AdRequest addTestDevice(String device) {
        return this;
    }
}
