package com.evrivik.audiototext;

import android.view.View;

/**
 * Forwards clicks to the activity's close handler, holding the activity for the listener's
 * lifetime.
 */
final class Lost_ConversionDialogActivityCloseClickListener implements View.OnClickListener {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityCloseClickListener(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCloseClick(view);
    }
}
