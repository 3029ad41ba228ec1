package com.evrivik.audiototext;

import android.view.View;

/**
 * Forwards clicks to the activity's first click handler, holding the activity for the listener's
 * lifetime.
 */
final class Lost_ConversionDialogActivityFirstClickListener implements View.OnClickListener {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityFirstClickListener(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCloseClick(view);
    }
}
