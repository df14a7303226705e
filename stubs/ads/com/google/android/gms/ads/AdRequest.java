/*
 * Stand-in for the ad service's AdRequest (no ad service is reachable here): it carries nothing
 * and asks for nothing. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The agent is ignored here, while the real builder records it on the request.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
