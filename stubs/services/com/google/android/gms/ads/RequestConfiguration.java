// Stand-in for Google Mobile Ads' com.google.android.gms.ads.RequestConfiguration.
package com.google.android.gms.ads;

/**
 * The builder ignores the content rating, which the real one keeps.
 */
public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    public Builder toBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
