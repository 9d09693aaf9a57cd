/* Stand-in for Google Mobile Ads' AdRequest: the options of a load; nothing goes to a network. */
package com.google.android.gms.ads;

public class AdRequest {
    public final int httpTimeoutMillis;

    public AdRequest(int httpTimeoutMillis) {
        this.httpTimeoutMillis = httpTimeoutMillis;
    }

    public static class Builder {
        public int httpTimeoutMillis;

        public Builder setHttpTimeoutMillis(int millis) {
            httpTimeoutMillis = millis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(httpTimeoutMillis);
        }
    }
}
