// Stand-in for the ad SDK's AdRequest, which can't be had here: it carries nothing and asks for no ads.
package com.mkmob.ads.sdk;

public class AdRequest {
    public void setTestMode(boolean testMode) {
    }
}
