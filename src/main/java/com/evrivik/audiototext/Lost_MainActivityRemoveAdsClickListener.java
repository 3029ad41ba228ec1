/*
 * Click listener that forwards each click to onRemoveAdsClick, which starts the in-app purchase
 * flow for removing ads.
 */
package com.evrivik.audiototext;

import android.view.View;

final class Lost_MainActivityRemoveAdsClickListener implements View.OnClickListener {
    private final Lost_MainActivity activity;

    Lost_MainActivityRemoveAdsClickListener(Lost_MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onRemoveAdsClick(view);
    }
}
