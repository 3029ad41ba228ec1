package com.evrivik.audiototext;

/**
 * Runs showInsufficientStorage on the activity when posted or scheduled.
 */
final class Lost_ConversionDialogActivityInsufficientStorageRunnable implements Runnable {
    private final Lost_ConversionDialogActivity activity;

    Lost_ConversionDialogActivityInsufficientStorageRunnable(Lost_ConversionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showInsufficientStorage();
    }
}
