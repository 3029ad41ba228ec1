/*
 * Long-click listener that forwards each long click to the activity's onTextLongClick and returns
 * its boolean, which tells Android whether the click was consumed.
 */
package com.evrivik.audiototext;

import android.view.View;

final class Lost_ConversionDialogActivityLongClickListener implements View.OnLongClickListener {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityLongClickListener(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        return activity.onTextLongClick(view);
    }
}
