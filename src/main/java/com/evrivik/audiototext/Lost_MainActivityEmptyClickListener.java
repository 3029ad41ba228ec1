/*
 * Click listener that forwards every click to the activity's onEmptyClick, whose body is empty, so
 * clicks through it change nothing.
 */
package com.evrivik.audiototext;

import android.view.View;

final class Lost_MainActivityEmptyClickListener implements View.OnClickListener {
    private final Lost_MainActivity activity;

    Lost_MainActivityEmptyClickListener(Lost_MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onEmptyClick(view);
    }
}
