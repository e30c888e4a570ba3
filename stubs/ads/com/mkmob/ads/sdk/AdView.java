// Stand-in for the ad SDK's AdView, which can't be had here: an empty view that shows and fetches no ads.
package com.mkmob.ads.sdk;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setPropertyID(String propertyID) {
    }

    public void setAdSlotID(String adSlotID) {
    }

    public void loadAd(AdRequest request) {
    }
}
