// Stand-in for the ad service's AdRequest (com.google.android.gms.ads is not served): a request
// that the stand-in ad views take and never send, as there is no ad server.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * The id is dropped here, whereas the library keeps it in the built request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
