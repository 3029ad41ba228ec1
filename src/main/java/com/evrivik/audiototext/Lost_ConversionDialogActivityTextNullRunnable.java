/*
 * Captures an int when built and passes that same value to the activity's showTextNull when run,
 * so the value is fixed at creation, not at run time.
 */
package com.evrivik.audiototext;

final class Lost_ConversionDialogActivityTextNullRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;
    private final int value;

    Lost_ConversionDialogActivityTextNullRunnable(Lost_ConversionDialogActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        activity.showTextNull(value);
    }
}
