/* Stand-in for Google Play services (not served in the API this app calls): called members only. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
