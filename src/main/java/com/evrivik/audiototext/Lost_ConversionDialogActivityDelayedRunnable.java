package com.evrivik.audiototext;

/**
 * Runs showInsufficientStorage on the activity when posted or scheduled.
 */
final class Lost_ConversionDialogActivityDelayedRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityDelayedRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showInsufficientStorage();
    }
}
