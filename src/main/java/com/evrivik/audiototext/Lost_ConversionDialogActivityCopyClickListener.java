package com.evrivik.audiototext;

import android.view.View;

/**
 * Forwards clicks to the activity's copy handler, holding the activity for the listener's
 * lifetime.
 */
final class Lost_ConversionDialogActivityCopyClickListener implements View.OnClickListener {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityCopyClickListener(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCopyClick(view);
    }
}
